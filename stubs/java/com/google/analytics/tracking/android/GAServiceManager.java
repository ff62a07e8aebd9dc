// Stand-in for Google Analytics v2's GAServiceManager: keeps the dispatch period; dispatches
// nothing.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private int mDispatchPeriod;

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    /** Seconds between dispatches of stored hits. */
    public void setDispatchPeriod(final int pSeconds) {
        // Only stored; the library reschedules dispatching with it.
        mDispatchPeriod = pSeconds;
    }
}
