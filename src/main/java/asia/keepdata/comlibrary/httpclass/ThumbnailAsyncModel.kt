/*
 * Loads thumbnails for a file list on background threads and feeds them to a list adapter. A
 * loader thread fills thumbCache and posts each result to thumbHandler on the main looper. While
 * binding, the adapter calls dispThumbnail, which returns a cached thumbnail or records the row
 * position so the handler can refresh that row once its thumbnail arrives. haltThumbnailThread
 * bumps loadGeneration and clears both maps, which makes running loaders stop after their current
 * item.
 */
package asia.keepdata.comlibrary.httpclass

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.BaseAdapter

import androidx.recyclerview.widget.RecyclerView

import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.dataclass.LocalFileInfo
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Collections

class ThumbnailAsyncModel(private val context: Context, private val adapter: Any, private val thumbWidth: Int) {
    companion object {
        private const val LOG_TAG = "KeepData\u00a0-\u00a0Thumbnail"
    }

    private val prefs = KpPreferences(context)

    /**
     * Keys are resource names for server files and local paths for offline files. The map is
     * synchronized because loader threads write to it while the main thread reads it.
     */
    private var thumbCache: MutableMap<String, BitmapDrawable> = Collections.synchronizedMap(mutableMapOf())
    /**
     * Filled only by dispThumbnail, for keys that were requested before their thumbnail was ready.
     */
    private var thumbItemPos: MutableMap<String, Int> = mutableMapOf()   // It will be used for thumbHandler
    /**
     * Each loader keeps the generation it started with and stops once haltThumbnailThread changes
     * it. This means an old thread stops even after a new load has reset isHalted to false.
     */
    @Volatile private var isHalted = true
    @Volatile private var loadGeneration = 0

    private val thumbHandler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main thread. A RecyclerView adapter refreshes only the recorded row, while a
        // BaseAdapter invalidates its whole data set. Any other adapter type is left alone.
        override fun handleMessage(msg: Message) {
            if (msg.obj !is Pair<*, *>)
                return

            val thumb = msg.obj as Pair<String, BitmapDrawable>
            if (thumbItemPos.containsKey(thumb.first)) {
                if (adapter is RecyclerView.Adapter<*>) {
                    adapter.notifyItemChanged(thumbItemPos[thumb.first] as Int)
                } else if (adapter is BaseAdapter) {
                    adapter.notifyDataSetInvalidated()
                }
            }
        }
    }

    fun haltThumbnailThread() {
        isHalted = true
        loadGeneration++
        thumbCache.clear()
        thumbItemPos.clear()
    }

    /**
     * The halt check runs after each item, so a halted thread still finishes the item in progress.
     * Non-pictures and failed downloads post nothing.
     */
    fun loadThumbnail(items: List<FolderInfo>) {
        isHalted = false
        val generation = loadGeneration
        Thread {
            for (fInfo in items) {
                if (FileTypeAnalyzer.isPicture(fInfo.fName)) {
                    val thumb = getThumbnail(fInfo)
                    if (thumb != null) {
                        thumbCache[fInfo.resourceName] = thumb

                        val msg = thumbHandler.obtainMessage(0, Pair(fInfo.resourceName, thumb))
                        thumbHandler.sendMessage(msg)
                    }
                }

                if (isHalted || generation != loadGeneration) {
                    Log.d(LOG_TAG, "Thumbnail thread Halted!")
                    break
                }
            }
        }.start()
    }

    /**
     * Every picture gets a cache entry and a message, because createThumbnail never returns null.
     */
    fun loadLocalThumbnail(items: List<LocalFileInfo>) {     // Offline loadThumbnail
        isHalted = false
        val generation = loadGeneration
        Thread {
            for (fInfo in items) {
                if (FileTypeAnalyzer.isPicture(fInfo.fName)) {
                    val thumb = createThumbnail(fInfo.localPath)
                    thumbCache[fInfo.localPath] = thumb

                    val msg = thumbHandler.obtainMessage(0, Pair(fInfo.localPath, thumb))
                    thumbHandler.sendMessage(msg)
                }

                if (isHalted || generation != loadGeneration) {
                    Log.d(LOG_TAG, "Thumbnail thread Halted!")
                    break
                }
            }
        }.start()
    }

    /**
     * On a miss, the stored position lets a later arrival refresh that row. A repeat call for the
     * same key overwrites the stored position.
     */
    fun dispThumbnail(imageKey: String, imagePosition: Int) : BitmapDrawable?   {
        if (imageKey == "")
            return null

        return if (thumbCache.containsKey(imageKey)) {
            thumbCache[imageKey]
        } else {
            thumbItemPos[imageKey] = imagePosition
            null
        }
    }

    /**
     * Only HTTP 200 yields a drawable. The bytes are written to a temporary file named by folderId
     * because the EXIF orientation is read from a file path, and that file is deleted after
     * scaling.
     */
    private fun getThumbnail(item: FolderInfo): BitmapDrawable? {
        if (item.resourceName == "")
            return null

        val location = "${prefs.storageServerName}:${prefs.storageServerPort}"
        val service = KpHttpService(context, location)
        val result = service.downloadThumbnail(
                item.resourceName, thumbWidth, thumbWidth, prefs.authorization)
        if (result.statusCode == HttpURLConnection.HTTP_OK) {
            var bmp = BitmapFactory.decodeByteArray(result.respByte, 0, result.respByte.size)
            if (bmp != null) {
                val path = "${MyApplication.pathTemp}/${item.folderId}.thum"
                val outFile = File(path)
                outFile.writeBytes(result.respByte)

                bmp = fixImageRotation(path, bmp)
                // Scaling keeps the aspect ratio and caps the height first. With thumbWidth 200, a
                // 400x800 bitmap becomes 100x200, and an 800x100 bitmap becomes 200x25.
                if (bmp != null && bmp.height > thumbWidth)
                    bmp = Bitmap.createScaledBitmap(bmp, bmp.width * thumbWidth  / bmp.height, thumbWidth, true)
                else if (bmp != null && bmp.width > thumbWidth)
                    bmp = Bitmap.createScaledBitmap(bmp, thumbWidth, bmp.height * thumbWidth  / bmp.width, true)

                outFile.delete()
            }
            return BitmapDrawable(context.resources, bmp)
        } else {
            return null
        }
    }
    /**
     * Only the height is capped here. With thumbWidth 200, a 300x600 image becomes 100x200.
     */
    private fun createThumbnail(localPath: String) : BitmapDrawable {
        var bmp = BitmapFactory.decodeFile(localPath)
        if (bmp != null && bmp.height > thumbWidth)
            bmp = Bitmap.createScaledBitmap(bmp, bmp.width * thumbWidth  / bmp.height, thumbWidth, true)

        return BitmapDrawable(context.resources, bmp)
    }


    // *** Image rotating process
    private fun fixImageRotation(picture: String, bitmap: Bitmap): Bitmap {
        // Any other orientation, including -1 after a read failure, leaves the bitmap unchanged.
        return when (exifPostProcessor(picture)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitmap, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitmap, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitmap, 270f)
            else -> bitmap
        }
    }
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)

        // For 90 and 270 degrees, the width and height of the result swap.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }
    private fun exifPostProcessor(picture: String): Int {      // return Exif Orientation
        return try {
            getExifOrientation(picture)
        } catch (exception: IOException) {
            exception.printStackTrace()
            -1
        }
    }
    /**
     * A missing orientation tag is reported as ORIENTATION_NORMAL.
     */
    private fun getExifOrientation(picture: String): Int {
        val exifInterface = ExifInterface(picture)
        return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    }
}
