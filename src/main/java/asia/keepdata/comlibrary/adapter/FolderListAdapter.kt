/*
 * Shows a list of FolderInfo entries in a RecyclerView. Each item is built as either a list row or
 * a grid cell and filled with an icon, a name, date/size or progress text, an owner, a search path
 * and click handling. The current items live in dataList. The constructor and setDataList hand
 * that list to ThumbnailAsyncModel to load thumbnails, and onBindViewHolder asks the model for a
 * ready drawable whenever a picture row is bound. sortList and changeProgress rebuild or edit
 * dataList and then call notifyDataSetChanged, so every visible row is bound again. Clicks go to
 * the OnItemClickListener given through setOnItemClickListener, and the companion object holds
 * helpers for display names, file and folder icons, and share permission icons.
 */
package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.ItemFolderGridBinding
import asia.keepdata.comlibrary.databinding.ItemFolderListBinding
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.comlibrary.dataclass.CompareObjects
import asia.keepdata.comlibrary.httpclass.ThumbnailAsyncModel
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo

/**
 * context supplies strings, colors, dimensions and preferences for every bind. isFromList set to
 * true forces the list layout whatever the global display mode is.
 */
class FolderListAdapter(private val context: Context, dataList: List<FolderInfo>, private val isFromList: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The reference is swapped for a new list by setDataList, sortList and the removal case of
     * changeProgress. The progress case of changeProgress instead edits one item's actionProgress
     * in place.
     */
    private var dataList = dataList
    /**
     * The loader is given this adapter and the pixel width read from R.dimen.thumbnail_width.
     * onBindViewHolder later reads thumbnails from it by resourceName and position.
     */
    private val asyncThumbnail = ThumbnailAsyncModel(context, this, context.resources.getDimensionPixelSize(R.dimen.thumbnail_width))
    /**
     * Only the click lambdas set in onBindViewHolder read this, and they read it when the click
     * happens. It must therefore be set before the first click, or the access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mClickListener: OnItemClickListener
    /**
     * Becomes true when at least one item has fileType "file". Only setDataList updates it, so
     * after the constructor alone it stays false.
     */
    var isContainsFile: Boolean = false
    /**
     * True only when the last setDataList call got a non-empty searchKey. In list rows it turns on
     * the parent path line.
     */
    var isSearchView: Boolean = false

    init {
        // Starts thumbnail loading for the list passed to the constructor, just as setDataList
        // does for later lists.
        asyncThumbnail.loadThumbnail(this.dataList)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mClickListener = listener
    }

    /**
     * Replaces the items, restarts thumbnail loading and rebinds every row. Both flags are then
     * recomputed from the new list and the key; leaving searchKey at its default turns search mode
     * off.
     */
    fun setDataList(_dataList: List<FolderInfo>, searchKey : String = "") {
        this.dataList = _dataList
        asyncThumbnail.loadThumbnail(_dataList)
        notifyDataSetChanged()

        // any returns false for an empty list, so an empty list clears the flag.
        isContainsFile = _dataList.any { it.fileType == "file" } // 리스트에 파일이 포함되어 있는지 체크
        isSearchView = searchKey.isNotEmpty()
    }

    /**
     * Builds a new sorted list with the CompareObjects.FileList comparator, given the parent
     * folder label and sortId. Thumbnail loading is not restarted here.
     */
    fun sortList(sortId: Int) {
        dataList = dataList.sortedWith(
            CompareObjects.FileList(
                context.getString(R.string.folder_parent),
                sortId
            )
        )
        notifyDataSetChanged()
    }

    /**
     * A non-zero status stores percentage on the first item whose fullPath equals path; if none
     * matches, nothing changes but the rows are still rebound. A status of 0 drops every item with
     * that fullPath. For example, status 1 with percentage "40" makes a copy-destination row in
     * list mode show the copy_progress text with "40%".
     */
    fun changeProgress(status:Int, path:String, percentage:String){
        if(status != 0){
            val item = dataList.find { it.fullPath == path }
            item?.let { it.actionProgress = percentage  }
        }else{
            dataList = dataList.filter { it.fullPath != path }
        }

        notifyDataSetChanged()
    }

    fun haltThumbnailThread() {
        asyncThumbnail.haltThumbnailThread()
    }

    /**
     * Collects the items that FileTypeAnalyzer.isPictureNoFvrt accepts, in dataList order, and
     * finds where currData sits among them. For example, with [folder, a.jpg, b.txt, c.png] and
     * currData c.png, the result is (1, [a.jpg, c.png]). If no resourceName matches, pos stays 0;
     * if several match, the last one wins.
     */
    fun getImageDataList(currData: FolderInfo): Pair<Int, ArrayList<FolderInfo>> {
        var pos = 0
        var idx = 0
        val imageList: ArrayList<FolderInfo> = ArrayList()
        for (mData in dataList) {
            if (FileTypeAnalyzer.isPictureNoFvrt(mData.fName)) {
                imageList.add(mData)
                if (mData.resourceName == currData.resourceName) {
                    pos = idx
                }
                // idx counts pictures only, so pos indexes the returned image list, not dataList.
                idx++
            }
        }
        return Pair(pos, imageList)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the global mode gives each mode its own recycle pool. onCreateViewHolder does
        // not read viewType, though; it checks KpUIHandler.displayMode again itself.
        return if (isFromList) 0 else KpUIHandler.displayMode
    }

    // onCreateViewHolder에서 View를 Holder를 구성해주는 로직을 분기처리 해주도록 합니다.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A grid cell is made only when displayMode is 1 and isFromList is false. Every other
        // value gets a list row.
        return if (KpUIHandler.displayMode == 1 && !isFromList) {
            val mGridBinding = ItemFolderGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ViewHolderGrid(mGridBinding)
        } else {
            val mListBinding = ItemFolderListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ViewHolderList(mListBinding)
        }
    }

    // onBindViewHolder에선 Holder의 Type을 비교해 분기처리를 해줍니다.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // mData is captured by the click lambdas below, so a click reports the item bound at that
        // moment.
        val mData = dataList[position]
        if (holder is ViewHolderList) {
            val resourceName = mData.resourceName // 썸네일 처리를 위해 사용

            // [Icon] 처리
            holder.mFileTypeView.setImageResource(FolderListAdapter.getFolderAndFileIcon(mData, context))
            if (FileTypeAnalyzer.isPicture(mData.fName)) {
                // A null result leaves the type icon in place.
                val bd: BitmapDrawable? = asyncThumbnail.dispThumbnail(resourceName, position)
                bd?.let { holder.mFileTypeView.setImageDrawable(bd)}
            }
            // [파일명] 처리
            holder.mNameView.text = getDisplayName(context, mData)

            // [날짜 및 사이즈(복사중)] 처리
            with(holder.mDateAndSizeView) {
                // The color goes back to black on every bind because the copy branch below turns
                // it gray and views are recycled.
                this.setTextColor(
                    ResComm(context).getColor(R.color.col_black))
                if (mData.isFolder) {
                    this.visibility = View.GONE
                } else {
                    this.visibility = View.VISIBLE
                    this.text = when {
                        // Items whose parentFolderId equals this path show their size followed by
                        // actionProgress, separated by two spaces.
                        mData.parentFolderId == "/FOLDER/-2" -> {
                            String.format("%s  %s", KpUtils.sizeToString(mData.fileSize), mData.actionProgress)
                        }
                        // Copy targets show gray text: the copy_progress string with
                        // actionProgress plus a percent sign, for example "40%".
                        mData.isCopyDstFile -> {
                            this.setTextColor(
                                ResComm(context).getColor(R.color.col_gray_600))
                            context.getString(R.string.copy_progress, "${mData.actionProgress}%")
                        }
                        else -> {
                            // Any other file shows the formatted update date, two spaces, then the
                            // size.
                            String.format(
                                "%s  %s",
                                mData.dispUpdateDate(),
                                KpUtils.sizeToString(mData.fileSize)
                            )
                        }
                    }
                }
            }

            // [소유자] 처리
            if (mData.resourceName.startsWith("/SHAREFILE") || mData.resourceName.startsWith("/LOCAL/SHAREFILE")) {
                // Shown only for resources under "/SHAREFILE" or "/LOCAL/SHAREFILE", with
                // ownerName placed in the file_owner_name string.
                holder.mOwnerNameView.visibility = View.VISIBLE
                holder.mOwnerNameView.text = context.getString(R.string.file_owner_name, mData.ownerName)
            } else {
                holder.mOwnerNameView.visibility = View.GONE
            }

            // [검색일 경우] 경로 표시
            if(isSearchView && mData.parentFolderId().isNotEmpty()){
                // The path appears only in search mode and only when parentFolderId() is
                // non-empty. The text comes from KpUtils.getDispFolderPath.
                holder.mParentPathView.visibility = View.VISIBLE
                holder.mParentPathView.text = KpUtils.getDispFolderPath(context, mData.parentFolderId())
            } else{
                holder.mParentPathView.visibility = View.GONE
            }

            // [클릭 리스너] 설정
            holder.mItemView.isSelected = mData.isChecked
            holder.mItemView.setOnClickListener{mClickListener.onClick(it, mData)}
            // Returning true consumes the long press, so no ordinary click follows it.
            holder.mItemView.setOnLongClickListener { mClickListener.onLongClick(it, mData); true }
            // [드롭메뉴 클릭 리스너] 설정
            if (CheckedFiles.isDispMenu(context.getString(R.string.folder_parent), mData)) {
                // The menu button appears only when CheckedFiles.isDispMenu accepts the item,
                // tested with the parent folder label.
                holder.mllDropMenuView.visibility = View.VISIBLE
                holder.mllDropMenuView.setOnClickListener {mClickListener.onMenuClick(it, mData)}

                // [쉐어폴더] 퍼미션 아이콘 설정
                if (mData.resourceName.startsWith("/SHAREFILE")) {
                    // Server share files get an icon computed from the item and the user id stored
                    // in KpPreferences; see getFilePermissionIcon.
                    holder.mPermissionView.visibility = View.VISIBLE
                    val userId = KpPreferences(context).userId
                    holder.mPermissionView.setImageResource(getFilePermissionIcon(mData, userId))

                } else if (mData.resourceName.startsWith("/LOCAL/SHAREFILE")) {
                    holder.mPermissionView.visibility = View.VISIBLE
                    // Local share copies always get the red permission icon, whoever the user is.
                    holder.mPermissionView.setImageResource(R.mipmap.ic_permission_red)

                } else {
                    holder.mPermissionView.visibility = View.GONE
                }

            } else {
                holder.mllDropMenuView.visibility = View.GONE
            }

        } else if (holder is ViewHolderGrid) {
            // Grid cells spread date, time and size over three lines and have no owner, path or
            // menu views.
            val resourceName = mData.resourceName // 썸네일 처리를 위해 사용함

            // [Icon] 처리
            holder.mFileTypeView.setImageResource(getFolderAndFileIcon(mData, context))
            if (FileTypeAnalyzer.isPicture(mData.fName)) {
                val bd: BitmapDrawable? = asyncThumbnail.dispThumbnail(resourceName, position)
                bd?.let { holder.mFileTypeView.setImageDrawable(bd )}
            }
            // [파일명] 처리
            holder.mNameView.text = getDisplayName(context, mData)
            // [날짜] 처리
            // [시간] 처리
            // [사이즈] 처리
            when {
                // Folders hide all three lines.
                mData.isFolder -> {
                    holder.mDateView.visibility = View.GONE
                    holder.mTimeView.visibility = View.GONE
                    holder.mSizeView.visibility = View.GONE
                }
                else -> {
                    holder.mDateView.visibility = View.VISIBLE
                    holder.mTimeView.visibility = View.VISIBLE
                    holder.mSizeView.visibility = View.VISIBLE

                    if(mData.parentFolderId == "/FOLDER/-2"){
                        holder.mDateView.setTextColor(ResComm(context).getColor(R.color.col_black))
                        holder.mTimeView.setTextColor(ResComm(context).getColor(R.color.col_black))
                        // actionProgress is split on single spaces: the first two parts fill the
                        // date and time lines, and any later parts are dropped. For example, "x y
                        // z" shows "x" and "y". With fewer than two parts both lines are blank.
                        val dateArr = mData.actionProgress.split(" ")
                        if(dateArr.size > 1){
                            holder.mDateView.text = dateArr[0]
                            holder.mTimeView.text = dateArr[1]
                        } else{
                            holder.mDateView.text = ""
                            holder.mTimeView.text = ""
                        }
                        holder.mSizeView.text = KpUtils.sizeToString(mData.fileSize)
                    }
                    else if(mData.isCopyDstFile){
                        holder.mDateView.setTextColor(ResComm(context).getColor(R.color.col_gray_600))
                        holder.mTimeView.setTextColor(ResComm(context).getColor(R.color.col_gray_600))
                        // The localized copy_progress text is split the same way, so only its
                        // first two words appear, on the two lines. A one-word text leaves both
                        // lines blank.
                        val txtProgress = context.getString(R.string.copy_progress, "${mData.actionProgress}%")
                        val dateArr= txtProgress.split(" ")
                        if(dateArr.size > 1){
                            holder.mDateView.text = dateArr[0]
                            holder.mTimeView.text = dateArr[1]
                        } else{
                            holder.mDateView.text = ""
                            holder.mTimeView.text = ""
                        }
                        holder.mSizeView.text = KpUtils.sizeToString(mData.fileSize)
                    }
                    else {
                        holder.mDateView.setTextColor(ResComm(context).getColor(R.color.col_black))
                        holder.mTimeView.setTextColor(ResComm(context).getColor(R.color.col_black))
                        // The formatted update date follows the same split rule as the two
                        // branches above.
                        val dateArr = mData.dispUpdateDate().split(" ")
                        if(dateArr.size > 1){
                            holder.mDateView.text = dateArr[0]
                            holder.mTimeView.text = dateArr[1]
                        } else{
                            holder.mDateView.text = ""
                            holder.mTimeView.text = ""
                        }
                        holder.mSizeView.text = KpUtils.sizeToString(mData.fileSize)
                    }
                }
            }

            // [클릭 리스너] 설정
            holder.mItemView.isSelected = mData.isChecked
            holder.mItemView.setOnClickListener{mClickListener.onClick(it, mData)}

            // In the grid, a long press opens the menu through onMenuClick instead of calling
            // onLongClick.
            if (CheckedFiles.isDispMenu(holder.mItemView.context.getString(R.string.folder_parent), mData)) {
                holder.mItemView.setOnLongClickListener{mClickListener.onMenuClick(it, mData); true}
            } else {
                // Clearing the listener stops a recycled cell from keeping the menu action of its
                // previous item.
                holder.mItemView.setOnLongClickListener(null)
            }
        }
    }

    // Holder를 2개로 구분합니다.
    inner class ViewHolderList(listBinding: ItemFolderListBinding) : RecyclerView.ViewHolder(listBinding.root) {
        /**
         * Caches the list row's views once per holder so binding does not look them up again.
         */
        val mItemView : View = listBinding.root
        val mFileTypeView : ImageView = listBinding.ivFileType
        val mNameView : TextView = listBinding.tvName
        val mDateAndSizeView : TextView = listBinding.tvDateAndSize
        val mOwnerNameView : TextView = listBinding.tvOwnerName
        val mParentPathView : TextView = listBinding.tvParentPath
        val mllDropMenuView : LinearLayout = listBinding.llDropMenu
        val mPermissionView : ImageView = listBinding.ivPermission
        override fun toString(): String {
            // Adds the parent path text to the default description.
            return super.toString() + " '" + mParentPathView.text + "'"
        }
    }

    inner class ViewHolderGrid(gridBinding: ItemFolderGridBinding) : RecyclerView.ViewHolder(gridBinding.root) {
        /**
         * Caches the grid cell's views once per holder. The three text lines serve as date, time
         * and size.
         */
        val mItemView : View = gridBinding.root
        val mFileTypeView : ImageView = gridBinding.ivFileType
        val mNameView : TextView = gridBinding.tvName
        val mDateView : TextView = gridBinding.tvFirstLine
        val mTimeView : TextView = gridBinding.tvSecondLine
        val mSizeView : TextView = gridBinding.tvThirdLine
        override fun toString(): String {
            return super.toString() + " '" + mNameView.text + "'"
        }
    }

    /**
     * onLongClick is used only by list rows. onMenuClick is called by the list row's menu button
     * and by a grid cell's long press.
     */
    interface OnItemClickListener {
        fun onClick(view: View,  data: FolderInfo)
        fun onLongClick(view: View,  data: FolderInfo)
        fun onMenuClick(view: View,  data: FolderInfo)
    }

    companion object {

        /**
         * Picks the icon variant. Pictures, videos and text files show the same icon for every
         * variant.
         */
        enum class FIconType {
            NORMAL, FAVORITE, DELETED, UPDATED
        }

        /**
         * Folders always end with "/". When OemDifference.isBizCube() is true, three fixed
         * resource names take localized labels first; otherwise the special names .Favorite.,
         * .Trash. and .MySlide. are mapped, and any other folder keeps fName, so "Docs" becomes
         * "Docs/". Shortcut files lose their ".fvrt" extension through UtilsFile.getFileNameNoExt.
         */
        fun getDisplayName(context: Context, dataItem: FolderInfo): String {
            return when {
                dataItem.isFolder -> {
                    var dispName = ""

                    if (OemDifference.isBizCube()) {
                        when (dataItem.resourceName) {
                            "/FOLDER/Recorder" -> dispName = context.getString(R.string.folder_audio) + "/"
                            "/FOLDER/Memo" -> dispName = context.getString(R.string.folder_memo) + "/"
                            "/FOLDER/Photos" -> dispName = context.getString(R.string.folder_album) + "/"
                        }
                    }

                    // An empty name here means none of the fixed resource names applied.
                    if (dispName == "") {
                        dispName = when (dataItem.fName) {
                            ".Favorite." -> context.getString(R.string.folder_favorite)
                            ".Trash." -> context.getString(R.string.folder_trash)
                            ".MySlide." -> context.getString(R.string.folder_my_slide)
                            else -> (dataItem.fName)
                        }
                        dispName += "/"
                    }
                    dispName
                }
                FileTypeAnalyzer.isShortCut(dataItem.fName) -> UtilsFile.getFileNameNoExt(
                    dataItem.fName,
                    ".fvrt"
                )
                else -> dataItem.fName
            }
        }

        /**
         * The checks run in order and the first match decides, so moving one changes the result
         * for any name that more than one check accepts. MySlide ignores iconType, and names that
         * no check accepts fall through to the "other" icons.
         */
        fun getFileIcon(fileName: String, iconType: FIconType = FIconType.NORMAL): Int {
            when {
                // For pictures, OemDifference.isSureAx chooses between two icons and iconType has
                // no effect. Audio is the only flag-dependent type that has separate favorite,
                // deleted and updated icons.
                FileTypeAnalyzer.isPicture(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> if (OemDifference.isSureAx) R.mipmap.icon_image_sureax else R.mipmap.icon_image
                    FIconType.DELETED -> if (OemDifference.isSureAx) R.mipmap.icon_image_sureax else R.mipmap.icon_image
                    FIconType.UPDATED -> if (OemDifference.isSureAx) R.mipmap.icon_image_sureax else R.mipmap.icon_image
                    else -> if (OemDifference.isSureAx) R.mipmap.icon_image_sureax else R.mipmap.icon_image
                }
                FileTypeAnalyzer.isAudio(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> if (OemDifference.isSureAx) R.mipmap.icon_audio_favorite_sureax else R.mipmap.icon_audio_favorite
                    FIconType.DELETED -> if (OemDifference.isSureAx) R.mipmap.icon_audio_del_sureax else R.mipmap.icon_audio_del
                    FIconType.UPDATED -> if (OemDifference.isSureAx) R.mipmap.icon_audio_mod_sureax else R.mipmap.icon_audio_mod
                    else -> if (OemDifference.isSureAx) R.mipmap.icon_audio_sureax else R.mipmap.icon_audio
                }
                FileTypeAnalyzer.isVideo(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> if (OemDifference.isSureAx) R.mipmap.icon_video_sureax else R.mipmap.icon_video
                    FIconType.DELETED -> if (OemDifference.isSureAx) R.mipmap.icon_video_sureax else R.mipmap.icon_video
                    FIconType.UPDATED -> if (OemDifference.isSureAx) R.mipmap.icon_video_sureax else R.mipmap.icon_video
                    else -> if (OemDifference.isSureAx) R.mipmap.icon_video_sureax else R.mipmap.icon_video
                }
                FileTypeAnalyzer.isText(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> if (OemDifference.isSureAx) R.mipmap.icon_txt_sureax else R.mipmap.icon_txt
                    FIconType.DELETED -> if (OemDifference.isSureAx) R.mipmap.icon_txt_sureax else R.mipmap.icon_txt
                    FIconType.UPDATED -> if (OemDifference.isSureAx) R.mipmap.icon_txt_sureax else R.mipmap.icon_txt
                    else -> if (OemDifference.isSureAx) R.mipmap.icon_txt_sureax else R.mipmap.icon_txt
                }
                FileTypeAnalyzer.isWord(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_doc_favorite
                    FIconType.DELETED -> R.mipmap.icon_doc_del
                    FIconType.UPDATED -> R.mipmap.icon_doc_mod
                    else -> R.mipmap.icon_doc
                }
                FileTypeAnalyzer.isExcel(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_xls_favorite
                    FIconType.DELETED -> R.mipmap.icon_xls_del
                    FIconType.UPDATED -> R.mipmap.icon_xls_mod
                    else -> R.mipmap.icon_xls
                }
                FileTypeAnalyzer.isCsv(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_csv_favorite
                    FIconType.DELETED -> R.mipmap.icon_csv_del
                    FIconType.UPDATED -> R.mipmap.icon_csv_mod
                    else -> R.mipmap.icon_csv
                }
                FileTypeAnalyzer.isPowerPoint(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_ppt_favorite
                    FIconType.DELETED -> R.mipmap.icon_ppt_del
                    FIconType.UPDATED -> R.mipmap.icon_ppt_mod
                    else -> R.mipmap.icon_ppt
                }
                FileTypeAnalyzer.isPdf(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_pdf_favorite
                    FIconType.DELETED -> R.mipmap.icon_pdf_del
                    FIconType.UPDATED -> R.mipmap.icon_pdf_mod
                    else -> R.mipmap.icon_pdf
                }
                FileTypeAnalyzer.isMySlide(fileName) -> return R.mipmap.icon_slidelist
                FileTypeAnalyzer.isXbd(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_xbd_favorite
                    FIconType.DELETED -> R.mipmap.icon_xbd_del
                    FIconType.UPDATED -> R.mipmap.icon_xbd_mod
                    else -> R.mipmap.icon_xbd
                }
                FileTypeAnalyzer.isXdw(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_xdw_favorite
                    FIconType.DELETED -> R.mipmap.icon_xdw_del
                    FIconType.UPDATED -> R.mipmap.icon_xdw_mod
                    else -> R.mipmap.icon_xdw
                }
                FileTypeAnalyzer.isEHtml(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_ehtml_favorite
                    FIconType.DELETED -> R.mipmap.icon_ehtml_del
                    FIconType.UPDATED -> R.mipmap.icon_ehtml_mod
                    else -> R.mipmap.icon_ehtml
                }
                FileTypeAnalyzer.isHtml(fileName) -> return when (iconType) {
                    FIconType.FAVORITE -> R.mipmap.icon_html_favorite
                    FIconType.DELETED -> R.mipmap.icon_html_del
                    FIconType.UPDATED -> R.mipmap.icon_html_mod
                    else -> R.mipmap.icon_html
                }
            }
            // Fallback for every file type not recognized above, still varying by iconType.
            return when (iconType) {
                FIconType.FAVORITE -> R.mipmap.icon_other_favorite
                FIconType.DELETED -> R.mipmap.icon_other_del
                FIconType.UPDATED -> R.mipmap.icon_other_mod
                else -> R.mipmap.icon_other
            }
        }

        fun getFolderAndFileIcon(dataItem: FolderInfo, context: Context): Int {
            // The parent entry is recognized by its display name. That keeps it off the local,
            // offline and read-only folder icons below.
            val isBackFolder = dataItem.fName == context.getString(R.string.folder_parent)

            // Offline folders other than the parent entry are handled by getLocalFolderResId,
            // which reads the offline service state.
            return if (dataItem.isOfflineMode && dataItem.isFolder && !isBackFolder) {
                getLocalFolderResId(dataItem)
            } else when {
                dataItem.isFolder -> when {
                    // The "/LOCAL" root gets the local folder icon unless it is the parent entry.
                    dataItem.resourceName == "/LOCAL" && !isBackFolder -> R.mipmap.icon_folder_local
                    dataItem.fName == ".Favorite." -> R.mipmap.icon_folder_favorite
                    // Trash has a separate read-only icon. Other read-only folders, except the
                    // parent entry, get the read-only folder icon.
                    dataItem.fName == ".Trash." -> if (dataItem.isReadOnlyUser) R.mipmap.icon_folder_readonly_trash else R.mipmap.icon_folder_trash
                    dataItem.isReadOnlyUser && !isBackFolder -> R.mipmap.icon_folder_readonly
                    else -> R.mipmap.icon_folder
                }
                FileTypeAnalyzer.isFolderShortCut(dataItem.fName) -> if (dataItem.isOfflineMode) R.mipmap.icon_folder_local_favorite else R.mipmap.icon_folder_favorite
                // File shortcuts take the favorite variant of the target's icon. The name from
                // KpUtils.getFileNameNoFvrt decides the type.
                FileTypeAnalyzer.isShortCut(dataItem.fName) -> getFileIcon(
                    KpUtils.getFileNameNoFvrt(dataItem.fName),
                    FIconType.FAVORITE
                )
                // Offline files that are marked deleted or modified get the matching variant; all
                // other files get the normal icon.
                dataItem.isOfflineMode && dataItem.offlineStatus == FolderInfo.OfflineStatusType.DELETED -> getFileIcon(
                    dataItem.fName,
                    FIconType.DELETED
                )
                dataItem.isOfflineMode && dataItem.offlineStatus == FolderInfo.OfflineStatusType.MODIFY -> getFileIcon(
                    dataItem.fName,
                    FIconType.UPDATED
                )
                else -> getFileIcon(dataItem.fName, FIconType.NORMAL)
            }
        }

        // local 의 하위 폴더 별 아이콘 처리
        private fun getLocalFolderResId(item: FolderInfo): Int {
            // The plain local folder icon is the result whenever no offline item changes it.
            var resId = R.mipmap.icon_folder_local

            return when {
                // The favorite folder and folders marked deleted or modified are decided by the
                // item itself, before any scan.
                item.resourceName == "LOCAL/FOLDER/.Favorite." -> R.mipmap.icon_folder_local_favorite
                item.offlineStatus == FolderInfo.OfflineStatusType.DELETED -> R.mipmap.icon_folder_local_del
                item.offlineStatus == FolderInfo.OfflineStatusType.MODIFY -> R.mipmap.icon_folder_local_mod
                item.resourceName == "/LOCAL/SHAREFOLDER" -> {
                    // Scans the offline share items. A null service gives an empty scan and the
                    // default icon. A non-null result overwrites resId and a null one keeps it,
                    // but a modified result returns at once. For example, with [deleted, none,
                    // modified] resId becomes deleted, stays deleted, then the modified icon is
                    // returned.
                    for (offItem in KpUIHandler.offlineService?.getOfflineShareItems() ?: ArrayList()) {
                        getOfflineFolderIc(offItem)?.let { res ->
                            resId = res
                        }

                        if (resId == R.mipmap.icon_folder_local_mod) {
                            return resId
                        }
                    }
                    resId
                }
                item.resourceName == "/LOCAL" -> {
                    // The "/LOCAL" root scans plain offline items first and then share items.
                    // resId carries over between the two loops, so a deleted result from the first
                    // loop holds unless a later item overwrites it.
                    for (offItem in KpUIHandler.offlineService?.getOfflineItems() ?: ArrayList()) {
                        getOfflineFolderIc(offItem)?.let { res ->
                            resId = res
                        }

                        if (resId == R.mipmap.icon_folder_local_mod) {
                            return resId
                        }
                    }
                    for (offItem in KpUIHandler.offlineService?.getOfflineShareItems() ?: ArrayList()) {
                        getOfflineFolderIc(offItem)?.let { res ->
                            resId = res
                        }

                        if (resId == R.mipmap.icon_folder_local_mod) {
                            return resId
                        }
                    }
                    resId
                }
                item.resourceName == "/LOCAL/FOLDER" -> {
                    // "/LOCAL/FOLDER" scans only the plain offline items.
                    for (offItem in KpUIHandler.offlineService?.getOfflineItems() ?: ArrayList()) {
                        getOfflineFolderIc(offItem)?.let { res ->
                            resId = res
                        }

                        if (resId == R.mipmap.icon_folder_local_mod) {
                            return resId
                        }
                    }
                    resId
                }
                else -> {
                    resId
                }
            }
        }

        /**
         * Returns null for an item that is not offline. Otherwise the item's own status decides
         * first, and then the first child in doneList that is marked modified or deleted. null
         * means no change was found, and callers then keep their current icon.
         */
        private fun getOfflineFolderIc(offItem: FolderInfo): Int? {
            if (!offItem.isOffline) {
                return null
            }

            return when {
                offItem.offlineStatus == FolderInfo.OfflineStatusType.MODIFY -> R.mipmap.icon_folder_local_mod
                offItem.offlineStatus == FolderInfo.OfflineStatusType.DELETED -> R.mipmap.icon_folder_local_del
                else -> {
                    // Iterates a copy of doneList, so changes to the original during the loop do
                    // not affect it. doneList must be non-null for offline items that are neither
                    // modified nor deleted.
                    for (subItem in ArrayList(offItem.doneList!!)) {
                        when {
                            subItem.offlineStatus == FolderInfo.OfflineStatusType.MODIFY -> return R.mipmap.icon_folder_local_mod
                            subItem.offlineStatus == FolderInfo.OfflineStatusType.DELETED -> return R.mipmap.icon_folder_local_del
                        }
                    }
                    null
                }
            }
        }

        // [쉐어폴더] 퍼미션 아이콘 설정 관련 Logic
        fun getFilePermissionIcon(dataItem: FolderInfo, currUserId: String): Int {

            // A read-only user gets the red icon before owner and lock are checked.
            if (dataItem.isReadOnlyUser) {
                return OemDifference.icPermissionRed
            }

            val isOwner = dataItem.isOwner(currUserId)

            if (isOwner) {
                // For the owner, edit permission chooses between green-yellow and green-red. The
                // flag passed on is true when lockUserId is non-empty.
                if (dataItem.lockUserId != "") { // 점유자가 있으면
                    return if (dataItem.isEditPermission) OemDifference.icPermissionGreenYellow(true) else OemDifference.icPermissionGreenRed(true)
                } else {
                    return if (dataItem.isEditPermission) OemDifference.icPermissionGreenYellow(false) else OemDifference.icPermissionGreenRed(false)
                }
            } else {
                // A non-owner with edit permission gets the yellow icon, with the same lock flag.
                // Without edit permission the result is red.
                return if (dataItem.isEditPermission) OemDifference.icPermissionYellow(dataItem.lockUserId !="") else OemDifference.icPermissionRed
            }
        }
    }
}
