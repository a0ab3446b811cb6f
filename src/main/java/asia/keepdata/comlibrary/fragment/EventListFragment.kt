/*
 * Shows one day's events in a swipe-refreshable list and lets the user open, edit, delete or add
 * events for that day. The day string comes from the "select_day" argument set by newInstance, or
 * defaults to today, and is used for every server load, for refreshes after a change and for new
 * events. Loads and deletes go through OtherAsyncModel, whose end listener fills the adapter. On
 * tablets, refreshes after a change go to the CalendarFragment in the tab content instead of this
 * list. Each row's menu button opens a popup whose entries depend on the open mode that
 * KpUtils.openMode computes from ownership and edit permission.
 */
package asia.keepdata.comlibrary.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.adapter.EventListAdapter
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.FragmentComListBinding
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.httpclass.OtherAsyncModel
import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.extensions.toString
import java.util.Date

class EventListFragment : Fragment() {

    /**
     * Tagged with the runtime class's simple name, so each lifecycle log line shows this
     * fragment's name.
     */
    private val logger = Logger(javaClass.simpleName)

    private lateinit var mBinding: FragmentComListBinding
    private lateinit var mPrefs: KpPreferences
    private lateinit var mEventAdapter: EventListAdapter

    /**
     * Today's date in the same "yyyy/MM/dd" form as the argument; onCreate replaces it when
     * arguments are present.
     */
    private var mDateStr: String = Date().toString("yyyy/MM/dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        // If an arguments bundle exists it must contain "select_day", or the non-null assertion
        // throws.
        arguments?.let { bundle ->
            mDateStr = bundle.getString("select_day")!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        logger.d("onCreateView")

        // Needed so onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are called
        // for this fragment.
        setHasOptionsMenu(true)

        mPrefs = KpPreferences(requireContext())
        mEventAdapter = EventListAdapter(requireContext())

        mBinding = FragmentComListBinding.inflate(inflater, container, false).also { binding ->
            binding.lSwipeRefresh.setColorSchemeColors(ResComm(requireContext()).colTeal600)
            binding.lSwipeRefresh.setOnRefreshListener {
                // The spinner is hidden at once rather than when the reload finishes, because
                // dispEventList gives no completion hook here.
                binding.lSwipeRefresh.isRefreshing = false
                dispEventList()
            }

            binding.lvComList.let {
                it.itemsCanFocus = true
                // The adapter must be attached before dispEventList runs, since its callback only
                // replaces the adapter's data.
                it.adapter = mEventAdapter
            }

            dispEventList()

            // Tapping a row opens the event directly, the same as choosing the open entry in its
            // popup menu.
            binding.lvComList.setOnItemClickListener { _, _, position, _ ->
                dispEvent(mEventAdapter.getItem(position))
            }

            mEventAdapter.setMenuClickListener(object: EventListAdapter.OnMenuClickListener {
                override fun onMenuClick(view: View, data: EventInfo) {
                    showListItemPopMenu(binding.lvComList.context, view, data)
                }
            })
        }
        return mBinding.root
    }

    /**
     * Starts a fresh OtherAsyncModel request for mDateStr on each call, so a swipe, a delete or an
     * activity result each load again from the server.
     */
    internal fun dispEventList() {
        OtherAsyncModel(this).also { httpModel ->
            httpModel.getEventListAsync(mDateStr)

            httpModel.setOnThreadEndListener(object: OtherAsyncModel.OnThreadEndListener {
                override fun onThreadEndResult(result: KpHttpRet) {
                    // The list is replaced with the result even when it is empty, so stale rows
                    // from an earlier day or load disappear.
                    mEventAdapter.setDataList(result.eventList)

                    // タブレット時に取得データが０件なら表示する
                    if (OemDifference.isTablet() && result.eventList.isEmpty()) {
                        // Fragment.getString throws IllegalStateException when the fragment is no
                        // longer attached, which can happen by the time the async result arrives.
                        try {
                            mBinding.tvDefault.visibility = View.VISIBLE
                            mBinding.tvDefault.text = getString(R.string.label_no_event)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    } else if (OemDifference.isTablet()) {
                        mBinding.tvDefault.visibility = View.GONE
                    }
                }
            })
        }
    }

    private fun showListItemPopMenu(context: Context, view: View, data: EventInfo) {
        PopupMenu(context, view).let { popMenu ->
            popMenu.setOnMenuItemClickListener {
                // Each branch returns false, so the click is reported as not consumed.
                return@setOnMenuItemClickListener when (it.itemId) {
                    R.id.pop_menu_open -> {
                        dispEvent(data)
                        false
                    }
                    R.id.pop_menu_delete -> {
                        deleteEvent(context, data)
                        false
                    }
                    else -> {
                        false
                    }
                }
            }
            popMenu.inflate(R.menu.for_com_list_item)
            // Open mode 4 is read-only
            if (KpUtils.openMode(data.ownerId == mPrefs.userId, data.editPermission) == 4) {
                // In the read-only case the open entry is labelled for display, and the delete
                // entry is not made visible by this code.
                popMenu.menu.findItem(R.id.pop_menu_open).title = getString(R.string.menu_display)
            } else {
                popMenu.menu.findItem(R.id.pop_menu_open).title = getString(R.string.menu_edit)
                popMenu.menu.findItem(R.id.pop_menu_delete).isVisible = true
            }
            popMenu.show()
        }
    }

    private fun dispEvent(data: EventInfo) {
        // The same open mode drives both the title and the mode passed to the input activity.
        val openMode = KpUtils.openMode(data.ownerId == mPrefs.userId, data.editPermission)
        var title = getString(R.string.pop_menu_edit, getString(R.string.label_schedule_event))
        // Example: mode 3 keeps the edit title and adds the owner's name; mode 4 swaps it for the
        // read-only label plus the owner's name; any other mode keeps the plain edit title.
        when (openMode) {
            3 -> {
                title = getString(R.string.label_event_owner, title, data.ownerName)
            }
            4 -> {
                title = getString(R.string.label_event_owner, getString(R.string.label_readonly), data.ownerName)
            }
        }
        BaseInput1Activity.start(this,
            title,
            KpConstants.OpenType.EVENT,
            openMode,
            data)
    }

    private fun deleteEvent(context: Context, data: EventInfo) {
        // Only the confirm callback below performs the deletion; the dialog itself just asks.
        CommonDialog.showDeleteDialog(context, KpConstants.ActionId.DELETE_EVENT, data.eventDetail)
        CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onClick(itemNo: Int, fileName: String, tagList: ArrayList<Int>) {
                OtherAsyncModel(this@EventListFragment).also { httpModel ->
                    httpModel.doEventAsync(data, KpConstants.ActionId.DELETE_EVENT)
                    httpModel.setOnThreadEndListener(object : OtherAsyncModel.OnThreadEndListener {
                        override fun onThreadEndResult(result: KpHttpRet) {
                            if (OemDifference.isTablet()) {
                                // Uses safe calls, so if the fragment has lost its activity when
                                // the delete finishes, nothing is refreshed.
                                val fragment = activity?.supportFragmentManager?.findFragmentById(android.R.id.tabcontent)
                                if (fragment is CalendarFragment) {
                                    // On tablets the calendar is told to reload this day, passing
                                    // true, rather than this list reloading itself.
                                    fragment.dispEventList(mDateStr, true)
                                }
                            } else {
                                dispEventList()
                            }
                        }
                    })
                }
            }
        })
    }

    override fun onStart() {
        logger.d("onStart")
        super.onStart()
    }

    override fun onResume() {
        logger.d("onResume")
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Reuses the calendar's menu; onPrepareOptionsMenu then hides the entries that make no
        // sense for a single-day list.
        inflater.inflate(R.menu.for_calendar, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hide unused menus.
        menu.findItem(R.id.menu_today).isVisible = false
        menu.findItem(R.id.menu_event_list).isVisible = false
        menu.findItem(R.id.menu_log_list).isVisible = false
        menu.findItem(R.id.menu_to_album).isVisible = false
        menu.findItem(R.id.menu_to_audio).isVisible = false
        menu.findItem(R.id.menu_to_memo).isVisible = false

        // Change title
        menu.findItem(R.id.menu_close).title = getString(R.string.menu_to_calendar)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_new_event -> {
                // A new event opens with mode 0 and an EventInfo whose date is initialised from
                // mDateStr, so it lands on the day being shown.
                BaseInput1Activity.start(this,
                    getString(R.string.menu_add_event),
                    KpConstants.OpenType.EVENT,
                    0,
                    EventInfo().also { it.initDate(mDateStr) })
            }
            R.id.menu_close -> {
                requireActivity().finish()
            }
        }
        // True is returned for every item, including ones not handled above.
        return true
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
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("onActivityResult [requestCode : $requestCode] [resultCode : $resultCode]")

        when(requestCode) {
            // After request code 1009 the same refresh split as after a delete applies, but
            // requireActivity throws if the fragment is detached.
            1009 -> {
                if (OemDifference.isTablet()) {
                    val fragment = requireActivity().supportFragmentManager.findFragmentById(android.R.id.tabcontent)
                    if (fragment is CalendarFragment) {
                        fragment.dispEventList(mDateStr, true)
                    }
                } else {
                    dispEventList()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(dateStr: String): EventListFragment {
            return EventListFragment().apply {
                arguments = Bundle().apply {
                    putString("select_day", dateStr)
                }
            }
        }
    }
}
