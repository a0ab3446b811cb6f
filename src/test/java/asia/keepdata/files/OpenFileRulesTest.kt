package asia.keepdata.files

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput2Activity
import asia.keepdata.comlibrary.common.KpConstants.ActionId
import asia.keepdata.comlibrary.common.KpConstants.OpenType
import asia.keepdata.comlibrary.common.KpPrefsFileType
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.httplibrary.dataclass.FolderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Which viewer FileAsyncModel.openFile picks, and the default app stored per extension. */
class OpenFileRulesTest : FilesTestBase() {

    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }
    private val fragment by lazy { Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow() } }

    private fun local(name: String) = File(MyApplication.pathTemp, name).apply { writeText(name) }.path

    @Test
    fun viewerIsChosenByTypeAndPlace() {
        prefs.isUsePdfViewer = true
        prefs.isEnabledSendFileToOtherApp = true
        fun opened(name: String, res: String = "/FILE/$name", offline: Boolean = false, action: ActionId = ActionId.OPEN_FILE): Intent? {
            FileAsyncModel(fragment).openFile(local(name.take(40)),
                FolderInfo(name, res, fileType = "file").apply { isOfflineMode = offline }, action)
            return shadowOf(activity).nextStartedActivityForResult?.intent
        }
        fun type(name: String, res: String = "/FILE/$name") = opened(name, res)?.getSerializableExtra("open_type")
        assertEquals(OpenType.AUDIO_PLAY, type("REC20240101120000.3gp"))
        assertEquals(OpenType.VIDEO_PLAY, type("DSC20240101120000.3GP"))
        assertEquals(OpenType.HTML, type("page.eHTML"))
        assertEquals(OpenType.MEMO, type("note.TXT"))
        assertEquals(OpenType.PDF_VIEW, type("a.pdf"))
        // Memo and chat texts go by their place, whatever their names.
        assertEquals(OpenType.BINDER_MEMO, type("mem20240101120000xxxxxxxxxxxxxxxxxxWeekly", "/MEMOFILE/.MEMO./Work/2024/01/x"))
        val chat = opened("chat20240101120000xxxxxxxxxxxxxxxxxxxHello", "/CHATPLAIN/team/General/.CHAT./x")!!
        assertEquals(BaseInput2Activity::class.java.name to OpenType.CHAT_MEMO,
            chat.component!!.className to chat.getSerializableExtra("open_type"))
        // Pictures are shown by the picture viewer, not from here.
        assertNull(opened("pic.jpg"))
        // Offline PDFs, "open in" and other known types go to another app: none is installed, so
        // the file is deleted. A type no app opens is left alone.
        for (name in listOf("off.pdf", "a.txt", "sheet.xlsx", "data.xyz")) {
            assertNull(opened(name, offline = name == "off.pdf", action = if (name == "a.txt") ActionId.OPEN_IN_FILE else ActionId.OPEN_FILE))
            assertEquals(name, name == "data.xyz", File(MyApplication.pathTemp, name).exists())
        }
    }

    @Test
    fun defaultAppIsStoredPerExtensionWhateverItsCase() {
        prefs.isEnabledSendFileToOtherApp = true
        listOf("a", "b").forEach { addViewer("com.example.$it", "application/pdf") }
        fun chooserPackage() = shadowOf(activity).nextStartedActivityForResult
            ?.intent?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.`package`
        fun apps() = latestAlert().findViewById<ListView>(R.id.lvSetList)!!
        // Two apps: the user picks one and keeps it as the default for ".pdf".
        FileAsyncModel.startTargetActivity(fragment, local("a.pdf"), "a.pdf")
        ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.checkApp)!!.isChecked = true
        val b = (0 until apps().adapter.count).first {
            apps().adapter.getView(it, null, apps()).findViewById<TextView>(R.id.tvDetail)!!.text == "com.example.b" }
        apps().performItemClick(null, b, b.toLong())
        assertEquals("com.example.b", chooserPackage())
        assertEquals("com.example.b", KpPrefsFileType(app).getPackageName(".pdf"))
        // The default opens "B.PDF" at once.
        FileAsyncModel.startTargetActivity(fragment, local("B.PDF"), "B.PDF")
        assertEquals("com.example.b", chooserPackage())

        // The default app is gone: the user is asked to clear it, then chooses again.
        shadowOf(app.packageManager).removeActivity(ComponentName("com.example.b", "com.example.b.Viewer"))
        addViewer("com.example.c", "application/pdf")
        FileAsyncModel.startTargetActivity(fragment, local("C.PDF"), "C.PDF")
        val confirm = latestAlert()
        assertEquals(app.getString(R.string.message_uninstall_clear),
            confirm.findViewById<TextView>(android.R.id.message)?.text?.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== confirm }
        assertEquals(2, apps().adapter.count)
        assertFalse(KpPrefsFileType(app).contains(".pdf"))
        assertNull(chooserPackage())
    }
}
