package asia.keepdata.comlibrary.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.ItemCalendarCellBinding
import asia.keepdata.comlibrary.dataclass.CalenderInfo
import asia.keepdata.httplibrary.dataclass.EventInfo

/**
 * The month grid: one cell per CalenderInfo (42 cells, six weeks). A cell shows its day number and
 * whether the day has morning or afternoon events.
 */
class CalendarAdapter(
    private val context: Context,
    selectedDay: String,
    private var calenderList: ArrayList<CalenderInfo>
) : BaseAdapter() {

    /**
     * "yyyy/MM/dd" of the highlighted cell.
     */
    var selectedDay: String = selectedDay
        private set

    fun setCalenderList(list: ArrayList<CalenderInfo>) {
        calenderList = list
        notifyDataSetChanged()
    }

    fun changeSelectedDay(dateStr: String) {
        selectedDay = dateStr
        notifyDataSetChanged()
    }

    /**
     * One line per event, in the order given: its time range, then its title.
     */
    fun getEventListForDay(events: List<EventInfo>): List<String> {
        return events.map { String.format("%s %s", it.dispEventTime(), it.eventDetail) }
    }

    override fun getCount(): Int {
        return calenderList.size
    }

    override fun getItem(position: Int): CalenderInfo {
        return calenderList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        val binding: ItemCalendarCellBinding
        if (convertView == null) {
            binding = ItemCalendarCellBinding.inflate(LayoutInflater.from(context), container, false)
            binding.root.tag = binding
        } else {
            binding = convertView.tag as ItemCalendarCellBinding
        }

        val item = getItem(position)
        val resComm = ResComm(context)

        binding.tvDayCode.run {
            // dayValue is the zero-padded day ("05"); the cell shows "5".
            text = item.dayValue.toInt().toString()
            setTextColor(
                resComm.getColor(
                    when {
                        item.isToday -> R.color.col_cal_today
                        item.isThisMonth -> R.color.col_black
                        else -> R.color.col_gray_600
                    }
                )
            )
        }

        // The markers keep their space, so every cell has the same height.
        binding.tvEventAm.run {
            text = context.getString(R.string.cal_mark_am)
            visibility = if (item.eventInfo.hasAm) View.VISIBLE else View.INVISIBLE
        }
        binding.tvEventPm.run {
            text = context.getString(R.string.cal_mark_pm)
            visibility = if (item.eventInfo.hasPm) View.VISIBLE else View.INVISIBLE
        }

        binding.root.setBackgroundColor(
            if (item.dayCode == selectedDay) resComm.getColor(R.color.col_cal_selected) else Color.TRANSPARENT
        )

        return binding.root
    }
}
