// Stand-in for Google Analytics v2's EasyTracker: holds the app context and the one Tracker;
// sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private Context mContext;

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public void setContext(final Context pContext) {
        // Only stored; the library loads its settings through this context.
        mContext = pContext;
    }
}
