package com.wellatix.android.guide;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.ContentFromOnlineInterface;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the online items of one travel item as a list. Loading and the refresh button both fetch
 * on a background thread and rebuild the list on the UI thread.
 */
public class MenuScreenOnlineActivity extends ImageActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int MENU_SEARCH = Menu.FIRST;
	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;
	private ProgressDialog dialog;

	protected String mTitle;
	private TravelItem mTravelItem;
	private TravelItem mIntroItem;
	private DisplayContext mDisplayContext;
	private boolean mLocationEnabled;
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;
	private AbstractLocationAwareAdapter mListAdapter;
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	private boolean headerIsSet = false;

	// Need handler for callbacks to the UI thread
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	private boolean internetProblem = false;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Hide the title if configured in the resources
		String hide_title = getString(R.string.hide_title);
		// requestWindowFeature must run before setContentView, which init() calls at the end of
		// onCreate; called later, it throws.
		if (hide_title.equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		Bundle extras = getIntent().getExtras();
		mTitle = extras.getString("tlc.title");
		mTravelItem = (TravelItem) extras
				.get("tlc.travelitem");
		// The window and footer title come from the item's category, replacing the title passed in
		// the extras.
		this.mTitle = mTravelItem.getCat();
		mDisplayContext = (DisplayContext) extras.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();

		mLocationEnabled = mDisplayContext.isLocationEnabled();

		mFastScrollEnabled = extras.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = extras.getBoolean("search.enabled", true);

		// Must also precede init(), whose setContentView would otherwise make this request throw.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setTitle(mTitle);
		Log.d("TDG", "mTitle " + mTitle);
		init();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items of its own, so the search and location cases below run only for items that
		// carry those ids.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent;
		switch (item.getItemId()) {

		case MENU_SEARCH:
			onSearchRequested();
			break;

		case MENU_LOCATION_CONFIG:
			intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false with search disabled reports that no search was started.
		return mSearchEnabled ? super.onSearchRequested() : false;
	}

	/**
	 * Init this activity, initializing the components of the activity. After
	 * that we start a thread that performs operating intense operations in the
	 * background and register a callback to perform UI changes
	 */
	protected void init() {

		setContentView(R.layout.main_menu_screen_online);
		initFooter();
		setProgressBarIndeterminateVisibility(true);

		// Network and file access stay off the UI thread; the list view is touched only inside
		// runOnUiThread.
		Thread thread = new Thread(new Runnable() {

			public void run() {
				initAdapter();

				// we need to post UI updated to UI thread
				runOnUiThread(new Runnable() {

					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}

				});

				// This runs on the loading thread right after the UI update is posted, not after
				// it has run.
				if (mLocationEnabled) {
					initLocation();
				}
			}

		}, "Loading and calculate");
		thread.start();

	}

	/**
	 * Initialises the footer.
	 */
	public void initFooter() {
		ViewStub footerStub = (ViewStub) findViewById(R.id.footer_stub);
		footerStub.setLayoutResource(R.layout.footer_refresh);

		View footer = footerStub.inflate();

		TextView footerTitle = (TextView) footer.findViewById(R.id.footer_text);
		footerTitle.setText(this.mTitle);

		FooterHelper.adaptRefresh(this, footer);

		// the refresh button reloads the data
		View b = footer.findViewById(R.id.button_refresh);
		b.setOnClickListener(this);

	}

	/**
	 * Init the list Adapter by reading the travel guide from the internet and
	 * safe it to file.
	 */
	void initAdapter() {

		// This might take some to achieve now....
		// maybe there are new items that should be added to the original list
		// we need to check them and update the original list, if there is
		// something new
		if (mDisplayContext.getMoreItems() == null
				|| mDisplayContext.getMoreItems().size() == 0) {
			// there does not exist any items to display, we need to check
			// whether there exists someones in the internet
			// Get the TravelItem and Store it
			boolean isOnline = ContentFromOnlineInterface.getTravelItemAndSafe(
					getApplicationContext(), true, mTravelItem);
			// Offline: a single blank TravelItem fills the list as a placeholder row, and
			// internetProblem makes initList show the warning toast. The return skips the cached
			// path below.
			if (!isOnline) {
				
				List<TravelItem> emptyList = new ArrayList<TravelItem>(0);

				// We add an empty traveltiem in the list to display
				// please check internet connection
				emptyList.add(new TravelItem());
				mListAdapter = new MenuScreen3Adapter(this,
						R.layout.menu_screen_3, emptyList);
				mListAdapter.setCallback(this);
				internetProblem = true;
				return;
			} else {
				// If the read fails, the display context keeps its previous items and the adapter
				// below is built from them.
				try {
					// refresh the travel guide
					mDisplayContext.setItems(TravelContentRepository
							.readContent(getApplicationContext(),
									"menu_screen_online_news.tlc"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Otherwise we try to display what we have in cache
		try {
			List<TravelItem> tlcItems = mDisplayContext.getMoreItems();
			// Read again because setItems above may have changed the display context.
			mIntroItem = mDisplayContext.getIntroItem();

			mListAdapter = new MenuScreen3Adapter(this,
					R.layout.menu_screen_3, tlcItems);
			mListAdapter.setCallback(this);

		} catch (Exception ex) {
			Log.e(MenuScreenOnlineActivity.class.getName(),
					"failed to init tlc list adapter", ex);
		}
	}

	/**
	 * Init the location of the options that are nearest to us.
	 */
	void initLocation() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		mListAdapter.init(locationManager);
	}

	/**
	 * Inits the list, adding the headline as header to the list and setting the
	 * adapter.
	 */
	void initList() {

		// This is called only once-ever for the activity
		if (!headerIsSet) {
			// initList runs again after every refresh through updateResultsInUi; the header is set
			// up only on the first call.
			new HeaderHelper(this).setupHeader(mIntroItem);
			headerIsSet = true;
		}

		Log.d("MenuScreenOnline", "MenuScreenOnline IntroItem " + mIntroItem);

		ListView list = getListView();

		list.setAdapter(mListAdapter);
		list.setOnItemClickListener(this);
		list.setFastScrollEnabled(mFastScrollEnabled);

		// internetProblem is never cleared, so once set, every later initList shows the toast
		// again.
		if (internetProblem) {
			Toast.makeText(this, R.string.internet_problem, 5)
					.show();
		}

	}

	@Override
	public void onClick(View v) {
		// The refresh button in the footer is the only view registered to this listener; the
		// dialog blocks input until the reload ends.
		dialog = ProgressDialog.show(MenuScreenOnlineActivity.this, "",
				this.getString(R.string.p_data_update), true);
		Thread thread = new Thread() {
			public void run() {
				try {
					updateData();
				} catch (Exception e) {
					Log.e("tag", e.getMessage());
				}
				// mHandler was created with the activity on the UI thread, so updateResultsInUi
				// runs there, even after updateData fails.
				mHandler.post(mUpdateResults);
				dialog.dismiss();
			}
		};
		thread.start();
	}

	/**
	 * Unlike initAdapter, this always fetches, even when items are cached. It runs on a background
	 * thread and only replaces mListAdapter; initList attaches it later.
	 */
	public void updateData() {

		// there does not exist any items to display, we need to check
		// whether there exists someones in the internet
		// Get the TravelItem and Store it
		boolean isOnline = ContentFromOnlineInterface
				.getTravelItemAndSafe(getApplicationContext(), true,
						mTravelItem);
		if (isOnline == false) {
			List<TravelItem> emptyList = new ArrayList<TravelItem>(0);

			// We add an empty traveltiem in the list to display
			// please check internet connection
			emptyList.add(new TravelItem());
			mListAdapter = new MenuScreen3Adapter(this,
					R.layout.menu_screen_3, emptyList);
			mListAdapter.setCallback(this);
			internetProblem = true;

		} else {
			try {
				// refresh the travel guide
				mDisplayContext.setItems(TravelContentRepository
						.readContent(getApplicationContext(),
								"menu_screen_online_news.tlc"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				List<TravelItem> tlcItems = mDisplayContext.getMoreItems();

				mListAdapter = new MenuScreen3Adapter(this,
						R.layout.menu_screen_3, tlcItems);
				mListAdapter.setCallback(this);

			} catch (Exception ex) {
				Log.e(MenuScreenOnlineActivity.class.getName(),
						"failed to init tlc list adapter", ex);
			}
			
		}

	}

	public void updateResultsInUi() {
		initList();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		
		Log.d("hier", "Bts");
		TravelItem travelItem = (TravelItem) adapterView.getItemAtPosition(pos);
		try{
		
			// Any failure here or below ends in the outer catch and the click does nothing. Search
			// intents are never started.
			Intent intent = DisplayController.handle(this,getApplicationContext(), travelItem);
	
			// We need to set here, because we have only one tlc Guide
			// and if we got more using this, well we need to set here the
			// headline of this public view...
			if ( !Intent.ACTION_SEARCH.equals(intent.getAction()) ) {
				
				// A target that already carries a travel item gets this screen's title; otherwise
				// the item's headline is the title.
				if ( (intent.getExtras() != null) && (intent.getExtras().getSerializable("tlc.travelitem") != null) ) {
						if ( intent.getExtras() != null ) {
								intent.putExtra("tlc.title", mTitle);
						}
					} else {
						intent.putExtra("tlc.title", travelItem.getHeadline());	
					}
				try {
					startActivity(intent);
					
				} catch(Exception e) {
					// Retry with the last segment of the class name, dot included, under this
					// app's package: with package p.q.r and class x.y.Detail, the target becomes
					// p.q.r.Detail.
					try {
						String className = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
						intent.setClassName(getPackageName(), getPackageName()+className);
						startActivity(intent);
					} catch(Exception e1) {
						try {
							// Last retry under the sibling package ttg: p.q.r and .Detail give
							// p.q.ttg.Detail.
							String className = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf("."));
							intent.setClassName(getPackageName(), getPackageName().substring(0,(getPackageName().lastIndexOf(".")+1))+"ttg"+className);
							startActivity(intent);
						} catch(Exception e2) {
							Log.e(getClass().getName(), "failed", e2);
						}
					}
				}

			}
		} catch (Exception e){
			
		}
		
	}
}
