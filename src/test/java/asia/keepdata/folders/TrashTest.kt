package asia.keepdata.folders

import asia.keepdata.comlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Delete to the trash, show the original location, restore, delete for good. */
class TrashTest : FolderTestBase() {
    @Test
    fun trashShowOriginRestoreAndDeleteForGood() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        rowMenu("readme.txt", R.id.menu_delete)
        pressAlert()
        waitFor { !rowNames().contains("readme.txt") }
        assertTrue(myFile(".Trash./readme.txt").isFile)
        assertFalse(myFile("Documents/readme.txt").exists())

        open("../", "ごみ箱/")
        open("ごみ箱/", "readme.txt")
        rowMenu("readme.txt", R.id.pop_menu_original_location)
        assertEquals("マイフォルダ/Documents", alertText())
        pressAlert()

        rowMenu("readme.txt", R.id.pop_menu_restore)
        waitFor { !rowNames().contains("readme.txt") }
        assertTrue(myFile("Documents/readme.txt").isFile)
        assertFalse(myFile(".Trash./readme.txt").exists())

        // inside the trash a delete removes the file for good
        myFile(".Trash./old.txt").writeText("old")
        open("../", "ごみ箱/")
        open("ごみ箱/", "old.txt")
        rowMenu("old.txt", R.id.menu_delete)
        pressAlert()
        waitFor { !rowNames().contains("old.txt") }
        assertFalse(myFile(".Trash./old.txt").exists())
    }
}
