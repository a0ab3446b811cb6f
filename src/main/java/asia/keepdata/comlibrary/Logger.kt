package asia.keepdata.comlibrary

import android.util.Log

/**
 * Log output of the app's screens and services, each line under the tag given at construction.
 */
class Logger(private val tag: String) {

    fun d(msg: String) {
        Log.d(tag, msg)
    }

    fun i(msg: String) {
        Log.i(tag, msg)
    }

    fun w(msg: String) {
        Log.w(tag, msg)
    }

    fun e(msg: String) {
        Log.e(tag, msg)
    }
}
