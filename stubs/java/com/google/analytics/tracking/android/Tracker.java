// Stand-in for Google Analytics v2's Tracker: screen views go nowhere but the log.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    Tracker() {
    }

    /** pViewName may be null. */
    public void sendView(final String pViewName) {
        Log.v("GAV2", "view " + pViewName + " not sent (analytics stand-in)");
    }
}
