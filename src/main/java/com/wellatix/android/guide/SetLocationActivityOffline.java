/*
 * Offline counterpart of the location picker, built on osmdroid through a TmMapView created in
 * code. onCreate works out the start point as the online picker does, then, if isOffmap finds
 * package content, sets an offline tile source: a Mapsforge file on external storage when that
 * file exists, otherwise a LibOSM source using the zoom range read by isOffmap. init adds a
 * my-location and compass overlay and queues the installation of both overlays on the UI thread.
 * Taps move the shared point p, confirm returns it as degree strings, and onDestroy releases the
 * location listeners and tile provider.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatix.android.guide.map.offmaps.LibOSMTileSource;
import com.wellatix.android.guide.map.offmaps.MapsforgeOSMTileSource;
import com.wellatix.android.guide.map.offmaps.TmMapView;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;

public class SetLocationActivityOffline extends OpenStreetMapActivity {

    private MapView aMapView;
    MapOverlay mapOverlay;
    MyLocationOverlay mMyLocation;
    GeoPoint p;
    /**
     * Stays null unless isOffmap returns true.
     */
    BitmapTileSourceBase aOffmapSource;
    List<Overlay> listOfOverlays;
    private double[] bounds = new double[] { 1.694, 104.241, 1.032, 103.429 };
    /**
     * Default zoom range, replaced by isOffmap with values from the package item before the LibOSM
     * source is built.
     */
    private int maxZoom = 16;
    private int minZoom = 12;
    /**
     * Fallback coordinates used only when the extras are unusable and reading the content also
     * throws.
     */
    String[] coordinates = new String[] { "51.8166", "8.6500" };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle pIcicle) {
        super.onCreate(pIcicle);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(R.string.m_desc_maps);
        setContentView(R.layout.setlocation_main_off);
        final LinearLayout aMapLayout = (LinearLayout) findViewById(R.id.map_layout);
        // The view is filled with tile source and overlays first and only added to the layout at
        // the end of onCreate.
        final TmMapView mapView = new TmMapView(this, this.getClass().getName());
        aMapView = mapView;
        aMapView.setBuiltInZoomControls(true);
        // Initial zoom only; showPoiLocation later sets 13.
        aMapView.getController().setZoom(10);
        aMapView.setMultiTouchControls(true);

        double lat = Double.parseDouble(coordinates[0]);
        double lng = Double.parseDouble(coordinates[1]);
        final Bundle aBundle = getIntent().getExtras();
        // Each extra must be present and at least two characters long; otherwise the first item of
        // the R.raw.lage content supplies the point.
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
        // Integer microdegrees, e.g. 51.5 becomes 51500000.
        p = new GeoPoint((int) (lat * 1E6),
                (int) (lng * 1E6));
        
        // isOffmap runs here, before the source is built, so minZoom and maxZoom already hold the
        // package values when the LibOSM source takes them.
        if (isOffmap()) {
            // With a code of "xy", the path ends in the map_dir folder followed by
            // "/android_map_xy.map".
            final File mapFile = new File(
                    Environment.getExternalStorageDirectory() + "/"
                            + getString(R.string.map_dir) + "/android_map_"
                            + TravelContentRepository.getCode(this) + ".map");
            final MapsforgeOSMTileSource tileSource = new MapsforgeOSMTileSource(
                    "Wellatix-Mapsforge");
            tileSource.setMapFile(mapFile.getAbsolutePath());
            // Without a Mapsforge map file the libosmscout map is shown, rendered into osmdroid's
            // tile directory.
            aOffmapSource = mapFile.exists() ? tileSource
                    : new LibOSMTileSource("Wellatix-LibOSM", minZoom, maxZoom);
            // Without package content the TmMapView keeps its default tile source.
            mapView.setTileSource(aOffmapSource);
        } 
        init();

        aMapLayout.addView(mapView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the location and compass listeners, then the tile cache and provider before
        // the view reference is dropped.
        mMyLocation.disableMyLocation();
        mMyLocation.disableCompass();
        aMapView.getTileProvider().clearTileCache();
        aMapView.getTileProvider().detach();
        aMapView.getOverlays().clear();
        if (aOffmapSource != null) {
            aOffmapSource = null;

        }
        aMapView = null;
        // Asks for a collection after dropping the map references, before the activity itself is
        // torn down.
        System.gc();
        super.onDestroy();
    }

    /**
     * mMyLocation keeps the overlay so onDestroy can turn off location and compass updates.
     */
    void init() {

        /* Show my location and the compass. */
        final MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this,
                aMapView);
        aMyLocationOverlay.enableMyLocation();
        aMyLocationOverlay.enableCompass();
        mMyLocation = aMyLocationOverlay;

        mapOverlay = new MapOverlay(this);

        setProgressBarIndeterminateVisibility(true);
        // The worker thread only posts to the UI thread, and onCreate is itself running on that
        // thread, so the posted block runs after onCreate returns and the view is in the layout;
        // the spinner stays on until then.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listOfOverlays = aMapView.getOverlays();
                        listOfOverlays.clear();
                        listOfOverlays.add(mapOverlay);
                        listOfOverlays.add(aMyLocationOverlay);

                        // Centers on the start point once the overlays are in place and hides the
                        // spinner.
                        showPoiLocation();
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }
        }, "Loading and calculate");
        thread.start();

    }

    public void onConfirmClick(final View v) {
        final Intent intent = getIntent();
        intent.putExtra("lat", "" + p.getLatitudeE6() / 1E6);
        intent.putExtra("lon", "" + p.getLongitudeE6() / 1E6);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onCancelClick(final View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onCenterClick(final View v) {

        showPoiLocation();
    }

    /**
     * Centers on the current p and zooms to 13; the center button uses it to return to a point
     * that taps may have moved.
     */
    synchronized void showPoiLocation() {
        final MapController mc = aMapView.getController();
        mc.setCenter(p);

        mc.setZoom(13);
    }

    /**
     * Reads the "isOffmap" content and returns true when it has at least one item. The zoom item
     * is item 0, replaced by item 1 and then item 2 when they exist and have a type, so the last
     * typed one wins. Its contact data has the form "min#max": "12#16" gives minZoom 12 and
     * maxZoom 16. A read or parse failure, or data without a "#", lands in the catch and returns
     * false, so no offline source is set.
     */
    private boolean isOffmap() {
        try {
            final TravelContent aTravelContent = TravelContentRepository
                    .readContent(this, "isOffmap");
            if (aTravelContent != null
                    && aTravelContent.getTravelItems() != null
                    && aTravelContent.getTravelItems().size() != 0) {
                TravelItem aPackageItem = aTravelContent
                        .getTravelItems().get(0);
                if (aTravelContent.getTravelItems().size() > 1
                        && aTravelContent.getTravelItems().get(1)
                                .getType() != null) {
                    aPackageItem = aTravelContent.getTravelItems()
                            .get(1);
                }
                if (aTravelContent.getTravelItems().size() > 2
                        && aTravelContent.getTravelItems().get(2)
                                .getType() != null) {
                    aPackageItem = aTravelContent.getTravelItems()
                            .get(2);
                }

                if (aPackageItem != null) {
                    final String[] aZoomLevels = aPackageItem.getContactData()
                            .split("#");
                    minZoom = Integer.parseInt(aZoomLevels[0]);
                    maxZoom = Integer.parseInt(aZoomLevels[1]);
                } else {
                    // When the chosen item is null an error toast is shown, but true is still
                    // returned and the zoom defaults stay in use.
                    Toast.makeText(this, R.string.error_occurred,
                            Toast.LENGTH_LONG).show();
                }
                return true;
            } else {
                return false;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Draws a blue marker at p and moves p on a confirmed single tap, unless the gesture was a
     * pinch.
     */
    class MapOverlay extends
            org.osmdroid.views.overlay.Overlay {

        private boolean isPinch = false;

        public MapOverlay(
                Context ctx) {
            super(ctx);
        }

        @Override
        public boolean onSingleTapConfirmed(
                final MotionEvent e, final MapView mapView) {
            boolean result = false;
            // Converts the tap's screen pixels to a geo point through the map's current
            // projection.
            final IGeoPoint aPoint = aMapView
                    .getProjection()
                    .fromPixels((int) e.getX(), (int) e.getY());

            if (!isPinch && p != null) {
                listOfOverlays = mapView.getOverlays();

                final int lat = aPoint.getLatitudeE6();
                final int lng = aPoint.getLongitudeE6();
                p = new GeoPoint(lat, lng);
                // Redraws so the marker follows the new p; returning true consumes the tap.
                aMapView.invalidate();

                result = true;
            }

            return result;
        }

        @Override
        public boolean onTouchEvent(final MotionEvent e, final MapView mapView) {
            /***
             * Double check to see this is a "PinchZoom" event
             */

            final int fingers = e.getPointerCount();
            // A new first touch clears the pinch mark left by the last gesture.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                isPinch = false;
            }
            // A move with exactly two pointers marks the gesture as a pinch, which blocks the
            // single-tap handler.
            if (e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) {
                isPinch = true;
            }

            return super.onTouchEvent(e, mapView);
        }

        @Override
        protected void draw(Canvas canvas, MapView mapView,
                boolean shadow) {

            final Point screenPts = new Point();
            // The marker's bottom centre sits on p: the bitmap is shifted left by half its width
            // and up by its full height.
            mapView.getProjection().toPixels(p, screenPts);
            final Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.marker_blue);
            canvas.drawBitmap(bmp, screenPts.x - bmp.getWidth() / 2,
                    screenPts.y - bmp.getHeight(), null);

        }
    }
}
