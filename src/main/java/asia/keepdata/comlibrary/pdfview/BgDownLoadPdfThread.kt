/*
 * Downloads the entries of a queue in the background, starting next to a given index and moving
 * outward, taking one step up and one step down in turn, and saves each file to the entry's local
 * path. startThread replaces any running worker with a new low-priority thread. stopThread clears
 * the runner reference and sets the stop flag. The loop checks both on every pass, so a replaced
 * or stopped worker returns. bgDownload writes each result back into the queue entry. reStart is
 * set when the loop finishes or is halted, and canReStart reports it to callers.
 */
package asia.keepdata.comlibrary.pdfview

import android.content.Context

import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.httpclass.HttpErrorHandle
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.common.UtilsFile

class BgDownLoadPdfThread(private var mContext: Context?, private var mDlQueue: DownLoadQueue?) :
    Runnable {

    @Volatile
    private var runner: Thread? = null

    /**
     * Starting index. It is set before the thread starts so that run reads the new value; the
     * entry at this index is never fetched.
     */
    private var mCurrDlIndex: Int = 0
    var isDownloadStop: Boolean = false
        private set
    private var reStart: Boolean = false
    private var isSlideFile: Boolean = false

    @Synchronized
    fun startThread(currDlIndex : Int) {
        if (null != runner) {
            stopThread()
        }
        runner = Thread(this)
        runner!!.priority = Thread.MIN_PRIORITY
        mCurrDlIndex = currDlIndex
        isDownloadStop = false
        reStart = false

        runner!!.start()
    }

    @Synchronized
    fun stopThread() {
        if (null != runner) {
            // The reference is cleared before the interrupt, so the old worker fails the identity
            // check in run and returns.
            val m = runner
            runner = null
            isDownloadStop = true
            m!!.interrupt()
        }
    }

    @Synchronized
    private fun stopOwnThread() {
        // Acts only when the calling thread is the current worker, so an older worker cannot stop
        // its replacement.
        if (runner === Thread.currentThread()) {
            stopThread()
        }
    }

    fun canReStart() : Boolean{
        return reStart
    }

    fun setSlideFile(flg : Boolean){
        isSlideFile = flg
    }

    override fun run() {
        try {
            // Download outward from the current index, alternating forward and backward
            var dwUpPos: Int = mCurrDlIndex
            var dwDownPos: Int = dwUpPos
            dwUpPos++
            dwDownPos--

            for (i in 0..mDlQueue!!.dlList!!.size - 1) {
                if (isDownloadStop) {
                    reStart = true
                    return
                }
                if (runner !== Thread.currentThread()) {
                    return
                }
                mContext?.apply {
                    // With no network, stopOwnThread sets the stop flag, but this pass still runs;
                    // the worker exits at the start of the next pass.
                    if (!KpUtils.isNetworkAvailable(this)) {
                        reStart = true
                        stopOwnThread()
                    }
                }

                if (i % 2 == 0) {
                    // If the upward entry was already done, the pass also tries the downward side.
                    // If the upward side has run past the end, the pass falls back to the downward
                    // side.
                    if(bgDownload(dwUpPos++) != RESULT_ALREADY_OK){
                        if(dwUpPos >= mDlQueue!!.dlList!!.size){
                            bgDownload(dwDownPos--)
                        }
                    }else{
                        bgDownload(dwDownPos--)
                    }
                } else {
                    if(bgDownload(dwDownPos--) != RESULT_ALREADY_OK){
                        if(dwDownPos < 0){
                            bgDownload(dwUpPos++)
                        }
                    }else{
                        bgDownload(dwUpPos++)
                    }
                }
            }
            reStart = true
            stopOwnThread()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun bgDownload(dlIndex: Int) : Int {

        // Out-of-range indexes return RESULT_NG, and the fallback branches in run depend on that.
        if (dlIndex < 0 || dlIndex >= mDlQueue!!.dlList!!.size) return RESULT_NG
        try {
            val item = mDlQueue!!.dlList!![dlIndex]
            // In slide mode, entries that are not pictures are marked with code 7 and skipped.
            if(isSlideFile && !FileTypeAnalyzer.isPicture(item.jpgFileName)){
                item.setDownloaded(7, item.jpgLocalPath, mContext)
                mDlQueue!!.dlList!![dlIndex] = item
                return  RESULT_NG
            }

            // Any result code other than RESULT_NG counts as done, so finished entries are not
            // downloaded again.
            if(item.resultCode != RESULT_NG){
                return RESULT_ALREADY_OK
            }

            mContext?.apply {
                val httpMgr = KpPreferences(this)
                val httpServerName = String.format(
                    "%s:%s",
                    httpMgr.storageServerName,
                    httpMgr.storageServerPort
                )
                val kpHttpService = KpHttpService(this, httpServerName)
                val statusCode = kpHttpService.downloadFile(
                    item.resourceName,
                    item.jpgLocalPath,
                    0,
                    httpMgr.authorization,
                    "1",
                    item.timeStamp!!,
                    ""
                ).statusCode

                // Status 13 or 14 is handled like 404 or 409. Outside slide mode the worker stops
                // and the local file is deleted; in slide mode the entry is marked 404 and the
                // loop continues.
                if (statusCode == 13 ||
                    statusCode == 14
                ) {
                    if (!isSlideFile) {
                        reStart = true
                        stopOwnThread()
                        UtilsFile.deleteFile(item.jpgLocalPath)
                    }else{
                        item.setDownloaded(404, item.jpgLocalPath, this)
                        mDlQueue!!.dlList!![dlIndex] = item
                    }
                } else if (statusCode == 200) {
                    item.setDownloaded(0, item.jpgLocalPath, this)
                    mDlQueue!!.dlList!![dlIndex] = item
                    return RESULT_OK
                } else {
                    // On 401 the user is signed out and the entry keeps its result code.
                    if (statusCode == 401) {
                        HttpErrorHandle.doSignOut(this ,2)
                    } else if (statusCode == 404 || statusCode == 409) {
                        if (!isSlideFile) {
                            reStart = true
                            stopOwnThread()
                            UtilsFile.deleteFile(item.jpgLocalPath)
                        } else {
                            item.setDownloaded(404, item.jpgLocalPath, this)
                            mDlQueue!!.dlList!![dlIndex] = item
                        }

                    } else {
                        // Any other failure deletes the local file outside slide mode, but the
                        // worker keeps running.
                        if (!isSlideFile) {
                            UtilsFile.deleteFile(item.jpgLocalPath)
                        } else {
                            item.setDownloaded(404, item.jpgLocalPath, this)
                            mDlQueue!!.dlList!![dlIndex] = item
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        // Reached by every path except status 200 and the early returns above, including
        // exceptions and a null context.
        return RESULT_NG
    }

    companion object {
        /**
         * run only compares results against RESULT_ALREADY_OK.
         */
        private const val RESULT_OK = 0
        private const val RESULT_ALREADY_OK = 1
        private const val RESULT_NG = -1
    }

}
