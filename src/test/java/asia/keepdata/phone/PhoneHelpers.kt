package asia.keepdata.phone

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import asia.keepdata.AppTest
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.service.CallLogThread
import asia.keepdata.comlibrary.service.KpHandleService
import asia.keepdata.comlibrary.service.UploadThread
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.nio.file.Path

/** Data folder of the server stand-in (taro's own tree is demo/users/taro). */
val AppTest.data: Path
    get() = StubServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(server) as Path

/** Rows of the server's table <data>/<name>.tbl (each row a field map). */
fun AppTest.table(name: String): List<Map<String, String>> {
    val f = data.resolve("$name.tbl").toFile()
    if (!f.exists()) return listOf()
    return f.readLines().filter { it.isNotEmpty() }.map { line ->
        line.split("&").associate {
            val (k, v) = it.split("=", limit = 2)
            java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8")
        }
    }
}

/** Files below taro's own folder whose name matches. */
fun AppTest.myFiles(dir: String, match: (File) -> Boolean): List<File> =
    data.resolve("demo/users/taro/$dir").toFile().walkTopDown().filter { it.isFile && match(it) }.toList()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Taps the phone main menu cell of feature [index] and starts the screen it asks for. */
fun AppTest.openMenu(main: MainActivity, index: Int): BaseSub1Activity {
    val grid = main.findViewById<GridView>(asia.keepdata.R.id.mainGrid)!!
    val pos = (0 until grid.adapter.count).first {
        val cell = grid.adapter.getItem(it)
        cell.javaClass.getDeclaredField("index").apply { isAccessible = true }.getInt(cell) == index
    }
    grid.performItemClick(null, pos, pos.toLong())
    return Robolectric.buildActivity(BaseSub1Activity::class.java, nextStarted()).setup().get()
}

/** The next activity intent the app started (through the application or an activity). */
fun AppTest.nextStarted(): Intent {
    var next: Intent? = null
    waitFor { next = shadowOf(app).nextStartedActivity; next != null }
    return next!!
}

/** The first fragment of type [T] in the activity, child fragments included. */
inline fun <reified T : Fragment> FragmentActivity.findFragment(): T? =
    allFragments(supportFragmentManager.fragments).firstOrNull { it is T } as T?

fun allFragments(list: List<Fragment>): List<Fragment> =
    list.flatMap { f -> listOf(f) + if (f.isAdded) allFragments(f.childFragmentManager.fragments) else listOf() }

fun latestAlert(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog
fun alertText(): String? = latestAlert()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Presses a button of the latest alert. */
fun pressAlert(which: Int = DialogInterface.BUTTON_POSITIVE) {
    latestAlert()!!.getButton(which).performClick()
    idle()
}

/** Clicks [anchor] (a row's menu button), then picks the first item of the popup menu that [pick] accepts. */
fun AppTest.popupPick(anchor: View, pick: (MenuItem) -> Boolean) {
    anchor.performClick()
    idle()
    val content = shadowOf(app).latestPopupWindow.contentView
    val list = content as? ListView ?: findList(content as ViewGroup)!!
    val pos = (0 until list.adapter.count).first { pick(list.adapter.getItem(it) as MenuItem) }
    list.performItemClick(null, pos, pos.toLong())
    idle()
}

/** Taps the row named [name] (a folder's name shows with a trailing "/") of the folder list in [act]. */
fun AppTest.tapRow(act: Activity, name: String) {
    val rv = act.findViewById<RecyclerView>(asia.keepdata.comlibrary.R.id.rvFolderList)!!
    var row: View? = null
    waitFor {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 100000)
        row = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull {
            it.findViewById<TextView>(asia.keepdata.comlibrary.R.id.tvName)!!.text.toString().removeSuffix("/") == name
        }
        row != null
    }
    row!!.performClick()
    idle()
}

/** Starts KpHandleService (and so its workers) as the system does for MainActivity's startService. */
fun AppTest.startService(): ServiceController<KpHandleService> {
    val intent = shadowOf(app).nextStartedService
    check(intent.component!!.className == KpHandleService::class.java.name)
    return Robolectric.buildService(KpHandleService::class.java, intent).create().startCommand(0, 1)
}

/** Ends the service's workers (upload and call log) and waits until they are gone. */
fun AppTest.stopWorkers() {
    KpHandleService.doStopService(app, false)
    for (c in listOf(UploadThread::class.java, CallLogThread::class.java)) {
        val worker = c.getDeclaredField("worker").apply { isAccessible = true }
        waitFor { worker.get(null) == null }
    }
}

private fun findList(g: ViewGroup): ListView? {
    for (i in 0 until g.childCount) {
        val c = g.getChildAt(i)
        if (c is ListView) return c
        if (c is ViewGroup) findList(c)?.let { return it }
    }
    return null
}
