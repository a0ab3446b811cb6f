package asia.keepdata.comlibrary.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.DialogProgressBinding

/**
 * Spinner with a message, built straight from a Context. Like MyProgressDialog2 it cannot be
 * closed by the user; only dismiss() closes it.
 */
class MyProgressDialog(context: Context, private val message: String) : Dialog(context, R.style.ProgressDialog2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val size = ResComm(context).fontSize14
        with(DialogProgressBinding.inflate(layoutInflater)) {
            with(tvMessage) {
                text = message
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
            pbHorizontal.visibility = View.GONE
            tvProgress.visibility = View.GONE
            btnCancel.visibility = View.GONE
            setContentView(root)
        }
    }
}
