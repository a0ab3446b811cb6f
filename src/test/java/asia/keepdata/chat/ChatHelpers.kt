package asia.keepdata.chat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import asia.keepdata.AppTest
import asia.keepdata.R
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.service.CallLogThread
import asia.keepdata.comlibrary.service.KpHandleService
import asia.keepdata.comlibrary.service.UploadThread
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Path
import java.time.Duration

/** Base of this area's tests: leaves no upload or call-log worker and no cache row behind. */
abstract class ChatAppTest : AppTest() {
    @After
    fun clearProcessState() {
        // The upload and call-log workers hold this test's context; stopping also drops the cache rows.
        KpHandleService.doStopService(app, false)
        for (c in listOf(UploadThread::class.java, CallLogThread::class.java)) {
            val worker = c.getDeclaredField("worker").apply { isAccessible = true }
            waitFor { worker.get(null) == null }
        }
    }
}

/** The data folder of the server stand-in (its files as the server holds them). */
val AppTest.data: Path
    get() = StubServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(server) as Path

/** Taps the phone main menu cell titled [nameRes] and starts the screen it asks for. */
fun AppTest.openMenu(main: MainActivity, nameRes: Int): AppCompatActivity {
    val grid = main.findViewById<GridView>(R.id.mainGrid)!!
    val name = app.getString(nameRes)
    val pos = (0 until grid.adapter.count).first {
        (grid.adapter.getView(it, null, grid) as TextView).text.toString() == name
    }
    grid.performItemClick(null, pos, 0)
    return start(shadowOf(app).nextStartedActivity)
}

/** Starts the activity of [intent] and gives it back. */
@Suppress("UNCHECKED_CAST")
fun start(intent: Intent): AppCompatActivity {
    val cls = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The activity [from] started last, started. */
fun next(from: Activity): AppCompatActivity = start(shadowOf(from).nextStartedActivity)

/** Hands the result [child] finished with back to [parent], as the system does. */
fun giveResult(parent: Activity, child: Activity) {
    val sp = shadowOf(parent)
    val sc = shadowOf(child)
    sp.receiveResult(sp.nextStartedActivityForResult?.intent ?: child.intent, sc.resultCode, sc.resultIntent)
}

/** Chooses an options menu item as a user would. */
fun clickMenu(activity: Activity, id: Int) {
    shadowOf(activity).clickMenuItem(id)
}

/** Taps [buttonId] in [row] and gives back the ids of the popup menu items it shows. */
fun AppTest.popup(row: View, buttonId: Int): List<Int> {
    row.findViewById<View>(buttonId)!!.performClick()
    val list = popupList()
    return (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).itemId }
}

private fun AppTest.popupList(): ListView {
    fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(shadowOf(app).latestPopupWindow.contentView)!!
}

/** Chooses item [id] of the popup menu shown last. */
fun AppTest.choosePopup(id: Int) {
    val list = popupList()
    val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == id }
    list.performItemClick(null, pos, 0)
}

/** The alert dialog shown last. */
fun latestAlert(): AlertDialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()

/** Whether an alert is shown (it may come after a server answer). */
fun alertShown(): Boolean = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()?.isShowing == true

/** Row [pos] of the list as shown on the screen. */
fun ListView.row(pos: Int): View {
    shadowOf(this).populateItems()
    return getChildAt(pos - firstVisiblePosition)
}

/** The list's own rows (without header or footer rows). */
val ListView.rows: android.widget.Adapter
    get() = (adapter as? android.widget.HeaderViewListAdapter)?.wrappedAdapter ?: adapter

/** The rows' items of the list. */
@Suppress("UNCHECKED_CAST")
fun <T> ListView.items(): List<T> = (0 until rows.count).map { rows.getItem(it) as T }

/** Lets [ms] of clock time pass on the main looper (delayed posts run). */
fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
