/*
 * Runs the tablet layouts under an xlarge landscape configuration: each test starts from the
 * splash, which hands over to the start grid, then taps tiles by id name and builds whatever
 * activity each tap started. The split screens fill a list pane and a detail pane from background
 * loader threads, so the helpers sleep briefly and idle the main looper in rounds until adapters,
 * panes or dialogs appear. join waits for named threads where a test needs their posts queued
 * before the screen changes or is destroyed. Checks read header and title texts, fragment classes
 * and the centre of the online and offline maps.
 */
package com.wellatix.android.guide.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wellatix.android.guide.GuideTestRunner;
import com.wellatix.android.guide.MapJobsTest;
import com.wellatix.android.guide.OfflineVectorSettingsActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SearchActivity;
import com.wellatix.android.guide.dialogs.*;
import com.wellatix.android.guide.fragments.*;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;
import com.wellatix.android.guide.wolfsburg.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tablet split screens and the _Dialog screens, reached from the tablet start grid
 * (start1..start12) and its tab bar (startm1..startm5) after the splash saved is.tablet.
 */
@RunWith(GuideTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletSplitTest {

	/** Lets the screens' loader threads post back, then runs the main looper. */
	static void idle() throws Exception {
		// One idle alone may run before a loader thread has posted; five short sleeps, each
		// followed by an idle, give the thread time to post and the posted work time to run.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Activity open(Intent pIntent) throws Exception {
		// The class is taken from the intent's component, so only explicit intents can be opened
		// here.
		Activity a = Robolectric.buildActivity(Class.forName(pIntent.getComponent().getClassName())
				.asSubclass(Activity.class), pIntent).setup().get();
		idle();
		return a;
	}

	static Activity next(Activity pFrom) throws Exception {
		// Consumes the next intent started by pFrom; if nothing was started, open fails on the
		// null intent.
		return open(shadowOf(pFrom).getNextStartedActivity());
	}

	static Activity grid() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Focus plus three seconds of looper time let the splash start the grid, whose intent next
		// then builds.
		splash.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	static Activity tap(Activity pGrid, String pId) throws Exception {
		// Tiles are named by id resource name, so callers pass start1 to start12 or startm1 to
		// startm5.
		pGrid.findViewById(pGrid.getResources().getIdentifier(pId, "id", pGrid.getPackageName())).performClick();
		return next(pGrid);
	}

	static Fragment pane(Activity pActivity, int pId) throws Exception {
		// Idles first so that a fragment transaction just committed has been applied before the
		// pane is looked up.
		idle();
		return ((FragmentActivity) pActivity).getSupportFragmentManager().findFragmentById(pId);
	}

	/** Waits for the list pane's loader thread to fill it, then returns its list. */
	static ListView list(Activity pActivity) throws Exception {
		ListFragment aList = (ListFragment) pane(pActivity, R.id.listview);
		// Up to 100 rounds until the adapter exists and has rows; each round sleeps 50 ms plus
		// five 10 ms sleeps in idle, so about ten seconds in all. On timeout the list is returned
		// anyway and the caller's own checks fail.
		for (int i = 0; i < 100 && (aList.getListAdapter() == null || aList.getListAdapter().isEmpty()); i++) {
			Thread.sleep(50);
			idle();
		}
		return aList.getListView();
	}

	/** Clicks the row whose item has this headline. */
	static void clickRow(ListView pList, String pHeadline) throws Exception {
		for (int i = 0; i < pList.getCount(); i++) {
			Object aItem = pList.getItemAtPosition(i);
			// Rows are matched by item headline, so header and footer rows and non-TravelItem
			// entries are passed over; the first match is clicked.
			if (aItem instanceof TravelItem && pHeadline.equals(((TravelItem) aItem).getHeadline())) {
				// No row view is given; the listener still gets position and id i.
				pList.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + pHeadline);
	}

	static MapView mapView(Fragment pMap) {
		// The map view is taken as the first child of the fragment's root view, so this relies on
		// the fragment's layout order.
		return (MapView) ((ViewGroup) pMap.getView()).getChildAt(0);
	}

	static void touch(View pView, int pX, int pY) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart form a tap; pX and pY are relative to pView.
		pView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pX, pY, 0));
		pView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pX, pY, 0));
		idle();
	}

	static String text(Activity pActivity, int pId) throws Exception {
		idle();
		return ((TextView) pActivity.findViewById(pId)).getText().toString();
	}

	@Test
	public void menuSplitShowsDescriptionDetailAndMap() throws Exception {
		// start1 opens the category list; the chosen row then starts the category split.
		Activity aMenu = tap(grid(), "start1");
		clickRow(list(aMenu), "Sehenswürdigkeiten");
		Activity aSights = next(aMenu);
		assertEquals(TravelMenuFragmentActivity.class, aSights.getClass());
		ListView aList = list(aSights);
		// Before any row is clicked the detail pane shows the category's description.
		assertTrue(pane(aSights, R.id.detailview) instanceof TravelMenuFragmentDescription);
		assertEquals("Autostadt, phaeno, Schloss und Kunstmuseum: die Highlights der Stadt.", text(aSights, R.id.textView2));

		clickRow(aList, "phaeno");
		// Clicking a row swaps the description for that item's detail.
		assertTrue(pane(aSights, R.id.detailview) instanceof TravelMenuDetailFragment);
		assertEquals("phaeno", text(aSights, R.id.contentdetailheader));

		// In map view the detail pane holds a map fragment that stays the same when another row is
		// clicked; only its camera moves, to latitude 52.4331.
		shadowOf(aSights).clickMenuItem(R.id.menu_kartenansicht);
		TravelMenuOnlineMap aMap = (TravelMenuOnlineMap) pane(aSights, R.id.detailview);
		clickRow(aList, "Schloss Wolfsburg");
		assertEquals(aMap, pane(aSights, R.id.detailview));
		assertEquals(52.4331, aMap.getMap().getCameraPosition().target.latitude, 1e-6);
		// Back in detail view the pane shows the last clicked row.
		shadowOf(aSights).clickMenuItem(R.id.menu_detailansicht);
		assertEquals("Schloss Wolfsburg", text(aSights, R.id.contentdetailheader));
	}

	/** Zoom to all on a category map whose first list holds no located item. */
	@Test
	public void menuSplitMapZoomsToLaterLists() throws Exception {
		Activity aTour = tap(grid(), "start4");
		list(aTour);
		// Each pass uses an item whose contents list images first and then a later category; zoom
		// to all must centre on that later category's items, giving the latitudes below.
		String[] aLater = {"cc_125", "cc_124"};
		double[] aLatitude = {52.4290, 52.4266};
		for (int i = 0; i < 2; i++) {
			TravelItem aItem = TravelItem.create(null);
			aItem.setContents(new String[] {"images", aLater[i]});
			TravelMenuOnlineMap aMap = new TravelMenuOnlineMap();
			aMap.setTravelItem(aItem);
			((FragmentActivity) aTour).getSupportFragmentManager().beginTransaction().replace(R.id.detailview, aMap).commit();
			// pane idles so the replace has run before the menu click reaches the new map.
			pane(aTour, R.id.detailview);
			shadowOf(aTour).clickMenuItem(R.id.menu_zoom_to_all);
			// Only three decimals are compared, since zoom to all centres between several items.
			assertEquals(aLatitude[i], aMap.getMap().getCameraPosition().target.latitude, 1e-3);
		}
	}

	@Test
	public void mapSplitOnlineAndOffline() throws Exception {
		Activity aGrid = grid();
		Activity aMapScreen = tap(aGrid, "startm2");
		assertEquals(PoiMapFragmentActivity.class, aMapScreen.getClass());
		// With offline maps off, the map screen's pane is the online fragment.
		PoiMapFragmentOnline aOnline = (PoiMapFragmentOnline) pane(aMapScreen, R.id.mapview);
		Marker aBrauhaus = null;
		for (Marker m : aOnline.getMap().getMarkers()) {
			if (m.getTitle().equals("Brauhaus Wolfsburg")) aBrauhaus = m;
		}
		// A marker click followed by an info-window click is the route to the detail dialog.
		aOnline.getMap().performMarkerClick(aBrauhaus);
		aOnline.getMap().performInfoWindowClick(aBrauhaus);
		Activity aDetail = next(aMapScreen);
		assertEquals(TravelDetailActivity_Dialog.class, aDetail.getClass());
		assertEquals("Brauhaus Wolfsburg", text(aDetail, R.id.contentdetailheader));

		// A file at the offline map path lets the settings dialog switch the offline map on.
		File aMapFile = OfflineVectorSettingsActivity.getMapFile(aGrid);
		aMapFile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(aMapFile)) {
			out.write("mapsforge binary OSM".getBytes());
		}
		shadowOf(aMapScreen).clickMenuItem(R.id.menu_map_settings);
		Activity aSettings = next(aMapScreen);
		assertEquals(OfflineVectorSettingsDialogActivity.class, aSettings.getClass());
		aSettings.findViewById(R.id.offline_togglebutton).performClick();
		assertTrue(OfflineVectorSettingsActivity.isOffmap(aSettings));

		// Tapping startm2 again builds a fresh map screen, which now picks the offline fragment.
		aMapScreen = tap(aGrid, "startm2");
		Fragment aOffline = pane(aMapScreen, R.id.mapview);
		assertEquals(PoiMapFragmentOffline.class, aOffline.getClass());
		MapView aView = mapView(aOffline);
		// The map is drawn once into a bitmap of its own size before its projection is used.
		aView.draw(new Canvas(Bitmap.createBitmap(aView.getWidth(), aView.getHeight(), Bitmap.Config.ARGB_8888)));
		// The GeoPoint is in micro-degrees, 52.4213 and 10.7861; subtracting the screen rect's
		// corner turns map pixels into view coordinates.
		Point aAt = aView.getProjection().toMapPixels(new GeoPoint(52421300, 10786100), null);
		Rect aScreen = aView.getProjection().getScreenRect();
		touch(aView, aAt.x - aScreen.left, aAt.y - aScreen.top - 4);
		// Tapping the open balloon's inner layout opens the item's detail dialog.
		touch(aView.findViewById(R.id.balloon_inner_layout), 1, 1);
		aDetail = next(aMapScreen);
		assertEquals(TravelDetailActivity_Dialog.class, aDetail.getClass());
		assertEquals("Brauhaus Wolfsburg", text(aDetail, R.id.contentdetailheader));
		// the offline map of a load that fails after the first category offers no filter
		Dialog aShown = ShadowDialog.getLatestDialog();
		shadowOf(unreadableLageMap()).clickMenuItem(R.id.menu_filter);
		// No new dialog after the filter click means the filter offered nothing.
		assertEquals(aShown, ShadowDialog.getLatestDialog());

		// the category split's map pane follows the offline choice
		Activity aTour = tap(aGrid, "start4");
		ListView aList = list(aTour);
		clickRow(aList, "Rathaus");
		shadowOf(aTour).clickMenuItem(R.id.menu_kartenansicht);
		// With offline maps on, the category split's map pane is the offline fragment.
		TravelMenuOfflineMap aMap = (TravelMenuOfflineMap) pane(aTour, R.id.detailview);
		clickRow(aList, "Schloss");
		// The row click recentres the offline map: 52433100 micro-degrees is latitude 52.4331,
		// allowed to be off by 100.
		assertEquals(52433100, mapView(aMap).getMapCenter().getLatitudeE6(), 100);
		shadowOf(aTour).clickMenuItem(R.id.menu_detailansicht);
		assertEquals("Schloss", text(aTour, R.id.contentdetailheader));
	}

	/** The map of one category, of one southern item, and of an item without contents or location. */
	@Test
	public void mapSplitOfOneCategoryOrOneItem() throws Exception {
		TravelItem aItem = TravelItem.create(null);
		// A map of the single category cc_52 lists one filter row.
		aItem.setContents(new String[] {"cc_52"});
		Activity aMap = map(aItem);
		shadowOf(aMap).clickMenuItem(R.id.menu_filter);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

		aItem = TravelItem.create(null);
		// The only located item lies south of the equator; zoom to all must centre on its negative
		// latitude.
		aItem.setLatitude(-33.9249);
		aItem.setLongitude(18.4241);
		aMap = map(aItem);
		shadowOf(aMap).clickMenuItem(R.id.menu_zoom_to_all);
		assertEquals(-33.9249, ((SupportMapFragment) pane(aMap, R.id.mapview)).getMap().getCameraPosition().target.latitude, 1e-6);

		// An item with neither contents nor location leaves the filter list empty.
		aMap = map(TravelItem.create(null));
		shadowOf(aMap).clickMenuItem(R.id.menu_filter);
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

		// a load that fails after the first category leaves no filter rows
		shadowOf(unreadableLageMap()).clickMenuItem(R.id.menu_filter);
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	/** The map split of cc_52 and lage on a device where lage can't be read. */
	static Activity unreadableLageMap() throws Exception {
		TravelItem aItem = TravelItem.create(null);
		aItem.setContents(new String[] {"cc_52", "lage"});
		// The item travels in the tlc.travelitem extra, as in the app's own intents, but the
		// activity is the subclass below.
		return open(new Intent(RuntimeEnvironment.getApplication(), UnreadableLageMap.class).putExtra("tlc.travelitem", aItem));
	}

	/** The map split on a device where the lage content can't be read. */
	public static class UnreadableLageMap extends PoiMapFragmentActivity {
		/**
		 * Built once and reused, so every resource lookup of this screen goes through the same
		 * wrapped object.
		 */
		Resources mResources;

		@Override
		public Resources getResources() {
			if (mResources == null) mResources = MapJobsTest.unreadable(super.getResources(), R.raw.lage);
			return mResources;
		}
	}

	static Activity map(TravelItem pItem) throws Exception {
		// Opens the map split for pItem.
		return open(new Intent(RuntimeEnvironment.getApplication(), PoiMapFragmentActivity.class).putExtra("tlc.travelitem", pItem));
	}

	@Test
	public void moreListOpensWebPaneAndMyGuideSplit() throws Exception {
		// start12 is the more list, whose rows open a web pane or further screens.
		Activity aMore = tap(grid(), "start12");
		ListView aList = list(aMore);
		clickRow(aList, "Website");
		assertTrue(pane(aMore, R.id.detailview) instanceof WebFragment);
		// The web row loads its page in the split's own web pane rather than starting another
		// screen.
		assertEquals("http://www.wolfsburg.example/", shadowOf((WebView) aMore.findViewById(R.id.webview)).getLastLoadedUrl());

		clickRow(aList, "Mein Guide");
		// The My Guide row starts its own split screen.
		Activity aGuide = next(aMore);
		assertEquals(MyGuideListFragmentActivity.class, aGuide.getClass());
		aList = list(aGuide);
		clickRow(aList, "Café am Allersee");
		assertEquals("Café am Allersee", text(aGuide, R.id.contentdetailheader));

		// the "new" row opens the entry dialog, whose location picker is the map dialog
		aList.getAdapter().getView(aList.getCount() - 1, null, aList).findViewById(R.id.new_my_guide).performClick();
		// The new-entry button lives in the list's last row, built here through the adapter
		// because it is not clicked through the list.
		Activity aNew = next(aGuide);
		assertEquals(MyGuideNewActivity_Dialog.class, aNew.getClass());
		aNew.findViewById(R.id.location_edit_manuell).performClick();
		Activity aPick = next(aNew);
		assertEquals(SetLocationDialog.class, aPick.getClass());
		((SupportMapFragment) pane(aPick, R.id.maplayout)).getMap().performMapClick(new LatLng(52.43, 10.8));
		// After the map click, confirm returns RESULT_OK with the picked point as string extras;
		// lat carries 52.43 as clicked.
		aPick.findViewById(R.id.confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(aPick).getResultCode());
		assertEquals("52.43", shadowOf(aPick).getResultIntent().getStringExtra("lat"));
	}

	/**
	 * A rotation rebuilds the My Guide split from its saved panes; a deleted entry leaves one list;
	 * a content without intro opens too.
	 */
	@Test
	public void myGuideSplitSurvivesRecreate() throws Exception {
		Context aApp = RuntimeEnvironment.getApplication();
		// The bundled myguide is written as the stored file, so the split starts from stored
		// entries that the delete below can change.
		TravelContentRepository.writeContent(aApp, "myguide", TravelContentRepository.readContent(aApp.getResources(), R.raw.myguide, null));
		Activity aMore = tap(grid(), "start12");
		clickRow(list(aMore), "Mein Guide");
		ActivityController<MyGuideListFragmentActivity> aController = Robolectric.buildActivity(
				MyGuideListFragmentActivity.class, shadowOf(aMore).getNextStartedActivity()).setup();
		clickRow(list(aController.get()), "Café am Allersee");
		// recreate destroys and rebuilds the activity as a rotation does; the list must fill again
		// and accept clicks afterwards.
		aController.recreate();
		clickRow(list(aController.get()), "Aussicht am Klieversberg");
		assertEquals("Aussicht am Klieversberg", text(aController.get(), R.id.contentdetailheader));
		aController.get().findViewById(R.id.myguidedelete).performClick();
		// The delete asks first; its positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list(aController.get());
		// The list container's child views are counted, so a duplicated list pane after the delete
		// would show as two.
		assertEquals(1, ((ViewGroup) aController.get().findViewById(R.id.listview)).getChildCount());

		TravelItem aTips = new TravelItem();
		aTips.setHeadline("Tipps");
		aTips.setScreentype("menu_screen_my_guide");
		aTips.setContent("images_10812");
		// handle builds the intent for the item; setClass sends it to the My Guide split whatever
		// class handle chose.
		Intent aIntent = DisplayController.handle(aMore, aTips).setClass(aMore, MyGuideListFragmentActivity.class);
		assertTrue(list(open(aIntent)).getCount() > 0);
	}

	@Test
	public void watchlistSplitListsFavourites() throws Exception {
		Activity aGrid = grid();
		Activity aList = tap(aGrid, "startm3");
		// With no favourites the detail pane is empty and the progress text shows watchlist_none.
		assertTrue(pane(aList, R.id.detailview) instanceof EmptyFragment);
		assertEquals(aList.getString(R.string.watchlist_none), text(aList, R.id.progresstext));

		Activity aTour = tap(aGrid, "start4");
		clickRow(list(aTour), "Rathaus");
		// The detail footer's add button puts the clicked item on the watchlist.
		aTour.findViewById(R.id.contentdetailfooterwatchlistadd).performClick();

		aList = tap(aGrid, "startm3");
		ListView aRows = list(aList);
		// With favourites the watchlist split opens on the first one's detail without any click.
		assertEquals("Rathaus", text(aList, R.id.contentdetailheader));
		clickRow(aRows, "Rathaus");
		assertEquals("Rathaus", text(aList, R.id.contentdetailheader));
		aList.findViewById(R.id.del_favs).performClick();
		AlertDialog aDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the delete dialog is chosen before confirming, which here empties the stored
		// watchlist.
		aDialog.getListView().performItemClick(null, 0, 0);
		aDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A fresh repository reads what was stored, so the check covers the saved list.
		assertTrue(new WatchlistRepository(aList).getWatchlist().isEmpty());
	}

	@Test
	public void aroundSplitListsNearestWithMap() throws Exception {
		MapJobsTest.here(52.4214, 10.7862);

		Activity aAround = tap(grid(), "startm1");
		assertEquals(AroundRadiusFragmentActivity.class, aAround.getClass());
		ListView aRows = list(aAround);
		// The list is sorted by distance, nearest first.
		assertEquals("Brauhaus Wolfsburg", ((TravelItem) aRows.getItemAtPosition(0)).getHeadline());
		assertTrue(pane(aAround, R.id.detailview) instanceof AroundRadiusOnlineMapFragment);
		clickRow(aRows, "Schloss Wolfsburg");
		shadowOf(aAround).clickMenuItem(R.id.menu_detailansicht);
		assertEquals("Schloss Wolfsburg", text(aAround, R.id.contentdetailheader));
	}

	/** A radius chosen in the filter narrows list and map alike; the old list stops listening. */
	@Test
	public void aroundSplitRadiusOnListAndMap() throws Exception {
		LocationManager aManager = MapJobsTest.here(52.4214, 10.7862);

		Activity aAround = tap(grid(), "startm1");
		ListView aRows = list(aAround);
		// Counted before the filter, to compare after the list is replaced.
		int aListeners = shadowOf(aManager).getLocationUpdateListeners().size();
		aAround.findViewById(R.id.button_filter).performClick();
		Dialog aDialog = ShadowDialog.getLatestDialog();
		((Spinner) aDialog.findViewById(R.id.dialog_radius_options)).setSelection(1);
		idle();
		// Applying the radius replaces the list; await then waits for its four rows.
		aDialog.findViewById(R.id.dialog_button).performClick();
		await(() -> aRows.getCount() == 4);
		SupportMapFragment aMap = (SupportMapFragment) pane(aAround, R.id.detailview);
		assertEquals(4, aRows.getCount());
		// The map shows exactly the markers of the narrowed list.
		assertEquals(4, aMap.getMap().getMarkers().size());
		// The count is unchanged: the replaced list removed its listener while the new one added
		// one.
		assertEquals(aListeners, shadowOf(aManager).getLocationUpdateListeners().size());
	}

	@Test
	public void searchSplitShowsMatchesAndDetail() throws Exception {
		// The grid is opened first, so the splash has stored the tablet flag before the search
		// starts.
		grid();
		Intent aQuery = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra(SearchManager.QUERY, "restaurant");
		// On a tablet the plain search screen forwards the query to the split search screen.
		Intent aResults = shadowOf(open(aQuery)).getNextStartedActivity();
		assertEquals(SearchFragmentActivity.class.getName(), aResults.getComponent().getClassName());
		ActivityController<SearchFragmentActivity> aController = Robolectric.buildActivity(SearchFragmentActivity.class, aResults).setup();
		SearchFragmentActivity aSearch = aController.get();
		ListView aRows = list(aSearch);
		// The first match's detail is shown without a click.
		assertEquals("Brauhaus Wolfsburg", text(aSearch, R.id.contentdetailheader));
		clickRow(aRows, "Fischhaus");
		assertEquals("Fischhaus", text(aSearch, R.id.contentdetailheader));

		// a new search (singleTop) reuses the screen; no match empties the detail pane
		aController.newIntent(new Intent(aResults).putExtra(SearchManager.QUERY, "xyzzy"));
		// The empty detail pane is the sign that the new search has finished.
		await(() -> aSearch.getSupportFragmentManager().findFragmentById(R.id.detailview) instanceof EmptyFragment);
		assertEquals(aSearch.getString(R.string.search_notfound), text(aSearch, R.id.progresstext));
	}

	/** A picked suggestion, a new search while one runs, and leaving while one runs. */
	@Test
	public void searchSplitPickNewSearchAndLeave() throws Exception {
		Context aApp = RuntimeEnvironment.getApplication();
		// The index is loaded ahead and awaited until Fischhaus resolves, so the VIEW intent below
		// finds it.
		SearchItems.getInstance().ensureLoaded(aApp.getResources(), aApp.getPackageName());
		await(() -> SearchItems.getInstance().getSelection("Fischhaus") != null);
		Intent aPick = new Intent(Intent.ACTION_VIEW, Uri.parse("Fischhaus")).setClass(aApp, SearchFragmentActivity.class);
		// A picked suggestion is forwarded and the split screen finishes at once.
		assertTrue(Robolectric.buildActivity(SearchFragmentActivity.class, aPick).setup().get().isFinishing());

		Intent aQuery = new Intent(Intent.ACTION_SEARCH).setClass(aApp, SearchFragmentActivity.class)
				.putExtra(SearchManager.QUERY, "restaurant");
		ActivityController<SearchFragmentActivity> aController = Robolectric.buildActivity(SearchFragmentActivity.class, aQuery).setup();
		SearchFragmentActivity aSearch = aController.get();
		// The same query again while the first one runs; join then waits for the Searching
		// threads, so their results sit queued on the main looper.
		aController.newIntent(aQuery);
		join("Searching");
		aController.newIntent(new Intent(aQuery).putExtra(SearchManager.QUERY, "xyzzy"));
		await(() -> aSearch.getSupportFragmentManager().findFragmentById(R.id.detailview) instanceof EmptyFragment);
		// Only the last search's outcome, no match, reaches the list.
		assertEquals(0, ((ListFragment) pane(aSearch, R.id.listview)).getListAdapter().getCount());

		aController.newIntent(aQuery);
		join("Searching");
		// Destroyed while Searching results are still queued; the idle that follows delivers them
		// to the destroyed screen, which must not throw.
		aController.pause().stop().destroy();
		idle();
	}

	/** Waits for the threads so named; what they posted stays queued on the main looper. */
	static void join(String pName) throws Exception {
		// Only threads alive at this moment are listed; each is joined without a timeout.
		for (Thread aThread : Thread.getAllStackTraces().keySet()) {
			if (aThread.getName().startsWith(pName)) aThread.join();
		}
	}

	/** The category, My Guide and watchlist splits, left while their lists load. */
	@Test
	public void splitListsLeftWhileLoading() throws Exception {
		Activity aGrid = grid();
		Activity aMore = tap(aGrid, "start12");
		clickRow(list(aMore), "Mein Guide");
		// Intents are collected without opening their screens, so each can be built and torn down
		// in the loop below.
		Intent aGuide = shadowOf(aMore).getNextStartedActivity();
		aGrid.findViewById(R.id.start4).performClick();
		Intent aTour = shadowOf(aGrid).getNextStartedActivity();
		aGrid.findViewById(R.id.startm3).performClick();
		for (Intent aIntent : new Intent[] {aGuide, aTour, shadowOf(aGrid).getNextStartedActivity()}) {
			ActivityController<? extends Activity> aScreen = Robolectric.buildActivity(
					Class.forName(aIntent.getComponent().getClassName()).asSubclass(Activity.class), aIntent).create().start();
			join("Loading");
			// The Loading threads have posted by now; the idle after destroy runs those posts
			// against destroyed screens.
			aScreen.stop().destroy();
			idle();
		}
	}

	@Test
	public void dialogScreensOfTheTabletRoutes() throws Exception {
		Activity aGrid = grid();
		ListActivity aWeather = (ListActivity) tap(aGrid, "start9");
		assertEquals(WetterActivity_Dialog.class, aWeather.getClass());
		assertEquals("Wetter", text(aWeather, R.id.title));
		await(() -> aWeather.getListView().getAdapter() != null);
		ListView aDays = aWeather.getListView();
		// Three days, header and footer rows not counted.
		assertEquals(3, aDays.getCount() - aDays.getHeaderViewsCount() - aDays.getFooterViewsCount());

		ListActivity aOnline = (ListActivity) tap(aGrid, "start10");
		assertEquals(MenuScreenOnlineActivity_Dialog.class, aOnline.getClass());
		assertEquals("Aktuelles", text(aOnline, R.id.title));
		await(() -> aOnline.getListView().getAdapter() != null);
		clickRow(aOnline.getListView(), "phaeno: science night");
		// The picked news opens a detail screen whose header is its headline.
		assertEquals("phaeno: science night", text(next(aOnline), R.id.contentdetailheader));

		ListActivity aPopup = (ListActivity) tap(aGrid, "start2");
		assertEquals(TravelMenuList_Dialog.class, aPopup.getClass());
		await(() -> aPopup.getListAdapter() != null);
		clickRow(aPopup.getListView(), "Fischhaus");
		Activity aDetail = next(aPopup);
		assertEquals(TravelDetailActivity_Dialog.class, aDetail.getClass());
		assertEquals("Fischhaus", text(aDetail, R.id.contentdetailheader));

		Activity aFeedback = tap(aGrid, "start11");
		assertEquals(FeedbackActivity_Dialog.class, aFeedback.getClass());
		enter(aFeedback, R.id.mailfrom_edit, "anna@example.org");
		editMessage(aFeedback, "Tablet-Feedback");
		// Send ends with the send_email_ok message once the progress dialog is gone.
		assertEquals(aFeedback.getString(R.string.send_email_ok), send(aFeedback));

		Activity aMore = tap(aGrid, "start12");
		clickRow(list(aMore), "Weiterempfehlen");
		Activity aRecommend = next(aMore);
		assertEquals(RecommendActivity_Dialog.class, aRecommend.getClass());
		assertEquals("Weiterempfehlen", text(aRecommend, R.id.title));
		enter(aRecommend, R.id.mailfrom_edit, "anna@example.org");
		enter(aRecommend, R.id.mailto_edit, "bert@example.org");
		editMessage(aRecommend, "Schau mal");
		// Both forms show the same string resource, so the feedback screen's getString serves for
		// the check.
		assertEquals(aFeedback.getString(R.string.send_email_ok), send(aRecommend));
	}

	static void await(BooleanSupplier pDone) throws Exception {
		// Up to 200 rounds of a 50 ms sleep plus idle, which itself sleeps five times 10 ms, so
		// about 20 seconds; on timeout it returns quietly and the caller's assertion fails.
		for (int i = 0; i < 200 && !pDone.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Types pText into the address dialog that pButton opens and confirms it. */
	static void enter(Activity pActivity, int pButton, String pText) throws Exception {
		pActivity.findViewById(pButton).performClick();
		// The dialog's custom view is the text field that receives the address.
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(aDialog).getView()).setText(pText);
		aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Edits the message through GetTextActivity, as the form starts it. */
	static void editMessage(Activity pActivity, String pText) throws Exception {
		pActivity.findViewById(R.id.message_edit).performClick();
		// The form starts the text screen for a result; that intent is built as its own activity.
		Intent aEdit = shadowOf(pActivity).getNextStartedActivityForResult().intent;
		Activity aText = open(aEdit);
		((EditText) aText.findViewById(R.id.edit_text)).setText(pText);
		aText.findViewById(R.id.confirm_text).performClick();
		// The text screen's result is fed back to the form by hand; the shadow does not deliver it
		// between separately built activities.
		shadowOf(pActivity).receiveResult(aEdit, shadowOf(aText).getResultCode(), shadowOf(aText).getResultIntent());
	}

	/** Clicks send and returns the message of the dialog that follows the progress dialog. */
	static String send(Activity pActivity) throws Exception {
		// The current dialog is remembered so the wait can tell a new one appeared, skipping the
		// progress dialog shown while sending.
		Dialog aBefore = ShadowDialog.getLatestDialog();
		pActivity.findViewById(R.id.send).performClick();
		await(() -> ShadowDialog.getLatestDialog() != aBefore && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
