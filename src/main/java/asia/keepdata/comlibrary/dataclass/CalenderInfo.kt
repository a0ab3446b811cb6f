/*
 * Builds a fixed 42-cell month grid of day entries for a calendar view, each keyed by a
 * "yyyy/MM/dd" string. getMonthDaysList finds the first day's column with getWeekDayIndex, fills
 * the leading cells from the previous month, then this month, then pads with the next month. An
 * event from the map is attached when its key matches the cell's string.
 */
package asia.keepdata.comlibrary.dataclass

import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.extensions.toDate
import asia.keepdata.httplibrary.extensions.toString

import java.util.Calendar
import java.util.Date

data class CalenderInfo(
    val dayCode: String = "",
    val isThisMonth: Boolean = false,
    var eventInfo: EventInfo = EventInfo()
) {
    companion object {
        // Six weeks of seven days shown in the month grid
        private const val DAYS_CNT = 42

        /**
         * Maps DAY_OF_WEEK (1 for Sunday to 7 for Saturday) to a 0-based column, moving the
         * receiver to day 1 first when isMonthFirst. For a month starting on Wednesday, 4 - 1
         * gives 3 Sunday-first, or 2 Monday-first; a Sunday in Monday-first order becomes -1 and
         * wraps to 6.
         */
        private fun Calendar.getWeekDayIndex(
            isSundayFirst : Boolean, isMonthFirst: Boolean = true
        ) : Int{
            if (isMonthFirst) {
                set(Calendar.DAY_OF_MONTH, 1)
            }
            var weekDayIndex = get(Calendar.DAY_OF_WEEK) - 1
            if (!isSundayFirst)
                weekDayIndex--
            return if (weekDayIndex < 0)
                weekDayIndex + 7
            else
                weekDayIndex
        }

        fun getMonthDaysList(
            dateStr: String, isSundayFirst : Boolean, eventMap: Map<String, EventInfo> = mapOf()
        ): ArrayList<CalenderInfo> {
            val calendar = Calendar.getInstance()
            // The !! throws if the string does not parse.
            calendar.time = dateStr.toDate("yyyy/MM/dd")!!
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val maxDay = calendar.getActualMaximum(Calendar.DATE)
            // The weekday of the month's first day sets how many leading cells come from the
            // previous month.
            val weekIndex = calendar.getWeekDayIndex(isSundayFirst)
            val lastDateCalendar = Calendar.getInstance()
            lastDateCalendar.set(Calendar.YEAR, year)
            // A lenient Calendar rolls month - 1 in January back to December of the previous year,
            // and month + 1 likewise rolls forward.
            lastDateCalendar.set(Calendar.MONTH, month - 1)
            lastDateCalendar.set(Calendar.DATE, 1)
            // With a 30-day previous month and weekIndex 3, day starts at 28, so the grid opens
            // with 28, 29, 30.
            var day = lastDateCalendar.getActualMaximum(Calendar.DATE) - weekIndex + 1
            val nextDateCalendar = Calendar.getInstance()
            nextDateCalendar.set(Calendar.YEAR, year)
            nextDateCalendar.set(Calendar.MONTH, month + 1)
            nextDateCalendar.set(Calendar.DATE, 1)

            val list = ArrayList<CalenderInfo>(DAYS_CNT)
            var isThisMonth = false
            var calendarTarget = lastDateCalendar
            for (i in 0 until DAYS_CNT) {
                if (i < weekIndex) {
                    calendarTarget = lastDateCalendar
                } else if (i == weekIndex) {
                    calendarTarget = calendar
                    day = 1
                    isThisMonth = true
                } else if (day == maxDay + 1) {
                    day = 1
                    calendarTarget = nextDateCalendar
                    isThisMonth = false
                }
                calendarTarget.set(Calendar.DATE, day)
                val dateStr1 = calendarTarget.toString("yyyy/MM/dd")
                list.add(
                    CalenderInfo(
                        dateStr1, isThisMonth
                    ).also { calenderInfo ->
                        if(eventMap.containsKey(dateStr1)){
                            calenderInfo.eventInfo = eventMap.getValue(dateStr1)
                        }
                    }
                )
                day++
            }
            return list
        }
    }

    /**
     * Evaluated once at construction, so an entry kept past midnight keeps its old value.
     */
    val isToday: Boolean = Date().toString("yyyy/MM/dd") == dayCode

    /**
     * The day part after the last slash, with any leading zero kept.
     */
    val dayValue: String = dayCode.substringAfterLast("/")
}
