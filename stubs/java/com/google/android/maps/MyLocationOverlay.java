// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: follows the enabled LocationManager
// providers and the orientation sensor, and draws the last fix as a dot and the heading as a
// needle.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {

    private static final String TAG = "MyLocationOverlay";

    private final MapView mMapView;
    private final LocationManager mLocationManager;
    private final SensorManager mSensorManager;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location mLastFix;
    private float mAzimuth = Float.NaN;

    public MyLocationOverlay(final Context pContext, final MapView pMapView) {
        mMapView = pMapView;
        mLocationManager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts updates from every enabled provider; the best last known fix counts at once. */
    public synchronized void enableMyLocation() {
        // Unlike the add-on, whose enableMyLocation returns whether it could be enabled and uses
        // the GPS and network providers, this returns nothing and asks every enabled provider.
        for (final String provider : mLocationManager.getProviders(true)) {
            try {
                final Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (mLastFix == null || last.getTime() > mLastFix.getTime())) {
                    mLastFix = last;
                }
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
            } catch (final SecurityException e) {
                Log.w(TAG, "no permission for " + provider, e);
            }
        }
    }

    public synchronized void disableMyLocation() {
        mLocationManager.removeUpdates(this);
    }

    /** Follows the orientation sensor, if the device has one. */
    public void enableCompass() {
        // The add-on's enableCompass returns whether a compass was found; here nothing is
        // returned, and with no disableCompass the listener stays registered.
        final Sensor sensor = mSensorManager == null ? null
                : mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** The last fix, or null when none came yet. */
    public synchronized GeoPoint getMyLocation() {
        return mLastFix == null ? null
                : new GeoPoint((int) (mLastFix.getLatitude() * 1E6), (int) (mLastFix.getLongitude() * 1E6));
    }

    @Override
    public synchronized void onLocationChanged(final Location pLocation) {
        mLastFix = pLocation;
        mMapView.postInvalidate();
    }

    @Override
    public void onSensorChanged(final SensorEvent pEvent) {
        mAzimuth = pEvent.values[0];
        mMapView.postInvalidate();
    }

    @Override
    public void onAccuracyChanged(final Sensor pSensor, final int pAccuracy) {
        Log.d(TAG, "compass accuracy " + pAccuracy);
    }

    @Override
    public void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
        if (pShadow) {
            return;
        }
        final GeoPoint location = getMyLocation();
        if (location != null) {
            final Point point = pMapView.getProjection().toPixels(location, null);
            mPaint.setColor(Color.BLUE);
            pCanvas.drawCircle(point.x, point.y, 8, mPaint);
        }
        if (!Float.isNaN(mAzimuth)) {
            final double angle = Math.toRadians(mAzimuth);
            mPaint.setColor(Color.RED);
            mPaint.setStrokeWidth(4);
            pCanvas.drawLine(40, 40, 40 + (float) (30 * Math.sin(angle)),
                    40 - (float) (30 * Math.cos(angle)), mPaint);
        }
    }
}
