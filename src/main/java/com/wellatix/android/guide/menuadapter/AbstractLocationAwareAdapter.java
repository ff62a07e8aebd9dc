/*
 * Base list adapter for travel items that keeps each item's distance current from Android location
 * updates. init stores the LocationManager and picks the best enabled provider. That step shows
 * the last known fix at once, then registers this adapter as listener on the UI thread. Every fix
 * goes through updateLocation, which on the UI thread recomputes distances, sorts nearest first if
 * asked, and refreshes the list. setCallback must be called before init or any location event,
 * because both paths post work through the stored activity.
 */
package com.wellatix.android.guide.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.wellatix.android.guide.TravelMenuActivity;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractLocationAwareAdapter extends ArrayAdapter<TravelItem> implements LocationListener, Serializable {
    /**
     * Minimum time in milliseconds (10 s) and minimum distance in metres between updates requested
     * from the provider.
     */
    private static final long UPDATE_TIME = 10000;
    private static final float UPDATE_DISTANCE = 50;
	
	private LocationManager mLocationManager;
	private String mBestProvider;
	
	/**
	 * Starts as the same list object handed to the ArrayAdapter; setmTravelItems replaces only
	 * this field, which is the list used for distance calculation.
	 */
	protected List<TravelItem> mTravelItems;
    /**
     * Set once a location is known; subclasses fill their distance views only while it is true.
     */
    protected boolean mShowDistance;
    protected boolean mSortByDistance = false;
    protected boolean mEnabled = true;
    
    private Activity mTravelActivity;
    
    public AbstractLocationAwareAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
		mTravelItems = pObjects;
	}
	
	public List<TravelItem> getmTravelItems() {
		return mTravelItems;
	}

	public void setmTravelItems(List<TravelItem> pTravelItems) {
		this.mTravelItems = pTravelItems;
	}

	public void setSortByDistance(boolean pSortByDistance) {
		this.mSortByDistance = pSortByDistance;
	}

	public void setCallback(Activity pActivity){
        mTravelActivity = pActivity;
    }

    public void init(LocationManager pLocationManager) {
        mLocationManager = pLocationManager;
        updateBestProvider();        
    }

    /**
     * Re-runs provider selection, which also re-registers this listener.
     */
    public void enableLocationUpdates() {      	    	
    	updateBestProvider();            
    }

    public void disableLocationUpdates() {
    	if(mLocationManager!=null){
    		mLocationManager.removeUpdates(this);
    	}
    }

    @Override
    public void onLocationChanged(Location pNewLocation) {
        updateLocation(pNewLocation);
    }

    @Override
    public void onProviderDisabled(String pProvider) {
        // Only losing the provider in use matters: the listener is removed and another enabled
        // provider is chosen.
        if (pProvider.equals(mBestProvider)) {
        	disableLocationUpdates();
        	updateBestProvider();
        }
    }

    @Override
    public void onProviderEnabled(String pProvider) {    	
    	updateBestProvider();
    }

    @Override
    public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {        
    }
   
    void requestLocationUpdates() {    	
    	if(mLocationManager!=null) {
    		// Removing first keeps this adapter registered only once when the provider is chosen
    		// again.
    		mLocationManager.removeUpdates(this);
    		mLocationManager.requestLocationUpdates(
                mBestProvider, UPDATE_TIME, UPDATE_DISTANCE, this);
    	}
    	
    }

    public void updateBestProvider() {
    	if(mLocationManager!=null){
	        // An empty Criteria with enabledOnly true yields any enabled provider, or null when
	        // none is enabled; in that case nothing is registered.
	        mBestProvider = mLocationManager.getBestProvider(new Criteria(), true);
	        
	        if (mBestProvider != null) {
	        	// A cached fix lets distances appear before the first live update arrives.
	        	Location aLocation = mLocationManager.getLastKnownLocation(mBestProvider);        	
	        	if (aLocation!=null) {
		    		mShowDistance = true;
		    		updateLocation(aLocation);
		    	} 	
	            	
	        	// Registration is posted to the UI thread, whose Looper then delivers the location
	        	// callbacks.
	        	mTravelActivity.runOnUiThread(new Runnable() {
					public void run() {
						requestLocationUpdates();
					}
	        	});					
	        }
    	}
    }

    void updateLocation(final Location pNewLocation) {
    	if (pNewLocation!=null){
	        mTravelActivity.runOnUiThread(new Runnable() { //runs on UI thread
	            public void run() {
	                if(mTravelActivity instanceof TravelMenuActivity){
	                	((TravelMenuActivity)mTravelActivity).updateTitle(pNewLocation);
	                }            		
	                mShowDistance = true;
	                // The distances and the optional sort change the list, so they run here on the
	                // UI thread right before notifyDataSetChanged.
	                LocationHelper.calculateDistance(mTravelItems, pNewLocation);
	                if (mSortByDistance) sortByDistance();
	                notifyDataSetChanged();                
	            }
	        });
    	}
    }
    
    private void sortByDistance() {
        // Sorts the adapter's list ascending by distance in metres, so the nearest item comes
        // first.
        sort(new Comparator<TravelItem>() {
            public int compare(TravelItem pFirst, TravelItem pSecond) {
                Integer thisVal = pFirst.getDistanceInMetre();
                Integer anotherVal = pSecond.getDistanceInMetre();
                return thisVal.compareTo(anotherVal);
            }
        });
    }
}
