package asia.keepdata.files

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.exifinterface.media.ExifInterface
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.CameraExifInfo
import asia.keepdata.comlibrary.common.LocationClientManager
import asia.keepdata.comlibrary.databinding.FragmentImageBinding
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** GPS confirmation at start, and the place a photo is taken written into its EXIF. */
class LocationExifTest : FilesTestBase() {

    @Test
    fun gpsIsAskedForThenPhotosCarryTheCurrentPlace() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        prefs.isConfirmGps = true
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val main = signIn()
        // Location is off: the user is offered the location settings.
        val confirm = latestAlert()
        assertEquals("位置情報がオフになっています。写真の撮影場所を記録するにはオンにしてください。", alertText())
        pressAlert()
        waitFor { !confirm.isShowing }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).nextStartedActivity.action)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.5
            longitude = 139.75
            time = System.currentTimeMillis()
        })

        shadowOf(main).clickMenuItem(R.id.menu_upload)
        val (name, viewer) = takePhoto(openMenuCell(main, R.string.menu_album))
        // The location is allowed only when the viewer asks for it.
        val asked = shadowOf(viewer).lastRequestedPermission
        assertEquals(1001, asked.requestCode)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        viewer.onRequestPermissionsResult(1001, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitFor { LocationClientManager.locationStatus == LocationClientManager.LOCATION_OK }
        FragmentImageBinding.bind(viewer.supportFragmentManager.fragments[0].requireView()).btnAction3.performClick()
        val place = ExifInterface(uploadedPhoto(name).path).latLong!!
        assertEquals(35.5, place[0], 1e-4)
        assertEquals(139.75, place[1], 1e-4)
    }

    @Test
    fun exifKeepsCommentAndPlaceUntilThePlaceIsDropped() {
        val path = File(MyApplication.pathUpload, "DSC20240101120000.jpg").path
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", File(path))
        LocationClientManager.locationStatus = LocationClientManager.LOCATION_OK
        LocationClientManager.latitude = -33.875
        LocationClientManager.longitude = 151.25
        val comment = CameraExifInfo.CommentInfo("港の写真", "<夕方> & 晴れ")
        CameraExifInfo(path).apply {
            assertFalse(hasGpsInfo)
            isSaveGpsInfo = true
            parserUserComment(comment)
            saveUserComment(null)
        }
        assertArrayEquals(doubleArrayOf(-33.875, 151.25), ExifInterface(path).latLong, 1e-4)

        val again = CameraExifInfo(path)
        assertTrue(again.hasGpsInfo)
        again.parserUserComment(CameraExifInfo.CommentInfo())
        assertEquals(comment, again.mCommentInfo)
        assertFalse(again.isChangedComment(comment.name, comment.description))
        assertTrue(again.isChangedComment(comment.name, "rain"))
        again.isSaveGpsInfo = false
        again.saveUserComment(null)
        assertNull(ExifInterface(path).latLong)
        assertEquals(comment, CameraExifInfo(path).apply { parserUserComment(CameraExifInfo.CommentInfo()) }.mCommentInfo)
        assertEquals(16, ImageIO.read(File(path)).width)
    }
}
