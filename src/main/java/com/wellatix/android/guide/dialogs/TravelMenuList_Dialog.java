/*
 * Shows a list of travel items described by the DisplayContext in the launching intent, as a
 * dialog-styled screen. A worker thread resolves a target Intent for every item through
 * DisplayController and caches it in mContextMap, builds the adapter that matches the context's
 * screen type, then hands off to the UI thread to bind the list. Clicks on a row or on the intro
 * header reuse the cached Intent, pick the screen class to open and retry with rewritten class
 * names if starting fails. When location is enabled, the adapter's location updates are switched
 * off and on with pause and resume.
 */
package com.wellatix.android.guide.dialogs;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.ImageActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.TravelMenuSortActivity;
import com.wellatix.android.guide.WebActivity;
import com.wellatix.android.guide.fragments.TravelMenuFragmentActivity;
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

public class TravelMenuList_Dialog extends ImageActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	protected AbstractLocationAwareAdapter mListAdapter;
	public DisplayContext mDisplayContext;

	protected TravelItem mIntroItem;
	protected String mTitle;

	/**
	 * Cache of resolved target intents per item, filled by lookupContext from both the worker
	 * thread and click handlers. A failed lookup stores nothing, so that item is resolved again on
	 * its next use.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	/** show location enabled menu items? */
	private boolean mLocationEnabled;
	/**
	 * Defaults when the extras are absent: fast scroll off, search on. initList may still force
	 * fast scroll on for long lists.
	 */
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;

	private static final int MENU_SEARCH = 1;
	private static final int MENU_LOCATION_CONFIG = 2;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		
		if(getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
		}

		// The launching intent must carry extras holding a DisplayContext under
		// "tlc.displaycontext"; without them the following lines throw.
		final Bundle aBundle = getIntent().getExtras();
		mTitle = aBundle.getString("tlc.title");
		
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);

		// Window features must be requested before setContentView, which init() calls next, so
		// this and the optional no-title request above have to stay ahead of init().
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setTitle(mTitle);

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The search entry appears only with search enabled, and the location-settings entry only
		// when the context enables location.
		if (mSearchEnabled)
			menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
		if (mLocationEnabled) {
			menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location).setIcon(android.R.drawable.ic_menu_manage);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_SEARCH:
			onSearchRequested();
			break;
		case MENU_LOCATION_CONFIG:
			final Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(aIntent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Returning false when search is off makes both the menu entry and search-type list items do
	 * nothing.
	 */
	@Override
	public boolean onSearchRequested() {
		if (mSearchEnabled)
			return super.onSearchRequested();
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// mListAdapter is assigned on the worker thread, so before it exists there is nothing to
		// switch off. The call is posted to run on a later pass of the main looper rather than
		// inside onPause itself.
		if (mLocationEnabled && mListAdapter != null) {
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mLocationEnabled && mListAdapter != null) {
			// Resets the title, dropping any accuracy suffix that updateTitle appended earlier.
			setTitle(mTitle);
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (mTitle != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
		}
	}

	/**
	 * With a fix that reports accuracy, the title becomes mTitle, " / ", the accuracy label, a
	 * space and the meters formatted by LocationHelper; a null location or one without accuracy
	 * leaves the title as it is.
	 */
	public void updateTitle(final Location pLocation) {
		Log.i(getClass().getName(), "location accuracy: " + (pLocation != null && pLocation.hasAccuracy()));
		if (pLocation != null && pLocation.hasAccuracy()) {
			setTitle(mTitle + " / " + getString(R.string.location_accuracy) + " " + LocationHelper.formatMeters(pLocation.getAccuracy()));
		}
	}		

	/**
	 * Runs from onCreate after the window features are set. The header is hidden when there is no
	 * title, and the progress spinner stays on until the list is bound.
	 */
	void init() {
		setContentView(R.layout.main_dialog_fragment);

		/* init header if title != null */
		final LinearLayout header = (LinearLayout) findViewById(R.id.header);
		if (header != null) {
			if (mTitle != null) {
				final TextView title = (TextView) findViewById(R.id.title);
				title.setText(mTitle);
			} else {
				header.setVisibility(View.GONE);
			}
		}
		
		setProgressBarIndeterminateVisibility(true);

		// Building the adapter resolves an intent for every item, so it runs off the UI thread;
		// initList touches views and is posted back with runOnUiThread. initLocation runs on the
		// worker right after that post, so it can run before the list is bound.
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				initAdapter();
				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
				if (mLocationEnabled)
					initLocation();
			}
		}, "Loading and calculate");
		thread.start();

	}

	/**
	 * A ViewStub can be inflated only once, since it then leaves the view hierarchy, so a second
	 * call would find no stub.
	 */
	void initFooter() {
		final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_map);
		final View aView = aViewStub.inflate();

		final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
	
		FooterHelper.adaptMap(this, aView, mDisplayContext);
	}

	public void initAdapter() {
		try {
			// Resolving every item here fills mContextMap before any click, so row clicks normally
			// hit the cache.
			final List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
			
			for(TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}
			
			// Popup and non-popup screen types build the same adapter. Types 2, 4 and simple route
			// also need the context's source item for its icon. An unlisted type leaves
			// mListAdapter null, which initList shows as no content.
			switch (mDisplayContext.getScreenType()) {
			case menu_screen_1:
				mListAdapter = new MenuScreen1Adapter(this, R.layout.menu_screen_1, aTravelItems);
				break;
			case menu_screen_1_popup:
				mListAdapter = new MenuScreen1Adapter(this, R.layout.menu_screen_1, aTravelItems);
			break;
			case menu_screen_2:
				mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems,this,this.mDisplayContext.getmSourceTravelItem().getIcon());
				mListAdapter.setCallback(this);
				break;
			case menu_screen_2_popup:
				mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems,this,this.mDisplayContext.getmSourceTravelItem().getIcon());
				mListAdapter.setCallback(this);
				break;	
			case menu_screen_3:
				mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
				mListAdapter.setCallback(this);
				break;
			case menu_screen_3_popup:
			mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
			mListAdapter.setCallback(this);
			break;
			case menu_screen_4:
				mListAdapter = new MenuScreen4Adapter(this, R.layout.menu_screen_4, aTravelItems,this,this.mDisplayContext.getmSourceTravelItem().getIcon());
				mListAdapter.setCallback(this);
				break;
			case menu_screen_4_popup:
			mListAdapter = new MenuScreen4Adapter(this, R.layout.menu_screen_4, aTravelItems,this,this.mDisplayContext.getmSourceTravelItem().getIcon());
			mListAdapter.setCallback(this);
			break;
			
			case menu_screen_2_simple_route:
				mListAdapter = new MenuScreenSimpleRouteAdapter(this, R.layout.menu_screen_4, aTravelItems,this,this.mDisplayContext.getmSourceTravelItem().getIcon());
				mListAdapter.setCallback(this);
				break;
			case menu_screen_tour_list_route_me:
				mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
				mListAdapter.setCallback(this);
				break;
			default:
				break;
			}
		} catch (final Exception ex) {
			Log.e(TravelMenuActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
	}

	void initLocation() {
	}

	void initList() {
		if (mIntroItem != null) {
			new HeaderHelper(this).setupHeader(mIntroItem);

			// The intro text and expand views become clickable only when the intro item has at
			// least one contact, web or coordinate field.
			if (mIntroItem.getPhone() != null || mIntroItem.getEmail() != null || mIntroItem.getContactData() != null || mIntroItem.getWebsite() != null || mIntroItem.getLatitude() != null || mIntroItem.getLongitude() != null) {
				final View aView = findViewById(R.id.contentmaintext);
				aView.setOnClickListener(this);

				final View more = findViewById(R.id.contentmainexpand);
				more.setOnClickListener(this);
			}
		}
		
		final ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);

		// Long lists force fast scroll on: 101 items turns it on, while exactly 100 keeps the
		// value from the extras.
		if(mListAdapter != null && mListAdapter.getCount() > 100) {
			mFastScrollEnabled = true;
		}
		
		aListView.setFastScrollEnabled(mFastScrollEnabled);
		// An empty list, or none (no adapter for the screen type), replaces the spinner with a "no
		// content" message.
		if (mListAdapter == null || mListAdapter.getCount() == 0) {
			final ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
			progressBar.setVisibility(View.GONE);
			
			final TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.content_none);
		}
	}
	
	/**
	 * Looks up the detail context of a travel item and caches it.
	 *
	 * @param pTravelItem
	 * @return the detail context
	 */
	protected synchronized Intent lookupContext(final TravelItem pTravelItem)
	{
		Intent aIntent = mContextMap.get(pTravelItem);

		if (aIntent == null)
		{
			try
			{
				Log.d("package name", getPackageName());
				aIntent = DisplayController.handle(this, getApplicationContext(), pTravelItem);

				mContextMap.put(pTravelItem, aIntent);
			}
			catch (final Exception e)
			{
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
			}
		}
		
		return aIntent;
	}

	/**
	 * The cached intent's action picks the route: search opens search, view opens the item's
	 * content in WebActivity, and anything else starts the resolved screen. An item whose lookup
	 * returned null throws on getAction and ends in the outer catch, starting nothing.
	 */
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
Log.d("hier","Bts");
		final TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);

		try {
			final Intent aIntent = lookupContext(aTravelItem);
			if (Intent.ACTION_SEARCH.equals(aIntent.getAction())) {
				onSearchRequested();
			} else if (Intent.ACTION_VIEW.equals(aIntent.getAction())) {
				final Intent intent = new Intent(this, WebActivity.class);
				intent.setData(Uri.parse(aTravelItem.getContent()));
				aIntent.putExtra("tlc.travelitem", aTravelItem);
				startActivity(intent);
			} else {
			
				// An intent without a travel item extra gets the clicked item's headline as its
				// title; otherwise this list's title is passed on.
				if (aIntent.getExtras() == null || aIntent.getExtras().getSerializable("tlc.travelitem") == null)
					aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
				else
					aIntent.putExtra("tlc.title", mTitle);
				
				try {
					// Detail screens open as their dialog variant. Sort-menu screens open as this
					// list dialog for the four popup screen types and as the fragment menu
					// otherwise. A screen type name that ScreenType.valueOf does not know throws
					// and drops into the renaming retries below.
					if(aIntent!= null && aIntent.getComponent() != null && aIntent.getComponent().getClassName() != null) {
						if(aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
							aIntent.setClass(getApplicationContext(), TravelDetailActivity_Dialog.class);
							
						} else if(aIntent.getComponent().getClassName().equals(TravelMenuSortActivity.class.getName())) {
							if(ScreenType.valueOf(aTravelItem.getScreentype()) == ScreenType.menu_screen_1_popup || ScreenType.valueOf(aTravelItem.getScreentype()) == ScreenType.menu_screen_2_popup
								|| ScreenType.valueOf(aTravelItem.getScreentype()) == ScreenType.menu_screen_3_popup || ScreenType.valueOf(aTravelItem.getScreentype()) == ScreenType.menu_screen_4_popup) {
								Log.d("StartActivityGrid", "popup");
								aIntent.setClass(getApplicationContext(), TravelMenuList_Dialog.class);
							
							} else {
								aIntent.setClass(getApplicationContext(), TravelMenuFragmentActivity.class);
							}
						}
						
						Log.d("ListDialog", "onClick: " + aIntent.getComponent().getClassName());
					}
					
					startActivity(aIntent);
				} catch (final Exception e) {
					try {	
						// The first retry keeps the class's simple name, with its dot, under this
						// app's package: component "x.y.FooActivity" with package "p.q.app"
						// becomes "p.q.app.FooActivity".
						final String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
						aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
						startActivity(aIntent);
					} catch(final Exception e2) {
						try {
							final String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							// The second retry swaps the package's last segment for "ttg": with
							// package "p.q.app", ".FooActivity" becomes "p.q.ttg.FooActivity".
							aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
							startActivity(aIntent);
						} catch(final Exception e3) {
							Log.e(getClass().getName(), "failed", e3);
						}
					}
				}
			}
		} catch (final Exception ex) {
		}
	}

	/**
	 * Fires only from the intro header views, which initList wires up only when mIntroItem is
	 * non-null. The title falls back to the intro item's category, and start failures get the same
	 * two renaming retries as row clicks.
	 */
	public void onClick(final View v) {
		try {
			final Intent aIntent = lookupContext(mIntroItem);

			if (aIntent.getExtras() == null || aIntent.getExtras().getSerializable("tlc.travelitem") == null)
				aIntent.putExtra("tlc.title", mIntroItem.getCat());
			else
				aIntent.putExtra("tlc.title", mTitle);

			try {
				startActivity(aIntent);
			} catch(final Exception e) {
				try {	
					final String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					startActivity(aIntent);
				} catch(final Exception e2) {
					try {
						final String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
						aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
						startActivity(aIntent);
					} catch(final Exception e3) {
						Log.e(getClass().getName(), "failed", e3);
					}
				}
			}
		} catch (final Exception ex) {
			Log.e(getClass().getName(), "failed to show next travel item", ex);
		}
	}
}
