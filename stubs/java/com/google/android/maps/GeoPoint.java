// Stand-in for the Google Maps v1 add-on's GeoPoint: an immutable point in microdegrees.
package com.google.android.maps;

/**
 * No equals or hashCode here, unlike the add-on's GeoPoint.
 */
public class GeoPoint {

    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(final int pLatitudeE6, final int pLongitudeE6) {
        mLatitudeE6 = pLatitudeE6;
        mLongitudeE6 = pLongitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
