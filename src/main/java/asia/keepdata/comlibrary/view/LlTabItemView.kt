package asia.keepdata.comlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.databinding.ViewRightTabItemBinding

/**
 * One tab of the tablet's right tab bar: an icon with a label and a sub-label
 * (view_right_tab_item inflated into this layout). The labels come from the layout attributes
 * llTabTextJp and llTabTextEn; textJapanese replaces the first one from code.
 */
class LlTabItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val mBinding = ViewRightTabItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LlTabItemView)
        a.getString(R.styleable.LlTabItemView_llTabTextJp)?.let { mBinding.tabItemTextJp.text = it }
        a.getString(R.styleable.LlTabItemView_llTabTextEn)?.let { mBinding.tabItemTextEn.text = it }
        a.recycle()
    }

    fun tabIcon(resId: Int) {
        mBinding.tabItemIcon.setImageResource(resId)
    }

    fun textJapanese(text: String) {
        mBinding.tabItemTextJp.text = text
    }
}
