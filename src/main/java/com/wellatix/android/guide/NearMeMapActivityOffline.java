/*
 * Shows the same near-me map as NearMeMapActivity on the osmdroid view. initPois loads the groups
 * into mGroups and adds one overlay per non-empty group, and showPoiLocation then fits the view to
 * them. The map view is not kept in a field; it is looked up again among the children of
 * R.id.map_layout each time it is needed.
 */
package com.wellatix.android.guide;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.wellatix.android.guide.fragments.PoiMapFragmentOffline;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.osmdroid.views.MapView;

/**
 * Offline (osmdroid) form of NearMeMapActivity: the around items of the near-me contents, or only
 * the passed "List0"... when "all" is false, on the map of PoiMapActivityOffline.
 */
public class NearMeMapActivityOffline extends PoiMapActivityOffline {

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
		MapView aMapView = getMapView();
		mGroups = AroundRadiusActivity.loadAroundGroups(this, getIntent().getExtras());
		for (List<TravelItem> aGroup : mGroups) {
			if (aGroup.size() > 0) {
				Drawable aMarker = NearMeMapActivity.getMarker(this, "pinn_" + aGroup.get(0).getIcon());
				PoiItemizedOverlay aOverlay = new PoiItemizedOverlay(this, aMarker, aMapView, aGroup, mResourceProxy);
				aOverlay.setBalloonBottomOffset(aMarker.getIntrinsicHeight());
				aMapView.getOverlays().add(aOverlay);
			}
		}
	}

	/**
	 * Fits the map to the items of all groups; without any, the base centres on the town.
	 */
	@Override
	synchronized void showPoiLocation() {
		// zoomToAll gets the package's minimum zoom from getZoomLevels. When it reports false, or
		// nothing has been loaded yet, the base class positions the map instead.
		if (mGroups == null || !PoiMapFragmentOffline.zoomToAll(getMapView(), mGroups, OfflineVectorSettingsActivity.getZoomLevels(this)[0])) {
			super.showPoiLocation();
		}
	}

	/**
	 * The map view initMap added to R.id.map_layout.
	 */
	private MapView getMapView() {
		ViewGroup aLayout = (ViewGroup) findViewById(R.id.map_layout);
		// Scans from the last child, so the most recently added MapView wins; the result is null
		// if the layout holds none.
		for (int i = aLayout.getChildCount() - 1; i >= 0; i--) {
			if (aLayout.getChildAt(i) instanceof MapView) {
				return (MapView) aLayout.getChildAt(i);
			}
		}
		return null;
	}
}
