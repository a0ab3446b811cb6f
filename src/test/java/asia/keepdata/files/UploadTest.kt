package asia.keepdata.files

import android.Manifest
import android.provider.MediaStore
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.FragmentFolderListBinding
import asia.keepdata.comlibrary.databinding.FragmentImageBinding
import asia.keepdata.comlibrary.databinding.ItemCheckListBinding
import asia.keepdata.comlibrary.fragment.UploadingFileFragment
import asia.keepdata.realmlibrary.KpRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import javax.imageio.ImageIO

/** Upload a camera photo or video, import from the device, the upload queue, start/stop. */
class UploadTest : FilesTestBase() {

    private fun album(main: MainActivity) = openMenuCell(main, R.string.menu_album)

    private fun startUploads(main: MainActivity) {
        shadowOf(main).clickMenuItem(R.id.menu_upload)
        assertFalse(prefs.isUploadStopped)
    }

    @Test
    fun cameraPhotoIsShownThenUploaded() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = signIn()
        startUploads(main)
        val (name, viewer) = takePhoto(album(main))
        val image = FragmentImageBinding.bind(viewer.supportFragmentManager.fragments[0].requireView())
        assertTrue(image.photoView.drawable != null)
        image.btnAction3.performClick()
        waitFor { viewer.isFinishing }
        assertEquals(320, ImageIO.read(uploadedPhoto(name)).width)
    }

    @Test
    fun cameraVideoIsQueuedUploadedAndTheCameraStartsAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = signIn()
        startUploads(main)
        val sub = album(main)
        FragmentFolderListBinding.bind(folderList(sub).requireView()).btnCreateVideo.performClick()
        val name = shoot(sub, MediaStore.ACTION_VIDEO_CAPTURE, "video".toByteArray())
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(sub).nextStartedActivityForResult.intent.action)
        assertEquals("video", uploadedPhoto(name).readText())
    }

    @Test
    fun importedPictureGoesToTheChosenUploadFolder() {
        val main = signIn()
        startUploads(main)
        // The album upload folder is set on My folder's Documents.
        val folders = openMenuCell(main, R.string.folder_share)
        tapRow(folders, app.getString(R.string.folder_my))
        rowMenu(folderList(folders).requireView(), "Documents", R.id.pop_menu_set_upload_folder)
        val choose = latestAlert()
        val albums = choose.findViewById<ListView>(R.id.lvSetList)!!
        ItemCheckListBinding.bind(albums.adapter.getView(0, null, albums)).ckItemView.performClick()
        pressAlert()
        pressAlert()
        waitFor { !choose.isShowing }
        importFromDevice(main, "trip.jpg")
        waitFor { myFile("Documents/trip.jpg").exists() }
        assertEquals("trip.jpg", myFile("Documents/trip.jpg").readText())
    }

    @Test
    fun importScreenComesBackWhenTurned() {
        val main = signIn()
        shadowOf(main).clickMenuItem(R.id.menu_import)
        val import = rotate(launch(BaseSub2Activity::class.java, shadowOf(main).nextStartedActivity))
        assertTrue(import.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.menu_import).isVisible)
    }

    @Test
    fun queueWaitsWhileStoppedAndEmptiesWhenStarted() {
        val main = signIn()
        val storage = main.findViewById<TextView>(asia.keepdata.R.id.txtStorage)!!
        val stopped = app.getString(R.string.label_upload_stopping)
        assertEquals(stopped, storage.text.toString())
        importFromDevice(main, "a.jpg", "b.jpg")
        importFromDevice(main, "a.jpg")                        // the same photo again replaces the waiting one
        val list = folderList(album(main)).requireView()
        tapRow(list, app.getString(R.string.folder_uploading))
        folderRow(list, "a.jpg")
        assertEquals(1, folderRowNames(list).count { it == "a.jpg" })
        // While stopped, a waiting file can be taken out of the queue.
        folderRow(list, "b.jpg").performClick()
        pressAlert()
        waitFor { "b.jpg" !in folderRowNames(list) }

        startUploads(main)
        waitFor { "a.jpg" !in folderRowNames(list) }
        assertEquals("a.jpg", uploadedPhoto("a.jpg").readText())
        assertTrue(myFile("Photos").walk().none { it.name == "b.jpg" })
        waitFor { storage.text.toString() != stopped }
        shadowOf(main).clickMenuItem(R.id.menu_upload)
        assertTrue(prefs.isUploadStopped)
        waitFor { storage.text.toString() == stopped }
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    fun tabletQueueScreenListsWaitingFilesUntilSent() {
        for (name in listOf("a.jpg", "b.jpg")) {
            KpRealm.addUploadData(0, File(MyApplication.pathUpload, name).apply { writeText(name) }.path, KpUtils.getCloudPath(0, name))
        }
        val main = signInOnTablet()
        main.findViewById<LinearLayout>(R.id.llRightTabItems)!!.getChildAt(6).performClick()
        idle()
        val queue = (main.supportFragmentManager.findFragmentById(R.id.rightTabContent) as UploadingFileFragment).requireView()
        folderRow(queue, "a.jpg")
        folderRow(queue, "b.jpg").performClick()
        pressAlert()
        waitFor { "b.jpg" !in folderRowNames(queue) }
        popup(main.findViewById(R.id.iBtnMoreMenu)!!)
        choosePopup(R.id.menu_upload)
        waitFor { "a.jpg" !in folderRowNames(queue) }
        assertEquals("a.jpg", uploadedPhoto("a.jpg").readText())
    }
}
