// Stand-in for the Google Maps v1 add-on's Projection: a spherical Mercator projection around the
// MapView's current centre and zoom (at zoom 1 the world is 256 pixels wide).
package com.google.android.maps;

import android.graphics.Point;

/**
 * This is declared as a class here; in the add-on, Projection is an interface, which also has
 * metersToEquatorPixels.
 */
public class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final MapView mMapView;

    Projection(final MapView pMapView) {
        mMapView = pMapView;
    }

    static double worldSize(final int pZoom) {
        return 256.0 * Math.pow(2, pZoom - 1);
    }

    static double worldX(final double pLongitude, final int pZoom) {
        return (pLongitude + 180.0) / 360.0 * worldSize(pZoom);
    }

    static double worldY(final double pLatitude, final int pZoom) {
        final double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, pLatitude)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize(pZoom);
    }

    static double longitude(final double pWorldX, final int pZoom) {
        return pWorldX / worldSize(pZoom) * 360.0 - 180.0;
    }

    static double latitude(final double pWorldY, final int pZoom) {
        final double n = Math.PI * (1 - 2 * pWorldY / worldSize(pZoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** Screen pixels of the point, written into pOut (or a new Point when pOut is null). */
    public Point toPixels(final GeoPoint pIn, final Point pOut) {
        final Point out = pOut != null ? pOut : new Point();
        final GeoPoint center = mMapView.getMapCenter();
        final int zoom = mMapView.getZoomLevel();
        out.x = (int) Math.round(worldX(pIn.getLongitudeE6() / 1E6, zoom)
                - worldX(center.getLongitudeE6() / 1E6, zoom) + mMapView.getWidth() / 2.0);
        out.y = (int) Math.round(worldY(pIn.getLatitudeE6() / 1E6, zoom)
                - worldY(center.getLatitudeE6() / 1E6, zoom) + mMapView.getHeight() / 2.0);
        return out;
    }

    /** The geo point under the screen pixel. */
    public GeoPoint fromPixels(final int pX, final int pY) {
        final GeoPoint center = mMapView.getMapCenter();
        final int zoom = mMapView.getZoomLevel();
        final double x = worldX(center.getLongitudeE6() / 1E6, zoom) + pX - mMapView.getWidth() / 2.0;
        final double y = worldY(center.getLatitudeE6() / 1E6, zoom) + pY - mMapView.getHeight() / 2.0;
        return new GeoPoint((int) Math.round(latitude(y, zoom) * 1E6),
                (int) Math.round(longitude(x, zoom) * 1E6));
    }
}
