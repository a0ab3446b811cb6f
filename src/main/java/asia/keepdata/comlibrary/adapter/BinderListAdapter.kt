package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.ItemComListBinding
import asia.keepdata.comlibrary.dataclass.CompareObjects
import asia.keepdata.httplibrary.dataclass.FolderInfo

/**
 * Rows of the binder screens: binders at the root, then the memos of a month, or the year and
 * month folders while old memos are read (readingType).
 */
class BinderListAdapter(private val context: Context, private var dataList: List<FolderInfo>) : BaseAdapter() {

    /**
     * The list as last set or sorted. filterList narrows from it, so each search starts from the
     * whole listing.
     */
    private var orgDataList: List<FolderInfo> = dataList
    private var menuClickListener: OnMenuClickListener? = null
    var readingType = KpConstants.ReadingType.NORMAL

    interface OnMenuClickListener {
        fun onMenuClick(view: View, data: FolderInfo)
    }

    fun setMenuClickListener(listener: OnMenuClickListener) {
        menuClickListener = listener
    }

    fun setDataList(_dataList: List<FolderInfo>, sortId: Int) {
        orgDataList = _dataList.sortedWith(CompareObjects.FileList("", sortId))
        dataList = orgDataList
        notifyDataSetChanged()
    }

    /**
     * Keeps a running filter: the shown rows are sorted as they are, and so is the whole list.
     */
    fun sortList(sortId: Int) {
        orgDataList = orgDataList.sortedWith(CompareObjects.FileList("", sortId))
        dataList = dataList.sortedWith(CompareObjects.FileList("", sortId))
        notifyDataSetChanged()
    }

    /**
     * Case-sensitive match on the name; an empty key shows every row again.
     */
    fun filterList(searchKey: String) {
        dataList = orgDataList.filter { it.fName.contains(searchKey) }
        notifyDataSetChanged()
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

        val item = getItem(position)
        // Memos live under "/MEMOFILE"; every other row is a binder, year or month folder.
        val isMemo = item.resourceName.startsWith("/MEMOFILE")

        binding.selectButton.visibility = View.GONE
        binding.ivPermission.visibility = View.GONE

        binding.ivFileType.run {
            visibility = View.VISIBLE
            setImageResource(
                if (isMemo) FolderListAdapter.getFileIcon(item.fName) else R.mipmap.icon_folder
            )
        }

        binding.tvTop.run {
            text = when (readingType) {
                KpConstants.ReadingType.OLD_YEARS -> context.getString(R.string.binder_year_name, item.fName)
                KpConstants.ReadingType.OLD_MONTHS -> context.getString(R.string.binder_month_name, item.fName)
                // A memo's name is its prefix and encoded text; the text is shown.
                else -> if (isMemo) KpUtils.getBinderMemoContent(item.fName) else item.fName
            }
            typeface = Typeface.DEFAULT_BOLD
        }

        binding.tvMiddle.visibility = View.GONE

        binding.tvBottom.run {
            // Year and month folders show only their name.
            if (readingType == KpConstants.ReadingType.OLD_YEARS || readingType == KpConstants.ReadingType.OLD_MONTHS) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = item.dispUpdateDate()
            }
        }

        binding.llDropMenu.run {
            // The item menu (rename, open, delete) is offered for binders and memos only.
            if (readingType == KpConstants.ReadingType.NORMAL || readingType == KpConstants.ReadingType.OLD_MEMO) {
                visibility = View.VISIBLE
                setOnClickListener { menuClickListener?.onMenuClick(it, item) }
            } else {
                visibility = View.GONE
            }
        }

        return binding.root
    }
}
