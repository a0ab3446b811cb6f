package asia.keepdata.activity

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.activity.ActivityStack
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.dataclass.CheckedFiles
import asia.keepdata.httplibrary.dataclass.FolderInfo
import java.io.File

/**
 * Reads what another app hands to the login screen.
 *
 * Files shared with the app (ACTION_SEND / ACTION_SEND_MULTIPLE, through the manifest entry
 * "asia.keepdata.activity.LoginFromOtherApp") become the pending paste items of type
 * COPY_FROM_OTHER, which the user pastes into a folder after signing in. A content URI can only be
 * read while the receiving screen lives, so its data is copied into the upload folder at once; a
 * file URI is kept as its path.
 */
object LoginFromOtherApp {

    private val logger = Logger("LoginFromOtherApp")

    /**
     * Takes in the shared files, if any. Returns false when the app is already signed in with a
     * screen up: that screen is brought to the front and the login screen closes, so no second
     * sign-in runs. Otherwise returns true and the login goes on.
     */
    fun parserInDataFromOther(activity: Activity): Boolean {
        val intent = activity.intent
        val prefs = KpPreferences(activity)
        val uris = getSharedUris(intent)
        if (uris.isNotEmpty() && prefs.isEnabledAcceptFileFromOtherApp) {
            val items = ArrayList(uris.mapNotNull { toFolderInfo(activity, it) })
            if (items.isNotEmpty()) {
                CheckedFiles.addPasteItems(KpConstants.ActionId.COPY_FROM_OTHER, items)
            }
        }

        val current = ActivityStack.currentContext()
        if (prefs.loginStatus == 1 && current is Activity && current !== activity &&
            !current.isFinishing && !current.isDestroyed) {
            // The app's own task is brought forward, with that screen on top.
            val front = Intent(activity, current.javaClass)
            front.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            activity.startActivity(front)
            activity.finish()
            return false
        }
        return true
    }

    private fun getSharedUris(intent: Intent?): List<Uri> {
        return when (intent?.action) {
            Intent.ACTION_SEND -> listOfNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM))
            Intent.ACTION_SEND_MULTIPLE -> intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList()
            else -> emptyList()
        }
    }

    /**
     * A paste item for a shared file: its name, and its local path in fullPath. Null when the
     * file cannot be read.
     */
    private fun toFolderInfo(activity: Activity, uri: Uri): FolderInfo? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            val path = uri.path ?: return null
            val dataDir = File(activity.applicationInfo.dataDir).canonicalPath + File.separator
            if (File(path).canonicalPath.startsWith(dataDir)) return null
            return FolderInfo(fName = File(path).name, fullPath = path, fileType = "file")
        }
        val name = getDisplayName(activity, uri) ?: return null
        var localFile = File(MyApplication.pathUpload, name)
        var n = 1
        while (localFile.exists()) localFile = File(MyApplication.pathUpload, "${n++}_$name")
        return try {
            val input = activity.contentResolver.openInputStream(uri) ?: return null
            input.use { inStream -> localFile.outputStream().use { inStream.copyTo(it) } }
            FolderInfo(fName = name, fullPath = localFile.absolutePath, fileType = "file")
        } catch (e: Exception) {
            logger.w("cannot read $uri: $e")
            null
        }
    }

    private fun getDisplayName(activity: Activity, uri: Uri): String? {
        activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) {
                return File(it.getString(0)).name
            }
        }
        return uri.lastPathSegment?.let { File(it).name }
    }
}
