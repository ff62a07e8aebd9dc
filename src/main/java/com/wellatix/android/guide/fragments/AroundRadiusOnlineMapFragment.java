/*
 * Shows travel items as Google map markers, grouped by the resource entries listed in the host
 * item's contents, and links marker taps to a sibling list fragment and a detail pane. The intent
 * given to setIntent is read in onCreate. onViewCreated then calls init, which posts setBalloon,
 * initMap, initPOIs and showPOILocation to the UI thread in that order. initPOIs fills aPois,
 * which the info window adapter, the click listeners and zoomToAll all search, matching a marker
 * to an item by comparing the marker title with the item headline. clickedItem holds the current
 * selection for the detail menu action.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import java.util.List;
import java.util.Vector;

/**
 * Online map fragment that shows the around-radius {@link TravelItem}s as markers on the map.
 */
public class AroundRadiusOnlineMapFragment extends SupportMapFragment {

    /**
     * Choice dialog parameter
     */
    boolean[] _selections;
    // TrackList Array
    List<TravelItem>[] aPois;
    /**
     * Items that initPOIs splits into groups; in onCreate it is filled from the "ListN" extras,
     * and initPOIs replaces it when showAll is true.
     */
    private List<TravelItem> mList;
    View footerView;

    /**
     * Single select
     */
    private boolean singleSelect = false;
    /**
     * Set only through setIntent and read only in onCreate.
     */
    Intent intent;
    private GoogleMap mMap;
    private TravelItem mPoiContent;
    /**
     * Number of "ListN" extras to read; Bundle.getInt gives 0 when "Anzahl" is absent, so nothing
     * is read.
     */
    private int maxToShow;
    /**
     * The initial true is overwritten in onCreate; Bundle.getBoolean gives false when "all" is
     * missing.
     */
    boolean showAll = true;
    /**
     * Every marker added by initPOIs, kept so showBallon can find a marker by its title.
     */
    ArrayList<Marker> markers = new ArrayList<Marker>();

    public void setItemToZoom(TravelItem itemToZoom) {
        this.itemToZoom = itemToZoom;
    }

    /**
     * When set before zoomToAll runs, the camera then goes to this item at zoom 14 and its balloon
     * opens.
     */
    TravelItem itemToZoom;
    /**
     * Assigned in onCreateOptionsMenu; the marker click listener and showPoint(item, zoom)
     * dereference it, so they expect the menu to exist already.
     */
    private MenuItem menu_detail;
    private MenuItem menu_filter;

    private Vector<String> sorts;
    private Vector<Integer> selectionMapping;
    /**
     * Last selected item, set by a marker tap or by showBallon; the detail menu action opens it.
     */
    TravelItem clickedItem;


    public void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        setHasOptionsMenu(true);

        // The intent must be passed in through setIntent before onCreate runs. "Anzahl" gives how
        // many items are stored under "List0", "List1" and so on. They are read only when "all" is
        // false; otherwise initPOIs loads every around item into mList.
        Bundle aBundle = intent.getExtras();
        this.mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
        mList = new ArrayList<TravelItem>();
        maxToShow = aBundle.getInt("Anzahl");
        showAll = aBundle.getBoolean("all");
        if (!showAll) {
            for (int i = 0; i < maxToShow; i++) {
                mList.add((TravelItem) aBundle.get("List" + i));
            }
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.init();
    }


    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_around, menu);
        // Uses the online map icon for the shared map settings entry.
        menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.map_online));

        menu_detail = menu.findItem(R.id.menu_detailansicht);
        // Hidden until a marker is tapped or showPoint(item, zoom) runs.
        menu_detail.setVisible(false);

        menu_filter = menu.findItem(R.id.menu_filter);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_map_settings) {
            Intent intent = new Intent(getActivity(), OfflineVectorSettingsDialogActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_filter) {
            // Filtering is handled by the list fragment in R.id.listview; the cast expects an
            // AroundRadiusListFragment there.
            AroundRadiusListFragment listfragment = (AroundRadiusListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
            listfragment.showFilterDialog();

        } else if (item.getItemId() == R.id.menu_detailansicht) {
            // With no selection the detail action does nothing.
            if (clickedItem != null) {
                TravelMenuDetailFragment detail = new TravelMenuDetailFragment();
                detail.setIntent(this.lookupContext(clickedItem));
                detail.isAround = true;
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
                AroundRadiusListFragment list = (AroundRadiusListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                // Tells the list fragment that the detail pane, not the map, is now shown.
                list.isMapView = false;
            }
        } else if (item.getItemId() == R.id.menu_zoom_to_all) {
            // Zooms only when the first group has more than one item (see showPOILocation).
            showPOILocation();
        }

        return super.onOptionsItemSelected(item);
    }


    private void init() {

        // The map comes from the fragment tagged "map" in the activity, not from this fragment
        // directly.
        mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentByTag("map")).getMap();
        getActivity().setProgressBarIndeterminateVisibility(true);

        Log.d("PoiMapActivityOffline", "Offmap activity init-start-thread");
        // The worker thread only posts back to the UI thread, so all map calls run on the main
        // thread. setBalloon runs before initMap so that initMap's info window click listener
        // replaces setBalloon's empty one, and initPOIs must fill aPois before showPOILocation
        // reads it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                getActivity().runOnUiThread(new Runnable() {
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

            ;
        }, "Loading and calculate");
        t.start();

        Log.d("PoiMapActivityOffline", "Offmap activity init-ende");
    }

    private void setBalloon() {

        // getInfoWindow returns a full view, so the map uses it for the whole balloon and
        // getInfoContents is not consulted.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {

                View v = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);

                TextView title = (TextView) v.findViewById(R.id.balloon_item_title);
                TextView snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);

                // Linear search by headline; the first match wins, so items sharing a headline all
                // show the first one's text. With no match the inflated layout is returned
                // unfilled.
                for (int j = 0; j < aPois.length; j++) {
                    for (int i = 0; i < aPois[j].size(); i++) {

                        if (aPois[j].get(i).getHeadline().equals(marker.getTitle())) {
                            title.setText(aPois [j].get(i).getHeadline());
                            snippet.setText(aPois [j].get(i).getCat());
                            return v;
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

        // Empty placeholder; initMap sets a new info window click listener, which replaces this
        // one.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {


            }
        });
    }


    private void initMap() {

        mMap.setMyLocationEnabled(true);
        UiSettings uisettings = mMap.getUiSettings();
        uisettings.setCompassEnabled(true);
        uisettings.setZoomControlsEnabled(false);

        // Tapping a balloon opens the detail pane for the first item whose headline equals the
        // marker title, then marks the list as no longer in map view.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.d(getClass().getSimpleName(), "onInfoWindowClick");

                for (int j = 0; j < aPois.length; j++) {
                    for (int i = 0; i < aPois[j].size(); i++) {

                        if (marker.getTitle().equals(aPois[j].get(i).getHeadline())) {
                            TravelMenuDetailFragment detail = new TravelMenuDetailFragment();
                            detail.setIntent(lookupContext(aPois[j].get(i)));
                            detail.isAround = true;
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
                            AroundRadiusListFragment list = (AroundRadiusListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                            list.isMapView = false;
                            return;
                        }
                    }
                }


            }
        });

        // Both paths return false, so the map's default marker behaviour also runs after this
        // handler has centred the camera and opened the balloon.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                marker.showInfoWindow();
                // Shown even when no item matches; clickedItem then keeps its earlier value.
                menu_detail.setVisible(true);


                for (int j = 0; j < aPois.length; j++) {
                    for (int i = 0; i < aPois[j].size(); i++) {

                        if (marker.getTitle().equals(aPois[j].get(i).getHeadline())) {
                            clickedItem = aPois[j].get(i);
                            AroundRadiusListFragment list = (AroundRadiusListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
                            // Clears any selection in the list fragment whenever a map item
                            // becomes the selection.
                            list.clearListSelections();
                            return false;
                        }
                    }
                }

                return false;
            }
        });
    }


    private void initPOIs() {

        // With "all" false the list passed in onCreate is shown; otherwise every around item.
        if (showAll) {
            mList = this.loadAllWithLocation(getResources());
        }

        // create track list
        aPois = new List[mPoiContent.getContents().length];

        // Track Array mit Resourcen
        String[] aAroundResources = mPoiContent.getContents();

        // jede Resource auslesen
        int y;
        for (y = 0; y < mPoiContent.getContents().length; y++) {
            String aAroundResource = aAroundResources[y];
            // Each entry is expected to hold a name before "%". For example, "abc%icon.png" gives
            // "abc". An entry without "%" makes indexOf return -1 and substring throw.
            String aResourceName = aAroundResources[y].substring(0,
                    aAroundResource.indexOf("%"));

            aPois[y] = new ArrayList<TravelItem>();
            // laden alle TravelItems der Resource und hinzufügen
            // bedingung: gleicher from wert
            for (TravelItem aTravelItem : mList) {
                // Grouping uses fromForPinn, which loadAllWithLocation stamps. Items passed in
                // through the intent must already carry it, or they match no group and get no
                // marker.
                if (aTravelItem.getFromForPinn().equals(aResourceName)) {
                    aPois[y].add(aTravelItem);
                }
            }
        }

        for (y = 0; y < mPoiContent.getContents().length; y++) {

            if (aPois[y].size() > 0) {

                // id0 is only used to log a missing group pin; the markers below use per-item
                // icons.
                int id0 = getActivity().getApplicationContext().getResources().getIdentifier("pinn_" + aPois[y].get(0).getFromForPinn(), "drawable", getActivity().getPackageName());
                if (id0 == 0) {
                    Log.e("VectorMaps", "pinn not found " + "pinn_off_" + aPois[y].get(0).getFromForPinn());
                }

                for (int j = 0; j < aPois[y].size(); j++) {
                    int aPinn = getActivity().getResources().getIdentifier("pinn_" + aPois[y].get(j).getIcon(), "drawable", getActivity().getPackageName());
                    // getIdentifier returns 0 for an unknown name, in which case the generic
                    // R.drawable.marker is used.
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(aPinn != 0 ? aPinn : R.drawable.marker);


                    // The title is set to the headline because every click lookup and showBallon
                    // match on it.
                    markers.add(mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(aPois[y].get(j).getLatitude(), aPois[y].get(j).getLongitude()))
                            .title(aPois[y].get(j).getHeadline())
                            .icon(bd)));


                }
            }
        }
    }

    /**
     * loadAllWithLocation loads all {@link TravelItem}'s of all {@link List< TravelItem >} in the {@link TravelItem}
     * and adds them in a common {@link List< TravelItem >} if the {@link TravelItem} provides location data.
     *
     * @param pResources The Android Resources which has to be used to load the {@link List< TravelItem >} |.
     * @return List<TravelItem> A List of all {@link TravelItem}'s of all {@link List< TravelItem >} in the {@link TravelItem}
     * @see List
     */
    private List<TravelItem> loadAllWithLocation(Resources pResources) {
        List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
        String[] aAroundResources;
        String aAroundResource;
        String aResourceName;
        String aIconName;
        int aResourceId;
        TravelContent aTravelContent;
        List<TravelItem> aTravelItems;
        try {
            aAroundResources = mPoiContent.getContents();
            for (int i = 0; i < aAroundResources.length; i++) {
                aAroundResource = aAroundResources[i];
                // Splits name and icon around "%" and before the last ".". For example,
                // "abc%icon.png" gives name "abc" and icon "icon". The last "." must come after
                // "%", or substring throws.
                aResourceName = aAroundResources[i].substring(0,
                        aAroundResource.indexOf("%"));
                aIconName = aAroundResources[i].substring(
                        aAroundResource.indexOf("%") + 1,
                        aAroundResource.lastIndexOf("."));
                aResourceId = SearchItems.getResourceIdentifier(pResources,
                        aResourceName, getActivity().getPackageName());
                // Entries whose resource cannot be resolved (id 0) are skipped.
                if (aResourceId != 0) {
                    aTravelContent = TravelContentRepository.readContent(getActivity(),
                            pResources, aResourceId, aIconName);

                    aTravelItems = aTravelContent.getTravelItems();

                    for (TravelItem aTravelItem : aTravelItems) {
                        // Only items where isAround() is true are kept. Each is tagged with its
                        // resource name so initPOIs can put it back into that resource's group.
                        if (aTravelItem.isAround()) {
                            aTravelItem.setFromForPinn(aResourceName);
                            aLocationAwareItems.add(aTravelItem);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(),
                    "failed to load around resources", ex);
        }

        return aLocationAwareItems;
    }

    private void showPOILocation() {

        // Only the first group's size is checked. If group 0 has 0 or 1 items there is no zoom,
        // even when other groups hold many.
        if (aPois.length != 0) {

            if (aPois [0].size() > 1) {
                this.zoomToAll();
            }
        }

    }

    private void zoomToAll() {

        // Starting at the opposite extremes lets the first item set every bound. For example,
        // latitudes 48.1 and 48.3 give a box from 48.1 to 48.3.
        Double minLatitude = Double.MAX_VALUE, maxLatitude = -Double.MAX_VALUE, minLongitude = Double.MAX_VALUE, maxLongitude = -Double.MAX_VALUE;

        for (int j = 0; j < aPois.length; j++) {
            for (int i = 0; i < aPois[j].size(); i++) {

                minLatitude = Math.min(minLatitude, aPois [j].get(i).getLatitude());
                minLongitude = Math.min(minLongitude, aPois [j].get(i).getLongitude());
                maxLatitude = Math.max(maxLatitude, aPois[j].get(i).getLatitude());
                maxLongitude = Math.max(maxLongitude, aPois[j].get(i).getLongitude());
            }
        }

        // 50 is the padding in pixels around the box; the animation lasts 1500 ms.
        CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude),
                new LatLng(maxLatitude, maxLongitude)), 50);
        mMap.animateCamera(camUpdate, 1500, null);
        // The zoom-14 animation to itemToZoom is issued right after the bounds animation, so the
        // later one takes over.
        if (itemToZoom != null) {
            this.showPoint(itemToZoom, 14);
            this.showBallon(itemToZoom);
        }

    }

    /**
     * Also reveals the detail menu; only this overload checks mMap for null.
     */
    public void showPoint(TravelItem item, int zoom) {

        menu_detail.setVisible(true);

        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(), item.getLongitude()), zoom));
        }
    }

    public void setIntent(Intent aIntent) {
        intent = aIntent;
    }

    /**
     * Recentres without changing the current zoom.
     */
    public void showPoint(TravelItem item) {
        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(item.getLatitude(), item.getLongitude())));
    }

    /**
     * Opens the balloon of the first marker whose title equals the headline, centres there at zoom
     * 14 and records the item as the selection; with no match nothing changes.
     */
    public void showBallon(TravelItem clickedItem) {

        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).getTitle().equals(clickedItem.getHeadline())) {
                markers.get(i).showInfoWindow();
                showPoint(clickedItem, 14);
                this.clickedItem = clickedItem;
                break;
            }
        }
    }

    /**
     * Builds the detail intent through DisplayController. If it throws, the error is logged and
     * null is returned, and callers pass that null straight to the detail fragment.
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        Intent aIntent = null;
        if (null == aIntent) {
            try {
                Log.d("package name", getActivity().getPackageName());

                aIntent = DisplayController.handle(getActivity(),
                        getActivity().getApplicationContext(), pTravelItem);
            } catch (Exception e) {
                Log.e(StartActivity.class.getName(),
                        "failed to show load travelitem context", e);
            }
        }
        return aIntent;
    }

}
