// Stand-in for Google Maps Android API v2's UiSettings: the map's on/off switches for its own
// controls, kept as set (both on by default).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mCompassEnabled = true;
    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(final boolean pEnabled) {
        mCompassEnabled = pEnabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public void setZoomControlsEnabled(final boolean pEnabled) {
        mZoomControlsEnabled = pEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
