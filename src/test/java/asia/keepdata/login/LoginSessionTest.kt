package asia.keepdata.login

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import asia.keepdata.R
import asia.keepdata.activity.LoginActivity
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.UtilsShaAes
import asia.keepdata.comlibrary.databinding.DialogUpdatePasswordBinding
import asia.keepdata.comlibrary.databinding.FragmentSettingBinding
import asia.keepdata.comlibrary.dialog.UpdatePasswordDialog
import asia.keepdata.comlibrary.fragment.MenuSettingsFragment
import asia.keepdata.comlibrary.httpclass.HttpErrorHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.time.Duration

/** Password change, relaunch by login state, sign-out. */
class LoginSessionTest : LoginBase() {

    private fun assertLoginScreenOpened(status: Int) {
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(status, prefs.loginStatus)
    }

    @Test
    fun j7PasswordChangeRequiredAtSignIn() {
        // The administrator requires a new password: the first sign-in of a fresh install (no user
        // key stored yet) is answered 403 PE007 (403007).
        editAccounts { taroState(it, 2) }
        val login = startLogin()
        submit(login, "taro@demo", "taro1234")
        waitFor { login.supportFragmentManager.findFragmentByTag("tag_update_password") != null }
        val dialog = login.supportFragmentManager.findFragmentByTag("tag_update_password") as UpdatePasswordDialog
        val b = DialogUpdatePasswordBinding.bind(dialog.requireView())
        awaitProgressGone(login.supportFragmentManager)       // the password policy is read first
        b.etNowPass.setText("taro1234")
        b.etNewPass.setText("short1")                         // against the policy (8 characters)
        b.etConfirmPassword.setText("short1")
        b.btnOK.performClick()
        val guide = KpUtils.getGuideMessage(prefs.passwordPolicy, app)
        assertEquals(s(R.string.update_password_error_400, guide), alertMessage())
        awaitAlert().dismiss()
        b.etNewPass.setText("Newpass99")
        b.etConfirmPassword.setText("Newpass99")
        b.btnOK.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == s(R.string.msg_update_password_ok) }
        val stored = prefs.password
        assertEquals("Newpass99", UtilsShaAes.getDecryptedPassword(app, stored))
        assertTrue(Files.readString(dataDir.resolve("accounts.txt")).contains("|demo|taro|Newpass99|Taro Yamada|"))
        submit(login, "taro@demo", "taro1234")                 // the old password is refused
        awaitAlert().dismiss()
        assertNull(shadowOf(app).nextStartedActivity)
        submit(login, "taro@demo", "Newpass99")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // The same password stored again is encrypted afresh.
        assertNotEquals(stored, prefs.password)
        assertEquals("Newpass99", UtilsShaAes.getDecryptedPassword(app, prefs.password))
    }

    @Test
    fun j8RelaunchAutoSignsInOrBringsAppForward() {
        val main = signIn()
        // A file shared from another app while signed in: it waits to be pasted, and the app
        // comes forward without a second sign-in.
        val shared = Files.createTempFile("shared", ".txt").toFile()
        val share = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
        val again = startLogin(share)
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(listOf(shared.name), CheckedFiles.pasteItems.map { it.fName })
        // After the app was closed, the next start signs in with the stored account.
        ActivityStack.removeHistory()
        assertTrue(main.isFinishing)
        startLogin()
        val auto = nextStarted()
        assertEquals(MainActivity::class.java.name, auto.component!!.className)
        assertTrue(auto.getBooleanExtra("isAutoLogin", false))
    }

    @Test
    fun loginStatusDispatch() {
        prefs.loginStatus = 2
        KpUIHandler.signOutHandler = Handler(Looper.getMainLooper())
        startLogin()
        assertNull(KpUIHandler.signOutHandler)
        assertNull(ShadowDialog.getLatestDialog())
        prefs.loginStatus = 3
        startLogin()
        assertEquals(s(R.string.message_auto_sign_out), alertMessage())
        prefs.loginStatus = 4
        startLogin()
        assertEquals(s(R.string.update_password_error_PE002), alertMessage())
        // Auto-login counts 401 (device not registered) as signed in.
        prefs.saveAccountInfo("demo", "hanako", UtilsShaAes.encryptPassword(app, "hanako1234"))
        prefs.loginStatus = 1
        startLogin()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    /** Opens the settings screen from the main menu. */
    private fun openSettings(main: MainActivity): Pair<AppCompatActivity, FragmentSettingBinding> {
        main.onOptionsItemSelected(RoboMenuItem(R.id.menu_settings))
        val sub = startNext()
        idle()
        val settings = sub.supportFragmentManager.fragments.first { it is MenuSettingsFragment }
        return sub to FragmentSettingBinding.bind(settings.requireView())
    }

    @Test
    fun wrongCurrentPasswordThreeTimesSignsOut() {
        val (sub, settings) = openSettings(signIn())
        settings.btnUpPassword.performClick()
        idle()
        val dialog = sub.supportFragmentManager.findFragmentByTag("tag_update_password") as UpdatePasswordDialog
        val b = DialogUpdatePasswordBinding.bind(dialog.requireView())
        awaitProgressGone(sub.supportFragmentManager)
        b.etNowPass.setText("bad")
        b.etNewPass.setText("Newpass99")
        b.etConfirmPassword.setText("Newpass99")
        repeat(2) {
            b.btnOK.performClick()                             // 404 PE002 -> 404002
            assertEquals("現在のパスワードが正しくありません。", alertMessage())
            awaitAlert().dismiss()
        }
        b.btnOK.performClick()
        assertLoginScreenOpened(4)
        assertEquals("", prefs.password)
    }

    @Test
    fun j9SignOutWhenServerRefusesAccount() {
        val main = signIn()
        editAccounts { taroState(it, 1) }
        val sub = openMenuCell(main, R.string.folder_share)
        tapRow(sub, s(R.string.folder_my))                     // open a folder
        assertLoginScreenOpened(2)                             // 403 from the storage server
        assertTrue(main.isFinishing)
    }

    @Test
    fun j9AutoSignOutAfterSessionTime() {
        editAccounts { it.replace("use-session-expiretime=3600 disableofflinelog=0 auto-logout=0", "use-session-expiretime=3600 disableofflinelog=0 auto-logout=1") }
        val main = signIn()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600))
        assertLoginScreenOpened(3)
        assertTrue(main.isFinishing)
        startLogin()
        assertEquals(s(R.string.message_auto_sign_out), alertMessage())
    }

    @Test
    fun httpErrorHandleSignsOutOn401And403Only() {
        val main = signIn()
        HttpErrorHandle.common(main, 500, "boom", R.string.licence_error_title)
        assertEquals("boom", alertMessage())
        HttpErrorHandle.common(main, 999, "boom")
        assertEquals(s(R.string.network_error_ex_css), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        HttpErrorHandle.commonForFile(main, 401, "boom")
        assertLoginScreenOpened(2)
    }
}
