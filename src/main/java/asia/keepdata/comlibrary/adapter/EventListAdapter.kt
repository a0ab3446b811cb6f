package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.ItemComListBinding
import asia.keepdata.httplibrary.dataclass.EventInfo

/**
 * Rows of one day's events: title, time range and place, then the owner, with the share icon and
 * the item menu.
 */
class EventListAdapter(private val context: Context) : BaseAdapter() {

    private var dataList: List<EventInfo> = listOf()
    private var menuClickListener: OnMenuClickListener? = null

    interface OnMenuClickListener {
        fun onMenuClick(view: View, data: EventInfo)
    }

    fun setMenuClickListener(listener: OnMenuClickListener) {
        menuClickListener = listener
    }

    /**
     * Holds the given list itself, in its order, and redraws all rows.
     */
    fun setDataList(_dataList: ArrayList<EventInfo>) {
        dataList = _dataList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): EventInfo {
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
            setImageResource(OemDifference.iconSchedule)
        }

        binding.tvTop.run {
            text = item.eventDetail
            typeface = Typeface.DEFAULT_BOLD
        }

        binding.tvMiddle.run {
            visibility = View.VISIBLE
            text = if (item.position.isEmpty()) item.dispEventTime()
            else String.format("%s %s", item.dispEventTime(), item.position)
        }

        binding.tvBottom.run {
            visibility = View.VISIBLE
            text = item.ownerName
        }

        binding.llDropMenu.run {
            visibility = View.VISIBLE
            // Replaced on each bind, so the click reports this row's event and not a recycled one.
            setOnClickListener { menuClickListener?.onMenuClick(it, item) }
        }

        binding.ivPermission.run {
            visibility = View.VISIBLE
            setImageResource(getPermissionIcon(item))
        }

        return binding.root
    }

    /**
     * A personal event (shareRange "0") is green. A shared one is green for its owner and yellow
     * or red for others, by whether others may edit it.
     */
    private fun getPermissionIcon(data: EventInfo): Int {
        val canEdit = data.editPermission == "1"
        return when {
            data.shareRange == "0" -> OemDifference.icPermissionGreen
            data.isOwner(KpPreferences(context).userId) -> {
                if (canEdit) OemDifference.icPermissionGreenYellow(false) else OemDifference.icPermissionGreenRed(false)
            }
            else -> {
                if (canEdit) OemDifference.icPermissionYellow(false) else OemDifference.icPermissionRed
            }
        }
    }
}
