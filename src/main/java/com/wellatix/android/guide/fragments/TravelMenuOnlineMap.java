/*
 * Shows travel items as markers on a Google map inside a fragment and links marker taps to a
 * detail view in a list fragment beside it. onViewCreated gets the map and calls init, which sets
 * the map listeners, loads the item lists into aPois (or uses travelItemList when a caller has set
 * it), adds one marker per item and positions the camera. Marker taps, info-window taps and the
 * options menu each find the item whose headline equals the marker title and pass it to the list
 * fragment in R.id.listview. The setters must run before the lifecycle callbacks for their values
 * to shape the first display, and selectedItem, markers and the selection vectors are shared
 * across these paths.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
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
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.dialogs.OfflineVectorSettingsDialogActivity;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class TravelMenuOnlineMap extends SupportMapFragment {
	/**
	 * Set in onViewCreated from getMap; when it stays null, init never runs, so no listeners or
	 * markers exist.
	 */
	GoogleMap map;
	/**
	 * The inner map view; zoomToAll watches its layout when the map has no size yet.
	 */
	View mapView;
	/**
	 * The item whose contents name the POI resources to load; taken from the intent's
	 * "tlc.travelitem" extra unless setTravelItem supplied it first.
	 */
	private TravelItem mPoiContent;
	/**
	 * One list of located items per resource name in mPoiContent's contents, in the same order, so
	 * index i here is also the category index stored in selectionMapping; loaded lazily by
	 * initPOIs.
	 */
	List<TravelItem>[] aPois;
	/**
	 * Item to focus on at start instead of framing all items; it also pre-selects the item for the
	 * detail menu entry.
	 */
	TravelItem itemToZoom;
	Marker marker;
	/**
	 * Options entry that opens the selected item's detail; hidden until a marker or item is
	 * selected.
	 */
	MenuItem menu_detail;

	/**
	 * When non-null, marker creation and headline lookups use this list instead of aPois.
	 */
	private List<TravelItem> travelItemList;

	/**
	 * Every marker added by initPOIs, searched by title in showPoint.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();


	/**
	 * Item whose detail the options menu opens; set by marker clicks and showPoint by matching a
	 * marker title to an item headline.
	 */
	TravelItem selectedItem;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// itemToZoom can only be set beforehand through setItemToZoom, so pre-selecting it here
		// lets the detail entry work without a marker click.
		if(itemToZoom != null){
			selectedItem = itemToZoom;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Bundle aBundle = getActivity().getIntent().getExtras();
        // A value from setTravelItem takes precedence over the intent extra.
        if (mPoiContent == null) {
        	mPoiContent = (TravelItem)aBundle.get("tlc.travelitem");
        }
        if(mPoiContent == null){
        	mPoiContent = (TravelItem)getActivity().getIntent().getExtras().get("tlc.travelitem");
        }

        // A first type of "single" makes loadAllWithLocation switch on only the first category
        // instead of all of them.
        if (mPoiContent != null && mPoiContent.getTypes() != null && mPoiContent.getTypes()[0] != null && mPoiContent.getTypes()[0].equals("single")){
        	singleSelect = true;
        }

		 View v;

		 SupportMapFragment.newInstance();
		 // The superclass map view is wrapped in a full-size RelativeLayout; mapView keeps the
		 // inner view because zoomToAll needs its ViewTreeObserver to wait for layout.
		 v = super.onCreateView(inflater, viewGroup, bundle);

		 RelativeLayout container = new RelativeLayout(super.getActivity());

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			container.addView(v,params);

		 mapView = v;
		 return container;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mapfragment, menu);

        menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.map_online));
        menu_detail = menu.findItem(R.id.menu_detailansicht);
        // The detail entry starts hidden unless an item to zoom was given; marker clicks and
        // showPoint make it visible later.
        if(itemToZoom == null){
        	menu_detail.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the detail entry reports the event as handled, and only when an item is selected;
        // the settings and zoom entries still act but return false.
        boolean handled = false;

        if (item.getItemId() == R.id.menu_detailansicht) {
            if(selectedItem != null){
            	// The fragment in R.id.listview can be one of four list types; each failed cast
            	// falls through to the next, and the one that matches shows the detail.
            	try{
                    TravelMenuFragmentList listfrag = (TravelMenuFragmentList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                    listfrag.showDetail(selectedItem);
            	}catch(ClassCastException e){
                    try{
                        MyGuideListFragment listfrag = (MyGuideListFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                        listfrag.showDetail(selectedItem);
                    }catch(Exception ex){
                    	try{
	                        WatchlistFragment listfrag = (WatchlistFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
	                        listfrag.showDetail(selectedItem);
                    	}catch(ClassCastException ei){
	                        SearchResultList listfrag = (SearchResultList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
	                        listfrag.showDetail(selectedItem);
                    	}
                    }
            	}
                handled = true;
            }
        }else if (item.getItemId() == R.id.menu_map_settings)  {
            // Map settings open in their own activity; no result is awaited here.
            Intent intent = new Intent(getActivity(), OfflineVectorSettingsDialogActivity.class);
            getActivity().startActivity(intent);
        }else if (item.getItemId() == R.id.menu_zoom_to_all){
        	zoomToAll();
        }

        return handled;
    }



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		map = super.getMap();
		// Without a map, init is skipped, so no listeners or markers are set up.
		if(map == null){
		    Log.d("mf_TravelMenuOnlinemap", "map = null");
		    return;
		}else {
		    Log.d("mf_TravelMenuOnlinemap", "map != null");
		}
		init();
	}

	private void init(){

		// The spinner is shown here and hidden at the end of the posted runnable. The thread does
		// no work itself: it posts everything back with runOnUiThread, so map setup, marker
		// creation and the first camera move all run on the main thread in that order.
		getActivity().setProgressBarIndeterminateVisibility(true);

Thread initThread = new Thread(new Runnable(){
			@Override
			public void run(){
				getActivity().runOnUiThread(new Runnable(){
					public void run(){
						initMap();
						initPOIs();

						/**
						 * Items to show start extent of map
						 */
						if( itemToZoom != null){
							showPoint(itemToZoom);
						}else {
							// Without a target item the map frames all items, but showPOILocation
							// does so only when the first list holds more than one item.
							showPOILocation();
						}
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		},"Loading and calculate");
		initThread.start();

	}

	private void initMap(){
		// Turns on the my-location layer and the compass and hides the zoom buttons; the three
		// listeners below all identify an item by comparing its headline with the marker title, so
		// items with equal headlines are not told apart.
		map.setMyLocationEnabled(true);
		UiSettings uisettings = map.getUiSettings();
		uisettings.setCompassEnabled(true);
		uisettings.setZoomControlsEnabled(false);

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				 // Because getInfoWindow always returns a view, that view replaces the whole
				 // default window and getInfoContents is not consulted; the layout gets fixed 50
				 // by 50 layout params.
				 View v = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);
				 v.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
		            // Setting the title for the InfoWindowContents
		            TextView tvTitle = (TextView) v
		                    .findViewById(R.id.balloon_item_title);
		            TextView tvSnippet = (TextView) v
		                    .findViewById(R.id.balloon_item_snippet);

		            //Weitere Abfrage wenn location per query erloggt wurde
		            if(travelItemList == null){
			            // The first item in aPois whose headline matches fills the title and
			            // category; with no match the view is returned with the layout's own text.
			            for(int j=0;j<aPois.length;j++){
			            	for(int i=0;i<aPois[j].size();i++){
			            		if(aPois[j].get(i).getHeadline().equals(marker.getTitle())){
									tvTitle.setText(aPois[j].get(i).getHeadline());
									tvSnippet.setText(aPois[j].get(i).getCat());
			            		return v;
			            		}
			            	}
			            }
		            }else{

		            	for(int i=0; i< travelItemList.size();i++){
		            		if(travelItemList.get(i).getHeadline().equals(marker.getTitle())){
		            			tvTitle.setText(travelItemList.get(i).getHeadline());
		            			tvSnippet.setText(travelItemList.get(i).getCat());
		            			break;
		            		}
		            	}
		            }

				return v;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});

		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

			@Override
			public boolean onMarkerClick(Marker marker) {
				 // Returning false below lets the map also run its default marker-click handling
				 // after this camera move and info window.
				 map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				 marker.showInfoWindow();
				 menu_detail.setVisible(true);

					// Clears any row selection in the list fragment so only the map selection
					// remains; the cast cascade tries the same four list types as
					// onOptionsItemSelected.
					try{
						TravelMenuFragmentList listfrag = (TravelMenuFragmentList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
						listfrag.clearListSelections();
					}catch(ClassCastException cce){
						try{
							MyGuideListFragment listfrag = (MyGuideListFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
							listfrag.clearListSelections();
						}catch(Exception e){
							try{
								WatchlistFragment listfrag = (WatchlistFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
								listfrag.clearListSelections();
							}catch(ClassCastException e1){
								SearchResultList listfrag = (SearchResultList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
								listfrag.clearListSelections();
							}
						}
					}

				 // These loops do not stop at the first match, so when several items share the
				 // marker's headline, the last one becomes selectedItem.
				 if(travelItemList == null){
		            for(int j=0;j<aPois.length;j++){
		            	for(int i=0;i<aPois[j].size();i++){
		            		if(aPois[j].get(i).getHeadline().equals(marker.getTitle())){
								 selectedItem = aPois[j].get(i);
		            		}
		            	}
		            }
				 }else{
					 for(int i=0;i<travelItemList.size();i++){
						 if(travelItemList.get(i).getHeadline().equals(marker.getTitle())){
							 selectedItem = travelItemList.get(i);
						 }
					 }
				 }
				return false;
			}
		});



		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.d("mf_TravleMenuOnlineMap", "## OnInfoWindowClick");

				//if location is logged per intent
	            if(travelItemList == null){
	            	for(int j=0;j<aPois.length;j++){
	                	for(int i=0;i<aPois[j].size();i++){
	                		if(aPois[j].get(i).getHeadline().equals(marker.getTitle())){
								try{
									TravelMenuFragmentList list_frag = (TravelMenuFragmentList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
									list_frag.showDetail(aPois[j].get(i));
								}catch(ClassCastException cce){
									MyGuideListFragment list_frag = (MyGuideListFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
									list_frag.showDetail(aPois[j].get(i));
								}
								break;
	                		}
	                	}
		            }
	           } else {
	            // The first item in travelItemList whose headline matches opens its detail, and
	            // the loop stops there.
	            for(int i=0;i<travelItemList.size();i++){
	            	if(travelItemList.get(i).getHeadline().equals(marker.getTitle())){
						try{
							TravelMenuFragmentList list_frag = (TravelMenuFragmentList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
							list_frag.showDetail(travelItemList.get(i));
						}catch(ClassCastException cce){
							try{
								MyGuideListFragment list_frag = (MyGuideListFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
								list_frag.showDetail(travelItemList.get(i));
							}catch(Exception e){
								try{
									WatchlistFragment list_frag = (WatchlistFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
									list_frag.showDetail(travelItemList.get(i));
								}catch(ClassCastException ei){
									SearchResultList list_frag = (SearchResultList)getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
									list_frag.showDetail(travelItemList.get(i));
								}
							}
						}
	            	break;
	            	}
	            }
	           }

			}

		});
	}

	/**
	 * Adds markers to map, so it depends on the non-null map that onViewCreated found before
	 * calling init.
	 */
	private void initPOIs(){
        Drawable aDefaultMarker = getResources().getDrawable(R.drawable.marker);
        aDefaultMarker.setDither(true);
        aDefaultMarker.setAlpha(200);

        //Icon array mit nicht leeren Marker mappings
        if (aPois == null)
        {
        	// aPois loads only once, so later calls reuse the lists already read.
        	aPois = loadAllWithLocation(getActivity().getResources());
        }

		// Inside MyGuideListFragmentActivity the first list is replaced by the items of the
		// "myguide" content; a read failure is printed and keeps the earlier list.
		if(getActivity() instanceof MyGuideListFragmentActivity){
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), "myguide");
				aPois[0] = aTravelContent.getTravelItems();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When nothing was loaded into slot 0, the caller-supplied travelItemList becomes the
		// single list.
		if (aPois == null || aPois[0] == null)
		{
			aPois = new List[1];
			aPois[0] = new ArrayList<TravelItem>();

			for(TravelItem item : travelItemList){
				aPois[0].add(item);
			}
		}

		for(int i=0; i<aPois.length; i++)
        {
			     // When travelItemList is set, each pass of the outer loop adds one marker per
			     // entry of travelItemList, not of aPois[i].
			     if(travelItemList != null){
			    	 for(int j=0; j< travelItemList.size(); j++){
			    	    BitmapDescriptor bd = null;
			    	   int resources = 0;

			    	 try {
			    	    if (travelItemList.get(j).getFilename() != null){
							 // The icon name is "pinn_" plus the filename, else the item's own
							 // icon name, else "pinn_default"; a name that matches no drawable
							 // gives 0 and moves on to the next fallback.
							 resources = getActivity().getResources().getIdentifier("pinn_" + travelItemList.get(j).getFilename(), "drawable", getActivity().getPackageName());
							 //onlinemarker abfangen
							 if(resources == 0){
								 resources = getActivity().getResources().getIdentifier("pinn_" + travelItemList.get(j).getFilename(), "drawable", getActivity().getPackageName());
							 }
							 bd =  BitmapDescriptorFactory.fromResource(resources);
			    	    }else if(travelItemList.get(j).getIcon() != null){
							 // Hotel icon names are rewritten to "pinn_hoteldata" on the item
							 // itself, so the new name stays with that item for later uses.
							 if(travelItemList.get(j).getIcon().contains("cc_835") || travelItemList.get(j).getIcon().contains("pinn_Hotel")){
								 travelItemList.get(j).setIcon("pinn_hoteldata");
							 }
							 resources = getActivity().getResources().getIdentifier(travelItemList.get(j).getIcon(), "drawable", getActivity().getPackageName());
							 Log.d("mf_icon", "icon :" + travelItemList.get(j).getIcon() + " int: " +  getActivity().getResources().getIdentifier(travelItemList.get(j).getIcon(), "drawable", getActivity().getPackageName()));
			    	    } else {
			    	    	Log.d("overlayitem", "kein Marker gefunden!");
			    	    }
			    	    if(resources == 0){
			    	    	resources = getActivity().getResources().getIdentifier("pinn_default", "drawable", getActivity().getPackageName());
			    	    }

			    	    if(resources != 0){
			    	     bd =  BitmapDescriptorFactory.fromResource(resources);
			    	    }


			    	    // Any exception while building or adding the marker is swallowed, so that
			    	    // item gets no marker and the loop goes on.
			    	    MarkerOptions mo = new MarkerOptions()
	                    .position(new LatLng(travelItemList.get(j).getLatitude(), travelItemList.get(j).getLongitude()))
	                     .title(travelItemList.get(j).getHeadline())
						.icon(bd);
	                     Marker m = map.addMarker(mo);
	                     markers.add(m);

			    	 } catch (Exception e) {
				}

			     }

			     }else if((aPois.length == 1 && aPois[0].size() == 1) || selectionMapping.indexOf(new Integer(i)) == -1 || _selections[selectionMapping.indexOf(new Integer(i))]){
			    int resources = 0;
			    if (aPois[i].size() > 0 && aPois[i].get(0).getIcon() != null){
					 resources	= getActivity().getApplicationContext().getResources().getIdentifier(aPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName());
				 }
				 if (resources == 0)
				 {
					 resources = getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName());
				 }
				 if (resources != 0)
				 {
					 Drawable aIcon = getActivity().getApplicationContext().getResources().getDrawable(resources);
				     aIcon.setDither(true);
				     aIcon.setAlpha(200);
				 }
				 for(int j=0; j< aPois[i].size(); j++)
					 {
					    	 BitmapDescriptor bd = null;
					    	 resources = 0;
					    	 
					    	 try {
					    	    // With a filename, "pinn_off_" plus it is tried before "pinn_"
					    	    // plus it; without one, the item's icon name is used;
					    	    // "pinn_default" covers any lookup that still gives 0.
					    	    if (aPois[i].get(j).getFilename() != null){
									resources = getActivity().getResources().getIdentifier("pinn_off_" + aPois[i].get(j).getFilename(), "drawable", getActivity().getPackageName());
									//onlinemarker abfangen
									if(resources == 0){
										resources = getActivity().getResources().getIdentifier("pinn_" + aPois[i].get(j).getFilename(), "drawable", getActivity().getPackageName());
									}
									bd =  BitmapDescriptorFactory.fromResource(resources);
					    	    }else if(aPois[i].get(j).getIcon() != null){
									resources = getActivity().getResources().getIdentifier(aPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName());
									Log.d("mf_icon", "icon :" + aPois[i].get(j).getIcon() + " int: " +  getActivity().getResources().getIdentifier(aPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName()));
					    	    } else {
					    	    	Log.d("overlayitem", "kein Marker gefunden!");
					    	    }
					    	    if(resources == 0){
					    	    	resources = getActivity().getResources().getIdentifier("pinn_default", "drawable", getActivity().getPackageName());
					    	    }

					    	    if(resources != 0){
					    	     bd =  BitmapDescriptorFactory.fromResource(resources);
					    	    }


					    	    MarkerOptions mo = new MarkerOptions()
			                    .position(new LatLng(aPois[i].get(j).getLatitude(), aPois[i].get(j).getLongitude()))
			                     .title(aPois[i].get(j).getHeadline())
								.icon(bd);
			                     Marker m = map.addMarker(mo);
			                     markers.add(m);

					    	 } catch (Exception e) {
							}
				  }
			}
         }
	}

	/**
	 * Reads each resource named in mPoiContent's contents, keeps its located items and builds
	 * sorts, selectionMapping and _selections alongside; this path runs only when the first
	 * content name resolves to a resource.
	 */
	private List<TravelItem>[] loadAllWithLocation(Resources pResources)
    {
		 boolean aErrorDone = false;
		 List<TravelItem>[] aLocationAwareItems = null;
         Exception ex = null;
		 try
         {
			if(mPoiContent != null){
				if(mPoiContent.getContents() != null){
 	                // Only the first content name is checked here; the rest are resolved one by
 	                // one, and a name that resolves to 0 leaves an empty list at its index,
 	                // keeping indices aligned with the contents array.
 	                int aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0], getActivity().getPackageName());
 	                if (aResId != 0)
 	                {
 	                	String[] aPoiResources = mPoiContent.getContents();
                         aLocationAwareItems = new List[aPoiResources.length];
                         sorts = new Vector<String>();
                         selectionMapping = new Vector<Integer>();
 	                	for(int i = 0; i < aPoiResources.length; i++)
 	                	{
 	                		String aResourceName = aPoiResources[i];
 	                		aLocationAwareItems[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
 	                		int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
 	                		if (aResourceId != 0)
 	                		{

 	                			TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), pResources, aResourceId, null);
 	                            List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
 	                            TravelItem introItem = aTravelContent.getIntroItem();
                                // An intro item marks the resource as a selectable category: its
                                // first type, or else its headline, becomes the label in sorts,
                                // and its index i goes into selectionMapping. If it has neither,
                                // the index is still mapped but no label is added.
                                if(introItem != null)
                                {
                                	if(introItem.getTypes() != null && introItem.getTypes().length > 0)
                                	{
                                        sorts.add(introItem.getTypes()[0]);
                                	}
                                	else
                                	{
                                		if(introItem.getHeadline() != null)
                                		{
                                           sorts.add(introItem.getHeadline());
                                		}
                                	}
                                    selectionMapping.add(new Integer(i));
                                }
 	                            for(TravelItem aTravelItem : aTravelItems)
                                {
 	                              if(aTravelItem.hasLocation())
 	                            {
 	                              // Each located item gets the icon "pinn_" plus its resource
 	                              // name, so all markers from one resource share a pin.
 	                              aTravelItem.setIcon("pinn_" + aResourceName);
 	                              aLocationAwareItems[i].add(aTravelItem);
 	                            }
                                 }
 	                		}

 	                	}
 	                	// One flag per label: all true normally, or only the first true in
 	                	// single-select mode; for example, three labels give [true, false, false].
 	                	_selections = new boolean[sorts.size()];
                         for (int selInc = 0; selInc < _selections.length; ++selInc)
                         {
                        	 if(!singleSelect){
                        		 _selections[selInc] = true;
                        	 }else{
                        		 if(selInc == 0){
                        			 _selections[selInc] = true;
                        		 }else{
                        			 _selections[selInc] = false;
                        		 }
                        	 }

                         }

 	                	return aLocationAwareItems;
 	                }
				}
				// Without resolvable contents, mPoiContent itself becomes the only item when it
				// has a location, and its icon name gains a "pinn_" prefix.
				aLocationAwareItems = new List[1];
                aLocationAwareItems[0] = new ArrayList<TravelItem>();
                
                if(mPoiContent.hasLocation()){
                	 mPoiContent.setIcon("pinn_" + mPoiContent.getIcon());
                     aLocationAwareItems[0].add(mPoiContent);
                     return aLocationAwareItems;
                }
			}
        }catch(Exception e){
            ex = e;
            aErrorDone = true;
        }finally{
           	if(aErrorDone){
              	Log.e(getClass().getName(), "failed to load around resources", ex);
           	}
           	// A return inside the try has already fixed its result, so the reassignment below
           	// affects only the fall-through path, which then yields a one-slot array whose slot is
           	// null; initPOIs treats that null slot as nothing loaded.
           	try{
           		aLocationAwareItems = new List[1];
           		// index 1 is out of range, so the only slot stays null
                aLocationAwareItems[1] = new ArrayList<TravelItem>();
           	}catch(Exception e){
           	}
        }
		return aLocationAwareItems;
    }

	/**
	 * Frames all items only when the first list holds more than one; with one item or an empty
	 * first list the camera stays where it is.
	 */
	private void showPOILocation(){
		//check if only one or multiple poi's exists
     		if(aPois.length != 0 && aPois[0].size() > 1){
     			//Switch to zoom to complete poilist
     			zoomToAll();
     		}
	}

	/**
	 * Set in onCreateView from the item's first type; read by loadAllWithLocation when it builds
	 * _selections.
	 */
	private boolean singleSelect = false;

	/**
	 * Pans to the single item or frames all of them; called from the zoom menu entry and from
	 * showPOILocation.
	 */
	private void zoomToAll() {
		int counter = 0;

		// Same fallback as in initPOIs: travelItemList becomes the only list when slot 0 is empty.
		if (aPois == null || aPois[0] == null)
		{
			aPois = new List[1];
			aPois[0] = new ArrayList<TravelItem>();

			for(TravelItem item : travelItemList){
				aPois[0].add(item);
			}
		}

		// Counting stops once a list pushes the total past 1, so counter is exact only for 0 and
		// 1; for example, list sizes [0, 1, 3] stop at 4.
		for(int i=0; i< aPois.length;i++){
			for(int j=0; j<aPois[i].size();j++){
				counter++;
			}
			if(counter > 1){
				break;
			}
		}

		if(counter == 0){
			return;
		}else if(counter == 1){
			//Es gibt nur einen Standort
			int k = 0;
			// With exactly one item, the first non-empty list holds it; the camera pans to it over
			// 2000 ms without changing the zoom.
			while(aPois[k].isEmpty()){
				k++;
			}
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(aPois[k].get(0).getLatitude(), aPois[k].get(0).getLongitude()));
			 map.animateCamera(cameraUpdate, 2000, null);
		}
		else{
			// Starting values are the extremes so that the first located item sets all four
			// bounds. Every list in aPois is measured.
			Double lat_min = Double.MAX_VALUE;
			Double lat_max = -Double.MAX_VALUE;

			Double lon_min = Double.MAX_VALUE;
			Double lon_max = -Double.MAX_VALUE;

		        for (List<TravelItem> aList : aPois)
		        for (int i=0;i<aList.size();i++)
		        {
		        	if(aList.get(i).hasLocation()){
		                	lat_min = Math.min(lat_min, aList.get(i).getLatitude());
		                    lon_min = Math.min(lon_min, aList.get(i).getLongitude());
		                    lat_max = Math.max(lat_max, aList.get(i).getLatitude());
		                    lon_max = Math.max(lon_max, aList.get(i).getLongitude());
		        	}
		        }

		    Log.d("mf_TravelmenuOnlineMap", "Bounds: " + lat_min + " " + lon_min + " " + lat_max + " " + lon_max + " ... ");
		    // No listed item has a location: there is nothing to frame.
		    if(lat_min > lat_max){
		    	return;
		    }
            
			// The bounds run from the southwest minimum to the northeast maximum, with 100 px
			// padding; items at (48.1, 11.5) and (48.2, 11.6) give exactly those two corners.
			final CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(lat_min, lon_min), new LatLng(lat_max, lon_max)),100);
			if(map != null){
					try{
						// A bounds update needs a laid-out map view; if the view has no size yet,
						// the call throws, and the catch puts off framing until the next layout
						// pass.
						map.animateCamera(camUpdate);
					}catch(Exception e){
						Log.d("mf_TravelMenuOnlineMap", "Exception map size is 0");
						if(mapView.getViewTreeObserver().isAlive()){

							final ViewTreeObserver.OnGlobalLayoutListener gListener = new ViewTreeObserver.OnGlobalLayoutListener(){
								@SuppressLint("NewApi")
								@Override
								public void onGlobalLayout(){
									// The deferred pass includes every item's coordinates, not
									// only those with hasLocation, and uses 50 px padding with an
									// immediate move instead of an animation.
									LatLngBounds.Builder builder = new LatLngBounds.Builder();

									for (int i = 0; i <aPois.length; i++) {
										for(int j = 0; j < aPois[i].size(); j++){
											builder.include(new LatLng(aPois[i].get(j).getLatitude(), aPois[i].get(j).getLongitude()));
										}
									}
									LatLngBounds bounds = builder.build();

									// The listener removes itself so the framing happens once and
									// not on every later layout.
									mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

									map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

								}
							};
							mapView.getViewTreeObserver().addOnGlobalLayoutListener(gListener);
						}
					}
				}else{
					Log.d("mf_travelMenuOnlineMap", "map is null");
				}
			}

			if( itemToZoom != null){
				showPoint(itemToZoom, 14);
			}
	}

	private void showPoint(TravelItem travelItem, int zoomLevel){

	}

	/**
	 * Asks DisplayController for an Intent that displays the item; any failure is logged and
	 * yields null, so callers must check the result. Calls are synchronized on this fragment.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem)
    {
    	Intent aIntent = null;
    	try
	    {
	    	aIntent = DisplayController.handle(getActivity(),getActivity().getApplicationContext(), pTravelItem);
	    }
	    catch (Exception e)
	    {
	    	Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
	    }
	    return aIntent;
    }

	/**
	 * Takes effect only if called before onCreateView, which otherwise reads the item from the
	 * intent.
	 */
	public void setTravelItem(TravelItem travelItem){
		this.mPoiContent = travelItem;
	}

	/**
	 * Animates to the item at zoom 16 and opens the info window of each marker whose title equals
	 * its headline, selecting the item and revealing the detail entry; markers must already exist,
	 * so it matches nothing before initPOIs has run.
	 */
	public void showPoint(TravelItem item){
        if(map != null){
    		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(), item.getLongitude()), 16));
        }
		for(int i=0;i<markers.size();i++){
			if(markers.get(i).getTitle().equals(item.getHeadline())){
				markers.get(i).showInfoWindow();
				selectedItem = item;
				menu_detail.setVisible(true);
			}
		}
	}

	/**
	 * Call before onCreate and onCreateOptionsMenu so the item is pre-selected and the detail
	 * entry starts visible; init then zooms to it instead of framing all items.
	 */
	public void setItemToZoom(TravelItem itemToZoom) {
		this.itemToZoom = itemToZoom;
	}

	TravelItem item;
	/**
	 * _selections holds one flag per label in sorts; selectionMapping maps each flag's position
	 * back to its category index in aPois.
	 */
	boolean[] _selections;
	private Vector<String> sorts;
	private Vector<Integer> selectionMapping;


	/**
	 * Call before the map initialises; once set, markers and headline lookups use this list rather
	 * than aPois.
	 */
	public void setTravelItemList(List<TravelItem> items){
		this.travelItemList = items;
	}

}
