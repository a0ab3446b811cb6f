package asia.keepdata.chat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ListView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Hands the result [child] finished with back to [parent], as the system does. */
fun giveResult(parent: Activity, child: Activity) {
    val sp = shadowOf(parent)
    val sc = shadowOf(child)
    sp.receiveResult(sp.nextStartedActivityForResult?.intent ?: child.intent, sc.resultCode, sc.resultIntent)
}

/** Chooses an options menu item as a user would. */
fun clickMenu(activity: Activity, id: Int) {
    shadowOf(activity).clickMenuItem(id)
}

/** Row [pos] of the list as shown on the screen. */
fun ListView.row(pos: Int): View {
    shadowOf(this).populateItems()
    return getChildAt(pos - firstVisiblePosition)
}

/** The list's own rows (without header or footer rows). */
val ListView.rows: android.widget.Adapter
    get() = (adapter as? android.widget.HeaderViewListAdapter)?.wrappedAdapter ?: adapter

/** The rows' items of the list. */
@Suppress("UNCHECKED_CAST")
fun <T> ListView.items(): List<T> = (0 until rows.count).map { rows.getItem(it) as T }

/** Lets [ms] of clock time pass on the main looper (delayed posts run). */
fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
