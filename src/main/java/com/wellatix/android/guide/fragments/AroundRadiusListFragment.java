/*
 * Builds a list of location-aware travel items from the content resources named by the launching
 * item, sorts it by distance, trims it to a configured count and an optional radius, and shows it
 * above a footer with a map toggle and a filter button. init inflates the footer, loads items on a
 * background thread, then runs initLocation, initList and the footer map setup on the UI thread in
 * that order. The filter dialog edits the shared filterSet and radius position, and its button
 * calls initRefresh to rebuild the adapter from only the enabled sources. Item clicks either point
 * the map fragment in the detail pane at the item or put a detail fragment there, and fall back to
 * starting an activity. The adapter's location updates follow the fragment's pause, resume and
 * destroy.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.DialogFilterAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AroundRadiusListFragment extends ListFragment implements ImageReceivedCallback, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int MENU_SEARCH = 1;

	private static final int MENU_LOCATION_CONFIG = 2;
	/**
	 * the TLC item which requested this view
	 */
	private TravelItem mAround;

	/**
	 * Items from the last initAdapter or initAdapterRefresh; stays an empty list when loading
	 * throws.
	 */
	private List<TravelItem> mAllItems;

	/**
	 * Adapter shown in the list; null until the first background load finishes, and replaced by
	 * each refresh.
	 */
	private AbstractLocationAwareAdapter mListAdapter;

	private String mTitle = null;

	/**
	 * Footer inflated by initFooter and set to GONE there; every FooterHelper call and
	 * changeFilterIcon receive it.
	 */
	private View footerView;

	/**
	 * One flag per filter label, all set to true by loadAllWithLocation; initAdapterRefresh reads
	 * flag k for the content index at selectionMapping.get(k), and the dialog rows toggle it.
	 */
	private boolean[] filterSet;

	/**
	 * Maximum list length, parsed from R.string.max_show_Around; initLocation applies it only
	 * while showNotAll is true.
	 */
	public int toShow;

	/**
	 * Cleared when the count string does not parse, which turns off both the count and the radius
	 * trimming in initLocation.
	 */
	public boolean showNotAll = true;

	/**
	 * Dialog labels, one per source whose intro item has a type or a headline.
	 */
	private Vector<String> filter_names;

	/**
	 * Content indexes of the filterable sources, in the order the labels were added; sources with
	 * no entry here are always loaded on refresh.
	 */
	private Vector<Integer> selectionMapping;
	
	private boolean singleSelect = false;

	/**
	 * Reads the launching item from the intent extra "tlc.travelitem", so the intent must carry
	 * extras or getExtras returns null.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (getString(R.string.hide_title).equals("yes")) {
			getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Log.d("PoiMapActivityOffline", "Offmap activity onCreate");
		mAround = (TravelItem) getActivity().getIntent().getExtras().get("tlc.travelitem");
		getActivity().setTitle(R.string.m_desc_around);
		// Taken after setTitle, so mTitle holds the around description text.
		mTitle = getActivity().getTitle().toString();
		try {
			// With max_show_Around set to "20", toShow becomes 20; a non-numeric value leaves
			// toShow at 0 and clears showNotAll.
			toShow = Integer.parseInt(getString(R.string.max_show_Around));
		} catch (Exception ex) {
			// until toShow is set show all
			showNotAll = false;
		}
		Log.d("AroundActivity", "NearMe AroundActivity toShow " + toShow);

	}

	/**
	 * Stops location updates through a posted runnable, so the call runs after onPause returns, on
	 * this thread's looper.
	 */
	public void onPause() {

		super.onPause();
		if (mListAdapter != null) {
			// disable location updates
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main, container, false);

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		
	}

	/**
	 * Stops updates at once rather than posting, because the fragment is being torn down.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mListAdapter != null) {
			mListAdapter.disableLocationUpdates();
		}
	}

	public void onResume() {

		super.onResume();
		if (mListAdapter != null) {
			// enable again
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	void init() {
		// The indicator stays on until the UI runnable of the load finishes.
		getActivity().setProgressBarIndeterminateVisibility(true);

		// Must run before the thread starts, because the UI steps pass footerView to FooterHelper.
		initFooter();

		// Loading and parsing run off the UI thread; everything touching views or the adapter's
		// list runs back on the UI thread afterwards. initLocation must run before initList so the
		// trimmed list is what gets shown. The activity is kept for the post back; once the user
		// has left the screen the fragment has none, and the loaded list is dropped.
		final Activity aActivity = getActivity();
		Thread thread = new Thread(new Runnable() {  
			public void run() {
				initAdapter();

				aActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (getActivity() == null) {
							return;
						}
						initLocation();
						initList();
						initMapForFooter();
						// Called with a null item, so no single item is passed to the map.
						FooterHelper.showNearMeMap(getActivity(), mAround, mListAdapter, !showNotAll, filterSet, selectionMapping,null);
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});

			}

		}, "Loading and calculate");
		thread.start();

	}

	void initMapForFooter() {

		// Passes the footer, the current adapter, the inverted showNotAll flag and the filter
		// state to FooterHelper.
		FooterHelper.initNearMeMap(getActivity(), footerView, mAround, mListAdapter, !showNotAll, filterSet, selectionMapping);

	}

	void initFooter() {
		// A ViewStub can be inflated only once, since it replaces itself in the view tree, so this
		// runs once per created view.
		ViewStub aViewStub = (ViewStub) getActivity().findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_near_me);

		View aView = aViewStub.inflate();
		initFilter(getActivity(), aView);
		footerView = aView;
		// set label
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_around);

		FooterHelper.adaptNearMeMap(getActivity(), aView);
		// Hidden here; showing it again is left to FooterHelper.
		footerView.setVisibility(View.GONE);

	}

	/**
	 * Runs on the background thread. mAllItems is set to an empty list first, so a failed load
	 * still yields an adapter with no rows.
	 */
	void initAdapter() {
		mAllItems = new ArrayList<TravelItem>();
		try {
			mAllItems = loadAllWithLocation(getResources());
		} catch (Exception ex) {
			Log.e(AroundRadiusActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		// The user may have left while loading, leaving no activity to build the adapter with.
		if (getActivity() == null) {
			return;
		}

		mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, mAllItems, this, "  ");
		mListAdapter.setCallback(getActivity());
		// initLocation relies on this order when it removes items from the end of the list.
		mListAdapter.setSortByDistance(true);
	}

	/**
	 * Same as initAdapter, but loads through loadAllWithLocationRefresh, which honours filterSet
	 * and leaves the labels, the mapping and the flags from the first load untouched.
	 */
	void initAdapterRefresh() {
		mAllItems = new ArrayList<TravelItem>();
		try {
			mAllItems = loadAllWithLocationRefresh(getResources());
		} catch (Exception ex) {
			Log.e(AroundRadiusActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		if (getActivity() == null) {
			return;
		}

		mListAdapter = new MenuScreen2Adapter(getActivity(), R.layout.menu_screen_2, mAllItems, this, "  ");
		mListAdapter.setCallback(getActivity());
		mListAdapter.setSortByDistance(true);
	}

	private List<TravelItem> loadAllWithLocationRefresh(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {

			String[] aAroundResources = mAround.getContents();
			for (int i = 0; i < aAroundResources.length; i++) {
				// Loads entry i if it has no filter entry or its flag is set. Example: three
				// entries, selectionMapping [0, 2] and filterSet [true, false]: entry 0 is loaded,
				// entry 1 is loaded because it is unmapped, and entry 2 is skipped.
				if (selectionMapping.indexOf(i) == -1 || filterSet[selectionMapping.indexOf(i)]) {
					String aAroundResource = aAroundResources[i];
					// Entries have the form "name%icon.ext": the text before the first '%' is the
					// resource name, and the text up to the last '.' is the icon, so
					// "hotels%ic_hotel.png" gives "hotels" and "ic_hotel". An entry with no '%'
					// throws, and the items gathered so far are returned.
					String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
					String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));

					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
					// An identifier of 0 means no resource has that name, and the entry is
					// skipped.
					if (aResourceId != 0) {
						TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), pResources, aResourceId, aIconName);
						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

						for (TravelItem aTravelItem : aTravelItems) {
							// Only items that report isAround are kept, each tagged with the name
							// of the resource it came from.
							if (aTravelItem.isAround()) {
								aTravelItem.setFromForPinn(aResourceName);
								aLocationAwareItems.add(aTravelItem);
							}
						}
					}
				}
			}

			return aLocationAwareItems;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return aLocationAwareItems;
	}

	void initLocation() {
		LocationManager aLocationManager = (LocationManager) getActivity().getSystemService(Activity.LOCATION_SERVICE);
		// The adapter gets the location manager before any trimming, so distances and order are in
		// place when items are removed.
		mListAdapter.init(aLocationManager);
		if (showNotAll) {
			// Drops items from the end until at most toShow remain; for example, 35 items with
			// toShow 20 lose the last 15.
			while (mListAdapter.getCount() > toShow) {
				mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));
			}
			// Spinner position 0 means no radius limit; any other position reads the radius in
			// metres at the same index of dialog_radius_array_value.
			if (mManuellRadiusPosition != 0) {
				int radiusInMetre = getResources().getIntArray(R.array.dialog_radius_array_value)[mManuellRadiusPosition];
				// remove where are out of Radius
				while (mListAdapter.getCount() > 0 && mListAdapter.getItem(mListAdapter.getCount() - 1).getDistanceInMetre() > radiusInMetre) {

					Log.d("Radius", "Radius remove " + mListAdapter.getItem(mListAdapter.getCount() - 1).getHeadline() + " -- "
							+ mListAdapter.getItem(mListAdapter.getCount() - 1).getDistanceInMetre() + "-" + radiusInMetre);
					mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));
				}
			}
		}
	}

	void initList() {
		ListView aListView = getListView();
		// Installing the adapter replaces whatever the list showed before a refresh.
		setListAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
		initMapForFooter();

		// For an empty list, the progress bar is hidden and the progress text becomes the message;
		// the radius message is used when a radius limit caused the empty list.
		if (mListAdapter.getCount() == 0) {
			((ProgressBar) getActivity().findViewById(android.R.id.progress)).setVisibility(android.view.View.GONE);
			TextView aTextView = (TextView) getActivity().findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			// make the text look like a list item
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			if (mManuellRadiusPosition != 0) {
				aTextView.setText(R.string.dialog_filter_radius_none);
			} else {
				aTextView.setText(R.string.watchlist_none);
			}
		}

		if (mListAdapter.getCount() != 0 && mListAdapter.getItem(0) != null) {
			TravelItem ti = mListAdapter.getItem(0);
			Log.d("Arounds", "DistanceInMetre " + ti.getDistanceInMetre());
			// A first item at distance 0 is taken to mean that there is no position fix yet.
			if (ti.getDistanceInMetre() == 0) {
				// no location known yet
				Toast.makeText(getActivity(), getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);

		Intent aIntent = null;
		try {
			// DisplayController builds the target intent; if it throws, the click does nothing.
			aIntent = DisplayController.handle(getActivity(), aTravelItem);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		aIntent.putExtra("tlc.title", aTravelItem.getCat());
		try {
			// In map mode, the item is sent to the online or the offline map fragment in
			// detailview, chosen by TabletHelper.isOffline; otherwise a detail fragment replaces
			// detailview.
			if (isMapView) {
				if (!TabletHelper.isOffline(getActivity())) {
					AroundRadiusOnlineMapFragment onlineMap = (AroundRadiusOnlineMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
					onlineMap.showBallon(aTravelItem);
				} else {
					AroundRadiusOfflineMapFragment offlineMap = (AroundRadiusOfflineMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detailview);
					offlineMap.showBallon(aTravelItem);
				}
			} else {
				TravelMenuDetailFragment detail = new TravelMenuDetailFragment();
				detail.setIntent(lookupContext(aTravelItem));
				detail.isAround = true;
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
			}
		} catch (Exception e) {
			// Reached on any exception above, for example when detailview holds no fragment of the
			// expected type; the intent is then started as an activity instead.
			try {

				// Keeps the last class-name segment with its dot, so "a.b.ItemActivity" becomes
				// ".ItemActivity", and places it under this app's package.
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e1) {
				try {

					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					// Second attempt: replaces the last segment of the package with "ttg", so
					// package "x.y.z" gives "x.y.ttg.ItemActivity"; a failure here is only logged.
					aIntent.setClassName(getActivity().getPackageName(), getActivity().getPackageName().substring(0, getActivity().getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e3) {
					Log.e(getClass().getName(), "failed", e3);
				}
			}
		}
	}

	/**
	 * Runs on the first load and builds filter_names and selectionMapping afresh on each call.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			filter_names = new Vector<String>();
			selectionMapping = new Vector<Integer>();

			String[] aAroundResources = mAround.getContents();
			for (int i = 0; i < aAroundResources.length; i++) {
				String aAroundResource = aAroundResources[i];
				String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
				String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));

				int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, getActivity().getPackageName());
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), pResources, aResourceId, aIconName);
					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

					for (TravelItem aTravelItem : aTravelItems) {
						if (aTravelItem.isAround()) {
							aTravelItem.setFromForPinn(aResourceName);
							aLocationAwareItems.add(aTravelItem);
						}
					}
					// A source gets a filter entry only if its intro item has types or a headline;
					// the label is the first type when present, otherwise the headline.
					if (aTravelContent.getIntroItem() != null) {
						if ((aTravelContent.getIntroItem().getTypes() != null || aTravelContent.getIntroItem().getHeadline() != null)) {
							if (aTravelContent.getIntroItem().getTypes() != null && aTravelContent.getIntroItem().getTypes()[0] != null) {
								filter_names.add(aTravelContent.getIntroItem().getTypes()[0]);
							} else if (aTravelContent.getIntroItem().getHeadline() != null) {
								filter_names.add(aTravelContent.getIntroItem().getHeadline());
							}
							selectionMapping.add(i);
						}
					}
				}
			}
			// All flags start true, so the first list shows every source; the array length follows
			// filter_names.
			filterSet = new boolean[filter_names.size()];
			for (int y = 0; y < filterSet.length; y++) {
				filterSet[y] = true;
			}

			return aLocationAwareItems;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return aLocationAwareItems;
	}

	/**
	 * Shows the filter button with the "filter_off" drawable, looked up by name, and sends its
	 * clicks to onClick.
	 */
	private void initFilter(final Activity pActivity, final View pView) {
		pView.findViewById(R.id.button_filter).setVisibility(View.VISIBLE);
		ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
		int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getActivity().getPackageName());
		Log.d("Identifier", " " + aIdentifier);
		aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
		aButton.setOnClickListener(this);
	}

	/**
	 * Row clicks change filterSet in place and the spinner changes mManuellRadiusPosition, but
	 * only the dialog button reloads the list; closing the dialog another way keeps the changes
	 * without a reload.
	 */
	@Override
	public void onClick(View v) {
		// custom dialog
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(R.string.filter);

		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				initRefresh();
			}
		});

		ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);

		final DialogFilterAdapter aListAdapter = new DialogFilterAdapter(getActivity(), R.layout.dialog_filter_entry, filter_names, filterSet);
		listView.setAdapter(aListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Log.d("AroundFilterActivity", "AroundFilterActivity onItemClick" + position);
				// The DialogFilterAdapter was given this same array, so the toggle is also what
				// initRefresh later reads.
				filterSet[position] = !filterSet[position];
			}
		});

		Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_radius_options);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		// Opens the spinner at the current radius position.
		spinner.setSelection(mManuellRadiusPosition);

		dialog.show();
	}
	
	/**
	 * Builds the same dialog as onClick, for callers that have no button click to pass in.
	 */
	public void showFilterDialog() {
		// custom dialog
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_filter);
				dialog.setTitle(R.string.filter);

				Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						initRefresh();
					}
				});

				ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);

				final DialogFilterAdapter aListAdapter = new DialogFilterAdapter(getActivity(), R.layout.dialog_filter_entry, filter_names, filterSet);
				listView.setAdapter(aListAdapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						Log.d("AroundFilterActivity", "AroundFilterActivity onItemClick" + position);
						filterSet[position] = !filterSet[position];
					}
				});

				Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_radius_options);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
				spinner.setSelection(mManuellRadiusPosition);

				dialog.show();
	}
	

	/**
	 * Updates the footer map and the filter icon with the new flags first, then reloads on a
	 * background thread and repeats the UI steps of init.
	 */
	void initRefresh() {
		initMapForFooter();
		changeFilterIcon(getActivity(), footerView);
		// The adapter is replaced below; its location updates end here.
		if (mListAdapter != null) {
			mListAdapter.disableLocationUpdates();
		}

		final Activity aActivity = getActivity();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				initAdapterRefresh();

				aActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (getActivity() == null) {
							return;
						}

						initLocation();
						initList();
						initMapForFooter();
						FooterHelper.showNearMeMap(getActivity(), mAround, mListAdapter, !showNotAll, filterSet, selectionMapping,null);
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}

	/**
	 * Uses "filter_on" when any flag is cleared and "filter_off" otherwise; [true, false, true]
	 * gives "filter_on", and an empty array gives "filter_off".
	 */
	private void changeFilterIcon(final Activity pActivity, final View pView) {
		boolean filter = false;
		for (int i = 0; i < filterSet.length; i++) {
			if (!filterSet[i]) {
				filter = true;
			}
		}
		if (filter) {
			View aPoiMap = pView.findViewById(R.id.button_filter);
			aPoiMap.setVisibility(View.VISIBLE);
			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
			int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_on", "drawable", getActivity().getPackageName());
			Log.d("Identifier", " " + aIdentifier);
			aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
		} else {
			View aPoiMap = pView.findViewById(R.id.button_filter);
			aPoiMap.setVisibility(View.VISIBLE);
			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
			int aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier("filter_off", "drawable", getActivity().getPackageName());
			Log.d("Identifier", " " + aIdentifier);
			aButton.setImageDrawable(getActivity().getApplicationContext().getResources().getDrawable(aIdentifier));
		}
	}

	/**
	 * The adapter is built with this fragment as its image callback, and neither callback acts
	 * here.
	 */
	public void onImageReceived(ImageDisplayer displayer) {
	}

	public void onConnectionError(Exception e) {
	}

	/**
	 * Builds the intent for the detail fragment with the three-argument DisplayController.handle;
	 * returns null if that throws.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = null;
		if (aIntent == null) {
			try {
				Log.d("package name", getActivity().getPackageName());
				aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pTravelItem);
			} catch (Exception ex) {
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
			}
		}
		return aIntent;
	}

	/**
	 * Passes the chosen item to FooterHelper and switches later list clicks to the map path in
	 * onItemClick.
	 */
	public void showMap(TravelItem mTravelItem) {
		FooterHelper.showNearMeMap(getActivity(), mAround, mListAdapter, !showNotAll, filterSet, selectionMapping,mTravelItem);
		isMapView = true;
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Only records the position; initLocation and initList read it after the next refresh,
			// and the next dialog opens its spinner at this position.
			mManuellRadiusPosition = parent.getSelectedItemPosition();
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}

	}

	/**
	 * Index into both radius arrays; 0 means no radius limit.
	 */
	private int mManuellRadiusPosition = 0;
	public boolean isMapView = true;
	
	/**
	 * Clears the list's checked items and its focus.
	 */
	public void clearListSelections() {
		getListView().clearChoices();
		getListView().clearFocus();
	}

}
