/*
 * Lets the user pick a map location on a Google Maps view and hands it back to the calling
 * activity. init chooses the starting point from the "lat"/"lon" string extras or, failing that,
 * from the first item of the R.raw.lage content, and stores it in the shared field p. The inner
 * overlay draws a marker at p and moves p to any tap that does not follow a two-finger move. The
 * confirm handler writes p back into the intent as degree strings, in the same form init reads.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class SetLocationActivity extends MapActivity {

    private MapView aMapView;
    MapOverlay mapOverlay;
    GeoPoint p;
    List<Overlay> listOfOverlays;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle pIcicle) {
        super.onCreate(pIcicle);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(R.string.m_desc_maps);
        setContentView(R.layout.setlocation_main);

        aMapView = (MapView) findViewById(R.id.mapview);
        aMapView.setBuiltInZoomControls(true);

        init();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    void init() {

        MapController mc = aMapView.getController();
        String[] coordinates;
        double lat;
        double lng;
        // Fallback coordinates, kept only when the extras are unusable and reading the content
        // also throws.
        coordinates = new String[] { "46.540606", "22.454542" };
        lat = Double.parseDouble(coordinates[0]);
        lng = Double.parseDouble(coordinates[1]);
        final Bundle aBundle = getIntent().getExtras();
        // Each extra must be present and at least two characters long, so a one-character value
        // such as "5" counts as missing and the content item is used instead.
        if (aBundle == null || aBundle.get("lon") == null
                || 2 > ((String) aBundle.get("lon")).length()
                || aBundle.get("lat") == null
                || 2 > ((String) aBundle.get("lat")).length()) {
            try {
                final TravelContent aTravelContent = TravelContentRepository
                        .readContent(getResources(), R.raw.lage, null);
                final TravelItem lageItem = aTravelContent.getTravelItems()
                        .get(0);
                lat = lageItem.getLatitude();
                lng = lageItem.getLongitude();
                Log.d("SetLocation", "SetLocation from Lage");
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            lat = Double.parseDouble((String) aBundle.get("lat"));
            lng = Double.parseDouble((String) aBundle.get("lon"));
        }
        // GeoPoint holds integer microdegrees, so 51.5 becomes 51500000; the cast truncates toward
        // zero.
        p = new GeoPoint((int) (lat * 1E6),
                (int) (lng * 1E6));
        mc.animateTo(p);
        mc.setZoom(10);

        mapOverlay = new MapOverlay();
        listOfOverlays = aMapView.getOverlays();
        // Clearing first leaves the marker overlay as the map's only overlay.
        listOfOverlays.clear();
        listOfOverlays.add(mapOverlay);
        aMapView.invalidate();

    }

    public void onConfirmClick(final View v) {
        final Intent intent = getIntent();
        // Turns microdegrees back into a degree string, e.g. 51500000 becomes "51.5", which is the
        // form init parses when the activity is started again with these extras.
        intent.putExtra("lat", "" + p.getLatitudeE6() / 1E6);
        intent.putExtra("lon", "" + p.getLongitudeE6() / 1E6);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onCancelClick(final View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Recenters on the current p, which taps may have moved away from the starting point.
     */
    public void onCenterClick(final View v) {
        aMapView.getController().animateTo(p);
        aMapView.getController().setZoom(10);
    }

    class MapOverlay extends Overlay {

        private boolean isPinch = false;

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
                long when) {
            super.draw(canvas, mapView, shadow);

            Point screenPts = new Point();
            // The marker's bottom centre is placed on the point: x is shifted left by half the
            // bitmap width and y up by its full height.
            mapView.getProjection().toPixels(p, screenPts);
            final Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.marker);
            canvas.drawBitmap(bmp, screenPts.x - bmp.getWidth() / 2,
                    screenPts.y - bmp.getHeight(), null);

            return true;
        }

        @Override
        public boolean onTap(GeoPoint pPoint, MapView mapView) {
            boolean result = false;

            // isPinch is set by onTouchEvent, so a tap that ends a two-finger gesture does not
            // move the marker.
            if (!isPinch && p != null) {
                Log.d("SetLocation", "onTap");

                listOfOverlays = mapView.getOverlays();

                final int lat = pPoint.getLatitudeE6();
                final int lng = pPoint.getLongitudeE6();
                p = new GeoPoint(lat, lng);
                // Redraws the map so draw places the marker at the new p; returning true consumes
                // the tap.
                aMapView.invalidate();

                result = true;
            }

            return result;
        }

        public boolean onTouchEvent(final MotionEvent e, final MapView mapView) {
            /***
             * Double check to see this is a "PinchZoom" event
             */

            final int fingers = e.getPointerCount();
            // A new first touch starts a fresh gesture, so the pinch mark from the last gesture is
            // cleared.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                isPinch = false;
            }
            // A move with exactly two pointers marks the gesture as a pinch until the next
            // ACTION_DOWN.
            if (e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) {
                isPinch = true;
            }

            // Passing the event on keeps the map's own pan and zoom handling.
            return super.onTouchEvent(e, mapView);
        }
    }
}
