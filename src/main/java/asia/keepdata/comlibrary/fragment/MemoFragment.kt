package asia.keepdata.comlibrary.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.common.CameraIntent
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
import java.io.File
import java.net.HttpURLConnection
import java.util.Date

/**
 * Text editor and viewer of a memo file (MEMO), a binder memo (BINDER_MEMO) and a chat message
 * (CHAT_MEMO). openMode 0 writes a new one, 2 edits one and 4 only shows it; a binder memo shown
 * from its list is edited after its Edit button, beside which it can be duplicated, copied into
 * another binder or deleted. Saving writes the text to a local file and uploads it with
 * FileAsyncModel.uploadFileAsync; the host then finishes with RESULT_OK (a binder memo also
 * returns its binder as "Binder_Name"). A new chat message can carry one attachment: a file of
 * the storage, or a photo, video or device file uploaded into the room's own folder.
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
    private var isEditing = false
    private var mAttachName = ""
    private var mAttachPath = ""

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
        isEditing = isEditable && !(mOpenType == OpenType.BINDER_MEMO && !isNew)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.d("onCreateView")
        mFileAsync = FileAsyncModel(this)
        mBinding = FragmentMemoBinding.inflate(inflater, container, false)

        // A downloaded file is read; a new one starts empty.
        if (mDataInfo.localPath.isNotEmpty()) {
            val content = UtilsFile.readFileAsText(mDataInfo.localPath)
            mInitText = if (mOpenType == OpenType.CHAT_MEMO) {
                val detail = readChatDetail(content)
                mAttachName = detail.attFileName
                mAttachPath = detail.attFilePath
                detail.chatDetail
            } else {
                content
            }
        }

        mBinding.etTextMemo.setText(mInitText)
        // Added after setText, so filling the field does not count as a change.
        mBinding.etTextMemo.doAfterTextChanged { activity?.invalidateOptionsMenu() }
        mBinding.tvTextMemo.autoLinkMask = Linkify.ALL
        mBinding.tvTextMemo.text = mInitText
        showText()

        // A message's attachment opens as the room list opens it.
        mBinding.tvAttachFile.setOnClickListener { ChatListFragment.openAttachFile(this, mAttachPath) }
        showAttachment()

        // A message being written takes a file of the storage, a photo, a video or a device file.
        mBinding.llBottomForChat.isVisible = mOpenType == OpenType.CHAT_MEMO && isNew
        mBinding.iBtnAttachFile.setOnClickListener { selectFile { setAttachment(it.fName, it.resourceName) } }
        mBinding.iBtnAddImage.setOnClickListener { CameraIntent.start(this, 1006, false) }
        mBinding.iBtnAddVideo.setOnClickListener { CameraIntent.start(this, 1007, false) }
        mBinding.iBtnImport.setOnClickListener {
            BaseSub2Activity.start(this, OpenType.PB_IMAGE_SELECT, getString(R.string.menu_import))
        }

        // A binder memo shown from its list is edited where its open mode allows, duplicated into
        // its binder, copied into another one or deleted.
        mBinding.btnBinderEdit.isEnabled = isEditable
        mBinding.btnBinderEdit.setOnClickListener {
            isEditing = true
            showText()
        }
        val current = KpUtils.getCurrBinderName(mDataInfo.resName)
        mBinding.btnBinderDuplicate.setOnClickListener { saveMemo(current) }
        mBinding.btnBinderCopy.setOnClickListener { selectBinder(current) { saveMemo(it) } }
        mBinding.btnBinderDelete.setOnClickListener { confDeleteMemo() }

        // A binder memo being written can take today's date or the time at the cursor.
        mBinding.btnAddDate.setOnClickListener { insertText(Date().toString("yyyy/MM/dd")) }
        mBinding.btnAddTime.setOnClickListener { insertText(Date().toString("HH:mm")) }
        // Files picked in the file select dialog have their paths inserted; a new memo can be
        // put into another binder chosen (or made) there.
        mBinding.btnAddFilePath.setOnClickListener {
            selectFile { insertText(KpUtils.getDispFilePath(requireContext(), it.resourceName, it.fullPath)) }
        }
        mBinding.btnSelectBinder.visibility = if (isNew) View.VISIBLE else View.GONE
        mBinding.btnSelectBinder.setOnClickListener {
            // The new memo goes to the same month folder of the binder chosen, which also goes
            // back to the binder list as "Binder_Name".
            val binder = KpUtils.getCurrBinderName(mDataInfo.fullPath)
            selectBinder(binder) {
                mDataInfo.fullPath = mDataInfo.fullPath.replaceFirst("/.MEMO./$binder/", "/.MEMO./$it/")
            }
        }

        return mBinding.root
    }

    /**
     * The text as editor (with the save and close items) or as viewer, and the bars that go with
     * each.
     */
    private fun showText() {
        setHasOptionsMenu(isEditing)
        mBinding.etTextMemo.isVisible = isEditing
        mBinding.tvTextMemo.isVisible = !isEditing
        mBinding.llBottomForBinder.isVisible = mOpenType == OpenType.BINDER_MEMO && isEditing
        mBinding.llBottomForBinderEdit.isVisible = mOpenType == OpenType.BINDER_MEMO && !isNew && !isEditing
    }

    private fun showAttachment() {
        mBinding.tvAttachFile.isVisible = mAttachPath.isNotEmpty()
        mBinding.tvAttachFile.text = mAttachName.ifEmpty { UtilsFile.getFileName(mAttachPath) }
    }

    private fun setAttachment(name: String, path: String) {
        mAttachName = name
        mAttachPath = path
        showAttachment()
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

    /**
     * Each file or folder picked in the file select dialog goes to onSelected.
     */
    private fun selectFile(onSelected: (FolderInfo) -> Unit) {
        val dialog = FileSelectDialog.newInstance(FileSelectDialog.ADD_FOLDER_OR_FILE)
        dialog.onResultListener = object : FileSelectDialog.OnResultListener {
            override fun sendResult(result: String, selectedData: FolderInfo) = onSelected(selectedData)
        }
        dialog.show(requireFragmentManager(), "tag_file_select")
    }

    /**
     * The binder chosen (or made) in the file select dialog, current first selected, goes to
     * onSelected.
     */
    private fun selectBinder(current: String, onSelected: (String) -> Unit) {
        val dialog = FileSelectDialog.newInstance(FileSelectDialog.SELECT_BINDER, "/MEMOCAT/.MEMO.", current)
        dialog.onResultListener = object : FileSelectDialog.OnResultListener {
            override fun sendResult(result: String, selectedData: FolderInfo) = onSelected(result)
        }
        dialog.show(requireFragmentManager(), "tag_file_select")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("onActivityResult [requestCode : $requestCode] [resultCode : $resultCode]")
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // 1006: photo capture, 1007: video capture (into the temp folder)
            1006, 1007 -> if (UtilsFile.isExistsFile(CameraIntent.outputPath!!)) uploadAttachment(CameraIntent.outputPath!!)
            // 1010: a device file (ImportListFragment). The upload deletes what it sends, so a
            // copy goes.
            1010 -> {
                val path = data?.getStringExtra("Import_Path") ?: return
                uploadAttachment(File(path).copyTo(File(MyApplication.pathTemp, File(path).name), true).path)
            }
        }
    }

    /**
     * Once the camera is allowed, the capture asked for (1006 photo, 1007 video) starts; a denial
     * leads to the app's settings.
     */
    fun requestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CameraIntent.start(this, requestCode, false)
        } else {
            CommonDialog.settingsPermissionDialog(requireContext(), requestCode)
        }
    }

    /**
     * Uploads a new file into the room's own folder (the share folder that holds its .CHAT.
     * folder); the server file becomes the attachment.
     */
    private fun uploadAttachment(localPath: String) {
        val name = UtilsFile.getFileName(localPath)
        val roomFolder = mDataInfo.fullPath.substringBefore("/.CHAT.").replaceFirst("/CHATROOM", "/SHAREFOLDER")
        val cloudPath = KpUtils.getCloudPath(roomFolder, name)
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                if (httpRet.statusCode == HttpURLConnection.HTTP_OK) {
                    setAttachment(name, cloudPath)
                }
            }
        })
        mFileAsync.uploadFileAsync(localPath, cloudPath)
    }

    private val currentText: String get() = mBinding.etTextMemo.text.toString()

    private val hasChanged: Boolean get() = isEditing && currentText != mInitText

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

    private fun nameText(text: String): String = nameText(text, MAX_NAME_TEXT)

    /**
     * The encoded head of text, at most max characters long, cut between characters.
     */
    private fun nameText(text: String, max: Int): String {
        val sb = StringBuilder()
        var i = 0
        while (i < text.length) {
            val end = i + Character.charCount(text.codePointAt(i))
            val part = HttpUtils.encodeAll(text.substring(i, end))
            if (sb.length + part.length > max) break
            sb.append(part)
            i = end
        }
        return sb.toString()
    }

    /**
     * Uploads the text. copyToBinder, for a binder memo shown from its list, names the binder
     * (its own for a duplicate) into whose folder of the same month the text goes as a new memo.
     */
    private fun saveMemo(copyToBinder: String = "") {
        val text = currentText
        val fileName: String
        val cloudPath: String
        var content = text
        when (mOpenType) {
            OpenType.CHAT_MEMO -> {
                // A new message in the room's month folder; uploadFileAsync turns /CHATROOM into
                // /CHATPLAIN. The delimiter starts with the "chat<date>" name it was opened with;
                // an attachment's path follows the text after it again (KpUtils.getChatContent).
                val delimiter = KpUtils.createUUID(mDataInfo.fileName).substring(0, 36)
                val attachPart = if (mAttachPath.isEmpty()) "" else delimiter + HttpUtils.encodeAll(mAttachPath)
                fileName = delimiter + nameText(text, MAX_NAME_TEXT - attachPart.length) + attachPart
                cloudPath = "${mDataInfo.fullPath}/$fileName"
                content = KpUtils.createChatXml(ChatInfo.Detail(text, mAttachName, mAttachPath))
            }
            OpenType.BINDER_MEMO -> {
                // A new memo's prefix starts with the "mem<date>" name it was opened with, a copy's
                // with a new one. An edited memo keeps its prefix; only the text part changes.
                val prefix = when {
                    isNew -> KpUtils.createUUID(mDataInfo.fileName).substring(0, 35)
                    copyToBinder.isNotEmpty() -> KpUtils.createUUID(KpUtils.makeFileName("mem")).substring(0, 35)
                    else -> mDataInfo.fileName.substring(0, 35)
                }
                fileName = prefix + nameText(text)
                cloudPath = if (isNew) {
                    "${mDataInfo.fullPath}/$fileName"
                } else {
                    val binder = KpUtils.getCurrBinderName(mDataInfo.resName)
                    KpUtils.getCloudPathByResName(mDataInfo.fullPath, mDataInfo.resName, fileName)
                        .replaceFirst("/.MEMO./$binder/", "/.MEMO./${copyToBinder.ifEmpty { binder }}/")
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
        val isRenamed = mOpenType == OpenType.BINDER_MEMO && !isNew && copyToBinder.isEmpty() &&
                fileName != mDataInfo.fileName
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                if (httpRet.statusCode != HttpURLConnection.HTTP_OK) {
                    return
                }
                if (isRenamed) {
                    deleteMemo()
                } else {
                    finishSaved(cloudPath)
                }
            }
        })
        mFileAsync.uploadFileAsync(localPath, cloudPath)
    }

    private fun confDeleteMemo() {
        CommonDialog.showDeleteDialog(requireContext(), KpConstants.ActionId.DELETE_FILE, getString(R.string.folder_memo))
        CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) = deleteMemo()
        })
    }

    /**
     * Deletes the binder memo as it was opened.
     */
    private fun deleteMemo() {
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                finishSaved(mDataInfo.resName)
            }
        })
        val item = FolderInfo(fName = mDataInfo.fileName, resourceName = mDataInfo.resName, fileType = "file")
        mFileAsync.deleteFileAsync(arrayListOf(item), KpConstants.ActionId.DELETE_FILE)
    }

    /**
     * A binder memo returns its binder, taken from path.
     */
    private fun finishSaved(path: String) {
        val activity = activity ?: return
        val data = Intent()
        if (mOpenType == OpenType.BINDER_MEMO) {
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
