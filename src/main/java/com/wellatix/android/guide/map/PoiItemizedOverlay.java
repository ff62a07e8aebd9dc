/*
 * Turns a list of TravelItem objects into map overlay items and responds to taps on their
 * balloons. The constructor stores the map view's context and the list, then calls populate.
 * Populate has the Google Maps ItemizedOverlay base call size and createItem for each index.
 * createItem builds every item on demand from the matching TravelItem: a point in microdegrees,
 * the headline as title, a snippet made of category and optional distance, and an optional
 * per-item pin. onBalloonTap opens the activity chosen by DisplayController, and zoomToAll fits
 * the map to all items.
 */
package com.wellatix.android.guide.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	// Context (used to open target activity)
	private Context context;

	// Mappe POIs
	private List<TravelItem> mPois;

	public PoiItemizedOverlay(Drawable defaultMarker, MapView mapView, List<TravelItem> pPois) {
		super(boundCenterBottom(defaultMarker), mapView);

		this.context = mapView.getContext();
		this.mPois = pPois;

		// Must come after mPois is set, because populate reads the list through size and
		// createItem.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {

		TravelItem aTravelItem = mPois.get(i);
		Drawable aMarker = null;
		if (aTravelItem.getFilename() != null) {
			Log.d("OverlayItem", "OverlayItem pinn_" + aTravelItem.getFilename());
			// Uses the drawable resource named pinn_ plus the filename; getIdentifier returns 0
			// when none exists, and the item keeps the default marker.
			int aResource = context.getResources().getIdentifier("pinn_" + aTravelItem.getFilename(), "drawable", context.getPackageName());
			if (aResource != 0) {
				aMarker = context.getResources().getDrawable(aResource);
				boundCenterBottom(aMarker);
			}
		}
		String aCatString = aTravelItem.getCat();

		// A category containing "_intro", such as "city_intro", gives an empty category text,
		// though a distance may still follow the tab.
		if (aCatString != null && aCatString.indexOf("_intro") != -1)
			aCatString = "";

		// Degrees become integer microdegrees by truncation: 48.1371549 becomes 48137154.
		GeoPoint aGeoPoint = new GeoPoint((int) (aTravelItem.getLatitude() * 1E6), (int) (aTravelItem.getLongitude() * 1E6));
		OverlayItem aOverlayItem;

		// The distance is appended after a tab only when a formatted string exists and the metre
		// value is not zero; otherwise the snippet is the category alone.
		if (aTravelItem.getDistanceFormatted() != null && aTravelItem.getDistanceInMetre() != 0) {
			aOverlayItem = new OverlayItem(aGeoPoint, aTravelItem.getHeadline(), aCatString + "\t" + aTravelItem.getDistanceFormatted());
			if (aMarker != null) {
				aOverlayItem.setMarker(aMarker);
			}
		} else {
			aOverlayItem = new OverlayItem(aGeoPoint, aTravelItem.getHeadline(), aCatString);
			if (aMarker != null) {
				aOverlayItem.setMarker(aMarker);
			}
		}
		return aOverlayItem;
	}

	public int size() {
		return mPois.size();
	}

	@Override
	protected boolean onBalloonTap(int index) {
		TravelItem aTravelItem = mPois.get(index);
		Intent aIntent = null;
		try {
			aIntent = DisplayController.handle(context, aTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
			// An exception from DisplayController leaves the tap unhandled by returning false.
			return false;
		}
		aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
		try {
			context.startActivity(aIntent);
		} catch (Exception e) {
			try {
				// Keeps the simple class name with its dot, so "x.y.Detail" yields ".Detail", and
				// retries it under the application's own package.
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(context.getPackageName(), context.getPackageName() + classNameforIntent);
				context.startActivity(aIntent);
			} catch (Exception e1) {
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				// Last retry in a sibling package: for package "a.b.c" the class becomes
				// "a.b.ttg.Detail".
				aIntent.setClassName(context.getPackageName(), context.getPackageName().substring(0, context.getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
				context.startActivity(aIntent);
			}
		}
		return (true);
	}

	public void zoomToAll() {
		Log.d("MAPVIEW", "zoomToAll");

		OverlayItem aOI;
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;

		// Find the boundaries of the item set
		for (int i = 0; i < this.size(); i++) {
			// Items are rebuilt through createItem instead of being read from the base, so each
			// call repeats the marker lookup.
			aOI = createItem(i);
			GeoPoint aGeoPoint = aOI.getPoint();
			int lat = aGeoPoint.getLatitudeE6();
			int lon = aGeoPoint.getLongitudeE6();
			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}
		mc.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
		// Centers on the midpoint of the bounds; the sums fit in an int because microdegree values
		// lie within ±180,000,000.
		mc.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
	}

}
