package asia.keepdata.folders

import android.app.Dialog
import android.view.View
import androidx.appcompat.widget.Toolbar
import asia.keepdata.AppTest
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.dialog.MyProgressDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

/** The folder screen as a phone user reaches it: main menu -> shared folders cell -> BaseSub1Activity. */
abstract class FolderTestBase : AppTest() {
    lateinit var screen: BaseSub1Activity
    private val list: View get() = screen.findViewById(R.id.rvFolderList)!!

    /** The server's metadata record of a file (meta.tbl row keyed by its path under the data folder). */
    fun meta(key: String): Map<String, String> = table("meta").firstOrNull { it["path"] == key } ?: emptyMap()

    /**
     * Changes the server's metadata of a file as another user's action would (the stand-in reads
     * its tables at start): the record is edited while the server is stopped.
     */
    fun changeMetaOnServer(key: String, change: MutableMap<String, String>.() -> Unit) {
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        restartServer {
            val rows = table("meta").map { it.toMutableMap().apply { if (this["path"] == key) change() } }
            dataDir.resolve("meta.tbl").toFile().writeText(rows.joinToString("") { m ->
                m.entries.joinToString("&") { enc(it.key) + "=" + enc(it.value) } + "\n"
            })
        }
    }

    /** Signs in as taro and opens the folder tree from the shared folders cell of the main menu grid. */
    fun openFolders(): BaseSub1Activity {
        screen = openMenuCell(signIn(), R.string.folder_share)
        waitFor { rowNames().isNotEmpty() }
        return screen
    }

    /** Names shown by the list's rows (a folder's with its trailing "/"). */
    fun rowNames(): List<String> = folderRowNames(list)

    fun row(name: String): View = folderRow(list, name)

    /** Taps a row and waits until the list shows [expect]. */
    fun open(name: String, expect: String) {
        settle()
        val before = rowNames()
        row(name).performClick()
        waitFor { rowNames().let { it != before && it.contains(expect) } }
    }

    /** Opens the row's drop menu and picks the item [id]; fails if the item is not shown. */
    fun rowMenu(name: String, id: Int) {
        settle()
        rowMenu(list, name, id)
    }

    /** The items the row's drop menu shows (entry names of their ids), the menu closed again. */
    fun rowMenuItems(name: String): Set<String> {
        settle()
        val ids = popup(row(name).findViewById(R.id.llDropMenu)!!)
        shadowOf(app).latestPopupWindow.dismiss()
        return ids.map { screen.resources.getResourceEntryName(it) }.toSet()
    }

    /** Waits until no request is running (the app shows its progress dialog meanwhile). */
    fun settle() = waitFor { ShadowDialog.getShownDialogs().none { it is MyProgressDialog && it.isShowing } }

    /** The options menu items shown now. */
    fun optionItems(): Set<String> {
        optionsItem(R.id.menu_sort)
        val menu = screen.findViewById<Toolbar>(R.id.toolbar)!!.menu
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }
            .map { screen.resources.getResourceEntryName(it.itemId) }.toSet()
    }

    /** The options menu as the toolbar holds it after the fragment prepared it. */
    fun optionsItem(id: Int): android.view.MenuItem {
        settle()
        screen.invalidateOptionsMenu()
        idle()
        return screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(id)
    }

    fun clickOption(id: Int) {
        val item = optionsItem(id)
        if (!item.isVisible) throw AssertionError("option not shown: " + screen.resources.getResourceEntryName(id))
        screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(id, 0)
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Types [text] into the input dialog shown last and presses OK. */
    fun inputDialog(text: String) {
        latestAlert().findViewById<android.widget.EditText>(R.id.etInput)!!.setText(text)
        pressAlert(Dialog.BUTTON_POSITIVE)
    }
}
