/*
 * Shows memo binders and their year and month subfolders, fetched through FileAsyncModel, and lets
 * the user browse, search, sort, rename, delete and open them. Nearly every action ends in
 * dispBinderList. It starts a folder-list request, and its end listener fills BinderListAdapter,
 * switches the header views and footer, sets the title, and only then stores the fetched path in
 * currFolderId. The adapter's readingType holds the browsing mode (NORMAL, OLD_YEARS, OLD_MONTHS,
 * OLD_MEMO). Item clicks move it one level deeper and doBackFromReadMore moves it one level back.
 * On tablets, a title bar and search bar inside the layout take the place of the activity title
 * and the menu search view.
 */
package asia.keepdata.comlibrary.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.appcompat.widget.PopupMenu
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.adapter.BinderListAdapter
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.dataclass.CompareObjects
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.databinding.FragmentComListBinding
import asia.keepdata.comlibrary.databinding.ItemComListBinding
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.extensions.toString
import androidx.fragment.app.Fragment
import java.util.Date

/**
 * 1st Depth Binder :  "/MEMOCAT/.MEMO./[1st Depth Binder Name]"
 * 2nd Depth Binder :  "/MEMOCAT/.MEMO./[1st Depth Binder Name]/Year"
 * 3rd Depth Binder :  "/MEMOCAT/.MEMO./[1st Depth Binder Name]/Year/Month"
 */
class BinderListFragment : Fragment() {

    private val logger: Logger = Logger(javaClass.simpleName)
    /**
     * Path of the folder whose list is shown. Comparisons with this root literal decide between
     * top-level binder behaviour and in-binder behaviour throughout the class.
     */
    internal var currFolderId = "/MEMOCAT/.MEMO."    // initial path

    /**
     * Index into the four options built in showSortDialog, so the initial 3 selects update date
     * descending. It is handed to the adapter whenever the root list loads and is preselected in
     * the dialog.
     */
    internal var sortedID = 3
    /**
     * Created in onCreateView. Its readingType is the navigation state read by the click handler,
     * doBackFromReadMore, onPrepareOptionsMenu and dispBinderList.
     */
    internal lateinit var mBlAdapter: BinderListAdapter
    /**
     * Runs every folder and file request. Each caller sets the end listener right after starting
     * its request and reacts to the result there.
     */
    private lateinit var mFileAsync: FileAsyncModel
    internal lateinit var mBinding: FragmentComListBinding
    /**
     * Row offering older memos. addListFooter and removeListFooter attach and detach it according
     * to the browsing mode.
     */
    private lateinit var mFooterBinding: ItemComListBinding
    private lateinit var mPrefs: KpPreferences

    /**
     * Last search text; empty means no search is active. The search view's collapse handler reads
     * it to decide whether to reload. dispBinderList has a parameter with the same name that hides
     * this field inside it.
     */
    private var searchKey : String = ""

    companion object {
        /**
         * onCreate reads the path back from "folder_id" and force-unwraps it, so a fragment built
         * here must carry a non-null path.
         */
        @JvmStatic
        fun newInstance(binderFolderId: String) =
            BinderListFragment().apply {
                arguments = Bundle().apply {
                    putString("folder_id", binderFolderId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        // When there are no arguments, currFolderId keeps the root path and the top-level binder
        // list is shown.
        arguments?.let {
            currFolderId = it.getString("folder_id")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logger.d("onCreateView")
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not be
        // called.
        setHasOptionsMenu(true)

        mPrefs = KpPreferences(context!!)
        mFileAsync = FileAsyncModel(this)
        // Inflated without a parent because it is attached to the ListView later as a footer view.
        mFooterBinding = ItemComListBinding.inflate(inflater, null, false)
        mFooterBinding.tvBottom.run {
            text = createLinkSpannable(getString(R.string.label_read_old_memo))
            typeface = Typeface.DEFAULT_BOLD
        }
        // Inside a binder, the first load goes to the current month's folder. For example,
        // "/MEMOCAT/.MEMO./Work" becomes "/MEMOCAT/.MEMO./Work/yyyy/MM", filled with today's year
        // and month. At root the path is used as is.
        var fragArg = if (currFolderId == "/MEMOCAT/.MEMO.")
            currFolderId else "${currFolderId}/${toString(Date(), "yyyy/MM")}"
        // Passed on as binderName so tvDefault shows the binder name. At root, dispBinderList
        // ignores it and writes the first sorted binder's name instead.
        var orgTitle = if (currFolderId == "/MEMOCAT/.MEMO.")
            getString(R.string.menu_binder) else KpUtils.getCurrBinderName(currFolderId)
        mBinding = FragmentComListBinding.inflate(inflater, container, false)
        // Must run after mBinding is inflated, because it wires views inside that binding.
        if (OemDifference.isTablet()) {
            controlSearchBarForTab()
        }
        mBinding.tvNew.run {
            text = createLinkSpannable(getString(R.string.label_new_memo,">"))
        }
        // Without a link movement method, the ClickableSpan in tvNew would not receive taps.
        mBinding.tvNew.movementMethod = LinkMovementMethod.getInstance()
        mBinding.lSwipeRefresh.setColorSchemeColors(ResComm(context!!).colTeal600)
        mBinding.lSwipeRefresh.setOnRefreshListener {
            // The spinner is cleared at once, then the folder from the last completed load is
            // fetched again, with no title change.
            mBinding.lSwipeRefresh.isRefreshing = false
            dispBinderList(currFolderId)
        }
        mBinding.lvComList.run {
            itemsCanFocus = true
            // Starts empty; the first dispBinderList result fills it.
            mBlAdapter = BinderListAdapter(context, ArrayList<FolderInfo>())
            adapter = mBlAdapter
        }
        // The title argument is empty, so this first load leaves the activity or tablet title
        // unchanged.
        dispBinderList(fragArg, "", orgTitle)

        // Entries whose resource name begins with "/MEMOFILE" are files and are opened. Folders
        // are handled by mode: a year list leads to that year's months, a month list leads to that
        // month's memos, and any other mode opens the folder as a binder.
        mBinding.lvComList.setOnItemClickListener { parent, view, position, id ->
            val item = mBlAdapter.getItem(position)
            if (item.resourceName.startsWith("/MEMOFILE")) {
                dispBinderMemo(item)
            } else {
                when (mBlAdapter.readingType) {
                    KpConstants.ReadingType.OLD_YEARS -> {
                        mBlAdapter.readingType = KpConstants.ReadingType.OLD_MONTHS
                        val title = getString(R.string.title_by_month)
                        dispBinderList(item.resourceName, title)
                    }
                    KpConstants.ReadingType.OLD_MONTHS -> {
                        mBlAdapter.readingType = KpConstants.ReadingType.OLD_MEMO
                        // currFolderId is still the year folder here, so its last segment is the
                        // year. For example, ".../Work/YYYY" with the clicked item "MM" gives the
                        // title for YYYY/MM.
                        val path = currFolderId.split("/")
                        val title = getString(R.string.title_yyyy_mm,
                            path[path.size -1], item.fName)
                        dispBinderList(item.resourceName, title)
                    }
                    else -> {
                        // On tablets the binder replaces the right-pane fragment; on phones it
                        // opens in a separate activity.
                        if (OemDifference.isTablet()) {
                            fragmentManager!!.beginTransaction().replace(R.id.right_fragment_container,
                                newInstance(item.resourceName)).commit()
                        } else {
                            BaseSub2Activity.startChatOrBinder(this, KpConstants.OpenType.BINDER_MEMO_LIST,
                                item.fName, item.resourceName)
                        }
                    }
                }
            }
        }

        // Each item's menu button opens the per-item popup, built with the ListView's context.
        mBlAdapter.setMenuClickListener(object : BinderListAdapter.OnMenuClickListener {
            override fun onMenuClick(view: View, data: FolderInfo) {
                showListItemPopMenu(mBinding.lvComList.context, view, data)
            }
        })

        if (!OemDifference.isTablet()) {
            // Phones only. A message with what == 3 on this shared main-thread handler finishes
            // the activity. onDestroyView clears the handler again.
            KpUIHandler.changeFuncHandler = (object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        3 -> {
                            activity!!.finish()
                        }
                        else -> {}
                    }
                }
            })
        }
        return mBinding.root
    }

    /**
     * Sets up the tablet title and search bars. The right title button swaps the title bar for the
     * search bar. The go button shows only while the field has text, and after a focus change only
     * while it is also focused. Enter, go and cancel all lead into searchBinderList.
     */
    private fun controlSearchBarForTab() {
        val binding = mBinding
        binding.llTitleBar.visibility = View.VISIBLE
        binding.tvTitle.text = if (currFolderId == "/MEMOCAT/.MEMO.")
            getString(R.string.menu_binder) else KpUtils.getCurrBinderName(currFolderId)
        // Steps back one browsing level, or finishes the activity at the normal level.
        binding.iBtnTitleLeft.setOnClickListener { doBackFromReadMore() }
        binding.etSearch.hint = getString(R.string.hint_search_param, binding.tvTitle.text.toString())
        binding.iBtnTitleRight.setImageResource(OemDifference.searchIcon(false))
        binding.iBtnTitleRight.setOnClickListener {
            binding.llSearchBar.visibility = View.VISIBLE
            binding.llTitleBar.visibility = View.GONE
        }
        val searchBarText = binding.etSearch
        searchBarText.run {
            onFocusChangeListener = View.OnFocusChangeListener { _, isFocused ->
                binding.btnSearchGo.visibility =
                    if (binding.etSearch.text.toString().isEmpty() || !isFocused) View.GONE else View.VISIBLE
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    binding.btnSearchGo.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            // On Enter key-down with text, the search runs and the keyboard hides. Returning false
            // lets the EditText handle the key as well.
            setOnKeyListener(View.OnKeyListener { view, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_DOWN && binding.etSearch.text.toString().isNotEmpty()) {
                        searchBinderList(binding.etSearch.text.toString())
                        KpUtils.hideSoftInput(context, windowToken)
                    } else if (event.action == KeyEvent.ACTION_UP && binding.etSearch.text.toString().isEmpty()) {
                        view.cancelLongPress()
                    }
                }
                return@OnKeyListener false
            })
        }
        binding.btnSearchCancel.setOnClickListener {
            binding.llSearchBar.visibility = View.GONE
            binding.llTitleBar.visibility = View.VISIBLE
            // The text is cleared before the search call, so the empty key makes searchBinderList
            // reload the unfiltered current folder.
            binding.etSearch.text.clear()
            searchBinderList(binding.etSearch.text.toString())
            KpUtils.hideSoftInput(context!!, it.windowToken)
        }
        binding.btnSearchGo.setOnClickListener {
            searchBinderList(binding.etSearch.text.toString())
            KpUtils.hideSoftInput(context!!, it.windowToken)
        }
    }

    /**
     * An empty key reloads the current folder. At root, the adapter filters the already loaded
     * list locally. Inside a binder, the key is encoded with HttpUtils.encodeAll and sent with a
     * fresh request for the same folder.
     */
    private fun searchBinderList(key: String) {
        searchKey = key
        if (searchKey.isEmpty()) {
            dispBinderList(currFolderId)
            return
        }
        if (currFolderId == "/MEMOCAT/.MEMO.") {
            mBlAdapter.filterList(searchKey)
        } else {
            dispBinderList(currFolderId, "", "", HttpUtils.encodeAll(searchKey))
        }
    }

    /**
     * Called from onPrepareOptionsMenu, so the listeners are set again each time the menu is
     * prepared. Collapsing reloads the folder only if a search was active, and always resets
     * searchKey. Text changes do nothing; only a non-empty submit searches, then collapses and
     * unfocuses the view.
     */
    private fun setSearchView(searchMenuItem: MenuItem) {
        val searchView = searchMenuItem.actionView as SearchView
        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener{
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                logger.d("searchMenu - onMenuItemActionExpand")
                return true
            }
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                logger.d("searchMenu - onMenuItemActionCollapse")
                if (searchKey.isNotEmpty()) {
                    dispBinderList(currFolderId)
                } else {
                    searchView.clearFocus()
                }
                searchKey = ""
                return true
            }
        })
        searchView.run {
            queryHint = getString(R.string.search_hint)
            isSubmitButtonEnabled = false
            setIconifiedByDefault(true)
            onActionViewExpanded()
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (!query.isNullOrEmpty()) {
                        searchBinderList(query)
                        searchView.isIconified = false
                        searchView.onActionViewCollapsed()
                        searchView.clearFocus()
                    }
                    return false
                }
                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
        }
    }

    /**
     * Trace from the binder's month view: the footer goes to years at ".../Work", a year goes to
     * months at ".../Work/YYYY", and a month goes to memos at ".../Work/YYYY/MM". Back from memos
     * loads the parent ".../Work/YYYY" as months. Back from months loads ".../Work" as years. Back
     * from years returns to the current month in NORMAL mode. From NORMAL it finishes the
     * activity.
     */
    private fun doBackFromReadMore() {
        when(mBlAdapter.readingType) {
            KpConstants.ReadingType.OLD_YEARS -> {
                // readingType is set before the load, so the result handler treats this as NORMAL
                // and restores the header views and footer.
                mBlAdapter.readingType = KpConstants.ReadingType.NORMAL
                val title = KpUtils.getCurrBinderName(currFolderId)
                val fragArg = "${currFolderId}/${toString(Date(), "yyyy/MM")}"
                dispBinderList(fragArg, title, title)
            }
            KpConstants.ReadingType.OLD_MONTHS -> {
                mBlAdapter.readingType = KpConstants.ReadingType.OLD_YEARS
                val fragArg = UtilsFile.getParentPath(currFolderId)
                dispBinderList(fragArg, getString(R.string.title_by_year))
            }
            KpConstants.ReadingType.OLD_MEMO -> {
                mBlAdapter.readingType = KpConstants.ReadingType.OLD_MONTHS
                val fragArg = UtilsFile.getParentPath(currFolderId)
                dispBinderList(fragArg, getString(R.string.title_by_month))
            }
            else -> {
                activity!!.finish()
            }
        }
    }

    /**
     * The resource depends on OemDifference.isDataBasket. The search item is made visible here,
     * but onPrepareOptionsMenu decides its final state.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val menuId = if (OemDifference.isDataBasket)
            R.menu.for_com_list_databasket else R.menu.for_com_list
        inflater.inflate(menuId, menu)
        val searchMenuItem: MenuItem = menu.findItem(R.id.menu_search)
        searchMenuItem.setVisible(true)
    }

    /**
     * Runs again after dispBinderList calls invalidateOptionsMenu on phones, so sort (root only),
     * the close label and search visibility follow the latest load. Search is hidden in the year
     * and month lists.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item1 : MenuItem = menu.findItem(R.id.menu_sort)
        item1.isVisible = (currFolderId == "/MEMOCAT/.MEMO.")
        val item2 : MenuItem = menu.findItem(R.id.menu_close)
        item2.title = if (currFolderId == "/MEMOCAT/.MEMO.")
            getString(R.string.menu_to_home) else getString(R.string.menu_back)
        val item3: MenuItem = menu.findItem(R.id.menu_search)
        val menuVisible = mBlAdapter.readingType != KpConstants.ReadingType.OLD_YEARS
                && mBlAdapter.readingType != KpConstants.ReadingType.OLD_MONTHS
        item3.isVisible = menuVisible
        setSearchView(item3)
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns true for every item, including items not handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_sort -> {
                showSortDialog(context!!)
            }
            R.id.menu_close -> {
                if (currFolderId == "/MEMOCAT/.MEMO.") {
                    activity!!.finish()
                } else {
                    doBackFromReadMore()
                }
            }
        }
        return true
    }


    /**
     * Root binders get a rename entry. Entries inside a binder get the open entry, relabelled to
     * the display string. Delete is always shown and copy-to-clipboard always hidden. The listener
     * returns false for every item.
     */
    private fun showListItemPopMenu(context: Context, view: View, data: FolderInfo) {
        val menu = PopupMenu(context, view)
        menu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.pop_menu_open -> {
                    dispBinderMemo(data)
                }
                R.id.pop_menu_rename -> {
                    renameFolder(context, data)
                }
                R.id.menu_delete -> {
                    deleteFolderOrFiles(context, data)
                }
                else -> {}
            }
            return@OnMenuItemClickListener false
        })
        menu.inflate(R.menu.for_folder_list_item)
        if (currFolderId == "/MEMOCAT/.MEMO.") {
            menu.menu.findItem(R.id.pop_menu_rename).isVisible = true
        } else {
            menu.menu.findItem(R.id.pop_menu_open).run {
                isVisible = true
                title =  getString(R.string.menu_display)
            }
        }
        menu.menu.findItem(R.id.menu_delete).isVisible = true
        menu.menu.findItem(R.id.pop_menu_copy_to_clipboard).isVisible = false
        menu.show()
    }

    /**
     * Opens the file with the OPEN_FILE action. If the server answers 404 (not found) or 409
     * (conflict), the current folder list is fetched again.
     */
    private fun dispBinderMemo(data: FolderInfo) {
        mFileAsync.downloadFileAsync(data, KpConstants.ActionId.OPEN_FILE)
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                if (httpRet.statusCode == 404 || httpRet.statusCode == 409) {
                    dispBinderList(currFolderId)
                }
            }
        })
    }

    /**
     * Rename is offered only at root, so the request is made under the root path and the root list
     * reloads with the binder title afterwards. The input dialog starts with the current name, and
     * the entered name arrives as fileName.
     */
    private fun renameFolder(context: Context, data: FolderInfo) {
        val dialog = CommonDialog.showInputDialog(context, OemDifference.launcherIcon,
            R.string.title_rename_binder, data.fName)
        CommonDialog.setOnDialogClickListener(object :
            CommonDialog.OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                mFileAsync.apply {
                    renameFolderOrFileAsync("/MEMOCAT/.MEMO.", fileName, data)
                    setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener{
                        override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                            dispBinderList("/MEMOCAT/.MEMO.", getString(R.string.menu_binder))
                        }
                    })
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * The confirmation names the binder at root and uses a generic memo-folder label elsewhere.
     * Folders go through deleteFolderAsync and files through deleteFileAsync as a one-item list.
     * Either way, the current folder reloads when the request ends.
     */
    private fun deleteFolderOrFiles(context: Context, data: FolderInfo) {
        val actionId = KpConstants.ActionId.DELETE_FILE
        val type = if (currFolderId == "/MEMOCAT/.MEMO.") data.fName
        else getString(R.string.folder_memo)
        CommonDialog.showDeleteDialog(context, actionId, type)
        CommonDialog.setOnDialogClickListener(object :
            CommonDialog.OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                mFileAsync.apply {
                    if (data.isFolder) {
                        deleteFolderAsync(data)
                    } else {
                        deleteFileAsync(arrayListOf(data), actionId)
                    }
                    setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
                        override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                            dispBinderList(currFolderId)
                        }
                    })
                }
            }
        })
    }

    /**
     * The order of these strings defines the indexes: 0 name ascending, 1 name descending, 2 date
     * ascending, 3 date descending. The adapter sorts the loaded list at once, and the index is
     * kept for later root loads.
     */
    private fun showSortDialog(context: Context) {
        val sortedItems = arrayListOf(
            getString(R.string.sort_by_binder_name_asc),
            getString(R.string.sort_by_binder_name_desc),
            getString(R.string.sort_by_update_date_asc),
            getString(R.string.sort_by_update_date_desc))
        CommonDialog.showSingleChoiceDialog(context, R.string.menu_sort, sortedItems, sortedID,
        { dialog, which ->
            mBlAdapter.sortList(which)
            sortedID = which
            dialog.dismiss()
        })
    }

    /**
     * Root results reset readingType to NORMAL and remove the footer. The list is sorted with
     * CompareObjects.FileList("", 3) and handed to the adapter with sortedID, and tvDefault gets
     * the first binder's name. Other paths keep the returned order. Their header, footer and
     * hidden back button appear only in NORMAL mode. A non-empty title goes to the tablet title or
     * to the activity title, followed by a menu refresh.
     */
    private fun dispBinderList(
        binderResName: String, title: String = "", binderName: String = "", searchKey: String = "") {
        mFileAsync.getFolderListAsync(binderResName, searchKey)
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                if (binderResName == "/MEMOCAT/.MEMO.") {
                    mBlAdapter.readingType = KpConstants.ReadingType.NORMAL
                    mBinding.tvDefault.visibility = View.VISIBLE
                    mBinding.tvNew.visibility = View.VISIBLE
                    removeListFooter()
                    val sortedList = httpRet.folderList.sortedWith(CompareObjects.FileList("", 3))
                    mBlAdapter.setDataList(sortedList, sortedID)
                    // tvDefault also names the target binder for a new memo in
                    // createLinkSpannable, so at root new memos go to the first binder in this
                    // order.
                    if (sortedList.isNotEmpty()) mBinding.tvDefault.text = sortedList[0].fName
                } else {
                    // Non-root lists always get index 3 here rather than sortedID.
                    mBlAdapter.setDataList(httpRet.folderList, 3)
                    if (binderName.isNotEmpty()) {
                        mBinding.tvDefault.text = binderName
                    }
                    if (mBlAdapter.readingType == KpConstants.ReadingType.NORMAL) {
                        mBinding.tvDefault.visibility = View.VISIBLE
                        mBinding.tvNew.visibility = View.VISIBLE
                        addListFooter()
                        mBinding.iBtnTitleLeft.visibility = View.GONE
                    } else {
                        mBinding.tvDefault.visibility = View.GONE
                        mBinding.tvNew.visibility = View.GONE
                        removeListFooter()
                        if (OemDifference.isTablet()) mBinding.iBtnTitleLeft.visibility = View.VISIBLE
                    }
                }
                if (title.isNotEmpty()) {
                    if (OemDifference.isTablet()) {
                        mBinding.tvTitle.text = title
                    } else {
                        activity!!.title = title
                        activity!!.invalidateOptionsMenu()
                    }
                }
                // Stored only when the result arrives, so while a request is pending, currFolderId
                // still names the previously shown folder.
                currFolderId = binderResName
            }
        })
    }

    /** Add an item to the ListView footer */
    internal fun addListFooter() {
        // This footer is the only one the code adds, so any footer count above zero means it is
        // already attached. This guard prevents a second copy.
        if (mBinding.lvComList.footerViewsCount > 0) return
        mBinding.lvComList.addFooterView(mFooterBinding.root)
        mFooterBinding.root.setOnClickListener {
            mBlAdapter.readingType = KpConstants.ReadingType.OLD_YEARS
            if (OemDifference.isTablet()) {
                mBinding.llSearchBar.visibility = View.GONE
                mBinding.llTitleBar.visibility = View.VISIBLE
            }
            // The binder's root is rebuilt from the name KpUtils.getCurrBinderName returns. For
            // example, ".../Work/yyyy/MM" gives "/MEMOCAT/.MEMO./Work", whose children are the
            // year folders.
            val fragArg = "/MEMOCAT/.MEMO./${KpUtils.getCurrBinderName(currFolderId)}"
            val title = getString(R.string.title_by_year)
            dispBinderList(fragArg, title)
        }
    }

    /** Remove an item from the ListView footer */
    internal fun removeListFooter() {
        if (mBinding.lvComList.footerViewsCount > 0) {
            mBinding.lvComList.removeFooterView(mFooterBinding.root)
        }
    }

    /**
     * The whole text becomes one ClickableSpan. A tap opens the input screen for a new memo named
     * by KpUtils.makeFileName("mem") under "/MEMOFILE/.MEMO./<tvDefault text>/yyyy/MM" for the
     * current month. The target therefore depends on what dispBinderList last wrote into
     * tvDefault.
     */
    private fun  createLinkSpannable(highLightText: String): SpannableStringBuilder {
        val ss = SpannableStringBuilder(highLightText)
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                val title = context!!.getString(R.string.label_new_memo,"")
                val createPath = "/MEMOFILE/.MEMO./${mBinding.tvDefault.text}/${toString(Date(), "yyyy/MM")}"
                BaseInput1Activity.start(this@BinderListFragment, title,
                    KpConstants.OpenType.BINDER_MEMO, 0,
                    IntentInfo(KpUtils.makeFileName("mem"), "", "", createPath))
            }
        }, 0, highLightText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        // Releases the phone-only handler set in onCreateView, so it does not outlive this view.
        if (!OemDifference.isTablet()) {
            KpUIHandler.changeFuncHandler = null
        }
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("onActivityResult [requestCode : $requestCode] [resultCode : $resultCode]")
        when (requestCode) {
            1009 -> {
                // Temporary files are removed for every result code of this request, before the
                // no-change check.
                UtilsFile.deleteDirOrFiles(MyApplication.pathTemp, false)
                // 0 is Activity.RESULT_CANCELED, so the list is left as it is.
                if (resultCode == 0) {   // no change
                    return
                }
                val binderName = data?.extras?.get("Binder_Name") as String
                val currentName = KpUtils.getCurrBinderName(currFolderId)
                // If the binder was renamed, the binder segment right after the root is
                // replaced, e.g. "/MEMOCAT/.MEMO./Work/yyyy/MM" becomes
                // "/MEMOCAT/.MEMO./Jobs/yyyy/MM". The new name also becomes the title.
                if (currentName.isNotEmpty() && currentName != binderName) {
                    currFolderId = currFolderId.replaceFirst("/MEMOCAT/.MEMO./$currentName", "/MEMOCAT/.MEMO./$binderName")
                    dispBinderList(currFolderId, binderName, binderName)
                } else {
                    // When the name is unchanged or no binder name can be taken from the path, the
                    // same folder is simply fetched again.
                    dispBinderList(currFolderId)
                }
            }
        }
    }
}
