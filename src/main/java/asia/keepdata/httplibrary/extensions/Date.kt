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

/**
 * Plain-function forms of the two extensions above, for callers that pass the date first. The
 * JVM names keep them apart from the extensions, which compile to the same signatures.
 */
@JvmName("toStringOfDate")
fun toString(date: Date, pattern: String): String {
    return date.toString(pattern)
}

@JvmName("toStringOfCalendar")
fun toString(calendar: Calendar, pattern: String): String {
    return calendar.toString(pattern)
}
