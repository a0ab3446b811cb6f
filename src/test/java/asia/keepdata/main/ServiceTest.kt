package asia.keepdata.main

import android.os.Bundle
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.Gravity
import asia.keepdata.AppTest
import asia.keepdata.R
import asia.keepdata.activity.MainActivity
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.comlibrary.service.KpHandleService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Background service: start, deleting sent files; the call-state and caller-name toast rules. */
class ServiceTest : AppTest() {

    @Test
    fun serviceStartsOnceAndDeletesASentFileHalfAnHourLater() {
        val main = signIn()
        assertFalse(prefs.isServiceRunning)
        startRequestedService()
        assertTrue(prefs.isServiceRunning)
        assertFalse(prefs.isUploadStopped)
        // A main screen opened again finds the service running and does not start it twice.
        launch(MainActivity::class.java, null)
        assertNull(shadowOf(app).nextStartedService)

        val sent = File(MyApplication.pathSend, "memo.txt").apply { writeText("hello") }
        FileAsyncModel.startSendActivity(main, sent.path, sent.name)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29))
        assertTrue(sent.exists())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertFalse(sent.exists())
    }

    @Test
    fun ringingCallShowsTheCallerNameByTheDisplaySettings() {
        prefs.isEnabledCallLog = false
        val service = Robolectric.buildService(KpHandleService::class.java).create().startCommand(0, 0).get()
        // The platform gives call states to this listener (registered below Android 9).
        val listener = KpHandleService::class.java.getDeclaredField("mIncomingListener")
            .apply { isAccessible = true }.get(service) as PhoneStateListener
        val number = "0312345678"
        fun reply(tel: String, name: String, status: Int): Int {
            val before = ShadowToast.shownToastCount()
            val handler = KpUIHandler.watchCallInHandler!!
            handler.sendMessage(handler.obtainMessage(99).apply {
                data = Bundle().apply { putString("TEL_NUMBER", tel); putString("TEL_NAME", name); putInt("STATUS_CODE", status) }
            })
            idle()
            return ShadowToast.shownToastCount() - before
        }

        prefs.loginStatus = 2
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number)
        assertNull(KpUIHandler.watchCallInHandler)

        prefs.loginStatus = 1
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number)
        assertNotNull(KpUIHandler.watchCallInHandler)
        assertEquals(0, reply("0399999999", "Other", 200))
        // Setting 1 (default): registered numbers only.
        assertEquals(0, reply(number, "", 404))
        prefs.dispIncomingPosition = 0
        assertTrue(reply(number, "Hanako Suzuki", 200) > 0)
        assertEquals(app.getString(R.string.message_toast_registered_number, "Hanako Suzuki"), ShadowToast.getTextOfLatestToast())
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().gravity)
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number)
        assertNull(KpUIHandler.watchCallInHandler)

        // Setting 0: every answer, unknown and failed look-ups too.
        prefs.dispIncomingName = 0
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number)
        val appName = app.getString(R.string.app_name)
        assertTrue(reply(number, "", 404) > 0)
        assertEquals(app.getString(R.string.message_toast_no_registered_number, appName), ShadowToast.getTextOfLatestToast())
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number)
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number)
        assertTrue(reply(number, "Hanako Suzuki", 500) > 0)
        assertEquals(app.getString(R.string.message_get_pb_number_error, appName), ShadowToast.getTextOfLatestToast())
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, number)
        assertNull(KpUIHandler.watchCallInHandler)

        // Setting 2: none.
        prefs.dispIncomingName = 2
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number)
        assertEquals(0, reply(number, "Hanako Suzuki", 200))
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number)
    }
}
