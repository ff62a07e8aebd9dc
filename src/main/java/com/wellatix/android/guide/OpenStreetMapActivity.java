/*
 * Common base for the osmdroid screens. It only creates mResourceProxy from the application
 * context, so subclasses must call super.onCreate before they use it.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

/**
 * Base of the osmdroid map screens. It sets no content, so subclasses may still request window
 * features after super.onCreate.
 */
public abstract class OpenStreetMapActivity extends Activity {

	/**
	 * Strings and bitmaps for the osmdroid overlays, set in onCreate.
	 */
	protected ResourceProxy mResourceProxy;

	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
	}
}
