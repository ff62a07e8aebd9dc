// Stand-in for the Google Maps v1 add-on's Overlay: a layer the MapView draws and hands taps and
// touches to; the base layer draws nothing and handles nothing.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    /** Draws this layer; called first with shadow true, then with shadow false. */
    public void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
        // The base layer has nothing to draw.
    }

    /** @return true to be drawn again at once (animation); the base layer draws once. */
    public boolean draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow,
            final long pWhen) {
        draw(pCanvas, pMapView, pShadow);
        return false;
    }

    /** A single tap at the geo point; true stops the tap reaching the layers below. */
    public boolean onTap(final GeoPoint pPoint, final MapView pMapView) {
        return false;
    }

    /** Every touch event before the map pans; true consumes it. */
    public boolean onTouchEvent(final MotionEvent pEvent, final MapView pMapView) {
        return false;
    }
}
