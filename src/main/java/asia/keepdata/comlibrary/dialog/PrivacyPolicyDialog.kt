/*
 * Asks the user to accept the privacy policy in a dialog that neither an outside touch nor the
 * back key can close. Agreeing stores the given version code as the app version and closes the
 * dialog. Disagreeing asks for confirmation, then finishes the activity and kills the process. A
 * RESULT_OK delivered to onActivityResult counts as agreement too.
 */
package asia.keepdata.comlibrary.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.DialogPrivacyPolicyBinding

/**
 * The empty constructor is the one the framework uses to recreate the fragment, so the version is
 * read only from the arguments.
 */
class PrivacyPolicyDialog() : DialogFragment() {
    // Kept in the arguments, so the dialog that the system makes again stores the same version.
    constructor(pVersionCode: Int) : this() {
        arguments = Bundle().apply { putInt("version code", pVersionCode) }
    }
    /**
     * Read on every use; requireArguments throws if the dialog was built with the empty
     * constructor and no arguments were set.
     */
    private val pVersionCode get() = requireArguments().getInt("version code")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.setOnKeyListener { _, keyCode, _ ->
            (keyCode == KeyEvent.KEYCODE_BACK)
        }

        with(DialogPrivacyPolicyBinding.inflate(inflater, container, false)) {
            tvConfirmMessage.setText(OemDifference.messagePersonalInfo)

            btnDisagree.setOnClickListener {
                CommonDialog.alert(
                    requireContext(), R.string.title_app_close, getString(R.string.message_app_close),
                    { _, i ->
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive button of the confirmation ends the app; any other
                            // button leaves this dialog open.
                            dismiss()
                            requireActivity().run {
                                finish()
                                Process.killProcess(Process.myPid())
                            }
                        }
                    }, true
                )
            }

            btnAgree.setOnClickListener {
                setAppVersion()
            }

            return root
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted; only the result code is checked.
        if (resultCode == Activity.RESULT_OK) {
            setAppVersion()
        }
    }

    private fun setAppVersion() {
        KpPreferences(requireContext()).appVersion = pVersionCode
        dismiss()
    }
}
