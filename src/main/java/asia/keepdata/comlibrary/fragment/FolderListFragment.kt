/*
 * Shows a paged list of cloud and offline (/LOCAL) folders and files, and turns taps, long
 * presses, popup menus and option menus into async server or offline-storage operations.
 * Navigation runs through displayFolderList, which either builds the list locally with
 * createFolderList or starts mFileAsync.getFolderListAsync and hands the result to a listener
 * class. createFolderList ends by calling setCurrFolderPath, which replaces mCurrItem and
 * invalidates the options menu, so the menu is rebuilt for each newly shown folder. mPageManager
 * holds the whole list and mFlAdapter shows one page of it, with changeUIStatus refreshing the
 * paging controls after each replacement. Static handlers on HttpHandler and KpUIHandler are
 * installed in onCreateView and cleared again in onDestroyView.
 */
package asia.keepdata.comlibrary.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.activity.NotificationActivity
import asia.keepdata.comlibrary.adapter.CheckListAdapter
import asia.keepdata.comlibrary.adapter.FolderListAdapter
import asia.keepdata.comlibrary.common.CameraIntent
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.PageManager
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.common.RuntimePermission
import asia.keepdata.comlibrary.databinding.FragmentFolderListBinding
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.comlibrary.dataclass.CompareObjects
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.WebLinkDialog
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.comlibrary.service.UploadThread
import asia.keepdata.httplibrary.common.HttpHandler
import asia.keepdata.httplibrary.common.UtilsDate
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.realmlibrary.KpRealm

import java.io.File

import kotlin.jvm.JvmStatic

/**
 * Behaviour depends on topMenuId and rootFolderId, read from the arguments set by newInstance.
 * With topMenuId 0 the root lists My, Share, Favorite and Local. With 2, 4 or 5 it lists a recent
 * entry, one fixed folder and, on phones, the uploading list. With -1 the path bar and paging bar
 * are hidden. A rootFolderId other than "/" opens that folder directly.
 */
class FolderListFragment : Fragment() {
    private val logger = Logger(javaClass.simpleName)
    /**
     * Paths whose parent entry points back to "/" instead of their real parent path, but only when
     * topMenuId is not 0; see createFolderList.
     */
    private val specialFolders = arrayOf("/FOLDER/-1", "/FOLDER/-2", "/FOLDER/Photos"
        , "/FOLDER/Recorder", "/FOLDER/Memo")

    internal lateinit var mBinding: FragmentFolderListBinding
    /**
     * Replaced only through setCurrFolderPath. It is first set when onCreateView builds the "/"
     * list, before any click or menu handler reads it.
     */
    internal lateinit var mCurrItem: FolderInfo
    internal lateinit var mPrefs: KpPreferences
    internal lateinit var mFileAsync: FileAsyncModel
    /**
     * Shows the current page taken from mPageManager. Every list change goes through setDataList,
     * followed by changeUIStatus.
     */
    internal lateinit var mFlAdapter: FolderListAdapter
    /**
     * Recreated with the full list whenever a folder is loaded. The paging buttons read its page
     * state.
     */
    internal lateinit var mPageManager: PageManager

    /**
     * Files selected by long press. createFolderList clears it each time a list is built.
     * doPrepareOptionsMenu wraps it in CheckedFiles to decide which menu items appear.
     */
    private var checkedItems = arrayListOf<FolderInfo>()
    /**
     * Index of the last sort chosen in showSortDialog. It is preselected in that dialog, and
     * displayFolderList uses it to sort the uploading list.
     */
    internal var sortedID = 0
    /**
     * first is a query template such as "?filename=%s" and second is the submitted search text.
     * Two empty strings mean no search is active.
     */
    private var searchPair = Pair("", "")
    /**
     * 3 for the grid layout and 1 for the linear list.
     */
    private var columnCount = 1

    private var topMenuId = 0
    private var rootFolderId = "/"

    companion object {
        /**
         * Builds one FolderInfo for each pending upload record in Realm, taking the name, size and
         * modified time from the local file. Each item gets parent "/FOLDER/-2", which the click
         * handler uses to recognise uploading entries. The Realm instance is closed once the loop
         * finishes.
         */
        internal fun getUploadList(): ArrayList<FolderInfo> {
            val dataList = arrayListOf<FolderInfo>()
            val realm = KpRealm.getInstance()
            for (uData in KpRealm.getUploadList(realm)) {
                val file = File(uData.localPath)
                val item = FolderInfo(file.name)
                item.fileType = "file"
                item.fullPath = uData.localPath
                // File.length gives 0 when the local file no longer exists, so a vanished upload
                // still gets a row, with size 0.
                item.fileSize = file.length()
                item.parentFolderId = "/FOLDER/-2"
                item.updateDate = UtilsDate.getRFC1123Date(file.lastModified())
                dataList.add(item)
            }
            KpRealm.close(realm)
            return dataList
        }

        private const val ARG_TOP_MENU_ID = "TOP_MENU_ID"
        private const val ARG_ROOT_FOLDER_ID = "ROOT_FOLDER_ID"
        /**
         * Keeps both values in the argument Bundle so they survive fragment recreation. onCreate
         * reads them back.
         */
        @JvmStatic
        fun newInstance(topMenuId: Int, rootFolderId: String): FolderListFragment {
            val fragment = FolderListFragment()
            val args = Bundle()
            args.putInt(ARG_TOP_MENU_ID, topMenuId)
            args.putString(ARG_ROOT_FOLDER_ID, rootFolderId)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments?.let {
            topMenuId = it.getInt(ARG_TOP_MENU_ID)
            // The !! requires ROOT_FOLDER_ID to be present whenever arguments exist. newInstance
            // always puts it there.
            rootFolderId = it.getString(ARG_ROOT_FOLDER_ID)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View
    {
        logger.d("onCreateView")
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true)

        mPrefs = KpPreferences(requireContext())
        // Each async call below is followed by setOnThreadEndListener, which receives that call's
        // result.
        mFileAsync = FileAsyncModel(this)

        mBinding = FragmentFolderListBinding.inflate(inflater, container, false)

        // The grid is used only in display mode 1 and only when the fragment is rooted at "/". A
        // fragment opened on a specific folder keeps one column.
        columnCount = if (KpUIHandler.displayMode == 1 && rootFolderId == "/") 3 else 1

        // -1 hides the whole path-and-buttons row. 2 shows camera and video buttons. 4 and 5 show
        // one create button with their own icon. Every other value hides only the create buttons.
        when (topMenuId) {
            -1 -> { mBinding.llPathAndButtons.visibility = View.GONE }
            2 -> {
                mBinding.btnCreateVideo.visibility = View.VISIBLE
                mBinding.btnCreate.setImageResource(OemDifference.createCameraIcon)
                mBinding.btnCreateVideo.setImageResource(OemDifference.createVideoIcon)}
            4 -> { mBinding.btnCreate.setImageResource(OemDifference.createMemoIcon)}
            5 -> { mBinding.btnCreate.setImageResource(OemDifference.createVoiceIcon)}
            else -> { mBinding.llButtons.visibility = View.GONE}
        }
        // createFileForUpload decides what to create from topMenuId.
        mBinding.btnCreate.setOnClickListener { createFileForUpload(requireContext()) }
        // Request code 1007 makes onActivityResult treat the capture as a video.
        mBinding.btnCreateVideo.setOnClickListener {
            CameraIntent.start(this, 1007) }

        mBinding.viewLine.setBackgroundColor(ResComm(requireContext()).getColor(
            OemDifference.lineColor(topMenuId)))
        mBinding.lSwipeRefresh.setColorSchemeColors(ResComm(requireContext()).colTeal600)
        // The spinner is stopped at once and the current folder is reloaded with the active search
        // template and text, if any.
        mBinding.lSwipeRefresh.setOnRefreshListener {
            mBinding.lSwipeRefresh.isRefreshing = false
            displayFolderList(mCurrItem, searchPair.first, searchPair.second)
        }

        // Building the "/" list also sets mCurrItem to this root item through setCurrFolderPath.
        val folderInfo = FolderInfo()
        folderInfo.resourceName = "/"
        val dataList = createFolderList(folderInfo)
        // apply returns its receiver, so onRefreshHandler is the RecyclerView itself. The
        // listeners below use it only for its context.
        val onRefreshHandler = mBinding.rvFolderList.apply {
            layoutManager = if (columnCount <= 1) {
                LinearLayoutManager(context)
            } else {
                GridLayoutManager(context, columnCount)
            }
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // The last argument is true when the fragment was opened on a folder other than "/".
            mFlAdapter = FolderListAdapter(context, dataList, rootFolderId != "/")
            adapter = mFlAdapter
            // The adapter and PageManager start from the same root list.
            mPageManager = PageManager(context, dataList)
        }
        // When rooted at a specific folder, that folder is opened right after the root list is
        // built, and its name is taken from the last path segment.
        if (rootFolderId != "/") {
            val folderName = UtilsFile.getFileName(rootFolderId)
            val rootFolder = FolderInfo(folderName, rootFolderId)
            displayFolderList(rootFolder)
        }
        mFlAdapter.setOnItemClickListener(object: FolderListAdapter.OnItemClickListener {
            override fun onClick(view: View, data: FolderInfo) {
                // Tapping a checked item unchecks it instead of opening it.
                if (data.isChecked) {
                    data.isChecked = false
                    view.isSelected = data.isChecked
                    checkedItems.remove(data)
                    return
                }
                // inside the trash only the parent folder entry can be opened
                if (mCurrItem.resourceName.contains(".Trash.")
                    && data.fName != getString(R.string.folder_parent)
                ) {
                    return
                }
                // Folders are navigated into. Files go through the upload check below and then an
                // open action.
                if (data.isFolder) {
                    displayFolderList(data)
                } else {
                    // Uploading entries, marked by getUploadList, open a delete-upload dialog
                    // while uploads are stopped, and are not opened.
                    if (data.parentFolderId == "/FOLDER/-2") {
                        if (mPrefs.isUploadStopped) {
                            CommonDialog.showDeleteDialog(onRefreshHandler.context,
                                KpConstants.ActionId.DELETE_UPLOAD, data.fName)
                            CommonDialog.setOnDialogClickListener(FolderListFragmentOnCreateViewDeleteListener(
                                data, this@FolderListFragment))
                            return
                        }
                    }
                    // CheckedFiles chooses the open action. LOCK_OPEN_FILE first changes the lock
                    // property, passing the lock title, and every other action downloads the file
                    // directly.
                    val actionId = CheckedFiles.getOpenFileAction(onRefreshHandler.context, data)
                    if (actionId == KpConstants.ActionId.LOCK_OPEN_FILE) {
                        val title = getString(R.string.pop_menu_lock)
                        changeProperty(data, actionId, title)
                    } else {
                        downloadFile(data, actionId)
                    }
                }
            }
            // Long press only checks files. It is ignored in search results and for
            // copy-destination items. The isChecked test keeps a file from being added to
            // checkedItems twice.
            override fun onLongClick(view: View, data: FolderInfo) {
                if (mFlAdapter.isSearchView) {
                    return
                }
                if (data.isCopyDstFile) {
                    return
                }
                if (data.isFile && !data.isChecked) {
                    data.isChecked = true
                    view.isSelected = data.isChecked
                    checkedItems.add(data)
                }
            }
            override fun onMenuClick(view: View, data: FolderInfo) {
                showListItemPopMenu(onRefreshHandler.context, view, data)
            }
        })
        // The paging bar exists for every topMenuId except -1. setPagingEvent wires its buttons.
        if (topMenuId != -1) {
            mBinding.llRightBottom.root.visibility = View.VISIBLE
            setPagingEvent()
        }

        // Phones get the upload progress handler and, for 2, 4 and 5, the function-change handler.
        // Tablets get the storage capacity handler instead. onDestroyView clears the same set.
        if (!OemDifference.isTablet()) {
            mBinding.llRightBottom.txtComment.visibility = View.INVISIBLE
            val mainLooper = Looper.getMainLooper()
            HttpHandler.progressUpload = object : Handler(mainLooper) {
                override fun handleMessage(msg: Message) {
                    // Only a Pair carrying two Strings is accepted. A message with any other obj
                    // is dropped.
                    val result = msg.obj as? Pair<*, *> ?: return
                    mFlAdapter.changeProgress(msg.what, result.first as String, result.second as String)
                }
            }
            if (topMenuId == 2 || topMenuId == 5 || topMenuId == 4) {
                val mainLooper0 = Looper.getMainLooper()
                KpUIHandler.changeFuncHandler = object : Handler(mainLooper0) {
                    override fun handleMessage(msg: Message) {
                        // Finishes the activity when the message code equals this fragment's
                        // topMenuId.
                        if (msg.what == topMenuId) {
                            activity!!.finish()
                        }
                    }
                }
            }
        } else {  // TABを表示
            // Fills the capacity label now and again on each storageHandler message.
            setStorageCapacity(mPrefs)
            val mainLooper1 = Looper.getMainLooper()
            KpUIHandler.storageHandler = object : Handler(mainLooper1) {
                override fun handleMessage(msg: Message) {
                    setStorageCapacity(mPrefs)
                }
            }
        }
        return mBinding.root
    }

    /**
     * Shows the upload-stopping label while uploads are stopped, and otherwise the formatted
     * capacity from preferences.
     */
    private fun setStorageCapacity(commPrefs: KpPreferences) {
        mBinding.llRightBottom.txtComment.text =
            if (commPrefs.isUploadStopped) getString(R.string.label_upload_stopping)
            else KpUtils.getDispCapacity(commPrefs.capacityInfo)
    }

    /**
     * All four page buttons start disabled; changeUIStatus sets their real state after each load.
     * Each click asks PageManager for the target page, passes the current search text along to the
     * adapter, and then refreshes the controls.
     */
    private fun setPagingEvent() {
        val binding = mBinding.llRightBottom
        binding.iBtnHeadPage.also{
            it.isEnabled = false
            it.setOnClickListener {
                mFlAdapter.setDataList(mPageManager.toHeadPage(), searchPair.second)
                changeUIStatus() }
        }
        binding.iBtnPrePage.also{
            it.isEnabled = false
            it.setOnClickListener {
                mFlAdapter.setDataList(mPageManager.toPrePage(), searchPair.second)
                changeUIStatus() }
        }
        binding.iBtnNextPage.also {
            it.isEnabled = false
            it.setOnClickListener {
                mFlAdapter.setDataList(mPageManager.toNextPage(), searchPair.second)
                changeUIStatus() }
        }
        binding.iBtnLastPage.also {
            it.isEnabled = false
            it.setOnClickListener {
                mFlAdapter.setDataList(mPageManager.toLastPage(), searchPair.second)
                changeUIStatus() }
        }
        // Tapping the page label opens one choice per page. For example, with 3 pages while on
        // page 2 the dialog lists pages 1 to 3 with index 1 preselected, and choosing index 2
        // loads page 3 through getCurrDataList(3).
        binding.txtPageInfo.also {
            it.text = getString(R.string.label_page_for_tab
                , mPageManager.getCurrPageNo(), mPageManager.totalPageCount())
            it.isEnabled = false
            it.setOnClickListener {
                val listItems = arrayListOf<String>()
                for (i in 1..mPageManager.totalPageCount()) {
                    listItems.add(getString(R.string.label_page, i))
                }
                val checkItem = mPageManager.getCurrPageNo() - 1
                CommonDialog.showSingleChoiceDialog(it.context, R.string.title_select_page
                    , listItems, checkItem
                    , { f: DialogInterface, i: Int ->
                        mFlAdapter.setDataList(mPageManager.getCurrDataList(i + 1)
                            , searchPair.second)
                        changeUIStatus()
                        f.dismiss()} )
            }
        }
    }

    /**
     * Create buttons are hidden while search results are shown. The video button comes back only
     * for topMenuId 2.
     */
    internal fun changeUIStatus() {
        if (mFlAdapter.isSearchView) {
            mBinding.btnCreate.visibility = View.GONE
            mBinding.btnCreateVideo.visibility = View.GONE
        } else {
            mBinding.btnCreate.visibility = View.VISIBLE
            if (topMenuId == 2) {
                mBinding.btnCreateVideo.visibility = View.VISIBLE
            }
        }
        // Head shares its enabled state with Previous, and Last shares its state with Next.
        mBinding.llRightBottom.iBtnPrePage.isEnabled = mPageManager.hasPrePage()
        mBinding.llRightBottom.iBtnNextPage.isEnabled = mPageManager.hasNextPage()
        mBinding.llRightBottom.iBtnHeadPage.isEnabled = mPageManager.hasPrePage()
        mBinding.llRightBottom.iBtnLastPage.isEnabled = mPageManager.hasNextPage()
        mBinding.llRightBottom.txtPageInfo.also {
            // The page picker is enabled only when there is more than one page.
            it.isEnabled = mPageManager.totalPageCount() > 1
            it.text = getString(R.string.label_page_for_tab
                , mPageManager.getCurrPageNo(), mPageManager.totalPageCount())
        }
    }

    /**
     * The camera results form a loop: each kept capture relaunches the camera with the same
     * request code, until the user cancels.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("onActivityResult [requestCode : $requestCode] [resultCode : $resultCode]")
        when (requestCode) {
            // 1006: photo capture, 1007: video capture
            1006,
            1007 -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    return
                }
                // The !! requires CameraIntent.outputPath to be set whenever these request codes
                // return. A missing output file skips straight to relaunching the camera.
                if (UtilsFile.isExistsFile(CameraIntent.outputPath!!)) {
                    // A photo is opened in BaseInput1Activity and the camera loop stops there.
                    if (requestCode == 1006) {
                        val info = FolderInfo(UtilsFile.getFileName(CameraIntent.outputPath!!),
                            "", "", "", CameraIntent.outputPath!!)
                        BaseInput1Activity.start(this, 0, arrayListOf(info), 0)
                        return
                    } else {
                        // A video is queued in Realm with a cloud path from
                        // KpUtils.getCloudPath(0, name). releasePermit then lets the upload thread
                        // pick it up.
                        KpRealm.addUploadData(0, CameraIntent.outputPath!!,
                            KpUtils.getCloudPath(0, UtilsFile.getFileName(CameraIntent.outputPath!!)))
                        UploadThread.releasePermit()
                    }
                }
                CameraIntent.start(this, requestCode)
            }
            // 1009 empties the temporary directory but keeps the directory itself, since
            // deleteDirOrFiles is called with false.
            1009 -> {
                UtilsFile.deleteDirOrFiles(MyApplication.pathTemp, false)
            }
            // 1011 starts a photo capture.
            1011 -> {
                CameraIntent.start(this, 1006)
            }
        }
    }

    /**
     * Only the first grant result is checked. An empty result array ends the call with no action.
     */
    fun requestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        logger.d("requestCode: $requestCode, permissions: $permissions")
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                1006,
                1007 -> {
                    CameraIntent.start(this, requestCode)
                }
                1005 -> {
                    BaseSub2Activity.start(this, KpConstants.OpenType.ALBUM_IMPORT, getString(R.string.menu_import))
                }
                // storage permission requested before pasting
                1000 -> {
                    pasteConfirm(requireContext())
                }
            }
        } else {
            // On denial the user is sent to a settings dialog, which is given the same request
            // code.
            CommonDialog.settingsPermissionDialog(requireContext(), requestCode)
        }
    }

    /**
     * Unlike onCreateView, this ignores rootFolderId. A mode other than 0 or 1 sets columnCount to
     * 1 but keeps the current layout manager.
     */
    fun changeDisplayMode() {
        columnCount = if (KpUIHandler.displayMode == 1) 3 else 1
        if (KpUIHandler.displayMode == 0) {
            mBinding.rvFolderList.layoutManager = LinearLayoutManager(context)
            mFlAdapter.notifyDataSetChanged()
        } else if (KpUIHandler.displayMode == 1) {
            mBinding.rvFolderList.layoutManager = GridLayoutManager(context, columnCount)
            mFlAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Tablet replacement for the action bar. It combines the list menu with the action-bar menu
     * and runs the same prepare logic.
     */
    fun createOptionsMenuForTab(view: View) {
        PopupMenu(mBinding.root.context, view).apply {
            setOnMenuItemClickListener { item -> doOptionsItemSelected(item) }
            inflate(if (OemDifference.isDataBasket)
                R.menu.for_folder_list_databasket else R.menu.for_folder_list)
            menuInflater.inflate(R.menu.for_action_bar, this.menu)
            doPrepareOptionsMenu(this.menu)
            // Going to the top has no entry in this popup.
            menu.findItem(R.id.menu_to_top).isVisible = false
            // Help is hidden when helpStyle is 2 and shown but disabled when it is 1.
            menu.findItem(R.id.menu_help).also {
                it.isVisible = OemDifference.helpStyle() != 2
                it.isEnabled = OemDifference.helpStyle() != 1
            }
            // The title reflects the action the tap will perform: start while uploads are stopped,
            // stop otherwise.
            menu.findItem(R.id.menu_upload).also { it.title = if (mPrefs.isUploadStopped)
                getString(R.string.menu_upload_start) else getString(R.string.menu_upload_stop) }
            show()
        }
    }

    /**
     * The folder is reloaded only if a search was actually submitted; otherwise only the focus is
     * dropped. Both parts of searchPair are reset in either case.
     */
    fun cancelSearchResult(searchView: SearchView) {
        if (searchPair.second.isNotEmpty()) {  // 検索解除
            displayFolderList(mCurrItem)
        } else {
            searchView.clearFocus()
        }
        searchPair = Pair("", "")
    }

    private fun setSearchView(menu: Menu) {
        val searchItem: MenuItem = menu.findItem(R.id.menu_search)
        // Tablets share a single SearchView held by ActivityStack, while phones use the menu
        // item's action view.
        val searchView: SearchView = if (OemDifference.isTablet()) {
            ActivityStack.searchViewForTab
        } else {
            searchItem.actionView as SearchView
        }
        // Search is hidden offline, at "/" and at "/LOCAL".
        searchItem.isVisible = !mCurrItem.isOfflineMode && mCurrItem.resourceName != "/"
                && mCurrItem.resourceName != "/LOCAL"

        searchItem.setOnActionExpandListener(object: MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                logger.d("searchMenu - onMenuItemActionCollapse")
                cancelSearchResult(searchView)
                return true
            }
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                logger.d("searchMenu - onMenuItemActionExpand")
                // In a share folder, the first expansion asks whether to search by file name or by
                // updating user, and returns false so the view stays closed. Choosing sets the
                // template and calls expandActionView again. That second call passes this check
                // because searchPair.first is no longer empty. Cancelling collapses the item.
                if (searchPair.first.isEmpty() && mCurrItem.isShareFolder) {
                    val items = arrayListOf(
                        getString(R.string.search_by_file_name)
                        , getString(R.string.search_by_update_user) )
                    CommonDialog.showSingleChoiceDialog(requireContext(), R.string.menu_search, items, 0
                        , { f: DialogInterface, i: Int ->
                            searchPair = Pair(if (i == 0)"?filename=%s" else "?authname==%s", "")
                            searchItem.expandActionView()
                            f.dismiss() }
                        , { searchItem.collapseActionView() })
                    return false
                }
                if (OemDifference.isTablet()) {
                    searchView.visibility = View.VISIBLE
                    searchView.onActionViewExpanded()
                }
                return true
            }
        })

        searchView.queryHint = getString(R.string.search_hint)
        searchView.isSubmitButtonEnabled = false
        // On phones, if search results are already showing when the menu is rebuilt, the query
        // text and expanded state are restored without focus.
        if (!OemDifference.isTablet()) {
            searchView.isIconifiedByDefault = true
            searchView.onActionViewExpanded()
            if (mFlAdapter.isSearchView) {
                searchView.setQuery(searchPair.second, false)
                searchItem.expandActionView()
                searchView.clearFocus()
            }
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean { return false }
            // Blank queries are ignored. With no template chosen, the file-name template is used.
            // Returning false leaves the submit to the SearchView's default handling.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (!query.isNullOrEmpty()) {
                    searchPair = if (searchPair.first.isEmpty()) {
                        Pair("?filename=%s", query)
                    } else {
                        Pair(searchPair.first, query)
                    }
                    // The template is passed as param and the text as searchKey.
                    displayFolderList(mCurrItem, searchPair.first, searchPair.second)
                    if (!OemDifference.isTablet()) {
                        searchView.isIconified = false
                        searchView.onActionViewCollapsed()
                    }
                    searchView.clearFocus()
                }
                return false
            }
        })
    }

    /**
     * The data-basket variant of the list menu is chosen by OemDifference, the same way
     * createOptionsMenuForTab chooses it.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(if (OemDifference.isDataBasket) R.menu.for_folder_list_databasket
            else R.menu.for_folder_list, menu)
    }
    override fun onPrepareOptionsMenu(menu: Menu) {
        doPrepareOptionsMenu(menu)
        super.onPrepareOptionsMenu(menu)
    }
    /**
     * Runs again on each invalidateOptionsMenu, and setCurrFolderPath triggers one for every
     * folder change. Item visibility comes from CheckedFiles.hasTargetFile, tested on the
     * currently checked items against mCurrItem.
     */
    private fun doPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.menu_import).isVisible = (topMenuId == 2)

        val checkedFiles = CheckedFiles(checkedItems)
        // Making a folder is possible only under topMenuId 0, outside search results and offline
        // mode, and where CheckedFiles allows it for the current folder.
        if (topMenuId == 0) {
            if (!mFlAdapter.isSearchView) {
                menu.findItem(R.id.menu_make_folder).isVisible =
                    (!mCurrItem.isOfflineMode && checkedFiles.hasTargetFile(
                        KpConstants.ActionId.MAKE_FOLDER, mCurrItem))
            } else {
                menu.findItem(R.id.menu_make_folder).isVisible = false
            }
        } else {
            menu.findItem(R.id.menu_make_folder).isVisible = false
        }
        // Set up here so search visibility and listeners follow each new mCurrItem.
        setSearchView(menu)

        // Sorting is hidden at "/" and "/LOCAL". At "/" the to-top item is titled as going home.
        if (mCurrItem.resourceName == "/") {
            menu.findItem(R.id.menu_sort).isVisible = false
            menu.findItem(R.id.menu_to_top).title = getString(R.string.menu_to_home)
        } else if (mCurrItem.resourceName == "/LOCAL") {
            menu.findItem(R.id.menu_sort).isVisible = false
            menu.findItem(R.id.menu_to_top).title = getString(R.string.menu_to_top)
        } else {
            menu.findItem(R.id.menu_sort).isVisible = true
            menu.findItem(R.id.menu_to_top).title = getString(R.string.menu_to_top)
        }
        // A fragment opened on a specific folder titles the same item as returning to the
        // calendar, which overrides the titles above.
        if (this.rootFolderId != "/") {
            menu.findItem(R.id.menu_to_top).title = getString(R.string.menu_to_calendar)
        }
        // Cut and delete share one test, which also receives the user id.
        val hasDeleteFile = checkedFiles.hasTargetFile(
            KpConstants.ActionId.DELETE_FILE, mCurrItem, mPrefs.userId)
        menu.findItem(R.id.menu_cut_out).isVisible = hasDeleteFile

        menu.findItem(R.id.menu_copy).isVisible =
            checkedFiles.hasTargetFile(KpConstants.ActionId.COPY, mCurrItem)

        // Paste visibility is changed only for topMenuId 0; other menus keep the visibility set by
        // the menu resource.
        if (topMenuId == 0) {
            menu.findItem(R.id.menu_paste).isVisible =
                checkedFiles.hasTargetFile(KpConstants.ActionId.PASTE_FILE, mCurrItem)
        }
        menu.findItem(R.id.menu_delete).isVisible = hasDeleteFile
        val hasLinkFile = checkedFiles.hasTargetFile(KpConstants.ActionId.LINK, mCurrItem)
        // Web link needs web download enabled in preferences and linkable items, while favorite
        // needs only the linkable items.
        menu.findItem(R.id.menu_web_link).also {
            it.title = getString(OemDifference.menuWebLink)
            it.isVisible = mPrefs.isEnabledWebDownload && hasLinkFile
        }
        menu.findItem(R.id.menu_favorite).isVisible = hasLinkFile

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return doOptionsItemSelected(item)
    }
    /**
     * Returns true for every item, including ones handled by doComMenuItemSelected and ones
     * nothing handles.
     */
    private fun doOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_import -> {
                BaseSub2Activity.start(this, KpConstants.OpenType.ALBUM_IMPORT
                    , getString(R.string.menu_import))
            }
            R.id.menu_make_folder -> {
                createFolder(requireContext())
            }
            R.id.menu_sort -> {
                showSortDialog(requireContext())
            }
            // Favorites, cut, delete and web link work on CheckedFiles.linkItems or deleteItems,
            // not directly on checkedItems. Copy uses checkedItems.
            R.id.menu_favorite -> {
                createFavorites(CheckedFiles.linkItems)
            }
            R.id.menu_cut_out -> {
                val deleteItems = CheckedFiles.deleteItems
                CheckedFiles.addPasteItems(KpConstants.ActionId.CUT_OUT, deleteItems)
            }
            R.id.menu_copy -> {
                CheckedFiles.addPasteItems(KpConstants.ActionId.COPY, checkedItems)
            }
            R.id.menu_paste -> {
                pasteConfirm(requireContext())
            }
            R.id.menu_delete -> {
                deleteFolderOrFiles(requireContext(), CheckedFiles.deleteItems)
            }
            R.id.menu_web_link -> {
                WebLinkDialog.createWebLink(requireContext(), CheckedFiles.linkItems)
            }
            // Inside a folder of a fragment rooted at "/", the root list is rebuilt locally. At
            // the root, or when the fragment was opened on a specific folder, the activity is
            // finished.
            R.id.menu_to_top -> {
                // Thumbnail loading is halted before the list is replaced.
                mFlAdapter.haltThumbnailThread()
                if (mCurrItem.resourceName != "/" && rootFolderId == "/") {
                    val rootFolder = FolderInfo()
                    rootFolder.resourceName = "/"
                    mPageManager = PageManager(requireContext(), createFolderList(rootFolder))
                    mFlAdapter.setDataList(mPageManager.getCurrDataList())
                    changeUIStatus()
                } else {
                    activity!!.finish()
                }
            }
            else -> {
                doComMenuItemSelected(item)
            }
        }
        return true
    }

    /**
     * Shared menu actions. Its return value is ignored by doOptionsItemSelected.
     */
    private fun doComMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_notify -> {
                startActivity(Intent(activity!!.application, NotificationActivity::class.java))
            }
            // Toggles the upload thread according to the stored stopped flag.
            R.id.menu_upload -> {
                if (mPrefs.isUploadStopped) {
                    UploadThread.startThread(activity!!.applicationContext)
                } else {
                    UploadThread.stopThread(activity!!.applicationContext)
                }
            }
            R.id.menu_help -> {
                if (OemDifference.starHelpByIntent()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
                        getString(OemDifference.helpUrl)))
                    startActivity(intent)
                } else {
                    BaseInput1Activity.startHelp(activity!!)
                }
            }
            // The activity history is cleared first, then the app's own process is killed.
            R.id.menu_close_app -> {
                ActivityStack.removeHistory()
                Process.killProcess(Process.myPid())
            }
        }
        return true
    }

    /**
     * Item visibility comes from CheckedFiles.setPopMenuStatus, given the item, topMenuId and
     * whether the current folder is a trash folder. The click listener returns false for every
     * item.
     */
    private fun showListItemPopMenu(context: Context, view: View, data: FolderInfo) {
        PopupMenu(context, view).apply {
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.pop_menu_open ->
                        downloadFile(data, KpConstants.ActionId.OPEN_FILE)
                    R.id.pop_menu_open_in ->
                        downloadFile(data, KpConstants.ActionId.OPEN_IN_FILE)
                    R.id.pop_menu_rename ->
                        renameFolderOrFile(context, data)
                    R.id.pop_menu_permission ->
                        changeProperty(data, KpConstants.ActionId.PERMISSION)
                    R.id.pop_menu_lock ->
                        changeProperty(data, KpConstants.ActionId.LOCK_FILE, item.title.toString())
                    R.id.pop_menu_lock_open -> {
                        val title = getString(R.string.pop_menu_lock)
                        changeProperty(data, KpConstants.ActionId.LOCK_OPEN_FILE, title)
                    }
                    // Restore adds the item as a cut-out paste item. It is then pasted into the
                    // current folder with edit permission "-1" and the MOVE_FROM_TRASH action.
                    R.id.pop_menu_restore -> {
                        pasteFolderOrFiles(data, "-1"
                            , KpConstants.ActionId.MOVE_FROM_TRASH)
                    }
                    // Shows the item's original path in an alert.
                    R.id.pop_menu_original_location -> {
                        CommonDialog.alert(context, R.string.pop_menu_original_location
                            , KpUtils.dispOriginalPath(context, data.originalPath))
                    }
                    R.id.pop_menu_cut_out -> {
                        CheckedFiles.addPasteItems(KpConstants.ActionId.CUT_OUT, arrayListOf(data))
                    }
                    R.id.pop_menu_copy ->
                        CheckedFiles.addPasteItems(KpConstants.ActionId.COPY, arrayListOf(data))
                    R.id.menu_delete ->
                        deleteFolderOrFiles(context, arrayListOf(data))
                    R.id.pop_menu_favorite -> {
                        createFavorites(arrayListOf(data))
                    }
                    R.id.pop_menu_web_link -> {
                        WebLinkDialog.createWebLink(context, arrayListOf(data))
                    }
                    R.id.pop_menu_copy_to_clipboard -> {
                        KpUtils.copyToClipboard(context
                            , KpUtils.getDispFilePath(context, data.resourceName, data.fullPath))
                    }
                    R.id.pop_menu_sendmail -> {
                        downloadFile(data, KpConstants.ActionId.SEND_MAIL)
                    }
                    R.id.pop_menu_set_upload_folder -> {
                        setUpFolder(context, data)
                    }
                    R.id.pop_menu_open_position -> {
                        downloadFile(data, KpConstants.ActionId.OPEN_POSITION)
                    }
                }
                false
            }
            inflate(R.menu.for_folder_list_item)
            CheckedFiles.setPopMenuStatus(context, this.menu, data, topMenuId,
                mCurrItem.resourceName.contains(".Trash."))
            show()
        }
    }

    /**
     * The folder is created under the current folder's resourceName.
     * FolderListFragmentCreateFolderListener handles the result, and the dialog closes at once.
     */
    private fun createFolder(context: Context) {
        val dialog = CommonDialog.showInputDialog(context
            , R.mipmap.icon_folder, R.string.title_input_new)
        CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                mFileAsync.makeFolderAsync(mCurrItem.resourceName, fileName)
                mFileAsync.setOnThreadEndListener(FolderListFragmentCreateFolderListener(this@FolderListFragment))
                dialog.dismiss()
            }
        })
    }

    /**
     * An empty list is ignored. Whether the items are offline is decided from the first item
     * alone.
     */
    private fun createFavorites(favItems: ArrayList<FolderInfo>) {
        if (favItems.isEmpty()) {
            return
        }
        if (favItems[0].isOfflineMode) {
            for (item in favItems) {
                val fName = getString(R.string.file_favorite_suffix, item.fName) +
                        KpUtils.getShortCutExt(item.fName, item.isFolder)
                // Each offline favorite is written to the offline root with the favorite suffix
                // and shortcut extension added to the name. Nothing is written while
                // offlineService is null.
                val filePath = MyApplication.pathOffline + "//FOLDER/.Favorite./" +
                        fName
                val xmlStr = KpUtils.createFavoriteXml(
                    item, mPrefs.userId)
                KpUIHandler.offlineService?.writeSFavoriteToFile(filePath, xmlStr)
            }
            return
        } else {
            // Online favorites are created on the server, and the current folder is reloaded when
            // that finishes.
            mFileAsync.createFavoritesAsync(favItems)
            mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
                override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                    displayFolderList(mCurrItem)
                }
            })
        }
    }

    /**
     * Copy-destination items are ignored. Pictures opened with OPEN_FILE or LOCK_OPEN_FILE go to
     * the image viewer with the adapter's image list. Offline items are resolved or decrypted
     * locally. Online items are fetched by mFileAsync and completed by
     * FolderListFragmentDownloadListener.
     */
    internal fun downloadFile(data: FolderInfo, actionId: KpConstants.ActionId) {
        if (data.isCopyDstFile) {
            return
        }
        val listTypes = arrayOf(KpConstants.ActionId.OPEN_FILE
            , KpConstants.ActionId.LOCK_OPEN_FILE)
        val isPictureNoFvrt = FileTypeAnalyzer.isPictureNoFvrt(data.fName)
        if (isPictureNoFvrt && listTypes.contains(actionId)) {
            val dList = mFlAdapter.getImageDataList(data)
            BaseInput1Activity.start(this, dList.first, dList.second)
            return
        }
        if (data.isOfflineMode) {
            when (actionId) {
                KpConstants.ActionId.OPEN_FILE -> {
                    // An offline shortcut is resolved to its target. A target folder is navigated
                    // into, and a target file reenters downloadFile with the same action. The call
                    // ends when offlineService is null or gives no result.
                    if (FileTypeAnalyzer.isShortCut(data.fName)) {
                        val fileInfo = KpUIHandler.offlineService?.
                            getOfflineItemFromShortCut(data.resourceName)
                            ?: return
                        if (fileInfo.isFolder) {
                            displayFolderList(fileInfo)
                        } else {
                            downloadFile(fileInfo, actionId)
                        }
                    } else {
                        // The stored offline file is decrypted into the local save path and then
                        // opened from there.
                        val localPath = KpUtils.getLocalSavePath(data.fName, data.resourceName)
                        val parentInfo = KpUIHandler.offlineService?.getOfflineParentInfo(data)
                            ?: return
                        val realPath = KpUIHandler.offlineService?.itemToRealPath(parentInfo, data.folderId) ?: ""
                        UtilsFile.decryptFile(realPath, localPath)
                        mFileAsync.openFile(localPath, data, actionId)
                    }
                }
                // A shortcut is resolved first. Nothing happens if the parent info cannot be
                // found.
                KpConstants.ActionId.OPEN_IN_FILE -> {
                    val fileInfo = if (FileTypeAnalyzer.isShortCut(data.fName)) {
                        KpUIHandler.offlineService?.getOfflineItemFromShortCut(data.resourceName)
                            ?: return
                    } else {
                        data
                    }
                    val localPath = KpUtils.getLocalSavePath(fileInfo.fName, fileInfo.resourceName)
                    val parentInfo = KpUIHandler.offlineService?.getOfflineParentInfo(fileInfo)
                    if (parentInfo != null) {
                        val realPath = KpUIHandler.offlineService?.itemToRealPath(parentInfo, fileInfo.folderId) ?: ""
                        UtilsFile.decryptFile(realPath, localPath)
                        mFileAsync.openFile(localPath, fileInfo, actionId)
                    }
                }
                // Opens the folder that holds the shortcut's target.
                KpConstants.ActionId.OPEN_POSITION -> {
                    val folderInfo = KpUIHandler.offlineService?.
                        getOfflineFolderFromShortCut(data.resourceName) ?: return
                    displayFolderList(folderInfo)
                }
                else -> {}
            }
        } else {
            // Shortcuts need their own async request; every other file is downloaded with the
            // given action.
            if (FileTypeAnalyzer.isShortCut(data.fName)) {
                mFileAsync.getShortCutAsync(data, actionId)
            } else {
                mFileAsync.downloadFileAsync(data, actionId)
            }
            mFileAsync.setOnThreadEndListener(FolderListFragmentDownloadListener(
                actionId, this@FolderListFragment, data))
        }
    }

    /**
     * The positive button is handled by FolderListFragmentRenameDialogListener. The negative
     * button is overridden so the soft keyboard is hidden before the dialog closes.
     */
    private fun renameFolderOrFile(context: Context, data: FolderInfo) {
        val dialog = CommonDialog.showInputDialog(context, OemDifference.launcherIcon
            , R.string.pop_menu_rename, data.fName)
        CommonDialog.setOnDialogClickListener(FolderListFragmentRenameDialogListener(data, this@FolderListFragment, dialog))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { view ->
            KpUtils.hideSoftInput(context, view.windowToken)
            dialog.dismiss()
        }
    }

    /**
     * pasteType 2 needs the storage permission. When it is missing, request 1000 is issued and
     * requestPermissionsResult calls pasteConfirm again once permission is granted.
     */
    private fun pasteConfirm(context: Context) {
        if (CheckedFiles.pasteType == 2) {
            if (!RuntimePermission.checkStorage(activity!!, requireContext(), 1000)) {
                return
            }
        }
        // A single folder with pasteType 0 is pasted at once with edit permission "0". Anything
        // else shows a dialog first, told whether the target lies under /SHAREFOLDER, where the
        // positive button selects permission "1".
        if (CheckedFiles.pasteType == 0 && CheckedFiles.pasteItems.size == 1
                && CheckedFiles.pasteItems[0].isFolder)
        {
            pasteFolderOrFiles(null, "0")
        } else {
            CommonDialog.showPasteDialog(context
                , mCurrItem.resourceName.startsWith("/SHAREFOLDER"))
            CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
                override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                    pasteFolderOrFiles(null, if (which == DialogInterface.BUTTON_POSITIVE) "1" else "0")
                }
            })
        }
    }

    /**
     * A non-null data item is first added as a cut-out paste item. The paste targets mCurrItem.
     * When it completes, the paste list is cleared and the folder is reloaded.
     */
    private fun pasteFolderOrFiles(data: FolderInfo?, editPermission: String,
                           actionId: KpConstants.ActionId = KpConstants.ActionId.PASTE_FILE)
    {
        if (data != null) {
            CheckedFiles.addPasteItems(KpConstants.ActionId.CUT_OUT, arrayListOf(data))
        }
        // The trash restore passes an extra "2" argument and its own action id.
        if (actionId == KpConstants.ActionId.MOVE_FROM_TRASH) {
            mFileAsync.pasteFileAsync(mCurrItem, CheckedFiles.pasteItems
                , editPermission, "2", actionId)
        } else {
            mFileAsync.pasteFileAsync(mCurrItem, CheckedFiles.pasteItems, editPermission)
        }
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                CheckedFiles.pasteItems.clear()
                displayFolderList(mCurrItem)
            }
        })
    }

    /**
     * Whether the items are offline shortcuts is tested on the first item only, and an empty list
     * counts as no shortcut.
     */
    private fun deleteFolderOrFiles(context: Context, delItems: ArrayList<FolderInfo>) {
        val isShortCut = delItems.size > 0 && FileTypeAnalyzer.isOfflineShortCut(delItems[0])
        // Items go to the trash only when preferences allow it, they are not offline shortcuts,
        // and the current folder is not already a trash folder. Otherwise they are deleted
        // outright. For example, deleting inside a ".Trash." folder gives DELETE_FILE.
        val actionId = if (mPrefs.canUseTrashFolder
                           && !isShortCut
                           && !mCurrItem.resourceName.contains(".Trash."))
            KpConstants.ActionId.MOVE_TO_TRASH else KpConstants.ActionId.DELETE_FILE
        // The last argument is true only when a single folder is deleted.
        CommonDialog.showDeleteDialog(context, actionId, "", delItems.size == 1 && delItems[0].isFolder)
        CommonDialog.setOnDialogClickListener(FolderListFragmentDeleteDialogListener(
            isShortCut, delItems, this@FolderListFragment, actionId))
    }

    /**
     * The menu title is passed through to the async call. FolderListFragmentChangePropertyListener
     * handles the result.
     */
    private fun changeProperty(data: FolderInfo, actionId: KpConstants.ActionId, menuTitle: String="") {
        mFileAsync.changePropertyAsync(data, actionId, menuTitle)
        mFileAsync.setOnThreadEndListener(FolderListFragmentChangePropertyListener(actionId, this@FolderListFragment, data))
    }

    /**
     * With -1 the input list is returned as is. Any other id sorts a new list with
     * CompareObjects.FileList, which is given the parent-entry label and the id.
     */
    internal fun sortDataList(_dataList: List<FolderInfo>, sortId: Int = -1): List<FolderInfo> {
        var dataList = _dataList
        if (sortId != -1) {
            val parentStr = requireActivity().getString(R.string.folder_parent)
            dataList = dataList.sortedWith(CompareObjects.FileList(parentStr, sortId))
        }
        return dataList
    }

    /**
     * The two name sorts are always offered. When the list contains files, four more follow:
     * deleted-date sorts in a trash folder or update-date sorts elsewhere, and then size sorts.
     * The chosen index goes to the adapter and into sortedID; for example, the third entry gives
     * index 2, a date ascending sort.
     */
    private fun showSortDialog(context: Context) {
        val items = arrayListOf(getString(R.string.sort_by_file_name_asc)
            , getString(R.string.sort_by_file_name_desc) )
        if (mFlAdapter.isContainsFile) {
            if (mCurrItem.resourceName.contains(".Trash.")) {
                items.add(getString(R.string.sort_by_deleted_date_asc))
                items.add(getString(R.string.sort_by_deleted_date_desc))
            } else {
                items.add(getString(R.string.sort_by_update_date_asc))
                items.add(getString(R.string.sort_by_update_date_desc))
            }
            items.add(getString(R.string.sort_by_file_size_asc))
            items.add(getString(R.string.sort_by_file_size_desc))
        }
        CommonDialog.showSingleChoiceDialog(context, R.string.menu_sort, items, sortedID
            , { f: DialogInterface, i: Int ->
                mFlAdapter.sortList(i)
                sortedID = i
                f.dismiss() })
    }

    /**
     * Four categories with ids 0 to 3 are offered. The value from KpUtils.getDispFolderPath for
     * this folder is passed both to the dialog and to FolderListFragmentSetUpFolderListener.
     */
    private fun setUpFolder(context: Context, data: FolderInfo) {
        val listItems: ArrayList<CheckListAdapter.ItemInfo> = arrayListOf(
            CheckListAdapter.ItemInfo(0, context.getString(R.string.menu_album))
            , CheckListAdapter.ItemInfo(1, context.getString(R.string.menu_memo))
            , CheckListAdapter.ItemInfo(2, context.getString(R.string.menu_audio))
            , CheckListAdapter.ItemInfo(3, context.getString(R.string.menu_favorite)) )
        val uploadId = KpUtils.getDispFolderPath(context, data.resourceName, topMenuId)

        CommonDialog.showMultiChoiceDialog(context, R.string.pop_menu_set_upload_folder
            , listItems, uploadId).also {
                CommonDialog.setOnDialogClickListener(FolderListFragmentSetUpFolderListener(context, uploadId, data, it))
            }
    }

    /**
     * 2 starts photo capture and 5 opens the audio input. 4 asks for a memo name, prefilled from
     * KpUtils.makeFileName with a .txt extension. Other values do nothing.
     */
    private fun createFileForUpload(context: Context) {
        when (topMenuId) {
            2 -> CameraIntent.start(this, 1006)
            5 -> {
                val title = getString(R.string.title_new_audio)
                BaseInput1Activity.start(this, title, KpConstants.OpenType.AUDIO)
            }
            4 -> {
                var dialog = CommonDialog.showInputDialog(context , R.mipmap.icon_txt
                    , R.string.title_input_new, KpUtils.makeFileName("", ".txt"))
                CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
                    override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                        BaseInput1Activity.start(this@FolderListFragment,
                            fileName, KpConstants.OpenType.MEMO, 0,
                            IntentInfo(fileName) /* parcel */ )
                        dialog.dismiss()
                    }
                })
            }
        }
    }

    /**
     * Thumbnail loading is halted first. Offline items, the uploading list and the "/" request
     * path are built locally, and every other path is requested from the server.
     */
    internal fun displayFolderList(data: FolderInfo, param: String="", searchKey: String="") {
        mFlAdapter.haltThumbnailThread()
        if (data.isOfflineMode) {
            mPageManager = PageManager(requireContext(), createFolderList(data))
            mFlAdapter.setDataList(mPageManager.getCurrDataList())
            changeUIStatus()
        } else {
            // The uploading folder combines its local parent entry with the pending uploads. The
            // combined list is sorted by sortedID, so with sortedID 0 the entries come by file
            // name ascending.
            if (data.resourceName == "/FOLDER/-2") {
                val uploadList = getUploadList()
                mPageManager = PageManager(requireContext()
                    , sortDataList(createFolderList(data) + uploadList, sortedID))
                mFlAdapter.setDataList(mPageManager.getCurrDataList())
                changeUIStatus()
            } else {
                // With false, confidential folders give the "/SHAREFOLDER/" plus folderId form
                // instead of resourceName.
                val reqPath = getCurrFolderPath(data, false)
                if (reqPath == "/") {
                    mPageManager = PageManager(requireContext(), createFolderList(data))
                    mFlAdapter.setDataList(mPageManager.getCurrDataList())
                    changeUIStatus()
                } else {
                    // The confidential flag is set for either kind of confidential folder. The
                    // listener receives the search text and the target item, so it can finish the
                    // list once data arrives.
                    mFileAsync.getFolderListAsync(reqPath, searchKey, param, "",
                        (data.isConfidential || data.isConfidentialDistro), data.isReadOnlyUser)
                    mFileAsync.setOnThreadEndListener(FolderListFragmentDisplayListListener(
                        searchKey, this@FolderListFragment, data))
                }
            }
        }
    }

    /**
     * Builds only the locally known part of a list: fixed roots, offline items or the parent
     * entry. Any side effect it has also happens when the list is only a prefix for server data.
     */
    internal fun createFolderList(dataItem: FolderInfo, searchKey: String=""): ArrayList<FolderInfo> {
        // The selection is dropped whenever a list is built, even when the search branch below
        // returns early.
        checkedItems.clear()
        val dataList = arrayListOf<FolderInfo>()
        val parentFolder = getString(R.string.folder_parent)
        // With a search key an empty list is returned before mCurrItem is updated.
        if (searchKey.isNotEmpty()) {
            return dataList
        }

        // The local roots all carry the offline flag. The favorite entry uses a path without a
        // leading slash, and the branches below and setCurrFolderPath test for that same string.
        if (dataItem.resourceName == "/LOCAL") {
            dataList.add(FolderInfo(getString(R.string.folder_parent), "/"))
            dataList.add(FolderInfo(getString(R.string.folder_my)
                , "/LOCAL/FOLDER")
                .also { it.isOfflineMode = true })
            dataList.add(FolderInfo(getString(R.string.folder_share)
                , "/LOCAL/SHAREFOLDER")
                .also { it.isOfflineMode = true })
            dataList.add(FolderInfo(".Favorite."
                , "LOCAL/FOLDER/.Favorite.")
                .also { it.isOfflineMode = true })
        } else if (dataItem.resourceName == ("/LOCAL/FOLDER")) {
            // Only items flagged as offline are listed. The !! requires offlineService to be
            // present.
            dataList.add(FolderInfo(parentFolder, "/LOCAL").also { it.isOfflineMode = true })
            val fileInfos = KpUIHandler.offlineService?.getOfflineItems()
            for (info in fileInfos!!) {
                if (info.isOffline) {
                    dataList.add(info)
                }
            }
        } else if (dataItem.resourceName == ("/LOCAL/SHAREFOLDER")) {
            dataList.add(FolderInfo(parentFolder, "/LOCAL").also { it.isOfflineMode = true })
            val fileInfos = KpUIHandler.offlineService?.getOfflineShareItems()
            for (info in fileInfos!!) {
                if (info.isOffline) {
                    dataList.add(info)
                }
            }
        } else if (dataItem.resourceName == ("LOCAL/FOLDER/.Favorite.")) {
            // Unlike the two branches above, a null offlineService just leaves the parent entry
            // alone.
            dataList.add(FolderInfo(parentFolder, "/LOCAL").also { it.isOfflineMode = true })
            KpUIHandler.offlineService?.getLocalFavFolder()?.let { dataList.addAll(it) }
        } else if (dataItem.isOfflineMode) {
            // A path of one level, such as "/FOLDER/x", splits into three parts, "", "FOLDER" and
            // "x". Its parent entry then goes back to the local My or Share root, while deeper
            // paths use their real parent path.
            if (dataItem.resourceName.split("/").size == 3) {
                val parentFolderPath = if (dataItem.isShareFolder)
                    "/LOCAL/SHAREFOLDER"
                else
                    "/LOCAL/FOLDER"
                dataList.add(FolderInfo(parentFolder, parentFolderPath).also { it.isOfflineMode = true })
            } else {
                val parentFolderPath = KpUtils.getParentFolderPath(dataItem.resourceName)
                dataList.add(FolderInfo(parentFolder, parentFolderPath).also { it.isOfflineMode = true })
            }
            val fileInfos = KpUIHandler.offlineService?.getOfflineItemsFromFolderInfo(dataItem)
            if (fileInfos != null) {
                for (info in fileInfos) {
                    dataList.add(info)
                }
            }
        } else {
            // At "/" only topMenuId 0, 2, 4 and 5 add entries. Any other value gives an empty
            // list.
            if (dataItem.resourceName == "/") {
                if (this.topMenuId == 0) {
                    dataList.add(FolderInfo(getString(R.string.folder_my), "/FOLDER"))
                    dataList.add(FolderInfo(getString(R.string.folder_share), "/SHAREFOLDER"))
                    dataList.add(FolderInfo(".Favorite.", "/FOLDER/.Favorite."))
                    dataList.add(FolderInfo(getString(R.string.folder_local), "/LOCAL")
                        .also { it.isOfflineMode = true })
                } else if (topMenuId == 2 || topMenuId == 4 || topMenuId == 5) {
                    // For menus 2, 4 and 5 the list holds the recent entry, then the menu's own
                    // folder, then the uploading list on phones only.
                    dataList.add(FolderInfo(getString(R.string.folder_recent_file)
                        , "/FOLDER/-1"))
                    val fName = when (topMenuId) {
                        4 -> getString(R.string.menu_memo)
                        5 -> getString(R.string.menu_audio)
                        else -> getString(R.string.menu_album)
                    }
                    val path = when (topMenuId) {
                        4 -> "/FOLDER/Memo"
                        5 -> "/FOLDER/Recorder"
                        else -> "/FOLDER/Photos"
                    }
                    dataList.add(FolderInfo(fName, path))
                    if (!OemDifference.isTablet()) {
                        dataList.add(FolderInfo(getString(R.string.folder_uploading)
                            , "/FOLDER/-2"))
                    }
                }
            } else {
                // Inside a folder every menu except -1 gets one parent entry. Its target depends
                // on how the folder was reached.
                if (topMenuId != -1) {
                    var parentPath = "/"
                    // mCurrItem still points to the previous folder here.
                    if (this.topMenuId != 0 && specialFolders.contains(dataItem.resourceName)) {
                        // Do Nothing, parentPath = "/"
                    } else if (dataItem.fName == parentFolder) {
                        // Going up, or reloading the same folder, uses the parent of this folder's
                        // own display path.
                        parentPath = UtilsFile.getParentPath(getCurrFolderPath(dataItem, true))
                    } else if (dataItem == mCurrItem) {
                        parentPath = UtilsFile.getParentPath(getCurrFolderPath(dataItem, true))
                    } else {
                        // Going down into a child makes the folder being left the parent. For
                        // example, tapping "/FOLDER/a/b" while in "/FOLDER/a" gives a parent entry
                        // of "/FOLDER/a" carrying that folder's ids and flags.
                        parentPath = mCurrItem.resourceName
                    }
                    val parentFolderInfo = FolderInfo(parentFolder, parentPath)
                    if (dataItem.fName == parentFolder || dataItem == mCurrItem) {
                        // For a confidential distribution folder, the parent keeps the folder id
                        // with the "_confidential_distribution" suffix removed, and is marked
                        // confidential.
                        if (dataItem.isConfidentialDistro) {
                            parentFolderInfo.folderId = dataItem.folderId.removeSuffix("_confidential_distribution")
                            parentFolderInfo.isConfidential = true
                        }
                        parentFolderInfo.fullPath = UtilsFile.getParentPath(dataItem.fullPath)
                        parentFolderInfo.isReadOnlyUser = dataItem.isReadOnlyUser
                    } else {
                        parentFolderInfo.folderId = mCurrItem.folderId
                        parentFolderInfo.fullPath = mCurrItem.fullPath
                        parentFolderInfo.isReadOnlyUser = mCurrItem.isReadOnlyUser
                        parentFolderInfo.isConfidential = mCurrItem.isConfidential
                    }
                    dataList.add(parentFolderInfo)
                }
            }
        }
        // Runs for every non-search build, so mCurrItem always matches the list just created.
        setCurrFolderPath(dataItem)

        return dataList
    }

    /**
     * Maps an item to a path. "/FOLDER/-1" maps to KpUtils.getRecentPath for this menu. isGetPath
     * true gives the display path, and false gives the path sent in list requests.
     */
    internal fun getCurrFolderPath(data: FolderInfo, isGetPath: Boolean): String {
        if (data.resourceName == "/FOLDER/-1") {
            return KpUtils.getRecentPath(topMenuId)
        } else {
            // For display, both confidential distribution and confidential user folders are shown
            // as "/SHAREFOLDER" followed by fullPath.
            if (isGetPath) {
                return if (data.isConfidentialDistro || data.isConfidentialUser) {
                    "/SHAREFOLDER" + data.fullPath
                } else {
                    data.resourceName
                }
            } else {
                // For requests, confidential folders use their id, so folderId "abc" gives
                // "/SHAREFOLDER/abc". Confidential user folders use "/SHAREFOLDER" plus fullPath,
                // and all other folders use resourceName.
                return if (data.isConfidential || data.isConfidentialDistro) {
                    "/SHAREFOLDER" + "/" + data.folderId
                } else if (data.isConfidentialUser) {
                    "/SHAREFOLDER" + data.fullPath
                } else {
                    data.resourceName
                }
            }
        }
    }

    /**
     * Must run before the menu is prepared again, since doPrepareOptionsMenu and setSearchView
     * read mCurrItem.
     */
    private fun setCurrFolderPath(data: FolderInfo) {
        mCurrItem = data
        // The !! requires the fragment to be attached to an activity when a list is built.
        activity!!.invalidateOptionsMenu()

        // The uploading list shows "/" plus its name instead of its internal path.
        var curPath: String = if (data.resourceName == "/FOLDER/-2") {  // アップロード中
            "/" + data.fName
        } else {
            getCurrFolderPath(data, true)
        }
        // Offline items below the fixed local roots get a "/LOCAL" prefix, so offline "/FOLDER/x"
        // displays from "/LOCAL/FOLDER/x".
        if (data.isOfflineMode) {
            if (data.resourceName != "/LOCAL" &&
                    data.resourceName != "/LOCAL/FOLDER" &&
                    data.resourceName != "/LOCAL/SHAREFOLDER" &&
                    data.resourceName != ("LOCAL/FOLDER/.Favorite.")) {
                curPath = "/LOCAL" + data.resourceName
            }
        }
        // Each folder change also hides the search-result label.
        mBinding.txtFolderPath.text = KpUtils.getDispFolderPath(requireContext(), curPath, topMenuId)
        mBinding.txtSearchResult.visibility = View.GONE
    }

    /**
     * Clears the static handlers installed in onCreateView, so they no longer reach this
     * fragment's views. On tablets the shared SearchView is hidden and collapsed.
     */
    override fun onDestroyView() {
        logger.d("onDestroyView")
        if (!OemDifference.isTablet()) {
            HttpHandler.progressUpload = null
            KpUIHandler.changeFuncHandler = null
        } else {
            KpUIHandler.storageHandler = null
            ActivityStack.searchViewForTab.visibility = View.GONE
            ActivityStack.searchViewForTab.onActionViewCollapsed()
        }
        super.onDestroyView()
    }

}
