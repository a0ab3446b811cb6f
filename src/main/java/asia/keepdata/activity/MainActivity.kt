/*
 * Runs the app's home screen in one of two layouts chosen by isTablet. The phone layout has a
 * toolbar, a storage line and a grid of feature shortcuts. The tablet layout has a left TabHost
 * (calendar, phone book, settings) and a right strip of tabs whose fragments fill rightTabContent.
 * onCreate inflates the matching binding, starts the background service or upload thread, builds
 * the tabs and stores main-thread handlers in shared KpUIHandler fields, which onDestroy clears;
 * on any message those handlers redraw the storage line or rebuild the tabs. Feature flags in
 * KpPreferences decide which tabs and grid cells appear, and initOffline turns status codes from
 * the offline reader into error dialogs or a list refresh.
 */
package asia.keepdata.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TabHost
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

import asia.keepdata.R
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.activity.NotificationActivity
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler.changeFuncHandlerForTab
import asia.keepdata.comlibrary.common.KpUIHandler.displayMode
import asia.keepdata.comlibrary.common.KpUIHandler.offlineService
import asia.keepdata.comlibrary.common.KpUIHandler.storageHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.KpUtils.getDispCapacity
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.OemDifference.appTitle
import asia.keepdata.comlibrary.common.OemDifference.helpStyle
import asia.keepdata.comlibrary.common.OemDifference.iconTopMenuAlbum
import asia.keepdata.comlibrary.common.OemDifference.iconTopMenuBinder
import asia.keepdata.comlibrary.common.OemDifference.iconTopMenuCalendar
import asia.keepdata.comlibrary.common.OemDifference.iconTopMenuChat
import asia.keepdata.comlibrary.common.OemDifference.iconTopMenuPhoneBook
import asia.keepdata.comlibrary.common.OemDifference.iconTopMenuShare
import asia.keepdata.comlibrary.common.OemDifference.iconTopMenuTextMemo
import asia.keepdata.comlibrary.common.OemDifference.iconTopMenuVoice
import asia.keepdata.comlibrary.common.OemDifference.isDataBasket
import asia.keepdata.comlibrary.common.OemDifference.isTablet
import asia.keepdata.comlibrary.common.OemDifference.mainLeftTabIcon
import asia.keepdata.comlibrary.common.OemDifference.mainRightTabIcon
import asia.keepdata.comlibrary.common.OemDifference.menuShareFolder
import asia.keepdata.comlibrary.common.OemDifference.searchIcon
import asia.keepdata.comlibrary.common.OemDifference.titleIcon
import asia.keepdata.comlibrary.common.OemDifference.titleIconForTab
import asia.keepdata.comlibrary.common.OemDifference.topStyle
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.dataclass.OfflineService
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.fragment.CalendarFragment
import asia.keepdata.comlibrary.fragment.FolderListFragment
import asia.keepdata.comlibrary.fragment.LeftRightListFragmentForTab
import asia.keepdata.comlibrary.fragment.MenuInfoFragment
import asia.keepdata.comlibrary.fragment.MenuSettingsFragment
import asia.keepdata.comlibrary.fragment.OfflineSettingFragment
import asia.keepdata.comlibrary.fragment.PhoneBookListFragment
import asia.keepdata.comlibrary.fragment.UploadingFileFragment
import asia.keepdata.comlibrary.service.KpHandleService
import asia.keepdata.comlibrary.service.MyFirebaseMessagingService
import asia.keepdata.comlibrary.service.UploadThread
import asia.keepdata.databinding.ActivityMainBinding
import asia.keepdata.databinding.ActivityMainForTabBinding
import asia.keepdata.databinding.IncludeMainBinding
import asia.keepdata.databinding.IncludeRightTabItemBinding

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class MainActivity : AppCompatActivity() {

    /**
     * Child index in llRightTabItems of the right tab last opened by changeRightTab;
     * displayRightTab compares it against the visible tabs when it rebuilds them.
     */
    private var mLastRightTabId = 0
    private lateinit var mPrefs: KpPreferences
    /**
     * Holds either ActivityMainForTabBinding or ActivityMainBinding, so every use casts it after
     * checking isTablet() again.
     */
    private lateinit var mBinding: ViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = if (isTablet()) {
            ActivityMainForTabBinding.inflate(layoutInflater)
        } else {
            ActivityMainBinding.inflate(layoutInflater)
        }
        setContentView(mBinding.root)

        // Only the phone layout has a toolbar; on tablets the title, user name and search view
        // live in inclRightTop instead.
        if (!isTablet()) setSupportActionBar((mBinding as ActivityMainBinding).toolbar)
        supportActionBar?.setIcon(titleIcon)

        mPrefs = KpPreferences(this@MainActivity)
        mPrefs.loginStatus = 1
        ActivityStack.addStackHistory(javaClass.simpleName, this@MainActivity)
        ActivityStack.loginActivity = LoginActivity::class.java
        // When the service is already marked as running, only the upload thread is restarted
        // rather than a second service start being requested.
        if (!mPrefs.isServiceRunning) {
            startService(Intent(applicationContext, KpHandleService::class.java))
        } else {
            UploadThread.startThread(applicationContext)
        }

        if (isTablet()) {
            val binding = mBinding as ActivityMainForTabBinding
            binding.inclRightTop.ivAppTitleForTab.setImageResource(titleIconForTab)
            binding.inclRightTop.txtAppTitleForTab.text = getString(appTitle)
            binding.inclRightTop.txtUserNameTab.text = getString(R.string.label_user_name, mPrefs.userName)
            if (isDataBasket) {
                // Looks up the framework SearchView's own search button by resource name to swap
                // its icon; the !! throws if that child view is not found.
                val searchPlateId = resources.getIdentifier("android:id/search_button", null, null)
                binding.inclRightTop.searchViewForTab.findViewById<ImageView>(searchPlateId)!!.setImageResource(searchIcon(false))
            }
            // Stored on ActivityStack so onBackPressed and FolderListFragment.cancelSearchResult
            // can reach the same search view.
            ActivityStack.searchViewForTab = binding.inclRightTop.searchViewForTab
            initAndButtonClick(binding)
            // Both tab areas are built with isInit true here, which sets up listeners and opens
            // the first visible tab on each side.
            createLeftTabHost(binding.leftTabHost, true, mPrefs)
            displayRightTab(binding.inclRightTab, true, mPrefs)

            // Any message, whatever its contents, rereads preferences and rebuilds both tab areas
            // with isInit false, so tabs hidden by new settings are closed and the listeners are
            // not added twice.
            changeFuncHandlerForTab = object : Handler(Looper.getMainLooper()) {

                override fun handleMessage(msg: Message) {
                    val prefs = KpPreferences(this@MainActivity)
                    createLeftTabHost(binding.leftTabHost, false, prefs)
                    displayRightTab(binding.inclRightTab, false, prefs)
                }
            }

        } else {
            val binding = mBinding as ActivityMainBinding
            if (isDataBasket) {
                binding.inclMain.mainGrid.setBackgroundColor((ResComm(this@MainActivity).getColor(R.color.col_gray_100)))
            }
            binding.inclMain.txtUserName.text = getString(R.string.label_user_name, mPrefs.userName)
            // Any message redraws the storage line from mPrefs; this handler exists only for the
            // phone layout.
            storageHandler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    setStorageCapacity(binding.inclMain, mPrefs)
                }
            }
        }
        initOffline()
        MyFirebaseMessagingService.refreshCurrentToken(baseContext)
        // Asks about GPS only when the preference requests confirmation.
        if (mPrefs.isConfirmGps) {
            CommonDialog.confirmGpsDialog(this@MainActivity)
        }
    }

    /**
     * Starts the tablet view in list mode (displayMode 0) and wires the toolbar buttons and the
     * left/right toggle icons, keeping each pair's selected states opposite.
     */
    private fun initAndButtonClick(binding: ActivityMainForTabBinding) {

        displayMode = 0
        binding.inclRightTop.iBtnList.setImageResource(if (isDataBasket) R.drawable.ic_list_databasket else R.drawable.ic_list)
        binding.inclRightTop.iBtnList.isSelected = true
        binding.inclRightTop.iBtnIconList.setImageResource(if (isDataBasket) R.drawable.ic_icon_list_databasket else R.drawable.ic_icon_list)
        binding.inclRightTop.iBtnIconList.isSelected = false

        // When a FolderListFragment fills the right pane it builds its own menu; any other
        // fragment falls back to the activity's popup menu.
        binding.inclRightTop.iBtnMoreMenu.setOnClickListener { v ->
            val frg = supportFragmentManager.findFragmentById(R.id.rightTabContent)
            if (frg != null && frg is FolderListFragment) {
                frg.createOptionsMenuForTab(v)
            } else {
                createOptionsMenuForTab(v)
            }
        }

        binding.inclRightTop.iBtnList.setOnClickListener {
            // displayMode is a shared field, and it is written before changeDisplayMode is called
            // on the fragment.
            displayMode = 0
            binding.inclRightTop.iBtnList.isSelected = true
            binding.inclRightTop.iBtnIconList.isSelected = false
            val frg = supportFragmentManager.findFragmentById(R.id.rightTabContent)
            if (frg != null && frg is FolderListFragment) {
                frg.changeDisplayMode()
            }
        }

        binding.inclRightTop.iBtnIconList.setOnClickListener {
            displayMode = 1
            binding.inclRightTop.iBtnList.isSelected = false
            binding.inclRightTop.iBtnIconList.isSelected = true
            val frg = supportFragmentManager.findFragmentById(R.id.rightTabContent)
            if (frg != null && frg is FolderListFragment) {
                frg.changeDisplayMode()
            }
        }

        binding.inclRightTab.ibIconLeft.isSelected = true
        binding.inclRightTab.ibIconRight.isSelected = false

        // The left icon shows the left TabHost and the right icon hides it, so the right pane can
        // take the full width.
        binding.inclRightTab.ibIconLeft.setOnClickListener {
            binding.leftTabHost.visibility = View.VISIBLE
            binding.inclRightTab.ibIconLeft.isSelected = true
            binding.inclRightTab.ibIconRight.isSelected = false
        }

        binding.inclRightTab.ibIconRight.setOnClickListener {
            binding.leftTabHost.visibility = View.GONE
            binding.inclRightTab.ibIconLeft.isSelected = false
            binding.inclRightTab.ibIconRight.isSelected = true
        }

    }

    /**
     * Builds the left tabs once when isInit is true, then, on every call, hides disabled tabs and
     * makes sure a visible tab is selected. Only the calendar (0) and phone book (1) follow
     * preferences; this method never changes the settings tab's visibility.
     */
    private fun createLeftTabHost(leftTabHost: TabHost, isInit: Boolean, _prefs: KpPreferences) {

        if (isInit) {
            leftTabHost.setup()

            leftTabHost.addTab(createLeftTabSpec(leftTabHost, 0, R.string.menu_calendar))
            leftTabHost.addTab(createLeftTabSpec(leftTabHost, 1, R.string.menu_phone_book))
            leftTabHost.addTab(createLeftTabSpec(leftTabHost, 2, R.string.menu_setting))

            leftTabHost.setOnTabChangedListener { tabId: String? ->
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                // Tab tags are the index strings "0" to "2" set in createLeftTabSpec, so toInt()
                // maps each tab back to its fragment.
                when (tabId!!.toInt()) {

                    0 -> fragmentTransaction.replace(android.R.id.tabcontent, CalendarFragment()).commit()
                    1 -> fragmentTransaction.replace(android.R.id.tabcontent, PhoneBookListFragment.newInstance(KpConstants.OpenType.PB_LIST)).commit()
                    2 -> fragmentTransaction.replace(android.R.id.tabcontent, MenuSettingsFragment()).commit()
                }
                // Hides the soft keyboard on every tab switch so it does not stay open over the
                // new fragment.
                KpUtils.hideSoftInput(this@MainActivity, leftTabHost.windowToken)
            }
        }

        var visibleTabIds: MutableList<Int> = ArrayList()
        val leftTabWidget = leftTabHost.tabWidget

        leftTabWidget.getChildAt(0).visibility = KpUtils.tabVisibility(_prefs.isEnabledCalendar)
        leftTabWidget.getChildAt(1).visibility = KpUtils.tabVisibility(_prefs.isEnabledPhoneBook)

        // Collects the child indices still visible after the preference flags are applied, in tab
        // order.
        for (i in 0 until leftTabWidget.childCount) {
            val tabViewItem = leftTabWidget.getChildAt(i)
            if (tabViewItem.visibility == View.VISIBLE) {
                visibleTabIds.add(i)
            }
        }

        if (isInit) {
            leftTabHost.currentTab = visibleTabIds.first()
            // The listener is attached only after addTab has already made tab 0 current, and
            // selecting the tab that is already current does not fire it, so the calendar fragment
            // is placed here directly.
            if (leftTabHost.currentTab == 0) {
                val fragmentManager = supportFragmentManager
                fragmentManager.beginTransaction().replace(android.R.id.tabcontent, CalendarFragment()).commit()
            }
        } else {
            // On a rebuild the current tab is kept if still visible; for example, with the
            // calendar disabled and tab 0 open, the visible list is [1, 2], so tab 1 becomes
            // current.
            if (visibleTabIds.first() != leftTabHost.currentTab) {
                if (!visibleTabIds.contains(leftTabHost.currentTab)) {
                    leftTabHost.currentTab = visibleTabIds.first()
                }
            }
        }
    }

    /**
     * Each tab's indicator is an inflated icon-and-label row and its tag is the index string; the
     * content is an empty placeholder because real screens are swapped into tabcontent by fragment
     * transactions.
     */
    private fun createLeftTabSpec(leftTabHost: TabHost, tagId: Int, labelId: Int): TabHost.TabSpec {

        val rowView = LayoutInflater.from(this).inflate(R.layout.item_left_tab_view, null)

        val icon = rowView.findViewById<ImageView>(R.id.tab_item_icon)!!
        icon.setImageResource(mainLeftTabIcon(tagId))
        val text = rowView.findViewById<TextView>(R.id.tab_item_text)!!
        text.text = getString(labelId)

        val tabSpec = leftTabHost.newTabSpec(tagId.toString())
        tabSpec.setIndicator(rowView)
        tabSpec.setContent(DummyTabFactory(this))
        return tabSpec
    }

    /**
     * Marks only the child at selectedTabId as selected and replaces rightTabContent with that
     * tab's screen. Indices 0, 2, 4 and 5 open a FolderListFragment with that same index at root
     * "/", 1 and 3 open a LeftRightListFragmentForTab, and 6 to 8 open upload, info and offline
     * screens; any other index begins a transaction but commits nothing.
     */
    private fun changeRightTab(llRightTabItems: LinearLayout, selectedTabId: Int) {

        mLastRightTabId = selectedTabId
        for (i in 0 until llRightTabItems.childCount) {
            val childItem = llRightTabItems.getChildAt(i)
            childItem.isSelected = selectedTabId == i
        }
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        when (selectedTabId as Int) {

            0 -> fragmentTransaction.replace(R.id.rightTabContent, FolderListFragment.newInstance(0, "/")).commit()
            1 -> fragmentTransaction.replace(R.id.rightTabContent, LeftRightListFragmentForTab.newInstance(KpConstants.OpenType.CHAT_MEMO)).commit()
            2 -> fragmentTransaction.replace(R.id.rightTabContent, FolderListFragment.newInstance(2, "/")).commit()
            3 -> fragmentTransaction.replace(R.id.rightTabContent, LeftRightListFragmentForTab.newInstance(KpConstants.OpenType.BINDER_MEMO)).commit()
            4 -> fragmentTransaction.replace(R.id.rightTabContent, FolderListFragment.newInstance(4, "/")).commit()
            5 -> fragmentTransaction.replace(R.id.rightTabContent, FolderListFragment.newInstance(5, "/")).commit()
            6 -> fragmentTransaction.replace(R.id.rightTabContent, UploadingFileFragment()).commit()
            7 -> fragmentTransaction.replace(R.id.rightTabContent, MenuInfoFragment()).commit()
            8 -> fragmentTransaction.replace(R.id.rightTabContent, OfflineSettingFragment()).commit()
        }
    }

    /**
     * Applies preference flags to right tabs 1 to 6 and 9 and sets all nine icons, then keeps the
     * selection on a visible tab. Items 7 and 8 have no flag here, so their visibility is left
     * unchanged.
     */
    private fun displayRightTab(inclRightTab: IncludeRightTabItemBinding, isInit: Boolean, _prefs: KpPreferences) {

        inclRightTab.rTabItem1.visibility = KpUtils.tabVisibility(_prefs.isEnabledShare)
        inclRightTab.rTabItem1.tabIcon(mainRightTabIcon(0))
        inclRightTab.rTabItem1.textJapanese(getString(menuShareFolder))

        inclRightTab.rTabItem2.visibility = KpUtils.tabVisibility(_prefs.isEnabledChat)
        inclRightTab.rTabItem2.tabIcon(mainRightTabIcon(1))

        inclRightTab.rTabItem3.visibility = KpUtils.tabVisibility(_prefs.isEnabledAlbum)
        inclRightTab.rTabItem3.tabIcon(mainRightTabIcon(2))

        inclRightTab.rTabItem4.visibility = KpUtils.tabVisibility(_prefs.isEnabledBinder)
        inclRightTab.rTabItem4.tabIcon(mainRightTabIcon(3))

        inclRightTab.rTabItem5.visibility = KpUtils.tabVisibility(_prefs.isEnabledMemo)
        inclRightTab.rTabItem5.tabIcon(mainRightTabIcon(4))

        inclRightTab.rTabItem6.visibility = KpUtils.tabVisibility(_prefs.isEnabledRecord)
        inclRightTab.rTabItem6.tabIcon(mainRightTabIcon(5))

        inclRightTab.rTabItem7.tabIcon(mainRightTabIcon(6))
        inclRightTab.rTabItem8.tabIcon(mainRightTabIcon(7))

        inclRightTab.rTabItem9.visibility = KpUtils.tabVisibility(_prefs.isEnabledOffline)
        inclRightTab.rTabItem9.tabIcon(mainRightTabIcon(8))

        var visibleTabIds: MutableList<Int> = ArrayList()
        for (i in 0 until inclRightTab.llRightTabItems.childCount) {
            if (isInit) {
                // Listeners are attached only on the first build; the captured child position i is
                // the index changeRightTab switches on.
                inclRightTab.llRightTabItems.getChildAt(i).setOnClickListener {
                    changeRightTab(inclRightTab.llRightTabItems, i)
                }
            }
            val tabViewItem = inclRightTab.llRightTabItems.getChildAt(i)
            if (tabViewItem.visibility == View.VISIBLE) {
                visibleTabIds.add(i)
            }
        }

        if (isInit) {
            changeRightTab(inclRightTab.llRightTabItems, visibleTabIds.first())
        } else {
            // A rebuild switches only if the last opened tab is now hidden; for example, with
            // sharing disabled and tab 0 open, the visible list starts at 1 and the chat tab
            // opens.
            if (visibleTabIds.first() != mLastRightTabId) {
                if (!visibleTabIds.contains(mLastRightTabId)) {
                    changeRightTab(inclRightTab.llRightTabItems, visibleTabIds.first())
                }
            }
        }
    }

    /**
     * Creates the offline service in the shared offlineService field and starts reading its item
     * list on the Default dispatcher, off the main thread. Results come back as messages on
     * refreshHandler, which runs on the main looper.
     */
    private fun initOffline() {
        offlineService = OfflineService(this)
        val intent = intent
        // When the extra is absent, isAutoLogin defaults to true.
        val isAutoLogin = intent?.getBooleanExtra("isAutoLogin", true)
        CoroutineScope(Dispatchers.Default).launch {
            offlineService?.readOfflineItemList(isAutoLogin!!)
        }
        if (offlineService != null) {
            offlineService!!.refreshHandler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    // 409002 is reported the same way as 409
                    if (msg.what == 409002) msg.what = 409
                    // Error dialogs go to ActivityStack's current activity so they appear over
                    // whichever screen is in front; codes not listed here are ignored.
                    when (msg.what) {
                        // arg1 == 1 picks the missing-file message; any other value picks the
                        // missing-folder message.
                        404 -> {
                            val resId =
                                if (msg.arg1 == 1) R.string.offline_dialog_message_filenotexist else R.string.offline_dialog_message_foldernotexist
                            val errMsg = getString(resId)
                            CommonDialog.alert(
                                ActivityStack.getCurrentActivity(),
                                R.string.offline_dialog_title_error,
                                errMsg
                            )
                        }

                        409 -> {
                            val errMsg = getString(R.string.offline_dialog_message_fileold)
                            CommonDialog.alert(
                                ActivityStack.getCurrentActivity(),
                                R.string.offline_dialog_title_error,
                                errMsg
                            )
                        }

                        999 -> {
                            val errMsg = getString(R.string.offline_dialog_message_networkerror)
                            CommonDialog.alert(
                                ActivityStack.getCurrentActivity(),
                                R.string.offline_dialog_title_error,
                                errMsg
                            )
                        }

                        13 -> {
                            val errMsg = getString(R.string.offline_dialog_message_lotofdata)
                            CommonDialog.alert(
                                ActivityStack.getCurrentActivity(),
                                R.string.offline_dialog_title_error,
                                errMsg
                            )
                        }

                        14 -> {
                            val errMsg = getString(R.string.no_sdcard_msg)
                            CommonDialog.alert(
                                ActivityStack.getCurrentActivity(),
                                R.string.offline_dialog_title_error,
                                errMsg
                            )
                        }

                        // Code 0 refreshes the offline list only if an OfflineSettingFragment is
                        // the last fragment of the front activity, which is MainActivity on
                        // tablets and BaseSub1Activity on phones.
                        0 -> {
                            if (isTablet()) {
                                if (ActivityStack.getCurrentActivity() is MainActivity) {
                                    val fragments =
                                        (ActivityStack.getCurrentActivity() as MainActivity).supportFragmentManager.fragments
                                    val topFragment = fragments[fragments.size - 1]
                                    if (topFragment is OfflineSettingFragment) {
                                        topFragment.refreshAdapterData()
                                    }
                                }
                            } else {
                                if (ActivityStack.getCurrentActivity() is BaseSub1Activity) {
                                    val fragments =
                                        (ActivityStack.getCurrentActivity() as BaseSub1Activity).supportFragmentManager.fragments
                                    val topFragment = fragments[fragments.size - 1]
                                    if (topFragment is OfflineSettingFragment) {
                                        topFragment.refreshAdapterData()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the phone grid entries in a fixed order, one for each enabled feature; each index is
     * the value later passed to BaseSub1Activity.start.
     */
    private fun createIconList(_prefs: KpPreferences): List<TopMenuInfo> {
        val iconList: MutableList<TopMenuInfo> = ArrayList()
        if (_prefs.isEnabledShare) iconList.add(TopMenuInfo(0, menuShareFolder, iconTopMenuShare))
        if (_prefs.isEnabledChat) iconList.add(TopMenuInfo(1, R.string.menu_chart, iconTopMenuChat))
        if (_prefs.isEnabledAlbum) iconList.add(TopMenuInfo(2, R.string.menu_album, iconTopMenuAlbum))
        if (_prefs.isEnabledBinder) iconList.add(TopMenuInfo(3, R.string.menu_binder, iconTopMenuBinder))
        if (_prefs.isEnabledMemo) iconList.add(TopMenuInfo(4, R.string.menu_memo, iconTopMenuTextMemo))
        if (_prefs.isEnabledRecord) iconList.add(TopMenuInfo(5, R.string.menu_audio, iconTopMenuVoice))

        if (_prefs.isEnabledCalendar) iconList.add(TopMenuInfo(6, R.string.menu_calendar, iconTopMenuCalendar))
        if (_prefs.isEnabledPhoneBook) iconList.add(TopMenuInfo(7, R.string.menu_phone_book, iconTopMenuPhoneBook))

        return iconList
    }

    /**
     * A topStyle() of 2 means the layout comes from the user's topMenuType preference; any other
     * value is fixed, for example 1 returns 1 whatever the preference says.
     */
    private fun getTopStyle(_prefs: KpPreferences): Int {
        return if (topStyle() == 2) _prefs.topMenuType else topStyle()
    }

    /**
     * Adapter for the phone grid; each cell is the TextView root of item_text_view with its icon
     * drawn as a compound drawable.
     */
    private inner class TopMenuAdapter(context: Context, dataList: List<TopMenuInfo>) : BaseAdapter() {
        private val inflater: LayoutInflater
        val dataList: List<TopMenuInfo>

        init {
            this.dataList = dataList
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return dataList.size
        }

        override fun getItem(position: Int): TopMenuInfo {
            return dataList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled view when given; the cast below relies on the layout root being
            // a TextView.
            val view = convertView ?: inflater.inflate(R.layout.item_text_view, parent, false)
            val cellItem = dataList[position]
            (view as TextView).setText(cellItem.nameId)
            if (isDataBasket) (view as TextView).setTextColor(ResComm(view.getContext()).getColor(R.color.col_gray_text_databasket))
            (view as TextView).typeface = Typeface.DEFAULT_BOLD
            // Style 0 places the icon left of the text in a single-column list; any other style
            // stacks the icon above centered text for the multi-column grid.
            val topStyle = getTopStyle(KpPreferences(view.getContext()))
            if (topStyle == 0) {
                (view as TextView).setCompoundDrawablesWithIntrinsicBounds(cellItem.imageBitmap, null, null, null)
                (view as TextView).gravity = Gravity.CENTER_VERTICAL
            } else {
                (view as TextView).setCompoundDrawablesWithIntrinsicBounds(null, cellItem.imageBitmap, null, null)
                (view as TextView).gravity = Gravity.CENTER
            }
            return view
        }
    }

    /**
     * Shows the stopped-upload label instead of the capacity whenever uploading is paused.
     */
    private fun setStorageCapacity(inclMain: IncludeMainBinding, _prefs: KpPreferences) {
        inclMain.txtStorage.text = if (_prefs.isUploadStopped) {
            getString(R.string.label_upload_stopping)
        } else {
            getDispCapacity(_prefs.capacityInfo)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity as current so offline dialogs and handlers find it when it
        // returns to the front.
        ActivityStack.setCurrentActivity(this)
        val prefs = KpPreferences(this@MainActivity)
        if (!isTablet()) {
            val inclMain = (mBinding as ActivityMainBinding).inclMain
            setStorageCapacity(inclMain, prefs)

            // The adapter is rebuilt on each resume so changes to enabled features and menu style
            // take effect.
            val adapter = TopMenuAdapter(this@MainActivity, createIconList(prefs))
            val gridView = (mBinding as ActivityMainBinding).inclMain.mainGrid
            // Style 0 gives one column; any other style gives 3 columns in landscape and 2 in
            // portrait.
            var numCol = getTopStyle(prefs)
            if (numCol == 0) numCol = 1
            else {
                numCol = if (gridView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 2
            }
            gridView.setNumColumns(numCol)
            gridView.setAdapter(adapter)
            gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                val cellItem: TopMenuInfo = adapter.getItem(position)
                // Opens the feature by its TopMenuInfo index, starting from the application
                // context.
                BaseSub1Activity.start(application, cellItem.index)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        ActivityStack.setComponentEnabled(this, true)
    }

    override fun onBackPressed() {
        if (isTablet()) {
            val searchView = ActivityStack.searchViewForTab
            // On tablets, Back first closes an open search view and clears the folder search
            // results; only when no search is shown does it leave the activity.
            if (searchView.visibility == View.VISIBLE) {
                searchView.visibility = View.GONE
                searchView.onActionViewCollapsed()
                val frg = supportFragmentManager.findFragmentById(R.id.rightTabContent)
                if (frg != null && frg is FolderListFragment) {
                    frg.cancelSearchResult(ActivityStack.searchViewForTab)
                }
            }else{
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Clears the shared fields so the handlers and the offline service created here stop referring
     * to this activity once it is gone.
     */
    override fun onDestroy() {
        ActivityStack.finish(javaClass.simpleName)
        super.onDestroy()
        storageHandler = null
        changeFuncHandlerForTab = null
        offlineService = null
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array, as when the request is interrupted, is ignored.
        if (grantResults.isEmpty()) {
            return
        }
        if (!isTablet()) {
            when (requestCode) {
                // On phones, request 1005 opens album import once permission is granted; if it is
                // denied, a dialog offers the settings screen.
                1005 -> {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        BaseSub2Activity.start(this, KpConstants.OpenType.ALBUM_IMPORT, getString(R.string.menu_import))

                    } else {
                        CommonDialog.settingsPermissionDialog(this, requestCode)
                    }
                }
            }
        } else {
            // On tablets, every result is passed to the folder fragment in the right pane; when
            // another fragment is shown, the result is dropped.
            val frg = supportFragmentManager.findFragmentById(R.id.rightTabContent)
            if (frg != null && frg is FolderListFragment) {
                frg.requestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Handles the actions shared by the action bar and the tablet popup, and always reports the
     * item as handled.
     */
    private fun doComMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Toggles uploading from the stored flag: a stopped upload is restarted, and a running
            // one is stopped.
            R.id.menu_upload -> if (mPrefs.isUploadStopped) {
                UploadThread.startThread(applicationContext)
            } else {
                UploadThread.stopThread(applicationContext)
            }

            R.id.menu_notify -> {
                val intent = Intent(application, NotificationActivity::class.java)
                startActivity(intent)
            }

            R.id.menu_close_app -> {
                // Clears the activity history and then ends this process outright.
                ActivityStack.removeHistory()
                Process.killProcess(Process.myPid())
            }

            R.id.menu_help -> {
                // Help opens either the help URL in an external viewer or the in-app help screen,
                // as OemDifference decides.
                if (OemDifference.starHelpByIntent()) {
                    val helpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(OemDifference.helpUrl)))
                    startActivity(helpIntent)
                } else {
                    BaseInput1Activity.startHelp(this@MainActivity);
                }
            }
        }
        return true
    }

    /**
     * Popup for the tablet more button, inflated from the same menu resource as the action bar;
     * clicks go to doComMenuItemSelected only, not onOptionsItemSelected.
     */
    private fun createOptionsMenuForTab(v: View) {
        val popup = PopupMenu(v.context, v)
        popup.setOnMenuItemClickListener { item ->
            doComMenuItemSelected(item)
            true
        }
        popup.inflate(R.menu.for_action_bar)
        val menuHelp = popup.menu.findItem(R.id.menu_help)
        // A helpStyle() of 2 hides Help, 1 shows it disabled, and any other value shows it
        // enabled.
        menuHelp.isVisible = helpStyle() != 2
        menuHelp.isEnabled = helpStyle() != 1

        val menuUpload = popup.menu.findItem(R.id.menu_upload)
        menuUpload.title = if (mPrefs.isUploadStopped) {
            getString(R.string.menu_upload_start)
        } else {
            getString(R.string.menu_upload_stop)
        }

        popup.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.for_action_bar, menu)
        return true
    }

    /**
     * Runs before each display of the menu, so offline visibility and the upload title follow the
     * current preferences.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val menuOfflineSettings = menu.findItem(R.id.menu_offline_settings)
        menuOfflineSettings.isVisible = mPrefs.isEnabledOffline

        val menuSettings = menu.findItem(R.id.menu_settings)
        menuSettings.isVisible = true
        val menuInfo = menu.findItem(R.id.menu_info)
        menuInfo.isVisible = true
        val menuImport = menu.findItem(R.id.menu_import)
        menuImport.isVisible = true

        val menuHelp = menu.findItem(R.id.menu_help)
        menuHelp.isVisible = helpStyle() != 2
        menuHelp.isEnabled = helpStyle() != 1

        val menuUpload = menu.findItem(R.id.menu_upload)
        menuUpload.title = if (mPrefs.isUploadStopped) {
            getString(R.string.menu_upload_start)
        } else {
            getString(R.string.menu_upload_stop)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_import -> {
                BaseSub2Activity.start(this@MainActivity, KpConstants.OpenType.ALBUM_IMPORT, getString(R.string.menu_import))
            }
            // Info, settings and offline settings pass the menu item id to BaseSub1Activity.start
            // as the value it opens.
            R.id.menu_info, R.id.menu_settings -> {
                BaseSub1Activity.start(application, item.getItemId())
            }
            R.id.menu_offline_settings ->{
                BaseSub1Activity.start(application, item.getItemId())
            }
            else -> doComMenuItemSelected(item)
        }
        return true
    }

    /**
     * Grid entry holding the feature index, label and icon. The calendar icon is redrawn with
     * today's weekday and day number, and every other icon is decoded as is.
     */
    private inner class TopMenuInfo(val index: Int, val nameId: Int, imageId: Int) {

        val imageBitmap: Drawable

        init {

            imageBitmap = if (imageId == R.mipmap.ic_calendar) {
                val today = Calendar.getInstance()
                val resFetch = ResComm(this@MainActivity)
                val weeks = resFetch.getArray(R.array.ic_cal_week_arr)
                val nums = resFetch.getArray(R.array.ic_cal_num_arr)

                val baseBitmap = BitmapFactory.decodeResource(resources, imageId)
                val tempBitmap = Bitmap.createBitmap(baseBitmap.width, baseBitmap.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(tempBitmap)
                canvas.drawBitmap(baseBitmap, 0f, 0f, null)
                // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives the 0 to 6 index into
                // the weekday images.
                var subBitmap = BitmapFactory.decodeResource(resources, weeks[today[Calendar.DAY_OF_WEEK] - 1])
                // Centers the weekday image vertically in the top third; for a 90 px icon and a 10
                // px image, the margin is (29.7 - 10) / 2 = 9.85.
                val colTopMargin = (baseBitmap.height * 0.33f - subBitmap.height) / 2f
                canvas.drawBitmap(subBitmap, (baseBitmap.width - subBitmap.width) / 2f, colTopMargin, null)

                // The units digit comes from day % 10 and the tens digit from day / 10; for day 27
                // these are the images for 7 and 2.
                val tempDay = today[Calendar.DAY_OF_MONTH]
                subBitmap = BitmapFactory.decodeResource(resources, nums[tempDay % 10])
                // Uses 70% of the digit height, so the digits sit a little below the exact center.
                val halfTopMargin = (baseBitmap.height - subBitmap.height * 0.7f) / 2f
                if (tempDay / 10 != 0) {
                    val secondBitmap = BitmapFactory.decodeResource(resources, nums[tempDay / 10])
                    // Two digits overlap by 10% of the units digit's width; for a 100 px icon and
                    // 30 px digits, the tens digit starts at (100 - 54) / 2 = 23 and the units
                    // digit at 50.
                    val halfLeftMarginD = (baseBitmap.width - subBitmap.width * 0.9f * 2) / 2f
                    canvas.drawBitmap(secondBitmap, halfLeftMarginD, halfTopMargin, null)
                    canvas.drawBitmap(subBitmap, halfLeftMarginD + subBitmap.width * 0.9f, halfTopMargin, null)

                } else {
                    // A single digit is centered on 90% of its width; for a 100 px icon and a 30
                    // px digit, it starts at 36.5.
                    val halfLeftMarginS = (baseBitmap.width - subBitmap.width * 0.9f) / 2f
                    canvas.drawBitmap(subBitmap, halfLeftMarginS, halfTopMargin, null)
                }
                BitmapDrawable(resources, tempBitmap)
            }
            else BitmapDrawable(resources, BitmapFactory.decodeResource(resources, imageId))
        }
    }


    /**
     * Gives every left tab a blank View so TabHost has content to show, while the visible screen
     * comes from the fragment placed in tabcontent.
     */
    private inner class DummyTabFactory(private val _context: Context) : TabHost.TabContentFactory {

        override fun createTabContent(tag: String): View {
            return View(_context)
        }
    }

}
