package asia.keepdata.comlibrary.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.common.KpConstants.OpenType
import asia.keepdata.comlibrary.fragment.BinderListFragment
import asia.keepdata.comlibrary.fragment.ChatListFragment
import asia.keepdata.comlibrary.fragment.ImportListFragment
import asia.keepdata.comlibrary.fragment.NavViewPageFragment

/**
 * Host of the second-level lists: the picture import (ALBUM_IMPORT, and PB_IMAGE_SELECT for a
 * phone-book card image), a chat room or binder opened from its list, and the calendar's log and
 * event lists of one day.
 */
class BaseSub2Activity : HostActivity() {

    companion object {
        private const val EXTRA_OPEN_TYPE = "open_type"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_DATE = "select_day"
        private const val EXTRA_FOLDER_ID = "folder_id"

        private fun createIntent(context: Context, openType: OpenType, title: String): Intent {
            val intent = Intent(context, BaseSub2Activity::class.java)
            intent.putExtra(EXTRA_OPEN_TYPE, openType)
            intent.putExtra(EXTRA_TITLE, title)
            return intent
        }

        @JvmStatic
        fun start(activity: Activity, openType: OpenType, title: String) {
            activity.startActivity(createIntent(activity, openType, title))
        }

        /**
         * The result comes back to the fragment as request 1010: the calendar reloads its month,
         * and a card image selection returns its path as the "Import_Path" extra.
         * dateStr ("yyyy/MM/dd") is the day of the log and event lists.
         */
        @JvmStatic
        fun start(fragment: Fragment, openType: OpenType, title: String, dateStr: String = "") {
            val intent = createIntent(fragment.requireContext(), openType, title)
            intent.putExtra(EXTRA_DATE, dateStr)
            fragment.startActivityForResult(intent, 1010)
        }

        /**
         * Opens a chat room (CHAT_MESSAGE_LIST) or a binder (BINDER_MEMO_LIST) at folderId. The
         * list that opened it gets request 1009 back, as after a memo screen.
         */
        @JvmStatic
        fun startChatOrBinder(fragment: Fragment, openType: OpenType, title: String, folderId: String) {
            val intent = createIntent(fragment.requireContext(), openType, title)
            intent.putExtra(EXTRA_FOLDER_ID, folderId)
            fragment.startActivityForResult(intent, 1009)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        showFragment(savedInstanceState) { createFragment() }
    }

    private fun createFragment(): Fragment {
        val openType = intent.getSerializableExtra(EXTRA_OPEN_TYPE) as OpenType
        val folderId = intent.getStringExtra(EXTRA_FOLDER_ID) ?: ""
        return when (openType) {
            OpenType.CHAT_MESSAGE_LIST -> ChatListFragment.newInstance(folderId)
            OpenType.BINDER_MEMO_LIST -> BinderListFragment.newInstance(folderId)
            // The log list and the event list are the two pages of one day's pager.
            OpenType.EVENT_LIST, OpenType.LOG_LIST ->
                NavViewPageFragment.newInstance(openType, intent.getStringExtra(EXTRA_DATE) ?: "")
            // ALBUM_IMPORT and PB_IMAGE_SELECT
            else -> ImportListFragment(openType)
        }
    }
}
