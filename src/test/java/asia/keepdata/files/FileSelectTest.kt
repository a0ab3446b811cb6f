package asia.keepdata.files

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.databinding.FragmentMemoBinding
import asia.keepdata.httplibrary.dataclass.FolderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** The file select dialog, from the binder memo editor: browse, pick files, choose or make a binder. */
class FileSelectTest : FilesTestBase() {

    /** A new memo in the binder "Work": binder list, the binder, its "new memo" link. */
    private fun newMemoInWork(): BaseInput1Activity {
        val binders = openMenuCell(signIn(), R.string.menu_binder)
        val list = binders.supportFragmentManager.fragments[0].requireView().findViewById<ListView>(R.id.lvComList)!!
        list.performItemClick(null, pos(list, "Work"), 0)
        val binder = launch(BaseSub2Activity::class.java, shadowOf(binders).nextStartedActivityForResult.intent)
        val view = binder.supportFragmentManager.fragments[0].requireView()
        waitFor { view.findViewById<TextView>(R.id.tvDefault)!!.text.toString() == "Work" }
        val newMemo = view.findViewById<TextView>(R.id.tvNew)!!
        (newMemo.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(newMemo) }
        return launch(BaseInput1Activity::class.java, shadowOf(binder).nextStartedActivityForResult.intent)
    }

    private fun memo(activity: BaseInput1Activity) =
        FragmentMemoBinding.bind(activity.supportFragmentManager.fragments[0].requireView())

    @Test
    fun pickedFilesPathGoesIntoTheMemo() {
        val editor = newMemoInWork()
        memo(editor).btnAddFilePath.performClick()
        val dialog = selectDialog(editor)
        assertEquals(app.getString(R.string.title_add_file), dialog.tvTitle.text.toString())
        tap(dialog.lvSelect, app.getString(R.string.folder_my))
        tap(dialog.lvSelect, "Documents")
        // Nothing picked yet: OK does nothing.
        assertFalse(dialog.btnOK.isEnabled)
        longTap(dialog.lvSelect, "readme.txt")
        // A pick in another folder, on the same row of its list, is added to the first.
        val row = pos(dialog.lvSelect, "readme.txt")
        tap(dialog.lvSelect, app.getString(R.string.folder_parent))
        tap(dialog.lvSelect, "Photos")
        val year = LocalDate.now().year.toString()
        assertEquals(row, pos(dialog.lvSelect, year))
        longTap(dialog.lvSelect, year)
        dialog.btnOK.performClick()
        val my = app.getString(R.string.folder_my)
        assertEquals("$my/Documents/readme.txt\n$my/Photos/$year\n", memo(editor).etTextMemo.text.toString())
    }

    @Test
    fun newMemoGoesToABinderMadeInTheDialog() {
        val editor = newMemoInWork()
        memo(editor).btnSelectBinder.performClick()
        val dialog = selectDialog(editor)
        pos(dialog.lvSelect, "Work")
        assertEquals(app.getString(R.string.title_binder_select) + " (Work)", dialog.tvTitle.text.toString())
        // The "new binder" row above the binders.
        dialog.lvSelect.getChildAt(0)?.performClick() ?: dialog.lvSelect.adapter.getView(0, null, dialog.lvSelect).performClick()
        latestAlert().findViewById<EditText>(R.id.etInput)!!.setText("Trips")
        pressAlert()
        pos(dialog.lvSelect, "Trips")
        assertTrue(myFile(".MEMO./Trips").isDirectory)
        assertEquals(app.getString(R.string.title_binder_select) + " (Trips)", dialog.tvTitle.text.toString())
        dialog.btnOK.performClick()

        memo(editor).etTextMemo.setText("Packing list")
        shadowOf(editor).clickMenuItem(R.id.menu_save)
        waitFor { editor.isFinishing }
        assertEquals("Trips", shadowOf(editor).resultIntent.getStringExtra("Binder_Name"))
        val saved = myFile(".MEMO./Trips").walk().single { it.isFile }
        assertEquals("Packing list", saved.readText())
    }
}
