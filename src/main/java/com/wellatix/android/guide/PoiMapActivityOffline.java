/*
 * Shows a travel item's points of interest, and for tour screens a recorded track, on an offline
 * osmdroid map, with a footer filter that chooses which POI categories are drawn. onCreate reads
 * the item from the intent and calls init, which builds the footer and map and then posts
 * initPois, showPoiLocation and initRoute to the UI thread. loadAllWithLocation returns one POI
 * list per content resource and fills sorts, selectionMapping and _selections. The filter dialog
 * edits _selections, and initRefresh then rebuilds the overlays from it. mPoiLocation holds the
 * overlay that later centring and zooming use.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.map.offmaps.BalloonItemizedOverlay;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFactory;

import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PoiMapActivityOffline extends OpenStreetMapActivity implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
	/**
	 * Device position and compass overlay; created in initMap, enabled in onResume, and disabled
	 * in onPause and onDestroy.
	 */
	private MyLocationOverlay 		mMyLocation;
	/**
	 * The last non-empty POI overlay built by initPois or initPoisRefresh; showPoiLocation and
	 * zoomToAll work on it.
	 */
	private PoiItemizedOverlay      mPoiLocation;
	/**
	 * Item from the intent extra. Its contents name the POI resources, a first type of "single"
	 * switches on single selection, and its filename names the track asset.
	 */
	private TravelItem 				mPoiContent;

	/**
	 * Category names shown in the filter dialog, one per content resource that has an intro item.
	 */
	private Vector<String> sorts ;
	/**
	 * Checked state for each entry in sorts. The multi-choice dialog edits it in place, and the
	 * POI loops read it through selectionMapping.
	 */
	boolean[] _selections;
	private boolean singleSelect=false;
		
	/**
	 * Maps each position in sorts back to an index in the contents array. Example: contents
	 * {a,b,c} where only a and c have intro items give {0,2}, so category c is read from
	 * _selections[1] and b has no filter entry.
	 */
	private Vector<Integer> selectionMapping;

	/**
	 * Lock that POI and route building take around their changes to the map's overlay list.
	 */
	private Object Monitor = new Object();

	View footerView;
	/**
	 * Index of the last single-choice tap in the filter dialog.
	 */
	private int singleChoiceChoosed;

	/**
	 * Track overlay. It is non-null only after initRoute, and only then does initRefresh re-add
	 * it.
	 */
	PathOverlay aPathOverlay; 

	private ITileSource renderer_;
	private double[] bounds = {1.694, 104.241, 1.032, 103.429};

	/**
	 * Ids matched in onOptionsItemSelected.
	 */
	private static final int MENU_MYLOCATION = Menu.FIRST;
	private static final int MENU_POILOCATION = Menu.FIRST + 1;
	private MapView aMapView;
	
	@Override
	protected void onResume() {
		Log.d("PoiMapActivityOffline", "Offmap activity onResume");
		// Restarts the location updates that onPause stops; the compass is not turned back on
		// here.
		if (mMyLocation != null) {
			mMyLocation.enableMyLocation();
		}
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    // Sends an analytics screen view named after the title, which onCreate sets to the maps
	    // string.
	    if (getTitle() != null) {
	        EasyTracker.getInstance().setContext(getApplicationContext());
	        EasyTracker.getTracker().sendView((String) getTitle());
	    }
	}
	
	@Override
	protected void onDestroy() {
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy");
		// Teardown runs in order: tile cache, then tile provider, then route points and overlay
		// list, then the references. aMapView is nulled only after every call that needs it.
		aMapView.getTileProvider().clearTileCache();
		Log.d("PoiMapActivityOffline", "Offmap activity onDestroy - clearTileCache");
		aMapView.getTileProvider().detach();
		if (aPathOverlay != null) {
			aPathOverlay.clearPath();
			aPathOverlay = null;
		}
		
		aMapView.getOverlays().clear();

		if (aOffmapSource != null) {
			aOffmapSource = null;
			
		}
		aMapView = null;
		System.gc();

		// mMyLocation is still referenced here, so location can be switched off after the map is
		// released.
		if (mMyLocation != null) {
			mMyLocation.disableCompass();
			mMyLocation.disableMyLocation();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TDG", "mMyLocation is null");
		}
		super.onDestroy();		
	}
	
	@Override
	protected void onPause() {
		// Stops location, compass and following while the activity is not in the foreground.
		if (mMyLocation != null) {
			mMyLocation.disableMyLocation();
			mMyLocation.disableCompass();
			mMyLocation.disableFollowLocation();
		} else {
			Log.d("TOC", "mMyLocation is null");
		}

		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle pIcicle) 
	{
		super.onCreate(pIcicle);
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate");
		
		// Window features must be requested before content is set, and init calls setContentView
		// at the end of onCreate, so both requests come first.
		if (getString(R.string.hide_title).equals("yes")){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// The intent must carry extras holding a TravelItem under this key.
		mPoiContent = (TravelItem)getIntent().getExtras().get("tlc.travelitem");
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);

		// A first type of "single" turns the filter into a single-choice list, where one category
		// is drawn at a time.
		if (mPoiContent.getTypes()!=null && mPoiContent.getTypes()[0] != null && mPoiContent.getTypes()[0].equals("single")){
			singleSelect = true;
		}
		
		// Runs for API levels above Honeycomb's. getActionBar can still return null, for example
		// when the title bar was removed above, hence the check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ) {
			if (getActionBar() != null) {
				getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
				// setHomeButtonEnabled exists from API 14.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) getActionBar().setHomeButtonEnabled(true);        
				// Up presses arrive in onOptionsItemSelected as android.R.id.home.
				getActionBar().setDisplayHomeAsUpEnabled(true);				
			}
		}
		
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate-ende");
		
		init();		
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu pMenu)
	{
		// The my-location entry is added only if a fix exists when the menu is created.
		if (isMyLocationAvailable()) {
				pMenu.add(0, MENU_MYLOCATION, 0, R.string.m_desc_mylocation).setIcon(android.R.drawable.ic_menu_mylocation);
		}
			pMenu.add(0, MENU_POILOCATION, 1, R.string.m_desc_poilocation).setIcon(android.R.drawable.ic_menu_myplaces);

		return super.onCreateOptionsMenu(pMenu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The two own items report true; any other item takes the superclass's answer.
		boolean aResult = true;
		
		switch (item.getItemId()) {
		case MENU_MYLOCATION:
			showMyLocation();
			break;
		case MENU_POILOCATION:
			showPoiLocation();
			break;
			
		default:
			// Home goes to FooterHelper.showHome and is still passed on to the superclass.
			if (item.getItemId() == android.R.id.home) {
				FooterHelper.showHome(this);
			}
			aResult = super.onOptionsItemSelected(item);
			break;
		}

		return aResult;
	}
	
	void init() {
		Log.d("PoiMapActivityOffline", "Offmap activity init-start");
		// The spinner stays on until the posted POI work below finishes.
		setProgressBarIndeterminateVisibility(true);
		setContentView(R.layout.map_main_off);
        
        initFooter();
        
        initMap();
		
		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
				
		// The thread only posts the work back with runOnUiThread. initPois and the rest therefore
		// run on the UI thread after the current pass through onCreate, when the content view and
		// map already exist.
		Thread thread = new Thread(new Runnable() {
		    public void run() {
				PoiMapActivityOffline.this.runOnUiThread(new Runnable() {
					public void run() {
						// initPois must come first because it sets mPoiLocation, which
						// showPoiLocation reads.
						initPois();
				        showPoiLocation();	
				        // A route is drawn only for items with contents whose screen type is
				        // menu_screen_map_tour. valueOf throws for a screen type name that
				        // ScreenType lacks.
				        if (mPoiContent.getContents() != null && mPoiContent.getScreentype()!=null && (ScreenType.valueOf(mPoiContent.getScreentype()) == ScreenType.menu_screen_map_tour)) {
				        	initRoute();
				        }
				        setProgressBarIndeterminateVisibility(false);
					}     	    	
				});
		    }
		  }, "Loading and calculate");

		  thread.start();
		 
		  Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}
	
	
	/**
	 * Rebuilds the overlays after the filter dialog's OK, keeping _selections as the user left
	 * them. It uses the same post-to-UI-thread pattern as init.
	 */
	void initRefresh()
	{	
		List<Overlay> overlays=aMapView.getOverlays();
		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay)overlay).hideBalloon();
			}
		}
		
		
		// Balloons are hidden first so none stays visible once its overlay is removed. Clearing
		// also drops the route overlay, which initRouteRefresh adds back after the POIs.
		aMapView.getOverlays().clear();
		// The location overlay is re-added before the POIs, so it keeps its place at the start of
		// the list, as in initMap.
		aMapView.getOverlays().add(mMyLocation);
		
		// The footer icon is updated before reloading, from the selections just confirmed.
		changeFilterIcon(this,footerView);
		
		setProgressBarIndeterminateVisibility(true);
				
		Thread thread = new Thread(new Runnable() {
		    public void run() {
				PoiMapActivityOffline.this.runOnUiThread(new Runnable() {
					public void run() {
						// initPoisRefresh needs the selectionMapping built by the first load. The
						// route returns only if initRoute ran before.
						initPoisRefresh();
						if (aPathOverlay != null) {
							initRouteRefresh();
						}
				        setProgressBarIndeterminateVisibility(false);
					}     	    	
				});
		    }
		  }, "Loading and calculate");

		  thread.start();
	}
	

	/**
	 * Inflates one of two footers into the stub: the filter footer or a title-only footer.
	 */
	void initFooter() {
        ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
        View aView;
        

        if (mPoiContent.getContents() != null) {
        	// Filter nur anzeigen, wenn die erste Ressource existiert und es mehr als zwei Contents gibt
        int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getPackageName());

        Log.d("dsf","fsda"+mPoiContent.getContents().length);
        // Example: two resolvable contents still get the title-only footer; the filter needs at
        // least three.
        if (aResId != 0 && mPoiContent.getContents().length > 2) {
        	//Default: Inflate the Filter
			aViewStub.setLayoutResource(R.layout.footer_map_filter);
			aView = aViewStub.inflate();
			// Only the icon and listeners are set here. sorts is filled later by initPois, before
			// the button can be tapped.
			initFilter(this, aView);

			}
        else
        {
        	// Sonst nur den Titel zeigen
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
        }
        }
        else
        {
        	// Wenn keine Contents angezeigt werden nur den Titel zeigen
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
        }

		// Both footer layouts must contain footer_text, since the title is written into it either
		// way.
		TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());

		FooterHelper.adaptHome(this, aView);
		
		// Kept for changeFilterIcon, which finds the filter button in this view.
		footerView=aView;
	}
	
	/**
	 * Reads the track from the asset named by the item's filename. Each trkpt element's lat and
	 * lon attributes become one point, in document order, added to both the overlay and a local
	 * list.
	 */
	synchronized void initRoute()
	{		
		synchronized (Monitor) {
	        aPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), this);
	        List<GeoPoint> aGeoPoints = new ArrayList<GeoPoint>(10);
	        try {
	        	DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		        Document doc = db.parse(new InputSource(getResources().getAssets().open(mPoiContent.getFilename())));
	    	    XPathFactory.newInstance();
	    	    NodeList bounds = doc.getElementsByTagName("bounds");
	    	    if (bounds.getLength() == 1) {
	    	    	NamedNodeMap bnm = bounds.item(0 /* The first and the only Node */).getAttributes();
	    	    	int maxLatE6 = (int)(Double.valueOf(bnm.getNamedItem("maxlat").getNodeValue() ) * 1E6);
	    	    	int minLatE6 = (int)(Double.valueOf(bnm.getNamedItem("minlat").getNodeValue() ) * 1E6);
	    	    	int maxLonE6 = (int)(Double.valueOf(bnm.getNamedItem("maxlon").getNodeValue() ) * 1E6);
	    	    	int minLonE6 = (int)(Double.valueOf(bnm.getNamedItem("minlon").getNodeValue() ) * 1E6);
	    	    }
	    	    NodeList allTrackPoints = doc.getElementsByTagName("trkpt");
		        for (int i = 0; i < allTrackPoints.getLength(); i++) {
		        	NamedNodeMap nm = allTrackPoints.item(i).getAttributes();
		        	String lon = nm.getNamedItem("lon").getNodeValue();
		        	String lat = nm.getNamedItem("lat").getNodeValue();
		            // Degrees become microdegrees for GeoPoint's int constructor: a lat of 1.2903
		            // gives 1290300, and the cast truncates toward zero.
		            GeoPoint aGeoPoint = new GeoPoint((int)(Double.valueOf(lat) * 1E6), (int)(Double.valueOf(lon) * 1E6));
		            aGeoPoints.add(aGeoPoint);
		            aPathOverlay.addPoint(aGeoPoint);
		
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
			aMapView.getOverlays().add(aPathOverlay);
			Log.d("MAPVIEW", "Zoom bevor: " + aMapView.getZoomLevel());
			// Tours open at zoom 16, closer than the 12 that initMap sets.
			aMapView.getController().setZoom(16);
			// The map centres on the first track point, if the asset held one.
			if (!aGeoPoints.isEmpty()) aMapView.getController().setCenter(aGeoPoints.get(0));  		    
			Log.d("MAPVIEW", "Zoom ende: " + aMapView.getZoomLevel());
		}
	}

	
	/**
	 * Re-adds the track overlay that initRefresh cleared. Its points are kept from initRoute and
	 * not read again.
	 */
	synchronized void initRouteRefresh()
	{		
		synchronized (Monitor) {
		aMapView.getOverlays().add(aPathOverlay);
	}
	}

	
	/**
	 * Builds the TmMapView, picks the tile source, adds the location overlay first and places the
	 * map in map_layout. aMapView is set only here, so code that uses it must run after this
	 * method.
	 */
	void initMap()
    {	    	    
	    LinearLayout aMapLayout = (LinearLayout)findViewById(R.id.map_layout);
	    TmMapView mapView = new TmMapView(this, getClass().getName());
	    
	    // liest die Zoomstufen minZoom/maxZoom aus der Konfiguration
	    isOffmap();
			// isOffmap, called above, has already replaced the default zoom range, which the
			// LibOSMTileSource below is built with.
			Log.d("PoiMapActivityOffline", "Offmap isOffline Tile Source MapsforgeOSMTileSource");

		    // Example: if getCode returns "XY", the file is android_map_XY.map inside the map_dir
		    // folder of external storage.
		    File mapFile = new File(Environment.getExternalStorageDirectory() + 
		    		"/" + getString(R.string.map_dir) +
		    		"/" + "android_map_"  + TravelContentRepository.getCode(this) + ".map");
		    MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge");
		    tileSource.setMapFile(mapFile.getAbsolutePath());
		    Log.d("PoiMapActivityOffline", "Offline: mapFile " + mapFile.getAbsolutePath() + ", " + mapFile.exists());
		    // Without a Mapsforge map file the libosmscout map is shown, rendered into osmdroid's tile directory.
		    aOffmapSource = mapFile.exists() ? tileSource : new LibOSMTileSource("Wellatix-LibOSM", minZoom, maxZoom);
		    mapView.setTileSource(aOffmapSource);
		    
			ImageView aOnlineMapButton = (ImageView)findViewById(R.id.btn_online_map);
			// The online-map button is hidden; this screen shows only offline tiles.
			aOnlineMapButton.setVisibility(android.view.View.GONE);

	    mapView.setBuiltInZoomControls(true);
		// Start zoom for non-tour items; showPoiLocation or initRoute move the view afterwards.
		mapView.getController().setZoom(12);
		mapView.setMultiTouchControls(true);

		mMyLocation = new MyLocationOverlay(this, mapView);
		// Added first, so the POI and track overlays added later come after it in the list.
		mapView.getOverlays().add(mMyLocation);
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();

		aMapView = mapView;
		
	    RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
	               ViewGroup.LayoutParams.FILL_PARENT,
	               ViewGroup.LayoutParams.FILL_PARENT);
	    
	    aMapLayout.addView(mapView, aParams);
	    
    }
	
	
	/**
	 * For each content list that passes the filter, picks a marker drawable and adds a
	 * PoiItemizedOverlay to the map. Loading happens inside, so this call also sets sorts and
	 * _selections.
	 */
	synchronized void initPois()
	{
		synchronized (Monitor) {
			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			List<TravelItem>[] aPois = loadAllWithLocation(getResources());
			for(int i = 0; i < aPois.length; ++i) {
				// A list is drawn if the whole result is a single list with one item, if no
				// mapping exists, if the list has no filter category, or if its category is
				// checked. Example: mapping {0,2} with _selections {true,false} draws lists 0 and
				// 1 and skips 2.
				if (aPois.length==1 && aPois[0].size()==1 ||
						(			
								selectionMapping == null ||
								selectionMapping.indexOf(new Integer(i))==-1 || 
								_selections[selectionMapping.indexOf(new Integer(i))])){
					int aIdentifier;
					// Icons were set to "pinn_" plus the resource name during loading. A name with
					// no drawable gives 0, and the code falls back to the drawable named "marker".
					if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null)
						aIdentifier = getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable", getPackageName());
					else
						aIdentifier = 0;
					if (aIdentifier == 0)
						aIdentifier = getApplicationContext().getResources().getIdentifier("marker", "drawable", getPackageName());
					PoiItemizedOverlay aPoiOverlay = null;
					// If no drawable named "marker" is found either, the R.drawable.marker loaded
					// above is used.
					if(aIdentifier != 0) {
						Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);
						aPoiOverlay = new PoiItemizedOverlay(this, aMarker, aMapView, aPois[i], mResourceProxy);
					}
					else {
						aPoiOverlay = new PoiItemizedOverlay(this, aDefaultMarker, aMapView, aPois[i], mResourceProxy);
					}
					// The balloon offset always comes from the default marker's height, whichever
					// marker is drawn.
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());
					// Only overlays with items replace mPoiLocation, so it ends as the last
					// non-empty list drawn.
					if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
						mPoiLocation = aPoiOverlay;
					}
					aMapView.getOverlays().add(aPoiOverlay);
				}
			}
		}
	}

	
	/**
	 * Same as initPois but on the refreshed lists, without the single-POI case, and with
	 * selectionMapping required to be non-null.
	 */
	synchronized void initPoisRefresh()
	{
		
		synchronized (Monitor) {
			Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
			aDefaultMarker.setDither(true);
			aDefaultMarker.setAlpha(200);
			List<TravelItem>[] aPois = loadAllWithLocationRefresh(getResources());
			for(int i = 0; i < aPois.length; ++i) {
				if (
						selectionMapping.indexOf(new Integer(i))==-1 || 
						_selections[selectionMapping.indexOf(new Integer(i))]){
					int aIdentifier;
					if (aPois[i].size() > 0)
						aIdentifier = getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable", getPackageName());
					else
						aIdentifier = 0;
					if (aIdentifier == 0)
						aIdentifier = getApplicationContext().getResources().getIdentifier("marker", "drawable", getPackageName());
					PoiItemizedOverlay aPoiOverlay = null;
					if(aIdentifier != 0) {
						Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);
						aMarker.setDither(true);
						aMarker.setAlpha(200);
						aPoiOverlay = new PoiItemizedOverlay(this, aMarker, aMapView, aPois[i], mResourceProxy);
					}
					else {
						aPoiOverlay = new PoiItemizedOverlay(this, aDefaultMarker, aMapView, aPois[i], mResourceProxy);
					}
					aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getIntrinsicHeight());
					if (aPoiOverlay != null && aPoiOverlay.size() > 0) {
						mPoiLocation = aPoiOverlay;
					}
					aMapView.getOverlays().add(aPoiOverlay);
				}
				
			}
		}
	}

	
	void showMyLocation()
	{		
		// Without a fix nothing happens.
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if(aMyLocation != null) {
			showPoint(aMyLocation);
		}
	}
	
	
	/**
	 * Chooses what to show: all POIs, the single POI, or a fallback position when there are none.
	 */
	synchronized void showPoiLocation()
	{	
		if(mPoiLocation == null || mPoiLocation.size() == 0 || mPoiLocation.getItem(0).getPoint() == null) {
			Log.d("showPoiLocation", "showPoiLocation mPoiLocation is empty, use lage");
			try {
				TravelContent aContent = null;
				// No POI with a point: the map moves to the first item of the raw lage resource.
				// Any failure there is logged, and the view stays put.
				aContent = TravelContentRepository.readContent(getResources(), R.raw.lage, null);
				TravelItem aItem = aContent.getTravelItems().get(0);
				GeoPoint aPoint = new GeoPoint((int)(aItem.getLatitude() * 1e6), (int)(aItem.getLongitude() * 1e6));
				showPoint(aPoint);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Several POIs are fitted into view with zoomToAll; a single one is panned to.
			if (mPoiLocation.size() > 1) {
				zoomToAll();
			} else {
				OverlayItem aFirstPoi = mPoiLocation.getItem(0);
				if (aFirstPoi != null) {
					GeoPoint aPoiLocation = aFirstPoi.getPoint();
					if(aPoiLocation != null) {
						showPoint(aPoiLocation);
					}
				}
			}			
		}
	}


	void zoomToAll() {

		// Passes the configured minimum zoom from isOffmap along with the fit request.
		mPoiLocation.zoomToAll(minZoom);
	}	
	

	void showPoint(GeoPoint pGeoPoint)
	{
		Log.d("OfflineMaps", "Offmaps navigate to: " + pGeoPoint.getLatitudeE6() + " " + pGeoPoint.getLongitudeE6());
		aMapView.getController().animateTo(pGeoPoint);
	}
	

	/**
	 * Returns one list per content resource when the first content resolves, otherwise a single
	 * list. In the first case it also resets the filter state.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(Resources pResources)
	{
		List<TravelItem>[] aLocationAwareItems;
		try {
			if (mPoiContent.getContents()!=null )
		{
			int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getPackageName());
			if( aResId != 0) {
				// Es wird von einem Menue angesprungen, deshalb wird eine Liste von Resources übergeben
				// Bei einem Menue können aber auch mehrere verschiedene Resources übergeben werden
			
				String[] aPoiResources = mPoiContent.getContents();
				// One slot per content, so array indexes line up with contents and with
				// selectionMapping. A name that doesn't resolve leaves an empty list.
				aLocationAwareItems = new List[aPoiResources.length];
				sorts = new Vector<String>();
				selectionMapping = new Vector<Integer>();
				for (int i = 0; i < aPoiResources.length; ++i) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
					int aResourceId  = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());
					if(aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent( this, pResources, aResourceId, null);
						List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
						
						
						// Only resources with an intro item become filter categories, named by the
						// item's first type or else its headline.
						TravelItem introItem = aTravelContent.getIntroItem();
						if (introItem!=null) {
							if (introItem.getTypes() != null && introItem.getTypes().length>0) {
								sorts.add(introItem.getTypes()[0]);
							} else if (introItem != null && introItem.getHeadline() != null) {
								sorts.add(introItem.getHeadline());
							}
							selectionMapping.add(Integer.valueOf(i));
						}

						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								// Example: items from resource "hotels" get icon "pinn_hotels",
								// which initPois then looks up as a drawable.
								aTravelItem.setIcon("pinn_" + aResourceName);
								
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
					
				}
			
			// Initial selection: all categories on, or with singleSelect only the first. Three
			// categories with single select give {true,false,false}.
			_selections= new boolean[sorts.size()];
				for (int y = 0; y < _selections.length; y++) {
					if (!singleSelect){
						_selections[y]=true;
					} else if (y==0){
						_selections[y]=true;						
					} else{
						_selections[y]=false;
					}
					
				}
				return aLocationAwareItems;
			}
		}

				// Reached with no contents or an unresolvable first content; the item itself
				// becomes the only POI if it has a location. sorts and selectionMapping are not
				// set here, so on a first load they stay null and initPois draws every list.
				aLocationAwareItems	= new ArrayList[]{new ArrayList<TravelItem>()};
				if(mPoiContent.hasLocation()) {
					// Prefixes the item's own icon: icon "museum" becomes "pinn_museum".
					mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());					
					aLocationAwareItems[0].add(mPoiContent);
					return aLocationAwareItems;
				}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
			// Categories collected before the failure are dropped, as their lists are.
			sorts = new Vector<String>();
			selectionMapping = new Vector<Integer>();
			_selections = new boolean[0];
		}
		// With nothing located, one empty list is returned, so callers still get a non-empty array
		// to loop over.
		aLocationAwareItems = new ArrayList[1];
		aLocationAwareItems[0] = new ArrayList<TravelItem>();
		return aLocationAwareItems;
	}


	/**
	 * Lädt die Ressourcen erneut, ohne die Filterauswahl zurückzusetzen.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources)
	{
		List<TravelItem>[] aLocationAwareItems;
		try {
			// Each list is rebuilt from the resources. sorts, selectionMapping and _selections are
			// left untouched, so the user's filter choice carries over.
			if (mPoiContent.getContents()!=null )  {
			
				String[] aPoiResources = mPoiContent.getContents();
				// The contents are unchanged, so slot i matches the same selectionMapping entry as
				// on the first load.
				aLocationAwareItems = new List[aPoiResources.length];
				for (int i = 0; i < aPoiResources.length; ++i) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
					int aResourceId  = SearchItems.getResourceIdentifier(pResources, aResourceName, getPackageName());
					if(aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent( this, pResources, aResourceId, null);
						List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon("pinn_" + aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
					
				}
				return aLocationAwareItems;

			} else {
				aLocationAwareItems	= new ArrayList[]{new ArrayList<TravelItem>()};
				if(mPoiContent.hasLocation()) {
					mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
					aLocationAwareItems[0].add(mPoiContent);
					return aLocationAwareItems;
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		aLocationAwareItems = new ArrayList[1];
		aLocationAwareItems[0] = new ArrayList<TravelItem>();
		return aLocationAwareItems;
	}

	
	boolean isMyLocationAvailable()
	{
		// True only while the overlay exists and holds a current fix.
		return mMyLocation != null && mMyLocation.getMyLocation() != null;
	}


	/**
	 * Tile source chosen in initMap, either Mapsforge or libosmscout; onDestroy drops it.
	 */
	BitmapTileSourceBase aOffmapSource;
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.filter));

		String[] aSortNames = sorts.toArray(new String[sorts.size()]);

		if (singleSelect) {
			// Preselects the first checked category, or index 0 if none is checked.
			int y=0;
			for(int i=0;i<_selections.length;i++){
				if (_selections[i]){
					y=i;
					break;
				}
			}
			builder.setSingleChoiceItems(aSortNames,y, this);		
		} else {
			//Mehrfachauswahl
			builder.setMultiChoiceItems(aSortNames, _selections, this);			
		}

		// OK reaches onClick(DialogInterface, int) with BUTTON_POSITIVE, which rebuilds the map.
		builder.setPositiveButton("OK", this);

		AlertDialog alert = builder.create();		

		alert.show();
	}	

	
	/**
	 * Shows the filter button and hooks both lookups to onClick. Single select starts with only
	 * one category on, so the filter_on icon is shown; otherwise all are on and filter_off is
	 * shown.
	 */
	private void initFilter(Activity pActivity, View pView)
	{
			
			View aFilterView = pView.findViewById(R.id.button_filter);
			aFilterView.setVisibility(View.VISIBLE);
			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

			int aIdentifier;
			if (singleSelect)
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on", 
			"drawable", getPackageName());
			else 
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", 
					"drawable", getPackageName());
			

					Log.d("Identifier", " " + aIdentifier);
					aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
			
			aButton.setOnClickListener(this);
			aFilterView.setOnClickListener(this);
	}
	
	private void changeFilterIcon(Activity pActivity, View pView)
	{
		
		// The filter counts as active if any category is unchecked. Example: {true,false,true}
		// shows filter_on; all true, or an empty array, shows filter_off.
		boolean filter=false;
		for (int i = 0; i < _selections.length; i++) {
			if (!_selections[i]){
				filter=true;
			}
		}
		
		if (filter) {
			View aFilterView = pView.findViewById(R.id.button_filter);
			aFilterView.setVisibility(View.VISIBLE);
			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

			int aIdentifier;
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_on", 
					"drawable", getPackageName());
						Log.d("Identifier", " " + aIdentifier);
						aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));
			
		} else {

			View aFilterView = pView.findViewById(R.id.button_filter);
			aFilterView.setVisibility(View.VISIBLE);
			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);

			int aIdentifier;
			aIdentifier = getApplicationContext().getResources().getIdentifier("filter_off", 
					"drawable", getPackageName());
						Log.d("Identifier", " " + aIdentifier);
						aButton.setImageDrawable(getApplicationContext().getResources().getDrawable(aIdentifier));

		}
	}
	

	/**
	 * AlertDialog writes checkbox changes into the array given to setMultiChoiceItems, here
	 * _selections, so this listener has nothing left to record.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.d("which", " " + which);
		if (which!=DialogInterface.BUTTON_POSITIVE) {
			singleChoiceChoosed=which;
			for (int i = 0; i < _selections.length; i++) {
				_selections[i]=false;
			}
			_selections[singleChoiceChoosed]=true;
		} else {
			initRefresh();
		}
	}

	/**
	 * Only logs whether this fixed file exists; the result is not used.
	 */
	void checkFiles() {
		String fileName = "sing_test.sqlite";
		String MBT_DESTINATION_PATH = "/sdcard/osmdroid/";
		
	    File destinationFile = new File(MBT_DESTINATION_PATH + fileName);
	    if(destinationFile.exists()) {
	        Log.e("checkFiles", "checkFiles " + fileName + " exists");
	    } 
	    else {
	        Log.e("checkFiles", "checkFiles " + fileName + " NOT exists");
	    }
	}
	/**
	 * Default zoom range, replaced by isOffmap from configuration.
	 */
	private int maxZoom=17;
	private int minZoom=11;

	/**
	 * Reads the zoom range from the "isOffmap" content, using its first item, or the second or
	 * third if they have a type. A later item with a type wins.
	 */
	private boolean isOffmap() {
	    TravelContent aTravelContent = null;
	    TravelItem aPackageItem = null;

	    try {
		    aTravelContent = TravelContentRepository.readContent(this, "isOffmap");
		    
		    if (aTravelContent != null && aTravelContent.getTravelItems() != null && aTravelContent.getTravelItems().size()!=0) {

		    	aPackageItem=aTravelContent.getTravelItems().get(0);
		    	
		    	if (aTravelContent.getTravelItems().size()>1 && aTravelContent.getTravelItems().get(1).getType() != null) {
		    		aPackageItem=aTravelContent.getTravelItems().get(1);
		    	}
		    	if (aTravelContent.getTravelItems().size()>2 && aTravelContent.getTravelItems().get(2).getType() != null) {
		    		aPackageItem=aTravelContent.getTravelItems().get(2);
		    	}
			    	    	
		    	if (aPackageItem != null){
		    		// Contact data holds "min#max": "11#17" sets minZoom 11 and maxZoom 17. With
		    		// only "11", minZoom changes and the missing second part throws, so maxZoom
		    		// keeps its default.
		    		String[] aZoomLevels=aPackageItem.getContactData().split("#");

		    		minZoom=Integer.parseInt(aZoomLevels[0]);
		    		maxZoom=Integer.parseInt(aZoomLevels[1]);
		    		Log.d("PoiMapActivityOffline", "Offmap ZoomLevels: " + minZoom + "-" + maxZoom);
		    	} else {
		    		Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_LONG).show();
		    	}
		    	
		    	// Returns true whenever items exist, even when the error toast was shown.
		    	return true;
		    } else {
		    	return false;
		    }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return false;
	    }	    
	}


	public void onOnlineClick(View v) {
		// This and onOfflineClick open the same settings screen.
		Intent aIntent = new Intent(this, OfflineVectorSettingsActivity.class);
		startActivity(aIntent);
	}


	public void onOfflineClick(View v) {
		Intent aIntent = new Intent(this, OfflineVectorSettingsActivity.class);
		startActivity(aIntent);
	}


	public void onCenterClick(View v) {
		// Re-centres on the POIs, the same as after the first load.
		showPoiLocation();
	}

}
