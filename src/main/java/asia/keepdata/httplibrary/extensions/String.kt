/*
 * Hashes strings to lowercase hex MD5 and parses strings into dates with US-locale patterns,
 * returning null when parsing fails.
 */
package asia.keepdata.httplibrary.extensions

import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun String.toMD5(): String {
    return MessageDigest.getInstance("MD5").digest(this.toByteArray()).toHex()
}

fun ByteArray.toHex(): String {
    // Each byte becomes two lowercase hex digits, so a 16-byte MD5 digest yields 32 characters.
    return joinToString("") { java.lang.String.format("%02x", it) }
}

fun String.toDate(pattern: String): Date? {
    val sdf = SimpleDateFormat(pattern, Locale.US)
    var myDate: Date? = null
    try {
        myDate = sdf.parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return myDate
}
