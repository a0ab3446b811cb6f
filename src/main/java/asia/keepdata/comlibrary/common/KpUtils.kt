/*
 * A singleton of helpers for the app's UI, storage and cloud-path code, most of them stateless
 * string or system-service calls. The only shared mutable state is the last accepted click time
 * used by canNextClick. The path helpers convert server IDs between folder form ("/FOLDER",
 * "/SHAREFOLDER") and file form ("/FILE", "/SHAREFILE"), and turn special segments such as
 * ".Favorite.", ".Trash.", ".MySlide.", ".MEMO." and ".CHAT." into localized display text. Memo
 * and chat file names carry a fixed-length prefix (35 and 36 characters) that getLocalSavePath,
 * getBinderMemoContent and getChatContent all rely on. createChatXml and parserChatDetail write
 * and read the same three tag names.
 */
package asia.keepdata.comlibrary.common

import android.app.Activity
import android.app.usage.StorageStatsManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.os.StatFs
import android.os.storage.StorageManager
import android.util.Base64
import android.util.Xml
import android.view.View
import android.view.inputmethod.InputMethodManager
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.ChatInfo
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.extensions.toString
import asia.keepdata.httplibrary.extensions.toMD5
import asia.keepdata.httplibrary.extensions.document
import asia.keepdata.httplibrary.extensions.element
import asia.keepdata.httplibrary.extensions.elementText
import asia.keepdata.httplibrary.extensions.elementCdata
import asia.keepdata.realmlibrary.KpRealm
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayOutputStream
import java.io.StringReader
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern

object KpUtils {
    /**
     * Binary units, so 1 KB is 1024 bytes; ONE_GB (1,073,741,824) still fits in an Int.
     */
    private const val ONE_KB = 1024
    private const val ONE_MB: Int = ONE_KB * 1024
    private const val ONE_GB: Int = ONE_MB * 1024

    /**
     * Shared by every caller, so a click accepted on one screen also blocks clicks on another for
     * the delay window.
     */
    private var mPreClickTime = 0L
    /**
     * Only accepted clicks move the timer. With the 500 ms default, clicks at 1000, 1300 and 1600
     * ms give true, false, true, because 1600 - 1000 = 600 is not below 500.
     */
    fun canNextClick(clickDelay: Long = 500L): Boolean {
        val nowTime = Date().time
        if (nowTime - mPreClickTime < clickDelay) {
            return false
        }
        mPreClickTime = nowTime
        return true
    }

    //半角英数字、半角記号、半角カタカナのみか判定
    fun isHankakuOnly(value: String?): Boolean {
        // Null and empty strings count as half-width only.
        if (value == null || "" == value) return true
        // The class covers printable ASCII (space to '~') and the half-width katakana block
        // (U+FF61 to U+FF9F); matches() requires the whole string to consist of them.
        val pattern = Pattern.compile("[ -~｡-ﾟ]+")
        return pattern.matcher(value).matches()
    }

    //全角英数字、記号⇒半角英数字に置換
    fun toHankaku(value: String): String {
        val sb = StringBuilder(value)
        for (i in 0 until sb.length) {
            val c = sb[i]
            // The range is U+FF01 to U+FF5E. Each full-width form sits 0xFEE0 above its ASCII
            // twin, so '！' (0xFF01) becomes '!' (0x21). The ideographic space and other characters
            // are left unchanged.
            if (c in '！'..'～') {
                sb.setCharAt(i, (c.code - 0xFEE0).toChar())
            }
        }
        return sb.toString()
    }

    /**
     * Writes each UTF-16 code as a decimal number, separated by single spaces, e.g. "AB" becomes
     * "65 66".
     */
    fun stringToAscII(inValue: String): String {
        val buffer = StringBuffer()
        val chars = inValue.toCharArray()
        for ((i, c) in chars.withIndex()) {
            if (i == 0) {
                buffer.append(c.code)
            } else {
                buffer.append(" ${c.code}")
            }
        }
        return buffer.toString()
    }

    /**
     * Reverses stringToAscII. A token that is not an integer becomes a space rather than failing,
     * so an empty input (split gives one empty token) returns " ".
     */
    fun ascIIToString(inValue: String): String {
        val iter = inValue.split(" ")
        val result = CharArray(iter.size)
        for ((i, s) in iter.withIndex()) {
            try {
                result[i] = s.toInt().toChar()
            } catch (e: Exception) {
                result[i] = ' '
            }
        }

        return String(result)
    }

    fun getDisplaySize(activity: Activity): Point {
        val display = activity.windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        return point
    }

    fun getDisplaySizePDF(activity: Activity): Point {
        val display = activity.windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        // Takes 24 dp off the height, converted for the current density; at density 2.0 that is 48
        // px.
        point.y = point.y - convertDp2Px(24f, activity).toInt()
        return point
    }

    /**
     * px = dp × density, e.g. 24 dp at density 3.0 is 72 px; convertPx2Dp divides instead.
     */
    fun convertDp2Px(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density
    fun convertPx2Dp(px: Int, context: Context): Float = px / context.resources.displayMetrics.density

    fun copyToClipboard(context: Context, clipValue: String, label: String = "path") {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, clipValue)
        cm.setPrimaryClip(clip)
    }

    fun hideSoftInput(context: Context, windowToken: IBinder?) {
        // With no window token there is nothing to hide, so the call is skipped.
        if (windowToken == null) return
        val mInput = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mInput.hideSoftInputFromWindow(windowToken, 0)
    }

    fun showSoftInput(context: Context, view: View) {
        val mInput = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mInput.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only checks that an active network exists; it does not test whether it is connected or
        // reaches the internet.
        return cm.activeNetworkInfo != null
    }

    fun isExternalStorageWritable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun isExternalStorageReadable(): Boolean {
        return setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(
            Environment.getExternalStorageState()
        )
    }

    /**
     * Returns 14 when external storage is not mounted writable, 13 when the free share falls below
     * percent, and 0 otherwise. From API 26 it measures the default internal volume through
     * StorageStatsManager; before that it uses StatFs on the external storage directory.
     */
    fun sdOversizeByPercent(percent: Int, context: Context): Int {
        // 外部ストレージが認識されないとき
        if (!isExternalStorageWritable()) return 14
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            val freeBytes = storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
            val totalBytes = storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
            // 空き容量が指定割合未満のとき
            if ((freeBytes * 1.0 / totalBytes) * 100 < percent) return 13
        } else {
            val sdcard = Environment.getExternalStorageDirectory()
            val stat = StatFs(sdcard.path)

            if ((stat.availableBlocks.toDouble() / stat.blockCount.toDouble()) * 100 < percent) return 13
        }

        return 0
    }

    fun createUUID(uuidPrefix: String): String {
        val uuid = UUID.randomUUID().toString()
        // A random UUID plus the current second plus a fixed literal is hashed with toMD5, so the
        // prefix is the only readable part of the ID.
        return uuidPrefix + (uuid + Date().toString("yyyyMMddHHmmss") + "KeepDataClient").toMD5()
    }

    /**
     * Expects "used/total" in bytes, e.g. "1536/2048" gives "1.5 KB / 2.0 KB". Input without a
     * slash or with non-numeric parts throws.
     */
    fun getDispCapacity(capacityInfo: String): String {
        val info = capacityInfo.split("/")
        return sizeToString(info[0].toLong()) + " / " + sizeToString(info[1].toLong())
    }

    /**
     * Picks the largest unit the size reaches and keeps one decimal, rounding half up. 1536 gives
     * "1.5 KB", and 512 gives "512 B" with no decimal.
     */
    fun sizeToString(size: Long): String {
        var result = BigDecimal(size)
        val minimumUnit = BigDecimal(1024)
        val unitStr = when {
            result >= BigDecimal(ONE_GB) -> {
                // Sizes of a gigabyte and above are first expressed in GB, then promoted to TB
                // when a further /1024 still reaches 1.0. For example, 2048.0 GB becomes "2.0 TB",
                // while 1.5 GB stays "1.5 GB" because 1.5/1024 rounds to 0.0.
                result = result.divide(BigDecimal(ONE_GB), 1, BigDecimal.ROUND_HALF_UP)
                val tmpValue = result.divide(minimumUnit, 1, BigDecimal.ROUND_HALF_UP)
                if (tmpValue >= BigDecimal(1)) {
                    result = tmpValue
                    "TB"
                } else {
                    "GB"
                }
            }
            result >= BigDecimal(ONE_MB) -> {
                result = result.divide(BigDecimal(ONE_MB), 1, BigDecimal.ROUND_HALF_UP)
                "MB"
            }
            result >= BigDecimal(ONE_KB) -> {
                result = result.divide(BigDecimal(ONE_KB), 1, BigDecimal.ROUND_HALF_UP)
                "KB"
            }
            else -> "B"
        }

        return "$result $unitStr"
    }

    //フォルダ名、ファイル名にdate suffixつける
    fun makeFileName(prefix: String, suffix: String = ""): String =
            prefix + Date().toString("yyyyMMddHHmmss") + suffix

    /**
     * The comparison is strict, so hours appear only above one hour, e.g. 3,725,000 ms gives
     * "01:02:05". UTC keeps the local zone offset out of what is really a duration.
     */
    fun formatMillisecond(millisecond: Long): String {
        val pattern = if (millisecond > 60 * 60 * 1000) "HH:mm:ss" else "mm:ss"
        return SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(millisecond)
    }

    /** The players report positions as Int; same format as the Long form. */
    fun formatMillisecond(millisecond: Int): String = formatMillisecond(millisecond.toLong())

    /**
     * Memo names are cut to their first 35 characters and chat names to 36. Both cuts throw if the
     * name is shorter. isSendMail wins over isUseCache, and only the cache path gets the ".cache"
     * suffix.
     */
    fun getLocalSavePath(fileName: String, resourceName: String, isUseCache: Boolean = false, isSendMail: Boolean = false): String {
        var localPath = fileName
        if (resourceName.startsWith("/MEMOFILE")) {
            localPath = fileName.substring(0, 35)
        } else if (resourceName.startsWith("/CHATPLAIN")) {
            localPath = fileName.substring(0, 36)
        }
        return if (isSendMail) {
            MyApplication.pathSend + "/" + localPath
        } else if (isUseCache) {
            MyApplication.pathCache + "/" + localPath + ".cache"
        } else {
            MyApplication.pathTemp + "/" + localPath
        }
    }

    /**
     * Menu 4 maps to Memo, 5 to Recorder, and any other ID to Photos. Year/month/day folders from
     * the current date are appended.
     */
    fun getRecentPath(topMenuId: Int): String {
        val cloudPath = when (topMenuId) {
            4 -> {
                "/FOLDER/Memo/"
            }
            5 -> {
                "/FOLDER/Recorder/"
            }
            else -> {
                "/FOLDER/Photos/"
            }
        }

        return cloudPath + Date().toString("yyyy/MM/dd")
    }

    /**
     * Works on the parent of the given path. Kotlin's replaceFirst with String arguments is
     * literal, so the dots in ".Favorite." are not regex wildcards.
     */
    fun dispOriginalPath(context: Context, originalPath: String): String {
        var path = UtilsFile.getParentPath(originalPath)
        path = if (path.startsWith("/FILE") || path.startsWith("/FOLDER")) {
            path.replaceFirst("/FILE", context.getString(R.string.folder_my)).replaceFirst("/FOLDER", context.getString(R.string.folder_my))
        } else {
            path.replaceFirst("/SHAREFILE", context.getString(R.string.folder_share)).replaceFirst("/SHAREFOLDER", context.getString(R.string.folder_share))
        }
        return path.replaceFirst(".Favorite.", context.getString(R.string.folder_favorite))
    }

    fun getDispFolderPath(context: Context, currFolderId: String, topMenuId: Int = 0): String {
        // Menus 2, 4 and 5 only localize the three media roots; menus other than 0, 2, 4 and 5 get
        // the ID back unchanged.
        var folderPath = when (topMenuId) {
            2, 4, 5 -> {
                currFolderId.replaceFirst("/FOLDER/Photos", context.getString(R.string.folder_album))
                        .replaceFirst("/FOLDER/Memo", context.getString(R.string.folder_memo))
                        .replaceFirst("/FOLDER/Recorder", context.getString(R.string.folder_audio))
            }
            0 -> {
                var dispPath = when {
                    // On BizCube builds, media folders are shown under the "my folder" label.
                    // Because each root is replaced whole, the later "/FOLDER" step no longer
                    // finds them.
                    OemDifference.isBizCube() -> {
                        val folderMy = context.getString(R.string.folder_my)
                        currFolderId.replaceFirst(
                                "/FOLDER/Photos",
                                folderMy + "/" + context.getString(R.string.folder_album)
                        ).replaceFirst(
                                "/FOLDER/Memo",
                                folderMy + "/" + context.getString(R.string.folder_memo)
                        ).replaceFirst(
                                "/FOLDER/Recorder",
                                folderMy + "/" + context.getString(R.string.folder_audio)
                        )
                    }
                    else -> {
                        currFolderId
                    }
                }
                // The longer "/LOCAL/..." prefixes are replaced before the bare "/LOCAL" and
                // "/FOLDER", otherwise those generic steps would split them. Each replaceFirst
                // touches only the first occurrence.
                dispPath =
                        dispPath.replaceFirst("/LOCAL/FOLDER", context.getString(R.string.folder_local) + "/" + context.getString(R.string.folder_my))
                dispPath = dispPath.replaceFirst("/LOCAL/SHAREFOLDER", context.getString(R.string.folder_local) + "/" + context.getString(R.string.folder_share))
                dispPath = dispPath.replaceFirst("LOCAL/FOLDER/.Favorite.", context.getString(R.string.folder_local) + "/" + context.getString(R.string.folder_favorite))
                dispPath = dispPath.replaceFirst("/LOCAL", context.getString(R.string.folder_local))
                dispPath = dispPath.replaceFirst("/FOLDER", context.getString(R.string.folder_my))
                dispPath = dispPath.replaceFirst("/SHAREFOLDER", context.getString(R.string.folder_share))
                dispPath = dispPath.replaceFirst(".Favorite.", context.getString(R.string.folder_favorite))
                dispPath = dispPath.replaceFirst(".MySlide.", context.getString(R.string.folder_my_slide))
                dispPath.replaceFirst(".Trash.", context.getString(R.string.folder_trash))
            }
            else -> currFolderId
        }
        return folderPath
    }

    fun getDispFilePath(context: Context, resourceName: String, fullPath: String): String {
        // The display root comes from the resource name, not from fullPath; any other prefix gives
        // an empty root.
        var parentFolderId = when {
            resourceName.startsWith("/SHAREFILE") || resourceName.startsWith("/SHAREFOLDER") -> "/SHAREFOLDER"
            resourceName.startsWith("/FILE") || resourceName.startsWith("/FOLDER") -> "/FOLDER"
            else -> ""
        }
        // A shortcut shows its target's name without ".fvrt" and without extension. Either way the
        // result ends in a newline.
        val fileName = if (FileTypeAnalyzer.isShortCut(fullPath)) {
            UtilsFile.getFileNameNoExt(fullPath.removeSuffix(".fvrt")) + "\n"
        } else {
            fullPath + "\n"
        }
        parentFolderId += fileName

        parentFolderId = parentFolderId.replaceFirst("/FOLDER", context.getString(R.string.folder_my))
        parentFolderId = parentFolderId.replaceFirst("/SHAREFOLDER", context.getString(R.string.folder_share))
        parentFolderId = parentFolderId.replaceFirst(".Favorite.", context.getString(R.string.folder_favorite))
        parentFolderId = parentFolderId.replaceFirst(".MySlide.", context.getString(R.string.folder_my_slide))
        return parentFolderId.replaceFirst(".Trash.", context.getString(R.string.folder_trash))
    }

    // 個別設定マスタ関連
    // 設定項目アップロード名取得
    fun getUploadTypeName(context: Context, type: Int): String {
        // Uses the same type codes as getCloudPath: 0 album, 1 memo, 2 audio, 3 favorite.
        return when (type) {
            0 -> context.getString(R.string.folder_album)
            1 -> context.getString(R.string.menu_memo)
            2 -> context.getString(R.string.menu_audio)
            3 -> context.getString(R.string.menu_favorite)
            else -> ""
        }
    }

    fun getCloudPath(type: Int, fileName: String): String {
        // A non-empty upload folder from KpRealm overrides the dated default folder.
        val folder = KpRealm.getUploadFolder(type)

        return if (folder.isNotEmpty()) {
            getCloudPath(folder, fileName)
        } else {
            val cloudPath = when (type) {
                // Example: type 1 with no configured folder gives "/FOLDER/Memo/<y>/<M>/<d>",
                // which the next overload turns into "/FILE/Memo/<y>/<M>/<d>/<fileName>". An
                // unknown type yields "/<fileName>".
                0 -> "/FOLDER/Photos/" + Date().toString("yyyy/MM/dd")
                1 -> "/FOLDER/Memo/" + Date().toString("yyyy/MM/dd")
                2 -> "/FOLDER/Recorder/" + Date().toString("yyyy/MM/dd")
                3 -> "/FOLDER/.Favorite."
                else -> ""
            }

            getCloudPath(cloudPath, fileName)
        }
    }

    fun getCloudPath(targetFolder: String, fileName: String): String {
        // "/SHAREFOLDER" does not contain "/FOLDER" (its slash precedes SHARE), so the two
        // replacements cannot interfere.
        return targetFolder.replaceFirst("/FOLDER", "/FILE")
                .replaceFirst("/SHAREFOLDER", "/SHAREFILE") + "/" + fileName
    }

    fun getCloudPathByResName(cloudPath: String, resourceName: String, newFileName: String = ""): String {
        // Memo resources are rebuilt from cloudPath's parent plus newFileName. Other resources
        // only get a root prefix and ignore newFileName.
        return if (resourceName.startsWith("/SHAREFILE")) {
            "/SHAREFILE" + cloudPath
        } else if (resourceName.startsWith("/MEMOFILE")) {
            "/MEMOFILE" + UtilsFile.getParentPath(cloudPath) + "/" + newFileName
        } else {
            "/FILE" + cloudPath
        }
    }

    fun getCloudPathForTrash(fileName: String, resourceName: String): String {
        // Shared items go to the trash of their top-level share folder, e.g. "/SHAREFOLDER/team/a"
        // gives "/SHAREFOLDER/team/.Trash./<name>". Any resource name not starting with
        // "/SHAREFOLDER" or "/FOLDER" falls back to "/FILE".
        val parentFolderId = if (
                resourceName.startsWith("/SHAREFOLDER")
        ) {
            "/SHAREFOLDER" + '/' + resourceName.split("/")[2]
        } else {
            if (resourceName.startsWith("/FOLDER")) {
                "/FOLDER"
            } else {
                "/FILE"
            }
        }
        return parentFolderId + '/' + ".Trash." + '/' + fileName
    }

    fun getShortCutExt(fileName: String, isFolder: Boolean): String {
        // Folders get ".folder.fvrt"; files without an extension get ".unknown.fvrt".
        return if (isFolder) {
            ".folder.fvrt"
        } else {
            val ext = UtilsFile.getFileExtension(fileName)
            if (ext.isNotEmpty()) {
                "$ext.fvrt"
            } else {
                ".unknown.fvrt"
            }
        }
    }

    fun getFileNameNoFvrt(fileName: String): String {
        // Removes every ".fvrt", not just a trailing one.
        return fileName.replace(".fvrt", "")
    }

    fun openMode(isOwner: Boolean, editPermission: String): Int {
        // Ownership is checked first, so an owner gets 2 whatever editPermission says.
        return if (isOwner) {
            2
        } else {
            if (editPermission == "1") {
                3
            } else {
                4
            }
        }
    }

    fun encodeToBase64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect. NO_WRAP keeps the Base64 text
        // on one line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP)
    }

    fun decodeBase64(input: String): Bitmap {
        // Flag 0 is Base64.DEFAULT, which also accepts the unwrapped text made by encodeToBase64.
        val decodedBytes = Base64.decode(input, 0)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    fun getBinderMemoContent(fileName: String): String {
        // Skips the same 35-character prefix that getLocalSavePath keeps for memo files. A name of
        // 35 characters or fewer is decoded whole.
        val suffix = if (fileName.length > 35) {
            fileName.substring(35)
        } else {
            fileName
        }
        return HttpUtils.decodeAll(suffix)
    }

    fun getCurrBinderName(folderPath: String): String {
        val pathParts = folderPath.split("/")

        // Returns the segment right after the first ".MEMO.", e.g. "/FOLDER/.MEMO./Work/x" gives
        // "Work"; it is empty when the marker is missing or last.
        pathParts.forEachIndexed { i, part ->
            if (part == ".MEMO." && pathParts.size > i + 1) {
                return pathParts[i + 1]
            }
        }

        return ""
    }

    fun getChatRoomName(folderPath: String): String {
        val pathParts = folderPath.split("/")

        // Returns the segment just before the first ".CHAT.", matching the
        // "<room>/.CHAT./<datePath>" layout built by getChatFolderId.
        pathParts.forEachIndexed { i, part ->
            if (part == ".CHAT." && i > 0) {
                return pathParts[i - 1]
            }
        }

        return ""
    }

    fun getChatFolderId(chatRoomFolderId: String, datePath: String): String {
        return String.format("%s/.CHAT./%s", chatRoomFolderId, datePath)
    }

    fun getChatContent(fileName: String): Pair<String, String> {
        // The first 36 characters act as a separator token. The rest is split on it into an
        // encoded message and an optional encoded attachment name, so the name must be at least 36
        // characters long.
        val plane = fileName.substring(0, 36)
        val content = fileName.substring(36)

        val data = content.split(plane)
        val detail = HttpUtils.decodeAll(data[0]).replace("\r\n", "\n")
        // Only an exact two-part split yields an attachment name; no separator, or more than one,
        // leaves it empty.
        val fileName = if (data.size == 2) {
            HttpUtils.decodeAll(data[1])
        } else {
            ""
        }
        return Pair(detail, fileName)
    }

    fun createFavoriteXml(addItem: FolderInfo, currUserId: String): String {
        return Xml.newSerializer().document {
            element("FavoriteInfo") {
                // linkType combines two flags: online folder "0", online file "1", offline folder
                // "2", offline file "3".
                elementText("linkType", if (addItem.isOfflineMode) {
                    if (addItem.isFolder) "2" else "3"
                } else {
                    if (addItem.isFolder) "0" else "1"
                })
                elementText("owner", currUserId)
                // linkFullPathにはフォルダはそのまま、ファイルは親フォルダIDを指定
                elementCdata("linkFullPath", if (addItem.isFolder) addItem.resourceName else addItem.parentFolderId())
                // resourceUrl is written only for files; folders are identified by linkFullPath
                // alone.
                if (addItem.isFile) {
                    elementText("resourceUrl", addItem.resourceName)
                }
            }
        }
    }

    /**
     * CDATA keeps markup characters in message text and paths from breaking the XML;
     * parserChatDetail reads these same three tags.
     */
    fun createChatXml(data: ChatInfo.Detail): String {
        return Xml.newSerializer().document {
            element("chatcontent") {
                elementCdata("chatdetail", data.chatDetail)
                elementCdata("filename", data.attFileName)
                elementCdata("attach", data.attFilePath)
            }
        }
    }

    fun parserChatDetail(response: String): ChatInfo.Detail {
        val detail = ChatInfo.Detail()

        val myparser = Xml.newPullParser()
        myparser.setInput(StringReader(response))

        // Holds the most recent start tag, so each TEXT event is assigned to the field of the tag
        // opened last. Unknown tags are ignored.
        var tagName = ""
        var event = myparser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    tagName = myparser.name
                }
                // XmlPullParser.next() reports CDATA sections as TEXT, so content written by
                // createChatXml arrives here.
                XmlPullParser.TEXT -> {
                    when (tagName) {
                        "chatdetail" -> {
                            detail.chatDetail = myparser.text
                        }
                        "filename" -> detail.attFileName = myparser.text
                        "attach" -> detail.attFilePath = myparser.text
                    }
                }
            }

            event = myparser.next()
        }

        return detail
    }

    fun getParentFolderPath(path: String): String {
        // "/a/b" gives "/a" and "/a" gives "". A path with no slash makes lastIndexOf return -1
        // and substring throw.
        return path.substring(0, path.lastIndexOf("/"))
    }

    fun getGuideMessage(passwordPolicy: String, context: Context, isWebLink: Boolean = false): String {
        var guideMessage = context.getString(R.string.password_policy)

        // Expects at least six comma-separated fields. Field 0 is passed into the characters
        // message unless it is "0", and fields 1–5 add a bullet when they are "1". For example,
        // "8,1,0,1,0,0" adds the characters, number and capital-letter lines.
        val eachPolicy = passwordPolicy.split(",")
        val listPrefix = "\n${context.getString(R.string.bullet_point)}"
        if ("0" != eachPolicy[0]) {
            guideMessage = if (isWebLink) {
                guideMessage + listPrefix + context.getString(R.string.password_policy_characters2, eachPolicy[0])
            } else {
                guideMessage + listPrefix + context.getString(R.string.password_policy_characters, eachPolicy[0])
            }
        }

        if ("1" == eachPolicy[1]) guideMessage += listPrefix + context.getString(R.string.password_policy_number)
        if ("1" == eachPolicy[2]) guideMessage += listPrefix + context.getString(R.string.password_policy_letter)
        if ("1" == eachPolicy[3]) guideMessage += listPrefix + context.getString(R.string.password_policy_capital_letter)
        if ("1" == eachPolicy[4]) guideMessage += listPrefix + context.getString(R.string.password_policy_symbol)
        if ("1" == eachPolicy[5]) guideMessage += listPrefix + context.getString(R.string.password_policy_differ_prev_pass)

        return guideMessage
    }

    fun tabVisibility(isEnabled: Boolean): Int {
        // GONE rather than INVISIBLE, so a hidden tab takes no layout space.
        return if (isEnabled) View.VISIBLE else View.GONE
    }
}
