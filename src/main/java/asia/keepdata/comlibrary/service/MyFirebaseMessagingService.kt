/*
 * Handles Firebase Cloud Messaging callbacks: it turns "#"-separated data payloads into a
 * status-bar notification or an in-app dialog, and registers or unregisters the device token with
 * a storage server. onMessageReceived passes the data map to scheduleJob, which splits the
 * "message" value. Three fields mean a chat message and four mean a file event, and only when the
 * app is in the background does showMsgNotification build a notification that opens LoginActivity.
 * The companion object fetches the current token and posts it on a Default-dispatcher coroutine to
 * the server named in KpPreferences, with true for registration and false for unregistration.
 */
package asia.keepdata.comlibrary.service

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.httplibrary.KpHttpService

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.dialog.CommonDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val logger = Logger(javaClass.simpleName)

    override
    /**
     * Unlike refreshCurrentToken, this skips the OemDifference.dispPushMessage check and sends the
     * token straight away on the calling thread, using baseContext.
     */
    fun onNewToken(token: String) {
        logger.i("[onNewToken] Token = " + token)
        // If you want to send messages to this application instance or manage this apps subscriptions on the server side, send the FCM registration token to your app server.
        sendRegistrationToServer(baseContext, token)
    }

    override
    fun onMessageReceived(remoteMessage: RemoteMessage) {
        logger.d("[onMessageReceived] From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            logger.d("Message data payload: ${remoteMessage.data}")
            // Only the data payload changes behaviour; a notification payload is just logged
            // below.
            scheduleJob(remoteMessage.data)
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            logger.d("Message Notification Body: ${it.body}")
        }
    }

    private fun scheduleJob(dataMap: MutableMap<String, String>) {
        // A payload without a "message" key is dropped silently. "a#b#c#new" splits into four
        // parts with operation "new", while "a#b" gives two parts and matches neither branch, so
        // nothing happens.
        val message: String = dataMap["message"] ?: return
        val dataArray = message.split("#")
        // A three-field chat message shown while the app is in the foreground produces no
        // notification and no dialog.
        if (dataArray.size == 3) { // new message
            // 배경에서 운행중일때, 제동신호알림창을 현시한다.
            if (isAppOnBackground(baseContext)) {
                showMsgNotification(baseContext, message)
            }
        } else if (dataArray.size == 4) { // new file, modify file
            // 배경에서 운행중일때, 제동신호알림창을 현시한다.
            if (isAppOnBackground(baseContext)) {
                showMsgNotification(baseContext, message)
            } else {
                val userName: String = dataArray[0]
                val machineName: String = dataArray[1]
                val fileName: String = dataArray[2]
                val operation: String = dataArray[3]

                // An operation other than "new" or "modify" leaves this empty, and the dialog
                // below is still shown with empty text.
                var contentText = ""
                if ("new" == operation) {
                    contentText = getString(R.string.NEW_FILE_NOTIFICATION_FORMAT, userName, machineName, fileName)
                } else if ("modify" == operation) {
                    contentText = getString(R.string.FILE_MODIFY_NOTIFICATION_FORMAT, userName, machineName, fileName)
                }
                // onMessageReceived runs off the main thread, so the dialog is posted to Main.
                // With no current context, no dialog is shown.
                CoroutineScope(Dispatchers.Main).launch {
                    ActivityStack.currentContext()?.let { CommonDialog.alert(it, 0, contentText) }
                }
            }
        }
    }

    private fun showMsgNotification(context: Context, receivedMessage: String) {
        // The activity is looked up by name at runtime, so Class.forName throws
        // ClassNotFoundException if the hosting app has no such class.
        val intent = Intent(context, Class.forName("asia.keepdata.activity.LoginActivity"))
        val dataArray = receivedMessage.split("#")
        var contentText = ""
        if (dataArray.size == 3) { // new message
            val senderName = dataArray[0]
            // The second field becomes the chat text; the third field is not used for display, but
            // the whole raw message travels in the "message" extra.
            val messageStruct = dataArray[1]
            contentText = context.getString(R.string.NEW_CHAT_NOTIFICATION_FORMAT, senderName, messageStruct)
            intent.putExtra("message", receivedMessage)
        } else if (dataArray.size == 4) { // new file, modify file
            val userName: String = dataArray[0]
            val machineName: String = dataArray[1]
            val fileName: String = dataArray[2]
            val operation: String = dataArray[3]
            if ("new" == operation) {
                contentText = context.getString(R.string.NEW_FILE_NOTIFICATION_FORMAT, userName, machineName, fileName)
            } else if ("modify" == operation) {
                contentText = context.getString(R.string.FILE_MODIFY_NOTIFICATION_FORMAT, userName, machineName, fileName)
            }
            intent.putExtra("message", receivedMessage)
        }

        // Each call gets a new id from a counter shared by all instances. It is the notification id and the
        // PendingIntent request code, so with FLAG_UPDATE_CURRENT earlier notifications keep their
        // own "message" extra instead of being overwritten.
        val notifyId = nextNotifyId++
        val clickIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // The app name string serves as the channel id, the notification title and the value
        // passed as the channel name.
        val appNameId = context.getString(OemDifference.appName)
        val builder = NotificationCompat.Builder(context, appNameId)
        builder.setContentTitle(appNameId)
        builder.setContentText(contentText)
        builder.setSmallIcon(OemDifference.titleIcon)
        // The badge number is the counter value, so it increases with each notification rather
        // than counting the ones still visible.
        builder.setNumber(notifyId)
        builder.setContentIntent(clickIntent)
        builder.setAutoCancel(true)
        val channelDesc = context.getString(R.string.word_push_alert_title)
        
        // The id, channel id, channel description and built notification are handed over together;
        // the same id lets a later call with that id replace this notification.
        KpHandleReceiver.showNotification(context, notifyId, appNameId, channelDesc, builder)
    }

    /**
     * Background means the top task's activity belongs to another package. Prefix matching also
     * counts packages named like "<ours>.x" as ours. An empty task list counts as background.
     */
    private fun isAppOnBackground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the topmost task is requested, so the check depends on a single entry.
        val tasks = am.getRunningTasks(1)
        if (!tasks.isEmpty()) {
            val cn = tasks[0].topActivity
            if (!cn!!.packageName.startsWith(context.packageName)) {
                return true
            }
        }
        // This line is reached with a non-empty list only when the top package matches ours, so it
        // returns false then and true for an empty list.
        return tasks.isEmpty()
    }

    companion object {
        /**
         * Held in the companion object, so it is shared across service instances and restarts from
         * 0 in a new process.
         */
        private var nextNotifyId = 0

        fun refreshCurrentToken(context: Context) {
            // When OemDifference.dispPushMessage() is false, neither this function nor
            // unRegisterCurrToken fetches or sends a token.
            if (!OemDifference.dispPushMessage())
                return
            val logger = Logger("MyFirebaseMessagingService")
            // The listener runs once the token Task completes; on failure the exception is only
            // logged, with no retry.
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                if (!it.isSuccessful) {
                    logger.w("[refreshCurrentToken] Fetching FCM registration token failed. \n ${it.exception}")
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                val token = it.result as String
                logger.d("[refreshCurrentToken] FCM token = $token")
                // The HTTP call is moved onto Dispatchers.Default, and the scope is not kept
                // anywhere, so nothing cancels the request.
                CoroutineScope(Dispatchers.Default).launch {
                    sendRegistrationToServer(context, token)
                }
            }
        }

        fun unRegisterCurrToken(context: Context) {
            if (!OemDifference.dispPushMessage()) 
                return
            val logger = Logger("MyFirebaseMessagingService")
            // Only the preferences object is created here; its server name, port and authorization
            // are read inside the coroutine, so values stored before it runs are the ones used.
            val preferences = KpPreferences(context)
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                if (!it.isSuccessful) {
                    logger.w("[unRegisterCurrToken] Fetching FCM registration token failed. \n ${it.exception}")
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                val token = it.result as String
                logger.d("[unRegisterCurrToken] FCM token = $token")
                CoroutineScope(Dispatchers.Default).launch {
                    sendUnRegistrationToServer(
                            context,
                            token,
                            preferences.storageServerName,
                            preferences.storageServerPort,
                            preferences.authorization)
                }
            }
        }

        private
        fun sendRegistrationToServer(context: Context, token: String?) {
            // A null token returns before any preferences are read or any request is made.
            if (token == null) return
            val preferences = KpPreferences(context)
            // The server is passed as "name:port", so a stored name "srv" and port "9000" give
            // "srv:9000".
            val server = "${preferences.storageServerName}:${preferences.storageServerPort}"
            KpHttpService(context, server).executePushToken(preferences.authorization, token, true)
        }

        private
        fun sendUnRegistrationToServer(
                context: Context,
                token: String?,
                storageServerName: String?,
                storageServerPort: String?,
                authorization: String) {
            if (token == null) return
            val server = "$storageServerName:$storageServerPort"
            // This takes the server and authorization as arguments instead of reading preferences,
            // and false selects unregistration, where sendRegistrationToServer passes true.
            KpHttpService(context, server).executePushToken(authorization, token, false)
        }
    }
}
