/*
 * Shows the login screen and signs the user in, then opens MainActivity. onCreate picks a tablet
 * or phone layout and sets the HTTP user agent. It then shows the privacy policy on first run, or
 * calls startLoginByMode, which may log in automatically with stored credentials. Each sign-in
 * path ends in doLogin, which runs checkInputItem, installs the shared sign-out handler, starts
 * HttpAsyncModel.loginAsync and handles the result by status code. Which binding class mBinding
 * holds depends on OemDifference.isTablet, and every later cast assumes that call keeps returning
 * the same value.
 */
package asia.keepdata.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import asia.keepdata.R
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.UtilsShaAes
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.CreateDeviceDialog
import asia.keepdata.comlibrary.dialog.PrivacyPolicyDialog
import asia.keepdata.comlibrary.dialog.SettingLoginDialog
import asia.keepdata.comlibrary.dialog.SettingServerDialog
import asia.keepdata.comlibrary.dialog.UpdatePasswordDialog
import asia.keepdata.comlibrary.httpclass.HttpAsyncModel
import asia.keepdata.comlibrary.httpclass.HttpErrorHandle
import asia.keepdata.comlibrary.service.KpHandleReceiver
import asia.keepdata.databinding.ActivityLoginBinding
import asia.keepdata.databinding.ActivityLoginForTabBinding
import asia.keepdata.httplibrary.common.HttpPreferences
import asia.keepdata.httplibrary.dataclass.KpHttpRet

/**
 * Login entry activity; the layout and the way credentials are collected differ between tablet and
 * phone.
 */
class LoginActivity : AppCompatActivity() {

    companion object{
        /**
         * Written into preferences on every onCreate and sent with the user agent, so the stored
         * version always matches this constant.
         */
        private const val APP_VERSION_NAME = "2.07"
    }

    private lateinit var mPrefs: KpPreferences
    /**
     * Typed as the common ViewBinding interface because it holds either ActivityLoginForTabBinding
     * or ActivityLoginBinding; the casts below depend on the isTablet branch that created it.
     */
    private lateinit var mBinding: ViewBinding
    private val logger = Logger(this::class.java.simpleName)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            Thread.sleep(1 * 1000.toLong())
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        setTheme(OemDifference.appLoginTheme)

        mBinding = if(OemDifference.isTablet()) {
            ActivityLoginForTabBinding.inflate(layoutInflater)
        }else{
            ActivityLoginBinding.inflate(layoutInflater)
        }
        setContentView(mBinding.root)

        // 文字列"ActionBar"が表示されない
        supportActionBar?.hide()
        mPrefs = KpPreferences(this)

        mPrefs.appVersionName = APP_VERSION_NAME

        val httpPrefs = HttpPreferences(this)

        // User Agent名の設定
        var userAgentName = getString(OemDifference.userAgentName)
        // The suffix marks the device type; for example, if the userAgentName resource is "X", a
        // tablet sends "XForAndroidTab" and a phone sends "XForAndroid", each together with
        // version "2.07".
        if (OemDifference.isTablet()) {
            userAgentName += "ForAndroidTab"
            httpPrefs.setUserAgent(userAgentName, mPrefs.appVersionName)

            (mBinding as ActivityLoginForTabBinding).btnSignIn.setOnClickListener {
                // The tablet layout has no inline credential fields, so the sign-in button opens
                // SettingLoginDialog and logs in through its callbacks.
                val settingLoginDialog = SettingLoginDialog()
                settingLoginDialog.onClickListener = (object : SettingLoginDialog.OnClickListener{
                    override fun onPassResetClick() {
                        resetPassword()
                    }

                    override fun onLoginClick(kigyoCode: String, userId: String, password: String) {
                        doLogin(false, kigyoCode, userId, password)
                    }
                })
                settingLoginDialog.show(supportFragmentManager, "tag_setting_server")
            }
        } else {
            userAgentName += "ForAndroid"
            httpPrefs.setUserAgent(userAgentName, mPrefs.appVersionName)

            this.setInitUI(mBinding as ActivityLoginBinding)

            (mBinding as ActivityLoginBinding).cbSaveAccount.setOnClickListener{
                // The checkbox state is saved to preferences as soon as it is clicked, not when
                // login succeeds.
                mPrefs.isSaveAccountInfo = (mBinding as ActivityLoginBinding).cbSaveAccount.isChecked
            }

            (mBinding as ActivityLoginBinding).btnSettingServer.setOnClickListener {
                SettingServerDialog().show(supportFragmentManager, "tag_setting_server")
            }

            (mBinding as ActivityLoginBinding).iBtnPassReset.setOnClickListener{
                resetPassword()
            }

            (mBinding as ActivityLoginBinding).btnSignIn.setOnClickListener{
                // Passes both field texts through SettingLoginDialog.parserCorpAndUserId and
                // destructures its pair into the corp code and user id given to doLogin along with
                // the typed password.
                val (strKigyoCode, strUserId) = SettingLoginDialog.parserCorpAndUserId(
                    (mBinding as ActivityLoginBinding).etKigyoCode.text.toString(),
                    (mBinding as ActivityLoginBinding).etUserId.text.toString()
                )
                doLogin(false, strKigyoCode, strUserId, (mBinding as ActivityLoginBinding).etPassword.text.toString())
            }

        }

        // First run is judged by the preferences having no "APP_VERSION" entry.
        val bInitApp: Boolean = !mPrefs.contains("APP_VERSION")

        // When the privacy policy dialog is shown, startLoginByMode is skipped on this pass, so no
        // automatic login happens then.
        if (OemDifference.dispPrivacyPolicy() && bInitApp) {
            PrivacyPolicyDialog(27).let {
                it.show(supportFragmentManager, "tag_privacy_policy")
            }
        } else {
            this.startLoginByMode()
        }
    }

    /**
     * Fills the phone form from stored preferences. When the corp field is hidden, the user id
     * field shows "user@corp" only if both values are stored; for example, user "abc" and corp
     * "k1" give "abc@k1", while an empty value in either one clears the field.
     */
    private fun setInitUI(binding: ActivityLoginBinding) {

        if (OemDifference.dispCorpId()) {
            binding.tvKigyoCode.setText(OemDifference.labelKigyoCode)
            binding.etKigyoCode.setText(mPrefs.kigyoCode)
            binding.etUserId.setText(mPrefs.userId)
        } else {
            binding.tvKigyoCode.visibility = View.GONE
            binding.etKigyoCode.visibility = View.GONE
            if (mPrefs.userId.isEmpty()) {
                binding.etUserId.setText("")
            } else {
                if (mPrefs.kigyoCode.isEmpty()) {
                    binding.etUserId.setText("")
                } else {
                    binding.etUserId.setText(String.format("%s@%s", mPrefs.userId, mPrefs.kigyoCode))
                }
            }
        }
        // The stored password is encrypted and is decrypted before it is shown in the field.
        binding.etPassword.setText(UtilsShaAes.getDecryptedPassword(this, mPrefs.password))
        binding.cbSaveAccount.isChecked = mPrefs.isSaveAccountInfo

        if (!OemDifference.dispPasswordReset()) {
            binding.iBtnPassReset.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns false after showing one alert, and returns true only when every check passes.
     * Missing fields are checked in order, and only the first gap is named: with an empty user id
     * and an empty password, the message names the user id. The corp code is required only when
     * dispCorpId is true. The single-byte check covers the corp code and user id but not the
     * password.
     */
    private fun checkInputItem(strKigyoCode: String, strUserId: String, strPassword: String): Boolean {
        // 必須入力チェック
        var strLabel = ""
        if (strKigyoCode == "" && OemDifference.dispCorpId()) {
            strLabel = getString(OemDifference.labelKigyoCode)
        }
        if (strLabel == "" && strUserId == "") {
            strLabel = getString(R.string.label_user_id)
        }
        if (strLabel == "" && strPassword == "") {
            strLabel = getString(R.string.label_password)
        }
        if (strLabel != "") {
            val strMessage = this.getString(R.string.input_error_empty, strLabel)
            CommonDialog.alert(this, R.string.input_error_title, strMessage)
            return false
        }

        // 半角文字チェック
        if (!KpUtils.isHankakuOnly(strKigyoCode) || !KpUtils.isHankakuOnly(strUserId)) {
            CommonDialog.alert(this, R.string.input_error_title, getString(R.string.input_error_multibyte))
            return false
        }

        // サーバー設定入力チェック
        val kpPrefs = KpPreferences(this)
        // 認証サーバー
        if (kpPrefs.authServerName == "" || kpPrefs.authServerPort == "") {
            CommonDialog.alert(this, R.string.storage_error_title, getString(R.string.auth_error_message))
            return false
        }
        // ストレージサーバー
        if (kpPrefs.storageServerName == "" || kpPrefs.storageServerPort == "") {
            CommonDialog.alert(this, R.string.storage_error_title, getString(R.string.storage_error_message))
            return false
        }
        return true
    }

    fun doLogin(isAutoLogin: Boolean, strKigyoCode: String, strUserId: String, strPassword: String) {
        if (!this.checkInputItem(strKigyoCode, strUserId, strPassword)) {
            return
        }

        // ユーザーログアウトのイベントを受信するハンドラーの設定
        if (KpUIHandler.signOutHandler == null) {
            KpUIHandler.signOutHandler = (object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    // ログアウトハンドラー受信時に呼び出される
                    logger.d("signOutHandler: " + msg.what)
                    HttpErrorHandle.doSignOut(this@LoginActivity, 3)
                }
            })
        }

        val httpRunnable = HttpAsyncModel(this)
        httpRunnable.loginAsync(strKigyoCode, strUserId, strPassword)
        httpRunnable.setOnThreadEndListener(object : HttpAsyncModel.OnThreadEndListener{
            override fun onThreadEndResult(httpRet: KpHttpRet) {
                when (httpRet.statusCode) {
                    // 200 and 401 share this branch. On a manual login, 401 opens device
                    // registration and stops there. On an automatic login, 401 continues exactly
                    // like 200.
                    401, 200 -> {
                        // 端末未登録の場合は端末登録ダイアログを表示
                        if(!isAutoLogin && httpRet.statusCode == 401){
                            CreateDeviceDialog.newInstance(0).show(supportFragmentManager, "tag_create_device")
                            return
                        }
                        // The cloud-notification broadcast to KpHandleReceiver is sent before
                        // MainActivity starts, and finish removes this screen from the back stack.
                        val cloudPayloadIntent = Intent(applicationContext, KpHandleReceiver::class.java)
                        cloudPayloadIntent.action = "asia.keepdata.CLOUD_NOTIFICATION"
                        sendBroadcast(cloudPayloadIntent)

                        val myIntent = Intent(applicationContext, MainActivity::class.java)
                        myIntent.putExtra("isAutoLogin", isAutoLogin)
                        startActivity(myIntent)
                        finish()
                    }
                    // Status 998 shows the storage-server alert, 403 shows the user-stopped
                    // licence alert, 403007 opens the password update dialog, and every other code
                    // goes to HttpErrorHandle.common.
                    998 -> {
                        CommonDialog.alert(this@LoginActivity, R.string.storage_error_title, getString(R.string.storage_error_message))
                    }
                    403 -> {
                        CommonDialog.alert(this@LoginActivity, R.string.licence_error_title, getString(R.string.licence_error_user_stop))
                    }
                    403007 -> {
                        UpdatePasswordDialog().show(supportFragmentManager, "tag_update_password")
                    }
                    else -> {
                        HttpErrorHandle.common(
                            this@LoginActivity,
                            httpRet.statusCode,
                            getString(R.string.licence_error_message),
                            R.string.licence_error_title
                        )
                    }
                }
            }
        })
    }

    // パスワード変更の再設定
    fun resetPassword() {
        val kpPrefs = KpPreferences(this)
        if (kpPrefs.authServerName == "" || kpPrefs.authServerPort == "") {
            CommonDialog.alert(this, R.string.storage_error_title, getString(R.string.auth_error_message))
            return
        }

        val strURL = String.format("https://%s:%s/%s",
            kpPrefs.authServerName,
            kpPrefs.authServerPort,
            getString(R.string.reset_password_url))

        val uri = Uri.parse(strURL)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    private fun startLoginByMode() {
        // Stops here whenever LoginFromOtherApp.parserInDataFromOther returns false, so no stored
        // status is acted on.
        if (!LoginFromOtherApp.parserInDataFromOther(this)) {
            return
        }

        val loginStatus = mPrefs.loginStatus
        // Statuses 2, 3 and 4 clear the shared sign-out handler, and 3 and 4 also show an alert.
        // Status 1 logs in automatically with the stored corp code, user id and decrypted
        // password. Any other value does nothing, leaving the form for a manual login.
        when (loginStatus) {
            2 -> {
                KpUIHandler.signOutHandler = null
            }
            3 -> {
                KpUIHandler.signOutHandler = null
                CommonDialog.alert(this, R.string.set_sign_out, getString(R.string.message_auto_sign_out))
            }
            4 -> {
                KpUIHandler.signOutHandler = null
                CommonDialog.alert(this, R.string.update_password_error_title, getString(R.string.update_password_error_PE002))
            }
            1 -> {
                val strKigyo = mPrefs.kigyoCode
                val strID = mPrefs.userId
                val strPass = UtilsShaAes.getDecryptedPassword(this, mPrefs.password)
                doLogin(true, strKigyo, strID, strPass)
            }
            else -> {
            }
        }
    }

}
