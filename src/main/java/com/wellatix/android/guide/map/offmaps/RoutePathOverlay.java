package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

import org.osmdroid.views.overlay.PathOverlay;

public class RoutePathOverlay extends PathOverlay {
	
	/**
	 * Path overlay drawn with a wider stroke.
	 * 
	 * @param pColor
	 *            The color of the path.
	 * @param pContext
	 *            The context passed to the path overlay.
	 */
	public RoutePathOverlay(final int pColor, final Context pContext) {
		super(pColor, pContext);
		// Set after super() so it replaces the stroke width PathOverlay gave mPaint.
		mPaint.setStrokeWidth(6);
	}

}
