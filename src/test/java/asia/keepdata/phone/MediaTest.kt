package asia.keepdata.phone

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import asia.keepdata.AppTest
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.fragment.AudioRecorderFragment
import asia.keepdata.realmlibrary.KpRealm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.TimeZone

class MediaTest : AppTest() {

    /** Puts [bytes] into taro's Documents folder on the server, then signs in. */
    private fun signInWithDocument(name: String, bytes: ByteArray): MainActivity {
        myFile("Documents/$name").writeBytes(bytes)
        return signIn()
    }

    /** Taps the file in My folder / Documents and returns the viewer intent the list starts. */
    private fun openDocument(main: MainActivity, name: String): Intent {
        val folders = openMenuCell(main, R.string.folder_share)
        tapRow(folders, app.getString(R.string.folder_my))
        tapRow(folders, "Documents")
        tapRow(folders, name)
        return nextStarted().also { assertEquals(BaseInput1Activity::class.java.name, it.component!!.className) }
    }

    /** The files of taro's Recorder folder on the server named [name]. */
    private fun recorded(name: String) = myFile("Recorder").walk().filter { it.isFile && it.name == name }.toList()

    private fun localPath(viewer: Intent) = viewer.getParcelableExtra<IntentInfo>("data_info")!!.localPath

    /** Main menu -> audio -> new recording: the recorder screen (the microphone allowed). */
    private fun openRecorder(): Pair<BaseInput1Activity, AudioRecorderFragment> {
        val main = signIn()
        startRequestedService()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openMenuCell(main, R.string.menu_audio).findViewById<View>(R.id.btnCreate)!!.performClick()
        val rec = startNext() as BaseInput1Activity
        return rec to rec.findFragment<AudioRecorderFragment>()!!
    }

    /** Records for [ms] with the record button and returns the take's file. */
    private fun record(frg: AudioRecorderFragment, ms: Long): File {
        val button = frg.requireView().findViewById<View>(R.id.iBtnRec)!!
        button.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        button.performClick()
        return File(AudioRecorderFragment::class.java.getDeclaredField("mOutFilePath").apply { isAccessible = true }.get(frg) as String)
    }

    private fun saveEnabled(rec: BaseInput1Activity): Boolean {
        rec.invalidateOptionsMenu()
        idle()
        return rec.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.menu_save).isEnabled
    }

    @Test
    fun recordingIsQueuedAndUploadedToRecorderFolder() {
        val (rec, frg) = openRecorder()
        val take = record(frg, 2500)
        assertEquals("00:03", frg.requireView().findViewById<TextView>(R.id.tvRecTime)!!.text.toString())
        // The microphone's output (the host's recorder writes nothing).
        val sound = ByteArray(3000) { it.toByte() }
        take.writeBytes(sound)
        shadowOf(rec).clickMenuItem(R.id.menu_save)
        assertTrue(rec.isFinishing)
        waitFor { recorded(take.name).isNotEmpty() }
        assertArrayEquals(sound, recorded(take.name).single().readBytes())
    }

    @Test
    fun recorderSavesOnlyAFinishedTakeAndFallsBackToRecorderFolder() {
        // The audio upload folder chosen earlier has since been deleted on the server.
        KpRealm.addUpFolder(2, "/FOLDER/Voice", "/Voice")
        val (rec, frg) = openRecorder()
        assertFalse(saveEnabled(rec))
        val first = record(frg, 1500)
        first.writeBytes(ByteArray(10))
        assertTrue(saveEnabled(rec))
        // Tapping record again offers to discard the take.
        frg.requireView().findViewById<View>(R.id.iBtnRec)!!.performClick()
        pressAlert()
        assertFalse(first.exists())
        assertFalse(saveEnabled(rec))
        val take = record(frg, 1500)
        take.writeBytes(ByteArray(500) { 1 })
        shadowOf(rec).clickMenuItem(R.id.menu_save)
        waitFor { recorded(take.name).isNotEmpty() }
        assertFalse(myFile("Voice").exists())
        assertEquals("", KpRealm.getUploadFolder(2))
    }

    @Test
    fun audioPlayerPlaysDownloadedFileToTheEnd() {
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        val main = signInWithDocument("voice.mp3", ByteArray(2000) { 7 })
        val viewer = openDocument(main, "voice.mp3")
        assertEquals(2000L, File(localPath(viewer)).length())
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localPath(viewer)), ShadowMediaPlayer.MediaInfo(5000, 0))
        val act = launch(BaseInput1Activity::class.java, viewer)
        // The media framework reports the prepared file after prepare().
        player!!.invokePreparedListener()
        val play = act.findViewById<View>(R.id.iBtnPlay)!!
        assertTrue(play.isEnabled)
        assertEquals(KpUtils.formatMillisecond(5000), act.findViewById<TextView>(R.id.totalTime)!!.text.toString())
        play.performClick()
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
        assertEquals(act.getString(R.string.message_player_end, "voice.mp3"), ShadowToast.getTextOfLatestToast())
        assertEquals(KpUtils.formatMillisecond(5000), act.findViewById<TextView>(R.id.playedTime)!!.text.toString())
    }

    @Test
    fun videoPlayerStartsWhenPreparedAndPauses() {
        // A device in Japan: the duration shows as it is, not moved by the time zone.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            val main = signInWithDocument("clip.mp4", ByteArray(4000) { 3 })
            val viewer = openDocument(main, "clip.mp4")
            val act = launch(BaseInput1Activity::class.java, viewer)
            val video = Shadow.extract<ShadowVideoView>(act.findViewById<VideoView>(R.id.video_view)!!)
            assertEquals(localPath(viewer), video.videoPath)
            assertEquals(4000L, File(video.videoPath).length())
            video.setDuration(90 * 60 * 1000)
            video.onPreparedListener.onPrepared(MediaPlayer())
            assertEquals(ShadowVideoView.START, video.currentVideoState)
            assertEquals("01:30:00", act.findViewById<TextView>(R.id.totalTime)!!.text.toString())
            act.findViewById<View>(R.id.iBtnPlay)!!.performClick()
            assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun htmlFileIsShownInViewer() {
        val page = "<html><body>Price list</body></html>"
        val main = signInWithDocument("prices.html", page.toByteArray())
        val viewer = openDocument(main, "prices.html")
        val act = launch(BaseInput1Activity::class.java, viewer)
        val url = shadowOf(act.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl
        assertEquals("file://" + localPath(viewer), url)
        assertEquals(page, File(localPath(viewer)).readText())
    }

    @Test
    fun zippedHtmlIsUnpackedAndItsIndexShown() {
        val zip = java.io.ByteArrayOutputStream()
        java.util.zip.ZipOutputStream(zip).use {
            it.putNextEntry(java.util.zip.ZipEntry("manual/index.html"))
            it.write("<html>Manual</html>".toByteArray())
            it.closeEntry()
        }
        val main = signInWithDocument("manual.ehtml", zip.toByteArray())
        val viewer = openDocument(main, "manual.ehtml")
        val act = launch(BaseInput1Activity::class.java, viewer)
        val url = shadowOf(act.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl
        val index = File(File(localPath(viewer)).parentFile, "manual/index.html")
        assertEquals("file://" + index.path, url)
        assertEquals("<html>Manual</html>", index.readText())
    }

    @Test
    fun helpMenuShowsHelpPage() {
        val main = signIn()
        shadowOf(main).clickMenuItem(R.id.menu_help)
        val act = launch(BaseInput1Activity::class.java, nextStarted())
        assertEquals(app.getString(R.string.menu_item_help), act.title)
        assertEquals(app.getString(R.string.oem_help_url), shadowOf(act.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
    }
}
