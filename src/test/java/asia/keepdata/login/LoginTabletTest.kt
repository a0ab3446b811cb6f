package asia.keepdata.login

import android.view.ViewGroup
import asia.keepdata.R
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.databinding.DialogSettingLoginBinding
import asia.keepdata.comlibrary.dialog.SettingLoginDialog
import asia.keepdata.databinding.ActivityLoginForTabBinding
import asia.keepdata.httplibrary.common.HttpPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Sign-in on a tablet-size screen through SettingLoginDialog. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp")
class LoginTabletTest : LoginBase() {

    @Test
    fun j4TabletSignInThroughLoginDialog() {
        val login = startLogin()
        val screen = ActivityLoginForTabBinding.bind(login.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        screen.btnSignIn.performClick()
        idle()
        val dialog = login.supportFragmentManager.fragments.first { it is SettingLoginDialog }
        val b = DialogSettingLoginBinding.bind(dialog.requireView())
        b.etUserIdForTab.setText("taro@demo")
        b.etPasswordForTab.setText("wrong")
        b.btnLoginForTab.performClick()
        assertEquals(s(R.string.licence_error_message), alertMessage())
        awaitAlert().dismiss()
        b.etPasswordForTab.setText("taro1234")
        b.btnLoginForTab.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("demo" to "taro", prefs.kigyoCode to prefs.userId)
        assertTrue(HttpPreferences(app).userAgent.contains("ForAndroidTab"))
    }

    @Test
    fun userAtCompanyParsing() {
        assertEquals("demo" to "taro", SettingLoginDialog.parserCorpAndUserId("", "taro@demo"))
        assertEquals("demo" to "a@b", SettingLoginDialog.parserCorpAndUserId("", "a@b@demo"))
        assertEquals("" to "taro", SettingLoginDialog.parserCorpAndUserId("", "taro"))
    }
}
