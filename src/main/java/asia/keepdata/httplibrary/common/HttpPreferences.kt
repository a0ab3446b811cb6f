package asia.keepdata.httplibrary.common

import android.content.Context
import android.content.SharedPreferences

/**
 * Values that every request sends in its headers: the device ID (X-Device-Id) and the
 * User-Agent. Both are read from the preferences on every access, so all instances agree.
 */
class HttpPreferences(_context: Context) {

    companion object {
        private const val PREFS_NAME = "prefs_http"
    }

    private val prefs : SharedPreferences = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // "" until a device ID is set.
    var deviceId : String
        get() { return prefs.getString("DeviceId", "")!! }
        set(value) { prefs.edit().putString("DeviceId", value).apply() }

    // "" until setUserAgent is called.
    val userAgent : String
        get() { return prefs.getString("UserAgent", "")!! }

    /**
     * Stores the User-Agent as "appName/versionName".
     */
    fun setUserAgent(appName: String, versionName: String) {
        prefs.edit().putString("UserAgent", "$appName/$versionName").apply()
    }
}
