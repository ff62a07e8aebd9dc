// Stand-in for the Google Maps v1 add-on's MapActivity: a plain Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /** Whether the screen shows route information; the add-on asked this for its terms of use. */
    protected abstract boolean isRouteDisplayed();
}
