package asia.keepdata.phone

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import asia.keepdata.AppTest
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.fragment.OfflineSettingFragment
import asia.keepdata.httplibrary.dataclass.FolderInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class OfflineTest : AppTest() {

    private lateinit var main: MainActivity
    private lateinit var myList: ListView

    private fun myItem(name: String): FolderInfo =
        (0 until myList.adapter.count).map { myList.adapter.getItem(it) as FolderInfo }.first { it.fName == name }

    private fun myRow(name: String): View {
        val pos = (0 until myList.adapter.count).first { (myList.adapter.getItem(it) as FolderInfo).fName == name }
        return myList.adapter.getView(pos, null, myList)
    }

    /** Signs in and opens the offline settings from the options menu, once the list is read. */
    private fun openOfflineSettings(): AppCompatActivity {
        main = signIn()
        shadowOf(main).clickMenuItem(R.id.menu_offline_settings)
        val sub = startNext()
        val frg = sub.findFragment<OfflineSettingFragment>()!!
        myList = frg.requireView().findViewById(R.id.myfolderlist)!!
        waitFor { myList.adapter.count > 0 }
        return sub
    }

    /** Checks Documents for offline use and syncs it from its row. */
    private fun syncDocuments(): FolderInfo {
        myRow("Documents").findViewById<View>(R.id.cbIsDownload)!!.performClick()
        myRow("Documents").findViewById<View>(R.id.btnItemSync)!!.performClick()
        val item = myItem("Documents")
        waitFor { item.dlStatus == FolderInfo.DLStatusType.DOWNLOADFINISH }
        return item
    }

    @Test
    fun offlineSettingsListFoldersAndSyncDownloadsFolder() {
        val sub = openOfflineSettings()
        assertEquals(setOf("Documents", "Memo", "Photos", "Recorder"),
            (0 until myList.adapter.count).map { (myList.adapter.getItem(it) as FolderInfo).fName }.toSet())
        val shareList = sub.findViewById<ListView>(R.id.sharefolderlist)!!
        assertEquals(setOf("team", "sales"), (0 until shareList.adapter.count).map { (shareList.adapter.getItem(it) as FolderInfo).fName }.toSet())
        val item = syncDocuments()
        assertEquals(setOf("readme.txt", "sample.pdf"), item.doneList!!.map { it.fName }.toSet())
        val status = myRow("Documents").findViewById<TextView>(R.id.tvBottom)!!.text.toString()
        assertEquals(sub.getString(R.string.offline_info_download_finish), status)
        // A share folder's chat room: its messages stay out, as the online list leaves them out.
        val pos = (0 until shareList.adapter.count).first { (shareList.adapter.getItem(it) as FolderInfo).fName == "team" }
        shareList.adapter.getView(pos, null, shareList).findViewById<View>(R.id.cbIsDownload)!!.performClick()
        shareList.adapter.getView(pos, null, shareList).findViewById<View>(R.id.btnItemSync)!!.performClick()
        val team = shareList.adapter.getItem(pos) as FolderInfo
        waitFor { team.dlStatus == FolderInfo.DLStatusType.DOWNLOADFINISH }
        assertEquals(setOf("General", "Projects", "plan.txt", "report.pdf"), team.doneList!!.map { it.fName }.toSet())
    }

    @Test
    fun syncedFolderIsBrowsedAndOpenedFromLocal() {
        openOfflineSettings()
        syncDocuments()
        val folders = openMenuCell(main, R.string.folder_share)
        tapRow(folders, app.getString(R.string.folder_local))
        tapRow(folders, app.getString(R.string.folder_my))
        tapRow(folders, "Documents")
        tapRow(folders, "readme.txt")
        val viewer = nextStarted()
        assertEquals(BaseInput1Activity::class.java.name, viewer.component!!.className)
        val info = viewer.getParcelableExtra<IntentInfo>("data_info")!!
        assertEquals("Welcome, Taro Yamada. This is your own folder.\n", File(info.localPath).readText())
    }

    @Test
    fun offlineErrorsAreReportedAsAlerts() {
        openOfflineSettings()
        // The folder was deleted on the server after the list was read: 404 for a folder.
        myFile("Documents").deleteRecursively()
        myRow("Documents").findViewById<View>(R.id.cbIsDownload)!!.performClick()
        myRow("Documents").findViewById<View>(R.id.btnItemSync)!!.performClick()
        waitFor { alertText() == app.getString(R.string.offline_dialog_message_foldernotexist) }
        // The server cannot be reached: 999.
        server.stop()
        myRow("Documents").findViewById<View>(R.id.btnItemSync)!!.performClick()
        waitFor { alertText() == app.getString(R.string.offline_dialog_message_networkerror) }
        // The other codes the service reports, as MainActivity shows them.
        val handler = KpUIHandler.offlineService!!.refreshHandler!!
        for ((what, arg1, res) in listOf(Triple(404, 1, R.string.offline_dialog_message_filenotexist),
                Triple(409, 0, R.string.offline_dialog_message_fileold), Triple(409002, 0, R.string.offline_dialog_message_fileold),
                Triple(13, 0, R.string.offline_dialog_message_lotofdata), Triple(14, 0, R.string.no_sdcard_msg))) {
            handler.obtainMessage(what, arg1, 0).sendToTarget()
            idle()
            assertEquals(app.getString(res), alertText())
        }
    }
}
