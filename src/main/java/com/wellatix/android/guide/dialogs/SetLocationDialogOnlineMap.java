/*
 * Map fragment for choosing a location. It wraps the map view in a RelativeLayout and, once a
 * GoogleMap is available, enables the my-location layer and compass and hides zoom controls. It
 * then centres the camera at zoom 12 on a start point and places a marker there. The start point
 * is taken from the intent's "lat"/"lon" extras when both are strings longer than one character,
 * otherwise from the first item of R.raw.lage, and otherwise from the fixed default. Every map
 * click moves the marker, and getLat/getLon read its position, so they need a non-null marker.
 */
package com.wellatix.android.guide.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

public class SetLocationDialogOnlineMap extends SupportMapFragment {

	GoogleMap map;
	View mapView;
	Marker marker;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

		SupportMapFragment.newInstance();

		// The superclass builds the actual map view, which is then nested inside the layout
		// returned here.
		mapView = super.onCreateView(inflater, viewGroup, bundle);

		RelativeLayout view = new RelativeLayout(getActivity());

		// Add the map view 
		view.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// Return the newly created view
		return view;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getMap can give null. In that case setup stops and marker stays null, which
		// SetLocationDialog checks for.
		map = super.getMap();
		if (map != null) {
			Log.d("mf_TravelMenuOnlinemap", "map != null");
		} else {
			Log.d("mf_TravelMenuOnlinemap", "map = null");
			// Nothing to set up without a map; the marker stays null.
			return;
		}
		
		init();
	}

	private void init() {
		initMap();
	}

	private void initMap() {

		map.setMyLocationEnabled(true);
		UiSettings uisettings = map.getUiSettings();
		uisettings.setCompassEnabled(true);
		uisettings.setZoomControlsEnabled(false);

		// default center point
		String[] coordinates = "46.540606 22.454542".split(" ");
		
		double lat = Double.parseDouble(coordinates[0]);
		double lng = Double.parseDouble(coordinates[1]);  
		
		// set center to passed intent location <lat> <lon>
		Bundle aBundle = this.getActivity().getIntent().getExtras();
		// Both extras must have at least two characters, e.g. "0" fails the check and the lage
		// content is used instead.
		if(aBundle != null && aBundle.get("lon") != null && ((String)aBundle.get("lon")).length() > 1 && aBundle.get("lat") != null
				&& ((String)aBundle.get("lat")).length() > 1) {
			// set location from currentTravelItem
			lat = Double.parseDouble((String)aBundle.get("lat"));
			lng = Double.parseDouble((String)aBundle.get("lon"));
			
		} else {
			try {
				TravelItem lage;
				// If reading fails, the exception is printed and the default coordinates are kept.
				lage = TravelContentRepository.readContent(this.getResources(), R.raw.lage, null).getTravelItems().get(0);

				lat = lage.getLatitude();
				lng = lage.getLongitude();
				Log.d("SetLocation", "SetLocation from Lage");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// set proper center point
		
		CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12);

		map.animateCamera(camUpdate);
		
		BitmapDescriptor bd = BitmapDescriptorFactory.defaultMarker();
		MarkerOptions mo = new MarkerOptions().position(new LatLng(lat, lng)).icon(bd);
		// The marker is kept so that clicks, getLat/getLon and SetLocationDialog's centre button
		// can use it.
		marker = map.addMarker(mo);
		
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
	            @Override
	            public void onMapClick(LatLng point) {
	            	// Moving the marker is what changes the values the confirm button returns.
	            	marker.setPosition(point);	
	            }
	        });
		
	}
	
	public double getLat(){
		return marker.getPosition().latitude;
	}
	
	public double getLon(){
		return marker.getPosition().longitude;
	}
}
