/*
 * Wraps the fused location provider for one Fragment and publishes each fix into companion fields
 * shared by every instance. On API 23 and later, startLocationUpdates first checks location
 * permissions; if any is missing it asks for them and returns false. Otherwise it reads the last
 * known location once and subscribes locationCallback on the main looper. stopLocationUpdates
 * removes that same callback, so it must run on the instance that started the updates. Readers
 * should check locationStatus, since latitude and longitude stay at 0.0 until the first fix.
 */
package asia.keepdata.comlibrary.common

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationClientManager(val fragment: Fragment) {

    private val logger: Logger
    private var fusedLocationClient: FusedLocationProviderClient
    private var locationCallback: LocationCallback

    /**
     * The fragment must be attached when this object is constructed, since context!! throws
     * otherwise.
     */
    init {
        logger = Logger(this.javaClass.simpleName)
        fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(fragment.context!!)

        // Counter captured by the callback and kept across calls; it is used only in the log line.
        var updatedCount = 0
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult ?: return
                // When one result holds several locations, the last one overwrites the others.
                for (location in locationResult.locations) {
                    logger.d("location: [${++updatedCount}] ${location.latitude} , ${location.longitude}")
                    latitude = location.latitude
                    longitude = location.longitude
                    locationStatus = LOCATION_OK
                }
            }
        }
    }

    private fun createLocationRequest(): LocationRequest? {

        val locationRequest = LocationRequest.create()

        // Asks for a fix about every 10 s, accepts fixes as often as every 5 s, and uses high
        // accuracy.
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        return locationRequest
    }

    fun startLocationUpdates(): Boolean {

        var locationRequest = createLocationRequest()
        if (locationRequest == null) { return false }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val requestPermissions = ArrayList<String>()
            if (ActivityCompat.checkSelfPermission(
                    fragment.context!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            if (ActivityCompat.checkSelfPermission(
                    fragment.context!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            // Request code 1001 goes to the activity. This call returns false without subscribing,
            // so another call is needed once the user grants access.
            if (requestPermissions.size > 0) {
                RuntimePermission.requestPermission(fragment.activity!!, requestPermissions, 1001)
                return false
            }

            fusedLocationClient.lastLocation
                .addOnSuccessListener {
                    // lastLocation can be null when no fix is cached; in that case the stored
                    // status is left unchanged.
                    if (it == null) { return@addOnSuccessListener }
                    logger.d("location: ${it.latitude} , ${it.longitude}")
                    latitude = it.latitude
                    longitude = it.longitude
                    locationStatus = LOCATION_OK
                }

            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
            return true
        } else {
            fusedLocationClient.lastLocation
                .addOnSuccessListener {
                    if (it == null) { return@addOnSuccessListener }
                    logger.d("location: ${it.latitude} , ${it.longitude}")
                    latitude = it.latitude
                    longitude = it.longitude
                    locationStatus = LOCATION_OK
                }

            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
            return true
        }
    }

    fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    companion object {

        var latitude: Double = 0.0
        var longitude: Double = 0.0

        const val LOCATION_INIT = -1
        const val LOCATION_OK = 0

            /**
             * Stays LOCATION_INIT until a listener or callback stores a fix. Nothing here resets
             * it to LOCATION_INIT, including stopLocationUpdates.
             */
            var locationStatus: Int = LOCATION_INIT
    }

}
