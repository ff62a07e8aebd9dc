/*
 * Shows TravelItem lists as marker overlays on an osmdroid map drawn from the offline package,
 * with a category filter in the options menu. onCreate takes the item from the intent and
 * onCreateView builds the map view. onViewCreated then posts initPois and onPoisLoaded to the UI
 * thread. initPois loads the lists once through loadPois and puts up one PoiOverlay for each list
 * that isShown allows. loadPois also fills sorts, selectionMapping and _selections; the filter
 * dialog edits them, and initPois reads them again on OK. Subclasses override loadPois, isShown,
 * getMarkerName, onPoisLoaded and the tap hooks to reuse the same map.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.wellatix.android.guide.NearMeMapActivity;
import com.wellatix.android.guide.OfflineVectorSettingsActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.dialogs.OfflineVectorSettingsDialogActivity;
import com.wellatix.android.guide.dialogs.TravelDetailActivity_Dialog;
import com.wellatix.android.guide.map.offmaps.LibOSMTileSource;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.PoiItemizedOverlay;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Offline (osmdroid, Mapsforge file) form of PoiMapFragmentOnline: the located items of the
 * TravelItem's content lists as markers, one overlay per list, with the category filter. The other
 * offline map fragments extend it and replace the loading, the menu and the tap handling.
 */
public class PoiMapFragmentOffline extends Fragment implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

	/**
	 * The intent holding "tlc.travelitem"; the activity's unless set before onCreate.
	 */
	Intent intent;
	/**
	 * Item whose contents are drawn; it is read from "tlc.travelitem" only if no item was set
	 * before onCreate.
	 */
	TravelItem mPoiContent;
	MapView mMapView;
	private MyLocationOverlay mMyLocation;
	private ResourceProxy mResourceProxy;
	/**
	 * One list per content resource, in the order of the contents.
	 */
	List<TravelItem>[] aPois;
	/**
	 * Marker overlays now on the map, kept so that initPois can take them off again.
	 */
	private final List<PoiOverlay> mOverlays = new ArrayList<PoiOverlay>();
	/**
	 * The item whose marker was tapped or whose balloon was opened last.
	 */
	TravelItem mSelectedItem;
	/**
	 * Smallest zoom of the offline package, the zoom zoomToAll sets before it fits the span.
	 */
	int mMinZoom;

	/**
	 * True when the item's first type is "single": the filter then shows one category at a time.
	 */
	boolean singleSelect = false;
	/**
	 * One flag per entry of sorts; selectionMapping.get(k) is the list index flag k controls.
	 */
	boolean[] _selections;
	/**
	 * Filter names, one per content whose intro item has a type or headline; null until loadPois
	 * fills them, and after it fails, which turns the filter dialog off.
	 */
	Vector<String> sorts;
	Vector<Integer> selectionMapping;
	private MenuItem menu_filter;

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		// Needed for the map and filter actions to reach onCreateOptionsMenu.
		setHasOptionsMenu(true);
		if (intent == null) {
			intent = getActivity().getIntent();
		}
		// Without extras and without a preset item, mPoiContent stays null and loadPois yields one
		// empty list.
		if (mPoiContent == null && intent.getExtras() != null) {
			mPoiContent = (TravelItem) intent.getExtras().get("tlc.travelitem");
		}
		if (getActivity() instanceof PoiMapFragmentActivity) {
			getActivity().setTitle(R.string.m_desc_maps);
		}
		if (mPoiContent != null && mPoiContent.getTypes() != null && mPoiContent.getTypes()[0] != null && mPoiContent.getTypes()[0].equals("single")) {
			singleSelect = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mResourceProxy = new DefaultResourceProxyImpl(getActivity());
		// Index 0 of the zoom levels is the minimum, as in createMapView.
		mMinZoom = OfflineVectorSettingsActivity.getZoomLevels(getActivity())[0];
		mMapView = createMapView(getActivity());
		mMyLocation = new MyLocationOverlay(getActivity(), mMapView);
		mMapView.getOverlays().add(mMyLocation);
		return mMapView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Activity aActivity = getActivity();
		aActivity.setProgressBarIndeterminateVisibility(true);
		// The thread only posts back: the overlays are built on the UI thread once the view is in
		// place.
		new Thread(new Runnable() {
			public void run() {
				aActivity.runOnUiThread(new Runnable() {
					public void run() {
						// The view may be destroyed before this runs; onDestroyView sets mMapView
						// to null, and then nothing is built.
						if (mMapView != null) {
							initPois();
							onPoisLoaded();
						}
						// The progress indicator is cleared either way.
						aActivity.setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate").start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMyLocation != null) {
			mMyLocation.enableMyLocation();
			mMyLocation.enableCompass();
		}
	}

	@Override
	public void onPause() {
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The tile cache is freed and the provider detached before the view is dropped. mOverlays
		// is cleared as well, so a later initPois finds nothing stale to remove. aPois is kept, so
		// a new view reuses the loaded lists.
		mMapView.getTileProvider().clearTileCache();
		mMapView.getTileProvider().detach();
		mMapView.getOverlays().clear();
		mOverlays.clear();
		mMapView = null;
		mMyLocation = null;
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_poi_map, menu);
		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.map_offline));
		menu_filter = menu.findItem(R.id.menu_filter);
		// The icon reflects any _selections already loaded; before loading, changeFilterIcon does
		// nothing.
		changeFilterIcon();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_map_settings) {
			showMapSettings();
		} else if (item.getItemId() == R.id.menu_filter && sorts != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.filter));
			String[] aNames = sorts.toArray(new String[sorts.size()]);
			if (singleSelect) {
				// The single-choice dialog preselects the first checked category, or row 0 if none
				// is checked.
				int y = 0;
				for (int i = 0; i < _selections.length; i++) {
					if (_selections[i]) {
						y = i;
						break;
					}
				}
				builder.setSingleChoiceItems(aNames, y, this);
			} else {
				// The dialog writes the checks straight into _selections.
				builder.setMultiChoiceItems(aNames, _selections, this);
			}
			// OK reaches onClick(dialog, which) with BUTTON_POSITIVE, which redraws the markers.
			builder.setPositiveButton("OK", this);
			builder.create().show();
		} else if (item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Each check changes _selections at once; the markers change only on OK.
		_selections[which] = isChecked;
	}

	/**
	 * A row of the single-choice list becomes the only category shown; OK (-1) redraws.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Rows of the single-choice list arrive with their index, 0 or more, so any value but the
		// positive button selects row which: with three rows, which 1 gives {false, true, false}.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = i == which;
			}
		} else {
			initPois();
			changeFilterIcon();
		}
	}

	private void changeFilterIcon() {
		// Nothing to update before the menu exists or before the filter is loaded.
		if (menu_filter == null || _selections == null) {
			return;
		}
		boolean filter = false;
		for (boolean aSelected : _selections) {
			// filter_on shows as soon as one category is off: {true, false} gives filter_on, while
			// all true gives filter_off.
			filter |= !aSelected;
		}
		menu_filter.setIcon(filter ? R.drawable.filter_on : R.drawable.filter_off);
	}

	void showMapSettings() {
		startActivity(new Intent(getActivity(), OfflineVectorSettingsDialogActivity.class));
	}

	/**
	 * Replaces the marker overlays by one per shown, non-empty list; the lists are loaded once.
	 */
	void initPois() {
		// Later calls, such as the one after the filter's OK, reuse the loaded lists.
		if (aPois == null) {
			aPois = loadPois();
		}
		for (PoiOverlay aOverlay : mOverlays) {
			// Balloons are closed before their overlays go, so none stays open over a hidden
			// marker.
			aOverlay.hideBalloon();
			mMapView.getOverlays().remove(aOverlay);
		}
		mOverlays.clear();
		for (int i = 0; i < aPois.length; i++) {
			// Empty lists get no overlay, which also keeps get(0) in getMarkerName from running on
			// an empty list.
			if (aPois[i].size() > 0 && isShown(i)) {
				Drawable aMarker = NearMeMapActivity.getMarker(getActivity(), getMarkerName(aPois[i]));
				PoiOverlay aOverlay = new PoiOverlay(getActivity(), aMarker, mMapView, aPois[i], mResourceProxy);
				// The balloon sits above the marker image, offset by its height.
				aOverlay.setBalloonBottomOffset(aMarker.getIntrinsicHeight());
				mOverlays.add(aOverlay);
				mMapView.getOverlays().add(aOverlay);
			}
		}
		mMapView.invalidate();
	}

	/**
	 * One list per content resource with its located items, their icon set to "pinn_<resource>";
	 * the filter entries come from the resources' intro items. If the first content is no
	 * resource, the item itself is the only POI.
	 */
	@SuppressWarnings("unchecked")
	List<TravelItem>[] loadPois() {
		try {
			// The contents are read as resource lists only when the first content names a
			// resource; otherwise the item itself is the POI.
			if (mPoiContent != null && mPoiContent.getContents() != null
					&& SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getActivity().getPackageName()) != 0) {
				String[] aPoiResources = mPoiContent.getContents();
				List<TravelItem>[] aLocationAwareItems = new List[aPoiResources.length];
				sorts = new Vector<String>();
				selectionMapping = new Vector<Integer>();
				for (int i = 0; i < aPoiResources.length; i++) {
					aLocationAwareItems[i] = new ArrayList<TravelItem>();
					// A name without a resource leaves its list empty and gives no filter entry.
					int aResourceId = SearchItems.getResourceIdentifier(getResources(), aPoiResources[i], getActivity().getPackageName());
					if (aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), getResources(), aResourceId, null);
						TravelItem introItem = aTravelContent.getIntroItem();
						if (introItem != null && (introItem.getTypes() != null && introItem.getTypes().length > 0 || introItem.getHeadline() != null)) {
							// The filter name is the intro item's first type, else its headline.
							// Take contents a, b and c where only b lacks such an intro item: they
							// give two names and selectionMapping [0, 2], so list 1 is always
							// shown.
							sorts.add(introItem.getTypes() != null && introItem.getTypes().length > 0 ? introItem.getTypes()[0] : introItem.getHeadline());
							selectionMapping.add(i);
						}
						for (TravelItem aTravelItem : aTravelContent.getTravelItems()) {
							if (aTravelItem.hasLocation()) {
								// Every located item is given its list's marker name, "pinn_" plus
								// the resource name, which getMarkerName reads back.
								aTravelItem.setIcon("pinn_" + aPoiResources[i]);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}
				// Multiple choice starts with every category on, single choice with the first.
				_selections = new boolean[sorts.size()];
				for (int y = 0; y < _selections.length; y++) {
					_selections[y] = !singleSelect || y == 0;
				}
				return aLocationAwareItems;
			}
			// One list holding the item itself if it has a location, else an empty one.
			List<TravelItem>[] aLocationAwareItems = new List[] { new ArrayList<TravelItem>() };
			if (mPoiContent != null && mPoiContent.hasLocation()) {
				// The icon gets the same "pinn_" prefix as the resource markers.
				mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
			}
			return aLocationAwareItems;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
			// Categories collected before the failure are dropped, as their lists are: no filter.
			sorts = null;
			selectionMapping = null;
		}
		// Also reached after any failure: one empty list, so nothing is drawn and zoomToAll falls
		// back to the town.
		return new List[] { new ArrayList<TravelItem>() };
	}

	/**
	 * A lone single item, a list without filter entry and a list whose entry is on are shown.
	 */
	boolean isShown(int pIndex) {
		// A lone list of one item is shown whatever the filter says; otherwise indexOf maps the
		// list to its flag. With selectionMapping [0, 2] and _selections {true, false}, list 2 is
		// hidden and lists 0 and 1 are shown.
		return aPois.length == 1 && aPois[0].size() == 1 || selectionMapping == null || selectionMapping.indexOf(pIndex) == -1
				|| _selections[selectionMapping.indexOf(pIndex)];
	}

	String getMarkerName(List<TravelItem> pPois) {
		return pPois.get(0).getIcon();
	}

	/**
	 * Fits the map to the loaded items (or centres it on the town) and draws a tour's route.
	 */
	void onPoisLoaded() {
		// zoomToAll runs first, so a tour's route, drawn afterwards, sets the final zoom and
		// centre.
		zoomToAll();
		if (mPoiContent != null && mPoiContent.getContents() != null && mPoiContent.getScreentype() != null
				&& ScreenType.valueOf(mPoiContent.getScreentype()) == ScreenType.menu_screen_map_tour) {
			initRoute();
		}
	}

	void zoomToAll() {
		// A map with no located item is centred on the town instead, at its current zoom.
		if (mMapView != null && aPois != null && !zoomToAll(mMapView, aPois, mMinZoom)) {
			centerOnLage(getActivity(), mMapView);
		}
	}

	/**
	 * Zooms to pZoom and centres the map on the item, without opening its balloon.
	 */
	void showPoint(TravelItem pItem, int pZoom) {
		if (mMapView != null && pItem.hasLocation()) {
			mMapView.getController().setZoom(pZoom);
			// GeoPoint takes microdegrees: latitude 48.137 becomes 48137000.
			mMapView.getController().animateTo(new GeoPoint((int) (pItem.getLatitude() * 1E6), (int) (pItem.getLongitude() * 1E6)));
		}
	}

	/**
	 * Opens the balloon of the marker with the item's headline, as the online maps match markers.
	 */
	boolean showBalloon(TravelItem pItem) {
		for (PoiOverlay aOverlay : mOverlays) {
			// The first overlay holding a match opens its balloon and ends the search.
			if (aOverlay.showBalloon(pItem)) {
				mSelectedItem = pItem;
				return true;
			}
		}
		return false;
	}

	void onPoiTap(TravelItem pItem) {
		mSelectedItem = pItem;
	}

	/**
	 * Like the online fragment, a balloon opens the detail dialog.
	 */
	void onPoiBalloonTap(TravelItem pItem) {
		Intent aIntent = new Intent(getActivity(), TravelDetailActivity_Dialog.class);
		aIntent.putExtra("tlc.travelitem", pItem);
		aIntent.putExtra("tlc.title", pItem.getCat());
		getActivity().startActivity(aIntent);
	}

	/**
	 * Draws the GPX track of the item's asset file and centres on its start.
	 */
	private void initRoute() {
		RoutePathOverlay aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), getActivity());
		GeoPoint aStart = null;
		try {
			// The GPX file is opened from the assets under the item's filename; the lat and lon
			// attributes of every trkpt element become route points, in file order.
			NodeList aTrackPoints = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getResources().getAssets().open(mPoiContent.getFilename()))
					.getElementsByTagName("trkpt");
			for (int i = 0; i < aTrackPoints.getLength(); i++) {
				NamedNodeMap nm = aTrackPoints.item(i).getAttributes();
				GeoPoint aPoint = new GeoPoint((int) (Double.valueOf(nm.getNamedItem("lat").getNodeValue()) * 1E6),
						(int) (Double.valueOf(nm.getNamedItem("lon").getNodeValue()) * 1E6));
				aPathOverlay.addPoint(aPoint);
				// The first point is the start the map centres on.
				if (aStart == null) {
					aStart = aPoint;
				}
			}
		} catch (Exception e) {
			// Points read before a failure are kept and still drawn.
			Log.e(getClass().getName(), "failed to read route " + mPoiContent.getFilename(), e);
		}
		// No overlay is added unless at least one point was read; zoom 16 then replaces the zoom
		// set by zoomToAll.
		if (aStart != null) {
			mMapView.getOverlays().add(aPathOverlay);
			mMapView.getController().setZoom(16);
			mMapView.getController().setCenter(aStart);
		}
	}

	/**
	 * A TmMapView on the offline package, limited to its zoom levels: the Mapsforge file, or
	 * without one the libosmscout map, as in PoiMapActivityOffline.
	 */
	public static TmMapView createMapView(Context pContext) {
		File aMapFile = OfflineVectorSettingsActivity.getMapFile(pContext);
		int[] aZoomLevels = OfflineVectorSettingsActivity.getZoomLevels(pContext);
		TmMapView aMapView = new TmMapView(pContext, aMapFile.getAbsolutePath());
		// Mapsforge renders the map file when it exists; without it, a LibOSMTileSource serves
		// tiles within the package's zoom range.
		if (aMapFile.exists()) {
			MapsforgeOSMTileSource aTileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge");
			aTileSource.setMapFile(aMapFile.getAbsolutePath());
			aMapView.setTileSource(aTileSource);
		} else {
			aMapView.setTileSource(new LibOSMTileSource("Wellatix-LibOSM", aZoomLevels[0], aZoomLevels[1]));
		}
		// Zoom level index 0 is the minimum and index 1 the maximum, for both sources.
		aMapView.setMinZoomLevel(aZoomLevels[0]);
		aMapView.setMaxZoomLevel(aZoomLevels[1]);
		aMapView.setBuiltInZoomControls(true);
		aMapView.setMultiTouchControls(true);
		// Starting zoom until zoomToAll or a route sets another.
		aMapView.getController().setZoom(12);
		return aMapView;
	}

	/**
	 * Centres the map on the items of all lists, at pZoom or, once the view has a size, at the zoom
	 * that fits them.
	 * 
	 * @return false if no item has a location
	 */
	public static boolean zoomToAll(MapView pMapView, List<TravelItem>[] pPois, int pZoom) {
		// Bounds in microdegrees; they stay inverted, with min above max, when no item has a
		// location, and the next check detects that.
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (List<TravelItem> aPois : pPois) {
			for (TravelItem aItem : aPois) {
				if (aItem.hasLocation()) {
					minLat = Math.min(minLat, (int) (aItem.getLatitude() * 1E6));
					maxLat = Math.max(maxLat, (int) (aItem.getLatitude() * 1E6));
					minLon = Math.min(minLon, (int) (aItem.getLongitude() * 1E6));
					maxLon = Math.max(maxLon, (int) (aItem.getLongitude() * 1E6));
				}
			}
		}
		if (minLat > maxLat) {
			return false;
		}
		MapController mc = pMapView.getController();
		// pZoom and the centre are set first, so a view not yet measured, or items on one point or
		// one line, still end up centred at pZoom.
		mc.setZoom(pZoom);
		// The centre is the midpoint of the bounds: latitudes 48100000 and 48300000 give 48200000.
		mc.setCenter(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
		// zoomToSpan needs a measured view and a non-zero span in both directions; otherwise pZoom
		// stays.
		if (pMapView.getWidth() > 0 && pMapView.getHeight() > 0 && maxLat > minLat && maxLon > minLon) {
			mc.zoomToSpan(maxLat - minLat, maxLon - minLon);
		}
		return true;
	}

	/**
	 * Centres the map on the first item of R.raw.lage, the guide's town.
	 */
	public static void centerOnLage(Context pContext, MapView pMapView) {
		try {
			// Any failure, an empty R.raw.lage included, is logged and leaves the map where it
			// was.
			TravelItem aItem = TravelContentRepository.readContent(pContext.getResources(), R.raw.lage, null).getTravelItems().get(0);
			pMapView.getController().setCenter(new GeoPoint((int) (aItem.getLatitude() * 1E6), (int) (aItem.getLongitude() * 1E6)));
		} catch (Exception e) {
			Log.e(PoiMapFragmentOffline.class.getName(), "failed to read lage", e);
		}
	}

	/**
	 * Marker overlay that reports marker and balloon taps to the fragment and opens balloons for
	 * items.
	 */
	class PoiOverlay extends PoiItemizedOverlay {

		PoiOverlay(Context pContext, Drawable pMarker, MapView pMapView, List<TravelItem> pPois, ResourceProxy pResourceProxy) {
			super(pContext, pMarker, pMapView, pPois, pResourceProxy);
		}

		@Override
		protected boolean onTap(int pIndex) {
			// The base tap handling runs first, then the fragment is told which item was tapped.
			boolean aResult = super.onTap(pIndex);
			onPoiTap(mPois.get(pIndex));
			return aResult;
		}

		@Override
		protected boolean onBalloonTap(int pIndex) {
			// Returning true marks the balloon tap as handled.
			onPoiBalloonTap(mPois.get(pIndex));
			return true;
		}

		boolean showBalloon(TravelItem pItem) {
			for (int i = 0; i < mPois.size(); i++) {
				// Items are matched by headline, not by identity, so an equal item from another
				// load also matches; items without a headline never match.
				if (mPois.get(i).getHeadline() != null && mPois.get(i).getHeadline().equals(pItem.getHeadline())) {
					// super.onTap opens the balloon without going through this class's onTap, so
					// onPoiTap does not run and the caller sets mSelectedItem instead.
					super.onTap(i);
					return true;
				}
			}
			return false;
		}
	}
}
