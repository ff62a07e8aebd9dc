/*
 * Shows the camera preview with the near-me items drawn over it, each placed by its bearing from
 * the current location and its distance. onCreate loads the items on a worker thread and hands
 * them to the UI thread, which stores them in mItems and calls updateDistances. Location callbacks
 * set mLocation, sensor callbacks set mAzimuth, and the camera callback sets mViewAngle; each of
 * these triggers a redraw. ArView.onDraw reads all of this state together with mRadius and
 * mShowRadar, so any new input only needs to update its field and invalidate the view.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Augmented reality view: the camera picture with the around items of the near-me contents placed
 * by their bearing from the current location relative to the compass heading, nearer ones lower.
 * A radar shows every item within the radius; the zoom bar sets the radius (km).
 */
public class ArTmActivity extends Activity implements SensorEventListener, LocationListener {

	/**
	 * Starting radius in km; the zoom bar starts at progress 4 because progress is the radius
	 * minus one.
	 */
	private static final int DEFAULT_RADIUS = 5;
	/**
	 * The largest radius in km; the zoom bar's max of 19 maps progress 0..19 to 1..20 km.
	 */
	private static final int MAX_RADIUS = 20;
	/**
	 * Degrees across the screen width, used while there is no camera or the camera reports no
	 * positive angle.
	 */
	private static final float DEFAULT_VIEW_ANGLE = 60f;

	/**
	 * The near-me item; its contents name the resources whose around items are loaded.
	 */
	private TravelItem mAround;
	/**
	 * Starts empty so updateDistances and onDraw work before loading ends; it is replaced as a
	 * whole, and only on the UI thread.
	 */
	private List<TravelItem> mItems = new ArrayList<TravelItem>();
	/**
	 * Null until the first fix; onDraw draws nothing while it is null.
	 */
	private Location mLocation;
	/**
	 * Heading in degrees from SensorManager.getOrientation, in -180..180; it stays 0 until both
	 * sensors have reported.
	 */
	private float mAzimuth;
	private float mViewAngle = DEFAULT_VIEW_ANGLE;
	private int mRadius = DEFAULT_RADIUS;
	private boolean mShowRadar = true;
	/**
	 * True while the no-items toast has been shown for the current state, so the toast appears
	 * once until an item comes within the radius or the zoom bar is touched.
	 */
	private boolean mNoPois = false;

	private Camera mCamera;
	private ArView mArView;
	private SeekBar mZoomBar;
	private SensorManager mSensorManager;
	private LocationManager mLocationManager;
	/**
	 * The latest readings are kept because each event carries only one sensor; the flags below
	 * block the rotation matrix until both sensors have reported once.
	 */
	private final float[] mGravity = new float[3];
	private final float[] mGeomagnetic = new float[3];
	private boolean mHasGravity = false;
	private boolean mHasGeomagnetic = false;

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		// The near-me item of the tab bar, which the start screens send; it may be missing.
		Bundle aBundle = getIntent().getExtras();
		// The AR screen can also be opened with no extras; in that case the tab bar's near-me item
		// is looked up instead.
		mAround = aBundle != null ? (TravelItem) aBundle.get("tlc.travelitem") : null;
		if (mAround == null) {
			mAround = DisplayController.getFooterItem(getResources(), ScreenType.menu_screen_nearme);
		}

		FrameLayout aLayout = new FrameLayout(this);
		// Without a camera (as under test) the items are drawn on a plain background.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// Added before ArView, so the FrameLayout draws the preview underneath the labels.
			SurfaceView aPreview = new SurfaceView(this);
			aPreview.getHolder().addCallback(new CameraPreview());
			aLayout.addView(aPreview);
		}
		mArView = new ArView(this);
		aLayout.addView(mArView);
		mZoomBar = new SeekBar(this);
		// Progress is never below 0, so the radius is at least 1 km and the distance share in
		// onDraw never divides by zero.
		mZoomBar.setMax(MAX_RADIUS - 1);
		mZoomBar.setProgress(mRadius - 1);
		mZoomBar.setVisibility(View.GONE);
		mZoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
				// onDraw filters by mRadius itself, so a redraw is enough while dragging; the
				// distances are recomputed only on release.
				mRadius = pProgress + 1;
				mArView.invalidate();
			}

			public void onStartTrackingTouch(SeekBar pSeekBar) {
				// a new radius may tell again that no item is within it
				mNoPois = false;
			}

			public void onStopTrackingTouch(SeekBar pSeekBar) {
				// Rechecks on release whether any item lies within the new radius, which may show
				// the toast again.
				updateDistances();
			}
		});
		aLayout.addView(mZoomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(aLayout);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Reading the contents happens off the UI thread; the result is handed back through
		// runOnUiThread so that mItems changes only on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				// No filter names, mapping or set are passed, so every resource is loaded and no
				// filter entries are built.
				final List<TravelItem> aItems = AroundRadiusActivity.loadAroundItems(ArTmActivity.this, mAround, null, null, null);
				runOnUiThread(new Runnable() {
					public void run() {
						mItems = aItems;
						updateDistances();
					}
				});
			}
		}, "Loading and calculate").start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Either sensor may be missing; without both of them no heading is ever computed.
		for (int aType : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD }) {
			Sensor aSensor = mSensorManager.getDefaultSensor(aType);
			if (aSensor != null) {
				mSensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
		// The best enabled provider for default criteria; it is null when none is enabled, and
		// then no location updates come.
		String aProvider = mLocationManager.getBestProvider(new Criteria(), true);
		if (aProvider != null) {
			// Updates arrive at most every 1000 ms and after 5 m of movement.
			mLocationManager.requestLocationUpdates(aProvider, 1000, 5, this);
			// A last known fix lets the items be drawn at once instead of waiting for the first
			// update.
			Location aLocation = mLocationManager.getLastKnownLocation(aProvider);
			if (aLocation != null) {
				onLocationChanged(aLocation);
			}
		}
		// The GPS-off toast shows even when another provider gave a location; otherwise the
		// no-signal toast shows only when no fix is known yet.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, R.string.ar_gps_off, Toast.LENGTH_LONG).show();
		} else if (mLocation == null) {
			Toast.makeText(this, R.string.ar_no_gps_signal, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		// Unregistering here pairs with the registration in onResume, so listeners do not pile up
		// over repeated resumes.
		mSensorManager.unregisterListener(this);
		mLocationManager.removeUpdates(this);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The toggles name what they will do.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Titles are set every time the menu opens, so they always match the current toggle state.
		menu.findItem(R.id.showRadar).setTitle(mShowRadar ? R.string.ar_radar_off : R.string.ar_radar_on);
		menu.findItem(R.id.showZoomBar).setTitle(mZoomBar.getVisibility() == View.VISIBLE ? R.string.ar_zoom_off : R.string.ar_zoom_on);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.showRadar) {
			mShowRadar = !mShowRadar;
			mArView.invalidate();
		} else if (item.getItemId() == R.id.showZoomBar) {
			// GONE also frees the zoom bar's layout space at the bottom.
			mZoomBar.setVisibility(mZoomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (item.getItemId() == R.id.exit) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onLocationChanged(Location pLocation) {
		// Also reached from onResume with the last known fix.
		mLocation = pLocation;
		updateDistances();
	}

	/**
	 * Distances from the current location; tells once when no item is within the radius.
	 */
	private void updateDistances() {
		// Both a location and items are needed; without them the view is only redrawn. Example:
		// mNoPois false and no item within the radius shows the toast and sets mNoPois true; the
		// next update with still none shows nothing; once an item is inside, mNoPois turns false
		// again.
		if (mLocation != null && !mItems.isEmpty()) {
			// LocationHelper works out the distances from mLocation; the AR variant, given
			// mRadius, returns whether any item lies within it.
			LocationHelper.calculateDistance(mItems, mLocation);
			boolean aInRadius = LocationHelper.calculateDistanceForAR(mItems, mLocation, mRadius);
			if (!aInRadius && !mNoPois) {
				Toast.makeText(this, R.string.ar_no_pois, Toast.LENGTH_LONG).show();
			}
			mNoPois = !aInRadius;
		}
		mArView.invalidate();
	}

	/**
	 * Heading of the camera (the device's -z axis) from gravity and the magnetic field, with the
	 * axes remapped to the display's rotation.
	 */
	@Override
	public void onSensorChanged(SensorEvent pEvent) {
		if (pEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The readings are copied into the fields so they outlive the event and can be paired
			// with the other sensor's next reading.
			System.arraycopy(pEvent.values, 0, mGravity, 0, 3);
			mHasGravity = true;
		} else if (pEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(pEvent.values, 0, mGeomagnetic, 0, 3);
			mHasGeomagnetic = true;
		}
		// getRotationMatrix returns false when the readings give no valid matrix; the old heading
		// is kept then.
		float[] aRotation = new float[9];
		if (mHasGravity && mHasGeomagnetic && SensorManager.getRotationMatrix(aRotation, null, mGravity, mGeomagnetic)) {
			float[] aRemapped = new float[9];
			// The axes are remapped for the display rotation, so the heading follows the screen as
			// it is held rather than the device's natural orientation.
			switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				SensorManager.remapCoordinateSystem(aRotation, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, aRemapped);
				break;
			case Surface.ROTATION_180:
				SensorManager.remapCoordinateSystem(aRotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z, aRemapped);
				break;
			case Surface.ROTATION_270:
				SensorManager.remapCoordinateSystem(aRotation, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X, aRemapped);
				break;
			default:
				SensorManager.remapCoordinateSystem(aRotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, aRemapped);
			}
			float[] aOrientation = new float[3];
			SensorManager.getOrientation(aRemapped, aOrientation);
			// Index 0 is the azimuth in radians, converted here to degrees for onDraw.
			mAzimuth = (float) Math.toDegrees(aOrientation[0]);
			mArView.invalidate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor pSensor, int pAccuracy) {
		// the heading is used whatever the accuracy
	}

	private void releaseCamera() {
		// The null check lets this run twice, once after a failed open and again from
		// surfaceDestroyed.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Runs the back camera's preview in the surface; the view angle across the screen places the
	 * items.
	 */
	private class CameraPreview implements SurfaceHolder.Callback {
		public void surfaceCreated(SurfaceHolder pHolder) {
			try {
				// Camera.open() opens the first back-facing camera and returns null when there is
				// none; the overlay still works then with the default angle.
				mCamera = Camera.open();
				if (mCamera != null) {
					// getRotation gives 0..3, so this is 0, 90, 180 or 270 degrees.
					int aDegrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
					// Turns the preview to match the screen. Example: natural portrait 0 gives 90,
					// rotation 90 gives 0, and rotation 270 gives (90 - 270 + 360) % 360 = 180.
					mCamera.setDisplayOrientation((90 - aDegrees + 360) % 360);
					Camera.Parameters aParameters = mCamera.getParameters();
					// At rotations 0 and 180 the screen width lies along the sensor's vertical
					// side, so the vertical angle spans the width; at 90 and 270 the horizontal
					// one does.
					float aAngle = aDegrees % 180 == 0 ? aParameters.getVerticalViewAngle() : aParameters.getHorizontalViewAngle();
					// A non-positive angle from the camera is ignored and the previous value is
					// kept.
					if (aAngle > 0) {
						mViewAngle = aAngle;
					}
					mCamera.setPreviewDisplay(pHolder);
					mCamera.startPreview();
				}
			} catch (Exception e) {
				Log.e(ArTmActivity.class.getName(), "camera preview not available", e);
				releaseCamera();
			}
		}

		public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
			if (mCamera != null) {
				// The preview is restarted so it runs on the surface's new size and format.
				mCamera.stopPreview();
				mCamera.startPreview();
			}
		}

		public void surfaceDestroyed(SurfaceHolder pHolder) {
			releaseCamera();
		}
	}

	/**
	 * Draws the labels of the items within the radius and in the view angle, and the radar.
	 */
	private class ArView extends View {
		/**
		 * Text is white, the label boxes are translucent black at alpha 160, the radar is
		 * translucent black at alpha 120, and the dots and edges are white.
		 */
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mRadarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ArView(Context pContext) {
			super(pContext);
			mTextPaint.setColor(Color.WHITE);
			// 16 scaled pixels, so the label size follows the user's font scale.
			mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mBackgroundPaint.setColor(Color.argb(160, 0, 0, 0));
			mRadarPaint.setColor(Color.argb(120, 0, 0, 0));
			mDotPaint.setColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas pCanvas) {
			super.onDraw(pCanvas);
			if (mLocation == null) {
				return;
			}
			float aWidth = getWidth();
			float aHeight = getHeight();
			// The radius is in km; item distances are compared in metres.
			float aRadiusMetres = mRadius * 1000f;
			// The radar sits at the top left, 10 px from both edges, with a radius of an eighth of
			// the shorter side. Example: 480x800 gives radius 60 and centre (70, 70).
			float aRadarRadius = Math.min(aWidth, aHeight) / 8;
			float aRadarX = aRadarRadius + 10;
			float aRadarY = aRadarRadius + 10;
			if (mShowRadar) {
				pCanvas.drawCircle(aRadarX, aRadarY, aRadarRadius, mRadarPaint);
				// These are the two edges of the view cone, measured from straight up, which
				// stands for the current heading.
				for (float aEdge : new float[] { -mViewAngle / 2, mViewAngle / 2 }) {
					pCanvas.drawLine(aRadarX, aRadarY, aRadarX + (float) Math.sin(Math.toRadians(aEdge)) * aRadarRadius,
							aRadarY - (float) Math.cos(Math.toRadians(aEdge)) * aRadarRadius, mDotPaint);
				}
			}
			float[] aResults = new float[2];
			for (TravelItem aItem : mItems) {
				// Items without coordinates or beyond the radius are not drawn, neither on the
				// radar nor as labels.
				if (!aItem.hasLocation() || aItem.getDistanceInMetre() > aRadiusMetres) {
					continue;
				}
				// index 1 is the initial bearing from here to the item
				Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), aItem.getLatitude(), aItem.getLongitude(), aResults);
				// Bearing relative to the heading, brought into -180..180; the +540 keeps Java's
				// signed remainder positive. Example: bearing 10 and azimuth 350 give -340 % 360 =
				// -340, then 200 % 360 = 200, then 200 - 180 = 20 degrees to the right.
				float aAngle = ((aResults[1] - mAzimuth) % 360 + 540) % 360 - 180;
				// A value from 0 to 1, because items beyond the radius were skipped.
				float aShare = aItem.getDistanceInMetre() / aRadiusMetres;
				if (mShowRadar) {
					// The dot sits in the item's relative direction, at its share of the radar
					// radius from the centre.
					pCanvas.drawCircle(aRadarX + (float) Math.sin(Math.toRadians(aAngle)) * aShare * aRadarRadius,
							aRadarY - (float) Math.cos(Math.toRadians(aAngle)) * aShare * aRadarRadius, 3, mDotPaint);
				}
				// Only items inside the view cone get a label; with 60 degrees that means within
				// ±30 degrees.
				if (Math.abs(aAngle) <= mViewAngle / 2) {
					// Linear in the angle: -half maps to the left edge, 0 to the centre and +half
					// to the right edge. Example: width 480, angle 15 and view angle 60 give 240 +
					// 0.5 × 240 = 360.
					float aX = aWidth / 2 + aAngle / (mViewAngle / 2) * aWidth / 2;
					// Near items sit at 80% of the height and items at the radius at 20%. Example:
					// height 800 and share 0.5 give 800 × 0.5 = 400.
					float aY = aHeight * (0.8f - 0.6f * aShare);
					String aLabel = aItem.getHeadline() + " " + LocationHelper.formatMeters(aItem.getDistanceInMetre());
					// Half the label width plus 8 px of padding on each side.
					float aHalf = mTextPaint.measureText(aLabel) / 2 + 8;
					// The box runs from a text height plus 4 px above the baseline to 8 px below
					// it; later items are drawn over earlier ones.
					pCanvas.drawRoundRect(new RectF(aX - aHalf, aY - mTextPaint.getTextSize() - 4, aX + aHalf, aY + 8), 6, 6, mBackgroundPaint);
					pCanvas.drawText(aLabel, aX, aY, mTextPaint);
				}
			}
		}
	}
}
