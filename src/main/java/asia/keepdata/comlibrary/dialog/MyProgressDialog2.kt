/*
 * Shows a progress dialog that cannot be cancelled: either a spinner, or in horizontal mode a 0 to
 * 100 bar with a percentage label and a cancel button. onCreate picks the style, and onCreateView
 * builds the view and keeps the binding. setProgress then updates that binding, so it may only be
 * called after the view exists.
 */
package asia.keepdata.comlibrary.dialog

import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.DialogProgressBinding
import asia.keepdata.httplibrary.common.HttpHandler

class MyProgressDialog2(private val isHorizontal: Boolean) : DialogFragment() {
    private lateinit var mBinding: DialogProgressBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, or it has no effect.
        setStyle(STYLE_NORMAL, R.style.ProgressDialog2)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // Returning true for the back key consumes it, so with the two calls above the user has no
        // way to close the dialog.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            (keyCode == KeyEvent.KEYCODE_BACK)
        }

        val size = ResComm(requireContext()).fontSize14
        val messageRes = R.string.progress_net
        with(DialogProgressBinding.inflate(inflater, container, false)) {
            mBinding = this
            with(tvMessage) {
                setText(messageRes)
                // The size from ResComm is applied as raw pixels, not scaled sp.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }

            if (isHorizontal) {
                pbHorizontal.apply {
                    // With max 100, setProgress takes a percentage: 42 shows "42%" and fills the
                    // bar to 42/100.
                    max = 100
                }
                with(tvProgress) {
                    text = "0%"
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                    visibility = View.VISIBLE
                }

                btnCancel.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        // Sends an empty message with what 0 to the shared handler; when that
                        // handler is null the click does nothing.
                        HttpHandler.cancelDownload?.sendEmptyMessage(0)
                    }
                }
                pbCircle.visibility = View.GONE
            } else {
                pbHorizontal.visibility = View.GONE
            }

            return mBinding.root
        }
    }

    fun setProgress(progress: Int) {
        mBinding.tvProgress.text = "$progress%"
        mBinding.pbHorizontal.progress = progress
    }
}
