/*
 * Lets the user measure a path on the offline map by tapping points. onClick moves mState through
 * start, measure and result; MeasureOverlay adds taps to mPoints and mPathOverlay only while
 * measuring; showState writes the text and button label for the current state and the distance.
 * mPoints and the path overlay must change together, so onClick clears both and each tap adds to
 * both.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellatix.android.guide.fragments.PoiMapFragmentOffline;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.map.offmaps.RoutePathOverlay;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;

/**
 * Measures a distance on the offline map. The button steps through start (taps are not taken),
 * measuring (each tap adds a point to the line) and the result; then it starts a new measurement.
 */
public class MessungActivityOffline extends OpenStreetMapActivity implements View.OnClickListener {

	/**
	 * The button's three states; result leads back to measure through onClick.
	 */
	private static final int STATE_START = 0;
	private static final int STATE_MEASURE = 1;
	private static final int STATE_RESULT = 2;

	private int mState = STATE_START;
	/**
	 * Points in tap order; the same points are added to mPathOverlay, which draws the line.
	 */
	private final List<GeoPoint> mPoints = new ArrayList<GeoPoint>();
	private MapView mMapView;
	private MyLocationOverlay mMyLocation;
	private RoutePathOverlay mPathOverlay;
	private TextView mStatus;
	private Button mButton;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		setTitle(R.string.messung_headline);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.messung_main_off);
		mStatus = (TextView) findViewById(R.id.messung_status);
		mButton = (Button) findViewById(R.id.messung_button);
		mButton.setOnClickListener(this);

		mMapView = PoiMapFragmentOffline.createMapView(this);
		PoiMapFragmentOffline.centerOnLage(this, mMapView);
		mPathOverlay = new RoutePathOverlay(getResources().getColor(R.color.path_color), this);
		mMyLocation = new MyLocationOverlay(this, mMapView);
		// The line lies under the point markers, the location above both.
		mMapView.getOverlays().add(mPathOverlay);
		// Taps are taken by this overlay and passed on to the map when not measuring.
		mMapView.getOverlays().add(new MeasureOverlay());
		mMapView.getOverlays().add(mMyLocation);
		((ViewGroup) findViewById(R.id.map_layout)).addView(mMapView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The map starts in the start state, with no points and its start text.
		showState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The location overlay is enabled only while resumed and disabled in onPause.
		mMyLocation.enableMyLocation();
	}

	@Override
	protected void onPause() {
		mMyLocation.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The tile cache is cleared and the provider detached before the overlays are removed.
		mMapView.getTileProvider().clearTileCache();
		mMapView.getTileProvider().detach();
		mMapView.getOverlays().clear();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Measure goes to result; start or result clears the old line and begins a new
		// measurement.
		if (mState == STATE_MEASURE) {
			mState = STATE_RESULT;
		} else {
			// start, or a new measurement after the result
			mPoints.clear();
			mPathOverlay.clearPath();
			mMapView.invalidate();
			mState = STATE_MEASURE;
		}
		showState();
	}

	/**
	 * Sum of the line's segments in metres.
	 */
	int getDistance() {
		int aDistance = 0;
		for (int i = 1; i < mPoints.size(); i++) {
			// distanceTo gives metres; the compound += truncates the running sum to an int each
			// step. Example: segments of 120.7 and 80.6 give 120 and then (int) 200.6 = 200.
			aDistance += mPoints.get(i - 1).distanceTo(mPoints.get(i));
		}
		return aDistance;
	}

	private void showState() {
		// The result text is built every time, even when this state does not use it.
		String aResult = getString(R.string.messung_result) + " " + LocationHelper.formatMeters(getDistance());
		if (mState == STATE_START) {
			mStatus.setText(R.string.messung_start_description);
			mButton.setText(R.string.messung_start);
		} else if (mState == STATE_MEASURE) {
			// With no points the start hint shows, with one the end hint, and from two on the end
			// hint plus the distance so far.
			if (mPoints.isEmpty()) {
				mStatus.setText(R.string.messung_start_description);
			} else if (mPoints.size() == 1) {
				mStatus.setText(R.string.messung_end_description);
			} else {
				mStatus.setText(getString(R.string.messung_end_description) + "\n" + aResult);
			}
			mButton.setText(R.string.messung_calculate);
		} else {
			mStatus.setText(aResult);
			mButton.setText(R.string.messung_new);
		}
	}

	/**
	 * Takes the taps while measuring (not the end of a pinch zoom) and draws the points: the start
	 * blue, the others red.
	 */
	private class MeasureOverlay extends Overlay {
		private final Bitmap mStartMarker = BitmapFactory.decodeResource(getResources(), R.drawable.marker_blue);
		private final Bitmap mPointMarker = BitmapFactory.decodeResource(getResources(), R.drawable.marker_red);
		private boolean isPinch = false;

		MeasureOverlay() {
			super(MessungActivityOffline.this);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
			// Returning false outside measuring, or after a pinch, leaves the tap to the map.
			if (mState != STATE_MEASURE || isPinch) {
				return false;
			}
			// The screen tap becomes a map coordinate and is copied into a GeoPoint through its E6
			// values.
			IGeoPoint aPoint = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
			GeoPoint aGeoPoint = new GeoPoint(aPoint.getLatitudeE6(), aPoint.getLongitudeE6());
			mPoints.add(aGeoPoint);
			mPathOverlay.addPoint(aGeoPoint);
			mapView.invalidate();
			showState();
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			// A new touch resets the pinch flag; a two-finger move sets it, so the tap confirmed
			// after a pinch zoom adds no point.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				isPinch = false;
			}
			if (e.getAction() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 2) {
				isPinch = true;
			}
			// The event is always passed on, so the map still pans and zooms.
			return super.onTouchEvent(e, mapView);
		}

		@Override
		protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Markers are drawn only in the normal pass, never in the shadow pass.
			if (shadow) {
				return;
			}
			Point aScreenPoint = new Point();
			for (int i = 0; i < mPoints.size(); i++) {
				Bitmap aMarker = i == 0 ? mStartMarker : mPointMarker;
				// The marker is shifted left by half its width and up by its full height. Example:
				// a 32x48 marker at (100, 200) is drawn at (84, 152).
				mapView.getProjection().toPixels(mPoints.get(i), aScreenPoint);
				// the marker's tip at the point
				canvas.drawBitmap(aMarker, aScreenPoint.x - aMarker.getWidth() / 2, aScreenPoint.y - aMarker.getHeight(), null);
			}
		}
	}
}
