package asia.keepdata.comlibrary.common

import asia.keepdata.httplibrary.dataclass.FolderInfo
import java.io.File

/**
 * Tells file types apart by the extension of the name (case is ignored).
 *
 * A shortcut ("favourite") is named "<name><ext>.fvrt", ".folder.fvrt" for a folder and
 * ".unknown.fvrt" for a file without extension (KpUtils.getShortCutExt). The type checks look
 * through a trailing ".fvrt", so a shortcut to a picture counts as a picture; isPictureNoFvrt
 * leaves shortcuts out.
 */
object FileTypeAnalyzer {

    private const val SHORTCUT_EXT = ".fvrt"
    private const val FOLDER_SHORTCUT_EXT = ".folder.fvrt"

    /**
     * The audio recorder names its files "REC<date>.3gp" (AudioRecorderFragment); other ".3gp"
     * files are camera videos.
     */
    private const val RECORDER_PREFIX = "REC"

    private val pictureExts = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
    private val audioExts = setOf("mp3", "m4a", "aac", "wav", "amr", "ogg", "3ga")
    private val videoExts = setOf("mp4", "3gp", "3g2", "m4v", "webm", "mkv", "mov")
    private val textExts = setOf("txt")
    private val wordExts = setOf("doc", "docx")
    private val excelExts = setOf("xls", "xlsx")
    private val csvExts = setOf("csv")
    private val powerPointExts = setOf("ppt", "pptx")
    private val pdfExts = setOf("pdf")
    private val htmlExts = setOf("html", "htm")
    private val eHtmlExts = setOf("ehtml")
    private val mySlideExts = setOf("myslide")
    private val xdwExts = setOf("xdw")
    private val xbdExts = setOf("xbd")

    /**
     * MIME types handed to other apps with the file.
     */
    private val mimeTypes = mapOf(
        "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
        "bmp" to "image/bmp", "webp" to "image/webp",
        "mp3" to "audio/mpeg", "m4a" to "audio/mp4", "aac" to "audio/aac", "wav" to "audio/x-wav",
        "amr" to "audio/amr", "ogg" to "audio/ogg", "3ga" to "audio/3gpp",
        "mp4" to "video/mp4", "3gp" to "video/3gpp", "3g2" to "video/3gpp2", "m4v" to "video/x-m4v",
        "webm" to "video/webm", "mkv" to "video/x-matroska", "mov" to "video/quicktime",
        "txt" to "text/plain", "csv" to "text/csv", "html" to "text/html", "htm" to "text/html",
        "pdf" to "application/pdf",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "ppt" to "application/vnd.ms-powerpoint",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "xdw" to "application/octet-stream", "xbd" to "application/octet-stream"
    )

    /**
     * The lower-case extension without its dot, of the name with a trailing ".fvrt" removed.
     */
    private fun extension(fileName: String): String {
        return File(fileName.lowercase().removeSuffix(SHORTCUT_EXT)).extension
    }

    fun isShortCut(fileName: String): Boolean {
        return fileName.lowercase().endsWith(SHORTCUT_EXT)
    }

    fun isFolderShortCut(fileName: String): Boolean {
        return fileName.lowercase().endsWith(FOLDER_SHORTCUT_EXT)
    }

    fun isFileShortCut(fileName: String): Boolean {
        return isShortCut(fileName) && !isFolderShortCut(fileName)
    }

    /**
     * A shortcut listed from the offline copies.
     */
    fun isOfflineShortCut(data: FolderInfo): Boolean {
        return data.isOfflineMode && isShortCut(data.fName)
    }

    fun isPicture(fileName: String): Boolean = extension(fileName) in pictureExts

    fun isPictureNoFvrt(fileName: String): Boolean = isPicture(fileName) && !isShortCut(fileName)

    fun isAudio(fileName: String): Boolean {
        val ext = extension(fileName)
        return ext in audioExts || (ext == "3gp" && File(fileName).name.startsWith(RECORDER_PREFIX))
    }

    fun isVideo(fileName: String): Boolean = extension(fileName) in videoExts && !isAudio(fileName)

    fun isText(fileName: String): Boolean = extension(fileName) in textExts

    fun isWord(fileName: String): Boolean = extension(fileName) in wordExts

    fun isExcel(fileName: String): Boolean = extension(fileName) in excelExts

    fun isCsv(fileName: String): Boolean = extension(fileName) in csvExts

    fun isPowerPoint(fileName: String): Boolean = extension(fileName) in powerPointExts

    fun isPdf(fileName: String): Boolean = extension(fileName) in pdfExts

    fun isHtml(fileName: String): Boolean = extension(fileName) in htmlExts

    /**
     * A zipped HTML page, unpacked before it is shown (HtmlFragment).
     */
    fun isEHtml(fileName: String): Boolean = extension(fileName) in eHtmlExts

    fun isMySlide(fileName: String): Boolean = extension(fileName) in mySlideExts

    fun isXdw(fileName: String): Boolean = extension(fileName) in xdwExts

    fun isXbd(fileName: String): Boolean = extension(fileName) in xbdExts

    fun isDocuWorks(fileName: String): Boolean = isXdw(fileName) || isXbd(fileName)

    /**
     * The MIME type for handing the file to another app, or null for a type no other app opens.
     */
    fun getMimeType(fileName: String): String? {
        val ext = extension(fileName)
        if (ext == "3gp" && isAudio(fileName)) {
            return "audio/3gpp"
        }
        return mimeTypes[ext]
    }

    fun isSupportByOther(fileName: String): Boolean = getMimeType(fileName) != null

    /**
     * Whether the file can be opened: a shortcut, a type the app shows itself, or a type another
     * app opens.
     */
    fun isSupportFile(fileName: String): Boolean {
        return isShortCut(fileName) || isPicture(fileName) || isAudio(fileName) || isVideo(fileName) ||
                isText(fileName) || isHtml(fileName) || isEHtml(fileName) || isPdf(fileName) ||
                isSupportByOther(fileName)
    }
}
