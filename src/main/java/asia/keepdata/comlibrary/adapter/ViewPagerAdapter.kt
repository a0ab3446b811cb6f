/*
 * Supplies the timeline pager's fragments, choosing the pages by openType and
 * OemDifference.dispIncomingLog(). For PB_LIST it shows the outgoing log, the incoming log when
 * that is enabled, and then the phone book; for any other openType it shows the log and event
 * lists for dateStr. Only the current fragment is resumed.
 */
package asia.keepdata.comlibrary.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.fragment.EventListFragment
import asia.keepdata.comlibrary.fragment.LogListFragment
import asia.keepdata.comlibrary.fragment.PhoneBookListFragment

/**
 * タイムライン画面のViewPagerアダプター　【LOG】【EVENT】【P。帳】
 *
 * @param _fm フラグメントマネージャー
 * @param openType 開始原因
 */
class ViewPagerAdapter(_fm: FragmentManager, private val openType: KpConstants.OpenType, private val dateStr: String) :
        FragmentPagerAdapter(_fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * フラグメント取得
     */
    override fun getItem(position: Int): Fragment {
        return when {
            // Example for PB_LIST with incoming logs on: 0 is CALLOUT, 1 is CALLIN, 2 is the phone
            // book. With them off, position 1 is the phone book.
            openType == KpConstants.OpenType.PB_LIST ->
            {
                if (position == 0) {
                    LogListFragment.newInstance("CALLOUT")
                }
                else if (OemDifference.dispIncomingLog() && position == 1){
                    LogListFragment.newInstance("CALLIN")
                }
                else{
                    PhoneBookListFragment.newInstance(KpConstants.OpenType.PB_LIST)
                }
            }
            // For non-PB_LIST, position 0 is an unfiltered log for dateStr, and every other
            // position gives events.
            position == 0 -> LogListFragment.newInstance("", dateStr)
            else -> EventListFragment.newInstance(dateStr)
        }
    }

    /**
     * 表示個数取得
     */
    override fun getCount(): Int {
        // PB_LISTかつ着信履歴表示時のみ3つ、それ以外は2つ
        return if (openType == KpConstants.OpenType.PB_LIST && OemDifference.dispIncomingLog()) 3 else 2
    }

}
