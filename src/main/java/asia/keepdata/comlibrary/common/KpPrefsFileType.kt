/*
 * Maps a lower-cased key to an app choice stored as the single string "packageName::appName" in
 * the private file prefs_fileType. Every accessor lower-cases the key with Locale.ENGLISH, so
 * lookups ignore case, and the getters split the stored string on "::".
 */
package asia.keepdata.comlibrary.common

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale
import kotlin.text.Regex

class KpPrefsFileType(_context: Context) {
    private val context = _context
    private val prefs: SharedPreferences = _context.getSharedPreferences("prefs_fileType", Context.MODE_PRIVATE)

    fun getAllData(): MutableMap<String, *> {
        return prefs.all
    }

    fun contains(key: String): Boolean {
        return prefs.contains(key.lowercase(Locale.ENGLISH))
    }

    private fun getAppInfo(key: String): String {
        var infoKey = key.lowercase(Locale.ENGLISH)
        return prefs.getString(infoKey, "")!!
    }

    fun setAppInfo(key: String, packageName: String, appName: String) {
        var infoKey = key.lowercase(Locale.ENGLISH)
        prefs.edit().putString(infoKey, packageName + "::" + appName).apply()
    }

    /**
     * An absent key yields "" from getAppInfo, which splits into one empty element, so the result
     * is "".
     */
    fun getPackageName(key: String): String {
        val appInfo = getAppInfo(key)
        val infoList = appInfo.split(Regex("::"))
        return if (infoList.isNotEmpty()) infoList[0] else ""
    }

    /**
     * Returns only the second segment, so an app name that itself contains "::" is cut off at that
     * point.
     */
    fun getAppName(key: String): String {
        val appInfo = getAppInfo(key)
        val infoList = appInfo.split(Regex("::"))
        return if (infoList.size > 1) infoList[1] else ""
    }

    fun remove(key: String?) {
        if (key == null) {
            prefs.edit().clear().apply()
        } else {
            prefs.edit().remove(key.lowercase(Locale.ENGLISH)).apply()
        }
    }
}
