package asia.keepdata.folders

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import asia.keepdata.AppTest
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.comlibrary.dialog.MyProgressDialog
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.nio.file.Path

/** The folder screen as a phone user reaches it: main menu -> shared folders cell -> BaseSub1Activity. */
abstract class FolderTestBase : AppTest() {
    lateinit var screen: BaseSub1Activity
    private var controller: org.robolectric.android.controller.ActivityController<BaseSub1Activity>? = null
    val rv: RecyclerView get() = screen.findViewById<RecyclerView>(R.id.rvFolderList)!!

    /** Data folder of the server stand-in (taro's own tree is demo/users/taro). */
    val data: Path
        get() = StubServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(server) as Path
    fun myFile(rel: String): java.io.File = data.resolve("demo/users/taro/$rel").toFile()

    /** The server's metadata record of a file (meta.tbl row keyed by its path under the data folder). */
    fun meta(key: String): Map<String, String> =
        data.resolve("meta.tbl").toFile().readLines().map { line ->
            line.split("&").associate { p -> p.substringBefore("=").let(::dec) to dec(p.substringAfter("=")) }
        }.first { it["path"] == key }
    private fun dec(s: String) = java.net.URLDecoder.decode(s, "UTF-8")
    private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

    /**
     * Changes the server's metadata of a file as another user's action would (the stand-in reads
     * its tables at start): stops it, edits the record, starts it again on the same port and data.
     */
    fun changeMetaOnServer(key: String, change: MutableMap<String, String>.() -> Unit) {
        val dir = data
        val port = server.port()
        server.stop()
        val f = dir.resolve("meta.tbl").toFile()
        f.writeText(f.readLines().filter { it.isNotEmpty() }.joinToString("") { line ->
            val m = line.split("&").associate { p -> dec(p.substringBefore("=")) to dec(p.substringAfter("=")) }.toMutableMap()
            if (m["path"] == key) m.change()
            m.entries.joinToString("&") { enc(it.key) + "=" + enc(it.value) } + "\n"
        })
        server = StubServer.start(port, dir)
    }

    /** The folder screen is closed (its onDestroyView clears the shared handlers) and the clipboard emptied. */
    @After
    fun closeFolders() {
        controller?.pause()?.stop()?.destroy()
        CheckedFiles.pasteItems.clear()
        CheckedFiles.pasteType = 0
    }

    /** Signs in as taro and opens the folder tree from the first cell of the main menu grid. */
    fun openFolders(): BaseSub1Activity {
        val main = signIn()
        val grid = main.findViewById<android.widget.GridView>(asia.keepdata.R.id.mainGrid)!!
        grid.performItemClick(grid.getChildAt(0) ?: grid, 0, 0)
        val next: Intent = shadowOf(app).nextStartedActivity
        controller = Robolectric.buildActivity(BaseSub1Activity::class.java, next).setup()
        screen = controller!!.get()
        waitFor { rowNames().isNotEmpty() }
        return screen
    }

    /** Names shown by the list's rows (all rows bound, the list is laid out tall enough). */
    fun rowNames(): List<String> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 100000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvName)!!.text.toString() }
    }

    fun row(name: String): View {
        rowNames()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName)!!.text.toString() == name }
    }

    /** Taps a row and waits until the list shows [expect]. */
    fun open(name: String, expect: String) {
        settle()
        val before = rowNames()
        row(name).performClick()
        waitFor { rowNames().let { it != before && it.contains(expect) } }
    }

    /** Opens the row's drop menu and picks the item [id]; fails if the item is not shown. */
    fun rowMenu(name: String, id: Int) {
        val list = popupList(name)
        val pos = (0 until list.adapter.count).firstOrNull { (list.adapter.getItem(it) as MenuItem).itemId == id }
            ?: throw AssertionError("menu item not shown: " + screen.resources.getResourceEntryName(id))
        list.performItemClick(null, pos, pos.toLong())
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The items the row's drop menu shows (entry names of their ids), the menu closed again. */
    fun rowMenuItems(name: String): Set<String> {
        val list = popupList(name)
        val popup = shadowOf(app).latestPopupWindow
        val ids = (0 until list.adapter.count).map { screen.resources.getResourceEntryName((list.adapter.getItem(it) as MenuItem).itemId) }
        popup.dismiss()
        return ids.toSet()
    }

    /** Waits until no request is running (the app shows its progress dialog meanwhile). */
    fun settle() = waitFor { ShadowDialog.getShownDialogs().none { it is MyProgressDialog && it.isShowing } }

    private fun popupList(name: String): ListView {
        settle()
        row(name).findViewById<View>(R.id.llDropMenu)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow
        return popup.contentView as? ListView ?: findList(popup.contentView as android.view.ViewGroup)!!
    }

    /** The options menu items shown now. */
    fun optionItems(): Set<String> {
        optionsItem(R.id.menu_sort)
        val menu = screen.findViewById<Toolbar>(R.id.toolbar)!!.menu
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }
            .map { screen.resources.getResourceEntryName(it.itemId) }.toSet()
    }

    private fun findList(g: android.view.ViewGroup): ListView? {
        for (i in 0 until g.childCount) {
            val c = g.getChildAt(i)
            if (c is ListView) return c
            if (c is android.view.ViewGroup) findList(c)?.let { return it }
        }
        return null
    }

    /** The options menu as the toolbar holds it after the fragment prepared it. */
    fun optionsItem(id: Int): android.view.MenuItem {
        settle()
        screen.invalidateOptionsMenu()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(id)
    }

    fun clickOption(id: Int) {
        val item = optionsItem(id)
        if (!item.isVisible) throw AssertionError("option not shown: " + screen.resources.getResourceEntryName(id))
        screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(id, 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog
    fun alertText(): String =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text.toString()
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Types [text] into the input dialog shown last and presses OK. */
    fun inputDialog(text: String) {
        val d = latestAlert()
        d.findViewById<android.widget.EditText>(R.id.etInput)!!.setText(text)
        d.getButton(Dialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    fun press(button: Int) {
        latestAlert().getButton(button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
