package asia.keepdata.comlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import asia.keepdata.comlibrary.databinding.ViewEditItemBinding

/**
 * One titled entry field: a title above an edit box (view_edit_item inflated into this layout).
 */
class LlEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val mBinding = ViewEditItemBinding.inflate(LayoutInflater.from(context), this, true)

    var title: CharSequence
        get() = mBinding.tvTitle.text
        set(value) {
            mBinding.tvTitle.text = value
        }

    /**
     * The text of the edit box.
     */
    var value: String
        get() = mBinding.etValue.text.toString()
        set(value) {
            mBinding.etValue.setText(value)
        }

    /**
     * The edit box itself, for its input type, hint or listeners.
     */
    val editText: EditText
        get() = mBinding.etValue
}
