package asia.keepdata

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import asia.keepdata.activity.LoginActivity
import asia.keepdata.activity.MainActivity
import org.robolectric.RuntimeEnvironment
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.comlibrary.dataclass.SettingInfo
import asia.keepdata.databinding.ActivityLoginBinding
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.nio.file.Files

/**
 * Base of the tests: the storage/auth server stand-in runs in-process on a free port with a fresh
 * data folder, and the app's server settings point at it (127.0.0.1 and that port).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StubServer.start(0, Files.createTempDirectory("stubdata"))
        val port = server.port().toString()
        KpPreferences(app).saveServerInfo(SettingInfo("127.0.0.1", port, "127.0.0.1", port, false, "", "", "", ""))
    }

    @After
    fun stopServer() {
        ActivityStack.removeHistory()
        // Process-wide state would reach the next test: an offline read still running would post
        // to a closed main screen.
        KpUIHandler.offlineService?.refreshHandler?.removeCallbacksAndMessages(null)
        KpUIHandler.offlineService?.refreshHandler = null
        with(KpUIHandler) {
            settingHandler = null; infoHandler = null; watchCallInHandler = null; watchSendHandler = null
            changeFuncHandler = null; changeFuncHandlerForTab = null; storageHandler = null
            signOutHandler = null; offlineService = null; displayMode = 0
        }
        CheckedFiles.pasteItems.clear()
        server.stop()
    }

    /** Runs the main looper until [cond] holds (work of background threads posts back to it). */
    fun waitFor(timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** The privacy policy was agreed on an earlier run, so LoginActivity goes straight on. */
    fun agreePrivacy() {
        KpPreferences(app).appVersion = 27
    }

    /** Starts LoginActivity on a phone-size screen (after the privacy consent). */
    fun startLogin(intent: Intent? = null): LoginActivity {
        agreePrivacy()
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /**
     * Signs in through the phone login form as a user would ("user@company" in the user field)
     * and starts the MainActivity that LoginActivity asks for.
     */
    fun signIn(user: String = "taro@demo", password: String = "taro1234"): MainActivity {
        val login = startLogin()
        val binding = ActivityLoginBinding.bind(login.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        binding.etUserId.setText(user)
        binding.etPassword.setText(password)
        binding.btnSignIn.performClick()
        var next: Intent? = null
        waitFor { next = shadowOf(login).nextStartedActivity; next != null }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }
}
