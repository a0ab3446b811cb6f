package asia.keepdata.files

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import asia.keepdata.AppTest
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.common.CameraIntent
import asia.keepdata.comlibrary.databinding.FragmentFolderListBinding
import asia.keepdata.comlibrary.dataclass.LocalFileInfo
import asia.keepdata.comlibrary.fragment.FolderListFragment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Steps of the file jobs as the user takes them: folder rows, menus, camera, import. */
abstract class FilesTestBase : AppTest() {

    fun folderList(activity: AppCompatActivity) = activity.supportFragmentManager.fragments.first { it is FolderListFragment } as FolderListFragment

    /** My folder's Documents, opened from the main grid's shared-folder item after signing in: the screen and its list. */
    fun myDocuments(): Pair<BaseSub1Activity, View> {
        val sub = openMenuCell(signIn(), R.string.folder_share)
        tapRow(sub, app.getString(R.string.folder_my))
        tapRow(sub, "Documents")
        return sub to folderList(sub).requireView()
    }

    /** Installs an app whose activity views files of [mimeType]. */
    fun addViewer(pkg: String, mimeType: String) {
        val component = ComponentName(pkg, "$pkg.Viewer")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType(mimeType)
        })
    }

    /**
     * Pictures [names] in the device's DCIM/Camera (each holding its name) are imported: main menu
     * import, the Camera folder, a long press on each, the import menu.
     */
    fun importFromDevice(main: MainActivity, vararg names: String) {
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        names.forEach { File(camera, it).writeText(it) }
        shadowOf(main).clickMenuItem(R.id.menu_import)
        val import = launch(BaseSub2Activity::class.java, shadowOf(main).nextStartedActivity)
        val files = import.supportFragmentManager.fragments[0].requireView().findViewById<ListView>(R.id.lvFileList)!!
        fun pos(name: String) = (0 until files.adapter.count).first { (files.adapter.getItem(it) as LocalFileInfo).fName == name }
        files.performItemClick(null, pos("Camera"), 0)
        // Nothing picked yet: import is disabled.
        val menu = import.findViewById<Toolbar>(R.id.toolbar)!!.menu
        check(!menu.findItem(R.id.menu_import).isEnabled)
        for (name in names) files.onItemLongClickListener.onItemLongClick(files, null, pos(name), 0)
        idle()
        menu.performIdentifierAction(R.id.menu_import, 0)
        check(import.isFinishing)
    }

    /** The camera the album screen started: [content] is written where the app asked; the shot's name. */
    fun shoot(sub: Activity, action: String, content: ByteArray): String {
        val capture = shadowOf(sub).nextStartedActivityForResult
        check(capture.intent.action == action)
        File(CameraIntent.outputPath!!).writeBytes(content)
        shadowOf(sub).receiveResult(capture.intent, Activity.RESULT_OK, null)
        return File(CameraIntent.outputPath!!).name
    }

    /** A photo (the seed JPEG) taken with the album screen's camera button: its name and the viewer it opens. */
    fun takePhoto(sub: BaseSub1Activity): Pair<String, BaseInput1Activity> {
        FragmentFolderListBinding.bind(folderList(sub).requireView()).btnCreate.performClick()
        val name = shoot(sub, MediaStore.ACTION_IMAGE_CAPTURE, myFile("Photos").walk().first { it.name == "photo.jpg" }.readBytes())
        return name to launch(BaseInput1Activity::class.java, shadowOf(sub).nextStartedActivityForResult.intent)
    }

    /** The uploaded file named [name] under the user's Photos folder, once it is there. */
    fun uploadedPhoto(name: String): File {
        var found: File? = null
        waitFor { found = myFile("Photos").walk().firstOrNull { it.name == name }; found != null }
        return found!!
    }
}
