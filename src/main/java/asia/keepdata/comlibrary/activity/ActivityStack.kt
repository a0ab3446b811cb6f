package asia.keepdata.comlibrary.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.widget.SearchView

/**
 * Process-wide bookkeeping of the app's screens: the history of open activities by name, the
 * activity in front, the login screen to return to on sign-out and the tablet's shared SearchView.
 */
object ActivityStack {

    /**
     * The manifest entry (an alias of the login screen) through which other apps hand files to this
     * app. It is switched off while this app hands a file to another app, so that the app does not
     * offer itself as the target.
     */
    private const val FROM_OTHER_APP_COMPONENT = "asia.keepdata.activity.LoginFromOtherApp"

    private val history = LinkedHashMap<String, Activity>()
    private var currentActivity: Activity? = null

    /**
     * The login activity class, set by the main screen; sign-out opens it.
     */
    lateinit var loginActivity: Class<*>

    /**
     * The tablet top bar's SearchView, shared by the main screen and the folder list.
     */
    lateinit var searchViewForTab: SearchView

    fun addStackHistory(name: String, activity: Activity) {
        history[name] = activity
    }

    /**
     * Drops the entry of that name and finishes its activity unless it is already finishing or
     * destroyed (as when called from the activity's own onDestroy).
     */
    fun finish(name: String) {
        val activity = history.remove(name) ?: return
        if (currentActivity === activity) {
            currentActivity = null
        }
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.finish()
        }
    }

    /**
     * Finishes every activity in the history and forgets them.
     */
    fun removeHistory() {
        for (activity in history.values) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        history.clear()
        currentActivity = null
    }

    fun setCurrentActivity(activity: Activity) {
        currentActivity = activity
    }

    /**
     * The activity last resumed. Only called while a screen of the app is up.
     */
    fun getCurrentActivity(): Activity {
        return currentActivity!!
    }

    /**
     * The activity last resumed, or null when none is up.
     */
    fun currentContext(): Context? {
        return currentActivity
    }

    /**
     * Switches the entry through which other apps hand files to this app on or off.
     */
    fun setComponentEnabled(context: Context, enabled: Boolean) {
        val state = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, FROM_OTHER_APP_COMPONENT), state, PackageManager.DONT_KILL_APP)
    }
}
