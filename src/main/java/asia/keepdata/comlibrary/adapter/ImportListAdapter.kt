package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.ItemComListBinding
import asia.keepdata.comlibrary.dataclass.LocalFileInfo
import asia.keepdata.comlibrary.httpclass.ThumbnailAsyncModel
import asia.keepdata.httplibrary.extensions.toString
import java.io.File
import java.util.Date

/**
 * Rows of the device folder being browsed for import: the parent entry, folders, then pictures
 * and videos, with thumbnails for pictures. A checked row is shown selected.
 */
class ImportListAdapter(private val context: Context, dataList: ArrayList<LocalFileInfo>) : BaseAdapter() {

    private var dataList: List<LocalFileInfo> = sortedList(dataList, 0)
    private val asyncThumbnail = ThumbnailAsyncModel(context, this, context.resources.getDimensionPixelSize(R.dimen.thumbnail_width))

    /**
     * True when the shown folder holds files; the date and size orders are offered only then.
     */
    var isContainsFile: Boolean = dataList.any { it.isFile }
        private set

    init {
        asyncThumbnail.loadLocalThumbnail(this.dataList)
    }

    fun setDataList(_dataList: ArrayList<LocalFileInfo>, sortId: Int) {
        dataList = sortedList(_dataList, sortId)
        isContainsFile = _dataList.any { it.isFile }
        asyncThumbnail.loadLocalThumbnail(dataList)
        notifyDataSetChanged()
    }

    fun sortList(sortId: Int) {
        dataList = sortedList(dataList, sortId)
        notifyDataSetChanged()
    }

    fun haltThumbnailThread() {
        asyncThumbnail.haltThumbnailThread()
    }

    /**
     * sortId as in the sort dialog: 0/1 name, 2/3 update date, 4/5 size, even ascending and odd
     * descending. The parent entry stays first and folders come before files.
     */
    private fun sortedList(list: List<LocalFileInfo>, sortId: Int): List<LocalFileInfo> {
        val parentName = context.getString(R.string.folder_parent)
        val byKey: Comparator<LocalFileInfo> = when (sortId / 2) {
            1 -> compareBy { File(it.localPath).lastModified() }
            2 -> compareBy { File(it.localPath).length() }
            else -> compareBy { it.fName }
        }
        return list.sortedWith(
            compareBy<LocalFileInfo> { it.fName != parentName }
                .thenBy { it.isFile }
                .then(if (sortId % 2 == 1) byKey.reversed() else byKey)
        )
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): LocalFileInfo {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        val binding: ItemComListBinding
        if (convertView == null) {
            binding = ItemComListBinding.inflate(LayoutInflater.from(context), container, false)
            binding.root.tag = binding
        } else {
            binding = convertView.tag as ItemComListBinding
        }

        val item = getItem(position)

        binding.selectButton.visibility = View.GONE

        binding.ivFileType.run {
            visibility = View.VISIBLE
            setImageResource(if (item.isFile) FolderListAdapter.getFileIcon(item.fName) else R.mipmap.icon_folder)
            // The thumbnail replaces the icon once it is loaded.
            if (FileTypeAnalyzer.isPicture(item.fName)) {
                val bd: BitmapDrawable? = asyncThumbnail.dispThumbnail(item.localPath, position)
                bd?.let { setImageDrawable(it) }
            }
        }

        binding.tvTop.run {
            text = item.fName
            typeface = Typeface.DEFAULT_BOLD
        }

        binding.tvMiddle.visibility = View.GONE

        binding.tvBottom.run {
            if (item.isFile) {
                val file = File(item.localPath)
                visibility = View.VISIBLE
                text = String.format(
                    "%s  %s",
                    Date(file.lastModified()).toString("yyyy-MM-dd HH:mm:ss"),
                    KpUtils.sizeToString(file.length())
                )
            } else {
                visibility = View.GONE
            }
        }

        binding.llDropMenu.visibility = View.GONE
        binding.ivPermission.visibility = View.GONE

        binding.root.isSelected = item.isChecked

        return binding.root
    }
}
