package asia.keepdata.folders

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import asia.keepdata.comlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Browsing the folder tree. */
class BrowseTest : FolderTestBase() {
    private fun path() = screen.findViewById<TextView>(R.id.txtFolderPath)!!.text.toString()

    @Test
    fun opensMyAndShareFoldersAndGoesBackUp() {
        openFolders()
        assertEquals(listOf("マイフォルダ/", "共有フォルダ/", "お気に入り/", "ローカル/"), rowNames())
        // Local: the device's offline copies, by My, Share and Favourites
        open("ローカル/", "../")
        assertEquals(listOf("../", "マイフォルダ/", "共有フォルダ/", "お気に入り/"), rowNames())
        assertEquals("ローカル", path())
        open("../", "ローカル/")
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        assertEquals(listOf("../", "readme.txt", "sample.pdf"), rowNames())
        assertEquals("マイフォルダ/Documents", path())
        open("../", "Documents/")
        open("../", "共有フォルダ/")
        open("共有フォルダ/", "team/")
        assertTrue(rowNames().contains("sales/"))
        open("team/", "Projects/")
        assertTrue(rowNames().contains("report.pdf"))
    }

    @Test
    fun pullToRefreshShowsFileAddedOnServer() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        myFile("Documents/new.txt").writeText("added elsewhere")
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.lSwipeRefresh)!!
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { rowNames().contains("new.txt") }
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun longFolderIsPaged() {
        val dir = myFile("Many").apply { mkdirs() }
        for (i in 1..60) java.io.File(dir, "f%02d.txt".format(i)).writeText("x$i")
        openFolders()
        open("マイフォルダ/", "Many/")
        open("Many/", "f01.txt")
        val info = screen.findViewById<TextView>(R.id.txtPageInfo)!!
        assertEquals("1 / 2", info.text.toString())
        assertEquals(50, rowNames().size)
        screen.findViewById<android.view.View>(R.id.iBtnNextPage)!!.performClick()
        assertEquals("2 / 2", info.text.toString())
        assertEquals((50..60).map { "f%02d.txt".format(it) }, rowNames())
        assertFalse(screen.findViewById<android.view.View>(R.id.iBtnNextPage)!!.isEnabled)
        screen.findViewById<android.view.View>(R.id.iBtnHeadPage)!!.performClick()
        assertEquals("../", rowNames()[0])
        // the page label picks a page from a list
        info.performClick()
        latestAlert().listView.performItemClick(null, 1, 1)
        assertEquals("2 / 2", info.text.toString())
        assertEquals("f50.txt", rowNames()[0])
    }

    @Test
    fun sortByNameDescendingKeepsParentFirst() {
        openFolders()
        open("マイフォルダ/", "Documents/")
        open("Documents/", "readme.txt")
        clickOption(R.id.menu_sort)
        val d = latestAlert()
        d.listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(listOf("../", "sample.pdf", "readme.txt"), rowNames())
    }

    @Test
    fun pictureRowGetsThumbnailFromServer() {
        // the sample photo lies under Photos/<year>/<month>/<day>/
        val photo = myFile("Photos").walk().first { it.name == "photo.jpg" }
        val dirs = photo.parentFile.relativeTo(myFile("Photos")).invariantSeparatorsPath.split("/")
        openFolders()
        open("マイフォルダ/", "Photos/")
        var at = "Photos/"
        for (d in dirs) { open(at, "$d/"); at = "$d/" }
        open(at, "photo.jpg")
        // The type icon (a resource) is replaced by the bitmap decoded from the server's thumbnail.
        waitFor {
            val d = row("photo.jpg").findViewById<ImageView>(R.id.ivFileType)!!.drawable
            d is BitmapDrawable && shadowOf(d).createdFromResId == -1
        }
    }
}
