// Stand-in for Google Analytics v2's GoogleAnalytics: keeps the opt-out flag; sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private boolean mAppOptOut;

    public static synchronized GoogleAnalytics getInstance(final Context pContext) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setAppOptOut(final boolean pOptOut) {
        // Only stored; the library then stops sending hits.
        mAppOptOut = pOptOut;
    }
}
