/*
 * Google map overlay that strokes a route as a 6-pixel antialiased line in one colour. The given
 * points are drawn on top of an optional full route. Points are projected to screen pixels on
 * every draw, so the line follows panning and zooming. The full route is read from
 * RoutePathRepository on the first draw that needs it and then kept.
 */
package com.wellatix.android.guide.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.tlc.RoutePathRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route as a line through its points; the Google map twin of offmaps.RoutePathOverlay.
 */
public class RouteFullPathOverlay extends Overlay {

	private final List<GeoPoint> mPoints;
	private final boolean mFullRoute;
	private List<GeoPoint> mFullRoutePoints;
	private final Paint mPaint = new Paint();

	/**
	 * @param pFullRoute
	 *          - also draw the full route of R.raw.route_tracks (RoutePathRepository)
	 */
	public RouteFullPathOverlay(List<GeoPoint> pPoints, int pColor, boolean pFullRoute) {
		mPoints = pPoints;
		mFullRoute = pFullRoute;
		mPaint.setColor(pColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6);
		mPaint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass, so the line is painted once per frame.
		if (shadow) {
			return;
		}
		// The parsed route is cached even when it is empty, so the route is read at most once per
		// overlay.
		if (mFullRoute && mFullRoutePoints == null) {
			mFullRoutePoints = readFullRoute(mapView.getContext().getResources());
		}
		// The full route goes first, so the given points end up on top.
		if (mFullRoute) {
			drawPath(canvas, mapView, mFullRoutePoints);
		}
		drawPath(canvas, mapView, mPoints);
	}

	private void drawPath(Canvas canvas, MapView mapView, List<GeoPoint> pPoints) {
		Path aPath = new Path();
		Point aPoint = new Point();
		// The first point starts the path and each later point adds a segment; an empty or
		// single-point list draws no line.
		for (int i = 0; i < pPoints.size(); i++) {
			mapView.getProjection().toPixels(pPoints.get(i), aPoint);
			if (i == 0) {
				aPath.moveTo(aPoint.x, aPoint.y);
			} else {
				aPath.lineTo(aPoint.x, aPoint.y);
			}
		}
		canvas.drawPath(aPath, mPaint);
	}

	/**
	 * The route entries are "lat,lon" in degrees; entries that are not are skipped.
	 */
	private static List<GeoPoint> readFullRoute(Resources pResources) {
		List<GeoPoint> aPoints = new ArrayList<GeoPoint>();
		for (String aEntry : RoutePathRepository.getFullRoute(pResources)) {
			String[] aLatLon = aEntry.trim().split(",");
			try {
				// Degrees times 1E6 give the microdegrees GeoPoint takes, cut toward zero:
				// "52.5,13.25" becomes (52500000, 13250000). A missing longitude throws an index
				// exception and a non-number throws a format exception; both are
				// RuntimeExceptions.
				aPoints.add(new GeoPoint((int) (Double.parseDouble(aLatLon[0]) * 1E6), (int) (Double.parseDouble(aLatLon[1]) * 1E6)));
			} catch (RuntimeException e) {
				// not a coordinate pair
			}
		}
		return aPoints;
	}
}
