// Stand-in for Google Maps Android API v2's CameraUpdateFactory: builds CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng pTarget) {
        return new CameraUpdate(pTarget, Float.NaN, null, 0);
    }

    public static CameraUpdate newLatLngZoom(final LatLng pTarget, final float pZoom) {
        return new CameraUpdate(pTarget, pZoom, null, 0);
    }

    /** Centres the box and zooms so that it fits the map less pPadding pixels on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds pBounds, final int pPadding) {
        return new CameraUpdate(null, Float.NaN, pBounds, pPadding);
    }
}
