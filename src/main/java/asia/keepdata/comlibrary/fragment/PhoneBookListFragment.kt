package asia.keepdata.comlibrary.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TabHost
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.adapter.PhoneBookListAdapter
import asia.keepdata.comlibrary.adapter.PhoneGroupListAdapter
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpPrefsCallType
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentPhoneBookListBinding
import asia.keepdata.comlibrary.databinding.ItemTabViewBinding
import asia.keepdata.comlibrary.dataclass.OtherAppInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.comlibrary.httpclass.OtherAsyncModel
import asia.keepdata.comlibrary.service.CallLogThread
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo
import asia.keepdata.realmlibrary.KpRealm

/**
 * The phone book: a tab of contacts and a tab of phone groups, arranged by share range. A row opens
 * the entry screen for view or edit, its menu also dials a number through the call methods of
 * KpPrefsCallType, writes a mail, or deletes the entry.
 */
class PhoneBookListFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)

    private lateinit var mBinding: FragmentPhoneBookListBinding
    private lateinit var mPrefs: KpPreferences
    private lateinit var mPbAdapter: PhoneBookListAdapter
    private lateinit var mPbgAdapter: PhoneGroupListAdapter

    /**
     * Used when the fragment is created without arguments.
     */
    private var mOpenType = KpConstants.OpenType.PB_LIST

    // The lists as the server sent them; the adapters get them filtered by the search key.
    private var mPhoneList: List<PhoneBookInfo> = listOf()
    private var mGroupList: List<PhoneBookInfo> = listOf()
    private var mBusyoList: ArrayList<FolderInfo> = arrayListOf()
    private var mSearchKey = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            mOpenType = bundle.getSerializable(ARG_OPEN_TYPE) as KpConstants.OpenType
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        logger.d("onCreateView")

        mPrefs = KpPreferences(requireContext())
        mPbAdapter = PhoneBookListAdapter(requireContext())
        mPbgAdapter = PhoneGroupListAdapter(requireContext())

        mBinding = FragmentPhoneBookListBinding.inflate(inflater, container, false)

        initTabHost(mBinding.pbTabHost)

        mBinding.lvPbList.adapter = mPbAdapter
        mBinding.lvPbList.setOnItemClickListener { _, _, position, _ ->
            dispPhoneBook(mPbAdapter.getItem(position))
        }
        mPbAdapter.menuClickListener = object : PhoneBookListAdapter.OnMenuClickListener {
            override fun onMenuClick(view: View, data: PhoneBookInfo) {
                showListItemPopMenu(view.context, view, data)
            }
        }

        // The adapter draws its own expanded and collapsed marks.
        mBinding.lvPbgList.setGroupIndicator(null)
        mBinding.lvPbgList.setAdapter(mPbgAdapter)
        mBinding.lvPbgList.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            dispPhoneBook(mPbgAdapter.getChild(groupPosition, childPosition))
            true
        }
        mPbgAdapter.menuClickListener = object : PhoneGroupListAdapter.OnMenuClickListener {
            override fun onMenuClick(view: View, data: PhoneBookInfo) {
                showListItemPopMenu(view.context, view, data)
            }
        }

        mBinding.btnCreate.setOnClickListener {
            // The new entry is a group on the group tab and a contact on the contact tab.
            if (mBinding.pbTabHost.currentTab == TAB_GROUP) {
                openPhoneBook(getString(R.string.pb_list_title_new_group), 0, PhoneBookInfo(isNewGroup = true))
            } else {
                openPhoneBook(getString(R.string.pb_list_title_new_contact), 0, PhoneBookInfo())
            }
        }

        // Tablets have no action bar over the left tab, so the reload sits in this menu.
        if (OemDifference.isTablet()) {
            mBinding.btnMenuForTab.visibility = View.VISIBLE
            mBinding.btnMenuForTab.setOnClickListener { view ->
                PopupMenu(view.context, view).let { popMenu ->
                    popMenu.menu.add(0, MENU_RELOAD, 0, R.string.pb_list_menu_reload)
                    popMenu.setOnMenuItemClickListener {
                        if (it.itemId == MENU_RELOAD) dispPhoneBookList()
                        false
                    }
                    popMenu.show()
                }
            }
        } else {
            mBinding.btnMenuForTab.visibility = View.GONE
        }

        initSearchBar()

        // The share folders are the busyo groups of the group tab.
        getBusyoList()
        dispPhoneBookList()

        if (!OemDifference.isTablet()) {
            KpUIHandler.changeFuncHandler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    // Message 7: the server switched the phone book off, so the screen closes.
                    when (msg.what) {
                        7 -> activity?.finish()
                    }
                }
            }
        }

        return mBinding.root
    }

    private fun initTabHost(tabHost: TabHost) {
        tabHost.setup()
        tabHost.addTab(createTabSpec(tabHost, TAB_CONTACT, OemDifference.iconPhonebook,
            getString(R.string.title_phone_book), R.id.lvPbList))
        tabHost.addTab(createTabSpec(tabHost, TAB_GROUP, OemDifference.iconPbGroup,
            getString(R.string.label_phone_group), R.id.lvPbgList))
        mBinding.txtGroupName.text = getString(R.string.title_phone_book)
        tabHost.setOnTabChangedListener { tabId ->
            mBinding.txtGroupName.text = if (tabId.toInt() == TAB_GROUP) {
                getString(R.string.label_phone_group)
            } else {
                getString(R.string.title_phone_book)
            }
            KpUtils.hideSoftInput(requireContext(), tabHost.windowToken)
        }
    }

    private fun createTabSpec(tabHost: TabHost, tabId: Int, iconResId: Int, label: String,
                              contentId: Int): TabHost.TabSpec {
        val tabView = ItemTabViewBinding.inflate(LayoutInflater.from(tabHost.context))
        tabView.tabItemIcon.setImageResource(iconResId)
        tabView.tabItemText.text = label
        return tabHost.newTabSpec(tabId.toString()).setIndicator(tabView.root).setContent(contentId)
    }

    private fun initSearchBar() {
        val binding = mBinding
        binding.etSearch.hint = getString(R.string.hint_search_param, getString(R.string.title_phone_book))
        binding.btnSearch.setImageResource(OemDifference.searchIcon(false))
        binding.btnSearch.setOnClickListener {
            binding.llSearchBar.visibility = View.VISIBLE
            binding.llButtonsBar.visibility = View.GONE
        }
        binding.btnSearchGo.visibility = View.GONE
        binding.etSearch.run {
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
            // Returning false lets the EditText still handle the key.
            setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    searchPhoneBook(binding.etSearch.text.toString())
                    KpUtils.hideSoftInput(context, windowToken)
                }
                return@OnKeyListener false
            })
        }
        binding.btnSearchCancel.setOnClickListener {
            binding.llSearchBar.visibility = View.GONE
            binding.llButtonsBar.visibility = View.VISIBLE
            binding.etSearch.text.clear()
            // The cleared key shows the whole lists again.
            searchPhoneBook("")
            KpUtils.hideSoftInput(requireContext(), it.windowToken)
        }
        binding.btnSearchGo.setOnClickListener {
            searchPhoneBook(binding.etSearch.text.toString())
            KpUtils.hideSoftInput(requireContext(), it.windowToken)
        }
    }

    private fun searchPhoneBook(key: String) {
        mSearchKey = key
        setAdapterData()
    }

    /**
     * Hands both lists to their adapters, keeping only the entries that hold the search key in a
     * name, reading, company, number or mail address. An empty key keeps everything.
     */
    private fun setAdapterData() {
        val key = mSearchKey
        mPbAdapter.setDataList(mPhoneList.filter { key.isEmpty() || isMatched(it, key) })
        mPbgAdapter.setDataList(mGroupList.filter { key.isEmpty() || isMatched(it, key) }, mBusyoList)
    }

    private fun isMatched(data: PhoneBookInfo, key: String): Boolean {
        val values = arrayListOf(data.topName, data.nameKana, data.company, data.organize, data.groupDetail)
        values.addAll(data.phoneNumberList())
        values.addAll(data.mailList())
        return values.any { it.contains(key, true) }
    }

    /**
     * Reads the contacts and the groups from the server.
     */
    internal fun dispPhoneBookList() {
        readPbList("PHONEBOOK") { mPhoneList = it }
        readPbList("PHONEBOOKGROUP") { mGroupList = it }
    }

    /**
     * Reads one list (PHONEBOOK or PHONEBOOKGROUP), hands it to keep and redraws.
     */
    private fun readPbList(listType: String, keep: (List<PhoneBookInfo>) -> Unit) {
        val httpModel = OtherAsyncModel(this)
        httpModel.getPbListAsync(listType)
        httpModel.setOnThreadEndListener(object : OtherAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet) {
                keep(httpRet.pbList)
                setAdapterData()
            }
        })
    }

    private fun getBusyoList() {
        val fileModel = FileAsyncModel(this)
        fileModel.getFolderListAsync("/SHAREFOLDER", "")
        fileModel.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                mBusyoList = ArrayList(httpRet.folderList.sortedBy { it.fName })
                setAdapterData()
            }
        })
    }

    private fun isGroup(data: PhoneBookInfo): Boolean = data.groupName.isNotEmpty() || data.isNewGroup

    private fun showListItemPopMenu(context: Context, view: View, data: PhoneBookInfo) {
        PopupMenu(context, view).let { popMenu ->
            popMenu.inflate(R.menu.for_com_list_item)
            val openMode = KpUtils.openMode(data.isOwner, data.editPermission)
            // Open mode 4 is read-only
            if (openMode == 4) {
                popMenu.menu.findItem(R.id.pop_menu_open).title = getString(R.string.menu_display)
            } else {
                popMenu.menu.findItem(R.id.pop_menu_open).title = getString(R.string.menu_edit)
                popMenu.menu.findItem(R.id.pop_menu_delete).isVisible = data.canDeleted()
            }
            // One item per number and per mail address; the item id minus its base is the index.
            val numberList = data.phoneNumberList()
            val mailList = data.mailList()
            for ((i, number) in numberList.withIndex()) {
                popMenu.menu.add(0, MENU_CALL + i, 0, getString(R.string.pb_list_menu_call, number))
            }
            for ((i, mail) in mailList.withIndex()) {
                popMenu.menu.add(0, MENU_MAIL + i, 0, getString(R.string.pb_list_menu_mail, mail))
            }
            popMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.pop_menu_open -> dispPhoneBook(data)
                    R.id.pop_menu_delete -> deletePhoneBook(context, data)
                    in MENU_CALL until MENU_CALL + numberList.size -> callPhone(context, numberList[it.itemId - MENU_CALL])
                    in MENU_MAIL until MENU_MAIL + mailList.size -> sendMail(mailList[it.itemId - MENU_MAIL])
                }
                false
            }
            popMenu.show()
        }
    }

    private fun dispPhoneBook(data: PhoneBookInfo) {
        val openMode = KpUtils.openMode(data.isOwner, data.editPermission)
        val name = if (isGroup(data)) getString(R.string.label_phone_group) else getString(R.string.title_phone_book)
        var title = getString(R.string.pop_menu_edit, name)
        // Mode 3 adds the owner name to the edit title, and mode 4 shows the read-only label with
        // the owner name.
        when (openMode) {
            3 -> title = getString(R.string.label_event_owner, title, data.authorName)
            4 -> title = getString(R.string.label_event_owner, getString(R.string.label_readonly), data.authorName)
        }
        openPhoneBook(title, openMode, data)
    }

    /**
     * Opens the entry screen for the contact or the group. Mode 0 is a new entry, 2 to 4 follow
     * KpUtils.openMode. The list is read again when the screen returns with request 1009.
     */
    private fun openPhoneBook(title: String, openMode: Int, data: PhoneBookInfo) {
        BaseInput1Activity.start(this, title, mOpenType, openMode, data)
    }

    private fun deletePhoneBook(context: Context, data: PhoneBookInfo) {
        val actionId = if (isGroup(data)) KpConstants.ActionId.DELETE_GROUP else KpConstants.ActionId.DELETE_PHONE
        CommonDialog.showDeleteDialog(context, actionId, data.topName)
        CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                OtherAsyncModel(this@PhoneBookListFragment).also { httpModel ->
                    // A group still in use answers 409, which the model shows as a warning.
                    httpModel.doPhoneBookAsync(data, actionId)
                    httpModel.setOnThreadEndListener(object : OtherAsyncModel.OnThreadEndListener {
                        override fun onThreadEndResult(httpRet: KpHttpRet) {
                            dispPhoneBookList()
                        }
                    })
                }
            }
        })
    }

    /**
     * Dials through the call methods turned on in the settings: one method dials at once, several
     * are offered to choose from.
     */
    private fun callPhone(context: Context, number: String) {
        val prefsCallType = KpPrefsCallType(context)
        // Writes the defaults of the methods this build offers, keeping the choices already made.
        prefsCallType.initCallItems()
        val callList = prefsCallType.loadCallList()
        when {
            callList.size == 1 -> startCall(context, callList[0], number)
            callList.size > 1 -> {
                val names = ArrayList(callList.map { it.itemName })
                CommonDialog.showSingleChoiceDialog(context, R.string.set_call_method, names, -1,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        startCall(context, callList[which], number)
                    })
            }
            else -> CommonDialog.toast(context, getString(R.string.pb_list_message_no_call_method))
        }
    }

    private fun startCall(context: Context, appInfo: OtherAppInfo, number: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format(appInfo.appUri, number)))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // displayError tells whether a service that cannot be reached is reported.
            if (appInfo.displayError) {
                CommonDialog.toast(context, getString(R.string.pb_list_message_call_error, appInfo.itemName))
            }
            return
        }
        // The call method's id is the call type of the log; CallLogThread sends it.
        if (mPrefs.isEnabledCallLog) {
            KpRealm.addCallLog(number, number, appInfo.id)
            CallLogThread.releasePermit()
        }
    }

    private fun sendMail(mailAddress: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mailAddress"))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logger.d("no mail app: $e")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("onActivityResult [requestCode : $requestCode] [resultCode : $resultCode]")
        when (requestCode) {
            // The entry screen returns 1009; the lists are read again whatever it did.
            1009 -> dispPhoneBookList()
        }
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        // Clears the handler set in onCreateView, so messages no longer reach a closed screen.
        if (!OemDifference.isTablet()) {
            KpUIHandler.changeFuncHandler = null
        }
        super.onDestroyView()
    }

    companion object {
        private const val ARG_OPEN_TYPE = "open_type"

        // The tab tags are their indices.
        private const val TAB_CONTACT = 0
        private const val TAB_GROUP = 1

        // Ids of the menu items added in code
        private const val MENU_RELOAD = 1
        private const val MENU_CALL = 100
        private const val MENU_MAIL = 200

        @JvmStatic
        fun newInstance(openType: KpConstants.OpenType): PhoneBookListFragment {
            return PhoneBookListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_OPEN_TYPE, openType)
                }
            }
        }
    }
}
