/*
 * Exercises both map stacks: PoiMapActivity on the com.google.android.maps MapView and
 * PoiMapActivityOffline on an osmdroid MapView, along with tour routes, the category filter,
 * measuring and the offline settings screen. Most tests start from startRow, which clicks a
 * start-list row and returns the Intent it started, and from open, which builds the activity named
 * in that Intent and lets posted and background work finish. offlineOn writes a map file and
 * switches the offline setting on. That setting is shared app state: afterwards, the same start
 * rows and buttons lead to the offline classes. pois and offPois pick the marker overlays out of
 * each library's overlay list, so the tests can count categories and read markers.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online map, offline map, measuring, offline map settings. */
@RunWith(GuideTestRunner.class)
public class MapJobsTest {

	/**
	 * Builds a fresh start screen on every call; getHeaderViewsCount is added because
	 * performItemClick counts header rows, so pPos 0 is the first content row.
	 */
	static Intent startRow(int pPos) {
		com.wellatix.android.guide.wolfsburg.StartActivity aStart = Robolectric
				.buildActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class).setup().get();
		ListView aList = aStart.getListView();
		aList.performItemClick(null, aList.getHeaderViewsCount() + pPos, 0);
		return shadowOf(aStart).getNextStartedActivity();
	}

	/**
	 * Enables the GPS provider and sends it a fix stamped with the current time; simulateLocation
	 * makes this the last known location and passes it to any listener already registered.
	 */
	public static LocationManager here(double pLat, double pLon) {
		LocationManager aManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(aManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location aLocation = new Location(LocationManager.GPS_PROVIDER);
		aLocation.setLatitude(pLat);
		aLocation.setLongitude(pLon);
		aLocation.setTime(System.currentTimeMillis());
		shadowOf(aManager).simulateLocation(aLocation);
		return aManager;
	}

	/**
	 * The class comes from the Intent's explicit component, so an Intent without one throws
	 * NullPointerException. The cast to T is unchecked, so assigning the result to the wrong type
	 * fails with ClassCastException at the caller.
	 */
	static <T extends Activity> T open(Intent pIntent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> aClass = (Class<T>) Class.forName(pIntent.getComponent().getClassName());
		T aActivity = Robolectric.buildActivity(aClass, pIntent).setup().get();
		idle();
		return aActivity;
	}

	static void idle() throws InterruptedException {
		// Runs 25 rounds of 20 ms, about half a second in all, draining the looper after each
		// sleep so that results posted by background threads get run.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void touch(View pView) {
		long t = SystemClock.uptimeMillis();
		// Sends a down and an up with the same time at (1, 1), near the view's top-left corner,
		// which the view handles as a tap.
		pView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Unticks the first category in the map's filter dialog and applies it. */
	static void filterFirst(Activity pMap) throws Exception {
		pMap.findViewById(R.id.button_filter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog aDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 0 of the filter list toggles the first category; the positive button applies the
		// filter, and idle lets the map redraw its overlays.
		aDialog.getListView().performItemClick(null, 0, 0);
		aDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static List<PoiItemizedOverlay> pois(MapView pMap) {
		List<PoiItemizedOverlay> aList = new ArrayList<PoiItemizedOverlay>();
		// Keeps the overlay order, so index 0 is the first category's overlay; all other overlay
		// types are skipped.
		for (Overlay o : pMap.getOverlays()) {
			if (o instanceof PoiItemizedOverlay) aList.add((PoiItemizedOverlay) o);
		}
		return aList;
	}

	@Test
	public void onlineMap() throws Exception {
		// The fix is set before the map opens, so its centre-on-location button has a position to
		// move to.
		here(52.4200, 10.7800);
		Intent aIntent = startRow(8);
		assertEquals(PoiMapActivity.class.getName(), aIntent.getComponent().getClassName());
		PoiMapActivity aMap = open(aIntent);
		MapView aView = aMap.findViewById(R.id.mapview);
		List<PoiItemizedOverlay> aPois = pois(aView);
		// There is one marker overlay per category, and the third one holds three markers.
		assertEquals(3, aPois.size());
		assertEquals("Autostadt", aPois.get(0).getItem(0).getTitle());
		assertEquals(3, aPois.get(2).size());
		// a marker tap opens the balloon, a balloon tap the detail
		Point aPx = aView.getProjection().toPixels(aPois.get(2).getItem(0).getPoint(), null);
		// Taps 4 px above the marker's point, where the pin is drawn; performTap returns true only
		// when an overlay took the tap.
		assertTrue(aView.performTap(aPx.x, aPx.y - 4));
		View aBalloon = aView.findViewById(R.id.balloon_inner_layout);
		assertEquals("Parkhotel Wolfsburg", ((TextView) aBalloon.findViewById(R.id.balloon_item_title)).getText());
		// the balloon sits above the 16 px pin, not on it
		shadowOf(Looper.getMainLooper()).idle();
		// Read again after draining the looper, so that the marker position and the balloon
		// position come from the same layout.
		aPx = aView.getProjection().toPixels(aPois.get(2).getItem(0).getPoint(), null);
		int[] aAt = new int[2], aMapAt = new int[2];
		aBalloon.getLocationInWindow(aAt);
		aView.getLocationInWindow(aMapAt);
		// The balloon's bottom, measured from the map's top, must lie at least 16 px above the
		// marker's point; with the point at y 300, the bottom may be at most 284.
		assertTrue(aAt[1] + aBalloon.getHeight() - aMapAt[1] <= aPx.y - 16);
		touch(aBalloon);
		// Touching the balloon starts TravelDetailListActivity with the tapped item as its
		// "tlc.travelitem" extra.
		Intent aDetail = shadowOf(aMap).getNextStartedActivity();
		assertEquals(TravelDetailListActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Parkhotel Wolfsburg", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// my location and back to the POIs
		aMap.findViewById(R.id.btn_location_center).performClick();
		// The location button centres on the fix set above: 52.42 degrees, which is 52420000 in E6
		// units.
		assertEquals(52420000, aView.getMapCenter().getLatitudeE6());
		aMap.findViewById(R.id.btn_map_center).performClick();
		// The POI button centres on the midpoint of the extreme marker latitudes: (52429700 +
		// 52418000) / 2 = 52423850.
		assertEquals((52429700 + 52418000) / 2, aView.getMapCenter().getLatitudeE6());
		// the filter hides the first category
		filterFirst(aMap);
		// Applying the filter closes any open balloon.
		assertFalse(aBalloon.isShown());
		assertEquals(2, pois(aView).size());
		// With the first category gone, the overlay holding the marker tapped above moves from
		// index 2 to index 1.
		assertEquals("Parkhotel Wolfsburg", pois(aView).get(1).getItem(0).getTitle());
		aMap.findViewById(R.id.btn_offline_map).performClick();
		// The offline map button opens the settings screen rather than switching maps itself.
		assertEquals(OfflineVectorSettingsActivity.class.getName(), shadowOf(aMap).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tourMap() throws Exception {
		// Start row 7 opens a tour's detail, and its tour map button starts PoiMapActivity.
		TravelDetailListActivity aTour = open(startRow(7));
		aTour.findViewById(R.id.contentdetailfootermaptour).performClick();
		PoiMapActivity aMap = open(shadowOf(aTour).getNextStartedActivity());
		MapView aView = aMap.findViewById(R.id.mapview);
		boolean aRoute = false;
		for (Overlay o : aView.getOverlays()) aRoute |= o instanceof RouteFullPathOverlay;
		assertTrue(aRoute);
		assertEquals(52429300, aView.getMapCenter().getLatitudeE6());
		// the offline map draws the route too
		offlineOn();
		aTour.findViewById(R.id.contentdetailfootermaptour).performClick();
		PoiMapActivityOffline aOffline = open(shadowOf(aTour).getNextStartedActivity());
		aRoute = false;
		for (org.osmdroid.views.overlay.Overlay o : osm(aOffline).getOverlays())
			aRoute |= o instanceof RoutePathOverlay;
		assertTrue(aRoute);
	}

	/** A map item with the given content lists and, for a map tour, its track asset. */
	static Intent mapOf(Class<?> pMap, String pContents, String pTrack) {
		TravelItem aItem = new TravelItem();
		// Content codes are joined with '#'; a null list leaves the item without contents.
		if (pContents != null) aItem.setContents(pContents.split("#"));
		// A track file makes the item a map tour; the file name is set even when it is null.
		if (pTrack != null) aItem.setScreentype("menu_screen_map_tour");
		aItem.setFilename(pTrack);
		return new Intent(RuntimeEnvironment.getApplication(), pMap).putExtra("tlc.travelitem", aItem);
	}

	/** A tour map keeps its route through the filter; one without track points still opens. */
	@Test
	public void tourRouteAndTrackWithoutPoints() throws Exception {
		// Three categories plus a track; the route has to survive unticking the first category.
		PoiMapActivity aMap = open(mapOf(PoiMapActivity.class, "cc_52#cc_128#cc_123", "architektour.gpx"));
		filterFirst(aMap);
		boolean aRoute = false;
		for (Overlay o : ((MapView) aMap.findViewById(R.id.mapview)).getOverlays()) aRoute |= o instanceof RouteFullPathOverlay;
		assertTrue(aRoute);
		// No assert follows: opening without an exception is the whole check.
		open(mapOf(PoiMapActivity.class, "cc_124", "tour.gpx"));
		offlineOn();
		PoiMapActivityOffline aOffline = open(mapOf(PoiMapActivityOffline.class, "cc_52#cc_128#cc_123", "architektour.gpx"));
		filterFirst(aOffline);
		aRoute = false;
		for (org.osmdroid.views.overlay.Overlay o : osm(aOffline).getOverlays()) aRoute |= o instanceof RoutePathOverlay;
		assertTrue(aRoute);
		open(mapOf(PoiMapActivityOffline.class, "cc_124", "tour.gpx"));
	}

	/** The filter has one row per category; an item without places opens the map. */
	@Test
	public void filterRowsAndItemWithoutPlaces() throws Exception {
		// Neither contents nor a track; this map too has only to open without throwing.
		open(mapOf(PoiMapActivity.class, null, null));
		Activity aMap = open(mapOf(PoiMapActivity.class, "cc_52#lage#route_tracks", null));
		aMap.findViewById(R.id.button_filter).performClick();
		// Of cc_52, lage and route_tracks, only one produces a filter row.
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		// Repeats the check with the same item on an activity whose lage resource cannot be read.
		noFilterRowsAfterFailedLoad(UnreadableLageMap.class);
		offlineOn();
		aMap = open(mapOf(PoiMapActivityOffline.class, "cc_52#lage#route_tracks", null));
		aMap.findViewById(R.id.button_filter).performClick();
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		noFilterRowsAfterFailedLoad(UnreadableLageOfflineMap.class);
	}

	/** A load that fails after the first category opens the map with no filter rows, and OK redraws. */
	static void noFilterRowsAfterFailedLoad(Class<?> pMap) throws Exception {
		open(mapOf(pMap, "cc_52#lage#route_tracks", null)).findViewById(R.id.button_filter).performClick();
		AlertDialog aFilter = (AlertDialog) ShadowDialog.getLatestDialog();
		// Even the category read before the failure is missing from the filter, which leaves no
		// rows; OK on the empty dialog must still work.
		assertEquals(0, aFilter.getListView().getAdapter().getCount());
		aFilter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Resources whose raw file pRawId can't be read, as on a failing storage read. */
	public static Resources unreadable(Resources pBase, int pRawId) {
		// The copy shares the base's assets, metrics and configuration, so every other resource
		// resolves as before; only openRawResource(pRawId) is replaced, by a stream whose first
		// read throws IOException.
		return new Resources(pBase.getAssets(), pBase.getDisplayMetrics(), pBase.getConfiguration()) {
			@Override
			public InputStream openRawResource(int pId) {
				return pId != pRawId ? super.openRawResource(pId) : new InputStream() {
					@Override
					public int read() throws IOException {
						throw new IOException("unreadable");
					}
				};
			}
		};
	}

	/** The online map on a device where the lage content can't be read. */
	public static class UnreadableLageMap extends PoiMapActivity {
		Resources mResources;

		@Override
		public Resources getResources() {
			// Built on first use and then cached, so every getResources call on this activity
			// returns the same wrapper.
			if (mResources == null) mResources = unreadable(super.getResources(), R.raw.lage);
			return mResources;
		}
	}

	/** The offline map on a device where the lage content can't be read. */
	public static class UnreadableLageOfflineMap extends PoiMapActivityOffline {
		Resources mResources;

		@Override
		public Resources getResources() {
			// Uses the same lazy, cached wrapper as UnreadableLageMap, here for the offline map.
			if (mResources == null) mResources = unreadable(super.getResources(), R.raw.lage);
			return mResources;
		}
	}

	/** Puts a map file in place and turns the offline map on, as the offline map settings do. */
	static File offlineOn() throws Exception {
		// offlineMap later checks, through hasMapFile, that the tile source picked up a file at
		// this path.
		File aFile = new File(Environment.getExternalStorageDirectory(), "wolfsburg/android_map_wolfsburg.map");
		aFile.getParentFile().mkdirs();
		try (FileOutputStream aOut = new FileOutputStream(aFile)) {
			aOut.write("mapsforge binary OSM".getBytes());
		}
		// Start row 16 is the offline settings screen. Its toggle flips the setting, so a second
		// call within one test would turn the map off again.
		OfflineVectorSettingsActivity aSettings = open(startRow(16));
		aSettings.findViewById(R.id.offline_togglebutton).performClick();
		return aFile;
	}

	@Test
	public void offlineSettings() throws Exception {
		File aFile = offlineOn();
		// The toast confirms the switch, and the "offlinemap" content is now stored.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offlinemaps_use_offline), ShadowToast.getTextOfLatestToast());
		assertNotNull(TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "offlinemap").getTravelItems());
		// With the setting on, start row 8 names the offline map class.
		assertEquals(PoiMapActivityOffline.class.getName(), startRow(8).getComponent().getClassName());
		OfflineVectorSettingsActivity aSettings = open(startRow(16));
		ToggleButton aToggle = aSettings.findViewById(R.id.offline_togglebutton);
		assertTrue(aToggle.isChecked());
		// Whether checked or unchecked, the text colour must differ from the colour the background
		// shows in that state.
		assertNotEquals(((ColorDrawable) aToggle.getBackground().getCurrent()).getColor(), aToggle.getCurrentTextColor());
		aToggle.performClick();
		assertNotEquals(((ColorDrawable) aToggle.getBackground().getCurrent()).getColor(), aToggle.getCurrentTextColor());
		assertEquals(PoiMapActivity.class.getName(), startRow(8).getComponent().getClassName());
		aToggle.performClick();
		assertEquals(PoiMapActivityOffline.class.getName(), startRow(8).getComponent().getClassName());
		// Deleting with confirmation removes the file and sends start row 8 back to the online
		// map, even though the toggle was on.
		aSettings.findViewById(R.id.offlinemap_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(aFile.exists());
		assertEquals(PoiMapActivity.class.getName(), startRow(8).getComponent().getClassName());
		assertEquals(View.VISIBLE, aSettings.findViewById(R.id.offlinemap_download_1).getVisibility());
		// the package comes from the content server
		aSettings.findViewById(R.id.offlinemap_download_1).performClick();
		// The download runs in the background; the toggle stays disabled until the package is in
		// place, and this polls for up to 5 s.
		MyGuideTest.waitFor(aToggle::isEnabled);
		aToggle.performClick();
		assertEquals(PoiMapActivityOffline.class.getName(), startRow(8).getComponent().getClassName());
	}

	@Test
	public void offlineMap() throws Exception {
		offlineOn();
		PoiMapActivityOffline aMap = open(startRow(8));
		org.osmdroid.views.MapView aView = osm(aMap);
		// The tile source has found the map file that offlineOn wrote.
		assertTrue(((MapsforgeOSMTileSource) aView.getTileProvider().getTileSource()).hasMapFile());
		List<com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay> aPois = offPois(aView);
		assertEquals(3, aPois.size());
		// drawn once, as on screen, so the markers have their bounds
		aView.draw(new Canvas(Bitmap.createBitmap(aView.getWidth(), aView.getHeight(), Bitmap.Config.ARGB_8888)));
		Point aPx = aView.getProjection().toMapPixels(aPois.get(2).getItem(0).getPoint(), null);
		// Converts map pixels into view coordinates by adding half the view size and subtracting
		// the scroll offset, then aims 4 px higher, as on the online map.
		tap(aView, aPx.x + aView.getWidth() / 2 - aView.getScrollX(), aPx.y + aView.getHeight() / 2 - aView.getScrollY() - 4);
		View aBalloon = aView.findViewById(R.id.balloon_inner_layout);
		assertEquals("Parkhotel Wolfsburg", ((TextView) aBalloon.findViewById(R.id.balloon_item_title)).getText());
		touch(aBalloon);
		Intent aDetail = shadowOf(aMap).getNextStartedActivity();
		assertEquals("Parkhotel Wolfsburg", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		filterFirst(aMap);
		assertFalse(aBalloon.isShown());
		assertEquals(2, offPois(aView).size());
	}

	/** A favourite whose file name has no pin drawable shows with the default marker. */
	@Test
	public void favouriteWithoutPinOnBothMaps() throws Exception {
		// Start row 6, row 1 is a favourite; adding it to the watchlist makes it the first marker
		// on the map that the detail's map button opens.
		Activity aDetail = DetailWatchlistTest.detail(6, 1);
		aDetail.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();
		aDetail.findViewById(R.id.button_maps).performClick();
		Activity aMap = open(shadowOf(aDetail).getNextStartedActivity());
		assertEquals("Rathaus", pois(aMap.findViewById(R.id.mapview)).get(0).getItem(0).getTitle());
		// After offlineOn, the same detail's map button starts the offline map, which must show
		// the same favourite first.
		offlineOn();
		aDetail.findViewById(R.id.button_maps).performClick();
		aMap = open(shadowOf(aDetail).getNextStartedActivity());
		assertEquals("Rathaus", offPois(osm(aMap)).get(0).getItem(0).getTitle());
	}

	/** The osmdroid map an offline screen put into R.id.map_layout. */
	static org.osmdroid.views.MapView osm(Activity pActivity) {
		// Takes the first child of R.id.map_layout; the cast fails if the screen put some other
		// view there first.
		return (org.osmdroid.views.MapView) ((ViewGroup) pActivity.findViewById(R.id.map_layout)).getChildAt(0);
	}

	/**
	 * Applies the same filter as pois to the osmdroid overlays, whose marker class shares the
	 * simple name PoiItemizedOverlay but comes from the offmaps package.
	 */
	static List<com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay> offPois(org.osmdroid.views.MapView pMap) {
		List<com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay> aList = new ArrayList<>();
		for (org.osmdroid.views.overlay.Overlay o : pMap.getOverlays())
			if (o instanceof com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay) aList.add((com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay) o);
		return aList;
	}

	/** A finger tap on the osmdroid map; returns the point under it. */
	static GeoPoint tap(org.osmdroid.views.MapView pMap, int pX, int pY) {
		long t = SystemClock.uptimeMillis();
		// The up follows the down by 50 ms; idling the looper for 400 ms of clock time lets the
		// map's delayed tap handling run before the point is read.
		pMap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pX, pY, 0));
		pMap.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pX, pY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Reads the point under the tapped pixel through the map's projection and converts it to a
		// GeoPoint so distanceTo can be used on it.
		IGeoPoint aPoint = pMap.getProjection().fromPixels(pX, pY);
		return new GeoPoint(aPoint.getLatitudeE6(), aPoint.getLongitudeE6());
	}

	@Test
	public void measure() throws Exception {
		offlineOn();
		// Start row 15 opens the measuring screen on the offline map.
		MessungActivityOffline aMeasure = open(startRow(15));
		org.osmdroid.views.MapView aView = osm(aMeasure);
		TextView aStatus = aMeasure.findViewById(R.id.messung_status);
		View aButton = aMeasure.findViewById(R.id.messung_button);
		int y = aView.getHeight() / 2;
		// A tap before measuring starts leaves only the start hint.
		tap(aView, 20, y);
		assertEquals(aMeasure.getString(R.string.messung_start_description), aStatus.getText().toString());
		aButton.performClick();
		// Three points, so the measured path runs from a to b to c.
		GeoPoint a = tap(aView, 100, y), b = tap(aView, 140, y + 20), c = tap(aView, 180, y);
		aButton.performClick();
		// The expected result is the sum of the two legs, formatted by
		// LocationHelper.formatMeters, not the straight distance from a to c.
		String aResult = aMeasure.getString(R.string.messung_result) + " " + LocationHelper.formatMeters(a.distanceTo(b) + b.distanceTo(c));
		assertEquals(aResult, aStatus.getText().toString());
		// start again
		aButton.performClick();
		assertEquals(aMeasure.getString(R.string.messung_start_description), aStatus.getText().toString());
		// A fresh measurement with two points must not include any of the earlier three.
		GeoPoint d = tap(aView, 100, y), e = tap(aView, 140, y);
		aButton.performClick();
		assertEquals(aMeasure.getString(R.string.messung_result) + " " + LocationHelper.formatMeters(d.distanceTo(e)), aStatus.getText().toString());
	}
}
