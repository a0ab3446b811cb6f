/*
 * Shows a non-cancellable dialog where the user changes their password. It validates the three
 * fields locally, then sends the change through one shared HttpAsyncModel and branches on the
 * returned status code. The password-policy guide text is read from KpPreferences as soon as the
 * view is built. It is read again whenever the model reports a finished request. The model holds
 * one listener at a time, so tapping OK replaces the policy-fetch listener with the update-result
 * listener.
 */
package asia.keepdata.comlibrary.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.DialogUpdatePasswordBinding
import asia.keepdata.comlibrary.httpclass.HttpAsyncModel
import asia.keepdata.comlibrary.httpclass.HttpErrorHandle
import asia.keepdata.httplibrary.dataclass.KpHttpRet

class UpdatePasswordDialog : DialogFragment() {
    lateinit var mPrefs : KpPreferences
    /**
     * Counts responses with status 404 or 404002 for as long as this dialog instance lives and is
     * never reset. For example, two such responses each show an alert, and the third clears the
     * stored password and signs out.
     */
    var failedCnt : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tablets get their own dialog style; either way the dialog has no title.
        val styleRes : Int = if (OemDifference.isTablet()) R.style.DialogNoTitle_Tab else R.style.DialogNoTitle
        setStyle(DialogFragment.STYLE_NORMAL, styleRes)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Outside touches and cancel are disabled. The key listener returns true for every
        // back-key event, so back is consumed and only Cancel or a successful update closes the
        // dialog.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            // KEYCODE_BACK
            keyCode == KeyEvent.KEYCODE_BACK }

        // Must be set here, before the guide text and the listeners below read passwordPolicy.
        mPrefs = KpPreferences(context!!)

        val model = HttpAsyncModel(context!!)
        val binding = DialogUpdatePasswordBinding.inflate(inflater, container, false)

        // Shows the guide from the stored policy right away, so text is visible before the policy
        // request returns.
        binding.tvGuideMessage.text = KpUtils.getGuideMessage(mPrefs.passwordPolicy, context!!)

        model.getPolicyAsync(fragmentManager!!)
        // Refreshes the guide once the policy request ends. This listener stays active only until
        // OK is tapped.
        model.setOnThreadEndListener(object: HttpAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet) {
                binding.tvGuideMessage.text = KpUtils.getGuideMessage(mPrefs.passwordPolicy, context!!)
            }
        })

        binding.btnOK.setOnClickListener { v: View ->
            val strNowPassword = binding.etNowPass.text.toString()
            val strNewPassword = binding.etNewPass.text.toString()
            val strConfirmPassword = binding.etConfirmPassword.text.toString()

            // Invalid input stops here, so no request is sent and failedCnt is unchanged.
            if (!checkInputItem(strNowPassword, strNewPassword, strConfirmPassword))
                return@setOnClickListener

            model.updatePasswordAsync(fragmentManager!!, strNowPassword, strNewPassword)
            // Every OK tap installs a new listener on the same model, replacing whichever one was
            // set before.
            model.setOnThreadEndListener(object: HttpAsyncModel.OnThreadEndListener {
                override fun onThreadEndResult(httpRet: KpHttpRet) {
                    // The guide is refreshed for every outcome, before the status code is
                    // examined.
                    binding.tvGuideMessage.text = KpUtils.getGuideMessage(mPrefs.passwordPolicy, context!!)
                    when (httpRet.statusCode) {
                        200 -> {
                            CommonDialog.toast(context!!, getString(R.string.msg_update_password_ok))
                            dismiss()
                        }
                        400 -> {
                            CommonDialog.alert(
                                context!!,
                                R.string.update_password_error_title,
                                getString(
                                    R.string.update_password_error_400,
                                    KpUtils.getGuideMessage(mPrefs.passwordPolicy, context!!)
                                )
                            )
                        }
                        404 -> {
                            // With failedCnt at 2 before this response, it becomes 3 and takes the
                            // sign-out path.
                            failedCnt++
                            if (failedCnt >= 3) {
                                // The stored password is cleared before the sign-out call.
                                mPrefs.password = ""
                                HttpErrorHandle.doSignOut(context!!, 4)
                            } else {
                                CommonDialog.alert(
                                    context!!,
                                    R.string.update_password_error_title,
                                    getString(R.string.update_password_error_PE002)
                                )
                            }
                        }
                        404002 -> {
                            // Handled the same way as 404 and shares the same counter, so the two
                            // codes add up toward the limit of 3.
                            failedCnt++
                            if (failedCnt >= 3) {
                                mPrefs.password = ""
                                HttpErrorHandle.doSignOut(context!!, 4)
                            } else {
                                CommonDialog.alert(
                                    context!!,
                                    R.string.update_password_error_title,
                                    getString(R.string.update_password_error_PE002)
                                )
                            }
                        }
                        403008 -> {
                            CommonDialog.alert(
                                context!!,
                                R.string.update_password_error_title,
                                getString(R.string.update_password_error_PE008)
                            )
                        }
                        else -> {
                            // Any status not matched above goes to the shared error handler with a
                            // generic update-failed message.
                            HttpErrorHandle.common(
                                context!!,
                                httpRet.statusCode,
                                getString(R.string.update_password_error_message),
                                R.string.update_password_error_title
                            )
                        }
                    }
                }
            })
        }

        binding.btnCancel.setOnClickListener { v: View ->
            KpUtils.hideSoftInput(context!!, v.windowToken)
            dismiss()
        }

        return binding.root
    }

    private fun checkInputItem(strNowPassword: String, strNewPassword: String, strConfirmPassword: String): Boolean {
        // Holds the label of the first empty field. Each later check runs only while this is still
        // empty, so only the first of current, new and confirm is reported.
        var strItemName: String = ""

        if (strNowPassword.isNullOrEmpty())
            strItemName = getString(R.string.now_password)
        if (strItemName.isNullOrEmpty() && strNewPassword.isNullOrEmpty())
            strItemName = getString(R.string.new_password)
        if (strItemName.isNullOrEmpty() && strConfirmPassword.isNullOrEmpty())
            strItemName = getString(R.string.confirm_password)

        if (!strItemName.isNullOrEmpty()) {
            CommonDialog.toast(context!!, getString(R.string.input_error_empty, strItemName))
            return false
        }

        // Rejects leading or trailing whitespace: " abc" trims to "abc" and fails, while "a bc"
        // passes. Only the new password is checked; the confirmation must then match it exactly.
        if (strNewPassword.trim() != strNewPassword) {
            CommonDialog.toast(context!!, getString(R.string.msg_new_password_space))
            return false
        }

        if (strNewPassword != strConfirmPassword) {
            CommonDialog.toast(context!!, getString(R.string.msg_not_same_password))
            return false
        }

        return true
    }
}
