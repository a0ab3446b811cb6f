package asia.keepdata.main

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.widget.TextView
import asia.keepdata.AppTest
import asia.keepdata.R
import asia.keepdata.activity.LoginActivity
import asia.keepdata.comlibrary.activity.NotificationActivity
import asia.keepdata.comlibrary.service.MyFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Push: token, file and chat events, server notices and the notices screen; the message rules. */
class PushTest : AppTest() {

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** Another app is in front, as when the app runs in the background; else the app's own screen. */
    private fun inBackground(background: Boolean) {
        val am = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        am.setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = if (background) ComponentName("com.example.other", "com.example.other.Main")
            else ComponentName(app.packageName, LoginActivity::class.java.name)
        }))
    }

    private fun push(message: String) {
        val fcm = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        fcm.onMessageReceived(RemoteMessage(mapOf("message" to message)))
        idle()
    }

    @Test
    fun mainScreenRegistersTokenAndFileEventsReachTheUser() {
        signIn()
        val token = FirebaseMessaging.getInstance().token.result
        waitFor { tableText("tokens").contains("demo|taro|$token") }

        inBackground(false)
        push("Hanako#PC-01#report.pdf#new")
        waitFor { alertText() != null }
        assertEquals(app.getString(R.string.NEW_FILE_NOTIFICATION_FORMAT, "Hanako", "PC-01", "report.pdf"), alertText())

        inBackground(true)
        val before = notifications.allNotifications.size
        push("Hanako#PC-01#report.pdf#modify")
        val n = notifications.allNotifications.last()
        assertEquals(before + 1, notifications.allNotifications.size)
        assertEquals(app.getString(R.string.FILE_MODIFY_NOTIFICATION_FORMAT, "Hanako", "PC-01", "report.pdf"), text(n))
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(LoginActivity::class.java.name, tap.component!!.className)
        assertEquals("Hanako#PC-01#report.pdf#modify", tap.getStringExtra("message"))
    }

    @Test
    fun serverNoticeIsNotifiedAndShownOnTheNoticesScreen() {
        val main = signIn()
        val notice = "Welcome to the company storage."
        val n = notifications.allNotifications.first { text(it).startsWith(notice) }
        assertEquals(NotificationActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)

        main.chooseMenu(R.id.menu_notify)
        val screen = launch(NotificationActivity::class.java, nextStarted())
        val texts = mutableListOf<String>()
        val root = screen.findViewById<android.view.ViewGroup>(R.id.fragment_container)!!
        for (i in 0 until root.childCount) (root.getChildAt(i) as? TextView)?.let { texts.add(it.text.toString()) }
        assertTrue(texts.toString(), texts.contains("2024/04/01"))
        assertTrue(texts.toString(), texts.any { it.startsWith(notice) })
    }

    @Test
    fun fieldCountPicksChatOrFileAndTheForegroundShowsOnlyFileEvents() {
        signIn()
        inBackground(true)
        val start = notifications.allNotifications.size
        push("Jiro#Lunch at noon?#room-1")
        assertEquals(start + 1, notifications.allNotifications.size)
        assertEquals(app.getString(R.string.NEW_CHAT_NOTIFICATION_FORMAT, "Jiro", "Lunch at noon?"),
            text(notifications.allNotifications.last()))
        // Two or five fields are no event.
        push("Jiro#hello")
        push("a#b#c#d#e")
        assertEquals(start + 1, notifications.allNotifications.size)

        inBackground(false)
        push("Jiro#Lunch at noon?#room-1")
        push("a#b#c#d#e")
        assertEquals(start + 1, notifications.allNotifications.size)
        assertNull(alertText())
    }
}
