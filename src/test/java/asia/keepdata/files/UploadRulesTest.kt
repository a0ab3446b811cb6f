package asia.keepdata.files

import android.os.Handler
import android.os.Looper
import android.os.Message
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.service.UploadThread
import asia.keepdata.httplibrary.common.HttpHandler
import asia.keepdata.realmlibrary.KpRealm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.io.File

/** The upload queue's handling of the server's answers, and the resume of an upload after 416. */
class UploadRulesTest : FilesTestBase() {

    private fun queued(): List<String> {
        val realm = KpRealm.getInstance()
        return KpRealm.getUploadList(realm).map { File(it.localPath).name }.also { KpRealm.close(realm) }
    }

    private fun local(name: String, text: String = name) = File(MyApplication.pathUpload, name).apply { writeText(text) }.path

    @Test
    fun sentAndGoneRowsLeaveTheQueueOthersStay() {
        signIn()
        // 200: sent to the album folder.
        KpRealm.addUploadData(0, local("a.jpg"), KpUtils.getCloudPath(0, "a.jpg"))
        // 410 for a memo: its upload folder is gone, so the setting is dropped and the memo folder used.
        KpRealm.addUpFolder(1, "/FOLDER/Gone", "/FOLDER/Gone")
        KpRealm.addUploadData(1, local("memo.txt"), KpUtils.getCloudPath(1, "memo.txt"))
        // 410 for a file from another app: dropped.
        KpRealm.addUploadData(4, local("other.txt"), "/FILE/Gone/other.txt")
        // 404: the local file is no longer there.
        KpRealm.addUploadData(0, MyApplication.pathUpload + "/lost.jpg", KpUtils.getCloudPath(0, "lost.jpg"))
        // 409: a file of that name exists; kept for a later try.
        KpRealm.addUploadData(4, local("readme.txt", "new"), "/FILE/Documents/readme.txt")
        UploadThread.startThread(app)
        waitFor { queued() == listOf("readme.txt") }
        assertEquals("a.jpg", myFile("Photos").walk().first { it.name == "a.jpg" }.readText())
        assertEquals("memo.txt", myFile("Memo").walk().first { it.name == "memo.txt" }.readText())
        assertEquals("", KpRealm.getUploadFolder(1))
        assertFalse(myFile("Gone").exists())
        assertFalse(File(MyApplication.pathUpload, "a.jpg").exists())
        assertEquals("Welcome, Taro Yamada. This is your own folder.\n", myFile("Documents/readme.txt").readText())
    }

    @Test
    fun uploadResumesFromTheServersOffsetAfter416() {
        signIn()
        val content = ByteArray(1024 * 1024 + 512 * 1024) { (it % 251).toByte() }
        val path = File(MyApplication.pathUpload, "big.jpg").apply { writeBytes(content) }.path
        val parts = dataDir.resolve(".uploads").toFile()
        var reports = 0
        // The second report comes after the first block is stored and before the second is sent:
        // meanwhile the server has taken 256 KiB more (as from an earlier try), so it answers 416.
        HttpHandler.progressUpload = object : Handler(Looper.getMainLooper()) {
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
                if (++reports == 2) {
                    parts.listFiles()!!.single().appendBytes(content.copyOfRange(1024 * 1024, 1280 * 1024))
                }
                return super.sendMessageAtTime(msg, uptimeMillis)
            }
        }
        KpRealm.addUploadData(0, path, KpUtils.getCloudPath(0, "big.jpg"))
        UploadThread.startThread(app)
        waitFor(30000) { queued().isEmpty() }
        assertArrayEquals(content, myFile("Photos").walk().first { it.name == "big.jpg" }.readBytes())
    }
}
