// Stand-in for Google Maps Android API v2's CameraPosition: where a GoogleMap's camera looks
// (target) and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(final LatLng pTarget, final float pZoom) {
        target = pTarget;
        zoom = pZoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
