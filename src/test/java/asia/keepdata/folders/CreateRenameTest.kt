package asia.keepdata.folders

import android.view.View
import android.widget.TextView
import asia.keepdata.comlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Create a folder, rename a file or folder. */
class CreateRenameTest : FolderTestBase() {
    @Test
    fun createFolderMakesItOnServerAndRejectsEmptyAndExistingNames() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        clickOption(R.id.menu_make_folder)
        inputDialog("")
        val err = latestAlert().findViewById<TextView>(R.id.tvErrMsg)!!
        assertEquals(View.VISIBLE, err.visibility)
        assertEquals(app.getString(R.string.dlg_error_name_empty), err.text.toString())
        inputDialog("Reports")
        waitFor { rowNames().contains("Reports/") }
        assertTrue(myFile("Reports").isDirectory)
        clickOption(R.id.menu_make_folder)
        inputDialog("Documents")
        waitFor { toast() == "同じ名前のフォルダが既に存在します。" }
    }

    @Test
    fun renameFileAndFolderOnServer() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        rowMenu("readme.txt", R.id.pop_menu_rename)
        inputDialog("notes.txt")
        waitFor { rowNames().contains("notes.txt") }
        assertTrue(myFile("Documents/notes.txt").isFile)
        assertFalse(myFile("Documents/readme.txt").exists())
        // a name taken by another file
        rowMenu("notes.txt", R.id.pop_menu_rename)
        inputDialog("sample.pdf")
        waitFor { toast() == "同じ名前のファイルが既に存在します。" }
        open("../", "Documents/")
        rowMenu("Documents/", R.id.pop_menu_rename)
        inputDialog("Papers")
        waitFor { rowNames().contains("Papers/") }
        assertTrue(myFile("Papers/notes.txt").isFile)
    }
}
