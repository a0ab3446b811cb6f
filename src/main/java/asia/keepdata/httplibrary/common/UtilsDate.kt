package asia.keepdata.httplibrary.common

import asia.keepdata.httplibrary.extensions.toDate
import asia.keepdata.httplibrary.extensions.toString
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date helpers of the HTTP library. Dates given as text are in the yyyy/MM/dd form.
 */
object UtilsDate {

    /**
     * Formats millis as an RFC 1123 date in GMT, e.g. "Tue, 05 Mar 2024 05:03:00 GMT".
     */
    fun getRFC1123Date(millis: Long): String {
        val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        return sdf.format(Date(millis))
    }

    /**
     * Formats a yyyy/MM/dd date with format; "" when dateStr does not parse.
     */
    fun convertDateFormat(dateStr: String, format: String): String {
        return dateStr.toDate("yyyy/MM/dd")?.toString(format) ?: ""
    }

    /**
     * Adds months to a yyyy/MM/dd date. A day past the end of the target month becomes its
     * last day, so 2024/01/31 plus 1 gives 2024/02/29. "" when dateStr does not parse.
     */
    fun addMonth(dateStr: String, months: Int): String {
        val date = dateStr.toDate("yyyy/MM/dd") ?: return ""
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.MONTH, months)
        return cal.toString("yyyy/MM/dd")
    }
}
