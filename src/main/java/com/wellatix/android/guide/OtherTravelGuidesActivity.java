/*
 * Shows a list of other destinations and opens the one tapped. Loading always runs on a worker
 * thread: loadItems fetches and stores the destinations when needed and builds a new adapter.
 * initList then attaches that adapter on the UI thread and shows an empty-list or connection
 * message. onCreate and the refresh button both follow this path, and the refresh forces a fetch.
 * The items live in mDisplayContext, which arrives with the intent and is refilled from the stored
 * file after each successful fetch.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.tlc.ContentFromDestinationInterface;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists further destinations (menu_screen_more_destinations). When the content holds none, they
 * are fetched from the destination server and stored as otherDestinations.tlc; the refresh button
 * fetches them again. A row opens its screen through the DisplayController.
 */
public class OtherTravelGuidesActivity extends ImageActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final String DESTINATIONS_FILE = "otherDestinations.tlc";

	protected String mTitle;
	private DisplayContext mDisplayContext;
	private AbstractLocationAwareAdapter mListAdapter;
	/**
	 * Keeps the header from being set up again when a refresh calls initList a second time.
	 */
	private boolean mHeaderIsSet = false;
	/**
	 * Result of the last fetch. It is set on the worker thread and read afterwards by initList on
	 * the UI thread.
	 */
	private boolean mInternetProblem = false;
	private ProgressDialog mDialog;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// All window features are requested here because init calls setContentView, and requesting
		// a feature after that throws.
		if (getString(R.string.hide_title).equals("yes")) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		Bundle aBundle = getIntent().getExtras();
		// The intent must carry extras with a display context; if there is no title, the headline
		// of the context's source item is used.
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		mTitle = aBundle.getString("tlc.title");
		if (mTitle == null) {
			mTitle = mDisplayContext.getmSourceTravelItem().getHeadline();
		}
		// Enables the title-bar spinner that is shown while init loads.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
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
		if (mTitle != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView(mTitle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	void init() {
		setContentView(R.layout.main);
		initFooter();
		setProgressBarIndeterminateVisibility(true);
		// The fetch may block on the network, so it runs off the UI thread; views are only touched
		// inside the runOnUiThread block.
		new Thread(new Runnable() {
			public void run() {
				loadItems(false);
				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading destinations").start();
	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_refresh);
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(mTitle);
		FooterHelper.adaptRefresh(this, aView);
		aView.findViewById(R.id.button_refresh).setOnClickListener(this);
	}

	/**
	 * Runs on a worker thread. Without network the items already shown stay.
	 */
	void loadItems(boolean pRefresh) {
		// A fetch happens only on refresh or when the context holds nothing yet; otherwise the
		// existing items are listed without network access.
		if (pRefresh || getItems().isEmpty()) {
			// A false result marks a connection problem and keeps the current items.
			mInternetProblem = !ContentFromDestinationInterface.getTravelItemAndSafe(getApplicationContext(), true);
			if (!mInternetProblem) {
				try {
					// On success, the context items are replaced by the stored file; a read
					// failure is only logged and leaves the old items.
					mDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(), DESTINATIONS_FILE));
				} catch (Exception ex) {
					Log.e(OtherTravelGuidesActivity.class.getName(), "failed to read " + DESTINATIONS_FILE, ex);
				}
			}
		}
		// A new adapter is built on every call from whatever items the context now holds.
		mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, getItems());
		mListAdapter.setCallback(this);
	}

	private List<TravelItem> getItems() {
		// moreItems comes first. Without it the list holds the single item, or is empty, so the
		// adapter never gets null.
		List<TravelItem> aItems = mDisplayContext.getMoreItems();
		if (aItems == null) {
			aItems = new ArrayList<TravelItem>();
			if (mDisplayContext.getOneItem() != null) {
				aItems.add(mDisplayContext.getOneItem());
			}
		}
		return aItems;
	}

	void initList() {
		if (!mHeaderIsSet) {
			new HeaderHelper(this).setupHeader(mDisplayContext.getIntroItem());
			mHeaderIsSet = true;
		}
		ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		// An empty list replaces the spinner with a message: the connection problem if the fetch
		// failed, otherwise that there is no content.
		if (mListAdapter.getCount() == 0) {
			findViewById(android.R.id.progress).setVisibility(View.GONE);
			TextView aTextView = (TextView) findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(mInternetProblem ? R.string.internet_problem : R.string.content_none);
		}
		if (mInternetProblem) {
			// The toast appears after every load that ended with a connection problem, even when
			// older items are still listed.
			Toast.makeText(this, R.string.internet_problem, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The refresh button.
	 */
	public void onClick(View pView) {
		// A non-cancellable, indeterminate dialog blocks further taps until the refresh finishes.
		mDialog = ProgressDialog.show(this, "", getString(R.string.p_data_update), true);
		new Thread(new Runnable() {
			public void run() {
				loadItems(true);
				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						// Dismissed only after the new adapter is attached.
						mDialog.dismiss();
					}
				});
			}
		}, "Refresh destinations").start();
	}

	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
		TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
		Intent aIntent;
		try {
			// handle builds the intent for the item's screen; if it fails, nothing opens.
			aIntent = DisplayController.handle(this, getApplicationContext(), aTravelItem);
		} catch (Exception ex) {
			Log.e(OtherTravelGuidesActivity.class.getName(), "failed to show travel item", ex);
			return;
		}
		// Targets that carry their own travel item get this screen's title, others the headline
		if (aIntent.getExtras() != null && aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
			aIntent.putExtra("tlc.title", mTitle);
		} else {
			aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
		}
		try {
			startActivity(aIntent);
		} catch (Exception ex) {
			// Without an explicit component there is no class name to retry, so the failure is
			// only logged.
			if (aIntent.getComponent() == null) {
				Log.e(OtherTravelGuidesActivity.class.getName(), "failed to start " + aIntent, ex);
				return;
			}
			// Retry the class name under this app's package, as the other lists do
			String aClassName = aIntent.getComponent().getClassName();
			// Keeps the part from the last dot onward: a class "x.y.ListScreen" becomes this
			// package plus ".ListScreen".
			aIntent.setClassName(getPackageName(), getPackageName() + aClassName.substring(aClassName.lastIndexOf('.')));
			startActivity(aIntent);
		}
	}
}
