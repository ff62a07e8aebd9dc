/*
 * Shows a travel item's points of interest on a Google map, together with the user's position, an
 * optional GPX-style route and a category filter. onCreate reads the item from the intent and
 * decides whether the filter is single-choice, then init builds the footer and map and queues
 * loading onto the UI thread. loadAllWithLocation fills sorts, selectionMapping and _selections,
 * which decide what initPois draws and which the filter dialog edits in place. Confirming the
 * dialog calls initRefresh, which redraws through initPoisRefresh and loadAllWithLocationRefresh;
 * both rely on the filter state an earlier initPois built.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.map.BalloonItemizedOverlay;
import com.wellatix.android.guide.map.PoiItemizedOverlay;
import com.wellatix.android.guide.map.RouteFullPathOverlay;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The activity is its own listener for the footer filter button, the dialog's OK button and
 * single-choice rows, and the dialog's multi-choice checks.
 */
public class PoiMapActivity extends MapActivity implements View.OnClickListener,
		DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {

	/**
	 * Created in initMap and listed first among the map's overlays; enabled in onResume, disabled
	 * in onPause and onDestroy, and added back by initRefresh.
	 */
	private MyLocationOverlay mMyLocation;

	/**
	 * getContents names the resources holding the POI lists, getTypes()[0] equal to "single" makes
	 * the filter single-choice, and getFilename names the route asset read by initRoute.
	 */
	private TravelItem mPoiContent;

	private List<TravelItem> mPoiContentList;

	/**
	 * The overlay that showPoiLocation and zoomToAll act on; only this one overlay is framed, not
	 * every POI overlay on the map.
	 */
	private PoiItemizedOverlay mPoiLocation;

	/**
	 * Set by initRoute and added back by initRefresh after the map's overlays are cleared.
	 */
	private RouteFullPathOverlay mRouteOverlay;

	private MapView mMapView;

	private static final int MENU_MYLOCATION = Menu.FIRST;

	private static final int MENU_POILOCATION = Menu.FIRST + 1;

	/**
	 * Filter dialog labels, one per content resource that has an intro item, in contents order.
	 */
	private Vector<String> sorts;
	/**
	 * Maps a dialog row to an index in the contents array. For example, with contents [a, b, c]
	 * where only a and c have intro items, sorts is [A, C] and this is [0, 2]; list 1 has no row,
	 * so it is always drawn.
	 */
	private Vector<Integer> selectionMapping;
	/**
	 * Checked flag per dialog row, parallel to sorts; the multi-choice dialog writes into this
	 * same array.
	 */
	boolean[] _selections;
	private int singleChoiceChoosed;
	private boolean singleSelect = false;

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle pIcicle) {
		super.onCreate(pIcicle);

		// The intent must carry the item under "tlc.travelitem", or the cast or the call on it
		// fails.
		mPoiContent = (TravelItem) getIntent().getExtras().get("tlc.travelitem");

		// Window features must be requested before setContentView, which runs later inside init.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);

		// Only the first type is checked; "single" later leaves just the first category shown and
		// the dialog in single-choice mode.
		if (mPoiContent.getTypes() != null && mPoiContent.getTypes()[0] != null) {
			if (mPoiContent.getTypes()[0].equals("single")) {
				singleSelect = true;

			}
		}
		// The action bar is styled and given Up navigation only on API levels above 11;
		// setHomeButtonEnabled exists from API 14.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			if (getActionBar() != null) {
				getActionBar().setBackgroundDrawable(
						new ColorDrawable(getResources().getColor(
								R.color.actionbar_bg)));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) getActionBar().setHomeButtonEnabled(true);
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
		// Runs last because initFooter and initFilter read mPoiContent and singleSelect.
		init();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (getTitle() != null) {
			// Reports a screen view named after the activity title to Google Analytics.
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView((String) getTitle());

		}
	}

	/**
	 * Required by MapActivity; this screen never reports driving directions.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Whether a fix exists is checked when the menu is built, so the item appears only if a
		// position was known at that moment.
		if (isMyLocationAvailable()) {
			menu.add(0, MENU_MYLOCATION, 0, R.string.m_desc_mylocation)
					.setIcon(android.R.drawable.ic_menu_mylocation);
		}

		menu.add(0, MENU_POILOCATION, 1, R.string.m_desc_poilocation).setIcon(
				android.R.drawable.ic_menu_myplaces);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MENU_MYLOCATION:
			showMyLocation();
			break;
		case MENU_POILOCATION:
			showPoiLocation();
			break;
		default:
			// The Up button opens home through FooterHelper, yet the result still comes from the
			// superclass.
			if (item.getItemId() == android.R.id.home) {
				FooterHelper.showHome(this);
			}
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	View footerView;

	/**
	 * The worker thread only posts to the UI thread, so all loading still runs there; posting
	 * defers it until the current lifecycle work finishes, letting the layout and progress spinner
	 * appear first.
	 */
	void init() {
		setContentView(R.layout.map_main);
		initFooter();
		initMap();

		setProgressBarIndeterminateVisibility(true);

		final Thread t = new Thread(new Runnable() {
			public void run() {
				PoiMapActivity.this.runOnUiThread(new Runnable() {

					public void run() {
						// initPois must run before showPoiLocation because it is what sets
						// mPoiLocation.
						initPois();
						showPoiLocation();

						// Only tour screens get a route. ScreenType.valueOf throws
						// IllegalArgumentException for a name that is not a constant of the enum.
						if (mPoiContent.getContents() != null
								&& mPoiContent.getScreentype() != null
								&& ScreenType.valueOf(mPoiContent
										.getScreentype()) == ScreenType.menu_screen_map_tour) {
							// Runs after showPoiLocation, so the route's bounds decide the final
							// view.
							initRoute();
						}

						setProgressBarIndeterminateVisibility(false);

					}

				});
			}
		}, "Loading and calculate");

		t.start();
	}

	void initRefresh() {

		// Balloons are hidden first so none stays visible once its overlay is removed. Clearing
		// drops every POI and route overlay. The location overlay is added back so it survives
		// the refresh, and the route is added back after the POIs.
		for (Overlay aOverlay : mMapView.getOverlays()) {
			if (aOverlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay<?>) aOverlay).hideBalloon();
			}
		}
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mMyLocation);
		changeFilterIcon(this, footerView);
		setProgressBarIndeterminateVisibility(true);

		final Thread t = new Thread(new Runnable() {
			public void run() {
				PoiMapActivity.this.runOnUiThread(new Runnable() {

					public void run() {

						// Uses the _selections the dialog just changed; sorts and selectionMapping
						// stay as initPois built them.
						initPoisRefresh();
						if (mRouteOverlay != null) {
							mMapView.getOverlays().add(mRouteOverlay);
						}

						// Recentres only when the kept overlay has items; otherwise the view stays
						// where it is.
						if (mPoiLocation.size() > 0) {
							showPoiLocation();
						}

						setProgressBarIndeterminateVisibility(false);

					}

				});

			}
		}, "Loading and calculate");

		t.start();
	}

	/**
	 * Chooses between a filter footer and a plain text footer, then shows the title in it and
	 * keeps it in footerView for changeFilterIcon.
	 */
	void initFooter() {

		final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		View aView;

		if (mPoiContent.getContents() != null) {

			int aResId = SearchItems.getResourceIdentifier(getResources(),
					mPoiContent.getContents()[0], getPackageName());
			Log.d("dsf", "fsda" + mPoiContent.getContents().length);
			// The filter appears only when the first content name resolves to a resource and there
			// are at least three names; two names give the text footer with no filter button.
			if (aResId != 0 && mPoiContent.getContents().length > 2) {

				aViewStub.setLayoutResource(R.layout.footer_map_filter);
				aView = aViewStub.inflate();
				initFilter(this, aView);
			} else {
				aViewStub.setLayoutResource(R.layout.footer_text);
				aView = aViewStub.inflate();
			}
		} else {
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
		}

		final TextView aTextView = (TextView) aView
				.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptHome(this, aView);
		footerView = aView;

	}

	/**
	 * Starts at zoom level 14. The location overlay is added first, so the POI and route overlays
	 * added later are drawn above it.
	 */
	void initMap() {
		final MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(14);

		final MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(
				this, mapView);
		mapView.getOverlays().add(aMyLocationOverlay);
		aMyLocationOverlay.enableMyLocation();
		aMyLocationOverlay.enableCompass();

		mMapView = mapView;
		mMyLocation = aMyLocationOverlay;

		// The offline map button is hidden when the string resource map_type_offline is "no".
		if (getString(R.string.map_type_offline).equals("no")) {
			((ImageView) findViewById(R.id.btn_offline_map)).setVisibility(View.GONE);
		}
	}

	/**
	 * Taken together with the activity's own lock by initPois, initRoute and initPoisRefresh, so
	 * those three never overlap.
	 */
	private Object Monitor = new Object();

	synchronized void initPois() {
		synchronized (Monitor) {
			final MapView aMapView = (MapView) findViewById(R.id.mapview);

			final Drawable aDefaultMarker = getResources().getDrawable(
					R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);

			// Also rebuilds sorts, selectionMapping and _selections, which the filter test below
			// reads straight away.
			final List<TravelItem>[] aPois = loadAllWithLocation(getResources());
			for (int i = 0; i < aPois.length; i++)

			{

				// A lone content list holding a single item is always drawn. Lists whose index is
				// absent from selectionMapping (no intro item, or no filter built) are always
				// drawn. Every other list follows its filter flag, found at the index's position
				// in selectionMapping.
				if (aPois.length == 1 && aPois[0].size() == 1
						|| selectionMapping == null
						|| selectionMapping.indexOf(new Integer(i)) == -1
						|| _selections[selectionMapping.indexOf(new Integer(i))]) {
					// The icon name comes from the list's first item, which loadAllWithLocation
					// set to "pinn_" plus the resource name; for content "hotels" the drawable
					// "pinn_hotels" is looked up. If that name does not resolve, the "marker"
					// drawable is used, and failing that the default marker.
					int aIdentifier = (aPois[i].size() > 0 && aPois[i]
							.get(0).getIcon() != null) ? getApplicationContext()
							.getResources().getIdentifier(
									aPois[i].get(0).getIcon(), "drawable",
									getPackageName())
							: 0;

					PoiItemizedOverlay aPoiOverlay;
					if (aIdentifier == 0) {
						aIdentifier = getApplicationContext()
								.getResources().getIdentifier("marker",
										"drawable", getPackageName());
					}
					if (aIdentifier != 0) {
						final Drawable aItemDrawable = getApplicationContext()
								.getResources().getDrawable(aIdentifier);
						aItemDrawable.setDither(true);
						aItemDrawable.setAlpha(200);
						aPoiOverlay = new PoiItemizedOverlay(aItemDrawable,
								aMapView, aPois[i]);
					} else {
						aPoiOverlay = new PoiItemizedOverlay(aDefaultMarker,
								aMapView, aPois[i]);
					}

					// anchor balloon above marker before center marker
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker
							.getIntrinsicHeight());

					// Ends up as the overlay of the last list drawn, even if that list is empty.
					mPoiLocation = aPoiOverlay;

					aMapView.getOverlays().add(aPoiOverlay);
				}

			}
		}
	}

	/**
	 * Reads the asset named by getFilename as XML, draws its track points as a path and zooms to
	 * the bounds it declares.
	 */
	synchronized void initRoute() {
		synchronized (Monitor) {
			int minLat;
			int maxLat;
			int minLon;
			int maxLon;

			maxLat = 0;
			minLat = 0;
			maxLon = 0;
			minLon = 0;

			List<GeoPoint> aGeoPoints = new ArrayList<GeoPoint>(10);

			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();

				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(getResources()
						.getAssets().open(mPoiContent.getFilename())));

				XPathFactory.newInstance();
				// coordinates are converted to microdegrees
				NodeList bounds = doc.getElementsByTagName("bounds");
				// Bounds are read only when exactly one bounds element exists; otherwise all four
				// stay 0 and zoomToSpan receives 0 by 0. For example, maxlat 48.2 and minlat 48.1
				// give a latitude span of about 100000 microdegrees.
				if (bounds.getLength() == 1) {
					NamedNodeMap bnm = bounds.item(0).getAttributes();
					maxLat = (int) (Double.valueOf(bnm.getNamedItem("maxlat")
							.getNodeValue()) * 1e6);
					minLat = (int) (Double.valueOf(bnm.getNamedItem("minlat")
							.getNodeValue()) * 1e6);
					maxLon = (int) (Double.valueOf(bnm.getNamedItem("maxlon")
							.getNodeValue()) * 1e6);
					minLon = (int) (Double.valueOf(bnm.getNamedItem("minlon")
							.getNodeValue()) * 1e6);

				}
				NodeList allTrackPoints = doc.getElementsByTagName("trkpt");
				// Track points keep document order, and the path is drawn in that order.
				for (int i = 0; i < allTrackPoints.getLength(); i++) {
					NamedNodeMap nm = allTrackPoints.item(i).getAttributes();
					String lon = nm.getNamedItem("lon").getNodeValue();
					String lat = nm.getNamedItem("lat").getNodeValue();
					GeoPoint aGeoPoint = new GeoPoint(
							(int) (Double.valueOf(lat) * 1e6),
							(int) (Double.valueOf(lon) * 1e6));
					aGeoPoints.add(aGeoPoint);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Added to the map and kept in mRouteOverlay even when the point list is empty.
			final RouteFullPathOverlay aPathOverlay = new RouteFullPathOverlay(
					aGeoPoints, getResources().getColor(R.color.path_color),
					true);
			mMapView.getOverlays().add(aPathOverlay);
			mRouteOverlay = aPathOverlay;
			Log.d("MAPVIEW", "Zoom bevor: " + mMapView.getZoomLevel());
			mMapView.getController().zoomToSpan(Math.abs(maxLat - minLat),
					Math.abs(maxLon - minLon));
			// The map centres on the first track point, if the track has one.
			if (!aGeoPoints.isEmpty()) mMapView.getController().animateTo(aGeoPoints.get(0));
			Log.d("MAPVIEW", "Zoom ende: " + mMapView.getZoomLevel());
		}
	}

	/**
	 * Works like initPois but loads through loadAllWithLocationRefresh, which leaves the filter
	 * state untouched so dialog choices survive. selectionMapping must already be set by an
	 * earlier initPois.
	 */
	synchronized void initPoisRefresh() {
		synchronized (Monitor) {
			final MapView aMapView = (MapView) findViewById(R.id.mapview);

			final Drawable aDefaultMarker = getResources().getDrawable(
					R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);

			final List<TravelItem>[] aPois = loadAllWithLocationRefresh(getResources());
			for (int i = 0; i < aPois.length; i++) {
				Log.d("hier", selectionMapping.toString());
				if (selectionMapping.indexOf(new Integer(i)) == -1
						|| _selections[selectionMapping.indexOf(new Integer(i))]) {
					int aIdentifier = (aPois[i].size() > 0) ? getApplicationContext()
							.getResources().getIdentifier(
									aPois[i].get(0).getIcon(), "drawable",
									getPackageName())

							: 0;

					PoiItemizedOverlay aPoiOverlay;
					if (aIdentifier == 0) {
						aIdentifier = getApplicationContext()
								.getResources().getIdentifier("marker",
										"drawable", getPackageName());
					}
					if (aIdentifier != 0) {
						final Drawable aItemDrawable = getApplicationContext()
								.getResources().getDrawable(aIdentifier);
						aItemDrawable.setDither(true);
						aItemDrawable.setAlpha(200);
						aPoiOverlay = new PoiItemizedOverlay(aItemDrawable,
								aMapView, aPois[i]);
					} else {
						aPoiOverlay = new PoiItemizedOverlay(aDefaultMarker,
								aMapView, aPois[i]);
					}

					// anchor balloon above marker before center marker
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker
							.getIntrinsicHeight());

					// mPoiLocation is replaced only by a non-empty overlay, so after a refresh it
					// is the last non-empty list that was drawn.
					if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
						mPoiLocation = aPoiOverlay;
					}

					aMapView.getOverlays().add(aPoiOverlay);
				}

			}
		}
	}

	/**
	 * Centres on the current fix, or shows a toast when no fix is known yet.
	 */
	void showMyLocation() {
		GeoPoint aMyLocation;
		if ((aMyLocation = mMyLocation.getMyLocation()) != null) {
			showPoint(aMyLocation);
		} else {
			Toast.makeText(this, getString(R.string.error_location_occurred),
					Toast.LENGTH_SHORT).show();
		}
	}

	synchronized void showPoiLocation() {
		if (mPoiLocation != null && mPoiLocation.size() > 0) {
			// With more than one item, the map zooms to fit them all. Otherwise it centres on the
			// only item. An empty overlay leaves the map where it is.
			if (mPoiLocation.size() > 1) {
				Log.d("MAPVIEW",
						"Vor zoomToAll Zoomlevel: " + mMapView.getZoomLevel());
				zoomToAll();
				Log.d("MAPVIEW",
						"Nach zoomToAll Zoomlevel: " + mMapView.getZoomLevel());
			} else {
				OverlayItem aFirstPoi;
				GeoPoint aPoiLocation;
				if ((aFirstPoi = mPoiLocation.getItem(0)) != null) {

					if ((aPoiLocation = aFirstPoi.getPoint()) != null) {
						showPoint(aPoiLocation);
					}
				}

			}
		}
	}

	/**
	 * Pans to the point and keeps the current zoom level.
	 */
	void showPoint(final GeoPoint pGeoPoint) {
		final MapView aMapView = (MapView) findViewById(R.id.mapview);
		aMapView.getController().animateTo(pGeoPoint);
	}

	/**
	 * Frames only the items of mPoiLocation; other POI overlays and the route are not considered.
	 */
	void zoomToAll() {
		mPoiLocation.zoomToAll();
	}

	/**
	 * Returns one list per content name, indexed like the contents array so selectionMapping
	 * positions match. When the first name does not resolve to a resource, or no contents exist,
	 * it returns a single list holding mPoiContent if it has a location.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(
			final Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;
		try {
			if (mPoiContent.getContents() != null) {
				int aResId = SearchItems.getResourceIdentifier(getResources(),
						mPoiContent.getContents()[0], getPackageName());

				if (aResId != 0) {
					String[] aPoiResources = mPoiContent.getContents();
					aLocationAwareItems = new List[aPoiResources.length];
					sorts = new Vector<String>();
					selectionMapping = new Vector<Integer>();
					for (int i = 0; i < aPoiResources.length; i++) {
						String aResourceName = aPoiResources[i];
						aLocationAwareItems[i] = Collections
								.synchronizedList(new ArrayList<TravelItem>());

						int aResourceId = SearchItems.getResourceIdentifier(
								pResources, aResourceName, getPackageName());
						if (aResourceId != 0) {
							final TravelContent aTravelContent = TravelContentRepository
									.readContent(this, pResources,
											aResourceId, null);

							final List<TravelItem> aTravelItems = Collections
									.synchronizedList(aTravelContent
											.getTravelItems());
							TravelItem introItem = aTravelContent.getIntroItem();
							if (introItem != null) {
								if (introItem.getTypes() != null
										&& introItem.getTypes().length > 0) {
									// The dialog label is the intro item's first type, or else its
									// headline.
									sorts.add(introItem.getTypes()[0]);
								} else if (introItem.getHeadline() != null) {
									sorts.add(introItem.getHeadline());
								}
								selectionMapping.add(i);
							}

							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									// Sets the icon name that initPois later resolves to a
									// drawable; the shared items are changed in place.
									aTravelItem.setIcon("pinn_"
											+ aResourceName);
									aLocationAwareItems[i].add(aTravelItem);
								}
							}
						}
					}
					// Multi-choice starts with every row checked; single-choice checks only row 0,
					// so three rows give [true, false, false].
					_selections = new boolean[sorts.size()];
					for (int y = 0; y < _selections.length; y++) {
						if (!singleSelect) {
							_selections[y] = true;
						} else {
							if (y == 0) {
								_selections[y] = true;
							} else {
								_selections[y] = false;
							}
						}
					}
				} else {

					aLocationAwareItems = new ArrayList[1];
					aLocationAwareItems[0] = new ArrayList<TravelItem>();

					if (mPoiContent.hasLocation()) {
						mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
						aLocationAwareItems[0].add(mPoiContent);

					}

				}
			} else {
				aLocationAwareItems = new ArrayList[1];
				aLocationAwareItems[0] = new ArrayList<TravelItem>();

				if (mPoiContent.hasLocation()) {
					mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);

				}

			}
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),
					"failed to load around resources", ex);
			aLocationAwareItems = new ArrayList[1];
			aLocationAwareItems[0] = new ArrayList<TravelItem>();
			// Categories collected before the failure are dropped, as their lists are.
			sorts = new Vector<String>();
			selectionMapping = new Vector<Integer>();
			_selections = new boolean[0];

		}
		return aLocationAwareItems;
	}

	/**
	 * Reads the same lists as loadAllWithLocation without touching sorts, selectionMapping or
	 * _selections. It does not first test that the first name resolves, so names that do not
	 * resolve just yield empty lists.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(
			final Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;
		try {
			if (mPoiContent.getContents() != null) {
				String[] aPoiResources = mPoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];
				for (int i = 0; i < aPoiResources.length; i++) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections
							.synchronizedList(new ArrayList<TravelItem>());

					int aResourceId = SearchItems.getResourceIdentifier(
							pResources, aResourceName, getPackageName());
					if (aResourceId != 0) {
						final TravelContent aTravelContent = TravelContentRepository
								.readContent(this, pResources, aResourceId,
										null);

						final List<TravelItem> aTravelItems = Collections
								.synchronizedList(aTravelContent
										.getTravelItems());

						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon("pinn_"
										+ aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}

			} else {

				aLocationAwareItems = new ArrayList[1];
				aLocationAwareItems[0] = new ArrayList<TravelItem>();

				if (mPoiContent.hasLocation()) {
					mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);

				}

			}
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),
					"failed to load around resources", ex);
			aLocationAwareItems = new ArrayList[1];
			aLocationAwareItems[0] = new ArrayList<TravelItem>();

		}
		return aLocationAwareItems;
	}

	boolean isMyLocationAvailable() {
		return mMyLocation != null && mMyLocation.getMyLocation() != null;
	}

	/**
	 * Builds the filter dialog from sorts. Single-choice mode preselects the first checked row, or
	 * row 0 when none is checked; multi-choice mode hands _selections to the dialog, which toggles
	 * it directly. OK leads to initRefresh.
	 */
	public void onClick(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.filter));
		String[] aSortNames = sorts.toArray(new String[sorts.size()]);
		int y = 0;
		if (singleSelect) {
			for (int i = 0; i < _selections.length; i++) {
				if (_selections[i]) {
					y = i;
					break;
				}
			}
			builder.setSingleChoiceItems(aSortNames, y, this);
		} else {
			builder.setMultiChoiceItems(aSortNames, _selections, this);
		}

		builder.setPositiveButton("OK", this);

		AlertDialog alert = builder.create();

		alert.show();

	}

	private void initFilter(final Activity pActivity, final View pView) {

		View aFilterView;

		aFilterView = pView.findViewById(R.id.button_filter);
		aFilterView.setVisibility(View.VISIBLE);
		ImageButton aButton;
		aButton = (ImageButton) pView.findViewById(R.id.button_filter);
		final int aIdentifier;

		// Single-choice starts with the filter_on icon because only the first category is shown;
		// multi-choice starts with filter_off because every category is.
		if (singleSelect) {
			aIdentifier = getApplicationContext().getResources()
					.getIdentifier("filter_on", "drawable", getPackageName());
		} else {
			aIdentifier = getApplicationContext().getResources()
					.getIdentifier("filter_off", "drawable", getPackageName());
		}
		Log.d("Identifier", " " + aIdentifier);
		aButton.setImageDrawable(getApplicationContext().getResources()
				.getDrawable(aIdentifier));

		aButton.setOnClickListener(this);
		aFilterView.setOnClickListener(this);

	}

	/**
	 * Shows filter_on when any row is unchecked, and filter_off otherwise. For example, [true,
	 * false] gives filter_on, while an empty array gives filter_off.
	 */
	private void changeFilterIcon(final Activity pActivity, final View pView) {
		boolean filter = false;
		for (int i = 0; i < _selections.length; i++) {
			if (!_selections[i]) {
				filter = true;
			}
		}
		if (filter == true) {
			View aFilterView;

			aFilterView = pView.findViewById(R.id.button_filter);
			aFilterView.setVisibility(View.VISIBLE);
			ImageButton aButton;
			aButton = (ImageButton) pView.findViewById(R.id.button_filter);
			final int aIdentifier;
			aIdentifier = getApplicationContext().getResources()
					.getIdentifier("filter_on", "drawable", getPackageName());
			Log.d("Identifier", " " + aIdentifier);
			aButton.setImageDrawable(getApplicationContext().getResources()
					.getDrawable(aIdentifier));
		} else {
			View aFilterView;

			aFilterView = pView.findViewById(R.id.button_filter);
			aFilterView.setVisibility(View.VISIBLE);
			ImageButton aButton;
			aButton = (ImageButton) pView.findViewById(R.id.button_filter);
			final int aIdentifier;
			aIdentifier = getApplicationContext().getResources()
					.getIdentifier("filter_off", "drawable", getPackageName());
			Log.d("Identifier", " " + aIdentifier);
			aButton.setImageDrawable(getApplicationContext().getResources()
					.getDrawable(aIdentifier));
		}

	}

	public void onClick(final DialogInterface dialog, final int which) {
		Log.d("which", " " + which);
		// Any value other than DialogInterface.BUTTON_POSITIVE is a tapped row index from the
		// single-choice list, which becomes the only selected category.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			singleChoiceChoosed = which;
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}
			// For example, tapping row 2 of three gives [false, false, true]. The map is not
			// redrawn until OK is pressed.
			_selections[singleChoiceChoosed] = true;

		} else {
			initRefresh();
		}
	}

	/**
	 * Nothing to do, since the multi-choice dialog writes each toggle into _selections itself.
	 */
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	/**
	 * Click handler that opens OfflineVectorSettingsActivity.
	 */
	public void onOfflineClick(View v) {
		final Intent aIntent = new Intent(this,
				OfflineVectorSettingsActivity.class);
		startActivity(aIntent);

	}

	public void onCenterClick(final View v) {
		showPoiLocation();
	}

	public void onLocationCenterClick(final View v) {
		showMyLocation();
	}

	@Override
	protected void onResume() {
		if (mMyLocation != null) {
			// Turns location updates back on after onPause switched them off.
			mMyLocation.enableMyLocation();
		} else {
			Log.d("TOC", "GPSBUG " + mMyLocation);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
		}

		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (aLocationManager != null) {
			// MyLocationOverlay is a LocationListener, so it is also removed from the system
			// LocationManager directly.
			aLocationManager.removeUpdates(mMyLocation);
		}
		super.onDestroy();
	}
}
