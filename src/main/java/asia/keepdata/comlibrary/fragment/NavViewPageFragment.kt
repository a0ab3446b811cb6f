package asia.keepdata.comlibrary.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.adapter.ViewPagerAdapter
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentNavViewPageBinding

/**
 * Pages of ViewPagerAdapter with a bottom navigation bar: for PB_LIST the call-out log, the
 * call-in log (when shown) and the phone book; otherwise the access log and the events of one day.
 * LOG_LIST opens on the log page, EVENT_LIST on the events, PB_LIST on the phone book.
 */
class NavViewPageFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)
    private lateinit var mBinding: FragmentNavViewPageBinding
    private lateinit var mOpenType: KpConstants.OpenType
    private var mDateStr = ""

    companion object {
        private const val ARG_OPEN_TYPE = "open_type"
        private const val ARG_SELECT_DAY = "select_day"

        @JvmStatic
        fun newInstance(openType: KpConstants.OpenType, dateStr: String): NavViewPageFragment {
            return NavViewPageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_OPEN_TYPE, openType)
                    putString(ARG_SELECT_DAY, dateStr)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments!!.let {
            mOpenType = it.getSerializable(ARG_OPEN_TYPE) as KpConstants.OpenType
            mDateStr = it.getString(ARG_SELECT_DAY) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.d("onCreateView")
        mBinding = FragmentNavViewPageBinding.inflate(inflater, container, false)

        // One navigation item per page, its id being the page index (same order as getItem).
        val pages = if (mOpenType == KpConstants.OpenType.PB_LIST) {
            val list = arrayListOf(Pair(R.string.log_action_call_out, OemDifference.iconCall))
            if (OemDifference.dispIncomingLog()) {
                list.add(Pair(R.string.log_action_call_in, OemDifference.iconIncoming))
            }
            list.add(Pair(R.string.menu_phone_book, OemDifference.iconPhonebook))
            list
        } else {
            arrayListOf(Pair(R.string.menu_log, OemDifference.iconFolderLog),
                Pair(R.string.menu_event_list, OemDifference.iconSchedule))
        }
        for ((i, page) in pages.withIndex()) {
            mBinding.navigation.menu.add(Menu.NONE, i, i, page.first).setIcon(page.second)
        }

        // The pages are children of this fragment, so their menus and results stay with it.
        mBinding.viewPager.adapter = ViewPagerAdapter(childFragmentManager, mOpenType, mDateStr)
        mBinding.navigation.setOnNavigationItemSelectedListener { item ->
            mBinding.viewPager.currentItem = item.itemId
            true
        }
        mBinding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mBinding.navigation.menu.getItem(position).isChecked = true
            }
        })
        val firstPage = when (mOpenType) {
            KpConstants.OpenType.EVENT_LIST -> 1
            KpConstants.OpenType.PB_LIST -> pages.size - 1
            else -> 0
        }
        mBinding.viewPager.currentItem = firstPage
        mBinding.navigation.menu.getItem(firstPage).isChecked = true
        return mBinding.root
    }
}
