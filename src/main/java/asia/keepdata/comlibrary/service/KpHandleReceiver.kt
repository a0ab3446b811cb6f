package asia.keepdata.comlibrary.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.NotificationActivity
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference

/**
 * Receives asia.keepdata.CLOUD_NOTIFICATION, sent after sign-in and after a new server notice has
 * been saved, and shows the saved notice as a notification that opens the notices screen.
 */
class KpHandleReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_CLOUD_NOTIFICATION = "asia.keepdata.CLOUD_NOTIFICATION"

        // Push notifications count up from 0, so the notice keeps an id of its own.
        private const val NOTIFY_ID_INFORMATION = -1

        /**
         * Posts the notification under notifyId, in the channel channelId (created on first use).
         */
        fun showNotification(context: Context, notifyId: Int, channelId: String, channelDescription: String,
                             builder: NotificationCompat.Builder) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = channelDescription
                manager.createNotificationChannel(channel)
            }
            manager.notify(notifyId, builder.build())
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_CLOUD_NOTIFICATION) {
            return
        }
        // A sequence of "", "0" or "-1" means the server has no notice.
        val prefs = KpPreferences(context)
        if (prefs.isEmptyInfoSeq || prefs.information.isEmpty()) {
            return
        }
        // The same channel as the push notifications: the app name is its id and the title.
        val appName = context.getString(OemDifference.appName)
        val builder = NotificationCompat.Builder(context, appName)
        builder.setContentTitle(appName)
        builder.setContentText(prefs.information)
        builder.setSubText(prefs.informationDate)
        builder.setSmallIcon(OemDifference.titleIcon)
        builder.setAutoCancel(true)
        builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID_INFORMATION,
            Intent(context, NotificationActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT))
        showNotification(context, NOTIFY_ID_INFORMATION, appName, context.getString(R.string.word_push_alert_title), builder)
    }
}
