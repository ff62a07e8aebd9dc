/*
 * Shows the travel items named by the launching intent as markers on a Google map, with an
 * optional category filter. Only items that have a location are shown. Once the view exists, init
 * posts setBalloon, initMap, initPOIs and showPOILocation to the UI thread in that order. Loading
 * fills aPois and the filter state held in sorts, selectionMapping and _selections, and the filter
 * dialog then edits that state. Confirming the dialog clears the map and redraws through
 * initPoisRefresh, which reloads the items but keeps the filter state as the user left it. Marker
 * and info-window handlers find their item by matching the marker title against item headlines.
 */
package com.wellatix.android.guide.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.dialogs.OfflineVectorSettingsDialogActivity;
import com.wellatix.android.guide.dialogs.TravelDetailActivity_Dialog;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class PoiMapFragmentOnline extends SupportMapFragment implements DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnClickListener {
	/**
	 * Taken from the mapview fragment in init; every map call after that goes through it.
	 */
	private GoogleMap mMap;
	/**
	 * True when the passed item's first type is "single"; the filter then allows one category at a
	 * time.
	 */
	boolean singleSelect = false;
	Bundle aBundle;
    Intent intent;
    private TravelItem mPoiContent;
    private MenuItem menu_filter;
    /**
     * One list per content resource, in getContents() order, holding only items with a location;
     * replaced on every load.
     */
    List<TravelItem>[] aPois;
    ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * One flag per entry in sorts, in the same order: whether that category's markers are drawn.
     */
    boolean _selections[] = new boolean[0];
	/**
	 * Filter names shown in the dialog, one per loaded resource that has an intro item.
	 */
	Vector<String> sorts = new Vector<String>();
	
	private int singleChoiceChoosed;
	/**
	 * Maps a position in sorts and _selections to the index of its list in aPois; lists missing
	 * from it have no filter entry and are always drawn.
	 */
	private Vector<Integer> selectionMapping = new Vector<Integer>();
	
	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);

		setHasOptionsMenu(true);


		if (getString(R.string.hide_title).equals("yes")) {
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// Filled only when still unset; otherwise the hosting activity's intent supplies the item
		// under "tlc.travelitem".
		if (intent == null) {
			intent = getActivity().getIntent();
		}

		aBundle = intent.getExtras();
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");

		getActivity().setTitle(R.string.m_desc_maps);
		
		// Only the first type is checked; any other value, or no types at all, leaves multi-select
		// on.
		if (mPoiContent.getTypes() != null) {
			if (mPoiContent.getTypes()[0] != null) {
				if (mPoiContent.getTypes()[0].equals("single")) {
					singleSelect = true;
				}
			}
		};
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_poi_map, menu);
		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.map_online));
		menu_filter = menu.findItem(R.id.menu_filter);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_map_settings) {
			Intent intent = new Intent(getActivity(), OfflineVectorSettingsDialogActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.menu_filter) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.filter));
			String aNames[] = sorts.toArray(new String[0]);
			// Single mode preselects the first checked category, or index 0 when none is checked;
			// e.g. _selections {false, true, false} gives 1.
			if (singleSelect == true) {
				int y = 0;
				for (int i = 0; i < _selections.length; i++) {
					if (_selections[i] == true) {
						y = i;
						break;
					}
				}
				builder.setSingleChoiceItems(aNames, y, this);
			} else {
				// _selections is handed to the dialog itself, so the dialog writes the user's
				// ticks into it in place and the OK handler reads them from there.
				builder.setMultiChoiceItems(aNames, _selections, this);
		    }
			// OK arrives at onClick(DialogInterface, int) as BUTTON_POSITIVE, which triggers the
			// redraw.
			builder.setPositiveButton("OK", this);
			AlertDialog alert = builder.create();
			alert.show();
		} else if (item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		init();
	}

	private void init() {
		// The map is looked up in the activity's fragment manager under mapview rather than taken
		// from this fragment.
		SupportMapFragment frag =  (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapview);
		mMap = frag.getMap();

		getActivity().setProgressBarIndeterminateVisibility(true);
		Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
		
		// The thread does no work of its own: everything is posted back to the UI thread, where
		// map calls must run. setBalloon has to run before initMap, because it installs an empty
		// info-window click listener that initMap then replaces.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				PoiMapFragmentOnline.this.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setBalloon();
						initMap();
						initPOIs();
						showPOILocation();
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();

		Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
	}

	private void initMap() {
		mMap.setMyLocationEnabled(true);
		
		UiSettings uisettings = mMap.getUiSettings();
		uisettings.setCompassEnabled(true);
		uisettings.setZoomControlsEnabled(false);
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Opens the detail dialog for the first item, across all lists, whose headline
				// equals the marker's title; items sharing a headline always resolve to the
				// earliest one.
				Loop:
	            for (int j = 0; j < aPois.length; j++) {
	    			for (int i = 0; i < aPois[j].size(); i++) {
	    				if (aPois[j].get(i).getHeadline().equals(marker.getTitle())) {
	    					TravelItem aTravelItem = aPois[j].get(i);
		    		        Intent aIntent = new Intent(getActivity(), TravelDetailActivity_Dialog.class);
		    		        aIntent.putExtra("tlc.travelitem", aTravelItem);
		    		        aIntent.putExtra("tlc.title", aTravelItem.getCat());
		    		        getActivity().startActivity(aIntent);
		    		        break Loop;
	    				}
	    			}
	            }
			}
		}); 
		
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				marker.showInfoWindow();
				// Returning false lets the map's default marker handling run after this one as
				// well.
				return false;
			}
		});
	}


	private void initPOIs() {
		aPois = loadAllWithLocation(getResources());
		Drawable aMarker;
		for (int i = 0; i < aPois.length; i++) {
			// A list is drawn when the content is a single item, when its resource has no filter
			// entry, or when its filter entry is checked. E.g. selectionMapping [0, 2] with
			// _selections {true, false} draws lists 0 and 1 and hides list 2.
			if ((aPois.length == 1 && aPois[0].size() == 1) || selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))] == true) {
				
				int aIdentifier = 0;
				// The icon comes from the first item only; loading gives every item of a list the
				// same icon name, so that name stands for the whole list.
				if (aPois[i].size() > 0) {
				    if (aPois[i].get(0).getIcon() != null) {
						aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());	
				    }
				}
				// Falls back to the default marker when the list is empty, has no icon name, or
				// the name matches no drawable.
				if (aIdentifier == 0) {
					aIdentifier = R.drawable.marker;
				}
				if (aIdentifier != 0) {
					aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
				}

	            for (int j = 0; j < aPois[i].size(); j++) {
	    			// The list's icon found above by the name set during loading, such as
	    			// "pinn_hotels" for resource "hotels", or the default marker.
	    			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(aIdentifier);
	    			markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(aPois[i].get(j).getLatitude(), aPois[i].get(j).getLongitude())).title(aPois[i].get(j).getHeadline()).icon(bd)));
	            }
			}
		}
	}

	/**
	 * Returns one list per content resource, index-aligned with getContents(), and rebuilds sorts,
	 * selectionMapping and _selections. Never returns null; on an exception it returns one empty
	 * list and no filter categories.
	 */
	private List<TravelItem>[] loadAllWithLocation(Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;
		
		try {
			if (mPoiContent.getContents() != null) {
				// Only the first content resource decides the path. If it resolves, every resource
				// gets a list, which stays empty when that resource doesn't resolve; otherwise the
				// single passed item is used.
				int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getActivity().getPackageName());

				if (aResId != 0) {
					String[] aPoiResources = mPoiContent.getContents();
					aLocationAwareItems = new List[aPoiResources.length];

					// Filter state is rebuilt from scratch here, so loading through this method
					// resets the user's choices; the refresh path uses loadAllWithLocationRefresh,
					// which leaves them alone.
					sorts = new Vector<String>();
					selectionMapping = new Vector<Integer>();
					
					for (int i = 0; i < aPoiResources.length; i++) {
						String aResourceName = aPoiResources[i];
						aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
						int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
						if (aResourceId != 0) {
							TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), pResources, aResourceId, null);
							List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
							
							TravelItem introItem = aTravelContent.getIntroItem();
							
							// Only resources with an intro item become filter entries; the name is
							// the intro's first type, else its headline.
							if (introItem != null) {
								if (introItem.getTypes() != null && introItem.getTypes().length > 0) {
									sorts.add(introItem.getTypes()[0]); 
								} else if (introItem.getHeadline() != null) {
									sorts.add(introItem.getHeadline());
								}
								selectionMapping.add(i);
							}
							
							for (TravelItem aTravelItem : aTravelItems) {
								if (aTravelItem.hasLocation()) {
									aTravelItem.setIcon ("pinn_" + aResourceName);
									aLocationAwareItems[i].add (aTravelItem);
								}
							}
						}
					}
					
					_selections = new boolean[sorts.size()];
					
					// Multi-select starts with every category shown; single-select shows only the
					// first. E.g. three categories give {true, true, true} or {true, false,
					// false}.
					for (int y = 0; y < _selections.length; y++) {
						if (singleSelect == false) {
							_selections[y] = true;
						} else {
							if (y == 0) {
								_selections[y] = true;
							} else {
								_selections[y] = false;
							}
						}
					}
					
					return aLocationAwareItems;
				}
			}

			// With no content list, or when its first resource isn't found, the result is one list
			// holding the passed item if it has a location, otherwise one empty list.
			aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
			if (mPoiContent.hasLocation()) {
				mPoiContent.setIcon ("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
				return aLocationAwareItems;
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
			// Categories collected before the failure are dropped, as their lists are.
			sorts = new Vector<String>();
			selectionMapping = new Vector<Integer>();
		}

		aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
		return aLocationAwareItems;
	}

	private void showPOILocation() {
		// Zooms out only when the first list holds several items; with a lone marker nothing here
		// moves the camera.
		if (aPois.length != 0) {
			if (aPois[0].size() > 1) {
				zoomToAll();
			}
		}
	}

	private void zoomToAll() {
		// Bounds start inverted so that the first item sets both ends of each range.
		Double minLatitude = Double.MAX_VALUE;
		Double maxLatitude = -Double.MAX_VALUE;
		Double minLongitude = Double.MAX_VALUE;
		Double maxLongitude = -Double.MAX_VALUE;
        for (int j = 0; j < aPois.length; j++) {
			for (int i = 0; i < aPois[j].size(); i++) {
				minLatitude = Math.min (minLatitude, aPois[j].get(i).getLatitude());
				minLongitude = Math.min (minLongitude, aPois[j].get(i).getLongitude());
				maxLatitude = Math.max (maxLatitude, aPois[j].get(i).getLatitude());
				maxLongitude = Math.max (maxLongitude, aPois[j].get(i).getLongitude());
			}
        }
		// With no located item there is nothing to frame.
		if (minLatitude > maxLatitude) {
			return;
		}
		// 50 pixels of padding keep edge markers off the screen border, and the move animates over
		// 2000 ms. E.g. items at (48.1, 11.5) and (48.3, 11.7) frame the box from (48.1, 11.5) to
		// (48.3, 11.7).
		CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude)), 50);
		mMap.animateCamera(camUpdate, 2000, null);
		
	}
	
	/**
	 * Installs a custom info window that fills the title and category from the first item whose
	 * headline matches the marker title.
	 */
	private void setBalloon() {
mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker marker) {
				// A fresh view is inflated for every marker; if no headline matches, the layout's
				// own texts stay.
				View v =  getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);
                TextView title = (TextView)v.findViewById(R.id.balloon_item_title);
                TextView snippet = (TextView)v.findViewById(R.id.balloon_item_snippet);
                Loop:
                for (int j = 0; j < aPois.length; j++) {
        			for (int i = 0; i < aPois[j].size(); i++) {
        				if (aPois[j].get(i).getHeadline().equals(marker.getTitle())) {
                            title.setText(aPois[j].get(i).getHeadline());
                            snippet.setText(aPois[j].get(i).getCat());
                            break Loop;
        				}
        			}
                }
                
                
                
				return v;
			}
			
			// Not consulted while getInfoWindow returns a view.
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		     
		    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					
				}
			});
	}
	
	// dialog callbacks for single and multi choice

	@Override
	public void onClick(DialogInterface dInt, int which, boolean isChoosed) {
	}

	/**
	 * Handles both single-choice taps and the OK button. A tap passes the item's index, never the
	 * negative BUTTON_POSITIVE, and makes that category the only checked one; e.g. tapping 2 of
	 * three gives {false, false, true}. The map is redrawn only on OK. In both cases the current
	 * markers are then re-framed and the filter icon is updated.
	 */
	@Override
	public void onClick(DialogInterface dInt, int choice) {
		if (choice != DialogInterface.BUTTON_POSITIVE) {
			singleChoiceChoosed = choice;
			for (int i = 0; i < _selections.length; i++) {
				_selections[i] = false;
			}
			_selections[singleChoiceChoosed] = true;
		} else {
			initRefresh();
		}
		
		zoomToAll();
		
		changeFilterIcon();
	}

	/**
	 * Clears every marker first, then rebuilds on the UI thread with the same posting pattern as
	 * init.
	 */
	void initRefresh() {
		mMap.clear();
		changeFilterIcon();
		getActivity().setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				PoiMapFragmentOnline.this.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initPoisRefresh();
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

    /**
     * Redraws from freshly loaded items, with the filter state left as the dialog set it. Unlike
     * initPOIs there is no exception for single-item content, so a list's filter entry always
     * decides whether it is drawn. The fallback icon is looked up by the name "marker".
     */
    synchronized void initPoisRefresh() {
    	Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
    	aDefaultMarker.setDither(true); 
    	aDefaultMarker.setAlpha(200);
		BitmapDescriptor defaultMarker = BitmapDescriptorFactory.fromResource(R.drawable.marker);
    	aPois = loadAllWithLocationRefresh(getResources());
    	for (int i = 0; i < aPois.length; i++) {
    		if (selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))] == true) {
    			int aIdentifier = 0;
    			if (aPois[i].size() > 0) {
    				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());
    			}
    			if (aIdentifier == 0) {
    				aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());	
    			}
    			if (aIdentifier != 0) {
    				Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
    				aMarker.setDither(true);
    				aMarker.setAlpha(200);
    			}
    			for (int j = 0; j < aPois[i].size(); j++) {
        			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(aIdentifier);
        			markers.add(mMap.addMarker(new MarkerOptions().position(new LatLng(aPois[i].get(j).getLatitude(), aPois[i].get(j).getLongitude())).title(aPois[i].get(j).getHeadline()).icon(bd)));
                }
    			
    		}
    	}
		
	}
	
	/**
	 * Loads the same way as loadAllWithLocation, except that sorts, selectionMapping and
	 * _selections stay untouched. Also, any non-null content list takes the per-resource path,
	 * even when its first resource doesn't resolve.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem>[] aLocationAwareItems;
		try {
			if (mPoiContent.getContents() != null) {
				String[] aPoiResources = mPoiContent.getContents();
				aLocationAwareItems = new List[aPoiResources.length];
				for (int i = 0; i < aPoiResources.length; i++) {
					String aResourceName = aPoiResources[i];
					aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
					if (aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), pResources, aResourceId, null);
						List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
						for (TravelItem aTravelItem : aTravelItems) {
							if (aTravelItem.hasLocation()) {
								aTravelItem.setIcon ("pinn_" + aResourceName);
								aLocationAwareItems[i].add(aTravelItem);
							}
						}
					}
				}
				return aLocationAwareItems;
			}

			aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
			if (mPoiContent.hasLocation()) {
				mPoiContent.setIcon ("pinn_" + mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
				return aLocationAwareItems;
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}

		aLocationAwareItems = new ArrayList[] { new ArrayList<TravelItem>() };
		return aLocationAwareItems;
	}
	
	/**
	 * The filter icon shows as on when any category is unchecked; with no categories it stays off.
	 * menu_filter is set in onCreateOptionsMenu, so the menu must exist before this runs.
	 */
	public void changeFilterIcon() {
		boolean filter = false;
		for (int i = 0; i < _selections.length; i++) {
			if (_selections[i] == false) {
				filter = true;
			}
		}
		
		if (filter) {
			menu_filter.setIcon(R.drawable.filter_on);
		} else {
			menu_filter.setIcon(R.drawable.filter_off);
		}
		
	}
}
