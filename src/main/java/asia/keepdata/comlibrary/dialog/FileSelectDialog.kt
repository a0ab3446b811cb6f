/*
 * Lets the user browse a remote folder tree loaded through FileAsyncModel. Depending on the action
 * type in its arguments, it picks one binder folder, hands checked files or folders to a listener,
 * or copies their display paths to the clipboard. newInstance stores the arguments, onCreate reads
 * them, and onCreateView builds the list, wires the handlers and loads the first level. Navigation
 * goes through displayFolderList: it asks createFolderList for the synthetic top rows, which also
 * moves mCurrItem, and appends the fetched listing when it arrives. Checked items stay in
 * checkedMap across folder changes, and the OK button turns that map into the result.
 */
package asia.keepdata.comlibrary.dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.fragment.app.DialogFragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.adapter.FileSelectAdapter
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.DialogFileSelectBinding
import asia.keepdata.comlibrary.databinding.ItemComListBinding
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet

/**
 * Create it through newInstance, because onCreate reads the root folder and binder name from the
 * arguments with !! whenever arguments exist.
 */
class FileSelectDialog : DialogFragment() {
    /**
     * Holds one of the three companion constants; any other value takes the clipboard branches of
     * the title setup and the OK handler.
     */
    private var actionType: Int = COPY_PATH_TO_CLIPBOARD    // 動作種別

    /**
     * Keyed by resourceName, so the same path is held once; in SELECT_BINDER mode it holds at most
     * one entry.
     */
    private val checkedMap = mutableMapOf<String, FolderInfo>()  // チェック状態
    /**
     * Top of navigation: createFolderList adds no parent row at this path, and "/" shows only the
     * My and Share entries.
     */
    private var rootFolder: String = "/"  // ルートフォルダ
    /**
     * In binder mode, this is both the name OK reports and the name re-selected after every
     * listing reload.
     */
    internal var currBinderName = ""    // カレント・バインダー名

    /**
     * Assigned only in createFolderList, which runs at once for "/" and otherwise when the listing
     * callback fires. Click handlers read it for the trash check and the parent row.
     */
    internal lateinit var mCurrItem: FolderInfo // カレント・アイテム
    private lateinit var mFileAsync: FileAsyncModel
    private lateinit var mPrefs: KpPreferences
    private lateinit var mListAdapter: FileSelectAdapter

    private lateinit var mBinding: DialogFileSelectBinding

    // 外部結果取得インターフェイス
    interface OnResultListener {
        /**
         * Binder mode calls this once with the binder name and a default FolderInfo;
         * ADD_FOLDER_OR_FILE calls it once per checked item with an empty string.
         */
        fun sendResult(result: String, selectedData: FolderInfo = FolderInfo())
    }
    /**
     * When null, OK still dismisses the dialog, but no result is delivered.
     */
    var onResultListener: OnResultListener? = null

    /**
     * onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, so it is set here rather than
        // in onCreateView.
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle)
        arguments?.let { args ->
            actionType = args.getInt(ARG_ACT_TYPE)
            rootFolder = args.getString(ARG_ROOT_FOLDER)!!
            currBinderName = args.getString(ARG_CURR_BINDER_NAME)!!
        }
    }

    /**
     * onCreateView
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only Cancel or OK closes the dialog: outside touches and cancel are off, and the key
        // listener returns true for BACK to consume it while passing other keys on.
        dialog?.apply {
            setCanceledOnTouchOutside(false)  // 範囲外タッチで処理しない
            setCancelable(false)
            setOnKeyListener { _, keyCode, _ ->
                (keyCode == KeyEvent.KEYCODE_BACK)             // BACKキーで処理しない
            }
        }

        mPrefs = KpPreferences(requireContext())
        mFileAsync = FileAsyncModel(this)
        // The flag is true only in SELECT_BINDER mode.
        mListAdapter = FileSelectAdapter(requireContext(), actionType == SELECT_BINDER)   // 管理ファイルリスト

        mBinding = DialogFileSelectBinding.inflate(inflater, container, false)
        mBinding.root.apply {
            // ダイアログのサイズを設定
            minimumHeight = (KpUtils.getDisplaySize(requireActivity()).y * 0.95F).toInt()
        }

        when(actionType) {
            SELECT_BINDER -> {
                mBinding.tvTitle.text = getString(R.string.title_binder_select)
                mBinding.btnOK.text = getString(R.string.btn_com_ok)
            }
            ADD_FOLDER_OR_FILE -> {
                mBinding.tvTitle.text = getString(R.string.title_add_file)
                mBinding.btnOK.text = getString(R.string.btn_add)
            }
            else -> {
                mBinding.tvTitle.text = getString(R.string.title_copy_file_path)
                mBinding.btnOK.text = getString(R.string.btn_clipboard)
            }
        }

        // リストを設定
        mBinding.lvSelect.apply {
            itemsCanFocus = true
            choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
            if (actionType == SELECT_BINDER) {
                // The header is added only in binder mode and shifts list rows by one, which the
                // item click handler undoes with headerViewsCount.
                addHeaderView(createListHeader(inflater, container))
            }
            adapter = mListAdapter
        }
        // The first load starts at rootFolder; for "/" it shows the My and Share entries without
        // any request.
        displayFolderList(FolderInfo().apply { resourceName = rootFolder })

        mBinding.lvSelect.setOnItemClickListener { _, view, position, _ ->
            val newPos = position - mBinding.lvSelect.headerViewsCount
            val item = mListAdapter.getItem(newPos)

            // Inside a folder whose path contains ".Trash.", only the parent row responds, so the
            // user can leave it but not open, select or download anything there.
            if (mCurrItem.resourceName.contains(".Trash.")) {
                // 「ごみ箱」はコピー不可
                if (item.fName != getString(R.string.folder_parent)) {
                    return@setOnItemClickListener
                }
            }

            if (actionType == SELECT_BINDER) {
                // バインダーを選択
                selectBinder(newPos)
                return@setOnItemClickListener
            }

            // A tap on a checked item only unchecks it. So a checked folder must be unchecked
            // before a tap will open it.
            if (item.isChecked) {
                // チェックを解除
                item.isChecked = false
                view.isSelected = item.isChecked
                mListAdapter.notifyDataSetChanged()
                checkedMap.remove(item.resourceName)
                // checkedMap can still hold items from other folders, so OK can stay enabled after
                // this removal.
                mBinding.btnOK.isEnabled = checkedMap.isNotEmpty()
            } else if (item.isFolder) {
                // ディレクトリを表示
                displayFolderList(item)
            } else {
                // ファイルを開く
                downloadFile(item)
            }
        }

        // Outside binder mode, a long press is the only way to check an item; returning true
        // consumes the press.
        mBinding.lvSelect.setOnItemLongClickListener { _, view, position, _ ->
            if (actionType == SELECT_BINDER) {
                // バインダー選択時は長押し無効
                return@setOnItemLongClickListener false
            }

            // The raw position is safe here because the header exists only in binder mode, which
            // returned above.
            val item = mListAdapter.getItem(position)

            if (mCurrItem.resourceName.contains(".Trash.")) {
                // 「ごみ箱」は加除不可
                return@setOnItemLongClickListener false
            }

            // A long press on an already checked item changes nothing but is still consumed.
            if (!item.isChecked) {
                item.isChecked = true
                view.isSelected = item.isChecked
                mListAdapter.notifyDataSetChanged()
                // checkedMap is keyed by the item's path, so picks in other folders stay; the same
                // key is removed on unchecking.
                checkedMap[item.resourceName] = item
                mBinding.btnOK.isEnabled = checkedMap.isNotEmpty()
            }

            return@setOnItemLongClickListener true
        }

        mBinding.btnOK.apply {
            isEnabled = false
            setOnClickListener {
                if (checkedMap.isEmpty()) {
                    return@setOnClickListener
                }

                if (actionType == SELECT_BINDER) {
                    // currBinderName here is the fName that selectBinder last set, or the name
                    // typed into createBinder.
                    onResultListener?.sendResult(currBinderName)
                } else if (actionType == ADD_FOLDER_OR_FILE) {
                    // mutableMapOf keeps insertion order, so items are reported in the order they
                    // were checked.
                    for ((_, item) in checkedMap) {
                        onResultListener?.sendResult("", item)
                    }
                } else {
                    // Each checked item's display path is appended in checking order, and the
                    // combined string goes to the clipboard in one call.
                    val sb = StringBuilder()
                    checkedMap.forEach {
                        val dispPath = KpUtils.getDispFilePath(
                            context!!, it.value.resourceName, it.value.fullPath)
                        sb.append(dispPath)
                    }
                    KpUtils.copyToClipboard(context!!, sb.toString())
                }
                dismiss()
            }
        }

        mBinding.btnCancel.apply {
            setOnClickListener {
                dismiss()
            }
        }

        return mBinding.root
    }

    // 新規バインダーを作成するためのリストヘッダーを作成
    private fun createListHeader(inflater: LayoutInflater, container: ViewGroup?): View {
        val comm = ResComm(requireContext())
        // The 8 margin dimension is applied as padding on all four sides of the header label.
        val pd = comm.getDimens(R.dimen.layout_margin_8).toInt()

        ItemComListBinding.inflate(inflater, container, false).also { binding ->
            binding.tvTop.apply {
                val str = String.format("%s >", getString(R.string.label_new_binder))
                text = ResComm.createSpannable(str, comm.colTeal600)
                typeface = Typeface.DEFAULT_BOLD
                setPadding(pd, pd, pd, pd)
            }

            binding.tvBottom.visibility = View.GONE

            // This listener on the header's root handles taps on the "new binder" row.
            binding.root.setOnClickListener {
                // 新規バインダーを作成
                createBinder(requireContext())
            }
            return binding.root
        }
    }

    // 新規バインダーを作成
    private fun createBinder(context: Context) {
        @Suppress("DEPRECATION")
        val inputDialog = CommonDialog.showInputDialog(context, R.mipmap.icon_folder, R.string.label_new_binder)

        @Suppress("DEPRECATION")
        CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                // The folder is created under the current folder, using the typed name.
                mFileAsync.makeFolderAsync(mCurrItem.resourceName, fileName)
                mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
                    override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                        // The typed name is stored before the reload, so the listing callback's
                        // getPositionByName finds and selects the new binder. This runs without
                        // checking httpRet.
                        currBinderName = fileName
                        displayFolderList(mCurrItem)
                    }
                })
                // The input dialog closes right after the request starts, before the folder
                // exists.
                inputDialog.dismiss()
            }
        })
    }

    // バインダーを選択
    private fun selectBinder(position: Int) {
        // A negative index is ignored, so the previous selection and title stay as they were.
        if (position < 0) {
            return
        }

        val item = mListAdapter.getItem(position)

        // Tapping the binder that is already selected does nothing; binder mode has no way to
        // deselect.
        if (!item.isChecked) {
            // 選択済みバインダーチェックを外す
            for ((_, some) in checkedMap) {
                some.isChecked = false
            }

            item.isChecked = true
            checkedMap.apply {
                clear()
                put(item.resourceName, item)
            }
            mListAdapter.notifyDataSetChanged()
            mBinding.btnOK.isEnabled = checkedMap.isNotEmpty()

            // タイトルにバインダー名追加
            val str = String.format("%s (%s)", getString(R.string.title_binder_select), item.fName)
            mBinding.tvTitle.text = str

            currBinderName = item.fName
        }
    }

    // ディレクトリリストを表示
    internal fun displayFolderList(dataItem: FolderInfo) {
        // Thumbnail work for the old rows is halted before the list is replaced.
        mListAdapter.haltThumbnailThread()

        if (dataItem.resourceName == "/") {
            // 選択可能なフォルダー一覧
            mListAdapter.setDataList(createFolderList(dataItem))
            return
        }

        mFileAsync.getFolderListAsync(dataItem.resourceName, "")
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                // The entry whose path is exactly /FOLDER/.MEMO. is dropped, as is any entry whose
                // fullPath contains ".CHAT.".
                val list = httpRet.folderList.filter {
                    it.resourceName != "/FOLDER/.MEMO." &&
                            ! it.fullPath.contains(".CHAT.")
                }
                // The synthetic rows come first; calling createFolderList here moves mCurrItem
                // only once the listing has arrived.
                val folderList = createFolderList(dataItem) + list
                mListAdapter.setDataList(folderList, newPosition = 0)

                if (actionType == SELECT_BINDER) {
                    // After each load, the row matching currBinderName is selected again, which
                    // keeps the pick and title in step with the name.
                    selectBinder(mListAdapter.getPositionByName(currBinderName))
                }
            }
        })
    }

    // ファイルのダウンロード
    private fun downloadFile(item: FolderInfo) {
        if (FileTypeAnalyzer.isPictureNoFvrt(item.fName)) {
            // These pictures open in BaseInput1Activity with this item as a one-element list
            // instead of being downloaded.
            BaseInput1Activity.start(this, 0, arrayListOf(item))
            return
        }

        // ファイルをダウンロード
        if (FileTypeAnalyzer.isShortCut(item.fName)) {
            // Both paths use OPEN_FILE; the shared end listener below tells them apart with
            // isShortCut.
            mFileAsync.getShortCutAsync(item, KpConstants.ActionId.OPEN_FILE)
        } else {
            mFileAsync.downloadFileAsync(item, KpConstants.ActionId.OPEN_FILE)
        }
        mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                // A 404 or 409 means the entry is gone, so the current folder is reloaded to drop
                // the stale row.
                if (httpRet.statusCode == 404 ||
                    httpRet.statusCode == 409
                ) {
                    // データが無い
                    displayFolderList(mCurrItem)
                }

                // A resolved shortcut opens its target: folders are navigated, and files go back
                // through downloadFile, which repeats this step if the target is itself a
                // shortcut.
                if (FileTypeAnalyzer.isShortCut(item.fName) && httpRet.statusCode == 200) {
                    if (httpRet.fileProperty.isFolder) {
                        displayFolderList(httpRet.fileProperty)
                    } else {
                        downloadFile(httpRet.fileProperty)
                    }
                }
            }
        })
    }

    // ディレクトリ選択用リストを生成
    private fun createFolderList(dataItem: FolderInfo): ArrayList<FolderInfo> {
        val list = arrayListOf<FolderInfo>()

        // There are three cases: "/" yields the My (/FOLDER) and Share (/SHAREFOLDER) entries,
        // rootFolder yields no rows, and any other folder yields one parent row.
        if (dataItem.resourceName == "/") {
            // マイ・フォルダとシェア・フォルダ
            val mFolder = FolderInfo(
                getString(R.string.folder_my), "/FOLDER")
            list.add(mFolder)
            val sFolder = FolderInfo(
                getString(R.string.folder_share), "/SHAREFOLDER")
            list.add(sFolder)
        } else if (dataItem.resourceName != rootFolder) {
            // 上位フォルダ
            var folderPath = dataItem.resourceName
            // Going up or reloading takes getParentPath of the path; going down makes the folder
            // being left the parent. For example, opening /FOLDER/a/b from /FOLDER/a gives a
            // parent row of /FOLDER/a.
            if (dataItem.fName == getString(R.string.folder_parent) || dataItem == mCurrItem) {
                folderPath = UtilsFile.getParentPath(folderPath)
            } else {
                // 下位フォルダへ移動した場合は現在のフォルダが上位
                folderPath = mCurrItem.resourceName
            }

            val pFolder = FolderInfo(
                getString(R.string.folder_parent), folderPath)
            list.add(pFolder)
        }
        // This must come after the parent path is computed, because the descending case reads the
        // old mCurrItem.
        mCurrItem = dataItem

        return list
    }

    companion object {
        private const val ARG_ACT_TYPE = "action type"
        private const val ARG_ROOT_FOLDER = "root folder"
        private const val ARG_CURR_BINDER_NAME = "current binder"

        const val COPY_PATH_TO_CLIPBOARD: Int = 0   // コピーパスをクリップボードへ
        const val SELECT_BINDER = 1                 // バインダーを選択
        const val ADD_FOLDER_OR_FILE = 2            // ファイル or バインダーを追加

        @JvmStatic
        fun newInstance(
            actType: Int,
            rootFolder: String = "/",
            binderName: String = ""
        ): FileSelectDialog {
            // The defaults start browsing at "/" with an empty binder name.
            return FileSelectDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_ACT_TYPE, actType)
                    putString(ARG_ROOT_FOLDER, rootFolder)
                    putString(ARG_CURR_BINDER_NAME, binderName)
                }
            }
        }
    }
}
