/*
 * Shows one plan image for the travel item passed in the intent and picks the image's source once,
 * in onCreate. The item's image name is tried first as a bundled drawable, then as a file in app
 * storage. Only when both fail is an ImageReceiver started, with this activity as its callback.
 * The title resolved in onCreate also serves as the analytics view name sent in onStart.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.InputStream;

/**
 * Shows the plan image of an item without content (menu_screen_plan). The image is the bundled
 * drawable of that name, else the stored "<image>.jpg", else it is downloaded and stored.
 */
public class PlanActivity extends Activity implements ImageReceivedCallback {

	private String mTitle;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Callers must pass the item; getExtras() returns null when no extras were set, and
		// onCreate would then fail here.
		TravelItem aTravelItem = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
		mTitle = getIntent().getStringExtra("tlc.title");
		if (mTitle == null) {
			mTitle = aTravelItem.getHeadline();
		}
		setTitle(mTitle);
		// The strict comparison excludes HONEYCOMB itself, so the action bar is styled only from
		// API 12 up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.impression_view);
		ImageView aImageView = (ImageView) findViewById(R.id.impressionview);
		String aImage = aTravelItem.getImage();
		// getIdentifier answers 0 when no drawable of that name exists, which leads to the file
		// and download fallbacks.
		int aIdentifier = getResources().getIdentifier(aImage, "drawable", getPackageName());
		if (aIdentifier != 0) {
			aImageView.setImageResource(aIdentifier);
		} else {
			try {
				// Throws when the image was never stored, which falls through to the download
				// below.
				InputStream aInputStream = openFileInput(aImage + ".jpg");
				aImageView.setImageBitmap(BitmapFactory.decodeStream(aInputStream));
				aInputStream.close();
			} catch (Exception e) {
				try {
					// The download folder comes from the first content code of the first item in
					// main.tlc; any failure here is only logged, and the view stays empty.
					TravelItem aMainItem = TravelContentRepository.readContent(getResources(), R.raw.main, null)
							.getTravelItems().get(0);
					new ImageReceiver("http://install.content-host.example/content/" + aMainItem.getContentcodes()[0]
							+ "/all/" + aImage + ".jpg", this, aImageView, this);
				} catch (Exception ex) {
					Log.e(PlanActivity.class.getName(), "failed to read main.tlc", ex);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView(mTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	public void onImageReceived(ImageDisplayer pDisplayer) {
		// The callback may arrive off the UI thread, so the displayer, a Runnable, is posted back
		// to it before it touches the view.
		runOnUiThread(pDisplayer);
	}

	public void onConnectionError(Exception pError) {
		Log.w(PlanActivity.class.getName(), "failed to load plan image", pError);
	}
}
