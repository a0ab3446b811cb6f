/*
 * Stand-in for com.google.android.gms.location.LocationCallback of Google Play services (not to be
 * had here): receives the locations requested with FusedLocationProviderClient.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
