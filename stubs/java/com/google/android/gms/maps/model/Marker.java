// Stand-in for Google Maps Android API v2's Marker: a marker on a GoogleMap; position, title and
// icon are kept, the info window is the owning map's.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map a marker belongs to: it redraws the marker and shows its info window. */
    public interface Owner {

        void onMarkerChanged(Marker pMarker);

        void showInfoWindow(Marker pMarker);
    }

    private final Owner mOwner;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private LatLng mPosition;

    public Marker(final Owner pOwner, final MarkerOptions pOptions) {
        mOwner = pOwner;
        mTitle = pOptions.getTitle();
        mIcon = pOptions.getIcon() != null ? pOptions.getIcon() : BitmapDescriptorFactory.defaultMarker();
        // A missing position stays null here, whereas the library refuses to add a marker without
        // one.
        mPosition = pOptions.getPosition();
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(final LatLng pPosition) {
        mPosition = pPosition;
        mOwner.onMarkerChanged(this);
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void showInfoWindow() {
        mOwner.showInfoWindow(this);
    }
}
