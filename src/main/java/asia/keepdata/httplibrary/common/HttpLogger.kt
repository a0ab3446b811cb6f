package asia.keepdata.httplibrary.common

import android.util.Log

/**
 * Log output of the HTTP library.
 */
object HttpLogger {

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
