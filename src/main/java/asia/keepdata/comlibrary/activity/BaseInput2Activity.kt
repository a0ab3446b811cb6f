package asia.keepdata.comlibrary.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.common.KpConstants.OpenType
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.fragment.MemoFragment

/**
 * Host of the chat message input (CHAT_MEMO): a new message (openMode 0, data.fullPath is the
 * room's month folder) or a message read from the room (openMode 4, data.localPath is the
 * downloaded message).
 */
class BaseInput2Activity : HostActivity() {

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_OPEN_TYPE = "open_type"
        private const val EXTRA_OPEN_MODE = "open_mode"
        private const val EXTRA_DATA_INFO = "data_info"

        /**
         * The result comes back to the room as request 1009, on which it reloads.
         */
        @JvmStatic
        fun start(fragment: Fragment, title: String, openType: OpenType, openMode: Int, data: IntentInfo) {
            val intent = Intent(fragment.requireContext(), BaseInput2Activity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_OPEN_TYPE, openType)
            intent.putExtra(EXTRA_OPEN_MODE, openMode)
            intent.putExtra(EXTRA_DATA_INFO, data)
            fragment.startActivityForResult(intent, 1009)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        showFragment(savedInstanceState) {
            MemoFragment.newInstance(
                intent.getSerializableExtra(EXTRA_OPEN_TYPE) as OpenType,
                intent.getIntExtra(EXTRA_OPEN_MODE, 4),
                intent.getParcelableExtra<IntentInfo>(EXTRA_DATA_INFO)!!)
        }
    }

    /**
     * The message being written asks for the camera with this activity (RuntimePermission), so the
     * result arrives here and goes on to it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        (currentFragment() as? MemoFragment)?.requestPermissionsResult(requestCode, grantResults)
    }

    /**
     * A message being written is not dropped without asking.
     */
    override fun onBackPressed() {
        val frg = currentFragment()
        if (frg is MemoFragment) {
            frg.confCancelEdit()
        } else {
            super.onBackPressed()
        }
    }
}
