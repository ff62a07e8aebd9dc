/*
 * Shows the POI map full screen, choosing an online or offline map fragment from
 * TabletHelper.isOffline. It styles the action bar, sends an analytics view named by the title on
 * start, and sends the home button back to the start activity. The home button uses the same
 * three-step class-name fallback as MyGuideListFragmentActivity.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;

@SuppressLint("NewApi")
public class PoiMapFragmentActivity extends FragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.actionbar_bg)));
		// Makes the app icon clickable.
		getActionBar().setHomeButtonEnabled(true);
		// Shows the app icon as an "up" button.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		init();
	}
	
	protected void onStart() {
		super.onStart();
		if (getTitle() != null) {
			EasyTracker.getInstance().setContext(this.getApplicationContext());
			// The cast requires the title to be a String instance, since getTitle returns a
			// CharSequence.
			EasyTracker.getTracker().sendView((String) getTitle());
		}
	}

	public boolean onOptionsItemSelected(MenuItem pMenuItem) {
		if (pMenuItem.getItemId() == android.R.id.home) {

			// app icon in action bar clicked; go home
			Intent aIntent = new Intent(this,
					MenuHelper.getStartActivity(this));
			aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Takes the simple class name with its dot and prefixes this app's package. For
			// example, "x.y.StartActivity" becomes "<package>.StartActivity".
			String classNameforIntent = aIntent.getComponent().getClassName()
					.substring(
							aIntent.getComponent().getClassName()
									.lastIndexOf("."));
			aIntent.setClassName(this.getPackageName(), this.getPackageName()
					+ classNameforIntent);
			try {
				startActivity(aIntent);
			} catch (Exception e) {
				try {
					aIntent = new Intent(this,
							MenuHelper.getStartActivity(this));
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(aIntent);
				} catch (Exception ex2) {
					classNameforIntent = aIntent
							.getComponent()
							.getClassName()
							.substring(
									aIntent.getComponent().getClassName()
											.lastIndexOf("."));
					Log.e("Package", "classNameFor Intent: "
							+ classNameforIntent);
					aIntent.setClassName(this.getPackageName(),
							this.getPackageName() + classNameforIntent);
					startActivity(aIntent);
				}
			}

		}
		return super.onOptionsItemSelected(pMenuItem);
	}

	/**
	 * replace rather than add, so a map fragment restored into R.id.mapview after recreation is
	 * swapped for a new one instead of being stacked.
	 */
	private void init() {
		setContentView(R.layout.poi_map);

		// Online devices get PoiMapFragmentOnline, and offline ones get PoiMapFragmentOffline.
		if (!TabletHelper.isOffline(this.getApplicationContext())) {
			PoiMapFragmentOnline online = new PoiMapFragmentOnline();
			getSupportFragmentManager().beginTransaction().replace(R.id.mapview, online)
					.commit();
		} else {
			PoiMapFragmentOffline offline = new PoiMapFragmentOffline();
			getSupportFragmentManager().beginTransaction().replace(R.id.mapview, offline)
					.commit();
		}
	}

}
