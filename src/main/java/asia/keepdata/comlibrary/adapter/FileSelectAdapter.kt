package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.ItemComListBinding
import asia.keepdata.comlibrary.httpclass.ThumbnailAsyncModel
import asia.keepdata.httplibrary.dataclass.FolderInfo

/**
 * Rows of FileSelectDialog. In binder selection (isBinderSelect) each row carries a radio button
 * that follows the item's isChecked; otherwise a checked row is shown selected.
 */
class FileSelectAdapter(private val context: Context, private val isBinderSelect: Boolean) : BaseAdapter() {

    private var dataList: List<FolderInfo> = listOf()
    private val asyncThumbnail = ThumbnailAsyncModel(context, this, context.resources.getDimensionPixelSize(R.dimen.thumbnail_width))

    /**
     * List position to scroll to at the next bind, or -1 to keep the scroll position.
     */
    private var scrollPosition = -1

    /**
     * newPosition, when 0 or more, scrolls the list to that row (0 = top) once the new rows show.
     */
    fun setDataList(_dataList: List<FolderInfo>, newPosition: Int = -1) {
        dataList = _dataList
        scrollPosition = newPosition
        asyncThumbnail.loadThumbnail(_dataList)
        notifyDataSetChanged()
    }

    fun haltThumbnailThread() {
        asyncThumbnail.haltThumbnailThread()
    }

    /**
     * Index of the first row with this name, or -1 when there is none.
     */
    fun getPositionByName(name: String): Int {
        return dataList.indexOfFirst { it.fName == name }
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): FolderInfo {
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

        if (scrollPosition >= 0 && container is AbsListView) {
            val pos = scrollPosition
            scrollPosition = -1
            // Posted, because the list is in its layout pass here.
            container.post { container.setSelection(pos) }
        }

        val item = getItem(position)
        val isFile = item.fileType == "file"

        binding.selectButton.run {
            visibility = if (isBinderSelect) View.VISIBLE else View.GONE
            isChecked = item.isChecked
            // The row handles the tap; the button only shows the choice.
            isClickable = false
            isFocusable = false
        }

        binding.ivFileType.run {
            visibility = View.VISIBLE
            setImageResource(FolderListAdapter.getFolderAndFileIcon(item, context))
            // The thumbnail replaces the icon once it is loaded.
            if (FileTypeAnalyzer.isPicture(item.fName)) {
                val bd: BitmapDrawable? = asyncThumbnail.dispThumbnail(item.resourceName, position)
                bd?.let { setImageDrawable(it) }
            }
        }

        binding.tvTop.run {
            text = FolderListAdapter.getDisplayName(context, item)
            typeface = Typeface.DEFAULT_BOLD
        }

        binding.tvMiddle.visibility = View.GONE

        binding.tvBottom.run {
            if (isFile) {
                visibility = View.VISIBLE
                text = String.format("%s  %s", item.dispUpdateDate(), KpUtils.sizeToString(item.fileSize))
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
