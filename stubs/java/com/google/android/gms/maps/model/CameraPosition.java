// Stand-in for Google Maps Android API v2's CameraPosition: where a GoogleMap's camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /**
     * Only a target here, with no zoom, tilt or bearing.
     */
    public final LatLng target;

    public CameraPosition(final LatLng pTarget) {
        target = pTarget;
    }
}
