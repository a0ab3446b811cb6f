package asia.keepdata

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TabHost
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import asia.keepdata.activity.LoginActivity
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.LocationClientManager
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.comlibrary.dataclass.SettingInfo
import asia.keepdata.comlibrary.databinding.DialogFileSelectBinding
import asia.keepdata.comlibrary.dialog.FileSelectDialog
import asia.keepdata.comlibrary.service.KpHandleService
import asia.keepdata.databinding.ActivityLoginBinding
import asia.keepdata.databinding.ActivityLoginForTabBinding
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.common.HttpHandler
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.realmlibrary.KpRealm
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewGroup
import stubserver.StubServer
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path

/**
 * Base of the tests: the storage/auth server stand-in runs in-process on a free port with a fresh
 * data folder, and the app's server settings point at it (127.0.0.1 and that port). Below, the
 * steps a user takes that tests of several areas share.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    /** The server stand-in's data folder: its tables and each user's folders (taro's is demo/users/taro). */
    lateinit var dataDir: Path
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: KpPreferences get() = KpPreferences(app)
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        dataDir = Files.createTempDirectory("stubdata")
        server = StubServer.start(0, dataDir)
        val port = server.port().toString()
        prefs.saveServerInfo(SettingInfo("127.0.0.1", port, "127.0.0.1", port, false, "", "", "", ""))
    }

    /** Process-wide state would reach the next test: it is cleared here, once for every test. */
    @After
    fun cleanUp() {
        // An offline read still running would post to a closed main screen.
        KpUIHandler.offlineService?.let {
            it.setCancelFlag(true)
            it.refreshHandler?.removeCallbacksAndMessages(null)
            it.refreshHandler = null
        }
        // The upload and call-log workers hold this test's context: they must end before the next
        // test. Meanwhile the main looper runs, while the screens are still up.
        KpHandleService.doStopService(app, false)
        waitFor { Thread.getAllStackTraces().keys.none { it.isAlive && it.name in WORKERS } }
        // The screens the test started are closed (their background reads stop).
        screens.asReversed().forEach { if (!it.get().isDestroyed) it.close() }
        ActivityStack.removeHistory()
        with(KpUIHandler) {
            settingHandler = null; infoHandler = null; watchCallInHandler = null; watchSendHandler = null
            changeFuncHandler = null; changeFuncHandlerForTab = null; storageHandler = null
            signOutHandler = null; offlineService = null; displayMode = 0
        }
        // Robolectric's FileProvider keeps the files folder of the test it served first.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        HttpHandler.progressUpload = null
        // The Realm stand-in's store outlives the test.
        KpRealm.deleteUploadDatas()
        KpRealm.deleteCache()
        (0..3).forEach { KpRealm.deleteUpFolder(it) }
        val realm = KpRealm.getInstance()
        KpRealm.getCallLogList(realm).map { it.rowId }.forEach { KpRealm.deleteCallLog(realm, it) }
        KpRealm.close(realm)
        LocationClientManager.apply { locationStatus = LOCATION_INIT; latitude = 0.0; longitude = 0.0 }
        CheckedFiles.pasteItems.clear()
        CheckedFiles.pasteType = 0
        server.stop()
        dataDir.toFile().deleteRecursively()
    }

    /**
     * Restarts the server stand-in on its port and data folder, [change] made to its files while
     * it is stopped (it reads them at start). Screens keep the server settings they read, so the
     * port stays.
     */
    fun restartServer(change: () -> Unit) {
        val port = server.port()
        server.stop()
        change()
        server = StubServer.start(port, dataDir)
    }

    /** Restarts the server stand-in after [edit] has changed its accounts file. */
    fun editAccounts(edit: (String) -> String) = restartServer {
        val accounts = dataDir.resolve("accounts.txt")
        Files.writeString(accounts, edit(Files.readString(accounts)))
    }

    /** The rows of the server's table <data>/<name>.tbl, each a field map (as far as it is written). */
    fun table(name: String): List<Map<String, String>> = tableLines(name).map { line ->
        line.split("&").associate { decode(it.substringBefore("=")) to decode(it.substringAfter("=", "")) }
    }

    /** The server's table <data>/<name>.tbl as text, its values decoded. */
    fun tableText(name: String): String = tableLines(name).joinToString("\n") { decode(it) }

    private fun tableLines(name: String): List<String> =
        dataDir.resolve("$name.tbl").toFile().let { if (it.exists()) it.readLines().filter(String::isNotEmpty) else emptyList() }

    /** A value of a table being written may end in half an escape: it is then taken as it is. */
    private fun decode(s: String) = try { URLDecoder.decode(s, "UTF-8") } catch (e: IllegalArgumentException) { s }

    /** The storage server as another client of the same user sees it. */
    fun storage() = KpHttpService(app, "127.0.0.1:${server.port()}")

    /** A file or folder of taro's own tree on the server. */
    fun myFile(path: String): File = dataDir.resolve("demo/users/taro/$path").toFile()

    /** Runs the main looper until [cond] holds (work of background threads posts back to it). */
    fun waitFor(timeoutMs: Long = 30000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The privacy policy was agreed on an earlier run, so LoginActivity goes straight on. */
    fun agreePrivacy() {
        prefs.appVersion = 27
    }

    /** Starts LoginActivity (after the privacy consent). */
    fun startLogin(intent: Intent? = null): LoginActivity {
        agreePrivacy()
        return launch(LoginActivity::class.java, intent)
    }

    fun loginForm(login: LoginActivity): ActivityLoginBinding =
        ActivityLoginBinding.bind(login.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

    /** Fills the phone login form ("user@company" in the user field) and taps sign-in. */
    fun submit(login: LoginActivity, user: String, password: String) {
        val form = loginForm(login)
        form.etUserId.setText(user)
        form.etPassword.setText(password)
        form.btnSignIn.performClick()
    }

    /** Signs in through the phone login form as a user would and starts the MainActivity that LoginActivity asks for. */
    fun signIn(user: String = "taro@demo", password: String = "taro1234"): MainActivity {
        submit(startLogin(), user, password)
        return launch(MainActivity::class.java, nextStarted())
    }

    /** Signs in on a tablet-size screen: the sign-in button opens SettingLoginDialog, filled in as a user would. */
    fun signInOnTablet(user: String = "taro@demo", password: String = "taro1234"): MainActivity {
        val login = startLogin()
        ActivityLoginForTabBinding.bind(login.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)).btnSignIn.performClick()
        waitFor { login.supportFragmentManager.findFragmentByTag("tag_setting_server")?.view != null }
        val root = login.supportFragmentManager.findFragmentByTag("tag_setting_server")!!.requireView()
        root.findViewById<TextView>(R.id.etUserIdForTab)!!.text = user
        root.findViewById<TextView>(R.id.etPasswordForTab)!!.text = password
        root.findViewById<View>(R.id.btnLoginForTab)!!.performClick()
        return launch(MainActivity::class.java, nextStarted())
    }

    /** Starts [cls] with [intent] as the system would; the screen is closed after the test. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(cls, intent).also { screens.add(it) }.setup().get()

    /** [screen] turned as a device turns it: made again from its saved state. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> rotate(screen: T): T = screens.first { it.get() === screen }.recreate().get() as T

    /** Starts the activity of [intent] and gives it back. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): AppCompatActivity =
        launch(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent)

    /** The next activity the app asks for (of the application or any screen), once it is asked for. */
    fun nextStarted(): Intent {
        var next: Intent? = null
        waitFor { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** Starts the next activity the app asks for. */
    fun startNext(): AppCompatActivity = start(nextStarted())

    /** Taps the phone main menu cell labelled [label] and starts the screen it asks for. */
    fun openMenuCell(main: MainActivity, label: Int): BaseSub1Activity {
        val grid = main.findViewById<GridView>(R.id.mainGrid)!!
        val name = app.getString(label)
        val pos = (0 until grid.adapter.count).first { (grid.adapter.getView(it, null, grid) as TextView).text.toString() == name }
        // The screens started so far are not this one's: their requests are forgotten.
        val started = shadowOf(main)
        while (started.nextStartedActivity != null || started.nextStartedActivityForResult != null) Unit
        grid.performItemClick(null, pos, pos.toLong())
        val screen = launch(BaseSub1Activity::class.java, nextStarted())
        // Nor are the permission requests of its start.
        while (started.nextStartedActivityForResult != null) Unit
        return screen
    }

    /** Does what the system does with the KpHandleService start MainActivity asked for: create, then start it. */
    fun startRequestedService(): ServiceController<KpHandleService> {
        val intent = shadowOf(app).nextStartedService
        check(intent?.component?.className == KpHandleService::class.java.name)
        return Robolectric.buildService(KpHandleService::class.java, intent).create().startCommand(0, 1)
    }

    /** The rows of the folder list under [root], all bound (laid out tall enough). */
    fun folderRows(root: View): List<View> {
        val list = root.findViewById<RecyclerView>(asia.keepdata.comlibrary.R.id.rvFolderList) ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The names the rows of the folder list under [root] show (a folder's with its trailing "/"). */
    fun folderRowNames(root: View): List<String> = folderRows(root).map { rowName(it) }

    private fun rowName(row: View) = row.findViewById<TextView>(asia.keepdata.comlibrary.R.id.tvName)?.text.toString()

    /** The row of the folder list under [root] that shows [name] (a folder's with or without its "/"), once it shows. */
    fun folderRow(root: View, name: String): View {
        var row: View? = null
        try {
            waitFor { row = folderRows(root).firstOrNull { rowName(it) == name || rowName(it) == "$name/" }; row != null }
        } catch (e: AssertionError) {
            throw AssertionError("no row $name in ${folderRowNames(root)}")
        }
        return row!!
    }

    /** Taps the row showing [name] in the folder list of [screen]. */
    fun tapRow(screen: Activity, name: String) = tapRow(screen.findViewById<View>(android.R.id.content)!!, name)

    fun tapRow(root: View, name: String) {
        folderRow(root, name).performClick()
        idle()
    }

    /** Picks [itemId] from the drop menu of the row showing [name] in the folder list under [root]. */
    fun rowMenu(root: View, name: String, itemId: Int) {
        popup(folderRow(root, name).findViewById(asia.keepdata.comlibrary.R.id.llDropMenu)!!)
        choosePopup(itemId)
    }

    /** Taps [anchor] (a row's menu button) and gives back the ids of the items of the popup menu it shows. */
    fun popup(anchor: View): List<Int> {
        anchor.performClick()
        idle()
        return popupItems().map { it.itemId }
    }

    /** The items of the popup menu shown last. */
    fun popupItems(): List<MenuItem> = popupList().let { list -> (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem } }

    private fun popupList(): ListView {
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(shadowOf(app).latestPopupWindow.contentView)!!
    }

    /** Chooses item [itemId] of the popup menu shown last; fails if it is not shown. */
    fun choosePopup(itemId: Int) = choosePopup(app.resources.getResourceEntryName(itemId)) { it.itemId == itemId }

    /** Chooses the first item of the popup menu shown last that [pick] accepts. */
    fun choosePopup(what: String = "item", pick: (MenuItem) -> Boolean) {
        val list = popupList()
        val pos = popupItems().indexOfFirst { it.isVisible && pick(it) }
        if (pos < 0) throw AssertionError("menu item not shown: $what")
        list.performItemClick(null, pos, pos.toLong())
        idle()
    }

    /** The file select dialog [activity] shows, once shown. */
    fun selectDialog(activity: AppCompatActivity): DialogFileSelectBinding {
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("tag_file_select") as FileSelectDialog
        return DialogFileSelectBinding.bind(dialog.requireView())
    }

    /** Position of the row named [name] in [list], once it is listed. */
    fun pos(list: ListView, name: String): Int {
        var p = -1
        waitFor { p = (0 until list.adapter.count).indexOfFirst { (list.adapter.getItem(it) as? FolderInfo)?.fName == name }; p >= 0 }
        return p
    }

    fun tap(list: ListView, name: String) = pos(list, name).let { list.performItemClick(list.adapter.getView(it, null, list), it, 0) }

    /** Picks the row named [name] in [list] with a long press. */
    fun longTap(list: ListView, name: String) = pos(list, name).let {
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(it, null, list), it, 0)
    }

    /** The alert dialog shown last (a progress dialog shown after it does not count). */
    fun latestAlert(): AlertDialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
        ?: throw AssertionError("no alert shown")

    /** The alert in front, once one shows. */
    fun awaitAlert(): AlertDialog {
        var alert: AlertDialog? = null
        waitFor {
            alert = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
            alert?.isShowing == true
        }
        return alert!!
    }

    /** The message of the alert in front, once one shows. */
    fun alertMessage(): String = awaitAlert().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The message of the dialog shown last while it shows, else null. */
    fun alertText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Presses button [which] of the alert shown last. */
    fun pressAlert(which: Int = DialogInterface.BUTTON_POSITIVE) {
        latestAlert().getButton(which).performClick()
        idle()
    }

    private companion object {
        val WORKERS = setOf("UploadThread", "CallLogThread")
    }
}

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and never puts their
 * indicators into the TabWidget, which the tablet main screen reads; this shadow (registered in
 * robolectric.properties) lets the platform's TabHost run as on a device.
 */
@Implements(TabHost::class)
class PlatformTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class PlatformTabSpec
