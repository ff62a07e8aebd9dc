// Stand-in for Google Maps Android API v2's UiSettings: the switches for the map's own compass and
// zoom buttons, kept as set (the stand-in draws neither).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mCompassEnabled = true;
    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(final boolean pEnabled) {
        mCompassEnabled = pEnabled;
    }

    public void setZoomControlsEnabled(final boolean pEnabled) {
        mZoomControlsEnabled = pEnabled;
    }
}
