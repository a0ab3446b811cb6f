/*
 * Tracks the download and thumbnail state of a PDF's pages. A parent object's createDlList builds
 * one child per page, each with a derived request path and JPEG names, and setDownloaded records
 * each child's result code. For any code other than -1 with a local path, a message to a
 * main-thread Handler gets a cached or freshly decoded thumbnail. The Handler passes it, with the
 * path and code, to one callback shared by all instances, which loadBitmap sets. Thumbnails are
 * cached per instance by path, and releaseBitmap recycles those matching the list's JPEG paths.
 */
package asia.keepdata.comlibrary.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.Message
import asia.keepdata.httplibrary.dataclass.FolderInfo

class DownLoadQueue() {

    var index = 0
    /**
     * When pdfPageNo is positive, the stored name is returned as a per-page request path:
     * "/SHAREFILE/a.pdf" with page 3 becomes "/SHAREPDF/SHAREFILE/a.pdf?pageno=3", and any other
     * name gets a "/PDF" prefix. pdfPageNo starts at 1, so even a fresh object returns the
     * rewritten form.
     */
    var resourceName = ""
        get() {
            if (pdfPageNo > 0) {
                var rc = field                      //  /08S_R004_R001.pdf
                rc =
                    if (rc.startsWith("/SHAREFILE")) "/SHAREPDF$rc" else "/PDF$rc"     //  共有ファイルとページ単位のファイル名補正
                rc += "?pageno=$pdfPageNo"
                return rc
            }
            return field
        }
        private set
    var timeStamp = ""
        private set
    var jpgFileName = ""
        private set
    var jpgLocalPath = ""
        private set
    private var pdfPageNo: Int = 1          //  GETのパラメータ設定に使用
    private var xPpsByKey: String = "1"
    private val imageCache = HashMap<String?, Bitmap?>()         //  キーをfPathとしキャッシュする
    private val thumnialHandler: Handler  //  メインスレッドのハンドラー・メッセージ経由でサムネイルを作成してコールバックする


    init {
        thumnialHandler = object : Handler(Looper.getMainLooper()) {
            // Runs on the main thread. Only code 0 produces a bitmap, taken from the cache when
            // present; any other code still calls back, with a null bitmap, so the receiver learns
            // the state.
            override fun handleMessage(msg: Message) {
                val mMessage = msg.obj as MessageThumnial
                val imgURL = mMessage.mLocalPath
                val imageBitmap: Bitmap? = when (msg.what) {  // retCodeが0の場合のみサムネイルを作成
                    0 -> if (imageCache.containsKey(imgURL)) {
                        imageCache[imgURL]
                    } else {
                        getPdfThumnail(
                            imgURL,
                            (72f * mMessage.mScaledDensity).toInt()
                        )
                    }
                    else -> null
                }
                // mImageCallback is the companion's single field, so the callback last passed to
                // loadBitmap on any instance receives every result; with none set, the result is
                // dropped.
                if (DownLoadQueue.mImageCallback != null) {
                    DownLoadQueue.mImageCallback!!.imageCallback(
                        imageBitmap,
                        imgURL,
                        msg.what
                    )
                }
            }
        }
    }

    var resultCode: Int = -1      // setDownloadedに渡されたretCode
        private set
    /**
     * Code -1 is stored and nothing else happens. For other codes a thumbnail message is posted
     * only when localPath is non-null, and context must then be non-null as well.
     */
    fun setDownloaded(retCode: Int, localPath: String?, context: Context?) {
        resultCode = retCode
        if (retCode == -1) {
            return                                              // 未ダウンロード
        }
        if (localPath != null) {                            // サムネイル作成（ハンドラー経由）
            thumnialHandler.sendMessage(Message().also {
                it.obj = MessageThumnial().also { m ->
                    m.mLocalPath = localPath                            // ローカルパス・引数で渡す
                    m.mScaledDensity = DrawUtil.getScaledDensity(context!!)   // 画面Densityも引数で渡す

                }
                it.what = retCode                                       // Handlerにダウンロードキューの状態(retCode)を渡す
            })
        }
    }

    var dlList: ArrayList<DownLoadQueue>? = null
        private set

    /**
     * Replaces dlList with pdfTotalPage entries numbered from 1; page 1 is marked 0 and the rest
     * -1. No thumbnail work starts because no local path is given. For fName "doc.pdf", page 2
     * gets "doc-2.jpg", and a fLocalPath ending "-1.jpg" becomes "-2.jpg"; a total of 0 leaves an
     * empty list.
     */
    fun createDlList(pdfItem: FolderInfo, pdfTotalPage: Int, fLocalPath: String, context: Context?) {
        // 複数で同じタイムスタンプを設定する
        dlList = ArrayList()
        val found = pdfItem.fName
        for (i in 0 until pdfTotalPage) {
            val pdfNo = i + 1
            dlList!!.add(DownLoadQueue().also {
                it.index = pdfNo
                it.xPpsByKey = "1"
                it.resourceName = pdfItem.resourceName
                it.timeStamp = pdfItem.timeStamp
                it.jpgFileName = Regex("\\.pdf$").replaceFirst(found, "-$pdfNo.jpg")
                it.jpgLocalPath = fLocalPath.replace("-1.jpg", "-$pdfNo.jpg")
                it.pdfPageNo = pdfNo
                it.setDownloaded(if (i == 0) 0 else -1, null, context)
            })
        }
    }

    /**
     * Decodes synchronously on the calling thread when the path is not cached, and replaces the
     * shared callback used by every instance's handler.
     */
    fun loadBitmap(context: Context?, path: String?, callback: ImageCallback?): Bitmap? {
        mImageCallback = callback
        return if (imageCache.containsKey(path)) {
            imageCache[path]
        } else {
            getPdfThumnail(path, (72f * DrawUtil.getScaledDensity(context!!)).toInt())
        }
    }

    private fun getPdfThumnail(filePath: String?, outWidth: Int): Bitmap? {

        var bitmap: Bitmap? = null
        try {
            val opt = BitmapFactory.Options()
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, opt)

            // The longer side divided by the target size becomes the sample factor: 2000 × 1500
            // with outWidth 144 gives 13, so a much smaller bitmap is decoded first.
            var size = if (opt.outHeight < opt.outWidth) opt.outWidth else opt.outHeight
            size /= outWidth
            opt.inSampleSize = size
            opt.inJustDecodeBounds = false

            bitmap = BitmapFactory.decodeFile(filePath, opt)
            if (bitmap != null) {
                val max = if (bitmap.width > bitmap.height) bitmap.width else bitmap.height;
                // Scales so the longer side equals outWidth while keeping the aspect ratio: 250 ×
                // 188 becomes 144 × 108.
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    outWidth * bitmap.width / max,
                    outWidth * bitmap.height / max,
                    true
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Failures return null and are not cached, so a later call retries the decode.
        if (bitmap != null) {
            imageCache[filePath] = bitmap
        }
        return bitmap
    }

    /**
     * Removes and recycles only the bitmaps in this object's cache stored under the children's
     * jpgLocalPath values, then drops the list; nothing happens when no list exists.
     */
    fun releaseBitmap() {
        dlList?.let{
            for (i in 0..(it.size - 1)) {
                val u = it[i]
                val localPath = u.jpgLocalPath
                imageCache[localPath]?.let{
                    imageCache.remove(localPath)
                    it.recycle()
                }
            }
            it.clear()
            dlList = null
        }
    }

    /**
     * Carries the local path and screen density from setDownloaded to the handler, which sizes the
     * thumbnail at 72 × density pixels.
     */
    class MessageThumnial {
        var mScaledDensity: Float = 0.0F
        var mLocalPath: String = ""
    }

    companion object {
        private var mImageCallback: ImageCallback? = null
    }

    interface ImageCallback {
        fun imageCallback(imageBitmap: Bitmap?, imageUrl: String, retCode: Int)
    }

}
