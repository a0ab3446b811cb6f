package asia.keepdata.comlibrary.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpConstants.OpenType
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.fragment.AudioPlayerFragment
import asia.keepdata.comlibrary.fragment.AudioRecorderFragment
import asia.keepdata.comlibrary.fragment.EventInputFragment
import asia.keepdata.comlibrary.fragment.HtmlFragment
import asia.keepdata.comlibrary.fragment.ImageFragment
import asia.keepdata.comlibrary.fragment.MemoFragment
import asia.keepdata.comlibrary.fragment.PDFViewFragment
import asia.keepdata.comlibrary.fragment.PhoneBookFragment
import asia.keepdata.comlibrary.fragment.VideoPlayerFragment
import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo

/**
 * Host of the viewers and editors: audio and video players, HTML and help, PDF viewer, event
 * input, audio recorder, picture viewer, memo editor and phone-book entry. The screen is chosen
 * by the open type, or by the data it is opened with (a picture list, a phone-book entry).
 * openMode is 0 for a new item, 2 for the owner, 3 for another user allowed to edit and 4 for
 * read only (KpUtils.openMode).
 */
class BaseInput1Activity : HostActivity() {

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_OPEN_TYPE = "open_type"
        private const val EXTRA_OPEN_MODE = "open_mode"
        private const val EXTRA_DATA_INFO = "data_info"
        private const val EXTRA_FILE_INFO = "file_info"
        private const val EXTRA_INDEX = "index"
        private const val EXTRA_IMAGE_LIST = "image_list"
        private const val EXTRA_PHONE_BOOK = "phone_book"

        private fun createIntent(context: Context, title: String, openType: OpenType?, openMode: Int): Intent {
            val intent = Intent(context, BaseInput1Activity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_OPEN_TYPE, openType)
            intent.putExtra(EXTRA_OPEN_MODE, openMode)
            return intent
        }

        /**
         * Event input (EVENT). The result comes back as request 1009, RESULT_OK when saved.
         */
        @JvmStatic
        fun start(fragment: Fragment, title: String, openType: OpenType, openMode: Int, data: EventInfo) {
            val intent = createIntent(fragment.requireContext(), title, openType, openMode)
            intent.putExtra(EXTRA_DATA_INFO, data)
            fragment.startActivityForResult(intent, 1009)
        }

        /**
         * A file viewer or editor (AUDIO_PLAY, VIDEO_PLAY, HTML, MEMO, BINDER_MEMO) on the file
         * in data. The result comes back as request 1009; a memo saved gives RESULT_OK.
         */
        @JvmStatic
        fun start(fragment: Fragment, title: String, openType: OpenType, openMode: Int, data: IntentInfo) {
            val intent = createIntent(fragment.requireContext(), title, openType, openMode)
            intent.putExtra(EXTRA_DATA_INFO, data)
            fragment.startActivityForResult(intent, 1009)
        }

        /**
         * The PDF viewer (PDF_VIEW) on the file fileInfo.
         */
        @JvmStatic
        fun start(fragment: Fragment, title: String, openType: OpenType, fileInfo: FolderInfo) {
            val intent = createIntent(fragment.requireContext(), title, openType, 4)
            intent.putExtra(EXTRA_FILE_INFO, fileInfo)
            fragment.startActivityForResult(intent, 1009)
        }

        /**
         * A new item with nothing to open: the audio recorder (AUDIO).
         */
        @JvmStatic
        fun start(fragment: Fragment, title: String, openType: OpenType) {
            fragment.startActivityForResult(createIntent(fragment.requireContext(), title, openType, 0), 1009)
        }

        /**
         * The picture viewer on imageList, showing the picture at index first. openMode 0 is a
         * photo just taken (kept in the upload folder): the viewer queues it for upload or deletes
         * it, and the result comes back as request 1011, on which the camera is started again.
         * Other modes view the pictures and come back as request 1009.
         */
        @JvmStatic
        fun start(fragment: Fragment, index: Int, imageList: ArrayList<FolderInfo>, openMode: Int = 4) {
            val intent = createIntent(fragment.requireContext(), "", null, openMode)
            intent.putExtra(EXTRA_INDEX, index)
            intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, imageList)
            fragment.startActivityForResult(intent, if (openMode == 0) 1011 else 1009)
        }

        /**
         * The phone-book entry of a contact, or of a group (data.groupName set, or data.isNewGroup
         * for a new one). The result comes back as request 1009, RESULT_OK when saved.
         */
        @JvmStatic
        fun start(fragment: Fragment, title: String, openType: OpenType, openMode: Int, data: PhoneBookInfo) {
            val intent = createIntent(fragment.requireContext(), title, openType, openMode)
            intent.putExtra(EXTRA_PHONE_BOOK, data)
            fragment.startActivityForResult(intent, 1009)
        }

        /**
         * The help page (HtmlFragment without a file).
         */
        @JvmStatic
        fun startHelp(activity: Activity) {
            activity.startActivity(createIntent(activity, activity.getString(R.string.menu_item_help), null, 4))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        showFragment(savedInstanceState) { createFragment() }
    }

    private fun createFragment(): Fragment {
        val openType = intent.getSerializableExtra(EXTRA_OPEN_TYPE) as OpenType?
        val openMode = intent.getIntExtra(EXTRA_OPEN_MODE, 4)
        if (intent.hasExtra(EXTRA_IMAGE_LIST)) {
            return ImageFragment.newInstance(intent.getIntExtra(EXTRA_INDEX, 0),
                intent.getParcelableArrayListExtra<FolderInfo>(EXTRA_IMAGE_LIST)!!, openMode)
        }
        if (intent.hasExtra(EXTRA_PHONE_BOOK)) {
            return PhoneBookFragment.newInstance(openMode, intent.getParcelableExtra<PhoneBookInfo>(EXTRA_PHONE_BOOK)!!)
        }
        return when (openType) {
            OpenType.EVENT ->
                EventInputFragment.newInstance(openType, openMode, intent.getParcelableExtra<EventInfo>(EXTRA_DATA_INFO)!!)
            OpenType.AUDIO -> AudioRecorderFragment()
            OpenType.AUDIO_PLAY -> AudioPlayerFragment.newInstance(dataInfo())
            OpenType.VIDEO_PLAY -> VideoPlayerFragment.newInstance(dataInfo())
            OpenType.HTML -> HtmlFragment.newInstance(dataInfo())
            OpenType.PDF_VIEW -> {
                val fileInfo = intent.getParcelableExtra<FolderInfo>(EXTRA_FILE_INFO)!!
                PDFViewFragment.newInstance(
                    IntentInfo(fileInfo.fName, fileInfo.resourceName, "", fileInfo.fullPath), fileInfo)
            }
            OpenType.MEMO, OpenType.BINDER_MEMO -> MemoFragment.newInstance(openType, openMode, dataInfo())
            // No open type: the help page.
            else -> HtmlFragment()
        }
    }

    private fun dataInfo(): IntentInfo = intent.getParcelableExtra(EXTRA_DATA_INFO)!!

    /**
     * The PDF viewer asks to save its notes before Back closes it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val frg = currentFragment()
        if (frg is PDFViewFragment && frg.onKeyDown(keyCode)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The editors confirm before unsaved input is dropped; the other screens just close.
     */
    override fun onBackPressed() {
        when (val frg = currentFragment()) {
            is EventInputFragment -> frg.confCancelEdit()
            is AudioRecorderFragment -> frg.confCancelEdit()
            is MemoFragment -> frg.confCancelEdit()
            is PhoneBookFragment -> frg.confCancelEdit()
            else -> super.onBackPressed()
        }
    }

    /**
     * The recorder asks for the microphone and the photo viewer for the location with this activity
     * (RuntimePermission), so the result arrives here and goes on to them.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val frg = currentFragment()
        if (frg is AudioRecorderFragment) {
            frg.requestPermissionsResult(requestCode, permissions, grantResults)
        } else if (frg is ImageFragment) {
            frg.requestPermissionsResult(requestCode, grantResults)
        }
    }
}
