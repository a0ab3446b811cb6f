package asia.keepdata.httplibrary.common

import android.os.Handler

/**
 * Handlers that the screens install to follow downloads and uploads. Each is null while no
 * screen listens, and the messages are then dropped.
 */
object HttpHandler {

    // Receives upload progress: what is the status, obj a Pair(local path, "n%").
    var progressUpload: Handler? = null

    // Receives download progress: obj is a Pair(file name, percent as Int).
    private var progressDownloadHandler: Handler? = null

    // Receives any message when the user cancels a download.
    private var cancelDownloadHandler: Handler? = null

    val cancelDownload: Handler?
        get() = cancelDownloadHandler

    fun setProgressDownload(handler: Handler?) {
        progressDownloadHandler = handler
    }

    fun setCancelDownload(handler: Handler?) {
        cancelDownloadHandler = handler
    }

    /**
     * endPos is the last byte received (inclusive). It can pass fileSize on the last block, and
     * fileSize is 0 when the size is unknown: both give 100.
     */
    fun sendDownloadMessage(fileName: String, endPos: Long, fileSize: Long) {
        val handler = progressDownloadHandler ?: return
        val percent = if (fileSize > 0) ((endPos + 1) * 100 / fileSize).coerceAtMost(100).toInt() else 100
        handler.sendMessage(handler.obtainMessage(0, Pair(fileName, percent)))
    }

    /**
     * startPos is the number of bytes already on the server. status 0 removes the row of
     * localPath from the upload list; any other status updates its percentage.
     */
    fun sendUploadMessage(status: Int, localPath: String, startPos: Long, fileSize: Long) {
        val handler = progressUpload ?: return
        val percent = if (fileSize > 0) (startPos * 100 / fileSize).coerceAtMost(100) else 100
        handler.sendMessage(handler.obtainMessage(status, Pair(localPath, "$percent%")))
    }
}
