// Stand-in for the Google Maps v1 add-on's OverlayItem: a point with title, snippet and an
// optional own marker, shown by an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;
    private Drawable mMarker;

    public OverlayItem(final GeoPoint pPoint, final String pTitle, final String pSnippet) {
        mPoint = pPoint;
        mTitle = pTitle;
        mSnippet = pSnippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** Sets this item's own marker; its bounds place it relative to the point. */
    public void setMarker(final Drawable pMarker) {
        mMarker = pMarker;
    }

    /**
     * This takes no state bits and is package-private, unlike the add-on's public getMarker(int
     * stateBitset).
     */
    Drawable getMarker() {
        return mMarker;
    }
}
