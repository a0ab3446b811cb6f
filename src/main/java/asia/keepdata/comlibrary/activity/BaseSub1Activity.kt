package asia.keepdata.comlibrary.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.fragment.BinderListFragment
import asia.keepdata.comlibrary.fragment.CalendarFragment
import asia.keepdata.comlibrary.fragment.ChatListFragment
import asia.keepdata.comlibrary.fragment.FolderListFragment
import asia.keepdata.comlibrary.fragment.MenuInfoFragment
import asia.keepdata.comlibrary.fragment.MenuSettingsFragment
import asia.keepdata.comlibrary.fragment.NavViewPageFragment
import asia.keepdata.comlibrary.fragment.OfflineSettingFragment

/**
 * Host of the screens opened from the phone main menu: the grid's features by their fixed index
 * (0 shared folders, 1 chat, 2 album, 3 binder, 4 memo, 5 audio, 6 calendar, 7 phone book) and the
 * options menu's info, settings and offline settings by their menu item id. Each gets the fragment
 * the tablet tabs of MainActivity use for the same job.
 */
class BaseSub1Activity : HostActivity() {

    companion object {
        private const val EXTRA_INDEX = "index"
        private const val EXTRA_FOLDER_PATH = "folder_path"

        /**
         * The main menu passes the Application as context, so the screen is started in a new
         * task. folderPath locks the folder screens (indices 0, 2, 4 and 5) to one folder; "/"
         * opens their whole tree.
         */
        @JvmStatic
        fun start(context: Context, index: Int, folderPath: String = "/") {
            val intent = Intent(context, BaseSub1Activity::class.java)
            intent.putExtra(EXTRA_INDEX, index)
            intent.putExtra(EXTRA_FOLDER_PATH, folderPath)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val index = intent.getIntExtra(EXTRA_INDEX, 0)
        val folderPath = intent.getStringExtra(EXTRA_FOLDER_PATH) ?: "/"
        title = getString(titleOf(index))
        showFragment(savedInstanceState) { createFragment(index, folderPath) }
    }

    private fun createFragment(index: Int, folderPath: String): Fragment {
        return when (index) {
            1 -> ChatListFragment.newInstance("/CHATROOMLIST")
            3 -> BinderListFragment.newInstance("/MEMOCAT/.MEMO.")
            6 -> CalendarFragment()
            7 -> NavViewPageFragment.newInstance(KpConstants.OpenType.PB_LIST, "")
            R.id.menu_info -> MenuInfoFragment()
            R.id.menu_settings -> MenuSettingsFragment()
            R.id.menu_offline_settings -> OfflineSettingFragment()
            // 0, 2, 4 and 5 are the folder tabs; the tab id is passed through as the top menu id.
            else -> FolderListFragment.newInstance(index, folderPath)
        }
    }

    private fun titleOf(index: Int): Int {
        return when (index) {
            1 -> R.string.menu_chart
            2 -> R.string.menu_album
            3 -> R.string.menu_binder
            4 -> R.string.menu_memo
            5 -> R.string.menu_audio
            6 -> R.string.menu_calendar
            7 -> R.string.menu_phone_book
            R.id.menu_info -> R.string.menu_item_info
            R.id.menu_settings -> R.string.menu_setting
            R.id.menu_offline_settings -> R.string.menu_item_offline_settings
            else -> OemDifference.menuShareFolder
        }
    }

    /**
     * Permissions are requested with this activity (RuntimePermission), so their results arrive
     * here and go on to the folder screen, which waits for camera, storage and album results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val frg = currentFragment()
        if (frg is FolderListFragment) {
            frg.requestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
