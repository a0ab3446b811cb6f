package asia.keepdata.chat

import asia.keepdata.AppTest
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.fragment.LogListFragment
import asia.keepdata.comlibrary.httpclass.OtherAsyncModel
import asia.keepdata.realmlibrary.CallLogTable
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URLEncoder

/** Access logs and call logs (LogListFragment), against the server stand-in. */
class LogTest : AppTest() {

    /** Today the user deleted a file, downloaded one and phoned a contact (the server logs each). */
    private fun makeLogs() {
        val http = storage()
        assertEquals(200, http.deleteData("/FILE/Documents/readme.txt", prefs.authorization).statusCode)
        val local = File(app.cacheDir, "sample.pdf").path
        assertEquals(200, http.downloadFile("/FILE/Documents/sample.pdf", local, 0, prefs.authorization, "0", "", "").statusCode)
        val call = CallLogTable(1).apply { callDate = "2024/04/01 10:00:00"; telNumber = "0312345678"; callType = 0 }
        assertEquals(200, OtherAsyncModel.uploadCallLog(app, prefs, 0, call.getCallLogXml("Tanaka Ichiro")).statusCode)
    }

    /** Rows of a log list as shown: "name | action". */
    private fun shown(frg: LogListFragment): List<String> {
        val list = frg.requireView().findViewById<ListView>(R.id.lvComList)!!
        waitFor { list.rows.count > 0 }
        return (0 until list.rows.count).map {
            val row = list.row(it)
            row.findViewById<TextView>(R.id.tvTop)!!.text.toString() + " | " + row.findViewById<TextView>(R.id.tvBottom)!!.text
        }
    }

    /** The log page shown in the pager of [host]. */
    private fun logList(host: AppCompatActivity): LogListFragment {
        val pages = { host.supportFragmentManager.fragments[0].childFragmentManager.fragments }
        waitFor { pages().any { it is LogListFragment && it.isResumed } }
        return pages().first { it is LogListFragment && it.isResumed } as LogListFragment
    }

    /** The server restarted with the call log switched off for the accounts (x-pps-disablecalllog=1). */
    private fun switchOffCallLog() = editAccounts { it.replace("disablecalllog=0", "disablecalllog=1") }

    /** The calendar's log list of the selected day (today). */
    private fun accessLog(): List<String> {
        val cal = openMenuCell(signIn(), R.string.menu_calendar)
        makeLogs()
        clickMenu(cal, R.id.menu_log_list)
        return shown(logList(startNext()))
    }

    @Test
    fun accessLogOfTheDay() {
        val rows = accessLog()
        assertTrue(rows.contains("readme.txt | " + app.getString(R.string.log_action_delete)))
        assertTrue(rows.contains("0312345678 Tanaka Ichiro | " + app.getString(R.string.log_action_call_out)))
        // Downloads are left out unless the download log setting is on.
        assertEquals(2, rows.size)
    }

    @Test
    fun accessLogFollowsTheLogSettings() {
        // The user's download log setting is on; the account's call log is switched off.
        switchOffCallLog()
        prefs.isDownLoadLog = true
        assertEquals(listOf("sample.pdf | " + app.getString(R.string.log_action_download),
            "readme.txt | " + app.getString(R.string.log_action_delete)), accessLog())
    }

    @Test
    fun callLogOfThePhoneBook() {
        val pb = openMenuCell(signIn(), R.string.menu_phone_book)
        makeLogs()
        val call = CallLogTable(2).apply { callDate = "2024/03/31 09:00:00"; telNumber = "0698765432"; callType = 0 }
        assertEquals(200, OtherAsyncModel.uploadCallLog(app, prefs, 0, call.getCallLogXml("Suzuki Hanako")).statusCode)
        // The server logged the calls on Monday 1 April and on the day before, a Sunday.
        restartServer {
            val times = ArrayDeque(listOf("1711965600000", "1711875600000"))
            val rows = table("log").map { row -> if (row["Type"] == "callout") row + ("acttime" to times.removeFirst()) else row }
            dataDir.resolve("log.tbl").toFile().writeText(rows.joinToString("") { m ->
                m.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") } + "\n"
            })
        }
        // The phone book opens on its own page; the first tab is the outgoing call log, newest first.
        pb.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = 0
        assertEquals(listOf("0312345678 Tanaka Ichiro | " + app.getString(R.string.log_action_call_out),
            "0698765432 Suzuki Hanako | " + app.getString(R.string.log_action_call_out)), shown(logList(pb)))
    }
}
