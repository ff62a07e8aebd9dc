// Stand-in for Google Maps Android API v2's MarkerOptions: what GoogleMap.addMarker makes a
// marker from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(final LatLng pPosition) {
        mPosition = pPosition;
        return this;
    }

    public MarkerOptions title(final String pTitle) {
        mTitle = pTitle;
        return this;
    }

    /** A null icon means the default marker. */
    public MarkerOptions icon(final BitmapDescriptor pIcon) {
        mIcon = pIcon;
        return this;
    }

    LatLng getPosition() {
        return mPosition;
    }

    String getTitle() {
        return mTitle;
    }

    BitmapDescriptor getIcon() {
        return mIcon;
    }
}
