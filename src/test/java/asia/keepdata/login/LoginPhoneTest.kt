package asia.keepdata.login

import android.app.NotificationManager
import android.content.Intent
import asia.keepdata.R
import asia.keepdata.activity.LoginActivity
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.dataclass.SettingInfo
import asia.keepdata.comlibrary.databinding.DialogCreateDeviceBinding
import asia.keepdata.comlibrary.databinding.DialogPrivacyPolicyBinding
import asia.keepdata.comlibrary.databinding.DialogSettingServerBinding
import asia.keepdata.comlibrary.dialog.CreateDeviceDialog
import asia.keepdata.comlibrary.dialog.PrivacyPolicyDialog
import asia.keepdata.comlibrary.dialog.SettingServerDialog
import asia.keepdata.comlibrary.service.KpHandleService
import asia.keepdata.httplibrary.common.HttpPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Sign-in on a phone-size screen and the rules of the login form. */
class LoginPhoneTest : LoginBase() {

    @Test
    fun j1PrivacyConsentDisagreeQuitsAgreeStoresVersion() {
        // Disagree asks first; "yes" closes the app and nothing is stored (on a turned screen).
        val first = rotate(launch(LoginActivity::class.java, null))
        val policy = first.supportFragmentManager.findFragmentByTag("tag_privacy_policy") as PrivacyPolicyDialog
        DialogPrivacyPolicyBinding.bind(policy.requireView()).btnDisagree.performClick()
        assertEquals(s(R.string.message_app_close), alertMessage())
        pressAlert()
        assertTrue(first.isFinishing)
        assertFalse(prefs.contains("APP_VERSION"))

        // The next start asks again; agree stores the version and closes the dialog.
        val second = launch(LoginActivity::class.java, null)
        val again = second.supportFragmentManager.findFragmentByTag("tag_privacy_policy") as PrivacyPolicyDialog
        DialogPrivacyPolicyBinding.bind(again.requireView()).btnAgree.performClick()
        idle()
        assertEquals(27, prefs.appVersion)
        assertNull(second.supportFragmentManager.findFragmentByTag("tag_privacy_policy"))
    }

    @Test
    fun j2ServerSettingsDialogSavesServersAndProxy() {
        val login = startLogin()
        loginForm(login).btnSettingServer.performClick()
        idle()
        val dialog = login.supportFragmentManager.findFragmentByTag("tag_setting_server") as SettingServerDialog
        val b = DialogSettingServerBinding.bind(dialog.requireView())
        with(b.inclServerInfo) {
            assertEquals(server.port().toString(), etAuthServerPort.text.toString())
            assertFalse(etProxyServerName.isEnabled)
            etAuthServerName.setText("auth.example")
            etAuthServerPort.setText("8443")
            etServerName.setText("files.example")
            etServerPort.setText("9443")
            cbUseProxy.performClick()
            assertTrue(etProxyServerName.isEnabled)
            etProxyServerName.setText("proxy.example")
            etProxyServerPort.setText("3128")
            etProxyUserId.setText("pu")
            etProxyPassword.setText("pp")
        }
        b.btnSave.performClick()
        idle()
        val p = prefs
        assertEquals(listOf("auth.example", "8443", "files.example", "9443", "proxy.example", "3128", "pu", "pp"),
            listOf(p.authServerName, p.authServerPort, p.storageServerName, p.storageServerPort,
                p.proxyServerName, p.proxyServerPort, p.proxyUserId, p.proxyPassword))
        assertTrue(p.isUseProxy)
        assertNull(login.supportFragmentManager.findFragmentByTag("tag_setting_server"))
    }

    @Test
    fun j3SignInStoresLicenceHeadersNotifiesAndStartsMain() {
        val login = startLogin()
        submit(login, "taro@demo", "taro1234")
        val next = nextStarted()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("isAutoLogin", true))
        assertTrue(login.isFinishing)

        val p = prefs
        assertEquals("demo", p.kigyoCode)
        assertEquals("taro", p.userId)
        assertEquals("Taro Yamada", p.userName)
        assertTrue(p.authorization, p.authorization.matches(Regex("PALdemo:1:demo:\\w{16}")))
        assertEquals("8,1,1,0,0,1", p.passwordPolicy)          // x-pps-password-policy
        assertTrue(p.isAutoDeviceId)                            // x-pps-autodevice-regist
        assertTrue(HttpPreferences(app).deviceId.startsWith("dc01"))

        // The broadcast reached KpHandleReceiver, which shows the account's notice.
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor { nm.allNotifications.isNotEmpty() }
        assertTrue(shadowOf(nm.allNotifications[0]).contentText.startsWith("Welcome to the company storage."))

        // MainActivity takes over: signed-in state and the background service.
        launch(MainActivity::class.java, next)
        assertEquals(1, prefs.loginStatus)
        assertEquals(KpHandleService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun loginFormChecksInputBeforeAnyRequest() {
        val login = startLogin()
        submit(login, "", "taro1234")
        assertEquals(s(R.string.input_error_empty, s(R.string.label_user_id)), alertMessage())
        submit(login, "taro@demo", "")
        assertEquals(s(R.string.input_error_empty, s(R.string.label_password)), alertMessage())
        submit(login, "ｔａｒｏ@demo", "taro1234")
        assertEquals(s(R.string.input_error_multibyte), alertMessage())
        val port = server.port().toString()
        prefs.saveServerInfo(SettingInfo("", port, "127.0.0.1", port, false, "", "", "", ""))
        submit(login, "taro@demo", "taro1234")
        assertEquals(s(R.string.auth_error_message), alertMessage())
        prefs.saveServerInfo(SettingInfo("127.0.0.1", port, "127.0.0.1", "", false, "", "", "", ""))
        submit(login, "taro@demo", "taro1234")
        assertEquals(s(R.string.storage_error_message), alertMessage())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun signInResultCodes() {
        val login = startLogin()
        submit(login, "taro@demo", "wrong")                       // 400
        assertEquals(s(R.string.licence_error_message), alertMessage())
        awaitAlert().dismiss()
        submit(login, "jiro@demo", "jiro1234")                    // 403 suspended
        assertEquals(s(R.string.licence_error_user_stop), alertMessage())
        awaitAlert().dismiss()
        // The auth server accepts, the storage server cannot be reached: 998.
        val port = server.port().toString()
        prefs.saveServerInfo(SettingInfo("127.0.0.1", port, "127.0.0.1", "0", false, "", "", "", ""))
        submit(login, "taro@demo", "taro1234")
        assertEquals(s(R.string.storage_error_message), alertMessage())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun j5UnregisteredDeviceRegistersShownId() {
        val login = startLogin()
        submit(login, "hanako@demo", "hanako1234")                // 401
        waitFor { login.supportFragmentManager.findFragmentByTag("tag_create_device") != null }
        val dialog = login.supportFragmentManager.findFragmentByTag("tag_create_device") as CreateDeviceDialog
        val b = DialogCreateDeviceBinding.bind(dialog.requireView())
        val shown = b.tvDeviceId.text.toString()
        assertTrue(shown, shown.startsWith("dc01"))
        b.btnOK.performClick()
        assertEquals(shown, HttpPreferences(app).deviceId)
        assertNull(shadowOf(login).nextStartedActivity)

        // Once the administrator has registered that id, the same sign-in goes through.
        editAccounts { it.replace("|dev-hanako-01|", "|dev-hanako-01,$shown|") }
        submit(login, "hanako@demo", "hanako1234")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun j6PasswordResetOpensAuthServerPage() {
        val login = startLogin()
        loginForm(login).iBtnPassReset.performClick()
        val view = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://127.0.0.1:${server.port()}/Storage9/PALPrivateStorage/resetpassword", view.dataString)
        prefs.saveServerInfo(SettingInfo("", "", "", "", false, "", "", "", ""))
        loginForm(login).iBtnPassReset.performClick()
        assertEquals(s(R.string.auth_error_message), alertMessage())
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
