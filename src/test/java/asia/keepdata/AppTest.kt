package asia.keepdata

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.dataclass.SettingInfo
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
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
}
