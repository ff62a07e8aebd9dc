// Stand-in for Google Maps Android API v2's CameraUpdate: a camera move for GoogleMap, to a
// target (with or without a zoom) or to fit a box with padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** New target, or null when the move fits mBounds. */
    final LatLng mTarget;
    /** New zoom, or NaN to keep the zoom. */
    final float mZoom;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(final LatLng pTarget, final float pZoom, final LatLngBounds pBounds, final int pPadding) {
        mTarget = pTarget;
        mZoom = pZoom;
        mBounds = pBounds;
        mPadding = pPadding;
    }
}
