package asia.keepdata.httplibrary.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Locale.US keeps digits and month names ASCII whatever the device locale.
 */
fun Date.toString(pattern: String): String {
    return SimpleDateFormat(pattern, Locale.US).format(this).toString()
}

fun Calendar.toString(pattern: String): String {
    return SimpleDateFormat(pattern, Locale.US).format(this.time).toString()
}
