// Stand-in for Google Maps Android API v2's BitmapDescriptorFactory: makes marker icon
// descriptors from drawable resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0);
    }

    /** A resource that cannot be drawn (e.g. id 0) shows as the default marker. */
    public static BitmapDescriptor fromResource(final int pResourceId) {
        return new BitmapDescriptor(pResourceId);
    }
}
