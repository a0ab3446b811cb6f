/*
 * Stand-in for com.google.android.gms.location.LocationServices of Google Play services (not to
 * be had here): entry point to the location client.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
