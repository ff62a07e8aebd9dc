/*
 * Loads the route track data from R.raw.route_tracks on first use and caches the result in a
 * static array. The description of the first item with code "routeinfo" is split on '#' into
 * segments. If reading fails or no such item exists, a single "," entry is cached instead, and the
 * file is never read again.
 */
package com.wellatix.android.guide.tlc;

import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;

public class RoutePathRepository {
	private static String[] ROUTE_FULL;

	public static String[] getFullRoute(Resources pResources) {
		if (ROUTE_FULL == null) {
			TravelContent aRouteContent = null;
			try {

				aRouteContent = TravelContentRepository.readContent(
						pResources, R.raw.route_tracks, null);
			} catch (Exception e) {

				e.printStackTrace();
			}

			Log.d("rote",
					"route:" + (aRouteContent != null ? aRouteContent.getFirstTravelItemsFromCode("routeinfo") : null));
			if (aRouteContent != null && aRouteContent
					.getFirstTravelItemsFromCode("routeinfo") != null) {
				String routeDescription = aRouteContent
						.getFirstTravelItemsFromCode("routeinfo").getDescription();
				// Example: "a,b#c,d" yields ["a,b", "c,d"], and trailing empty segments are
				// dropped.
				ROUTE_FULL = routeDescription.split("#");
			} else {
				ROUTE_FULL = new String[]{","};
			}

		}
		return ROUTE_FULL;
	}
}
