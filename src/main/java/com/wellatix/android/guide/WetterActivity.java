/*
 * Shows the weather entries for one location code as a list, reloading them from the network on
 * request. onCreate reads the title, a DisplayContext and feature flags from the intent extras,
 * then init() builds the layout and starts a worker thread that runs initAdapter and posts
 * initList to the UI thread. initAdapter downloads weather content only when the DisplayContext
 * has no items yet. The update button repeats the download through updateData on another thread,
 * and mHandler then posts updateResultsInUi to rebuild the list. mListAdapter, mDisplayContext and
 * internetProblem are written on worker threads and read on the UI thread.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.tlc.ContentFromWetterInterface;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WetterActivity extends ImageActivity implements View.OnClickListener
{
	/**
	 * Filled from the "tlc.title" extra and used as window title, footer text and analytics view
	 * name.
	 */
	protected String mTitle;
	private boolean mFastScrollEnabled;
	private boolean mLocationEnabled;
	private boolean mSearchEnabled;
	private DisplayContext mDisplayContext;
	private TravelItem mIntroItem;
	private AbstractLocationAwareAdapter mListAdapter;
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	/**
	 * The location id is one above MENU_SEARCH so that onOptionsItemSelected can tell the two
	 * items apart.
	 */
	private static final int MENU_SEARCH = Menu.FIRST;
	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;
	
	/**
	 * Called when the activity is first created.
	 * 
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle icicle)
	{
		super.onCreate(icicle);					
	
		// Window features must be requested before setContentView, which init() calls, so both
		// requests happen here in onCreate first.
		if(getString(R.string.hide_title).equals("yes"))
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		// initialize members
		final Bundle aBundle = getIntent().getExtras();
		// The intent must carry extras with a DisplayContext under "tlc.displaycontext", because
		// getIntroItem() is called on it right away.
		this.mTitle = aBundle.getString("tlc.title");
		this.mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		this.mIntroItem = this.mDisplayContext.getIntroItem();

		this.mLocationEnabled = this.mDisplayContext.isLocationEnabled();
		this.mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		this.mSearchEnabled = aBundle.getBoolean("search.enabled", false);

		// This lets init() show the title bar spinner while the list loads.
		requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(this.mTitle);
		
		// getActionBar exists from API 11 on, so this is limited to API levels above HONEYCOMB.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && getActionBar()!=null)
		{
	        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
	        getActionBar().setHomeButtonEnabled(true);
	        getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// location support is always disabled on this screen
		this.mLocationEnabled=false;
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		if (this.mSearchEnabled)
		{
			menu.add(0, WetterActivity.MENU_SEARCH, 0, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
		}

		if (this.mLocationEnabled)
		{
			menu.add(1, WetterActivity.MENU_LOCATION_CONFIG, 1, R.string.m_desc_location).setIcon(android.R.drawable.ic_menu_manage);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Both own menu ids count as handled; any other id takes the result of the superclass.
		boolean aReturn = true;

		switch (item.getItemId())
		{
		case MENU_SEARCH:
			onSearchRequested();
			break;
		case MENU_LOCATION_CONFIG:
			final Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(aIntent);
			break; 
		default:
			// The home button opens the home screen and is still passed to the superclass, whose
			// result is returned.
			if (item.getItemId() == android.R.id.home)
				FooterHelper.showHome(this);
			aReturn = super.onOptionsItemSelected(item);
			break;
		}

		return aReturn;
	}

	@Override
	public boolean onSearchRequested()
	{
		// When search is disabled this returns false, so neither the menu item nor a search key
		// opens the search UI.
		return this.mSearchEnabled ? super.onSearchRequested() : false;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// A view is only reported when there is a title; the tracker gets the application context
		// before sendView is called.
		if (this.mTitle != null)
		{
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView(this.mTitle);
		}
	}


	/**
	 * initializes the screen.
	 */
	protected void init()
	{
		setTitle(getIntent().getExtras().getString("tlc.title"));
		this.setContentView(R.layout.main_wetter);
		// A click on the update button goes to this activity's onClick.
		Button button = (Button) findViewById(R.id.update_wheater);
		button.setOnClickListener(this);
		
		initFooter();
		// The spinner stays visible until the posted runnable has attached the list.
		setProgressBarIndeterminateVisibility(true);
		
		// initAdapter may download and read files, so it runs off the main thread; the list is
		// attached through runOnUiThread because views may only be touched on the UI thread.
		Thread aThread = new Thread(new Runnable() {
			public void run() {

				initAdapter();

				runOnUiThread(new Runnable() {
					public void run() {

						initList();

						setProgressBarIndeterminateVisibility(false);
					}

				});

				// This runs right after posting initList and does not wait for it.
				if (mLocationEnabled) {
					initLocation();
				}
			}

		}, "Loading and calculate");

		aThread.start();

	}

	public void initFooter(){
		// The stub is replaced by the inflated layout, so this must run once for each content
		// view.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
		aTextView.setText(this.mTitle);
		FooterHelper.adaptHome(this,aView);

	}


	/**
	 * Downloads only when the DisplayContext has no items yet; otherwise the items it already
	 * holds go straight into the adapter.
	 */
	void initAdapter()
	{
		// Check if there are no items yet
		if (mDisplayContext.getMoreItems() == null || mDisplayContext.getMoreItems().size() == 0){
			// Read lage-file to get Code for location
			String aWeatherCode = null;
			// The code comes from the first travel item of R.raw.lage; on any failure it stays
			// null and the error is only printed.
			try {
				// get code form lage file
				final TravelItem aTravelItem = TravelContentRepository.readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
				aWeatherCode = aTravelItem.getCode();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Codes from the source override the code of the lage file
			if(mDisplayContext.getCodesfromSource() != null && mDisplayContext.getCodesfromSource().length > 0){
				// For example, source codes {"X1", "X2"} use "X1" whatever the R.raw.lage resource
				// holds.
				aWeatherCode = mDisplayContext.getCodesfromSource()[0];
			}
			
			// get new data by getting tlc-file with weather content
			boolean internet = ContentFromWetterInterface.getTravelItemAndSafe(getApplicationContext(), aWeatherCode,true);
			// A false result counts as a failed download: a one-row placeholder adapter is
			// installed, internetProblem is set so initList redirects, and the return skips the
			// normal adapter.
			if(! internet ){
				List<TravelItem> listForAdapter = new ArrayList<TravelItem>(0);
				listForAdapter.add(new TravelItem());
				
				mListAdapter = new com.wellatix.android.guide.menuadapter.MenuScreen2Adapter(this, R.layout.menu_screen_2, listForAdapter, this," ");
				mListAdapter.setCallback(this);
				
				this.internetProblem = true;
			
				return;
			}
				
			else
				try { 
					// The file name is the lowercased code plus ".tlc", so code "ABC" reads
					// "abc.tlc"; a null code throws here and is caught.
					mDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(),aWeatherCode.toLowerCase() + ".tlc"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
		// This is reached both after a download and when the items already existed.
		try
		{
			// get list of detailitems from display context
			final List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();

			// let the adapter make all the work.
			mListAdapter = new com.wellatix.android.guide.menuadapter.MenuScreenWetterAdapter(this, R.layout.menu_screen_wetter, aTravelItems);
			mListAdapter.setCallback(this);
		}
		catch (final Exception ex)
		{
			Log.e(WetterActivity.class.getName(), "failed to init tlc list adapter", ex);
		}

	}

	void initLocation()
	{
		final LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The adapter receives the LocationManager.
		this.mListAdapter.init(aLocationManager);
	}

	void initList()
	{
		// set up the header for the intro item
		final HeaderHelper aHelper = new HeaderHelper(this);
		// The header is built from the intro item of the DisplayContext.
		aHelper.setupHeader(this.mIntroItem);

		final ListView aListView = getListView();
		
		// mListAdapter was assigned on the worker thread and is attached here on the UI thread.
		aListView.setAdapter(this.mListAdapter);
		aListView.setFastScrollEnabled(this.mFastScrollEnabled);
		
		// After a failed download the start activity from MenuHelper is opened, with the message
		// in the "Internet" extra.
		if(this.internetProblem){
			Intent aIntent = new Intent(this,MenuHelper.getStartActivity(this));
			aIntent.putExtra("Internet",this.getString(R.string.internet_problem));
			
			String classNameforIntent;
			
			try{
				// Rebases the class onto the app package: for "a.b.Start" the substring from the
				// last dot is ".Start", giving getPackageName() + ".Start"; exceptions leave the
				// component unchanged.
				classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
			}catch(Exception e){
			}
			
			try{
				// If the start fails, the same rebasing is applied and the start retried once; a
				// second failure is not caught.
				startActivity(aIntent);
			}catch(Exception e){
				classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
				startActivity(aIntent);
			}
			
		}
	
	}
	/**
	 * Written by onClick and dismissed from the worker thread that onClick starts.
	 */
	private ProgressDialog dialog;
	/**
	 * Created during construction on the main thread, so runnables posted to it run there.
	 */
	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};
	
	public void onClick(View v) {
		// A modal dialog stays up while updateData runs on a new thread; exceptions are logged,
		// and the list is rebuilt through mHandler in either case.
		dialog = ProgressDialog.show( this, "", "Loading. Please wait..." , true);
	    
		new Thread() {
	        public void run() {
	        	try{
	        		updateData();
	            } catch (Exception e) {
	                Log.e("tag", "failed to update", e);
	            }
	        	mHandler.post(mUpdateResults);
	        	dialog.dismiss();
	        }
	    }.start();   
	}
	
	
	/**
	 * Unlike initAdapter, this always downloads, whether or not items already exist, and sets
	 * internetProblem either way, clearing it after success.
	 */
	public void updateData() {
		
		// Read lage-file to get Code for location
		String aWeatherCode = null;
		try {
			// get code form lage file
			final TravelItem aTravelItem = TravelContentRepository.readContent(getResources(), R.raw.lage, null).getTravelItems().get(0);
			aWeatherCode = aTravelItem.getCode();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
			// Codes from the source override the code of the lage file
			if(mDisplayContext.getCodesfromSource() != null && mDisplayContext.getCodesfromSource().length > 0){
				aWeatherCode = mDisplayContext.getCodesfromSource()[0];
			}
			
	  	boolean internet = ContentFromWetterInterface.getTravelItemAndSafe(getApplicationContext(), aWeatherCode,true);
		// A false result installs the same placeholder adapter as initAdapter and sets the flag;
		// the normal adapter is built only in the else branch.
		if(! internet ){
			List<TravelItem> listForAdapter = new ArrayList<TravelItem>(0);
			listForAdapter.add(new TravelItem());
			
			mListAdapter = new com.wellatix.android.guide.menuadapter.MenuScreen2Adapter(this, R.layout.menu_screen_2, listForAdapter, this,"");
			mListAdapter.setCallback(this);
			this.internetProblem = true;
		}
			
		else {
			// Cleared before reading so that the following initList shows the list instead of
			// redirecting.
			this.internetProblem = false;
			try { 
				mDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(),aWeatherCode.toLowerCase() + ".tlc"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try
			{
				// get list of detailitems from display context
				final List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();

				// let the adapter make all the work.
				mListAdapter = new com.wellatix.android.guide.menuadapter.MenuScreenWetterAdapter(this, R.layout.menu_screen_wetter, aTravelItems);
				mListAdapter.setCallback(this);
			}
			catch (final Exception ex)
			{
				Log.e(WetterActivity.class.getName(), "failed to init tlc list adapter", ex);
			}
		
		}
	}
	/**
	 * Set on a failed download and cleared by a successful refresh; while true, initList()
	 * redirects.
	 */
	private boolean internetProblem=false;
	/**
	 * Reattaches mListAdapter, which updateData has replaced, and applies the redirect check
	 * again.
	 */
	public void updateResultsInUi() {
		initList();
	}
	
}
