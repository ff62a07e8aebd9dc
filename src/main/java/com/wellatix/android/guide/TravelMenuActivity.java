/*
 * Shows one level of a travel guide as a list. The Intent extras supply a DisplayContext, which
 * gives the intro item, the child items, the screen type and the location flag. init runs
 * initAdapter on a worker thread, which builds one Intent per item through lookupContext and picks
 * an adapter by screen type. It then posts initList to the UI thread and starts location for the
 * adapter. Clicks reuse the cached Intents, and a failed launch is retried under this app's
 * package names. mListAdapter and mContextMap are shared between the worker thread and the UI
 * thread.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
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
 * shows a list of TravelItems.
 */
public class TravelMenuActivity extends ImageActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	// -------------------------------------------------------------------------------
	// static
	private static final int MENU_SEARCH = Menu.FIRST + 0;
	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;

	// -------------------------------------------------------------------------------
	// members
	
	protected String mTitle;
	
	/**
	 * Read from the extras in onCreate. Later steps take the intro item, the child items, the
	 * screen type and the location flag from it.
	 */
	public DisplayContext mDisplayContext;
	
	/**
	 * May be null. In that case initList sets up no header and no click listeners.
	 */
	protected TravelItem mIntroItem;
	
	/**
	 * Assigned on the worker thread by initAdapter. It stays null when initAdapter throws or the
	 * screen type matches no case, so every later use checks for null first.
	 */
	protected AbstractLocationAwareAdapter mListAdapter;

	private boolean mLocationEnabled;
	/**
	 * Starts from the extras, but initList forces it to true when the list has more than 100
	 * entries.
	 */
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;
	
	/**
	 * Caches the Intent built for each TravelItem. It is filled from the worker thread in
	 * initAdapter and from the UI thread on clicks, which is why lookupContext is synchronized.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	// -------------------------------------------------------------------------------
	// methods
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Compares a string resource with "yes". requestWindowFeature must run before
		// setContentView, which is why init is called last.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// The intent must carry extras, with a DisplayContext under tlc.displaycontext, because
		// the next lines dereference both.
		Bundle aBundle = this.getIntent().getExtras();
		this.mTitle = aBundle.getString("tlc.title");
		this.mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		this.mIntroItem = this.mDisplayContext.getIntroItem();
		this.mLocationEnabled = this.mDisplayContext.isLocationEnabled();
		// Both switches default to false when the extras lack them.
		this.mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		this.mSearchEnabled = aBundle.getBoolean("search.enabled", false);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setTitle(this.mTitle);
		
		// Only on API 12 and later, where getActionBar exists. The up arrow sends
		// android.R.id.home to onOptionsItemSelected.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && this.getActionBar() != null) {
			this.getActionBar().setBackgroundDrawable(
			new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			this.getActionBar().setHomeButtonEnabled(true);
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		this.init();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
	    // Only screens with a title are tracked. The tracker's context is set before getTracker is
	    // used.
	    if (mTitle != null) {
	    	EasyTracker.getInstance().setContext(this.getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
	    }
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item is added only when its feature is on, so menus can differ between screens.
		if (this.mSearchEnabled) {
			menu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default)
            .setAlphabeticShortcut('s');
		}
		if (this.mLocationEnabled) {
			menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location).setIcon(android.R.drawable.ic_menu_manage);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the two items handled here. Other items take the value returned by the
		// superclass.
		boolean result = true;
		switch (item.getItemId()) {
			case MENU_SEARCH:
				this.onSearchRequested();
				break;
			case MENU_LOCATION_CONFIG: {
				Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(aIntent);
				break;
			}
			default:
				// From HoneyComb on use the icon in the top left corner
				if(item.getItemId() == android.R.id.home) {
					// Goes home and still passes the item on to the superclass.
					FooterHelper.showHome(this);
				}
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	
	@Override
	public boolean onSearchRequested() {
		// Blocks search when it is disabled. This covers the menu, the search key and
		// ACTION_SEARCH intents from onItemClick.
		return this.mSearchEnabled ? super.onSearchRequested() : false;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The adapter is null while the worker thread is still loading. In that case no location
		// updates are touched.
		if (this.mLocationEnabled && this.mListAdapter != null) {
			// The post defers the call until after onPause has returned on the main looper.
			new Handler().post(
					new Runnable() {
						public void run() {
							TravelMenuActivity.this.mListAdapter.disableLocationUpdates();
				        }
				    });
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (this.mLocationEnabled && this.mListAdapter != null) {
			this.setTitle(this.mTitle); // to clear accuracy description
			new Handler().post(
					new Runnable() {
						public void run() {
							TravelMenuActivity.this.mListAdapter.enableLocationUpdates();
				        }
				    });
		}
	}

	
	/**
	 * Leaves the title unchanged when the fix has no accuracy, so earlier accuracy text stays
	 * until onResume resets it. Example: title "Museums" with accuracy 25 becomes "Museums / "
	 * plus the location_accuracy text, a space and formatMeters(25).
	 */
	public void updateTitle(Location pLocation) {
		Log.i(this.getClass().getName(), "location accuracy: " + (pLocation != null && pLocation.hasAccuracy()));
		if (pLocation != null && pLocation.hasAccuracy()) {
			this.setTitle(this.mTitle + " / " + getString(R.string.location_accuracy) + " " + LocationHelper.formatMeters(pLocation.getAccuracy()));
		}
	}
	
	
	void init() {
					
		// The footer stub lives in this layout, so it must be set before initFooter. The spinner
		// stays visible until initList hides it.
		this.setContentView(R.layout.main);
		this.initFooter();
		this.setProgressBarIndeterminateVisibility(true);

		// initAdapter runs off the UI thread because it calls DisplayController.handle once for
		// each item. Views are touched only in the posted Runnable.
		Thread aInitThread = new Thread(new Runnable() {
			public void run() {
				TravelMenuActivity.this.initAdapter();
				TravelMenuActivity.this.runOnUiThread(
		        		new Runnable() {
		        			public void run() {
		        				TravelMenuActivity.this.initList();
		        				TravelMenuActivity.this.setProgressBarIndeterminateVisibility(false);
		        			}
		        		});
				// Runs on the worker thread right after the post, so it may run before initList
				// has attached the adapter.
				if (TravelMenuActivity.this.mLocationEnabled && TravelMenuActivity.this.mListAdapter != null){
					TravelMenuActivity.this.initLocation();	
				}
			}}, "Loading and calculate");
		aInitThread.start();
	}
	
	
	void initFooter() {
		ViewStub aViewStub = (ViewStub) this.findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(this.mTitle);
		// FooterHelper receives the inflated footer and the DisplayContext.
		FooterHelper.adaptMap(this, aView, mDisplayContext);

	}
	
	
	public void initAdapter()  {
		try {
			// Building every item's Intent here means most clicks find it already in the cache.
			List<TravelItem> aTravelItems = this.mDisplayContext.getMoreItems();
			for (TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}
			// Screen types not named here leave mListAdapter null, and initList then shows the "no
			// content" text. Every type except menu_screen_1 registers this activity as callback.
			switch (this.mDisplayContext.getScreenType()) {
				case menu_screen_1:
					this.mListAdapter = new MenuScreen1Adapter(this, R.layout.menu_screen_1, aTravelItems);
					break;
				case menu_screen_2:
					// These three cases need a non-null source travel item for its icon.
					this.mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems, this, this.mDisplayContext.getmSourceTravelItem().getIcon());
					this.mListAdapter.setCallback(this);
					break;
				case menu_screen_4:
					this.mListAdapter = new MenuScreen4Adapter(this, R.layout.menu_screen_4, aTravelItems, this, this.mDisplayContext.getmSourceTravelItem().getIcon());
					this.mListAdapter.setCallback(this);
					break;
				case menu_screen_2_simple_route:
					// The simple-route adapter reuses the menu_screen_4 layout.
					this.mListAdapter = new MenuScreenSimpleRouteAdapter(this, R.layout.menu_screen_4, aTravelItems, this, this.mDisplayContext.getmSourceTravelItem().getIcon());
					this.mListAdapter.setCallback(this);
					break;
				case menu_screen_3:
				case menu_screen_tour_list_route_me:
					this.mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
					this.mListAdapter.setCallback(this);
					break;
			}
		} catch (Exception ex) {
			// Exceptions from getMoreItems or an adapter constructor end up here. The list is then
			// built with whatever adapter was set, possibly none.
			Log.e(TravelMenuActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
	}
	
	
	void initLocation() {
		LocationManager aLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		this.mListAdapter.init(aLocationManager);
	}
	
	
	void initList() {
		
		if (this.mIntroItem != null) {
			
			// set up header 
			HeaderHelper aHeaderHelper = new HeaderHelper(this);		
			aHeaderHelper.setupHeader(this.mIntroItem);
			
			// add onclick listener
			if (this.mIntroItem.getPhone() != null || this.mIntroItem.getEmail() != null || this.mIntroItem.getContactData() != null || this.mIntroItem.getWebsite() != null || this.mIntroItem.getLatitude() != null || this.mIntroItem.getLongitude() != null) {
				View aView = this.findViewById(R.id.contentmaintext);
				aView.setOnClickListener(this);
				this.findViewById(R.id.contentmainexpand).setOnClickListener(this);
			}
		}
			
		ListView aListView = this.getListView();
		aListView.setAdapter(this.mListAdapter);
		aListView.setOnItemClickListener(this);
		// For example, 101 entries turns fast scroll on even if the extras said false.
		if (this.mListAdapter != null && this.mListAdapter.getCount() > 100) {
			this.mFastScrollEnabled = true;
		}
		aListView.setFastScrollEnabled(this.mFastScrollEnabled);
		// With an empty list, or none when initAdapter failed, the progress text becomes the "no
		// content" message and the spinner is hidden.
		if (this.mListAdapter == null || this.mListAdapter.getCount() == 0) {
			ProgressBar aProgressBar = (ProgressBar) this.findViewById(android.R.id.progress);
			aProgressBar.setVisibility(View.GONE);
			TextView aTextView = (TextView) this.findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_none);
		}
	}

	
	/**
	 * A failed handle call is logged and returns null without caching, so the next lookup for that
	 * item tries again.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = this.mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				
				Log.d("package name", this.getPackageName());
				
				// The Intent for the item is built once and then reused for every later click.
				aIntent = DisplayController.handle(this, this.getApplicationContext(), pTravelItem);
				this.mContextMap.put(pTravelItem, aIntent);
				
				
			} catch (Exception ex) {
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
			}
		}
		return aIntent;
	}
	
	
	// -------------------------------------------------------------------------------
	// OnItemClickListener
	
	public void onItemClick(AdapterView<?> adapterView, View pView, int pPosition, long pId) {
		
		Log.d("hier", "Bts");
		
		// The item comes from the adapter view at the clicked position.
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(pPosition);

		Intent aIntent;
		try {
			// A null Intent fails on the next line. The outer catch swallows that, so the click
			// does nothing.
			aIntent = this.lookupContext(aTravelItem);

			// An ACTION_SEARCH Intent opens the search dialog instead of starting an activity.
			if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
				this.onSearchRequested();
			} else {
				// Intents that carry a travel item get this screen's title. Others get the clicked
				// item's headline.
				if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
					aIntent.putExtra("tlc.title", this.mTitle);
				} else {
					// add extra title
					aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
				}
				try{
					startActivity(aIntent);
				} catch (Exception ex) {
					try {
						// The retry keeps only the class name with its leading dot. Example:
						// component "com.other.app.DetailActivity" in package
						// "com.wellatix.android.guide" becomes
						// "com.wellatix.android.guide.DetailActivity".
						String classNameforIntent = aIntent.getComponent().getClassName()
					    	.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					    aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
					    startActivity(aIntent);
					} catch (Exception ex2) {
						try {
							String classNameforIntent = aIntent.getComponent().getClassName()
						    	.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
						    // Second retry replaces the last segment of the own package with
						    // "ttg": "com.wellatix.android.guide" becomes
						    // "com.wellatix.android.ttg.DetailActivity".
						    aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0, this.getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
						    startActivity(aIntent);	
						} catch (Exception ex3) {
							// Logged only after all three launch attempts have failed.
							Log.e(this.getClass().getName(), "failed", ex3);
						}
					}			
				}
			}
		} catch (Exception ex) {
		}
	}


	// -------------------------------------------------------------------------------
	// OnClickListener
	
	public void onClick(View v) {
		try {
			// The intro item's Intent is not built by initAdapter, so the first header click
			// builds and caches it.
			Intent aIntent = this.lookupContext(this.mIntroItem);
			if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
				aIntent.putExtra("tlc.title", mTitle);
			} else {
				// Without a travel item in the extras, the title falls back to the intro item's
				// category.
				aIntent.putExtra("tlc.title", this.mIntroItem.getCat());
			}
			
			try{
				startActivity(aIntent);
			} catch (Exception ex) {
				try {
					String classNameforIntent = aIntent.getComponent().getClassName()
				    	.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				    aIntent.setClassName(this.getPackageName(), this.getPackageName() + classNameforIntent);
				    startActivity(aIntent);
				} catch (Exception ex2) {
					try {
						String classNameforIntent = aIntent.getComponent().getClassName()
					    	.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					    // The same "ttg" package rule as the second retry in onItemClick.
					    aIntent.setClassName(this.getPackageName(), this.getPackageName().substring(0, this.getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
					    startActivity(aIntent);	
					} catch (Exception ex3) {
						Log.e(this.getClass().getName(), "failed", ex3);
					}
				}			
			}
		} catch (Exception ex) {
			// Also catches a null Intent from lookupContext, so a failed lookup is logged here.
			Log.e(this.getClass().getName(), "failed to show next travel item", ex);
		}
	}

}
