package asia.keepdata.chat

import asia.keepdata.AppTest
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TimePicker
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.dataclass.CalenderInfo
import asia.keepdata.comlibrary.fragment.EventListFragment
import asia.keepdata.httplibrary.dataclass.EventInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.ZoneOffset
import java.util.Calendar
import java.util.TimeZone

/** Calendar and event input: the phone main menu's calendar, against the server stand-in. */
class CalendarTest : AppTest() {

    private fun fmt(pattern: String, cal: Calendar = Calendar.getInstance()) = SimpleDateFormat(pattern).format(cal.time)
    private val today get() = fmt("yyyy/MM/dd")

    private fun calendar(): AppCompatActivity {
        val cal = openMenuCell(signIn(), R.string.menu_calendar)
        waitFor { dayLines(cal).isNotEmpty() }
        return cal
    }

    private fun grid(cal: AppCompatActivity) = cal.findViewById<GridView>(R.id.gViewCalendar)!!
    private fun cells(cal: AppCompatActivity) = (0 until grid(cal).adapter.count).map { grid(cal).adapter.getItem(it) as CalenderInfo }
    private fun dayLines(cal: AppCompatActivity): List<String> {
        val lv = cal.findViewById<ListView>(R.id.lvEventList)!!
        return (0 until (lv.adapter?.count ?: 0)).map { lv.adapter.getItem(it).toString() }
    }
    private fun tapDay(cal: AppCompatActivity, day: String) =
        grid(cal).performItemClick(null, cells(cal).indexOfFirst { it.dayCode == day }, 0)

    /** The day's event list of the calendar (its second page), opened from the options menu. */
    private fun eventList(cal: AppCompatActivity, count: Int): Pair<AppCompatActivity, ListView> {
        clickMenu(cal, R.id.menu_event_list)
        val sub = startNext()
        val frg = sub.supportFragmentManager.fragments[0].childFragmentManager.fragments.filterIsInstance<EventListFragment>()[0]
        val list = frg.requireView().findViewById<ListView>(R.id.lvComList)!!
        waitFor { list.rows.count == count }
        return sub to list
    }

    /** The server's event table, its values decoded. */
    private fun events() = tableText("schedule")

    @Test
    fun monthViewWithTheSelectedDaysEvents() {
        val cal = calendar()
        assertEquals(fmt(cal.getString(R.string.format_yyyy_mm)), cal.findViewById<TextView>(R.id.tvYmTitle)!!.text.toString())
        assertEquals(42, cells(cal).size)
        assertEquals(1, dayLines(cal).size)
        assertTrue(dayLines(cal)[0].endsWith("Team meeting"))
        // The seeded 10:00 event marks today's morning.
        val todayPos = cells(cal).indexOfFirst { it.dayCode == today }
        waitFor { cells(cal)[todayPos].eventInfo.hasAm }
        assertEquals(View.VISIBLE, grid(cal).adapter.getView(todayPos, null, grid(cal)).findViewById<View>(R.id.tvEventAm)!!.visibility)

        cal.findViewById<View>(R.id.iBtnNextMonth)!!.performClick()
        val next = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        waitFor { cal.findViewById<TextView>(R.id.tvSelectedDay)!!.tag == fmt("yyyy/MM/dd", next) && dayLines(cal).isEmpty() }
        assertEquals(fmt(cal.getString(R.string.format_yyyy_mm), next), cal.findViewById<TextView>(R.id.tvYmTitle)!!.text.toString())
        assertEquals(fmt("yyyy/MM/01", next), cells(cal).first { it.isThisMonth }.dayCode)

        next.set(Calendar.DAY_OF_MONTH, 15)
        tapDay(cal, fmt("yyyy/MM/dd", next))
        waitFor { cal.findViewById<TextView>(R.id.tvSelectedDay)!!.text.toString() == fmt(cal.getString(R.string.format_mm_dd), next) }

        clickMenu(cal, R.id.menu_today)
        waitFor { cal.findViewById<TextView>(R.id.tvSelectedDay)!!.tag == today && dayLines(cal).size == 1 }
        assertEquals(fmt(cal.getString(R.string.format_yyyy_mm)), cal.findViewById<TextView>(R.id.tvYmTitle)!!.text.toString())
    }

    @Test
    fun newEventIsStoredAndShownOnItsDay() {
        val cal = calendar()
        clickMenu(cal, R.id.menu_new_event)
        val input = startNext() as BaseInput1Activity
        assertFalse(shadowOf(input).optionsMenu.findItem(R.id.menu_save).isEnabled)
        // A place but no text: refused with a message.
        input.findViewById<EditText>(R.id.etPlace)!!.setText("Clinic")
        clickMenu(input, R.id.menu_save)
        assertEquals(input.getString(R.string.message_not_input_event), ShadowToast.getTextOfLatestToast())
        assertFalse(input.isFinishing)
        input.findViewById<EditText>(R.id.etEvent)!!.setText("Dentist")
        clickMenu(input, R.id.menu_save)
        waitFor { input.isFinishing }
        assertTrue(events().contains("Dentist"))
        giveResult(cal, input)
        // A new event starts at the next full hour of the selected day (today).
        val start = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        tapDay(cal, fmt("yyyy/MM/dd", start))
        waitFor { dayLines(cal).any { it.endsWith("Dentist") } }
    }

    @Test
    fun newEventProposedAfter23EndsAnHourAfterItsStart() {
        // A device in a time zone where it is now 23:30.
        val zone = TimeZone.getDefault()
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val offset = Math.floorMod(23 * 60 + 30 - utc[Calendar.HOUR_OF_DAY] * 60 - utc[Calendar.MINUTE] + 720, 24 * 60) - 720
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)))
        try {
            val cal = openMenuCell(signIn(), R.string.menu_calendar)
            waitFor { cal.findViewById<TextView>(R.id.tvSelectedDay)!!.tag == today }
            clickMenu(cal, R.id.menu_new_event)
            val input = startNext()
            // The event is proposed from 00:00 to 01:00 of the next day.
            val next = fmt("yyyy/MM/dd", Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) })
            assertEquals(listOf("$next 00:00", "$next 01:00"), listOf(R.id.btnStartTime, R.id.btnEndTime)
                .map { input.findViewById<TextView>(it)!!.text.toString() })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** Picks a moment in the date and time dialog that [button] opens. */
    private fun pick(input: AppCompatActivity, button: Int, y: Int, m: Int, d: Int, h: Int, min: Int) {
        input.findViewById<View>(button)!!.performClick()
        waitFor { input.supportFragmentManager.findFragmentByTag("tag_date_picker")?.view != null }
        val dlg = input.supportFragmentManager.findFragmentByTag("tag_date_picker")!!.requireView()
        dlg.findViewById<DatePicker>(R.id.date_picker)!!.updateDate(y, m - 1, d)
        dlg.findViewById<TimePicker>(R.id.time_picker)!!.apply { hour = h; minute = min }
        dlg.findViewById<View>(R.id.btnConfirm)!!.performClick()
        waitFor { input.supportFragmentManager.findFragmentByTag("tag_date_picker") == null }
    }

    @Test
    fun eventTimesFollowTheStartUntilTheEndIsSet() {
        val cal = calendar()
        clickMenu(cal, R.id.menu_new_event)
        val input = startNext()
        val start = input.findViewById<TextView>(R.id.btnStartTime)!!
        val end = input.findViewById<TextView>(R.id.btnEndTime)!!
        pick(input, R.id.btnStartTime, 2030, 1, 10, 9, 30)
        assertEquals(listOf("2030/01/10 09:30", "2030/01/10 10:30"), listOf(start.text.toString(), end.text.toString()))
        pick(input, R.id.btnEndTime, 2030, 1, 10, 8, 0)
        input.findViewById<EditText>(R.id.etEvent)!!.setText("Early shift")
        // The end before the start is refused.
        clickMenu(input, R.id.menu_save)
        assertEquals(input.getString(R.string.message_input_date_error), ShadowToast.getTextOfLatestToast())
        // Once set by hand the end no longer follows the start.
        pick(input, R.id.btnStartTime, 2030, 1, 10, 7, 0)
        assertEquals("2030/01/10 08:00", end.text.toString())
        clickMenu(input, R.id.menu_save)
        waitFor { input.isFinishing }
        assertTrue(events().contains("startday=10&endyear=2030&endmonth=01&endday=10&beginHour=07&beginMin=00&endHour=08&endMin=00"))
    }

    @Test
    fun eventIsEditedFromTheDaysList() {
        val (sub, list) = eventList(calendar(), 1)
        list.performItemClick(list.row(0), 0, 0)
        val input = startNext() as BaseInput1Activity
        // The owner edits it.
        assertEquals(input.getString(R.string.pop_menu_edit, input.getString(R.string.label_schedule_event)), input.title)
        val et = input.findViewById<EditText>(R.id.etEvent)!!
        assertEquals("Team meeting", et.text.toString())
        et.setText("Team meeting moved")
        clickMenu(input, R.id.menu_save)
        waitFor { input.isFinishing }
        assertTrue(events().contains("Team meeting moved"))
        giveResult(sub, input)
        waitFor { list.items<EventInfo>().map { it.eventDetail } == listOf("Team meeting moved") }
    }

    @Test
    fun eventIsDeletedFromTheDaysList() {
        val (_, list) = eventList(calendar(), 1)
        assertTrue(R.id.pop_menu_delete in popup(list.row(0).findViewById(R.id.llDropMenu)!!))
        choosePopup(R.id.pop_menu_delete)
        pressAlert()
        waitFor { list.rows.count == 0 }
        // Every account was seeded a "Team meeting"; taro's is gone.
        assertFalse(events().lines().any { it.contains("owner=taro&") })
    }
}
