/*
 * Lists the items around the current location for the near-me item and lets the user filter them
 * by category and radius. load reads the contents on a worker thread through initAdapter, then
 * runs initLocation and initList on the UI thread; initLocation trims the list by count and radius
 * before initList binds it. The filter dialog edits filterSet and mManuellRadiusPosition, and its
 * button calls initRefresh to load again with those settings. The first load builds filter_names,
 * selectionMapping and filterSet as parallel arrays with one entry per filterable resource; later
 * loads keep them. The static loaders parse "name%icon.ext" content entries and group items by
 * those entries for the map screens.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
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

/**
 * Phone screen of the items around the current location, nearest first, limited by count and by
 * the radius chosen in the filter dialog. The tablet form is fragments.AroundRadiusListFragment.
 * The static loaders are shared with the near-me maps and the AR screen.
 */
public class AroundRadiusActivity extends ImageActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Option ids, in two menu groups, handled in onOptionsItemSelected.
	 */
	private static final int MENU_SEARCH = Menu.FIRST;
	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;

	private TravelItem mAround;
	/**
	 * The title text sent to the tracker on every start.
	 */
	private String mTitle;
	private AbstractLocationAwareAdapter mListAdapter;
	/**
	 * Inflated once from the footer stub; it holds the filter button and the near-me map controls.
	 */
	private View footerView;
	/**
	 * One flag per filter entry, parallel to filter_names and selectionMapping; true means the
	 * entry's resource is shown.
	 */
	private boolean[] filterSet;
	private Vector<String> filter_names;
	/**
	 * Maps a filter entry to its index in mAround's contents.
	 */
	private Vector<Integer> selectionMapping;
	/**
	 * Maximum list length, read from a resource; when that value is not a number showNotAll is
	 * false, and neither the count nor the radius trimming happens.
	 */
	private int toShow;
	private boolean showNotAll = true;
	/**
	 * Index into the radius spinner; 0 means no radius limit.
	 */
	private int mManuellRadiusPosition = 0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// A resource value of "yes" hides the window title.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// The start grids send no item, and the footer lookup may give none; the tab bar's near-me
		// item is the default.
		Bundle aBundle = getIntent().getExtras();
		// Extras may be absent, as when the start grids open this screen.
		mAround = aBundle != null ? (TravelItem) aBundle.get("tlc.travelitem") : null;
		if (mAround == null) {
			mAround = DisplayController.getFooterItem(getResources(), ScreenType.menu_screen_nearme);
		}
		// Window features must be requested before setContentView, which runs later in init.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_around);
		mTitle = getTitle().toString();
		try {
			// A value that is not a number lands in the catch and leaves every item shown.
			toShow = Integer.parseInt(getString(R.string.max_show_Around));
		} catch (Exception ex) {
			showNotAll = false;
		}
		// Only API levels above Honeycomb get the styled action bar, and only when one exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Search and location settings sit in separate groups, so they stay ordered.
		menu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
		menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location).setIcon(android.R.drawable.ic_menu_manage);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_SEARCH:
			onSearchRequested();
			break;
		case MENU_LOCATION_CONFIG:
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			break;
		default:
			// Home opens the start screen and the item still goes to super.
			if (item.getItemId() == android.R.id.home) {
				FooterHelper.showHome(this);
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until the first load has built it, so the very first resume enables
		// nothing; the post runs the call after resuming has finished.
		if (mListAdapter != null) {
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mListAdapter != null) {
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// The call is direct here rather than posted, because the activity is going away.
		super.onDestroy();
		if (mListAdapter != null) {
			mListAdapter.disableLocationUpdates();
		}
	}

	/**
	 * The footer needs the layout's stub, so setContentView comes first; loading comes last
	 * because it uses footerView.
	 */
	void init() {
		setContentView(R.layout.main);
		initFooter();
		load(false);
	}

	/**
	 * Loading runs off the UI thread; the location, the trimming and the list run on it after.
	 */
	private void load(final boolean pRefresh) {
		// The spinner stays visible until the list is bound on the UI thread.
		setProgressBarIndeterminateVisibility(true);
		new Thread(new Runnable() {
			public void run() {
				// initAdapter runs on the worker thread; the UI-thread steps after it rely on
				// mListAdapter being set.
				initAdapter(pRefresh);
				runOnUiThread(new Runnable() {
					public void run() {
						// Trimming comes before binding, so the list and the footer map see only
						// the trimmed items.
						initLocation();
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate").start();
	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_near_me);
		footerView = aViewStub.inflate();
		ImageButton aButton = (ImageButton) footerView.findViewById(R.id.button_filter);
		aButton.setVisibility(View.VISIBLE);
		aButton.setOnClickListener(this);
		TextView aTextView = (TextView) footerView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_around);
		// filterSet is still null on the first call, so the icon starts as not filtered.
		FooterHelper.adaptNearMeMap(this, footerView);
		changeFilterIcon();
	}

	/**
	 * Builds the list from the near-me contents. The first load also builds the filter entries; a
	 * refresh keeps them and skips the categories switched off.
	 */
	void initAdapter(boolean pRefresh) {
		List<TravelItem> aItems;
		if (pRefresh) {
			// Refresh passes the mapping and flags to skip switched-off resources and no name
			// vector, so the existing entries stay as they are.
			aItems = loadAroundItems(this, mAround, null, selectionMapping, filterSet);
		} else {
			// New vectors are filled by loadAroundItems with one entry per resource that has an
			// intro item.
			filter_names = new Vector<String>();
			selectionMapping = new Vector<Integer>();
			aItems = loadAroundItems(this, mAround, filter_names, selectionMapping, null);
			// Every entry starts switched on; the size matches filter_names.
			filterSet = new boolean[filter_names.size()];
			for (int i = 0; i < filterSet.length; i++) {
				filterSet[i] = true;
			}
		}
		mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aItems, this, "  ");
		mListAdapter.setCallback(this);
		// The count and radius trimming keep the head of the list, so it must be nearest first.
		mListAdapter.setSortByDistance(true);
	}

	void initLocation() {
		// The adapter gets the location manager here, on the UI thread, before any trimming reads
		// its contents.
		mListAdapter.init((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		if (showNotAll) {
			// Drops items from the end until at most toShow remain. Example: toShow 50 with 80
			// items removes the last 30.
			while (mListAdapter.getCount() > toShow) {
				mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));
			}
			if (mManuellRadiusPosition != 0) {
				// The value array is read at the spinner's position, so it must line up with the
				// label array; position 0 means no limit and is skipped.
				int radiusInMetre = getResources().getIntArray(R.array.dialog_radius_array_value)[mManuellRadiusPosition];
				// Removes from the end while the last item is farther than the limit; this stops
				// on an empty list and relies on the nearest-first order.
				while (mListAdapter.getCount() > 0 && mListAdapter.getItem(mListAdapter.getCount() - 1).getDistanceInMetre() > radiusInMetre) {
					mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));
				}
			}
		}
	}

	void initList() {
		ListView aListView = getListView();
		setListAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
		// The footer's map button shows the trimmed list unless every item is shown.
		FooterHelper.initNearMeMap(this, footerView, mAround, mListAdapter, !showNotAll, filterSet, selectionMapping);

		// On an empty list the progress bar is hidden and a message is shown: the
		// no-items-in-radius text when a radius is chosen, the general empty text otherwise.
		if (mListAdapter.getCount() == 0) {
			((ProgressBar) findViewById(android.R.id.progress)).setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(mManuellRadiusPosition != 0 ? R.string.dialog_filter_radius_none : R.string.watchlist_none);
		} else if (mListAdapter.getItem(0).getDistanceInMetre() == 0) {
			// no location known yet
			Toast.makeText(this, getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show();
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item comes from the view's adapter, so positions match the trimmed list.
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		Intent aIntent;
		try {
			// A failure or a null intent means the row opens nothing.
			aIntent = DisplayController.handle(this, aTravelItem);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to show load travelitem context", e);
			return;
		}
		if (aIntent == null) {
			return;
		}
		// The item's category goes along as the title of the screen that opens.
		aIntent.putExtra("tlc.title", aTravelItem.getCat());
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// Same fallback as the other lists: the class name re-rooted in this app's package.
			String aClassName = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			// Example: a component class "a.b.Screen" becomes ".Screen" and is started as this
			// package + ".Screen".
			aIntent.setClassName(getPackageName(), getPackageName() + aClassName);
			startActivity(aIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh dialog is built on each click; it reads the shared filter arrays directly.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_filter);
		dialog.setTitle(R.string.filter);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, then the list is reloaded with the flags and radius chosen.
				dialog.dismiss();
				initRefresh();
			}
		});
		ListView listView = (ListView) dialog.findViewById(R.id.dialog_listview);
		// Toggles write straight into filterSet, so they persist even when the dialog is closed
		// without the button; they take effect at the next refresh.
		listView.setAdapter(new DialogFilterAdapter(this, R.layout.dialog_filter_entry, filter_names, filterSet));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				filterSet[position] = !filterSet[position];
			}
		});
		Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_radius_options);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.dialog_radius_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Stored immediately; it is read in initLocation and initList after a refresh.
				mManuellRadiusPosition = pos;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				mManuellRadiusPosition = 0;
			}
		});
		// Reopens on the radius chosen last.
		spinner.setSelection(mManuellRadiusPosition);
		dialog.show();
	}

	void initRefresh() {
		changeFilterIcon();
		// Location updates of the old adapter are stopped before load replaces it.
		mListAdapter.disableLocationUpdates();
		load(true);
	}

	private void changeFilterIcon() {
		boolean filter = false;
		// filter is true when any entry is off; while filterSet is null the loop does not run.
		for (int i = 0; filterSet != null && i < filterSet.length; i++) {
			filter |= !filterSet[i];
		}
		ImageButton aButton = (ImageButton) footerView.findViewById(R.id.button_filter);
		aButton.setImageResource(filter ? R.drawable.filter_on : R.drawable.filter_off);
	}

	/**
	 * Loads the around items of every "name%icon.ext" entry of pAround's contents, each tagged with
	 * its resource name (fromForPinn) and with "icon" as default icon. With pFilterNames given, it
	 * and pSelectionMapping get one entry per resource with an intro item (its first type, else its
	 * headline, and the contents index). With pFilterSet given, resources whose entry is off are
	 * skipped. A failure ends the loading with the items read so far.
	 */
	public static List<TravelItem> loadAroundItems(Context pContext, TravelItem pAround, Vector<String> pFilterNames, Vector<Integer> pSelectionMapping,
			boolean[] pFilterSet) {
		List<TravelItem> aItems = new ArrayList<TravelItem>();
		// A null item or one with no contents yields an empty list.
		if (pAround == null || pAround.getContents() == null) {
			return aItems;
		}
		try {
			String[] aAroundResources = pAround.getContents();
			for (int i = 0; i < aAroundResources.length; i++) {
				// Resource i is skipped only when it has a filter entry k =
				// selectionMapping.indexOf(i) and filterSet[k] is false; resources without an
				// entry are always loaded. Example: mapping [0, 2] and flags [true, false] skip
				// contents 2 but load 0 and 1.
				if (pFilterSet != null && pSelectionMapping.indexOf(i) != -1 && !pFilterSet[pSelectionMapping.indexOf(i)]) {
					continue;
				}
				String aAroundResource = aAroundResources[i];
				// Example: "sights%star.png" gives the resource "sights" and the icon "star". An
				// entry without "%" or "." throws here, which ends the loading in the catch below.
				String aResourceName = aAroundResource.substring(0, aAroundResource.indexOf("%"));
				String aIconName = aAroundResource.substring(aAroundResource.indexOf("%") + 1, aAroundResource.lastIndexOf("."));
				// 0 means no resource of that name; the entry is skipped and gets no filter entry.
				int aResourceId = SearchItems.getResourceIdentifier(pContext.getResources(), aResourceName, pContext.getPackageName());
				if (aResourceId == 0) {
					continue;
				}
				TravelContent aTravelContent = TravelContentRepository.readContent(pContext, pContext.getResources(), aResourceId, aIconName);
				for (TravelItem aTravelItem : aTravelContent.getTravelItems()) {
					// Only around items are kept; the resource name tag lets loadAroundGroups sort
					// them back to their entry.
					if (aTravelItem.isAround()) {
						aTravelItem.setFromForPinn(aResourceName);
						aItems.add(aTravelItem);
					}
				}
				TravelItem aIntro = aTravelContent.getIntroItem();
				if (pFilterNames != null && aIntro != null) {
					// The first type is used, else the headline; with neither, the resource gets
					// no filter entry and can never be switched off.
					if (aIntro.getTypes() != null && aIntro.getTypes()[0] != null) {
						pFilterNames.add(aIntro.getTypes()[0]);
						pSelectionMapping.add(i);
					} else if (aIntro.getHeadline() != null) {
						pFilterNames.add(aIntro.getHeadline());
						pSelectionMapping.add(i);
					}
				}
			}
		} catch (Exception ex) {
			Log.e(AroundRadiusActivity.class.getName(), "failed to load around resources", ex);
		}
		return aItems;
	}

	/**
	 * Reads the extras of a near-me map ("tlc.travelitem", "all", "Anzahl", "List0"...) and
	 * returns its items grouped by content entry: group i holds the items of contents[i]; the last
	 * group holds passed items of no entry (search results).
	 */
	@SuppressWarnings("unchecked")
	public static List<TravelItem>[] loadAroundGroups(Context pContext, Bundle pExtras) {
		// Without the extra, the tab bar's near-me item is used, as in the screens.
		TravelItem aAround = pExtras != null ? (TravelItem) pExtras.get("tlc.travelitem") : null;
		if (aAround == null) {
			aAround = DisplayController.getFooterItem(pContext.getResources(), ScreenType.menu_screen_nearme);
		}
		List<TravelItem> aItems;
		// "all" defaults to true, so with missing extras every around item is loaded.
		if (pExtras == null || pExtras.getBoolean("all", true)) {
			aItems = loadAroundItems(pContext, aAround, null, null, null);
		} else {
			aItems = new ArrayList<TravelItem>();
			// "Anzahl" defaults to 0 when missing; passed items without coordinates are dropped.
			for (int i = 0; i < pExtras.getInt("Anzahl"); i++) {
				TravelItem aItem = (TravelItem) pExtras.get("List" + i);
				if (aItem != null && aItem.hasLocation()) {
					aItems.add(aItem);
				}
			}
		}
		// With no contents there is a single group, holding every item.
		String[] aContents = aAround != null && aAround.getContents() != null ? aAround.getContents() : new String[0];
		// One group per content entry plus a last one for items that match no entry.
		List<TravelItem>[] aGroups = new List[aContents.length + 1];
		for (int y = 0; y <= aContents.length; y++) {
			aGroups[y] = new ArrayList<TravelItem>();
		}
		for (TravelItem aItem : aItems) {
			// Items start in the last group and move to the first entry whose name matches.
			int aGroup = aContents.length;
			for (int y = 0; y < aContents.length; y++) {
				// The name before "%" is compared with the item's tag; entries without "%" are
				// passed over here. Example: an item tagged "sights" goes into the group of
				// "sights%star.png".
				if (aContents[y] != null && aContents[y].indexOf("%") != -1 && aContents[y].substring(0, aContents[y].indexOf("%")).equals(aItem.getFromForPinn())) {
					aGroup = y;
					break;
				}
			}
			aGroups[aGroup].add(aItem);
		}
		return aGroups;
	}
}
