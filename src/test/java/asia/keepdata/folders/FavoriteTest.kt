package asia.keepdata.folders

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.dataclass.IntentInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Add to favourites (a shortcut in .Favorite.), open a shortcut, open its position. */
class FavoriteTest : FolderTestBase() {
    @Test
    fun favouriteShortcutsOpenTheirFileFolderAndPosition() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        rowMenu("Documents/", R.id.pop_menu_favorite)
        open("Documents/", "readme.txt")
        rowMenu("readme.txt", R.id.pop_menu_favorite)
        waitFor { myFile(".Favorite.").list()?.size == 2 }
        assertTrue(myFile(".Favorite./readme.txtのショートカット.txt.fvrt").readText().contains("/FILE/Documents/readme.txt"))
        open("../", "Documents/")
        open("../", "お気に入り/")
        open("お気に入り/", "readme.txtのショートカット")
        assertEquals(listOf("../", "Documentsのショートカット", "readme.txtのショートカット"), rowNames())

        // a file shortcut opens the file in its viewer
        row("readme.txtのショートカット").performClick()
        val started = nextStarted()
        assertEquals(BaseInput1Activity::class.java.name, started.component!!.className)
        assertEquals("/FILE/Documents/readme.txt", started.getParcelableExtra<IntentInfo>("data_info")!!.resName)
        // its position is the folder that holds it
        rowMenu("readme.txtのショートカット", R.id.pop_menu_open_position)
        waitFor { rowNames().contains("sample.pdf") }
        // a folder shortcut opens the folder
        open("../", "Documentsのショートカット")
        open("Documentsのショートカット", "sample.pdf")
        assertEquals("マイフォルダ/Documents", screen.findViewById<android.widget.TextView>(R.id.txtFolderPath)!!.text.toString())
    }
}
