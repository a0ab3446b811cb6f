package asia.keepdata.comlibrary.service

import android.content.Context
import android.os.Bundle

import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.httpclass.OtherAsyncModel
import asia.keepdata.realmlibrary.KpRealm

import java.net.HttpURLConnection
import java.util.concurrent.Semaphore

/**
 * Sends the call logs queued in KpRealm. For each row it looks the number up in the phone book,
 * hands the name to the incoming-call toast while the call still rings, and uploads the log with
 * that name; a row is removed once the server has taken it.
 */
class CallLogThread private constructor(private val context: Context) : Thread("CallLogThread") {

    companion object {
        private val logger = Logger("CallLogThread")

        // One permit per queued call log; a wake-up sends every queued row.
        private val permit = Semaphore(0)

        private var worker: CallLogThread? = null
        @Volatile private var isStopRequested = false

        /**
         * Starts the sender if none runs yet.
         */
        fun startThread(context: Context) {
            synchronized(this) {
                isStopRequested = false
                if (worker == null) {
                    worker = CallLogThread(context.applicationContext).also { it.start() }
                }
            }
        }

        /**
         * Wakes the sender; called after a call log has been queued.
         */
        fun releasePermit() {
            permit.release()
        }

        /**
         * Ends the sender, as the service stop does for the upload worker; queued rows stay for
         * the next start.
         */
        fun stopThread() {
            synchronized(this) {
                isStopRequested = true
            }
            releasePermit()
        }
    }

    override fun run() {
        while (true) {
            synchronized(CallLogThread) {
                if (isStopRequested) {
                    worker = null
                    return
                }
            }
            permit.acquireUninterruptibly()
            permit.drainPermits()
            if (!isStopRequested) sendQueued()
        }
    }

    private fun sendQueued() {
        val prefs = KpPreferences(context)
        val realm = KpRealm.getInstance()
        for (callLog in KpRealm.getCallLogList(realm).toList()) {
            val nameRet = OtherAsyncModel.getCallName(context, prefs, callLog.telNumber)
            val telName = if (nameRet.statusCode == HttpURLConnection.HTTP_OK) nameRet.pbName else ""
            // The toast handler is set only while the call rings, and it checks the number.
            KpUIHandler.watchCallInHandler?.let {
                val msg = it.obtainMessage(99)
                msg.data = Bundle().apply {
                    putString("TEL_NUMBER", callLog.originalNumber)
                    putString("TEL_NAME", telName)
                    putInt("STATUS_CODE", nameRet.statusCode)
                }
                it.sendMessage(msg)
            }
            val ret = OtherAsyncModel.uploadCallLog(context, prefs, callLog.callType, callLog.getCallLogXml(telName))
            logger.d("call log ${callLog.rowId}: ${ret.statusCode}")
            if (ret.statusCode == HttpURLConnection.HTTP_OK) {
                KpRealm.deleteCallLog(realm, callLog.rowId)
            }
        }
        KpRealm.close(realm)
    }
}
