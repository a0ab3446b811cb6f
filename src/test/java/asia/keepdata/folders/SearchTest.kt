package asia.keepdata.folders

import android.widget.SearchView
import android.widget.TextView
import asia.keepdata.comlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Search in a folder. */
class SearchTest : FolderTestBase() {
    private fun resultLabel() = screen.findViewById<TextView>(R.id.txtSearchResult)!!

    private fun search(text: String) {
        val item = optionsItem(R.id.menu_search)
        assertTrue(item.isVisible)
        item.expandActionView()
        idle()
        (optionsItem(R.id.menu_search).actionView as SearchView).setQuery(text, true)
    }

    @Test
    fun searchInMyFolderListsMatchesWithTheirFolder() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        search("READ")
        waitFor { resultLabel().visibility == android.view.View.VISIBLE }
        assertEquals("検索結果：1件", resultLabel().text.toString())
        assertEquals(listOf("readme.txt"), rowNames())
        assertEquals("マイフォルダ/Documents", row("readme.txt").findViewById<TextView>(R.id.tvParentPath)!!.text.toString())
        // closing the search shows the folder again
        optionsItem(R.id.menu_search).collapseActionView()
        waitFor { rowNames().contains("Documents/") }
        assertEquals(android.view.View.GONE, resultLabel().visibility)
    }

    @Test
    fun shareFolderSearchAsksTheFieldAndFindsByUpdateUser() {
        openFolders()
        open("共有フォルダ/", "team/")
        open("team/", "report.pdf")
        optionsItem(R.id.menu_search).expandActionView()
        idle()
        // the field dialog: file name / update user
        latestAlert().listView.performItemClick(null, 1, 1)
        idle()
        (optionsItem(R.id.menu_search).actionView as SearchView).setQuery("Taro", true)
        waitFor { resultLabel().visibility == android.view.View.VISIBLE }
        assertTrue(rowNames().containsAll(listOf("plan.txt", "report.pdf")))
        search("nothing-like-this")
        waitFor { resultLabel().text.toString() == "該当するファイルはありません。" }
    }
}
