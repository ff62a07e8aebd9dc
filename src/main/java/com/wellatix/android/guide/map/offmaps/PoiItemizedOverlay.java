/*
 * Shows a list of travel items as markers on an osmdroid map, using an overlay base class that
 * reports taps through onBalloonTap. The constructor builds one OverlayItem per entry of mPois
 * through createItem, in list order, so overlay index i refers to mPois.get(i). onBalloonTap uses
 * that index to open the detail screen for the tapped item. zoomToAll walks the same list to
 * centre the map between the item positions. The list is kept by reference, and size() reports its
 * current length.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	/**
	 * Taken from the map view, not from the constructor's context argument; used for resource
	 * lookups and for starting activities.
	 */
	private Context mContext;
	protected List<TravelItem> mPois;
	
	public PoiItemizedOverlay(Context context, Drawable defaultMarker, MapView mapView, List<TravelItem> pPois, ResourceProxy rproxy) {		
		super(context, defaultMarker, mapView, rproxy);
		mContext = mapView.getContext();
		mPois = pPois;
		
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		for(int i=0; i<mPois.size(); i++) {
			OverlayItem item = createItem(i);
			items.add(item);
		}
		super.addItems(items);
		populate();
	}


	@Override
	protected OverlayItem createItem(int i) {
		TravelItem aTravelItem = mPois.get(i);
		String aCatString = aTravelItem.getCat();
		// Categories containing "_intro" become an empty snippet: "city_intro" gives "", while
		// "museum" is kept as it is.
		if(aCatString!=null && aCatString.indexOf("_intro")!=-1)aCatString="";
		Drawable aMarker = null;
		if(aTravelItem.getFilename()!=null){
			// A "pinn_off_<filename>" drawable is preferred; if getIdentifier finds none (0),
			// "pinn_<filename>" is tried. Items without a filename or without either drawable keep
			// the default marker.
			int aResource = mContext.getResources().getIdentifier("pinn_off_"+aTravelItem.getFilename(), "drawable", mContext.getPackageName());
			if(aResource==-1 || aResource==0){
				aResource = mContext.getResources().getIdentifier("pinn_"+aTravelItem.getFilename(), "drawable", mContext.getPackageName());
			}
			Log.d("OverlayItem", "OverlayItem pinn_"+aTravelItem.getFilename());
			if(aResource!=0) aMarker = mContext.getResources().getDrawable(aResource);
		}		
					
		// Degrees are scaled to integer microdegrees and truncated toward zero: latitude
		// 48.1371234 becomes 48137123. Each item needs both coordinates.
		GeoPoint aGeoPoint= new GeoPoint( (int) (aTravelItem.getLatitude() *1E6), (int) (aTravelItem.getLongitude() *1E6));
		OverlayItem aOverlayItem ;		
		// The title becomes headline, tab, formatted distance only when a formatted distance
		// exists and the metre value is non-zero; otherwise it is the headline alone. Both
		// branches apply the same custom marker.
		if(aTravelItem.getDistanceFormatted()!=null && aTravelItem.getDistanceInMetre()!=0){
			aOverlayItem = new OverlayItem(aTravelItem.getHeadline() + "\t" + aTravelItem.getDistanceFormatted(), aCatString, aGeoPoint);
			if(aMarker!=null) aOverlayItem.setMarker(aMarker);
		} else {
			aOverlayItem = new OverlayItem(aTravelItem.getHeadline(), aCatString, aGeoPoint);
			if(aMarker!=null) aOverlayItem.setMarker(aMarker);
			
		}
		

		return aOverlayItem;
		
	}
	@Override
	public int size() {

		// A null list reports zero items here instead of throwing.
		return (mPois != null ?mPois.size():0);
		
	}

	@Override
	protected boolean onBalloonTap(int index) {
		TravelItem aTravelItem = mPois.get(index);
		// The tapped item travels under "tlc.travelitem" and its category under "tlc.title"; true
		// is returned once any of the start attempts succeeds.
		Intent aIntent = new Intent(mContext, TravelDetailActivity.class);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		aIntent.putExtra("tlc.title", aTravelItem.getCat());
	    try  {
	    	mContext.startActivity(aIntent);
	    } catch (Exception e){
	    	 // If the default component cannot be started, the simple class name is kept and
	    	 // joined to the app's own package name. For package a.b.c, this attempt targets
	    	 // a.b.c.TravelDetailActivity.
	    	 try {
				// Taking the substring from the last dot keeps the dot, giving
				// ".TravelDetailActivity", which can be appended directly to a package name.
				String aClassNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(mContext.getPackageName(), mContext.getPackageName()+aClassNameforIntent);
				mContext.startActivity(aIntent);
	    	 } catch (Exception e1){
	    		String aClassNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
	 			// The last attempt swaps the final package segment for "ttg": a.b.c gives
	 			// a.b.ttg.TravelDetailActivity. An exception here is not caught and propagates to
	 			// the caller.
	 			aIntent.setClassName(mContext.getPackageName(), mContext.getPackageName().substring(0, mContext.getPackageName().lastIndexOf('.')+1)+"ttg"+aClassNameforIntent);
				mContext.startActivity(aIntent);
	    	 }
	    }
		
	    return true;
	    
	}
	/*
	 * Finds max and min lat and lon, sets the given zoom level (8 if not positive)
	 * and centres the map between them
	 */
	public void zoomToAll(int pZoomLevelMax){		
		Log.d("MAPVIEW", "zoomToAll with min zoom: "+pZoomLevelMax);
		// The bounds start inverted so that the first item sets all four values.
		int maxLat = Integer.MIN_VALUE;
		int minLat = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		for (int i = 0; i < size(); i++) { 
			TravelItem aTravelItem = mPois.get(i);
			GeoPoint geoPointItem = new GeoPoint( (int) (aTravelItem.getLatitude() *1E6), (int) (aTravelItem.getLongitude() *1E6));

			int lat = geoPointItem.getLatitudeE6();
			int lon = geoPointItem.getLongitudeE6();
		
			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);
		}

		// The bounds decide only the centre; the zoom level comes from the argument, with 0 or
		// negative values replaced by 8.
		if(pZoomLevelMax<=0)pZoomLevelMax =8;
		mc.setZoom(pZoomLevelMax);
		// With no items the bounds stay at their start values, and (Integer.MIN_VALUE +
		// Integer.MAX_VALUE)/2 = -1/2 = 0 in integer division, so the map centres on 0,0. With one
		// item the centre is that item.
		mc.setCenter(new GeoPoint( (maxLat + minLat)/2, (maxLon + minLon)/2 ));
	}
}
