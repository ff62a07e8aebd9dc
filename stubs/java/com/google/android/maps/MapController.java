// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView at once
// (no animation).
package com.google.android.maps;

public class MapController {

    private final MapView mMapView;

    MapController(final MapView pMapView) {
        mMapView = pMapView;
    }

    public void animateTo(final GeoPoint pPoint) {
        mMapView.setCenter(pPoint);
    }

    /** Kept between 1 and MapView.MAX_ZOOM. */
    public void setZoom(final int pZoomLevel) {
        // Returns nothing here, whereas the add-on's setZoom returns the level it set.
        mMapView.setZoom(pZoomLevel);
    }

    /** Zooms to the closest level at which the span around the current centre fits the view. */
    public void zoomToSpan(final int pLatSpanE6, final int pLonSpanE6) {
        final int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : 256;
        final int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : 256;
        final double centerLat = mMapView.getMapCenter().getLatitudeE6() / 1E6;
        final double halfLat = pLatSpanE6 / 2E6;
        int zoom = MapView.MAX_ZOOM;
        while (zoom > 1) {
            final double spanX = Projection.worldSize(zoom) * pLonSpanE6 / 360E6;
            final double spanY = Projection.worldY(centerLat - halfLat, zoom)
                    - Projection.worldY(centerLat + halfLat, zoom);
            if (spanX <= width && spanY <= height) {
                break;
            }
            zoom--;
        }
        setZoom(zoom);
    }
}
