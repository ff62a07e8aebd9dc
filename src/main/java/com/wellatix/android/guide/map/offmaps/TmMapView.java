/*
 * Adds no behaviour: passes the context and map file path straight to TmMapViewMapsforge.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;

public class TmMapView extends TmMapViewMapsforge {

	public TmMapView(Context context, String openStreetMapFile) {
		super(context, openStreetMapFile);
	}

}
