/*
 * Hosts the tablet split screen for the guide list. It reads the title and DisplayContext from its
 * intent, styles the action bar, and inflates tabletsplitview with a MyGuideListFragment that
 * reads the same intent. The action bar home button restarts the app's start activity with
 * CLEAR_TOP, retrying with different class names when the first start fails.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MyGuideListFragmentActivity extends FragmentActivity {

	private static final int MENU_SEARCH = (Menu.FIRST);
	private static final int MENU_LOCATION_CONFIG = (Menu.FIRST + 1);
	private static final int MENU_AROUND = (Menu.FIRST + 2);

	public static List<TravelItem> mFooterItems;

	protected TravelItem mIntroItem;

	protected String mTitle;

	protected AbstractLocationAwareAdapter mListAdapter;

	private boolean mFastScrollEnabled;

	private boolean mLocationEnabled;

	private boolean mSearchEnabled;
	public MenuItem map_settings;
	public MenuItem map_showPois;
	public MenuItem menu_detail;
	public MenuItem menu_map;
	boolean isOnline;

	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	public DisplayContext mDisplayContext;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Bundle aBundle = getIntent().getExtras();
		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle
				.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();

		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);

		// Must come before setContentView, which init calls next; requesting a window feature
		// after content is set throws. The list fragment uses this spinner while it loads.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);

		
		  getActionBar().setBackgroundDrawable(new ColorDrawable(getResources()
		  .getColor(R.color.actionbar_bg)));
		 getActionBar().setHomeButtonEnabled(true);
		 getActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}

	public boolean onCreateOptionsMenu(Menu pMenu) {
		// Adds no items, so the action bar offers only the home button.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pMenuItem) {
		  if (pMenuItem.getItemId() == android.R.id.home ) {
	        	
		       
		            // app icon in action bar clicked; go home
		            Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// Moves the start activity's simple name into this app's package. For example,
					// "x.y.StartActivity" becomes ".StartActivity" and then
					// "<package>.StartActivity".
					String classNameforIntent = aIntent.getComponent()
							.getClassName().substring(
									aIntent.getComponent().getClassName()
											.lastIndexOf("."));
					aIntent.setClassName(this.getPackageName(),
							this.getPackageName() + classNameforIntent);
					try {
						startActivity(aIntent);
					} catch (Exception e) {
						try {
							// Second attempt: the class exactly as MenuHelper returns it.
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						} catch (Exception ex2) {
							// Builds the same own-package name as the first attempt. A failure of
							// this last start is not caught here.
							classNameforIntent = aIntent.getComponent()
									.getClassName().substring(
											aIntent.getComponent().getClassName()
													.lastIndexOf("."));
							Log.e("Package", "classNameFor Intent: "+classNameforIntent); 
							aIntent.setClassName(this.getPackageName(),
									this.getPackageName() + classNameforIntent);
							startActivity(aIntent);
						}
					}
		            
		            
		        }
		  // super is called even after the home button was handled, and its result is returned.
		  return super.onOptionsItemSelected(pMenuItem);
	}

	@Override
	protected void onDestroy() {
		getActionBar().hide();
		super.onDestroy();
		Log.d("mf_TravelMenuActivity_frag", "onDestroy");
	}

	void init() {

		setContentView(R.layout.tabletsplitview);

		MyGuideListFragment listfrag;
		// The list fragment is added only while the list pane holds no fragment, so a restored
		// layout does not get a second list.
		if (getSupportFragmentManager().findFragmentById(R.id.listview) == null) {
			listfrag = new MyGuideListFragment();
			// Passing the activity's intent lets the fragment read the same title, DisplayContext
			// and flags.
			listfrag.setIntent(this.getIntent());
			FragmentTransaction tx_listfrag = getSupportFragmentManager()
					.beginTransaction();
			tx_listfrag.add(R.id.listview, listfrag);
			tx_listfrag.commit();
		}
	}

	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = null;
		try {
			aIntent = DisplayController.handle(this,
					this.getApplicationContext(), pTravelItem);
		} catch (Exception ex) {
			Log.e(StartActivity.class.getName(),
					"failed to show load travelitem context", ex);
		}

		return aIntent;
	}

}
