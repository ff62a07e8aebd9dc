// Stand-in for Google Maps Android API v2's BitmapDescriptor: names the drawable resource of a
// marker icon; 0 stands for the default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(final int pResourceId) {
        mResourceId = pResourceId;
    }

    /** The drawable resource the map draws, or 0 for the default marker. */
    public int getResourceId() {
        return mResourceId;
    }
}
