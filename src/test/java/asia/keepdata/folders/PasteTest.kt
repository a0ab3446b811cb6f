package asia.keepdata.folders

import asia.keepdata.comlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Cut, copy and paste; the 409 "exists" path offers overwrite. */
class PasteTest : FolderTestBase() {
    @Test
    fun copyThenPasteIntoAnotherFolder() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        rowMenu("readme.txt", R.id.pop_menu_copy)
        open("../", "Memo/")
        open("Memo/", "../")
        clickOption(R.id.menu_paste)
        pressAlert()
        waitFor { rowNames().contains("readme.txt") }
        assertTrue(myFile("Memo/readme.txt").isFile)
        assertTrue(myFile("Documents/readme.txt").isFile)
    }

    @Test
    fun cutSelectedFilesThenPasteMovesThem() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        row("readme.txt").performLongClick()
        row("sample.pdf").performLongClick()
        clickOption(R.id.menu_cut_out)
        open("../", "Recorder/")
        open("Recorder/", "../")
        clickOption(R.id.menu_paste)
        pressAlert()
        waitFor { rowNames().containsAll(listOf("readme.txt", "sample.pdf")) }
        assertTrue(myFile("Recorder/sample.pdf").isFile)
        assertFalse(myFile("Documents/readme.txt").exists())
    }

    @Test
    fun pasteOverExistingFileAsksToOverwrite() {
        myFile("Memo/readme.txt").writeText("old text")
        openFolders()
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        rowMenu("readme.txt", R.id.pop_menu_copy)
        open("../", "Memo/")
        open("Memo/", "readme.txt")
        clickOption(R.id.menu_paste)
        pressAlert()
        waitFor { alertText().orEmpty().let { it.contains("readme.txt") && it.startsWith(app.getString(R.string.dlg_message_over_write, "")) } }
        pressAlert()
        // The server replaces the file: it may be missing for a moment.
        waitFor { runCatching { myFile("Memo/readme.txt").readText() }.getOrNull()?.startsWith("Welcome") == true }
    }

    @Test
    fun pasteIntoShareAsksWhetherOthersMayEdit() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        rowMenu("readme.txt", R.id.pop_menu_copy)
        open("../", "Documents/"); open("../", "マイフォルダ/"); open("共有フォルダ/", "team/"); open("team/", "report.pdf")
        clickOption(R.id.menu_paste)
        assertEquals(app.getString(R.string.dlg_message_paste_share), alertText())
        pressAlert()
        waitFor { rowNames().contains("readme.txt") }
        assertEquals("1", meta("demo/shares/team/readme.txt")["perm"])
    }
}
