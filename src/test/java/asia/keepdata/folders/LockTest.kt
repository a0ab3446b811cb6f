package asia.keepdata.folders

import asia.keepdata.comlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import asia.keepdata.comlibrary.activity.BaseInput1Activity

/** Lock / unlock a shared file and change its edit permission. */
class LockTest : FolderTestBase() {
    @Test
    fun lockUnlockAndTogglePermissionOfSharedFile() {
        openFolders()
        open("共有フォルダ/", "team/")
        open("team/", "report.pdf")
        rowMenu("report.pdf", R.id.pop_menu_lock)
        waitFor { toast() == "ロックしました。" }
        assertEquals("taro", meta("demo/shares/team/report.pdf")["lockid"])
        rowMenu("report.pdf", R.id.pop_menu_lock)
        waitFor { meta("demo/shares/team/report.pdf")["lockid"] == null }
        waitFor { toast() == "ロック解除しました。" }
        assertEquals("0", meta("demo/shares/team/report.pdf")["perm"])
        rowMenu("report.pdf", R.id.pop_menu_permission)
        waitFor { meta("demo/shares/team/report.pdf")["perm"] == "1" }
    }

    @Test
    fun lockHeldByAnotherUserIsReportedWithTheHolder() {
        openFolders()
        open("共有フォルダ/", "team/")
        open("team/", "report.pdf")
        // meanwhile Hanako locks the file on her device
        changeMetaOnServer("demo/shares/team/report.pdf") {
            put("lockid", "hanako"); put("lockname", "Hanako Suzuki"); put("locktime", "1700000000000")
        }
        rowMenu("report.pdf", R.id.pop_menu_lock)
        waitFor { toast() == "Hanako Suzukiさんがロックしています。" }
        // after a refresh the list knows the lock: no lock item any more
        open("../", "team/")
        open("team/", "report.pdf")
        assertFalse(rowMenuItems("report.pdf").contains("pop_menu_lock"))
    }

    @Test
    fun lockAndOpenLocksThenOpensTheFile() {
        openFolders()
        open("共有フォルダ/", "team/")
        open("team/", "Projects/")
        open("Projects/", "plan.txt")
        rowMenu("plan.txt", R.id.pop_menu_lock_open)
        val started = nextStarted()
        assertEquals(BaseInput1Activity::class.java.name, started.component!!.className)
        assertEquals("taro", meta("demo/shares/team/Projects/plan.txt")["lockid"])
    }
}
