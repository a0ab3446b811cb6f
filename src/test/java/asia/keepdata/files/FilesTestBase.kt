package asia.keepdata.files

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import asia.keepdata.AppTest
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.common.CameraIntent
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.LocationClientManager
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentFolderListBinding
import asia.keepdata.comlibrary.databinding.ItemFolderListBinding
import asia.keepdata.comlibrary.dataclass.LocalFileInfo
import asia.keepdata.comlibrary.fragment.FolderListFragment
import asia.keepdata.comlibrary.service.UploadThread
import asia.keepdata.httplibrary.common.HttpHandler
import asia.keepdata.realmlibrary.KpRealm
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.nio.file.Path

/** Steps of the file jobs as the user takes them: main grid, folder rows, menus, camera, import. */
abstract class FilesTestBase : AppTest() {

    val dataDir: File get() = (StubServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(server) as Path).toFile()
    /** The user's own folder tree in the server's data folder. */
    val myRoot: File get() = File(dataDir, "demo/users/taro")
    val prefs: KpPreferences get() = KpPreferences(app)

    /** Process-wide state this test's screens and workers leave behind. */
    @After
    fun clearProcessState() {
        UploadThread.stopThread(app)
        // The worker holds this test's context: it must be gone before the next test starts one.
        Thread.getAllStackTraces().keys.filter { it.name == "UploadThread" }.forEach { it.join(30000) }
        KpRealm.deleteUploadDatas()
        (0..3).forEach { KpRealm.deleteUpFolder(it) }
        KpRealm.deleteCache()
        HttpHandler.progressUpload = null
        LocationClientManager.apply { locationStatus = LOCATION_INIT; latitude = 0.0; longitude = 0.0 }
        // FileProvider keeps the files folder of the first test it served; each test has its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Taps the main grid item labelled [label] and starts the screen it asks for. */
    fun openGrid(main: MainActivity, label: String): BaseSub1Activity {
        val grid = main.findViewById<GridView>(asia.keepdata.R.id.mainGrid)!!
        val pos = (0 until grid.adapter.count).first { (grid.adapter.getView(it, null, grid) as TextView).text.toString() == label }
        grid.performItemClick(null, pos, pos.toLong())
        val sub = Robolectric.buildActivity(BaseSub1Activity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The list of started activities is shared: the ones started so far are not this screen's.
        while (shadowOf(sub).nextStartedActivityForResult != null) Unit
        return sub
    }

    fun folderList(activity: AppCompatActivity) = activity.supportFragmentManager.fragments.first { it is FolderListFragment } as FolderListFragment

    /** My folder's Documents, opened from the main grid's shared-folder item after signing in. */
    fun myDocuments(): Pair<BaseSub1Activity, FolderListFragment> {
        val sub = openGrid(signIn(), app.getString(OemDifference.menuShareFolder))
        open(folderList(sub), app.getString(R.string.folder_my), "Documents")
        return sub to folderList(sub)
    }

    /** The rows the list shows now, by their names (a folder's without its trailing "/"). */
    fun rows(frag: Fragment): Map<String, View> {
        val rv = frag.requireView().findViewById<RecyclerView>(R.id.rvFolderList)!!
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.associateBy { ItemFolderListBinding.bind(it).tvName.text.toString().removeSuffix("/") }
    }

    /** The list row showing [name], once it is there. */
    fun row(frag: Fragment, name: String): View {
        var seen = mapOf<String, View>()
        try {
            waitFor { seen = rows(frag); name in seen }
        } catch (e: AssertionError) {
            throw AssertionError("no row $name in ${seen.keys}")
        }
        return seen[name]!!
    }

    fun open(frag: FolderListFragment, vararg names: String) = names.forEach { row(frag, it).performClick() }

    /** Picks [itemId] from the drop-down menu of the row showing [name]. */
    fun rowMenu(frag: FolderListFragment, name: String, itemId: Int) {
        ItemFolderListBinding.bind(row(frag, name)).llDropMenu.performClick()
        popupItem(itemId)
    }

    /** Picks [itemId] from the pop-up menu just shown. */
    fun popupItem(itemId: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
        check((list.adapter.getItem(pos) as MenuItem).isVisible) { "menu item hidden" }
        list.performItemClick(list.adapter.getView(pos, null, list), pos, list.adapter.getItemId(pos))
        shadowOf(Looper.getMainLooper()).idle()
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
        val import = Robolectric.buildActivity(BaseSub2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val files = import.supportFragmentManager.fragments[0].requireView().findViewById<ListView>(R.id.lvFileList)!!
        fun pos(name: String) = (0 until files.adapter.count).first { (files.adapter.getItem(it) as LocalFileInfo).fName == name }
        files.performItemClick(null, pos("Camera"), 0)
        // Nothing picked yet: import is disabled.
        val menu = import.findViewById<Toolbar>(R.id.toolbar)!!.menu
        check(!menu.findItem(R.id.menu_import).isEnabled)
        for (name in names) files.onItemLongClickListener.onItemLongClick(files, null, pos(name), 0)
        shadowOf(Looper.getMainLooper()).idle()
        menu.performIdentifierAction(R.id.menu_import, 0)
        check(import.isFinishing)
    }

    /** The camera the album screen started: [content] is written where the app asked; the shot's name. */
    fun shoot(sub: BaseSub1Activity, action: String, content: ByteArray): String {
        val capture = shadowOf(sub).nextStartedActivityForResult
        check(capture.intent.action == action)
        File(CameraIntent.outputPath!!).writeBytes(content)
        shadowOf(sub).receiveResult(capture.intent, Activity.RESULT_OK, null)
        return File(CameraIntent.outputPath!!).name
    }

    /** A photo (the seed JPEG) taken with the album screen's camera button: its name and the viewer it opens. */
    fun takePhoto(sub: BaseSub1Activity): Pair<String, BaseInput1Activity> {
        FragmentFolderListBinding.bind(folderList(sub).requireView()).btnCreate.performClick()
        val name = shoot(sub, MediaStore.ACTION_IMAGE_CAPTURE, File(myRoot, "Photos").walk().first { it.name == "photo.jpg" }.readBytes())
        return name to Robolectric.buildActivity(BaseInput1Activity::class.java, shadowOf(sub).nextStartedActivityForResult.intent).setup().get()
    }

    /** The uploaded file named [name] under the user's Photos folder, once it is there. */
    fun uploadedPhoto(name: String): File {
        var found: File? = null
        waitFor { found = File(myRoot, "Photos").walk().firstOrNull { it.name == name }; found != null }
        return found!!
    }
}
