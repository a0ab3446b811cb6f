/*
 * Shows a month calendar grid with the selected day's events, and reloads both from an
 * asynchronous event query whenever the month or the day changes. onCreateView builds the grid
 * from CalendarAdapter with no events, then calls dispEventList in month mode. When that result
 * arrives, the grid is rebuilt with the month's events and dispEventList runs again in day mode to
 * fill the day list. Tablets get month buttons and a popup that swaps child fragments into
 * flListContainerForTab. Phones get a plain ListView and a main-looper handler registered in
 * KpUIHandler, which onDestroyView clears again.
 */
package asia.keepdata.comlibrary.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.adapter.CalendarAdapter
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentCalendarBinding
import asia.keepdata.comlibrary.dataclass.CalenderInfo
import asia.keepdata.comlibrary.dataclass.CompareObjects
import asia.keepdata.comlibrary.httpclass.OtherAsyncModel
import asia.keepdata.httplibrary.common.UtilsDate
import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.extensions.toDate
import asia.keepdata.httplibrary.extensions.toString
import java.util.Calendar
import java.util.Date

/**
 * カレンダー画面用の Fragment クラス
 */
class CalendarFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)
    /**
     * Assigned in onCreateView; getCalendarList reads calStartWeekDay from it, so calling
     * getCalendarList earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mPrefs: KpPreferences

    /**
     * DataBinding 用オブジェクト
     */
    lateinit var mBinding: FragmentCalendarBinding

    /**
     * Calendar 表示用 Adapter クラス
     */
    lateinit var mCalAdapter: CalendarAdapter

    /**
     * 各メソッドの最初に表示させるログ
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }
    /**
     * 画面出力時のメソッド
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.d("onCreateView")

        // オプションメニュー使用フラグ（これが無いとメニュー未表示）
        setHasOptionsMenu(true)

        // Must come before getCalendarList below, which reads the week-start preference from
        // mPrefs.
        mPrefs = KpPreferences(context!!)

        val cal = Calendar.getInstance()
        val selectedDay = cal.toString("yyyy/MM/dd")
        // The first grid carries an empty event map; events are filled in only when the month
        // query started by dispEventList returns.
        val calItemList = getCalendarList(selectedDay)

        // Created before the listeners below, which read mCalAdapter.selectedDay at click time
        // rather than capturing a date now.
        mCalAdapter = CalendarAdapter(context!!, selectedDay, calItemList)

        // DataBinding
        mBinding = FragmentCalendarBinding.inflate(inflater, container, false)

        if(OemDifference.isTablet()){
            mBinding.flYmTitleForTab.visibility = View.VISIBLE
            val strYM = cal.toString(getString(R.string.format_yyyy_mm))
            mBinding.tvYmTitleForTab.text = strYM
            mBinding.iBtnPreMonthForTab.setImageResource(OemDifference.selMonthIcon(true))
            mBinding.iBtnPreMonthForTab.setOnClickListener{
                // An offset of -1 jumps to the first day of the previous month, and isThisMonth
                // false makes changeSelected reload the whole month.
                changeSelected(mCalAdapter.selectedDay, false, -1)
            }
            mBinding.iBtnNextMonthForTab.setImageResource(OemDifference.selMonthIcon(false))
            mBinding.iBtnNextMonthForTab.setOnClickListener{
                changeSelected(mCalAdapter.selectedDay, false, 1)
            }
            mBinding.iBtnToday.setImageResource(OemDifference.calTodayIcon)
            mBinding.iBtnToday.setOnClickListener{
                // Offset 0 with isThisMonth false reloads the month containing today and selects
                // today.
                changeSelected(Date().toString("yyyy/MM/dd"), false, 0)
            }
            mBinding.iBtnNewEvent.setImageResource(OemDifference.createEventIcon)
            mBinding.iBtnNewEvent.setOnClickListener{
                // The tag holds the full yyyy/MM/dd string set by dispEventList; the visible text
                // is only the shorter display format.
                val openDate = mBinding.tvSelectedDay.tag.toString()
                val toolTitle = getString(R.string.menu_add_event)
                val openType = KpConstants.OpenType.EVENT
                val ei = EventInfo()
                ei.initDate(openDate)
                BaseInput1Activity.start(this, toolTitle, openType, 0,  ei)
            }
            mBinding.flListContainerForTab.visibility = View.VISIBLE
            val targetButton = mBinding.btnChangeMenu
            targetButton.visibility = View.VISIBLE
            targetButton.setOnClickListener{ view ->
                val menu = PopupMenu(targetButton.context, view)
                menu.inflate(R.menu.for_calendar)
                // Today and new event already have their own buttons on tablets, so the popup
                // hides those entries and the close entry.
                menu.menu.findItem(R.id.menu_today).isVisible = false
                menu.menu.findItem(R.id.menu_new_event).isVisible = false
                menu.menu.findItem(R.id.menu_close).isVisible = false
                menu.setOnMenuItemClickListener { item ->
                    val selectedDay: String = mBinding.tvSelectedDay.tag.toString()
                    val frag: Fragment =
                        if(item.itemId == R.id.menu_log_list){
                            mBinding.btnChangeMenu.text = getString(R.string.menu_log)
                            LogListFragment.newInstance("", selectedDay)
                        }else if(item.itemId == R.id.menu_to_album){
                            mBinding.btnChangeMenu.text = getString(R.string.menu_album)
                            FolderListFragment.newInstance(-1, "/FOLDER/Photos/$selectedDay")
                        }else if(item.itemId == R.id.menu_to_audio){
                            mBinding.btnChangeMenu.text = getString(R.string.menu_audio)
                            FolderListFragment.newInstance(-1, "/FOLDER/Recorder/$selectedDay")
                        }else if(item.itemId == R.id.menu_to_memo){
                            mBinding.btnChangeMenu.text = getString(R.string.menu_memo)
                            FolderListFragment.newInstance(-1, "/FOLDER/Memo/$selectedDay")
                        }else{
                            mBinding.btnChangeMenu.text = getString(R.string.label_schedule_event)
                            EventListFragment.newInstance(selectedDay)
                        }
                    // Replaces whatever list currently sits in the container; the button text set
                    // just above names the list now shown.
                    fragmentManager!!.beginTransaction().replace(R.id.flListContainerForTab, frag).commit()
                    // Returning false tells PopupMenu the click was not consumed.
                    false
                }
                menu.show()
            }
        }else{
            mBinding.flYmTitle.visibility = View.VISIBLE
            val strYM = cal.toString(getString(R.string.format_yyyy_mm))
            mBinding.tvYmTitle.text = strYM
            mBinding.iBtnPreMonth.setImageResource(OemDifference.selMonthIcon(true))
            mBinding.iBtnPreMonth.setOnClickListener{
                changeSelected(mCalAdapter.selectedDay, false, -1)
            }
            mBinding.iBtnNextMonth.setImageResource(OemDifference.selMonthIcon(false))
            mBinding.iBtnNextMonth.setOnClickListener{
                changeSelected(mCalAdapter.selectedDay, false, 1)
            }
            mBinding.lvEventList.visibility = View.VISIBLE
        }

        // The same week-start flag as getCalendarList, so the weekday header order matches the
        // grid columns.
        mBinding.llWeekView.initTextValue(mPrefs.calStartWeekDay == 0)

        mBinding.gViewCalendar.adapter = mCalAdapter
        mBinding.gViewCalendar.setOnItemClickListener { _, _, position, _ ->
            val clickedItem: CalenderInfo = mCalAdapter.getItem(position)
            // A day inside the shown month only moves the selection; a cell from a neighbouring
            // month goes through changeSelected with isThisMonth false and reloads the month
            // around that day.
            changeSelected(clickedItem.dayCode, clickedItem.isThisMonth)
        }

        mBinding.lvEventList.itemsCanFocus = true
        // The row position is ignored; any tap opens the event list screen for the currently
        // selected day.
        mBinding.lvEventList.setOnItemClickListener{ _, _, _, _ ->
            // 「イベント一覧」画面表示
            toEventOrLogList(KpConstants.OpenType.EVENT_LIST, mCalAdapter.selectedDay)
        }

        // 値セット
        dispEventList(cal.toString("yyyy/MM/dd"), true)
        if(!OemDifference.isTablet()){
            // Registered only on phones and cleared in onDestroyView; a message whose what is 6
            // finishes the host activity, and other values are ignored.
            val uiHandler = object : Handler(Looper.getMainLooper()){
                override fun handleMessage(msg: Message) {
                    // メッセージ 6 を受けたら画面を閉じる
                    when(msg.what){
                        6 -> {
                            activity!!.finish()
                        }
                    }
                }
            }
            KpUIHandler.changeFuncHandler = uiHandler
        }

        return mBinding.root
    }

    /**
     * 画面タイミング決定のメソッド
     */
    override fun onStart() {
        logger.d("onStart")
        super.onStart()
    }
    override fun onResume() {
        logger.d("onResume")
        super.onResume()
    }

    /**
     * カレンダー表示用のリストを取得するメソッド
     */
    fun getCalendarList(selectedDay: String, eventList: ArrayList<EventInfo> = arrayListOf()): ArrayList<CalenderInfo> {
        // Keyed by dayCode, so when two events share a day the later one in the list replaces the
        // earlier and each day keeps one EventInfo.
        val eventMap: MutableMap<String, EventInfo> = mutableMapOf()
        eventList.forEach {
            eventMap.put(it.dayCode, it)
        }
        return CalenderInfo.getMonthDaysList(selectedDay, mPrefs.calStartWeekDay == 0, eventMap)
    }

    /**
     * Stores the raw date in the tag for later reads, then queries events. With isMonth true the
     * result rebuilds the grid, selects dateStr and calls this method again with isMonth false, so
     * each month change issues two queries. With isMonth false a tablet first swaps in
     * EventListFragment for that day, and the result fills lvEventList.
     */
    fun dispEventList(dateStr: String, isMonth: Boolean = false){
        mBinding.tvSelectedDay.tag = dateStr
        mBinding.tvSelectedDay.text = UtilsDate.convertDateFormat(dateStr, getString(R.string.format_mm_dd))
        if(OemDifference.isTablet()){
            if(!isMonth){
                mBinding.btnChangeMenu.text = getString(R.string.label_schedule_event)
                fragmentManager!!.beginTransaction().replace(R.id.flListContainerForTab, EventListFragment.newInstance(dateStr)).commit()
            }
        }
        val httpModel = OtherAsyncModel(this)
        httpModel.getEventListAsync(dateStr, isMonth)
        httpModel.setOnThreadEndListener(object: OtherAsyncModel.OnThreadEndListener{
            override fun onThreadEndResult(httpRet: KpHttpRet) {
                if(isMonth){
                    mCalAdapter.setCalenderList(getCalendarList(dateStr, httpRet.eventList))
                    mCalAdapter.changeSelectedDay(dateStr)
                    dispEventList(dateStr, false)
                }else{
                    // Events are sorted with CompareObjects.EventList before getEventListForDay
                    // turns them into rows for the simple text adapter.
                    mBinding.lvEventList.adapter = ArrayAdapter(context!!, R.layout.item_text_view, mCalAdapter.getEventListForDay(
                        httpRet.eventList.sortedWith(CompareObjects.EventList())))
                }
            }
        })
    }

    /**
     * オプションメニューの表示時のメソッド
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu resource depends on isDataBasket; both branches go to the same
        // onOptionsItemSelected.
        inflater.inflate(if(OemDifference.isDataBasket) R.menu.for_calendar_databasket else R.menu.for_calendar, menu)
    }

    /**
     * オプションメニュー選択時のメソッド
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // 今日の日付を選択
            R.id.menu_today -> {
                changeSelected(Date().toString("yyyy/MM/dd"), false, 0)
            }
            R.id.menu_new_event -> {
                val openDate = mBinding.tvSelectedDay.tag.toString()
                val toolTitle = getString(R.string.menu_add_event)
                val openType = KpConstants.OpenType.EVENT
                val ei = EventInfo()
                ei.initDate(openDate)
                BaseInput1Activity.start(this, toolTitle, openType, 0,  ei)
            }
            // イベント一覧画面表示
            R.id.menu_event_list -> {
                toEventOrLogList(KpConstants.OpenType.EVENT_LIST, mCalAdapter.selectedDay)
            }
            // ログ一覧画面表示
            R.id.menu_log_list -> {
                toEventOrLogList(KpConstants.OpenType.LOG_LIST, mCalAdapter.selectedDay)
            }
            // アルバム画面表示
            R.id.menu_to_album -> {
                // The folder path is built from the adapter's selected day in yyyy/MM/dd form, the
                // same pattern the tablet popup uses.
                BaseSub1Activity.start(context!!, 2, "/FOLDER/Photos/${mCalAdapter.selectedDay}")
            }
            // 音声データ画面表示
            R.id.menu_to_audio -> {
                BaseSub1Activity.start(context!!, 5, "/FOLDER/Recorder/${mCalAdapter.selectedDay}")
            }
            // メモ画面表示
            R.id.menu_to_memo -> {
                BaseSub1Activity.start(context!!, 4, "/FOLDER/Memo/${mCalAdapter.selectedDay}")
            }
            // 終了
            R.id.menu_close -> {
                activity!!.finish()
            }
        }
        // Returns true for every item, including ids not listed above, so none is passed on to
        // other handlers.
        return true
    }

    /**
     * With a non-zero offset the date moves to the first day of the shifted month. For example,
     * yyyy/12/15 with offset 1 sets MONTH to 12, which the lenient Calendar rolls into the next
     * year's January, and day 1 gives the first of that January. Day 1 is set before the time is
     * recomputed, so a start on the 31st cannot spill into a later month.
     */
    private fun changeSelected(selectedDay: String, isThisMonth: Boolean = false, offsetMonth: Int = 0){
        var targetDate = selectedDay
        if(offsetMonth != 0){
            val calTgt = Calendar.getInstance()
            calTgt.time = selectedDay.toDate("yyyy/MM/dd")!!
            calTgt.set(Calendar.MONTH, calTgt.get(Calendar.MONTH) + offsetMonth)
            calTgt.set(Calendar.DAY_OF_MONTH, 1)
            targetDate = calTgt.toString("yyyy/MM/dd")
        }
        // Outside the shown month the whole grid reloads and the year-month title changes; inside
        // it only the selection moves and the day list refreshes.
        if(!isThisMonth){
            dispEventList(targetDate, true)
            if(OemDifference.isTablet()){
                mBinding.tvYmTitleForTab.text = UtilsDate.convertDateFormat(targetDate, getString(R.string.format_yyyy_mm))
            }else{
                mBinding.tvYmTitle.text = UtilsDate.convertDateFormat(targetDate, getString(R.string.format_yyyy_mm))
            }
        }else{
            mCalAdapter.changeSelectedDay(targetDate)
            dispEventList(targetDate, false)
        }
    }

    /**
     * The toolbar title follows the open type: LOG_LIST gets the log list title, and any other
     * type gets the event list title.
     */
    private fun toEventOrLogList(openType: KpConstants.OpenType, selectedDay: String){
        val toolTitle =
            if(openType == KpConstants.OpenType.LOG_LIST){
                getString(R.string.menu_log_list)
            }else{
                getString(R.string.menu_event_list)
            }
        BaseSub2Activity.start(this, openType, toolTitle, selectedDay)
    }

    /**
     * 各メソッドの最終部分に表示させるログ
     */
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
        // Cleared under the same phone-only condition under which onCreateView registered it, so a
        // tablet never touches the shared handler.
        if(!OemDifference.isTablet()){
            KpUIHandler.changeFuncHandler = null
        }
        super.onDestroyView()
    }

    /**
     * 他画面から戻った時のコールバックメソッド
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("onActivityResult [requestCode : $requestCode] [resultCode : $resultCode]")
        // Both codes reload the month for the selected day, which through dispEventList also
        // reloads its day list. 1009 skips the reload when resultCode is 0
        // (Activity.RESULT_CANCELED), while 1010 always reloads.
        when(requestCode){
            1009 -> {
                if(resultCode == 0) return
                dispEventList(mCalAdapter.selectedDay, true)
            }
            1010 -> {
                dispEventList(mCalAdapter.selectedDay, true)
            }
            else -> {}
        }
    }

}
