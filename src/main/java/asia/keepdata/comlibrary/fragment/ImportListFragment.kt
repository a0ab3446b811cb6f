/*
 * Lets the user browse external storage, starting at DCIM, and pick picture files (and video files
 * outside image-select mode) for import or selection. Tapping a folder entry rebuilds the list
 * through createFolderList; tapping a file either returns its path to the host activity as the
 * result (PB_IMAGE_SELECT) or opens it through FileAsyncModel. Long-pressing marks files into
 * checkedItems, and each change calls invalidateOptionsMenu so onPrepareOptionsMenu turns the
 * import item on or off. Import copies every marked file into the upload folder, records it in
 * KpRealm, releases one UploadThread permit per file, then closes the activity.
 */
package asia.keepdata.comlibrary.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.adapter.ImportListAdapter
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpConstants.OpenType
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.FragmentImportListBinding
import asia.keepdata.comlibrary.dataclass.LocalFileInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.comlibrary.service.UploadThread
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.realmlibrary.KpRealm
import java.io.File

class ImportListFragment() : Fragment() {
    // Kept in the arguments, so the fragment that the system makes again keeps its mode.
    constructor(openType: OpenType) : this() {
        arguments = Bundle().apply { putSerializable("open type", openType) }
    }
    /**
     * Read from the arguments on every access, so the fragment must carry arguments from the
     * OpenType constructor or from system recreation; requireArguments throws if there are none.
     */
    val openType get() = requireArguments().getSerializable("open type") as OpenType
    private val logger: Logger = Logger(this::class.java.simpleName)
    private var mPrefs: KpPreferences? = null
    private lateinit var mBinding: FragmentImportListBinding
    private lateinit var mFlAdapter: ImportListAdapter
    private lateinit var mRootFolder: String
    /**
     * Index of the last sort choice; it preselects the dialog and is passed to setDataList so a
     * newly opened folder keeps the same order.
     */
    private var sortedID = 0
    /**
     * Files marked by long-press; createFolderList clears it on every folder change, so all
     * entries come from the folder on screen.
     */
    private var checkedItems = ArrayList<LocalFileInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)

        // Browsing top: the parent entry is left out only when the current path equals this string
        // exactly.
        mRootFolder = Environment.getExternalStorageDirectory().absolutePath
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logger.d("onCreateView")
        setHasOptionsMenu(true)
        mPrefs = KpPreferences(context!!)

        mBinding = FragmentImportListBinding.inflate(inflater, container, false)
        mBinding.viewLine.setBackgroundColor(ResComm(context!!).getColor(OemDifference.lineColor(2)))
        mBinding.lvFileList.setItemsCanFocus(true)  // default = false
        mBinding.lvFileList.choiceMode = ListView.CHOICE_MODE_MULTIPLE

        // createFolderList also clears marks and invalidates the menu, so the activity must
        // already be attached here.
        mFlAdapter = ImportListAdapter(mBinding.lvFileList.context, createFolderList("$mRootFolder/DCIM"))
        mBinding.lvFileList.adapter = mFlAdapter
        mBinding.lvFileList.setOnItemClickListener { _, _, position, _ ->
            val item = mFlAdapter.getItem(position)
            // A tap on a marked item only unmarks it and never opens it, so a marked file has to
            // be unmarked before it can be opened.
            if (item.isChecked) {
                item.isChecked = false
                mFlAdapter.notifyDataSetChanged()
                checkedItems.remove(item)
                activity!!.invalidateOptionsMenu()
            } else {
                if (!item.isFile) {
                    mFlAdapter.haltThumbnailThread()
                    // Folder entries include the parent entry, so this branch also moves up one
                    // level; sortedID keeps the current sort order.
                    mFlAdapter.setDataList(createFolderList(item.localPath), sortedID)
                } else {
                    if (openType == OpenType.PB_IMAGE_SELECT) {
                        // In image-select mode a single tap ends the screen and passes the path
                        // back under "Import_Path".
                        activity!!.setResult(Activity.RESULT_OK, Intent().putExtra("Import_Path", item.localPath))
                        activity!!.finish()
                    } else
                        FileAsyncModel.startTargetActivity(this@ImportListFragment, item.localPath, item.fName)
                }
            }
        }
        mBinding.lvFileList.setOnItemLongClickListener { _, _, position, _ ->
            val item = mFlAdapter.getItem(position)
            // Only unmarked files can be marked; folders and marked items are ignored, and
            // returning true consumes the long press so the click listener does not also run.
            if (item.isFile && !item.isChecked) {
                item.isChecked = true
                mFlAdapter.notifyDataSetChanged()
                checkedItems.add(item)
                activity!!.invalidateOptionsMenu()
            }
            true
        }

        return mBinding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.for_com_list, menu)
        // Import stays hidden in image-select mode, where a tap returns one path instead.
        menu.findItem(R.id.menu_import).isVisible = openType != OpenType.PB_IMAGE_SELECT
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Runs after each invalidateOptionsMenu, so import is enabled only while at least one file
        // is marked.
        menu.findItem(R.id.menu_import).isEnabled = checkedItems.isNotEmpty()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_import    -> createFileForUpload()
            R.id.menu_sort      -> showSortDialog(context!!)
            R.id.menu_close     -> { mFlAdapter.haltThumbnailThread(); activity!!.finish() }
        }
        return true
    }

    private fun showSortDialog(context: Context) {
        val itemList = arrayListOf(
            getString(R.string.sort_by_file_name_asc),
            getString(R.string.sort_by_file_name_desc)
        )
        // Options are appended in a fixed order and sortList gets the chosen index directly, so
        // indexes 0–1 are name, 2–3 date and 4–5 size; without files only 0 and 1 exist.
        if (mFlAdapter.isContainsFile) {
            itemList.add(getString(R.string.sort_by_update_date_asc))
            itemList.add(getString(R.string.sort_by_update_date_desc))
            itemList.add(getString(R.string.sort_by_file_size_asc))
            itemList.add(getString(R.string.sort_by_file_size_desc))
        }
        CommonDialog.showSingleChoiceDialog(context, R.string.menu_sort, itemList, sortedID, { dialog, which ->
            mFlAdapter.sortList(which)
            sortedID = which
            dialog.dismiss()
        })
    }

    private fun createFileForUpload() {
        for (item in checkedItems) {
            val targetPath = MyApplication.pathUpload + "/" + item.fName
            // Overwrite is on, so a file with the same name left in the upload folder is replaced.
            File(item.localPath).copyTo(File(targetPath), true)
            // The record is added before the permit is released, one permit per queued file.
            KpRealm.addUploadData(0, targetPath, KpUtils.getCloudPath(0, item.fName))
            UploadThread.releasePermit()
        }
        activity!!.finish()
    }

    private fun createFolderList(currLocalPath: String): ArrayList<LocalFileInfo> {
        mBinding.txtFolderPath.text = currLocalPath
        // Marks belong to the old list, so any folder change drops them and invalidating the menu
        // disables import.
        checkedItems.clear()
        activity!!.invalidateOptionsMenu()

        val fileList = ArrayList<LocalFileInfo>()
        // For example, at root/DCIM the first row is a folder_parent entry leading back to root.
        if (currLocalPath != mRootFolder) {
            val parentFolder = UtilsFile.getParentPath(currLocalPath)
            fileList.add(LocalFileInfo(File(parentFolder), getString(R.string.folder_parent)))
        }
        // listFiles gives null for an unreadable path or a non-directory; then only the parent
        // entry, if any, is shown.
        val sourceList = File(currLocalPath).listFiles() ?: return fileList
        if (sourceList.isEmpty()) return fileList
        for (item in sourceList) {
            // Hidden items are skipped and directories are always listed; files pass only as
            // pictures in image-select mode, or as pictures or videos otherwise.
            if (item.isHidden) continue
            if (item.isDirectory)
                fileList.add(LocalFileInfo(item))
            else if ((openType == OpenType.PB_IMAGE_SELECT && FileTypeAnalyzer.isPicture(item.name))
                || (openType != OpenType.PB_IMAGE_SELECT && (FileTypeAnalyzer.isPicture(item.name) || FileTypeAnalyzer.isVideo(item.name)))) {
                    fileList.add(LocalFileInfo(item))
            }
        }
        return fileList
    }
}
