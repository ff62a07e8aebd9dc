package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenMyGuideAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity to display the list of items of My Guide. The items listed may
 * be displayed with an optional distance from the current location.
 * 
 */
public class MyGuideListActivity extends ImageActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener{

	/**
	 * These items are added only when search or location is enabled; see onCreateOptionsMenu.
	 */
	private static final int MENU_SEARCH = Menu.FIRST;
	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;

	// TODO: get rid of public
	public DisplayContext mDisplayContext;

	protected AbstractLocationAwareAdapter mListAdapter;
	protected TravelItem mIntroItem;
	protected String mTitle;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	/**
	 * Nothing is loaded here; onResume calls init(), so the layout and list are rebuilt each time
	 * the activity returns.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Hide the title if configured in the resources
		String hide_title = getString(R.string.hide_title);
		if (hide_title.equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		Bundle extras = getIntent().getExtras();
		mTitle = extras.getString("tlc.title");


		mDisplayContext = (DisplayContext) extras
				.getSerializable("tlc.displaycontext");
		// A DisplayContext extra is required; without it this throws.
		mIntroItem = mDisplayContext.getIntroItem();

		mLocationEnabled = mDisplayContext.isLocationEnabled();

		mFastScrollEnabled = extras.getBoolean("fastscroll.enabled", false);

		mSearchEnabled = extras.getBoolean("search.enabled", true);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (mSearchEnabled) {
			menu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(
					android.R.drawable.ic_search_category_default)
					.setAlphabeticShortcut('s');
		}

		if (mLocationEnabled) {
			menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location).setIcon(
					android.R.drawable.ic_menu_manage);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent;
		switch ( item.getItemId() ) {

		case MENU_SEARCH:
			onSearchRequested();
			break;

		case MENU_LOCATION_CONFIG:
			intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
			startActivity(intent);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onSearchRequested() {
		return mSearchEnabled ? super.onSearchRequested() : false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if ( mLocationEnabled && (mListAdapter != null) ) {
			// location updates are switched off via a posted runnable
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
		Log.d("onResume", "onResume myguide list");
		// Reloads My Guide from storage on every resume.
		init();
		// On the first resume mListAdapter may still be null, because initAdapter runs on the
		// loading thread. Later, it may still be the previous adapter rather than the one being
		// built; init switches that one off again once the new one is in place.
		if ( mLocationEnabled && (mListAdapter != null) ) {
			setTitle(mTitle);
			// location updates are switched on via a posted runnable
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
			// Google tracking
			EasyTracker.getInstance().setContext(getApplicationContext());
			// Send a screen view.
			EasyTracker.getTracker().sendView(mTitle);
		}
	}

	public void updateTitle(Location pLocation) {

		Log.i(getClass().getName(), "location accuracy: " + ((pLocation != null) && pLocation.hasAccuracy()));

		if ( (pLocation != null) && pLocation.hasAccuracy() ) {
			// String.valueOf turns a null title into the text "null". The title changes only for a
			// fix that has an accuracy.
			setTitle(new StringBuilder(String.valueOf(this.mTitle)).append(" / ").append(
					getString(R.string.location_accuracy)).append(" ").append(
					LocationHelper.formatMeters(pLocation.getAccuracy())).toString());
		}
	}

	/**
	 * Init this activity, initializing the components of the activity. After
	 * that we start a thread that performs operating intense operations in the
	 * background and register a callback to perform UI changes
	 */
	void init() {

		setContentView(R.layout.main);
		initFooter();
		setProgressBarIndeterminateVisibility(true);

		Thread thread = new Thread(new Runnable() {

			public void run() {
				final AbstractLocationAwareAdapter aOldAdapter = mListAdapter;
				initAdapter();

				// we need to post UI updated to UI thread
				runOnUiThread(new Runnable() {

					public void run() {
						// onResume may have switched on the adapter this load replaced; only
						// the new one is disabled in onPause, so the old one is switched off here.
						if (aOldAdapter != null && aOldAdapter != mListAdapter) {
							aOldAdapter.disableLocationUpdates();
						}
						initList();
						setProgressBarIndeterminateVisibility(false);
					}

				});

				if ( mLocationEnabled ) {
					initLocation();
				}
			}

		}, "Loading and calculate");
		thread.start();

	}

	/**
	 * Initialises the footer.
	 */
	void initFooter() {
		ViewStub footerStub = (ViewStub) findViewById(R.id.footer_stub);
		footerStub.setLayoutResource(R.layout.footer_text);

		View footer = footerStub.inflate();

		TextView footerTitle = (TextView) footer.findViewById(R.id.footer_text);
		footerTitle.setText(this.mTitle);
		FooterHelper.adaptHome(this, footer);
	}

	public void initAdapter(){
		try {
			TravelContent tlcContent = TravelContentRepository.readContent(this, "myguide");
			List<TravelItem> tlcItems = tlcContent.getTravelItems();
			// An empty stored guide falls back to all items of the display context.
			if (tlcItems == null)
					tlcItems = mDisplayContext.getAllItems();
			// A placeholder row with "-" fields is always added last, and it is counted in the
			// size passed to the adapter.
			TravelItem btnItem = new TravelItem();
			btnItem.setDescription("-");
			btnItem.setCat("-");
			btnItem.setHeadline("-");
			tlcItems.add(btnItem);
			// init lookup tha context for the view of all travel items
			for (TravelItem item : tlcItems) {
				// Builds and caches the intents up front on the loading thread, so clicks reuse
				// them.
				lookupContext(item);
			}
			// Needs a source travel item. If anything here throws, mListAdapter keeps its previous
			// value, which may be null.
			mListAdapter = new MenuScreenMyGuideAdapter(this,R.layout.menu_screen_2, tlcItems, this, mDisplayContext.getmSourceTravelItem().getIcon(), tlcItems.size(), this);
			mListAdapter.setCallback(this);
		} catch (Exception ex) {
			Log.e(MyGuideListActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
	}
	/**
	 * Init the location of the options that are nearest to us.
	 */
	void initLocation() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// No adapter when the first load failed; there is then no list to locate.
		if (mListAdapter != null) {
			mListAdapter.init(locationManager);
		}
	}

	/**
	 * Inits the list, adding the headline as header to the list and setting the
	 * adapter.
	 */
	void initList() {

		// The header appears only when the display context has an intro item. The intro from the
		// raw myguide resource replaces it, unless reading that resource fails.
		if (mIntroItem != null) {
			try {

					// TravelContent myguide
					TravelContent tlcContent = TravelContentRepository.readContent(getResources(),  R.raw.myguide, null);
					mIntroItem = tlcContent.getIntroItem();
			} catch (Exception e) {
				e.printStackTrace();
			}
			new HeaderHelper(this).setupHeader( mIntroItem);
		}

		ListView list = getListView();

		list.setAdapter(mListAdapter);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(mFastScrollEnabled);
	}

	/**
	 * Lookup or create the context to an travel Item.
	 * 
	 * @param pTravelItem
	 *            the travelItem to be looked up.
	 * @return returns the Context for the travel item specified.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		// synchronized because the loading thread and the UI thread both call this. Failures are
		// not cached, so null is returned and the lookup is retried on the next call.
		Intent intent = mContextMap.get(pTravelItem);

		if ( intent == null ) {
			try {
				intent = DisplayController.handle( getApplicationContext(),  pTravelItem);
				mContextMap.put(pTravelItem, intent);
			} catch (Exception e) {
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context",
						e);
			}

		}

		return intent;
	}

	public void onItemClick(AdapterView<?> l, View view, int pos, long id) {

		Log.d("hier", "Bts");
		TravelItem travelItem = (TravelItem) l.getItemAtPosition(pos);

		try {
			// A null intent from lookupContext ends in the outer catch, so the click does nothing.
			Intent intent = lookupContext(travelItem);
			if ( (intent.getExtras() != null)
					&& (intent.getExtras().getSerializable("tlc.travelitem") != null) ) {
			    // This changes the cached intent, so the title extra is rewritten on every click.
			    intent.putExtra("tlc.title", mTitle);
			} else {
				intent.putExtra("tlc.title", travelItem.getHeadline());
				
			}
			
			try {
				startActivity(intent);
				
			} catch(Exception e) {
				try {
					String className = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
					// setClassName also changes the cached intent, so later clicks on this item
					// start the resolved class directly.
					intent.setClassName(getPackageName(), getPackageName()+className);
					startActivity(intent);
				} catch(Exception e1) {
					try {
						String className = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
						intent.setClassName(getPackageName(), getPackageName().substring(0,(getPackageName().lastIndexOf(".")+1))+"ttg"+className);
						startActivity(intent);
					} catch(Exception e2) {
						try {
							Log.e(getClass().getName(), "failed", e2);
						} catch(Exception e3) {
						}
					}
				}
			}
		} catch (Exception e) {
			// no-op
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Only a Button opens the new-guide screen; any other view fails the cast and is
			// logged.
			Button button = (Button) v;
			Intent i = new Intent(this, MyGuideNewActivity.class);
			startActivity(i);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to show new My Guide Aktivity", ex);
		}
	}
	
}
