package asia.keepdata.chat

import asia.keepdata.AppTest
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.databinding.FragmentMemoBinding
import asia.keepdata.httplibrary.dataclass.FolderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readText

/** Binders and memos: the phone main menu's binder screen, against the server stand-in. */
class BinderTest : AppTest() {

    private val month = SimpleDateFormat("yyyy/MM").format(Date())
    private val memoRoot: Path get() = dataDir.resolve("demo/users/taro/.MEMO.")

    private fun binders(): Pair<AppCompatActivity, ListView> {
        val sub = openMenuCell(signIn(), R.string.menu_binder)
        val list = sub.findViewById<ListView>(R.id.lvComList)!!
        waitFor { list.rows.count == 1 }
        return sub to list
    }

    /** Opens the seeded binder "Work" from the binder list; this month's memos are listed. */
    private fun openWork(count: Int = 1): Pair<AppCompatActivity, ListView> {
        val (sub, list) = binders()
        list.performItemClick(list.row(0), 0, 0)
        val binder = startNext()
        val memos = binder.findViewById<ListView>(R.id.lvComList)!!
        waitFor { memos.rows.count == count }
        return binder to memos
    }

    private fun shown(list: ListView) = (0 until list.rows.count).map {
        list.row(it).findViewById<TextView>(R.id.tvTop)!!.text.toString()
    }

    private fun memo(editor: AppCompatActivity) =
        FragmentMemoBinding.bind(editor.supportFragmentManager.fragments[0].requireView())

    /** Opens the memo shown as [name] in [memos]. */
    private fun openMemo(memos: ListView, name: String): AppCompatActivity {
        val pos = shown(memos).indexOf(name)
        memos.performItemClick(memos.row(pos), pos, 0)
        return startNext()
    }

    @Test
    fun binderListOpensBinderAndMemo() {
        val (_, list) = binders()
        assertEquals(listOf("Work"), shown(list))
        val (binder, memos) = openWork()
        assertEquals(listOf("Weekly_meeting_notes"), shown(memos))
        val viewer = openMemo(memos, "Weekly_meeting_notes")
        assertEquals("Weekly_meeting_notes", viewer.title)
        // Shown first, with the bar to edit, duplicate, copy or delete it.
        assertEquals("Weekly meeting notes", memo(viewer).tvTextMemo.text.toString())
        assertFalse(memo(viewer).etTextMemo.isShown)
        assertTrue(memo(viewer).llBottomForBinderEdit.isShown)
    }

    @Test
    fun memoIsEditedUnderItsNewText() {
        val (binder, memos) = openWork()
        val editor = openMemo(memos, "Weekly_meeting_notes")
        memo(editor).btnBinderEdit.performClick()
        assertFalse(memo(editor).llBottomForBinderEdit.isShown)
        editor.findViewById<EditText>(R.id.etTextMemo)!!.setText("Weekly meeting notes, room 2")
        clickMenu(editor, R.id.menu_save)
        waitFor { editor.isFinishing }
        val saved = memoRoot.resolve("Work/$month").listDirectoryEntries().single()
        assertTrue(saved.name.endsWith("Weekly%20meeting%20notes%2C%20room%202"))
        assertEquals("Weekly meeting notes, room 2", saved.readText())
        giveResult(binder, editor)
        waitFor { shown(memos) == listOf("Weekly meeting notes, room 2") }
    }

    @Test
    fun newMemoIsUploadedToTheBinder() {
        val (binder, memos) = openWork()
        val tvNew = binder.findViewById<TextView>(R.id.tvNew)!!
        (tvNew.text as Spanned).getSpans(0, tvNew.text.length, ClickableSpan::class.java)[0].onClick(tvNew)
        val editor = startNext() as BaseInput1Activity
        assertFalse(shadowOf(editor).optionsMenu.findItem(R.id.menu_save).isEnabled)
        editor.findViewById<EditText>(R.id.etTextMemo)!!.setText("Call the bank")
        clickMenu(editor, R.id.menu_save)
        waitFor { editor.isFinishing }
        val saved = memoRoot.resolve("Work/$month").listDirectoryEntries().single { it.name.endsWith("Call%20the%20bank") }
        assertEquals("Call the bank", saved.readText())
        giveResult(binder, editor)
        waitFor { memos.rows.count == 2 }
        assertTrue(shown(memos).contains("Call the bank"))
    }

    @Test
    fun memoIsDuplicatedThenCopiedToAnotherBinder() {
        val (binder, memos) = openWork()
        Files.createDirectories(memoRoot.resolve("Trips"))
        val duplicate = openMemo(memos, "Weekly_meeting_notes")
        memo(duplicate).btnBinderDuplicate.performClick()
        waitFor { duplicate.isFinishing }
        assertEquals(listOf("Weekly meeting notes", "Weekly meeting notes"),
            memoRoot.resolve("Work/$month").listDirectoryEntries().map { it.readText() })
        giveResult(binder, duplicate)
        waitFor { shown(memos).sorted() == listOf("Weekly meeting notes", "Weekly_meeting_notes") }

        val copy = openMemo(memos, "Weekly meeting notes")
        memo(copy).btnBinderCopy.performClick()
        val dialog = selectDialog(copy)
        tap(dialog.lvSelect, "Trips")
        dialog.btnOK.performClick()
        waitFor { copy.isFinishing }
        assertEquals("Weekly meeting notes", memoRoot.resolve("Trips/$month").listDirectoryEntries().single().readText())
        assertEquals(2, memoRoot.resolve("Work/$month").listDirectoryEntries().size)
        // The list goes to the binder the memo was copied into.
        giveResult(binder, copy)
        waitFor { binder.title == "Trips" && shown(memos) == listOf("Weekly meeting notes") }
    }

    @Test
    fun memoIsDeletedAfterItsConfirmation() {
        val (binder, memos) = openWork()
        val viewer = openMemo(memos, "Weekly_meeting_notes")
        memo(viewer).btnBinderDelete.performClick()
        pressAlert(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(viewer.isFinishing)
        assertEquals(1, memoRoot.resolve("Work/$month").listDirectoryEntries().size)
        memo(viewer).btnBinderDelete.performClick()
        pressAlert()
        waitFor { viewer.isFinishing }
        assertEquals(0, memoRoot.resolve("Work/$month").listDirectoryEntries().size)
        giveResult(binder, viewer)
        waitFor { memos.rows.count == 0 }
    }

    @Test
    fun binderIsRenamedThenDeleted() {
        val (_, list) = binders()
        assertTrue(R.id.pop_menu_rename in popup(list.row(0).findViewById(R.id.llDropMenu)!!))
        choosePopup(R.id.pop_menu_rename)
        val dlg = latestAlert()
        val input = dlg.findViewById<EditText>(R.id.etInput)!!
        input.setText("")
        pressAlert()
        // An empty name is refused in the dialog.
        assertTrue(dlg.isShowing)
        input.setText("Projects")
        pressAlert()
        waitFor { shown(list) == listOf("Projects") }
        assertTrue(memoRoot.resolve("Projects/$month").exists())
        assertFalse(memoRoot.resolve("Work").exists())

        popup(list.row(0).findViewById(R.id.llDropMenu)!!)
        choosePopup(R.id.menu_delete)
        pressAlert()
        waitFor { list.rows.count == 0 }
        assertFalse(memoRoot.resolve("Projects").exists())
    }

    @Test
    fun oldMemosByYearThenMonth() {
        val (binder, memos) = openWork()
        // The last row is the "read old memos" footer.
        val footer = memos.row(memos.rows.count)
        footer.performClick()
        waitFor { memos.items<FolderInfo>().map { it.fName } == listOf(month.substring(0, 4)) }
        assertEquals(binder.getString(R.string.title_by_year), binder.title)
        memos.performItemClick(memos.row(0), 0, 0)
        waitFor { memos.items<FolderInfo>().firstOrNull()?.fName == month.substring(5) }
        memos.performItemClick(memos.row(0), 0, 0)
        waitFor { memos.items<FolderInfo>().firstOrNull()?.resourceName?.startsWith("/MEMOFILE") == true }
        assertEquals(binder.getString(R.string.title_yyyy_mm, month.substring(0, 4), month.substring(5)), binder.title)
    }

    @Test
    fun searchInBinderAsksTheServer() {
        val prefix = "mem20240101000000" + "0".repeat(18)
        Files.writeString(memoRoot.resolve("Work/$month/${prefix}Budget%20plan"), "Budget plan")
        val (binder, memos) = openWork(2)
        val item = binder.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.menu_search)
        (item.actionView as SearchView).setQuery("Budget", true)
        waitFor { memos.rows.count == 1 }
        assertEquals(listOf("Budget plan"), shown(memos))
    }
}
