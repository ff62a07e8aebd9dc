/*
 * Shows the "myguide" list of travel items in the list pane of a split screen and fills the detail
 * pane (R.id.detailview) with an item's detail, a map point, or the intro description. onCreate
 * reads the title, DisplayContext and flags from intent extras. onActivityCreated starts a worker
 * thread that loads the content and builds the adapter, then posts initList to the UI thread to
 * attach it. Each item's target intent is resolved once through DisplayController and cached in
 * mContextMap, which the worker and the click handlers share through the synchronized
 * lookupContext. Returning from the new-guide dialog swaps in a fresh copy of this fragment, which
 * can open a chosen item.
 */
package com.wellatix.android.guide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.MyGuideListActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelperFragment;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.helper.TabletHelper;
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
 * Serves as its own listener for list rows, header views and image callbacks; the two image
 * callbacks do nothing.
 */
public class MyGuideListFragment extends ListFragment implements
		ImageReceivedCallback, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int MENU_SEARCH = (Menu.FIRST);
	private static final int MENU_LOCATION_CONFIG = (Menu.FIRST + 1);

	protected TravelItem mIntroItem;

	protected String mTitle;

	protected AbstractLocationAwareAdapter mListAdapter;

	private boolean mFastScrollEnabled;

	private boolean mLocationEnabled;

	private boolean mSearchEnabled;

	/**
	 * Also handed on to the replacement fragment in onActivityResult, so the new list reads the
	 * same extras.
	 */
	Intent mIntent;

	/**
	 * HashMap keyed by TravelItem, so lookups depend on TravelItem's equals and hashCode. A failed
	 * lookup is not stored and is retried on the next call.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	public DisplayContext mDisplayContext;

	/**
	 * Set through setTravelitemToShow before onCreate. When non-null, onCreate opens that item's
	 * detail instead of the intro description.
	 */
	private TravelItem travelitemToShow;

	/**
	 * When true, clicks on detail-type items move the map already in the detail pane instead of
	 * replacing it; onItemClick and showDetail reset it to false.
	 */
	public boolean isMapView = false;

	/**
	 * Must be called before the fragment is created, because onCreate reads its extras straight
	 * from this intent. A fragment the system recreates reads the host activity's intent instead.
	 */
	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("mf_MyGuideListFragment", "onCreate");

		if (mIntent == null) {
			mIntent = getActivity().getIntent();
		}
		Bundle aBundle = mIntent.getExtras();
		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle
				.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();

		mLocationEnabled = mDisplayContext.isLocationEnabled();
		// Fast scroll stays off unless the extras turn it on.
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);

		getActivity().setTitle(mTitle);

		// A requested item takes precedence over the intro description.
		if (travelitemToShow != null) {
			// show the selected item on start
			TravelMenuDetailFragment detailfrag = new TravelMenuDetailFragment();
			Intent intent = new Intent();
			intent.putExtra("tlc.travelitem", travelitemToShow);
			detailfrag.setIntent(intent);
			detailfrag.setmDisplayContext(mDisplayContext);

			// commitAllowingStateLoss does not throw if the activity has already saved its state;
			// the transaction may then be lost on restore.
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.detailview, detailfrag)
					.commitAllowingStateLoss();
		} else if (mIntroItem != null && mIntroItem.getDescription() != null
				&& mIntroItem.getImage() != null) {
			// show description and image on start
			TravelMenuFragmentDescription frag = new TravelMenuFragmentDescription();

			// Looks up a drawable by its resource name at run time. For example, an image named
			// "intro" resolves to the id of R.drawable.intro, and an unknown name gives 0, in
			// which case only the text is shown.
			int aIdentifier = getActivity().getResources().getIdentifier(
					mIntroItem.getImage(), "drawable",
					getActivity().getPackageName());
			if (aIdentifier != 0) {
				frag.setImage(getResources().getDrawable(aIdentifier));
			}
			frag.setDesc(mIntroItem.getDescription());

			FragmentTransaction tx_detail = getActivity()
					.getSupportFragmentManager().beginTransaction()
					.replace(R.id.detailview, frag);
			// Unlike the branch above, a plain commit throws if the activity has already saved its
			// state.
			tx_detail.commit();
		}
	}

	/**
	 * Adds the fix accuracy to the title, formatted by LocationHelper. Without a location or
	 * accuracy the title is left as it was, including any earlier accuracy suffix.
	 */
	public void updateTitle(final Location pLocation) {
		Log.i(this.getClass().getName(), "location accuracy: "
				+ ((pLocation != null) && pLocation.hasAccuracy()));
		if ((pLocation != null) && pLocation.hasAccuracy()) {
			getActivity().setTitle(mTitle + " / "
					+ getString(R.string.location_accuracy) + " "
					+ LocationHelper.formatMeters(pLocation.getAccuracy()));
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the view. ListFragment needs
		// a ListView with the id android.R.id.list in this layout.
		return inflater.inflate(R.layout.main, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreate because initList looks up header views through the
		// activity's view hierarchy.
		init();
	}

	void init() {
		// Captured on the UI thread, so the worker can still post back even if getActivity() later
		// returns null.
		final Activity aActivity = getActivity();
		// The spinner relies on the host having requested FEATURE_INDETERMINATE_PROGRESS, as
		// MyGuideListFragmentActivity does.
		getActivity()
				.setProgressBarIndeterminateVisibility(true);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread because it reads the content and resolves an intent for
				// every item.
				initAdapter();

				aActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The user may have left the screen while the list was loading.
						if (getActivity() == null) {
							return;
						}
						initList();
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});

				// This runs on the worker thread right after posting initList. It is not ordered
				// with that posted call. Without an adapter there is nothing to locate.
				if (mLocationEnabled && mListAdapter != null) {
					initLocation();
				}
			}
		}, "Loading and calculate");

		thread.start();

	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) getActivity()
				.findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);

		FooterHelper.adaptHome(getActivity(), aView);
	}

	/**
	 * Reads the "myguide" content and falls back to the display context's items when it holds
	 * none. It appends a spacer row, pre-resolves every item's intent and builds the adapter. For
	 * example, 5 items become 6 rows, and 6 is passed as the count. Any exception is logged and
	 * leaves mListAdapter unset, so initList attaches no adapter and location is never started.
	 */
	public void initAdapter() { // menü

		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(
					this.getActivity(), "myguide");
			List<TravelItem> aTravelItems = aTravelContent.getTravelItems();

			if (aTravelItems == null) {
				aTravelItems = mDisplayContext.getAllItems();
			}
			
			// dirty spacer button at the end of buttons

			TravelItem btnItem = new TravelItem();
			btnItem.setDescription("-");
			btnItem.setCat("-");
			btnItem.setHeadline("-");
			

			aTravelItems.add(btnItem );
			
			// Filling the cache here means row clicks later find their intents without calling
			// DisplayController.
			for (TravelItem aTravelItem : aTravelItems) {

				lookupContext(aTravelItem);
			}

			mListAdapter = new MenuScreenMyGuideAdapter(getActivity(),
					R.layout.menu_screen_2, aTravelItems, this, mDisplayContext
							.getmSourceTravelItem().getIcon(),
					aTravelItems.size(), this);
			mListAdapter.setCallback(this.getActivity());

		} catch (Exception ex) {
			Log.e(MyGuideListActivity.class.getName(),
					"failed to init tlc list adapter", ex);
		}
	}

	/**
	 * Called on the worker thread; the adapter receives the LocationManager and starts its own
	 * location handling.
	 */
	void initLocation() {
		LocationManager aLocationManager = (LocationManager) this.getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		mListAdapter.init(aLocationManager);
	}

	void initList() { // menü

		// With an intro item, the intro is re-read from R.raw.myguide, and the display context's
		// copy is kept if that read fails. The header is then set up, and its two views open the
		// intro through onClick.
		if (mIntroItem != null) {
			try {
				TravelContent aTravelContent = TravelContentRepository
						.readContent(this.getResources(), R.raw.myguide, null);
				mIntroItem = aTravelContent.getIntroItem();
			} catch (Exception e) {
				e.printStackTrace();
			}
			new HeaderHelperFragment(this).setupHeader(mIntroItem);
			View aView = this.getActivity().findViewById(R.id.contentmaintext);
			View aView2 = getActivity().findViewById(R.id.contentmainexpand);

			if (aView != null) {
				aView.setOnClickListener(this);
			}
			if (aView2 != null) {
				aView2.setOnClickListener(this);
			}
		}

		ListView aListView = getListView();
		setListAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(mFastScrollEnabled);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("GAV2", "onStart MyGuideListFrag, send :" + getActivity().getTitle());
		Log.d("GAV2", "onStart MyGuideListFrag, send m :" + mTitle);
		// The view is sent under mTitle, but only while the activity has a title.
		if (getActivity().getTitle() != null) {
			EasyTracker.getInstance().setContext(
					getActivity().getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
		}
	}

	/**
	 * Synchronized on the fragment because the worker thread fills the cache while the UI thread
	 * reads it. Returns null when DisplayController fails.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);

		if (aIntent == null) {
			try {
				aIntent = DisplayController.handle(
						getActivity().getApplicationContext(), pTravelItem);
				mContextMap.put(pTravelItem, aIntent);
			} catch (Exception ex) {
				Log.e(StartActivity.class.getName(),
						"failed to show load travelitem context", ex);
			}
		}

		return aIntent;
	}

	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Log.d("hier", "Bts");
		TravelItem aTravelItem = (TravelItem) adapterView
				.getItemAtPosition(position);
		Intent aIntent;
		try {
			// If the lookup failed, aIntent is null and the next call throws, which the catch
			// turns into an ignored click.
			aIntent = lookupContext(aTravelItem);

			// remember original title
			if ((aIntent.getExtras() != null)
					&& (aIntent.getExtras().getSerializable("tlc.travelitem") != null)) {
				aIntent.putExtra("tlc.title", mTitle);
			} else {
				aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
			}
		} catch (Exception e) {
			return;
		}
		try {
			// Items without a location always go to the detail pane, and map mode stays off for
			// later clicks.
			if (aTravelItem.hasLocation() == false) {
				isMapView = false;
			}

			// Only TravelDetailActivity targets are shown inside this screen; every other target
			// starts its own activity.
			if (aIntent.getComponent().getClassName()
					.equals(TravelDetailActivity.class.getName())) {

				if (isMapView) {
					// The cast expects the detail pane to hold the map type that matches the
					// offline state. A ClassCastException falls into the catch below, which starts
					// the intent as an activity.
					if (TabletHelper.isOffline(getActivity())) {
						TravelMenuOfflineMap map = (TravelMenuOfflineMap) getActivity()
								.getSupportFragmentManager()
								.findFragmentById(R.id.detailview);
						map.showPoint(aTravelItem);
					} else {
						TravelMenuOnlineMap map = (TravelMenuOnlineMap) getActivity()
								.getSupportFragmentManager()
								.findFragmentById(R.id.detailview);
						map.showPoint(aTravelItem);
					}
				} else {
					// Start tablet detail activity
					TravelMenuDetailFragment detail = new TravelMenuDetailFragment();
					// Returns the same cached intent that was just given its title.
					detail.setIntent(lookupContext(aTravelItem));
					detail.setmDisplayContext(mDisplayContext);
					FragmentTransaction tx_detail = getActivity()
							.getSupportFragmentManager().beginTransaction()
							.replace(R.id.detailview, detail);
					tx_detail.commit();
				}
			} else {
				startActivity(aIntent);
			}
		} catch (Exception e) {
			// Keeps the last segment including its dot. For example, with a package name of
			// "com.wellatix.android.guide", "x.y.TravelDetailActivity" becomes
			// "com.wellatix.android.guide.TravelDetailActivity".
			try {
				// retry with the class in the app's own package
				String classNameforIntent = aIntent.getComponent()
						.getClassName().substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(getActivity().getPackageName(),
						getActivity().getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (Exception e2) {
				try {
					// retry with the class in the sibling "ttg" package
					String classNameforIntent = aIntent.getComponent()
							.getClassName().substring(
									aIntent.getComponent().getClassName()
											.lastIndexOf("."));
					// Replaces the last package segment with "ttg". For example,
					// "com.wellatix.android.guide" gives
					// "com.wellatix.android.ttg.TravelDetailActivity", still inside the app's own
					// package.
					aIntent.setClassName(
							getActivity().getPackageName(),
							getActivity()
									.getPackageName()
									.substring(
											0,
											getActivity().getPackageName()
													.lastIndexOf('.') + 1)
									+ "ttg" + classNameforIntent);
					startActivity(aIntent);
				} catch (Exception e3) {
					try {
						Log.e(this.getClass().getName(), "failed", e3);
					} catch (Exception e4) {
						return;
					}
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// The header views show the intro description. Any other view registered with this
		// listener opens the new-guide dialog.
		if (v.getId() == R.id.contentmaintext
				|| v.getId() == R.id.contentmainexpand) {
			Log.d("MyGuideListFrag", "onclick maintest");
			TravelMenuFragmentDescription frag = new TravelMenuFragmentDescription();

			// The header listeners are set only when mIntroItem exists. Like onCreate, this shows
			// nothing unless both the text and the image name are present.
			if ((mIntroItem.getDescription() == null)
					|| (mIntroItem.getImage() == null)) {
				return;
			}

			int aIdentifier = getActivity().getResources().getIdentifier(
					mIntroItem.getImage(), "drawable",
					getActivity().getPackageName());
			if (aIdentifier != 0) {
				frag.setImage(getResources().getDrawable(aIdentifier));
			}
			frag.setDesc(mIntroItem.getDescription());

			FragmentTransaction tx_detail = getActivity()
					.getSupportFragmentManager().beginTransaction()
					.replace(R.id.detailview, frag);
			tx_detail.commit();
			// Clears the row highlight so no list entry appears selected while the intro is shown.
			getListView().clearChoices();
			getListView().clearFocus();
			return;

		} else {
			try {
				Intent aIntent = new Intent(this.getActivity(),
						MyGuideNewActivity_Dialog.class);
				// onActivityResult treats every request code and result code the same way.
				startActivityForResult(aIntent, 9);
			} catch (Exception ex) {
				Log.e(this.getClass().getName(),
						"failed to show new My Guide Aktivity", ex);
			}
		}
	}

	@Override
	public void onImageReceived(ImageDisplayer displayer) {
	}

	@Override
	public void onConnectionError(Exception ex) {
	}

	/**
	 * Replaces this list with a new fragment built from the same intent, so the content is read
	 * again. A returned item is opened in the detail pane. Without result data the lookup throws,
	 * the catch ignores it, and the current list stays.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Log.d("mf_myguidelist", "activityResult");

			MyGuideListFragment listfrag = new MyGuideListFragment();
			listfrag.setIntent(mIntent);

			TravelItem item = (TravelItem) data.getExtras().get(
					"tlc.travelitem");

			if (item != null) {
				listfrag.setTravelitemToShow(item);
			}

			// onActivityResult runs before onResume, when the saved state may still be in place,
			// and a plain commit could throw.
			this
					.getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.listview, listfrag)
					.commitAllowingStateLoss();
		} catch (Exception ex) {

		}
	}

	public void setTravelitemToShow(TravelItem item) {
		travelitemToShow = item;
	}

	/**
	 * Opens an item's detail in the detail pane and leaves map mode, so later detail clicks also
	 * replace the pane.
	 */
	public void showDetail(final TravelItem travelItem) {
		// Start tablet detail fragment
		Intent intent = lookupContext(travelItem);
		TravelMenuDetailFragment detailFrag = new TravelMenuDetailFragment();
		detailFrag.setIntent(intent);
		detailFrag.setmDisplayContext(mDisplayContext);
		FragmentTransaction tx_detailFrag = getActivity()
				.getSupportFragmentManager().beginTransaction()
				.replace(R.id.detailview, detailFrag);
		tx_detailFrag.commit();
		isMapView = false;
	}

	public void clearListSelections() {
		getListView().clearChoices();
		getListView().clearFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the adapter is still loading this is skipped. The worker in init starts location
		// on its own.
		if (mLocationEnabled && (mListAdapter != null)) {
			// The Handler belongs to the main looper, so the call runs on a later pass of the UI
			// loop rather than inside onPause.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mLocationEnabled && (mListAdapter != null)) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}
}
