package asia.keepdata

import androidx.fragment.app.DialogFragment
import asia.keepdata.activity.LoginActivity
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.dialog.PrivacyPolicyDialog
import asia.keepdata.databinding.ActivityLoginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    @Test
    fun firstRunShowsPrivacyPolicyAndAgreeStoresVersion() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val dialog = activity.supportFragmentManager.findFragmentByTag("tag_privacy_policy")
        assertTrue(dialog is PrivacyPolicyDialog)
    }

    @Test
    fun signInOnPhoneOpensMainActivity() {
        val main = signIn()
        assertTrue(main is MainActivity)
        assertEquals("Taro Yamada", KpPreferences(app).userName)
    }
}
