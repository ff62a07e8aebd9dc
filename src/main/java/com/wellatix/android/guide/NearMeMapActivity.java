/*
 * Puts the near-me items on the Google map as one marker overlay per item group, then fits the
 * view around them. initPois loads the groups from the intent extras through
 * AroundRadiusActivity.loadAroundGroups and keeps them in mGroups. showPoiLocation reads that
 * array to zoom and centre, so it does nothing before initPois has run. Both methods are
 * synchronized on the activity, so the zoom never reads the groups while they are still being
 * loaded.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Map of the items around the user (Google map). It shows every around item of the near-me
 * contents, or, when "all" is false, only the items passed as "List0"... It keeps the map, the
 * location overlay, the menu and the buttons of PoiMapActivity.
 */
public class NearMeMapActivity extends PoiMapActivity {

	/**
	 * Set by initPois and null until then, which showPoiLocation takes as nothing to show.
	 */
	private List<TravelItem>[] mGroups;

	@Override
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(getTitle());
		FooterHelper.adaptNearMeMap(this, aView);
	}

	@Override
	synchronized void initPois() {
		MapView aMapView = (MapView) findViewById(R.id.mapview);
		mGroups = AroundRadiusActivity.loadAroundGroups(this, getIntent().getExtras());
		for (List<TravelItem> aGroup : mGroups) {
			if (aGroup.size() > 0) {
				// Each group gets one marker, chosen by the icon of its first item: an icon
				// "hotel" looks for the drawable "pinn_hotel". Empty groups get no overlay.
				Drawable aMarker = getMarker(this, "pinn_" + aGroup.get(0).getIcon());
				PoiItemizedOverlay aOverlay = new PoiItemizedOverlay(aMarker, aMapView, aGroup);
				// Lifts the balloon by the marker height so it opens above the pin rather than
				// over it.
				aOverlay.setBalloonBottomOffset(aMarker.getIntrinsicHeight());
				aMapView.getOverlays().add(aOverlay);
			}
		}
	}

	/**
	 * Fits the map to the items of all groups, or centres it on the only one.
	 */
	@Override
	synchronized void showPoiLocation() {
		if (mGroups == null) {
			return;
		}
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (List<TravelItem> aGroup : mGroups) {
			for (TravelItem aItem : aGroup) {
				// Coordinates become microdegrees for GeoPoint, so a latitude of 48.1 gives
				// 48100000.
				minLat = Math.min(minLat, (int) (aItem.getLatitude() * 1E6));
				maxLat = Math.max(maxLat, (int) (aItem.getLatitude() * 1E6));
				minLon = Math.min(minLon, (int) (aItem.getLongitude() * 1E6));
				maxLon = Math.max(maxLon, (int) (aItem.getLongitude() * 1E6));
			}
		}
		// True only if at least one item was seen. Example: latitudes 48.1 and 48.3 give a span of
		// 200000 and a centre of 48200000, and a single item gives span 0.
		if (minLat <= maxLat) {
			MapView aMapView = (MapView) findViewById(R.id.mapview);
			aMapView.getController().zoomToSpan(maxLat - minLat, maxLon - minLon);
			aMapView.getController().animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
		}
	}

	/**
	 * The drawable of that name with the map markers' dither and alpha, or "marker" if there is none.
	 */
	public static Drawable getMarker(Context pContext, String pName) {
		// getIdentifier returns 0 when no drawable has that name, and that selects the default
		// marker.
		int aIdentifier = pContext.getResources().getIdentifier(pName, "drawable", pContext.getPackageName());
		Drawable aMarker = pContext.getResources().getDrawable(aIdentifier != 0 ? aIdentifier : R.drawable.marker);
		aMarker.setDither(true);
		aMarker.setAlpha(200);
		return aMarker;
	}
}
