package asia.keepdata.comlibrary.service

import android.content.Context

import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.httplibrary.common.HttpHandler
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.UploadFileInfo
import asia.keepdata.realmlibrary.KpRealm

import java.net.HttpURLConnection
import java.util.concurrent.Semaphore

/**
 * The upload worker: on each permit it uploads the rows queued in KpRealm, in the order queued.
 * A row is removed once uploaded, or once the server says its target is gone; any other failure
 * keeps it for the next permit.
 */
class UploadThread private constructor(private val context: Context) : Thread("UploadThread") {

    companion object {
        private val logger = Logger("UploadThread")

        // One permit per queued upload; a wake-up uploads every queued row.
        private val permit = Semaphore(0)

        // Guarded by the companion: the running worker, and whether it has been told to stop.
        private var worker: UploadThread? = null
        @Volatile private var isStopRequested = false

        /**
         * Stores that uploads run, starts the worker if none runs, and wakes it.
         */
        fun startThread(context: Context) {
            KpPreferences(context).isUploadStopped = false
            synchronized(this) {
                isStopRequested = false
                if (worker == null) {
                    worker = UploadThread(context.applicationContext).also { it.start() }
                }
            }
            releasePermit()
            KpUIHandler.storageHandler?.sendEmptyMessage(0)
        }

        /**
         * Stores that uploads are stopped; the worker ends after the upload in progress.
         */
        fun stopThread(context: Context) {
            KpPreferences(context).isUploadStopped = true
            synchronized(this) {
                isStopRequested = true
            }
            releasePermit()
            KpUIHandler.storageHandler?.sendEmptyMessage(0)
        }

        /**
         * Wakes the worker; called after a row has been queued.
         */
        fun releasePermit() {
            permit.release()
        }
    }

    override fun run() {
        while (true) {
            synchronized(UploadThread) {
                if (isStopRequested) {
                    worker = null
                    return
                }
            }
            permit.acquireUninterruptibly()
            permit.drainPermits()
            uploadQueued()
        }
    }

    private fun uploadQueued() {
        val prefs = KpPreferences(context)
        val realm = KpRealm.getInstance()
        for (data in KpRealm.getUploadList(realm).toList()) {
            if (isStopRequested) {
                break
            }
            val dataType = data.dataType
            val localPath = data.localPath
            var fileInfo = UploadFileInfo(data.cloudPath, localPath, prefs.userId, prefs.userName,
                data.uploadType, data.editPermission, data.resourceName.isEmpty())
            var ret = FileAsyncModel.uploadFile(context, prefs, fileInfo)
            // 410: the upload folder set for the type is gone. As for favourites, the setting is
            // dropped and the upload is tried once more to the type's default folder.
            if (ret.statusCode == HttpURLConnection.HTTP_GONE && dataType in 0..3) {
                KpRealm.deleteUpFolder(dataType)
                val cloudPath = KpUtils.getCloudPath(dataType, UtilsFile.getFileName(localPath))
                KpRealm.addUploadData(dataType, localPath, cloudPath, data.editPermission, data.resourceName)
                fileInfo = UploadFileInfo(cloudPath, localPath, prefs.userId, prefs.userName,
                    data.uploadType, data.editPermission, data.resourceName.isEmpty())
                ret = FileAsyncModel.uploadFile(context, prefs, fileInfo)
            }
            logger.d("upload $localPath -> ${fileInfo.cloudPath}: ${ret.statusCode}")
            when (ret.statusCode) {
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_GONE -> {
                    KpRealm.deleteUploadData(realm, localPath)
                    // Status 0 takes the row off the uploading list.
                    HttpHandler.sendUploadMessage(0, localPath, fileInfo.fileSize, fileInfo.fileSize)
                    if (ret.statusCode == HttpURLConnection.HTTP_OK) {
                        KpUIHandler.storageHandler?.sendEmptyMessage(0)
                    }
                }
            }
        }
        KpRealm.close(realm)
    }
}
