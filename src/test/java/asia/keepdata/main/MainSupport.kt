package asia.keepdata.main

import android.app.Dialog
import android.content.Intent
import android.view.ViewGroup
import android.widget.TabHost
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import asia.keepdata.AppTest
import asia.keepdata.R
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.dataclass.SettingInfo
import asia.keepdata.comlibrary.service.KpHandleService
import asia.keepdata.comlibrary.service.CallLogThread
import asia.keepdata.comlibrary.service.UploadThread
import androidx.core.content.FileProvider
import asia.keepdata.databinding.ActivityLoginForTabBinding
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewGroup
import stubserver.StubServer
import java.nio.file.Files
import java.nio.file.Path

/** The server stand-in's data folder (tables, user folders). */
fun AppTest.dataDir(): Path =
    server.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(server) as Path

/** Restarts the server stand-in on a fresh data folder whose accounts file holds [userLine]. */
fun AppTest.serverWithAccount(userLine: String) {
    val dir = Files.createTempDirectory("stubdata")
    Files.writeString(dir.resolve("accounts.txt"), userLine + "\n")
    restartServer(dir)
}

/** Changes the accounts file of the running server stand-in with [edit] and restarts it on the same data. */
fun AppTest.editAccounts(edit: (String) -> String) {
    val file = dataDir().resolve("accounts.txt")
    Files.writeString(file, edit(Files.readString(file)))
    restartServer(dataDir())
}

private fun AppTest.restartServer(dir: Path) {
    server.stop()
    server = StubServer.start(0, dir)
    val port = server.port().toString()
    KpPreferences(app).saveServerInfo(SettingInfo("127.0.0.1", port, "127.0.0.1", port, false, "", "", "", ""))
}

/** Does what the system does with the service start MainActivity asked for: create, then start it. */
fun AppTest.runRequestedService(): KpHandleService {
    val intent: Intent = shadowOf(app).nextStartedService!!
    return Robolectric.buildService(KpHandleService::class.java, intent).create().startCommand(0, 0).get()
}

/** Signs in on a tablet-size screen: the sign-in button opens SettingLoginDialog, filled in as a user would. */
fun AppTest.signInOnTablet(user: String = "taro@demo", password: String = "taro1234"): MainActivity {
    val login = startLogin()
    ActivityLoginForTabBinding.bind(login.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)).btnSignIn.performClick()
    waitFor { login.supportFragmentManager.findFragmentByTag("tag_setting_server") != null }
    val root = login.supportFragmentManager.findFragmentByTag("tag_setting_server")!!.requireView()
    root.findViewById<TextView>(R.id.etUserIdForTab)!!.text = user
    root.findViewById<TextView>(R.id.etPasswordForTab)!!.text = password
    root.findViewById<android.view.View>(R.id.btnLoginForTab)!!.performClick()
    var next: Intent? = null
    waitFor { next = shadowOf(login).nextStartedActivity; next != null }
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
}

/** Chooses an item of the phone main screen's options menu (the toolbar's overflow menu). */
fun MainActivity.chooseMenu(itemId: Int) {
    shadowOf(android.os.Looper.getMainLooper()).idle()
    findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(itemId, 0)
}

fun MainActivity.menuItem(itemId: Int) = findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(itemId)!!

/** The message of the dialog shown last, or null when none is showing. */
fun latestDialogMessage(): String? {
    val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return null
    if (!dialog.isShowing) return null
    return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

/** Clears the process-wide handlers and workers the app's screens and service leave behind. */
fun AppTest.clearProcessState() {
    // The upload and call-log workers hold this test's context: they must end before the next test.
    KpHandleService.doStopService(app, false)
    for (c in listOf(UploadThread::class.java, CallLogThread::class.java)) {
        val worker = c.getDeclaredField("worker").apply { isAccessible = true }
        if (worker.get(null) != null) waitFor { worker.get(null) == null }
    }
    // FileProvider keeps the files folder of the test it served first.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        .let { (it.get(null) as MutableMap<*, *>).clear() }
    KpUIHandler.settingHandler = null
    KpUIHandler.infoHandler = null
    KpUIHandler.watchCallInHandler = null
    KpUIHandler.watchSendHandler = null
    KpUIHandler.changeFuncHandler = null
    KpUIHandler.changeFuncHandlerForTab = null
    KpUIHandler.storageHandler = null
    KpUIHandler.signOutHandler = null
    KpUIHandler.offlineService = null
}

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and never puts their
 * indicators into the TabWidget, which the tablet main screen reads; this shadow lets the
 * platform's TabHost run as on a device.
 */
@Implements(TabHost::class)
class PlatformTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class PlatformTabSpec
