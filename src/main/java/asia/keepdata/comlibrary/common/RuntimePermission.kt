package asia.keepdata.comlibrary.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runtime permission checks. Each check returns true when the permission is already granted.
 * Otherwise it asks for it through the activity, whose onRequestPermissionsResult receives the
 * answer with the given request code, and returns false.
 */
object RuntimePermission {

    fun checkCamera(fragment: Fragment, requestCode: Int): Boolean {
        return requestPermission(fragment.requireActivity(), arrayListOf(Manifest.permission.CAMERA), requestCode)
    }

    fun checkRecordAudio(fragment: Fragment, requestCode: Int): Boolean {
        return requestPermission(fragment.requireActivity(), arrayListOf(Manifest.permission.RECORD_AUDIO), requestCode)
    }

    /**
     * Reading and writing shared storage. From API 33 these permissions are no longer granted to
     * apps; files from other apps then arrive through content URIs, so there is nothing to ask.
     */
    fun checkStorage(activity: Activity, context: Context, requestCode: Int): Boolean {
        if (Build.VERSION.SDK_INT >= 33) {
            return true
        }
        val permissions = arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return isGranted(context, permissions) || requestPermission(activity, permissions, requestCode)
    }

    /**
     * Asks for those of the permissions that are not granted yet. Returns true when none is missing.
     */
    fun requestPermission(activity: Activity, permissions: ArrayList<String>, requestCode: Int): Boolean {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            return true
        }
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        return false
    }

    private fun isGranted(context: Context, permissions: List<String>): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
