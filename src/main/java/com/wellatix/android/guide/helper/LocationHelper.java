/*
 * Static helpers that store each TravelItem's straight-line distance in metres from a reference
 * point, fall back to one cached default point, and format distances for display.
 */
package com.wellatix.android.guide.helper;

import android.location.Location;
import android.util.Log;

import com.wellatix.android.guide.tlc.TravelItem;

import java.text.NumberFormat;
import java.util.List;

public class LocationHelper {
	static  Location mDefaultLocation;

	public static void calculateDistance(List<TravelItem> pTravelItems) {
		// Uses the cached default point, not the device's position.
		calculateDistance(pTravelItems, getDefaultLocation());
	}

	public static void calculateDistance(List<TravelItem> pTravelItems, Location pReferenceLocation) {
		if (pTravelItems != null) {
			for (TravelItem aTravelItem : pTravelItems) {
				if (aTravelItem.getLatitude() != null && aTravelItem.getLongitude() != null) {
					float[] aResults = new float[2];
					// distanceBetween puts the distance in metres in aResults[0] and the initial
					// bearing in aResults[1]; rounding gives whole metres.
					Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(), aTravelItem.getLatitude(),
							aTravelItem.getLongitude(), aResults);
					aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
				}
			}
		}
	}
	
	public static void calculateDistance(TravelItem[] pTravelItems, Location pReferenceLocation) {
		if (pTravelItems != null) {
			for (TravelItem aTravelItem : pTravelItems) {
				if (aTravelItem.getLatitude() != null) {
					float[] aResults = new float[2];
					Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(), aTravelItem.getLatitude(),
							aTravelItem.getLongitude(), aResults);
					aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
				}
			}
		}
	}


	public static Location getDefaultLocation() {
		// Created on the first call and reused by later calls.
		if (mDefaultLocation == null) {
			Location aDefaultLocation = new Location("manual");
			aDefaultLocation.setLatitude(52.525860d);
			aDefaultLocation.setLongitude(13.369585d);

			mDefaultLocation = aDefaultLocation;
		}
		return mDefaultLocation;
	}
	
	public static String formatMeters(float pMeters) {
		String aFormatted;
		
		// Above 1000 m it shows kilometres in the default locale, with one decimal up to 5000 m
		// and none beyond. In an English locale 1234 gives 1.2 km and 7300 gives 7 km, while
		// exactly 1000 gives 1000 m and 999.9 is truncated to 999 m.
		if (pMeters>1000) {
			NumberFormat aFormat = NumberFormat.getInstance();
			aFormat.setMaximumFractionDigits(pMeters>5000?0:1);
			aFormatted =  ""+aFormat.format((double)pMeters/1000)+" km";
		} else {
			aFormatted = ""+(int)pMeters+" m";
		}
		return aFormatted;
	}


	public static boolean calculateDistanceForAR(List<TravelItem> pTravelItems, Location pReferenceLocation, int radius) {
		if (pTravelItems != null) {
			for (TravelItem aTravelItem : pTravelItems) {
				Log.d("TOC", "AR calculateDistance "+aTravelItem);
				if (aTravelItem.getLatitude() != null) {
					float[] aResults = new float[2];
					Location.distanceBetween(pReferenceLocation.getLatitude(), pReferenceLocation.getLongitude(), aTravelItem.getLatitude(),
							aTravelItem.getLongitude(), aResults);
					aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
					// radius is in kilometres, so radius 2 accepts items up to 2000 m. The method
					// returns at the first such item, so items after it keep their earlier
					// distance.
					if (aTravelItem.getDistanceInMetre() <= radius*1000){
						return true;
					}
				}
			}
		}
		return false;
	}
}
