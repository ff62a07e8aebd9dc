/*
 * Splash screen that shows a start image and then opens the app's start activity. init sets the
 * layout, records whether the device runs in tablet mode and, on phones, picks an intro image
 * matching the screen size and makes it tappable. The first window focus posts a two-second timer;
 * the timer or a tap calls showStart, and mStartDone makes sure only one of them launches. onStop
 * and onRestart reset these flags, and onCreate also turns Google Analytics on or off from a
 * string resource.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.PreferencesHelper;
import com.wellatix.android.guide.helper.TabletHelper;

public class SplashActivity extends Activity implements View.OnClickListener {

	boolean mInitDone = false;
	public boolean mStartDone = false;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		init();
		// Only the exact string "false" opts out; any other value enables tracking with a dispatch
		// period of 10.
		if (getResources().getString(R.string.enable_google_analytics)
				.equals("false")) {
			Log.i("GoogleAnalytics", "GoogleAnalytics is disabled");
			GoogleAnalytics.getInstance(getApplicationContext())
					.setAppOptOut(true);
		} else{
			Log.i("GoogleAnalytics", "GoogleAnalytics is enabled");
			GAServiceManager.getInstance().setDispatchPeriod(10);
			
		}
		
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// mInitDone limits this to one timer per visible cycle, since focus can change many times;
		// onRestart clears it.
		if (!mInitDone) {
			final Handler aHandler = new Handler();
			aHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// A tap may already have launched the start activity, in which case the timer
					// does nothing.
					if (!mStartDone) {
						showStart();
					}

				}
			}, 2000);
			mInitDone = true;

		}

	}

	@Override
	protected void onStop() {

		super.onStop();
		// While stopped, the splash never launches the start activity from the timer.
		mStartDone = true;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back after a stop: the tap works again and the next focus posts the timer again.
		mStartDone = false;
		mInitDone = false;
	}

	public void init() {
		setContentView(R.layout.splash);
		// Must follow setContentView, because the tablet check looks for the tabletLayout view in
		// the loaded layout.
		isTabletDevice();

		DisplayMetrics aMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(aMetrics);

		Log.e("Breite", " " + aMetrics.widthPixels);
		Log.e("Hoehe", " " + aMetrics.heightPixels);
		Log.d("Memory", "Start Free: " + Runtime.getRuntime().freeMemory());

		final int aBaseWidth = aMetrics.widthPixels;
		final int aBaseHight = aMetrics.heightPixels;
		final float aBaseFactor = (float) aBaseWidth / aBaseHight;

		// Only phones get the intro image and the tap listener; tablets wait for the timer.
		if (!TabletHelper.isTablet(this)) {
			final ImageView aImageView = (ImageView) findViewById(R.id.splash);
			// A 480x800 screen looks up the drawable "intro_screen_480_800"; 0 means no such
			// image, and the layout's own image stays.
			final int aIdentifier = getResources().getIdentifier(
					"intro_screen_" + aMetrics.widthPixels + "_"
							+ aMetrics.heightPixels, "drawable",
					getPackageName());
			if (aIdentifier != 0) {
				aImageView.setImageResource(aIdentifier);}

			aImageView.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(final View view) {
		if (!mStartDone) {
			showStart();
		}

	}

	public void showStart() {
		// Set before launching so a later tap or timer cannot start a second activity.
		mStartDone = true;
		Intent aIntent = new Intent(this,
				MenuHelper.getStartActivity(this));
		try {
			// replace the package of the start activity with the package of
			// this application
			final String classNameforIntent = aIntent.getComponent()
					.getClassName()
					.substring(aIntent.getComponent().getClassName()
							.lastIndexOf("."));
			aIntent.setClassName(getPackageName(), getPackageName()
					+ classNameforIntent);
		
		} catch (final Exception e) {
		}

		Log.e("Package of Intent", aIntent.getComponent().getClassName());

		Log.e("Package of Intent", aIntent.getComponent().getClassName());

		try {

			startActivity(aIntent);
		} catch (final Exception e) {

			// If the first call did not work, try to call the activity again
			// but start with the start activity.
			try {
				// On failure the intent is rebuilt with the unchanged class. If that also fails,
				// the class is rewritten into this package once more, and this last attempt has no
				// catch.
				aIntent = new Intent(this,
						MenuHelper.getStartActivity(this));
				startActivity(aIntent);
			} catch (final Exception e2) {
				final String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(aIntent.getComponent().getClassName()
								.lastIndexOf("."));
				Log.e("Package", "classNameFor Intent: " + classNameforIntent);
				aIntent.setClassName(getPackageName(), getPackageName()
						+ classNameforIntent);
				startActivity(aIntent);

			}
		}
		// Closes the splash so Back does not return to it.
		finish();
	}

	/**
	 * The flag is worked out only while the preference is unset or "0": it becomes "true" when
	 * run_in_tabletmode is "true" and the layout has a tabletLayout view, and "false" otherwise. A
	 * stored "true" or "false" is not checked again.
	 */
	protected void isTabletDevice() {
		// default, try to detect the type from the used layoutFile

		if (PreferencesHelper.loadProp(getApplicationContext(),
				PreferencesHelper.PROP_ISTablet) == null
				|| PreferencesHelper.loadProp(getApplicationContext(),
						PreferencesHelper.PROP_ISTablet).equals("0")) {
			if (getResources().getString(R.string.run_in_tabletmode).equals(
					"true")
					&& findViewById(R.id.tabletLayout) != null) {
				PreferencesHelper.saveProp(getApplicationContext(),
						PreferencesHelper.PROP_ISTablet, "true");
			} else {
				PreferencesHelper.saveProp(getApplicationContext(),
						PreferencesHelper.PROP_ISTablet, "false");
			}
		}
		if (TabletHelper.isTablet(this)) {

			// Tablets are locked to landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}

}
