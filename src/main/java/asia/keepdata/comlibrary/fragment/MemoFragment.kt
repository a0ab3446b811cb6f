package asia.keepdata.comlibrary.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpConstants.OpenType
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.FragmentMemoBinding
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.FileSelectDialog
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.ChatInfo
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.extensions.toString
import java.net.HttpURLConnection
import java.util.Date

/**
 * Text editor and viewer of a memo file (MEMO), a binder memo (BINDER_MEMO) and a chat message
 * (CHAT_MEMO). openMode 0 writes a new one, 2 edits one and 4 only shows it. Saving writes the text
 * to a local file and uploads it with FileAsyncModel.uploadFileAsync; the host then finishes with
 * RESULT_OK (a binder memo also returns its binder as "Binder_Name").
 *
 * Binder memos are named <35-character prefix><encoded text> and chat messages
 * <36-character delimiter><encoded text>, which KpUtils.getBinderMemoContent and getChatContent
 * read back. Only the head of the text goes into the name; the file holds it all, a chat message
 * as KpUtils.createChatXml.
 */
class MemoFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)
    private lateinit var mBinding: FragmentMemoBinding
    private lateinit var mFileAsync: FileAsyncModel
    private lateinit var mOpenType: OpenType
    private var mOpenMode = 4
    private lateinit var mDataInfo: IntentInfo
    private var mInitText = ""

    companion object {
        private const val ARG_OPEN_TYPE = "open_type"
        private const val ARG_OPEN_MODE = "open_mode"
        private const val ARG_DATA_INFO = "data_info"

        /** Longest encoded text carried in a file name, which keeps the name within file-system limits. */
        private const val MAX_NAME_TEXT = 180

        @JvmStatic
        fun newInstance(openType: OpenType, openMode: Int, dataInfo: IntentInfo): MemoFragment {
            return MemoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_OPEN_TYPE, openType)
                    putInt(ARG_OPEN_MODE, openMode)
                    putParcelable(ARG_DATA_INFO, dataInfo)
                }
            }
        }
    }

    private val isNew get() = mOpenMode == 0
    private val isEditable get() = mOpenMode != 4

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments!!.let {
            mOpenType = it.getSerializable(ARG_OPEN_TYPE) as OpenType
            mOpenMode = it.getInt(ARG_OPEN_MODE)
            mDataInfo = it.getParcelable(ARG_DATA_INFO)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.d("onCreateView")
        // Only an editable memo has the save and close items.
        setHasOptionsMenu(isEditable)
        mFileAsync = FileAsyncModel(this)
        mBinding = FragmentMemoBinding.inflate(inflater, container, false)

        // A downloaded file is read; a new one starts empty.
        var attachName = ""
        var attachPath = ""
        if (mDataInfo.localPath.isNotEmpty()) {
            val content = UtilsFile.readFileAsText(mDataInfo.localPath)
            mInitText = if (mOpenType == OpenType.CHAT_MEMO) {
                val detail = readChatDetail(content)
                attachName = detail.attFileName
                attachPath = detail.attFilePath
                detail.chatDetail
            } else {
                content
            }
        }

        if (isEditable) {
            mBinding.tvTextMemo.visibility = View.GONE
            mBinding.etTextMemo.setText(mInitText)
            // Added after setText, so filling the field does not count as a change.
            mBinding.etTextMemo.doAfterTextChanged { activity?.invalidateOptionsMenu() }
        } else {
            mBinding.etTextMemo.visibility = View.GONE
            mBinding.tvTextMemo.autoLinkMask = Linkify.ALL
            mBinding.tvTextMemo.text = mInitText
        }

        // A message's attachment opens as the room list opens it.
        if (attachPath.isNotEmpty()) {
            mBinding.tvAttachFile.text = attachName.ifEmpty { UtilsFile.getFileName(attachPath) }
            mBinding.tvAttachFile.setOnClickListener {
                ChatListFragment.openAttachFile(this@MemoFragment, attachPath)
            }
        } else {
            mBinding.tvAttachFile.visibility = View.GONE
        }

        mBinding.llBottomForChat.visibility = View.GONE
        mBinding.llBottomForBinderEdit.visibility = View.GONE
        // A binder memo being written can take today's date or the time at the cursor.
        mBinding.llBottomForBinder.visibility =
            if (mOpenType == OpenType.BINDER_MEMO && isEditable) View.VISIBLE else View.GONE
        mBinding.btnAddDate.setOnClickListener { insertText(Date().toString("yyyy/MM/dd")) }
        mBinding.btnAddTime.setOnClickListener { insertText(Date().toString("HH:mm")) }
        // Files picked in the file select dialog have their paths inserted; a new memo can be
        // put into another binder chosen (or made) there.
        mBinding.btnAddFilePath.setOnClickListener { addFilePath() }
        mBinding.btnSelectBinder.visibility = if (isNew) View.VISIBLE else View.GONE
        mBinding.btnSelectBinder.setOnClickListener { selectBinder() }

        return mBinding.root
    }

    /**
     * The message body as KpUtils.createChatXml writes it. A body that is not in that form is
     * shown as it is.
     */
    private fun readChatDetail(content: String): ChatInfo.Detail {
        val detail = try {
            KpUtils.parserChatDetail(content)
        } catch (e: Exception) {
            ChatInfo.Detail()
        }
        if (detail.chatDetail.isEmpty()) {
            detail.chatDetail = content
        }
        return detail
    }

    private fun insertText(value: String) {
        val start = mBinding.etTextMemo.selectionStart.coerceAtLeast(0)
        val end = mBinding.etTextMemo.selectionEnd.coerceAtLeast(0)
        mBinding.etTextMemo.text.replace(minOf(start, end), maxOf(start, end), value)
    }

    private fun addFilePath() {
        val dialog = FileSelectDialog.newInstance(FileSelectDialog.ADD_FOLDER_OR_FILE)
        dialog.onResultListener = object : FileSelectDialog.OnResultListener {
            override fun sendResult(result: String, selectedData: FolderInfo) {
                insertText(KpUtils.getDispFilePath(requireContext(), selectedData.resourceName, selectedData.fullPath))
            }
        }
        dialog.show(requireFragmentManager(), "tag_file_select")
    }

    /**
     * The new memo goes to the same month folder of the binder chosen, which also goes back to
     * the binder list as "Binder_Name".
     */
    private fun selectBinder() {
        val current = KpUtils.getCurrBinderName(mDataInfo.fullPath)
        val dialog = FileSelectDialog.newInstance(FileSelectDialog.SELECT_BINDER, "/MEMOCAT/.MEMO.", current)
        dialog.onResultListener = object : FileSelectDialog.OnResultListener {
            override fun sendResult(result: String, selectedData: FolderInfo) {
                mDataInfo.fullPath = mDataInfo.fullPath.replaceFirst("/.MEMO./$current/", "/.MEMO./$result/")
            }
        }
        dialog.show(requireFragmentManager(), "tag_file_select")
    }

    private val currentText: String get() = mBinding.etTextMemo.text.toString()

    private val hasChanged: Boolean get() = isEditable && currentText != mInitText

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.for_save_data, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Save needs a changed, non-blank text.
        menu.findItem(R.id.menu_save).isEnabled = hasChanged && currentText.isNotBlank()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> saveMemo()
            R.id.menu_close -> confCancelEdit()
        }
        return true
    }

    /**
     * The encoded head of text, at most MAX_NAME_TEXT characters long, cut between characters.
     */
    private fun nameText(text: String): String {
        val sb = StringBuilder()
        var i = 0
        while (i < text.length) {
            val end = i + Character.charCount(text.codePointAt(i))
            val part = HttpUtils.encodeAll(text.substring(i, end))
            if (sb.length + part.length > MAX_NAME_TEXT) break
            sb.append(part)
            i = end
        }
        return sb.toString()
    }

    private fun saveMemo() {
        val text = currentText
        val fileName: String
        val cloudPath: String
        var content = text
        when (mOpenType) {
            OpenType.CHAT_MEMO -> {
                // A new message in the room's month folder; uploadFileAsync turns /CHATROOM into
                // /CHATPLAIN. The delimiter starts with the "chat<date>" name it was opened with.
                fileName = KpUtils.createUUID(mDataInfo.fileName).substring(0, 36) + nameText(text)
                cloudPath = "${mDataInfo.fullPath}/$fileName"
                content = KpUtils.createChatXml(ChatInfo.Detail(text))
            }
            OpenType.BINDER_MEMO -> {
                // A new memo's prefix starts with the "mem<date>" name it was opened with. An edited
                // memo keeps its prefix; only the text part changes.
                val prefix = if (isNew) {
                    KpUtils.createUUID(mDataInfo.fileName).substring(0, 35)
                } else {
                    mDataInfo.fileName.substring(0, 35)
                }
                fileName = prefix + nameText(text)
                cloudPath = if (isNew) {
                    "${mDataInfo.fullPath}/$fileName"
                } else {
                    KpUtils.getCloudPathByResName(mDataInfo.fullPath, mDataInfo.resName, fileName)
                }
            }
            else -> {
                // A new memo file goes to the memo upload folder under the name it was given.
                fileName = mDataInfo.fileName
                cloudPath = if (isNew) {
                    KpUtils.getCloudPath(1, fileName)
                } else {
                    KpUtils.getCloudPathByResName(mDataInfo.fullPath, mDataInfo.resName)
                }
            }
        }
        // Memo and message files are kept locally under their leading part only, as downloads are.
        val localPath = mDataInfo.localPath.ifEmpty {
            MyApplication.pathTemp + "/" + when (mOpenType) {
                OpenType.CHAT_MEMO -> fileName.substring(0, 36)
                OpenType.BINDER_MEMO -> fileName.substring(0, 35)
                else -> fileName
            }
        }
        UtilsFile.writeToFile(localPath, content)

        // A binder memo whose text head changed is stored under its new name, then the old file
        // is deleted.
        val oldName = mDataInfo.fileName
        val isRenamed = mOpenType == OpenType.BINDER_MEMO && !isNew && fileName != oldName
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                if (httpRet.statusCode != HttpURLConnection.HTTP_OK) {
                    return
                }
                if (isRenamed) {
                    deleteOldMemo(FolderInfo(fName = oldName, resourceName = mDataInfo.resName, fileType = "file"))
                } else {
                    finishSaved()
                }
            }
        })
        mFileAsync.uploadFileAsync(localPath, cloudPath)
    }

    private fun deleteOldMemo(oldItem: FolderInfo) {
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                finishSaved()
            }
        })
        mFileAsync.deleteFileAsync(arrayListOf(oldItem), KpConstants.ActionId.DELETE_FILE)
    }

    private fun finishSaved() {
        val activity = activity ?: return
        val data = Intent()
        if (mOpenType == OpenType.BINDER_MEMO) {
            // A new memo knows its binder from the folder it goes to, an edited one from itself.
            val path = if (isNew) mDataInfo.fullPath else mDataInfo.resName
            data.putExtra("Binder_Name", KpUtils.getCurrBinderName(path))
        }
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    /**
     * Closes the editor, after asking when the text has unsaved changes.
     */
    fun confCancelEdit() {
        val title = getString(if (mOpenType == OpenType.CHAT_MEMO) R.string.menu_chart else R.string.menu_memo)
        CommonDialog.closeEditor(requireActivity(), title, hasChanged)
    }
}
