/*
 * Shows a list of travel items next to a detail pane (R.id.detailview), using the DisplayContext
 * and extras from the host activity's intent. onCreate reads those extras before onActivityCreated
 * calls init. init builds a screen-type-specific adapter on a worker thread, then attaches it on
 * the UI thread, and starts location tracking once the adapter exists. Each item is turned into an
 * Intent by DisplayController through lookupContext, which caches it in mContextMap. That intent's
 * target class decides what a click does: replace the detail pane with a map, detail, web or
 * placeholder fragment, or start an activity, retrying with rewritten class names if the start
 * fails. The isMapView flag carries the choice made when the first detail pane is placed over to
 * later clicks.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.MyGuideListActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.TravelMenuSortActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.helper.HeaderHelperFragment;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSimpleRouteAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for its own list's item clicks and for clicks on the header views, and passes itself to
 * three of the adapter constructors.
 */
public class TravelMenuFragmentList extends ListFragment implements ImageReceivedCallback, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int MENU_SEARCH = 1;
    private static final int MENU_LOCATION_CONFIG = 2;
    private boolean mLocationEnabled;
    private boolean mSearchEnabled;
    private boolean mFastScrollEnabled;
    protected String mTitle;
    protected TravelItem mIntroItem;
    protected AbstractLocationAwareAdapter mListAdapter;
    public DisplayContext mDisplayContext;
    /**
     * Cache of resolved intents keyed by item. It is filled from both the loading thread and the
     * UI thread, so it is only touched inside the synchronized lookupContext.
     */
    private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

    /**
     * True while the detail pane holds a map fragment placed by this list. A click on a located
     * detail item then moves that map instead of opening a detail fragment.
     */
    boolean isMapView = false;

    @Override
    public void onCreate(Bundle icicle) {
				super.onCreate(icicle);
        // The host has already set its content and needs its action bar, so the title is hidden
        // there instead of with a window feature.
        if (getString(R.string.hide_title).equals("yes")) {
            getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        }
				// The extras must hold a DisplayContext under "tlc.displaycontext". When the flags
				// are absent, fast scroll defaults to off and search to on.
				Bundle extras = getActivity().getIntent().getExtras();
				mTitle = extras.getString("tlc.title");
				mDisplayContext = (DisplayContext) extras.getSerializable("tlc.displaycontext");
				// May be null; then no header is set up and no initial detail pane is placed.
				mIntroItem = mDisplayContext.getIntroItem();
                mLocationEnabled = mDisplayContext.isLocationEnabled();
                mFastScrollEnabled =  extras.getBoolean("fastscroll.enabled", false);
                mSearchEnabled =  extras.getBoolean("search.enabled", true);

				getActivity().setTitle(mTitle);
                Log.d("TravelMenuFragmentList" , "onCreate " + mTitle );
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mTitle != null)
        {
            // The tracker is given the application context before use, and the title is sent as a
            // screen view on every start.
            EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
            EasyTracker.getTracker().sendView(mTitle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init returns at once and the adapter is attached later on the UI thread, so nothing
        // below may rely on the list adapter.
        init();
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (mIntroItem != null)
        {
            if(mIntroItem.getDescription()== null)
            {
                // The detail pane starts from the first item of the full list, so that list must
                // hold at least one item.
                TravelItem item = mDisplayContext.getAllItems().get(0);



                // This may run while the loading thread is resolving items too. The synchronized
                // lookupContext keeps the shared cache consistent, and the intent resolved here is
                // reused there.
                final Intent intent = lookupContext(item);

                if (intent != null)
                {
                if (intent.getComponent() != null && intent.getComponent().getClassName() != null )
                {
                    if(intent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelDetailActivity"))
                    {
                        // A map is shown only when the first item has a location. It is built from
                        // the source item of the display context, not from the first item, and
                        // TabletHelper.isOffline picks the offline or online map.
                        if(item.hasLocation())
                        {
                            if(!TabletHelper.isOffline(getActivity()))
                            {
                                // Marks the pane as a map so later clicks on located items pan it
                                // instead of replacing it.
                                isMapView = true;
                                TravelMenuOnlineMap frag = new TravelMenuOnlineMap();
                                frag.setTravelItem(mDisplayContext.getmSourceTravelItem());
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
                            }
                            else
                            {
                                isMapView = true;
                                TravelMenuOfflineMap frag = new TravelMenuOfflineMap();
                                frag.setTravelItem(mDisplayContext.getmSourceTravelItem());
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();

                            }
                        }
                        else
                        {
                            Log.d("TravelMenuFragmentList" , "Startitem : " + intent.getComponent().getClassName());

                            TravelMenuDetailFragment frag = new TravelMenuDetailFragment();

                            frag.setIntent(intent);
                            frag.setmDisplayContext(mDisplayContext);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
                        }
                    }
                    else if(intent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelMenuActivity"))
                    {
                         Log.d("TravelMenuFragmentList" , "Startitem : " + intent.getComponent().getClassName());

                       // List-type targets get a placeholder pane, as does any other target class.
                       TravelMenuDetailDummy frag = new TravelMenuDetailDummy();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
                    }
                    else
                    {
                        TravelMenuDetailDummy frag = new TravelMenuDetailDummy();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
                    }
                }
                else
                {
                    TravelMenuDetailDummy frag = new TravelMenuDetailDummy();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
                }
                }

            }
            else if(mIntroItem.getDescription() != null && mIntroItem.getImage() != null)
            {
                // An intro with both description and image gets a description pane, which carries
                // the first item's intent.
                TravelMenuFragmentDescription frag = new TravelMenuFragmentDescription();
                frag.setmDisplayContext(mDisplayContext);
                TravelItem item = mDisplayContext.getAllItems().get(0);
                Intent intent = lookupContext(item);
                frag.setIntent(intent);


                // getIdentifier looks up the intro's image name among the drawables and returns 0
                // when none matches. In that case the pane shows the description without an image.
                int iconResourceId = getActivity().getResources().getIdentifier(mIntroItem.getImage() , "drawable" , getActivity().getPackageName());
                if(iconResourceId != 0)
                {
                    frag.setImage(getResources().getDrawable(iconResourceId));
                }
                frag.setDesc(mIntroItem.getDescription());


                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();

            }
            else
            {
                // Reached when the intro has a description but no image.
                TravelMenuDetailDummy frag = new TravelMenuDetailDummy();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
            }


        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }




    @Override
    public void onPause() {
        super.onPause();
        if(mLocationEnabled && mListAdapter != null) {
            // The Handler is bound to the calling (main) thread, so the disable runs just after
            // onPause returns. If loading has not yet built the adapter, nothing is stopped here.
            new Handler().post(new Runnable() {

                public void run() {
                    mListAdapter.disableLocationUpdates();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mLocationEnabled && mListAdapter != null) {
            new Handler().post(new Runnable() {

                public void run() {
                    // When the adapter is still missing on resume, the loading thread's
                    // initLocation starts location updates instead.
                    mListAdapter.enableLocationUpdates();
                }
            });
        }
    }



    /**
     * Appends the fix accuracy to the list title, for example "Sights" with accuracy 25 becomes
     * "Sights / " + the location_accuracy text + " " + formatMeters(25). Locations without
     * accuracy leave the title unchanged.
     */
    public void updateTitle(Location location) {
        Log.i(getClass().getName(), "location accuracy: " + (location != null && location.hasAccuracy()));
        if(location != null && location.hasAccuracy()) {
            getActivity().setTitle(mTitle + " / " + getString(R.string.location_accuracy)
                    + " " + LocationHelper.formatMeters(location.getAccuracy()));
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
             // ListFragment's getListView needs a ListView with id android.R.id.list in this
             // layout. initList also looks up the progress and header views through the activity.
             View v = inflater.inflate(R.layout.main, container, false);
             return v;
    }


    /**
     * Loads the adapter off the UI thread, so onActivityCreated and the UI are not held up by item
     * resolution. The indeterminate spinner stays visible until the posted initList finishes.
     */
    void init() {
        // The activity is captured before the thread starts, so the result can still be posted
        // after the fragment has been detached and getActivity returns null.
        final Activity aActivity = getActivity();
        getActivity().setProgressBarIndeterminateVisibility(true);

        Thread thr = new Thread(new Runnable() {
            public void run() {


                    // Runs on the worker thread and leaves mListAdapter null if it fails or the
                    // screen type is unhandled.
                    initAdapter();

                aActivity.runOnUiThread(new Runnable() {
                   public void run() {
                       // The user may have left the screen while the list was loading.
                       if (getActivity() == null) {
                           return;
                       }
                       initList();
                        getActivity().setProgressBarIndeterminateVisibility(false);

                    }
                });
                

                // Runs on the worker thread, possibly before the posted initList has run. Without an
                // adapter there is nothing to locate.
                if (mLocationEnabled && mListAdapter != null) {
                    // Starts location tracking from the worker thread after the adapter has been
                    // built.
                    initLocation();
                }
            }


        }, "Loading and calculate");


        thr.start();



    }

    /**
     * Resolves every item's intent into the cache, then builds the adapter that matches the
     * display context's screen type.
     */
    public void initAdapter() {




        try {

            // Uses getMoreItems for the list rows, while the initial detail pane uses getAllItems.
            List<TravelItem> itemList = mDisplayContext.getMoreItems();
            // Resolve the contexts so they get cached
            for (TravelItem item : itemList) {
                lookupContext(item);
            }
            Log.d("TravelMenuFragmentList" , "ScreenType: " + mDisplayContext.getScreenType());
            // An unhandled screen type falls to the empty default and leaves the adapter unset.
            switch (mDisplayContext.getScreenType()) {
                case menu_screen_1:
                    mListAdapter = new MenuScreen1Adapter(getActivity(),R.layout.menu_screen_1, itemList);
                    break;
                case menu_screen_2:
                    // Adapters given the activity through setCallback report back to it; screen 1
                    // is not given a callback.
                    mListAdapter = new MenuScreen2Adapter(getActivity(),R.layout.menu_screen_2, itemList,this,mDisplayContext.getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(getActivity());
                    break;
                case menu_screen_3:
                    mListAdapter = new MenuScreen3Adapter(getActivity(),R.layout.menu_screen_3, itemList);
                    mListAdapter.setCallback(getActivity());
                    break;
                case menu_screen_4:
                    mListAdapter = new MenuScreen4Adapter(getActivity(),R.layout.menu_screen_4, itemList,this,mDisplayContext.getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(getActivity());
                    break;
                case menu_screen_2_simple_route:
                    // The simple-route adapter reuses the menu_screen_4 row layout.
                    mListAdapter = new MenuScreenSimpleRouteAdapter(getActivity(),R.layout.menu_screen_4, itemList,this,mDisplayContext.getmSourceTravelItem().getIcon());
                    mListAdapter.setCallback(getActivity());

                    break;
                case menu_screen_tour_list_route_me:
                    // The tour-route list is built exactly like menu_screen_3.
                    mListAdapter = new MenuScreen3Adapter(getActivity() ,R.layout.menu_screen_3, itemList);
                    mListAdapter.setCallback(getActivity());
                    break;
                default:
            }
        } catch ( Exception ex) {
            // Any failure, including during intent pre-resolution, is only logged, and the adapter
            // keeps its previous value.
            Log.e(TravelMenuActivity.class.getName(), "failed to init tlc list adapter", ex);
        }
    }


    void initLocation() {
       
        // Hands the system location service to the adapter, which uses it for its location
        // updates.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mListAdapter.init(locationManager);
    }

    /**
     * Runs on the UI thread after initAdapter and reads the adapter's count, so it relies on an
     * adapter having been built.
     */
    void initList() {
        if (mIntroItem != null) {
            // The header views exist only after setupHeader, so the click listeners are attached
            // after it. Either view may be missing from the layout.
            new HeaderHelperFragment(this).setupHeader(mIntroItem);
            View view = getActivity().findViewById(R.id.contentmaintext);
            View expand = getActivity().findViewById(R.id.contentmainexpand);
            if (view !=null) {
                view.setOnClickListener(this);
            }
            if (expand !=null) {
                expand.setOnClickListener(this);
            }
        }
        ListView lv = getListView();
        
        setListAdapter(mListAdapter);
        lv.setOnItemClickListener(this);

        // Long lists always get fast scroll. With 150 rows it is on even if the extra said false,
        // while with 40 rows the extra's value is kept.
        if (mListAdapter.getCount() > 100) {
            mFastScrollEnabled = true;
        }

        lv.setFastScrollEnabled(mFastScrollEnabled);
        // For an empty list the spinner is hidden and the progress text is restyled into a "no
        // content" message.
        if (mListAdapter.getCount() == 0) {
            ((ProgressBar) getActivity().findViewById(android.R.id.progress)).setVisibility(View.GONE);
            TextView progressText = (TextView) getActivity().findViewById(R.id.progresstext);
            progressText.setPadding(10, 10, 10, 10);
            progressText.setBackgroundResource(R.drawable.view_item_bg);
            progressText.setText(R.string.content_none);
        }
    }

    /**
     * Returns the cached intent for the item, or resolves it through DisplayController on a miss.
     * Synchronized because the loading thread and UI callbacks both call it.
     */
    protected synchronized Intent lookupContext(TravelItem item) {
        Intent intent = mContextMap.get(item);
        if (intent == null) {
            try {
                Log.d("package name" , getActivity().getPackageName());
                intent = DisplayController.handle(getActivity(), getActivity().getApplicationContext() , item);
                // A null result is stored too, but get then returns null again, so that item is
                // resolved anew on the next call.
                mContextMap.put(item, intent);
            } catch (Exception e) {
                // On failure nothing is cached and null is returned; callers must handle a null
                // intent.
                Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
            }
        }
        return intent;
    }

    
    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        Log.d("TravelMenuFragmentList" , "onItemClick " + position );
        Log.d("hier" , "Bts");
        // A null intent or a null component makes a later call throw, and the outer catch drops
        // the click.
        TravelItem item = (TravelItem) a.getItemAtPosition(position);
        try {
            Intent intent = lookupContext(item);


            // Search targets open the activity's search UI instead of a pane or activity.
            if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
                getActivity().onSearchRequested();
            }
            else if(Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getComponent().getClassName().equals("com.wellatix.android.guide.WebActivity"))
            {
              // View actions and web targets load the item's content as a URL into a web pane.
              WebFragment frag = new WebFragment();
                frag.setURL(item.getContent());
                frag.setIntent(intent);



                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
            }
            else
            {
                // store the title for later
                if (intent.getExtras() == null || intent.getExtras().getSerializable("tlc.travelitem") == null) {
                    // The intent is the cached object, so this extra stays in mContextMap and is
                    // overwritten on each click. Intents that carry their own travel item get the
                    // list's title instead of the item's headline.
                    intent.putExtra("tlc.title", item.getHeadline());
                } else {
                    intent.putExtra("tlc.title", mTitle);
                }

                try
                {

                    // On tablets some targets are shown in the detail pane or redirected to
                    // fragment-based activities; on other devices the intent is started unchanged.
                    if(TabletHelper.isTablet(getActivity()) && intent.getComponent() != null && intent.getComponent().getClassName() != null)
                    {
                        Log.d("TravelMenuFragmentActivity" , "onItemClick " + intent.getComponent().getClassName());
                        if(intent.getComponent().getClassName().equals("com.wellatix.android.guide.TravelDetailActivity"))
                        {

                            if(isMapView && item.hasLocation())
                            {
                                if(!TabletHelper.isOffline(getActivity()))
                                {
                                    try
                                    {
                                        // If the pane does not hold a map of that type, the cast
                                        // or the null check fails. The catch then builds a new map
                                        // zoomed to the clicked item.
                                        TravelMenuOnlineMap frag = (TravelMenuOnlineMap) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
                                        frag.showPoint(item);
                                    }
                                    catch (Exception e)
                                    {
                                        TravelMenuOnlineMap frag = new TravelMenuOnlineMap();
                                        frag.setTravelItem(mDisplayContext.getmSourceTravelItem());
                                        frag.setItemToZoom(item);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
                                    }
                                }
                                else
                                {
                                   try
                                   {
                                       TravelMenuOfflineMap frag = (TravelMenuOfflineMap) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
                                       frag.showPoint(item);
                                   }
                                   catch (Exception e)
                                   {
                                       TravelMenuOfflineMap frag = new TravelMenuOfflineMap();
                                       frag.setTravelItem(mDisplayContext.getmSourceTravelItem());
                                       frag.setItemToZoom(item);
                                       getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
                                   }
                                }
                            }

                            else
                            {
                                // Items without a location, or any item while no map is shown,
                                // open a detail fragment, which also ends map mode.
                                TravelMenuDetailFragment frag = new TravelMenuDetailFragment();

                                frag.setIntent(intent);
                                frag.setmDisplayContext(mDisplayContext);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
                                isMapView = false;
                            }
                            // Detail targets never start an activity on tablets.
                            return;

                        }
                        else if(intent.getComponent().getClassName().equals(TravelMenuSortActivity.class.getName()))
                        {
                            // The sort target is redirected and then started by the shared
                            // startActivity below.
                            intent.setClass(getActivity(), TravelMenuFragmentActivity.class);
                        }
                        else if(intent.getComponent().getClassName().equals(MyGuideListActivity.class.getName()))
                        {
                            // Started and returned early here rather than through the shared call.
                            intent.setClass(getActivity(), MyGuideListFragmentActivity.class);
                            startActivity(intent);
                            return;
                        }
                        else if(intent.getComponent().getClassName().equals(WatchlistActivity.class.getName()))
                        {
                            intent.setClass(getActivity() , WatchlistFragmentActivity.class);
                        }
                        startActivity(intent);
                    }
                    else
                    {
                        startActivity(intent);
                    }




                }
                catch(Exception e)
                {
                    try
                    {
                        // If starting fails, the simple class name with its leading dot is moved
                        // into the app's own package, for example target
                        // "a.b.guide.TravelDetailActivity" in package "x.y.app" becomes
                        // "x.y.app.TravelDetailActivity".
                        String activityName = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
                        intent.setClassName(getActivity().getPackageName() , getActivity().getPackageName()+activityName);
                        startActivity(intent);
                    }
                    catch(Exception e1)
                    {
                        try
                        {
                            String activityName = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
                            // Second retry: the last segment of the package is replaced by "ttg",
                            // so "x.y.app" gives "x.y.ttg.TravelDetailActivity". A third failure
                            // is only logged.
                            intent.setClassName(getActivity().getPackageName() , getActivity().getPackageName().substring(0,getActivity().getPackageName().lastIndexOf('.')+1) +"ttg" + activityName);
                            startActivity(intent);
                        }
                        catch (Exception e3)
                        {
                            Log.e(getClass().getName(), "failed" , e3);
                        }

                    }
                }





            }    
        } catch (Exception e) {
            // Items without a usable intent are ignored
        }
    }

    /**
     * Image results reported through ImageReceivedCallback have no effect in this list.
     */
    @Override
    public void onImageReceived(ImageDisplayer imageReceiver) {
        
    }

    /**
     * Connection errors reported through the callback are ignored.
     */
    @Override
    public void onConnectionError(Exception ex) {

    }

    /**
     * Handles clicks on the header text and expand views by showing the intro description in the
     * detail pane.
     */
    @Override
    public void onClick(View view) {

        Log.d("TravelMenuFragmentList", "onClick expand");

        TravelMenuFragmentDescription frag = new TravelMenuFragmentDescription();
        frag.setmDisplayContext(mDisplayContext);

        // The intro item is resolved even when nothing is shown, which also places it in the
        // cache.
        Intent intent = lookupContext(mIntroItem);
        frag.setIntent(intent);

        // Without both a description and an image name the click does nothing, although a missing
        // drawable still shows the text alone.
        if(mIntroItem.getDescription() != null && mIntroItem.getImage() != null)
        {
            int iconResourceId = getActivity().getResources().getIdentifier(mIntroItem.getImage() , "drawable" , getActivity().getPackageName());
            if(iconResourceId != 0)
            {
                frag.setImage(getResources().getDrawable(iconResourceId));
            }
            frag.setDesc(mIntroItem.getDescription());

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();

            // Clears the highlighted row, since the pane no longer shows any list item.
            this.getListView().clearChoices();
            this.getListView().clearFocus();
        }



    }

    /**
     * Places a detail fragment for the given item and leaves map mode, so later clicks on located
     * items open details instead of panning a map.
     */
    public void showDetail(TravelItem item) {
        Intent intent = lookupContext(item);
        TravelMenuDetailFragment frag = new TravelMenuDetailFragment();
        frag.setIntent(intent);
        frag.setmDisplayContext(mDisplayContext);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview,frag).commit();
        isMapView = false;
    }

    /**
     * Removes the single-choice highlight and focus from the list without changing the detail
     * pane.
     */
    public void clearListSelections() {
        this.getListView().clearChoices();
        this.getListView().clearFocus();
    }
}
