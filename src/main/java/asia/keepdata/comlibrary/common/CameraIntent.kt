/*
 * Launches the system camera to capture a photo or a video into a file under the app's upload or
 * temp directory, exposed through a FileProvider URI. State is shared in a singleton: start calls
 * init, which clears outputUri and fills it only when the permission check passes or the SDK is
 * below 23. If outputUri stays null, no intent is sent. outputPath keeps the last generated path,
 * so the result handler can read it after the capture.
 */
package asia.keepdata.comlibrary.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import java.io.File

object CameraIntent {

    private val logger = Logger(javaClass.simpleName)
    var outputPath: String? = null
    private var outputUri: Uri? = null

    private fun init(fragment: Fragment, requestCode: Int, isUpload: Boolean) {
        // Clearing first makes start skip launching when no new URI is produced, instead of
        // reusing an old one.
        outputUri = null

        // Request code 1006 takes a photo, anything else records a video
        val extension = if (requestCode == 1006) {
            ".jpg"
        } else {
            ".3gp"
        }

        if (Build.VERSION.SDK_INT < 23) {
            getCameraUri(fragment.context!!, extension, isUpload)
        } else {
            // When this returns false the URI is not created, and outputPath keeps its previous
            // value.
            if (RuntimePermission.checkCamera(fragment, requestCode)) {
                getCameraUri(fragment.context!!, extension, isUpload)
            }
        }
    }

    fun start(fragment: Fragment, requestCode: Int, isUpload: Boolean = true) {
        init(fragment, requestCode, isUpload)
        if (outputUri == null) {
            logger.d("outputUri = null")
            return
        }
        val intent = if (requestCode == 1006) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        // The grant flags let the camera app write the capture to the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        fragment.startActivityForResult(intent, requestCode)
    }

    private fun getCameraUri(pContext: Context, extension: String, isUpload: Boolean) {
        val filename = KpUtils.makeFileName("DSC", extension)
        outputPath = if (isUpload)
            MyApplication.pathUpload + "/" + filename
        else
            MyApplication.pathTemp + "/" + filename
        logger.d("filePath : $outputPath")
        // The manifest must declare a FileProvider with this authority, or getUriForFile throws.
        val authority = "${pContext.applicationContext.packageName}.provider"
        outputUri = FileProvider.getUriForFile(pContext, authority, File(outputPath!!))
    }
}
