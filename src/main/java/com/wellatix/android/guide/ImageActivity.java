/*
 * Routes background image callbacks for list screens: a received image is handed to the UI thread
 * and a failed one is only logged.
 */
package com.wellatix.android.guide;

import android.app.ListActivity;
import android.util.Log;

import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;

/**
 * Base of the list screens whose rows or headers load images in the background. It only hands
 * each received image to the UI thread; window features, layout, title, footer and tracking stay
 * with the subclasses.
 */
public class ImageActivity extends ListActivity implements ImageReceivedCallback {

	/**
	 * Called on the receiver's thread. The displayer saves the file and sets the bitmap, so it
	 * must run on the UI thread.
	 */
	public void onImageReceived(ImageDisplayer pDisplayer) {
		// The displayer is a Runnable queued on the UI thread; when called from the UI thread it
		// runs at once.
		runOnUiThread(pDisplayer);
	}

	/**
	 * A missing image keeps its placeholder; one message per row would be noise, so it is logged.
	 */
	public void onConnectionError(Exception pError) {
		Log.w(getClass().getName(), "failed to load image", pError);
	}
}
