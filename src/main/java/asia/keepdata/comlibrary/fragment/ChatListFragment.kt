/*
 * Shows either the list of chat rooms or the messages of one room. Each list is loaded from the
 * server through FileAsyncModel and handed to ChatListAdapter. currFolderId names the folder on
 * screen and changes only when a load finishes. The adapter's readingType drives a drill-down from
 * years to months to messages, and doBackFromReadMore steps back up it. In a room's live month, a
 * Handler re-runs refreshChatRunnable every CHAT_PERIOD on a separate FileAsyncModel; paths that
 * leave that view, such as the archive, search, new chat and view teardown, clear chartAccessTime
 * and remove the callback. Phones use the options menu and a SearchView, while tablets wire an
 * in-layout title bar and search bar.
 */
package asia.keepdata.comlibrary.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseInput2Activity
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.adapter.ChatListAdapter
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.FragmentComListBinding
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.extensions.toString
import java.util.Date
import kotlin.jvm.JvmStatic

class ChatListFragment : Fragment() {
    private val logger = Logger(javaClass.simpleName)

    /**
     * Created in onCreateView; every listener below reads and changes views through it.
     */
    private lateinit var mBinding: FragmentComListBinding
    /**
     * readingType on the adapter doubles as the navigation state (NORMAL, OLD_YEARS, OLD_MONTHS,
     * OLD_MEMO) that clicks, back steps and menus all read.
     */
    private lateinit var mClAdapter: ChatListAdapter
    /**
     * Shared by the one-off requests: list loads, opening a message, members and delete. Each
     * caller starts its request and then sets the end listener on it.
     */
    private    lateinit var mFileAsync: FileAsyncModel
    /**
     * Separate instance used only by refreshChatRunnable, so polling requests and their listener
     * stay apart from those on mFileAsync.
     */
    private lateinit var mPollAsync: FileAsyncModel
    private lateinit var mPrefs: KpPreferences

    /**
     * "/CHATROOMLIST" marks the list of rooms, and each branch that compares against it treats
     * that value as the root. It is replaced with the requested path only when a dispChatList
     * result arrives.
     */
    private var currFolderId = "/CHATROOMLIST"
    /**
     * Last keyword from searchChatList; the SearchView collapse handler uses it to decide whether
     * to reload the unfiltered list. dispChatList has a parameter of the same name that shadows
     * this field.
     */
    private var searchKey = ""

    /**
     * Main-thread handler that schedules refreshChatRunnable; removeCallbacks on it is how polling
     * is cancelled.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // refresh interval of the chat list in milliseconds
        private const val CHAT_PERIOD = 5000L

        // Stores the folder id under ARG_FOLDER_ID so onCreate can restore it into currFolderId.
        // The tablet room click passes "/CHATROOM" plus a room's full path here.
        @JvmStatic
        fun newInstance(chatFolderId: String): ChatListFragment {
            return ChatListFragment().apply {
                arguments = Bundle().apply {
                    putString(KpConstants.ARG_FOLDER_ID, chatFolderId)
                }
            }
        }

        // Asks for confirmation, then looks up the attachment on the server and opens it by kind:
        // pictures in BaseInput1Activity, other files by download, folders in BaseSub1Activity. It
        // builds its own FileAsyncModel and reads none of this fragment's fields.
        @JvmStatic
        fun openAttachFile(fm: Fragment, attachFilePath: String) {
            val model = FileAsyncModel(fm)
            CommonDialog.showOpenFileDialog(
                fm.context!!,
                UtilsFile.getFileName(attachFilePath)
            )
            CommonDialog.setOnDialogClickListener(object :
                CommonDialog.OnDialogClickListener {
                override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                    // The lookup is started before the listener is attached.
                    model.getObjectInfoAsync(attachFilePath)
                    model.setOnThreadEndListener(object :
                        FileAsyncModel.OnThreadEndListener {
                        override fun onThreadEndResult(
                            httpRet: KpHttpRet,
                            localPath: String
                        ) {
                            // The same listener also receives the result of the downloadFileAsync
                            // call below on this model; a non-empty localPath ends handling here.
                            if (localPath.isNotEmpty()) {
                                return
                            }
                            // Only the first entry of the lookup is used; an empty list ends
                            // quietly.
                            val fInfo = httpRet.folderList.firstOrNull() ?: return
                            if (fInfo.isFile) {
                                when {
                                    // isPictureNoFvrt decides by file name; matching files go to
                                    // BaseInput1Activity as a one-item list with position 0.
                                    FileTypeAnalyzer.isPictureNoFvrt(fInfo.fName) -> {
                                        BaseInput1Activity.start(
                                            fm, 0,
                                            arrayListOf(fInfo)
                                        )
                                    }
                                    else -> {
                                        model.downloadFileAsync(
                                            fInfo,
                                            KpConstants.ActionId.OPEN_FILE
                                        )
                                    }
                                }
                            } else {
                                // Not a file, so the path is opened as a folder.
                                BaseSub1Activity.start(
                                    fm.context!!, 0,
                                    attachFilePath
                                )
                            }
                        }
                    })
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        // Restores the id stored by newInstance; without arguments currFolderId keeps
        // "/CHATROOMLIST".
        if (arguments != null) {
            currFolderId = arguments!!.getString(KpConstants.ARG_FOLDER_ID)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        logger.d("onCreateView")

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true)

        // Prefs and both async models are created before any listener below can use them.
        mPrefs = KpPreferences(context!!)
        mFileAsync = FileAsyncModel(this)
        mPollAsync = FileAsyncModel(this)

        // The rooms list loads as is. Inside a room, the first load targets the folder for the
        // current year and month, built by getChatFolderId from a yyyy/MM string.
        val chatFolderId =
            if (currFolderId == "/CHATROOMLIST") {
                currFolderId
            } else {
                KpUtils.getChatFolderId(currFolderId, Date().toString("yyyy/MM"))
            }

        mBinding = FragmentComListBinding.inflate(inflater, container, false)

        // Only tablets wire the in-layout title and search bar.
        if (OemDifference.isTablet()) {
            controlSearchBarForTab(chatFolderId)
        }

        mBinding.lSwipeRefresh.setColorSchemeColors(ResComm(context!!).colTeal600)
        // The spinner is turned off at once rather than when loading ends. The reload uses
        // currFolderId, which names the last finished load.
        mBinding.lSwipeRefresh.setOnRefreshListener {
            mBinding.lSwipeRefresh.isRefreshing = false
            dispChatList(currFolderId)
        }

        // The adapter starts empty and is filled by the first dispChatList callback.
        with(mBinding.lvComList) {
            itemsCanFocus = true
            mClAdapter = ChatListAdapter(context, arrayListOf())
            adapter = mClAdapter
            dispChatList(chatFolderId)

            // Row clicks either open a message or move one level down the archive, depending on
            // the row's resource name and the adapter's readingType.
            mClAdapter.clickListener = (object :
                ChatListAdapter.OnClickListener {
                override fun onClick(view: View, data: FolderInfo) {
                    when {
                        // Rows whose resourceName begins with "/CHATPLAIN" (case-sensitive) are
                        // messages and are opened directly.
                        data.resourceName.startsWith(
                            prefix = "/CHATPLAIN", ignoreCase = false
                        ) -> {
                            dispChatMessage(data)
                        }
                        else -> {
                            // readingType advances before the request is sent, so the state
                            // already names the level being loaded.
                            when (mClAdapter.readingType) {
                                KpConstants.ReadingType.OLD_YEARS -> {
                                    mClAdapter.readingType = (KpConstants.ReadingType.OLD_MONTHS)
                                    dispChatList(data.resourceName, getString(R.string.title_by_month))
                                }
                                KpConstants.ReadingType.OLD_MONTHS -> {
                                    mClAdapter.readingType = (KpConstants.ReadingType.OLD_MEMO)
                                    // The title joins the last segment of currFolderId, the year
                                    // folder whose months are listed, with the clicked month's
                                    // name; for example, currFolderId "/a/b/Y" gives Y.
                                    val rName = currFolderId.split("/")
                                    val title = getString(
                                        R.string.title_yyyy_mm, rName[rName.size - 1], data.fName
                                    )
                                    dispChatList(data.resourceName, title)
                                }
                                else -> {
                                    // NORMAL and OLD_MEMO both reach this branch and open the
                                    // clicked entry as a room by prefixing its full path with
                                    // "/CHATROOM".
                                    val chatResName = String.format("/CHATROOM%s", data.fullPath)
                                    // On tablets the room replaces the right pane with a new
                                    // instance of this fragment; on phones a separate activity
                                    // hosts it.
                                    if (OemDifference.isTablet()) {
                                        fragmentManager!!.beginTransaction()
                                            .replace(
                                                R.id.right_fragment_container,
                                                newInstance(chatResName))
                                            .commit()
                                    } else {
                                        BaseSub2Activity.startChatOrBinder(
                                            this@ChatListFragment,
                                            KpConstants.OpenType.CHAT_MESSAGE_LIST,
                                            data.fName, chatResName)
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onMenuClick(
                    view: View,
                    data: FolderInfo,
                    hasReadContinue: Boolean
                ) {
                    // The popup's items depend on whether the rooms list or a room is shown.
                    showListItemPopMenu(context, view, data, hasReadContinue)
                }

                override fun onAttachOpen(view: View, attachFilePath: String) {
                    openAttachFile(this@ChatListFragment, attachFilePath)
                }
            })
        }

        // Enters the archive at the year level and, on tablets, closes any open search bar.
        mBinding.btnReadOld.setOnClickListener { view ->
            mClAdapter.readingType = KpConstants.ReadingType.OLD_YEARS
            if (OemDifference.isTablet()) {
                mBinding.llSearchBar.visibility = View.GONE
                mBinding.llTitleBar.visibility = View.VISIBLE
            }
            // When currFolderId is <room>/yyyy/MM, as doBackFromReadMore builds it, the
            // grandparent is the room folder whose children are years.
            val parentPath = UtilsFile.getParentParentPath(currFolderId)
            dispChatList(parentPath, getString(R.string.title_by_year))
        }

        // Phones only: a shared handler lets another screen ask this one to close. Message 1
        // finishes the host activity and 0 does nothing; onDestroyView resets it to null.
        if (!OemDifference.isTablet()) {
            KpUIHandler.changeFuncHandler = (object : android.os.Handler(
                Looper.getMainLooper()
            ) {
                override fun handleMessage(msg: android.os.Message) {
                    when (msg.what) {
                        0 -> {
                        }
                        1 -> {
                            activity!!.finish()
                        }
                    }
                }
            })
        }
        return mBinding.root
    }

    override fun onStart() {
        logger.d("onStart")
        super.onStart()
    }

    override fun onResume() {
        logger.d("onResume")
        super.onResume()
    }

    /**
     * Wires the tablet title bar and search bar. The left button adds a message in NORMAL mode and
     * steps back otherwise. The right button swaps the title bar for the search bar, and the
     * search field runs searchChatList on Enter or the go button.
     */
    private fun controlSearchBarForTab(chatFolderId: String) {
        mBinding.llTitleBar.visibility = View.VISIBLE
        mBinding.tvTitle.text =
            if (currFolderId == "/CHATROOMLIST") {
                getString(R.string.title_chat_room)
            } else {
                KpUtils.getChatRoomName(chatFolderId)
            }
        val iBtnTitleLeft = mBinding.iBtnTitleLeft
        // Hidden for the rooms list. Inside a room it starts with the add-message icon, which
        // viewFooterVisibility later switches to match readingType.
        iBtnTitleLeft.visibility =
            if (currFolderId == "/CHATROOMLIST") {
                View.GONE
            } else {
                iBtnTitleLeft.setImageResource(R.mipmap.ic_add_message_for_tab)
                View.VISIBLE
            }
        iBtnTitleLeft.setOnClickListener { _ ->
            if (mClAdapter.readingType == KpConstants.ReadingType.NORMAL) {
                // Clearing chartAccessTime and removing the callback together stop polling before
                // the new-chat screen starts.
                mPrefs.chartAccessTime = ""
                handler.removeCallbacks(refreshChatRunnable)
                val strTitle = getString(R.string.title_new_chat)
                BaseInput2Activity.start(
                    this,
                    strTitle,
                    KpConstants.OpenType.CHAT_MEMO,
                    0,
                    IntentInfo(KpUtils.makeFileName("chat"), "", "", currFolderId)
                )
            } else {
                doBackFromReadMore()
            }
        }
        // The hint is built from the title as it reads now, so later title changes do not update
        // it.
        val task = mBinding.tvTitle.text.toString()
        val strSearch = getString(R.string.hint_search_param, task)
        mBinding.etSearch.hint = strSearch

        mBinding.iBtnTitleRight.setImageResource(OemDifference.searchIcon(false))
        // Opening the search bar also stops polling.
        mBinding.iBtnTitleRight.setOnClickListener { _ ->
            mBinding.llSearchBar.visibility = View.VISIBLE
            mBinding.llTitleBar.visibility = View.GONE
            mPrefs.chartAccessTime = ""
            handler.removeCallbacks(refreshChatRunnable)
        }

        with(mBinding.etSearch) {
            // The go button shows only while the field has focus and text. The TextWatcher below
            // re-checks on each edit without looking at focus.
            setOnFocusChangeListener { _, hasFocus ->
                mBinding.btnSearchGo.visibility =
                    if ((mBinding.etSearch.text.toString().isEmpty()) || !hasFocus) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    mBinding.btnSearchGo.visibility = if (s.toString().isEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            // Enter searches on key down when the field has text; on key up with empty text the
            // long press is cancelled. Returning false leaves the key to default handling.
            setOnKeyListener { view, keyCode, event ->
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (KeyEvent.ACTION_DOWN == event.action) {
                        if (mBinding.etSearch.text.toString().isNotEmpty()) {
                            searchChatList(mBinding.etSearch.text.toString())
                            KpUtils.hideSoftInput(this@with.context, this@with.windowToken)
                        }
                    } else if (KeyEvent.ACTION_UP == event.action) {
                        if (mBinding.etSearch.text.toString().isEmpty()) {
                            view.cancelLongPress()
                        }
                    }
                }
                false
            }
        }
        with(mBinding.btnSearchCancel) {
            setOnClickListener { view ->
                mBinding.llSearchBar.visibility = View.GONE
                mBinding.llTitleBar.visibility = View.VISIBLE
                // Clearing the text first makes searchChatList reload the unfiltered list.
                mBinding.etSearch.text.clear()
                searchChatList(mBinding.etSearch.text.toString())
                KpUtils.hideSoftInput(this@ChatListFragment.context!!, view.windowToken)
            }
        }
        mBinding.btnSearchGo.setOnClickListener { view ->
            searchChatList(mBinding.etSearch.text.toString())
            KpUtils.hideSoftInput(context!!, view.windowToken)
        }
    }

    /**
     * An empty keyword reloads the current folder. The rooms list is filtered locally by the
     * adapter. Inside a room, the keyword is encoded with HttpUtils.encodeAll and sent with the
     * folder request, and that filtered load stops polling in dispChatList.
     */
    private fun searchChatList(keyword: String) {
        searchKey = keyword
        if (searchKey.isEmpty()) {
            dispChatList(currFolderId)
        } else {
            if (currFolderId == "/CHATROOMLIST") {
                mClAdapter.filterList(searchKey)
            } else {
                dispChatList(currFolderId, searchKey = HttpUtils.encodeAll(searchKey))
            }
        }
    }

    /**
     * Configures the phone action-bar SearchView. It is called from onPrepareOptionsMenu, so the
     * listeners are set again each time the menu is prepared.
     */
    private fun setSearchView(searchMenuItem: MenuItem) {
        val searchView = searchMenuItem.actionView as SearchView
        searchMenuItem.setOnActionExpandListener(object :
            MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                logger.d("searchMenu - onMenuItemActionExpand")
                return true
            }
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                logger.d("searchMenu - onMenuItemActionCollapse")
                // Collapsing after a search reloads the unfiltered list; otherwise only focus is
                // dropped. searchKey is reset either way.
                if (searchKey.isNotEmpty()) {
                    dispChatList(currFolderId)
                } else {
                    searchView.clearFocus()
                }
                searchKey = ""
                return true
             }
        })
        val strSetHint = getString(R.string.search_hint)
        searchView.run {
            queryHint = strSetHint
            isSubmitButtonEnabled = false
            isIconifiedByDefault = true
            onActionViewExpanded()
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Null or empty submits are ignored; a real query searches and collapses the
                    // view. Returning false leaves the submit to SearchView's default handling.
                    if (!query.isNullOrEmpty()) {
                        searchChatList(query)
                        isIconified = false
                        onActionViewCollapsed()
                        clearFocus()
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
     * Moves one level back up the archive: OLD_MEMO to OLD_MONTHS, OLD_MONTHS to OLD_YEARS, and
     * OLD_YEARS to the current month. From NORMAL it finishes the activity.
     */
    private fun doBackFromReadMore() {
        when (mClAdapter.readingType) {
            KpConstants.ReadingType.OLD_MEMO -> {
                mClAdapter.readingType =
                    KpConstants.ReadingType.OLD_MONTHS
                // currFolderId is the month folder here, so its parent lists that year's months.
                val parentPath = UtilsFile.getParentPath(currFolderId)
                dispChatList(parentPath, getString(R.string.title_by_month))
            }
            KpConstants.ReadingType.OLD_MONTHS -> {
                mClAdapter.readingType =
                    KpConstants.ReadingType.OLD_YEARS
                val parentPath = UtilsFile.getParentPath(currFolderId)
                dispChatList(parentPath, getString(R.string.title_by_year))
            }
            KpConstants.ReadingType.OLD_YEARS -> {
                mClAdapter.readingType =
                    KpConstants.ReadingType.NORMAL
                // At this level currFolderId is the room folder. Appending the current yyyy/MM
                // returns to the live month, where dispChatList schedules polling again.
                val chatFolderId =
                    String.format(
                        "%s/%s",
                        currFolderId,
                        Date().toString("yyyy/MM")
                    )
                dispChatList(chatFolderId, KpUtils.getChatRoomName(currFolderId))
            }
            else -> {
                activity!!.finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu resource depends on OemDifference.isDataBasket. Sort is hidden and search shown
        // here, though onPrepareOptionsMenu may hide search again.
        inflater.inflate(
            if (OemDifference.isDataBasket) {
                R.menu.for_com_list_databasket
            } else {
                R.menu.for_com_list
            }, menu
        )
        menu.findItem(R.id.menu_sort).isVisible = false
        menu.findItem(R.id.menu_search).isVisible = true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.menu_close).title =
            if (currFolderId == "/CHATROOMLIST") {
                getString(R.string.menu_to_home)
            } else {
                getString(R.string.menu_back)
            }
        // Adding a message is offered only inside a room and only in NORMAL mode.
        menu.findItem(R.id.menu_add_message).isVisible =
            (currFolderId != "/CHATROOMLIST")
                    && (mClAdapter.readingType ==
                    KpConstants.ReadingType.NORMAL)
        menu.findItem(R.id.menu_search).let {
            // Search is hidden while browsing years or months.
            it.isVisible = mClAdapter.readingType != KpConstants.ReadingType.OLD_YEARS &&
                    mClAdapter.readingType != KpConstants.ReadingType.OLD_MONTHS
            setSearchView(it)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add_message -> {
                mPrefs.chartAccessTime = ""
                handler.removeCallbacks(refreshChatRunnable)
                val strTitle = getString(R.string.title_new_chat)
                BaseInput2Activity.start(
                    this,
                    strTitle,
                    KpConstants.OpenType.CHAT_MEMO,
                    0,
                    IntentInfo(KpUtils.makeFileName("chat"), "", "", currFolderId)
                )
            }
            R.id.menu_close -> {
                // At the rooms list, Close finishes the activity; inside a room it acts as one
                // back step.
                if (currFolderId == "/CHATROOMLIST") {
                    activity!!.finish()
                } else {
                    doBackFromReadMore()
                }
            }
        }
        // Returns true for every item, including ones not handled above.
        return true
    }

    /**
     * Builds the popup for one row. At the rooms list, Open shows the members. In a room, Open
     * becomes read-more and appears only if hasReadContinue, and Delete appears only for rows the
     * current user owns.
     */
    private fun showListItemPopMenu(
        context: Context,
        view: View,
        data: FolderInfo,
        hasReadContinue: Boolean
    ) {
        val menu = PopupMenu(context, view)
        menu.inflate(R.menu.for_folder_list_item)
        if(currFolderId == "/CHATROOMLIST") {
            menu.menu.findItem(R.id.pop_menu_open).isVisible = true
            menu.menu.findItem(R.id.pop_menu_open).title = getString(R.string.pop_menu_chat_member)
        } else {
            menu.menu.findItem(R.id.pop_menu_open).isVisible = hasReadContinue
            menu.menu.findItem(R.id.pop_menu_open).title = getString(R.string.pop_menu_read_more)
            menu.menu.findItem(R.id.menu_delete).isVisible = data.isOwner(mPrefs.userId)
            menu.menu.findItem(R.id.pop_menu_copy_to_clipboard).title =
                getString(R.string.menu_copy)
        }
        menu.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.pop_menu_open -> {
                    if (currFolderId == "/CHATROOMLIST") {
                        dispChatMember(context, data)
                    } else {
                        dispChatMessage(data)
                    }
                }
                R.id.pop_menu_copy_to_clipboard -> {
                    // At the rooms list, Copy puts the room's display path under "/SHAREFOLDER" on
                    // the clipboard. In a room it copies the first element of the pair returned by
                    // getChatContent(fName).
                    val chatInfo: String =
                        if (currFolderId == "/CHATROOMLIST") {
                            KpUtils.getDispFilePath(
                                context, "/SHAREFOLDER", data.fullPath
                            )
                        } else {
                            val msgInfo = KpUtils.getChatContent(data.fName)
                            msgInfo.first
                        }
                    KpUtils.copyToClipboard(context, chatInfo)
                }
                R.id.menu_delete -> {
                    deleteChat(context, data)
                }
            }
            // Returning false reports the click as not consumed.
            false
        }
        menu.show()
    }

    /**
     * Fetches the members of the room at data.fullPath and shows their user names in a list
     * dialog; an empty result still opens the dialog.
     */
    private fun dispChatMember(context: Context, data: FolderInfo) {
        mFileAsync.getChatMemberListAsync(data.fullPath)
        mFileAsync.setOnThreadEndListener(object :
            FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(
                httpRet: KpHttpRet,
                localPath: String
            ) {
                val memberList = ArrayList<String>()
                for (member in httpRet.memberList) {
                    memberList.add(member.userName)
                }
                CommonDialog.showListDialog(
                    context, R.string.title_chat_member,
                    memberList
                )
            }
        })
    }

    /**
     * Downloads the message file to open it. HTTP 404 (Not Found) or 409 (Conflict) makes it
     * reload the current list.
     */
    private fun dispChatMessage(data: FolderInfo) {
        mFileAsync.downloadFileAsync(data, KpConstants.ActionId.OPEN_FILE)
        mFileAsync.setOnThreadEndListener(object :
            FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(
                httpRet: KpHttpRet,
                localPath: String
            ) {
                if (httpRet.statusCode == 404 || httpRet.statusCode == 409) {
                    dispChatList(currFolderId)
                }
            }
        })
    }

    /**
     * Asks for confirmation, deletes the single row, then reloads the current list whatever the
     * result.
     */
    private fun deleteChat(context: Context, data: FolderInfo) {
        val actionId = KpConstants.ActionId.DELETE_FILE
        CommonDialog.showDeleteDialog(
            context, actionId, getString(R.string.folder_memo))
        CommonDialog.setOnDialogClickListener(object :
            CommonDialog.OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                mFileAsync.deleteFileAsync(arrayListOf(data), actionId)
                mFileAsync.setOnThreadEndListener(object :
                    FileAsyncModel.OnThreadEndListener {
                    override fun onThreadEndResult(
                        httpRet: KpHttpRet,
                        localPath: String
                    ) {
                        dispChatList(currFolderId)
                    }
                })
            }
        })
    }

    /**
     * Central loader. It requests the children of chatResName, optionally filtered by searchKey,
     * and drops deleted entries. It then fills the adapter, starts or stops polling, updates the
     * title, and finally records chatResName as currFolderId.
     */
    private fun dispChatList(
        chatResName: String,
        title: String = "",
        searchKey: String = ""
    ) {
        // Only the first "/SHAREFOLDER" in the path is replaced by "/CHATROOM" for the request;
        // currFolderId later keeps the unreplaced chatResName.
        mFileAsync.getFolderListAsync(
            chatResName.replaceFirst(
                "/SHAREFOLDER", "/CHATROOM"
            ),
            searchKey
        )
        mFileAsync.setOnThreadEndListener(object :
            FileAsyncModel.OnThreadEndListener {

            override fun onThreadEndResult(
                httpRet: KpHttpRet,
                localPath: String
            ) {
                // Rooms list: readingType is reset to NORMAL and entries whose fullPath contains
                // ".Trash." are dropped. This branch schedules no polling.
                if (chatResName == "/CHATROOMLIST") {
                    mClAdapter.readingType =
                        KpConstants.ReadingType.NORMAL
                    val tempList =
                        httpRet.folderList.map { it }.toMutableList()
                    val folderList = arrayListOf<FolderInfo>()
                    for (data in tempList) {
                        if (!(data.fullPath.contains(".Trash."))) {
                            folderList.add(data)
                        }
                    }
                    mClAdapter.setDataList(folderList, 3)
                } else {
                    val tempList =
                        httpRet.folderList.map { it }.toMutableList()
                    val folderList = arrayListOf<FolderInfo>()
                    for (data in tempList) {
                        // Inside a room, entries whose name starts with
                        // "DELETEED_RESNAME_CHATPLAIN_" are dropped.
                        if (!(data.fName.startsWith("DELETEED_RESNAME_CHATPLAIN_"))) {
                            folderList.add(data)
                        }
                    }
                    mClAdapter.setDataList(folderList, 3)
                    // searchKey here is the parameter, not the field. Polling is rescheduled only
                    // for an unfiltered NORMAL list, and any pending run is removed first so only
                    // one is queued. Archive levels and filtered searches stop polling and clear
                    // chartAccessTime instead.
                    if (mClAdapter.readingType == KpConstants.ReadingType.NORMAL
                        && searchKey.isEmpty()) {
                        handler.removeCallbacks(refreshChatRunnable)
                        handler.postDelayed(refreshChatRunnable, CHAT_PERIOD)
                    } else {
                        mPrefs.chartAccessTime = ""
                        handler.removeCallbacks(refreshChatRunnable)
                    }
                    viewFooterVisibility(mClAdapter.readingType)
                }
                // An empty title keeps the current one. Phones also invalidate the options menu so
                // onPrepareOptionsMenu re-evaluates the items for the new state.
                if (title.isNotEmpty()) {
                    if (OemDifference.isTablet()) {
                        mBinding.tvTitle.text = title
                    } else {
                        activity!!.title = title
                        activity!!.invalidateOptionsMenu()
                    }
                }
                // This is set last, so while a load is pending, currFolderId still names the
                // previous folder. Swipe refresh, searches and back steps all work from that
                // value.
                currFolderId = chatResName
            }
        })
    }

    private val refreshChatRunnable: Runnable = object : Runnable {
        override fun run() {
            logger.d("refreshChatRunnable" + Date())
            // An empty chartAccessTime ends the loop, because the repost at the end is skipped.
            // This class only ever clears the value, so polling continues only while it holds a
            // non-empty one.
            if (mPrefs.chartAccessTime.isNullOrEmpty())
                return // stop refresh list
            // Requests currFolderId with chartAccessTime as the last argument on mPollAsync,
            // leaving mFileAsync's listener untouched.
            mPollAsync.getFolderListAsync(
                currFolderId.replaceFirst(
                    "/SHAREFOLDER", "/CHATROOM"
                ),
                "",
                "",
                mPrefs.chartAccessTime
            )
            mPollAsync.setOnThreadEndListener(object :
                FileAsyncModel.OnThreadEndListener {
                override fun onThreadEndResult(
                    httpRet: KpHttpRet,
                    localPath: String
                ) {
                    // An empty poll result leaves the list as is; otherwise the entries go to
                    // setDataList with the extra true argument that full loads do not pass.
                    if (httpRet.folderList.isEmpty()) {
                        return
                    }
                    mClAdapter.setDataList(httpRet.folderList, 3, true)
                }
            })
            // Reposts itself every CHAT_PERIOD (5000 ms) right after sending, without waiting for
            // the response.
            handler.postDelayed(this, CHAT_PERIOD)
        }
    }

    /**
     * The read-old button and its divider show only in NORMAL mode. On tablets, the title-bar left
     * icon switches between add-message and back to match what its click does in
     * controlSearchBarForTab.
     */
    internal fun viewFooterVisibility(readingType: KpConstants.ReadingType) {
        val visibility = if (readingType == KpConstants.ReadingType.NORMAL) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mBinding.vBottomLine.visibility = visibility
        mBinding.btnReadOld.visibility = visibility
        if (OemDifference.isTablet()) {
            mBinding.iBtnTitleLeft.setImageResource(
                if (readingType == KpConstants.ReadingType.NORMAL) {
                    R.mipmap.ic_add_message_for_tab
                } else {
                    R.mipmap.ic_btn_back
                }
            )
        }
    }

    override fun onPause() {
        logger.d("onPause")
        super.onPause()
    }

    override fun onStop() {
        logger.d("onStop")
        super.onStop()
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        // On phones, drops the shared close handler set in onCreateView.
        if (!OemDifference.isTablet()) {
            KpUIHandler.changeFuncHandler = null
        }
        // Stops polling so no queued refresh runs after the view is gone.
        mPrefs.chartAccessTime = ""
        handler.removeCallbacks(refreshChatRunnable)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("onActivityResult [requestCode : $requestCode] [resultCode : $resultCode]")
        // For request code 1009, empties MyApplication.pathTemp and reloads the current list.
        if (requestCode == 1009) {
            UtilsFile.deleteDirOrFiles(MyApplication.pathTemp, false)
            dispChatList(currFolderId)
        }
    }
}
