/*
 * Shows a login dialog that the user cannot cancel. It fills the corp code, user ID and password
 * from KpPreferences and passes the entered values to a host-supplied OnClickListener.
 * OemDifference.dispCorpId() decides whether the corp code has its own field or is folded into the
 * user ID as "userId@kigyoCode". parserCorpAndUserId splits that combined form back apart on
 * login. The save-account checkbox writes straight to preferences, and the settings button opens
 * SettingServerDialog on top of this one.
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
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.UtilsShaAes
import asia.keepdata.comlibrary.databinding.DialogSettingLoginBinding

class SettingLoginDialog : DialogFragment() {

    private lateinit var mPrefs: KpPreferences

    /**
     * Being lateinit, this must be assigned by the host before the login or password reset button
     * is tapped, or the tap throws.
     */
    lateinit var onClickListener: OnClickListener

    interface OnClickListener {
        fun onLoginClick(kigyoCode: String, userId: String, password: String)

        fun onPassResetClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle_Tab)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // Returning true consumes BACK, and with setCancelable(false) this leaves the dialog's
        // buttons as the only way to close it.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Nothing to do.
                true
            } else
                false
        }

        val binding = DialogSettingLoginBinding.inflate(inflater, container, false)
        val context = context!!

        mPrefs = KpPreferences(context)

        if (OemDifference.dispCorpId()) {
            binding.tvKigyoCodeForTab.setText(OemDifference.labelKigyoCode)
            binding.etKigyoCodeForTab.setText(mPrefs.kigyoCode)
            binding.etUserIdForTab.setText(mPrefs.userId)
        } else {
            binding.tvKigyoCodeForTab.visibility = View.GONE
            binding.etKigyoCodeForTab.visibility = View.GONE
            // The combined "userId@kigyoCode" form is filled in only when both parts are stored,
            // so it round-trips through parserCorpAndUserId; a stored user ID with no corp code
            // leaves the field empty.
            if (mPrefs.userId.isNotEmpty())
                if (mPrefs.kigyoCode.isNotEmpty())
                    binding.etUserIdForTab.setText(String.format("%s@%s", mPrefs.userId, mPrefs.kigyoCode))
                else
                    binding.etUserIdForTab.setText("")
            else
                binding.etUserIdForTab.setText("")
        }

        binding.etPasswordForTab.setText(UtilsShaAes.getDecryptedPassword(context, mPrefs.password))

        binding.cbSaveAccountForTab.isChecked = mPrefs.isSaveAccountInfo

        // パスワードリセットを表示しない場合、「パスワード発行」ボタンは非表示
        if (!OemDifference.dispPasswordReset())
            binding.btnPassResetForTab.visibility = View.GONE

        binding.cbSaveAccountForTab.setOnClickListener{
            // The flag is saved on each tap, so the choice persists even if the dialog is then
            // cancelled without logging in.
            mPrefs.isSaveAccountInfo = binding.cbSaveAccountForTab.isChecked
        }

        binding.btnSettingServerForTab.setOnClickListener {
            val settingServerDialog = SettingServerDialog()
            val fm = activity?.getSupportFragmentManager()
            settingServerDialog.show(fm!!, "tag_setting_server")
        }

        binding.btnPassResetForTab.setOnClickListener{
            onClickListener.onPassResetClick()
        }

        binding.btnLoginForTab.setOnClickListener{
            // When the corp field is hidden its text is ignored and the corp code is taken from
            // the user ID field instead.
            val pair = parserCorpAndUserId(binding.etKigyoCodeForTab.text.toString(), binding.etUserIdForTab.text.toString())
            onClickListener.onLoginClick(pair.first, pair.second,  binding.etPasswordForTab.text.toString())
        }

        binding.btnCancelForTab.setOnClickListener{
            dismiss()
        }

        return binding.root
    }

    companion object {
        // Splits "userId@kigyoCode" into (kigyoCode, userId) when the corp id field is hidden
        fun parserCorpAndUserId(kigyoCode: String, userId: String): Pair<String, String> {
            if (OemDifference.dispCorpId())
                return Pair(kigyoCode, userId)

            // Splits at the last '@', so "taro@acme" gives ("acme", "taro") and "a@b@c" gives
            // ("c", "a@b"); with no '@' the corp code is empty and the whole text is the user ID.
            val iPos: Int = userId.lastIndexOf("@")
            if (iPos == -1)
                return Pair("", userId)

            return Pair(userId.substring(iPos + 1), userId.substring(0, iPos))
        }
    }
}
