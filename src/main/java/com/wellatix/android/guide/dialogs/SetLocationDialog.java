/*
 * Activity that lets the user pick a location on a map and hands it back to its caller. It hosts a
 * SetLocationDialogOnlineMap fragment in R.id.maplayout. Confirm writes the marker's position as
 * "lat" and "lon" strings into the launching intent and returns RESULT_OK. Cancel, or confirm
 * without a marker, returns RESULT_CANCELED. MapOverlay is a separate overlay for the older
 * MapView: it draws a marker at mMarkerPoint and moves it on a tap that did not end a pinch.
 */
package com.wellatix.android.guide.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.R;

import java.util.List;

public class SetLocationDialog extends FragmentActivity {

	private MapView mMapView;
	GeoPoint mMarkerPoint;
	MapOverlay mapOverlay;
	List<Overlay> listOfOverlays;
	GoogleMap mMap;
	SupportMapFragment mapFragment;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);

		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setTitle(R.string.m_desc_maps);

		setContentView(R.layout.setlocation_main);

		mapFragment = new SetLocationDialogOnlineMap();
		getSupportFragmentManager().beginTransaction().replace(R.id.maplayout, mapFragment).commit();

		getActionBar().setBackgroundDrawable(new ColorDrawable((getResources().getColor(R.color.actionbar_bg))));

		init();
	}

	void init() {
	}

	public void onConfirmClick(View v) {

		Intent intent = getIntent();

		// The fragment is found by the container id used in onCreate.
		SetLocationDialogOnlineMap map = (SetLocationDialogOnlineMap) this.getSupportFragmentManager().findFragmentById(R.id.maplayout);
		// Without a map (getMap gave null) there is no marker, so nothing is picked.
		if (map.marker == null) {
			onCancelClick(v);
			return;
		}

		// Values are stored as strings, e.g. 46.5 becomes "46.5". The fragment's initMap reads
		// "lat" and "lon" back from the activity intent as strings.
		intent.putExtra("lat", map.getLat() + "");
		intent.putExtra("lon", map.getLon() + "");
		setResult(RESULT_OK, intent);

		finish();
	}

	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onCenterClick(View v) {
		// Centres the map fragment on its marker at zoom 10; without a map there is no marker.
		SetLocationDialogOnlineMap map = (SetLocationDialogOnlineMap) this.getSupportFragmentManager().findFragmentById(R.id.maplayout);
		if (map.marker != null)
			map.map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.marker.getPosition(), 10));
	}

	class MapOverlay extends Overlay {

		// needed to make sure Marker is only set if there was no pinch-zoom at the end of touch
		private boolean isPinch = false;

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {

			super.draw(canvas, mapView, shadow);

			// ---translate the GeoPoint to screen pixels---
			Point screenPts = new Point();
			mapView.getProjection().toPixels(mMarkerPoint, screenPts);

			// ---add the marker---
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
			// Anchors the bitmap bottom-centre on the point. A 32x48 bitmap at pixel (100,200) is
			// drawn from (84,152), so its tip sits on the location.
			canvas.drawBitmap(bmp, screenPts.x - bmp.getWidth() / 2, screenPts.y - bmp.getHeight(), null);

			return true;
		}

		public boolean onTap(GeoPoint pPoint, MapView mapView) {
			// A tap moves the marker only when one already exists and the gesture was not a pinch.
			if (isPinch == false && mMarkerPoint != null) {
				Log.d("SetLocation", "onTap");
				listOfOverlays = mapView.getOverlays();

				// GeoPoint coordinates are integer microdegrees, so 46.540606 degrees is 46540606.
				int lat = pPoint.getLatitudeE6();
				int lng = pPoint.getLongitudeE6();

				mMarkerPoint = new GeoPoint(lat, lng);
				// Redraws the map so draw paints the marker at the new point.
				mMapView.invalidate();

				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			// Set or clear the isPinch flag - received when two fingers are touching
			int fingers = e.getPointerCount();
			// Each new touch clears the flag, and a two-finger move sets it. A tap that ends a
			// pinch is therefore ignored by onTap.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				isPinch = false;
			}
			if (e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) {
				isPinch = true;
			}

			return super.onTouchEvent(e, mapView);
		}
	}
}
