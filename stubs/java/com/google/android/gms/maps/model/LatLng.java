// Stand-in for Google Maps Android API v2's LatLng: an immutable point in degrees; latitude kept
// within [-90, 90], longitude wrapped into [-180, 180).
package com.google.android.gms.maps.model;

/**
 * Lacks the library's equals and hashCode, so equal points compare unequal.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(final double pLatitude, final double pLongitude) {
        latitude = Math.max(-90.0, Math.min(90.0, pLatitude));
        longitude = -180.0 <= pLongitude && pLongitude < 180.0 ? pLongitude
                : ((pLongitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
