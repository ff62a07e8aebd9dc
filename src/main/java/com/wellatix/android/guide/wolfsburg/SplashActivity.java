package com.wellatix.android.guide.wolfsburg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;

/**
 * Splash screen showing a size-matched intro image, leaving for the start screen on click or two
 * seconds after first focus (again after a return).
 */
public class SplashActivity extends com.wellatix.android.guide.SplashActivity {

	boolean mInitDone = false;
	public boolean mStartDone = false; 

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("Splash", "Start in Project");
		init();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Posted only on the first focus gain (after creation or a return), so later focus changes
		// do not queue more delayed starts.
		if (mInitDone == false) {
			Handler aHandler = new Handler();
			aHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mStartDone == false){
						showStart();
					}
				}
			}, 2000);
			mInitDone = true;
		}
	}

	protected void onStop() {
		super.onStop();
		// Stops the pending timer from opening the start screen after the splash has left view.
		mStartDone = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back in view: clicks work again and the next focus posts a new timer.
		mStartDone = false;
		mInitDone = false;
	}

	/**
	 * Helper method for performing some initialization. A layout is inflated, the first image is shown.
	 */
	public void init() {
		setContentView(R.layout.splash);
		isTabletDevice();
		
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    Log.e("Breite"," "+ metrics.widthPixels);
	    Log.e("Hoehe"," "+ metrics.heightPixels);
	    Log.d("Memory", "Start Free: " + Runtime.getRuntime().freeMemory());

		int deviceWidth =  metrics.widthPixels;  
		int deviceHeight =  metrics.heightPixels; 	

		// E.g. 1920x1080 gives about 1.78.
		float deviceRatio = ((float)deviceWidth/(float)deviceHeight);

		if (TabletHelper.isTablet(this)==false){
			ImageView aImageView = (ImageView) findViewById(R.id.splash);
			int aIdentifier = getResources().getIdentifier("intro_screen_"+metrics.widthPixels+"_"+metrics.heightPixels, "drawable", getPackageName());
			if (aIdentifier != 0) {
				aImageView.setImageResource(aIdentifier);
			}
			aImageView.setOnClickListener(this);
		}
		
			
		ImageView aImageView = (ImageView) findViewById(R.id.splash);
		// Looks for a drawable named after the exact pixel size, e.g. intro_screen_720_1280; 0
		// means none exists.
		int aIdentifier = getResources().getIdentifier("intro_screen_"+metrics.widthPixels+"_"+metrics.heightPixels, "drawable", getPackageName());
			if (aIdentifier == 0) {

				// Without an exact match, picks by aspect ratio: above 1.6, above 1.4, otherwise
				// the third image.
				if (deviceRatio > 1.6) {
					aIdentifier = R.drawable.intro_screen_1920_1082;
					Log.d("mf_startgrid", "ratio:" + deviceRatio + " intro_screen_1920_1082");
				} else if (deviceRatio > 1.4) {
					aIdentifier = R.drawable.intro_screen_1024_720;
					Log.d("mf_startgrid", "ratio:" + deviceRatio + " intro_screen_1024_720");
				} else {
					aIdentifier = R.drawable.intro_screen_2048_1488;
					Log.d("mf_startgrid", "ratio:" + deviceRatio + " intro_screen_2048_1488");
				}
		}
		if (aIdentifier != 0) {
			aImageView.setImageResource(aIdentifier);
		}
		aImageView.setOnClickListener(this);	
		//set Map directory
		TabletHelper.setMapDir(getApplicationContext());
		
	}
	
	@Override
	public void onClick(View view) {
		if (mStartDone == false) {
			showStart();
		}

	}


	@Override
	public void showStart() {
		
		//Make sure it is only done once, even if clicked immediately!
		mStartDone = true;
		
		// Set first so a click and the timer cannot both start the next screen.
		Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
		try{
			// Keeps the simple class name with its leading dot, e.g. ".StartActivity", and
			// prefixes this app's package; any exception leaves the intent unchanged.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			 aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
		}catch(Exception e){
		}
		Log.e("Package of Intent",aIntent.getComponent().getClassName());
		
		Log.e("Package of Intent",aIntent.getComponent().getClassName());
	
		try{
			startActivity(aIntent);
		}catch(Exception e){
			// On failure, retries with the unmodified class, then once more with the
			// package-rewritten name.
			try{
				aIntent = new Intent(this, MenuHelper.getStartActivity(this));
				startActivity(aIntent);
			}catch(Exception f){
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				Log.e("Package","classNameFor Intent: "+classNameforIntent);
				aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
				 
				startActivity(aIntent);
			}
		}
		// Finishing keeps Back from returning to the splash.
		finish();
	}

}
