// Stand-in for Google Maps Android API v2's GoogleMap: keeps markers, camera (target and zoom on a
// Mercator world 256 * 2^zoom pixels wide) and listeners, shows one info window at a time and
// fires the listeners when a marker, an info window or the map is tapped (perform* methods, which
// its MapSurface's touch handling calls).
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker pMarker);

        View getInfoContents(Marker pMarker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker pMarker);
    }

    public interface OnMarkerClickListener {
        /** @return true when handled; false lets the map centre the marker and open its window. */
        boolean onMarkerClick(Marker pMarker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng pPoint);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Marker.Owner mOwner = new Marker.Owner() {
        @Override
        public void onMarkerChanged(final Marker pMarker) {
            redraw();
        }

        @Override
        public void showInfoWindow(final Marker pMarker) {
            showInfoWindowOf(pMarker);
        }
    };
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = MIN_ZOOM;
    /** A bounds move made before the map had a size; done again once it has one. */
    private CameraUpdate mPendingBounds;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private Marker mInfoWindowMarker;
    private MapSurface mSurface;

    GoogleMap() {
    }

    void attach(final MapSurface pSurface) {
        mSurface = pSurface;
    }

    public Marker addMarker(final MarkerOptions pOptions) {
        final Marker marker = new Marker(mOwner, pOptions);
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    /** Removes every marker (and the info window). */
    public void clear() {
        mMarkers.clear();
        showInfoWindowOf(null);
    }

    public void moveCamera(final CameraUpdate pUpdate) {
        if (pUpdate.mBounds == null) {
            mPendingBounds = null;
            mTarget = pUpdate.mTarget;
            if (!Float.isNaN(pUpdate.mZoom)) {
                // The zoom is clamped to a fixed 2 to 21, where the library's limits depend on the
                // map type and the place shown.
                mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, pUpdate.mZoom));
            }
        } else {
            final LatLngBounds bounds = pUpdate.mBounds;
            final double west = MapSurface.worldX(bounds.southwest.longitude, 0);
            double east = MapSurface.worldX(bounds.northeast.longitude, 0);
            if (east < west) {
                east += MapSurface.worldX(180, 0);
            }
            final double north = MapSurface.worldY(bounds.northeast.latitude, 0);
            final double south = MapSurface.worldY(bounds.southwest.latitude, 0);
            mTarget = new LatLng(MapSurface.latitude((north + south) / 2, 0),
                    MapSurface.longitude((west + east) / 2, 0));
            final int width = mSurface == null ? 0 : mSurface.getWidth();
            final int height = mSurface == null ? 0 : mSurface.getHeight();
            if (width == 0 || height == 0) {
                // A bounds move on a map with no size is kept and redone by onSizeChanged, where
                // the library throws IllegalStateException.
                mPendingBounds = pUpdate;
            } else {
                mPendingBounds = null;
                final double fitX = Math.max(1, width - 2 * pUpdate.mPadding) / Math.max(east - west, 1E-9);
                final double fitY = Math.max(1, height - 2 * pUpdate.mPadding) / Math.max(south - north, 1E-9);
                final double zoom = Math.log(Math.min(fitX, fitY)) / Math.log(2);
                mZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
            }
        }
        redraw();
    }

    /** Moves at once (the stand-in does not animate). */
    public void animateCamera(final CameraUpdate pUpdate) {
        moveCamera(pUpdate);
    }

    public void animateCamera(final CameraUpdate pUpdate, final int pDurationMs,
            final CancelableCallback pCallback) {
        // The duration is ignored and pCallback finishes at once, whereas the library calls
        // onFinish when the animation ends.
        moveCamera(pUpdate);
        if (pCallback != null) {
            pCallback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        // Only the target is passed, whereas the library's camera position also carries zoom, tilt
        // and bearing.
        return new CameraPosition(mTarget);
    }

    public void setMyLocationEnabled(final boolean pEnabled) {
        // No permission is checked here, unlike the library, which throws SecurityException
        // without location permission.
        mMyLocationEnabled = pEnabled;
        redraw();
    }

    /** When on, the map draws the device's last known location. */
    boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setInfoWindowAdapter(final InfoWindowAdapter pAdapter) {
        mInfoWindowAdapter = pAdapter;
    }

    public void setOnInfoWindowClickListener(final OnInfoWindowClickListener pListener) {
        mOnInfoWindowClickListener = pListener;
    }

    public void setOnMarkerClickListener(final OnMarkerClickListener pListener) {
        mOnMarkerClickListener = pListener;
    }

    public void setOnMapClickListener(final OnMapClickListener pListener) {
        mOnMapClickListener = pListener;
    }

    /**
     * A tap on the marker: its listener first; unless that returns true, the camera centres the
     * marker and its info window opens.
     */
    public boolean performMarkerClick(final Marker pMarker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(pMarker)) {
            return true;
        }
        moveCamera(CameraUpdateFactory.newLatLng(pMarker.getPosition()));
        pMarker.showInfoWindow();
        return false;
    }

    /** A tap on the marker's info window. */
    public void performInfoWindowClick(final Marker pMarker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(pMarker);
        }
    }

    /** A tap on the map where no marker is: closes the info window, then tells the listener. */
    public void performMapClick(final LatLng pPoint) {
        showInfoWindowOf(null);
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(pPoint);
        }
    }

    List<Marker> markers() {
        return mMarkers;
    }

    Marker infoWindowMarker() {
        return mInfoWindowMarker;
    }

    LatLng target() {
        return mTarget;
    }

    float zoom() {
        return mZoom;
    }

    void onSizeChanged() {
        if (mPendingBounds != null) {
            moveCamera(mPendingBounds);
        }
    }

    /**
     * Opens pMarker's info window (null closes it): the adapter's window, else its contents, else
     * the title; a marker without title and adapter has none.
     */
    private void showInfoWindowOf(final Marker pMarker) {
        View window = null;
        if (pMarker != null && mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(pMarker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(pMarker);
            }
        }
        // The fallback window shows the title alone, where the library's default window also shows
        // the snippet.
        if (pMarker != null && window == null && pMarker.getTitle() != null && mSurface != null) {
            final TextView title = new TextView(mSurface.getContext());
            title.setText(pMarker.getTitle());
            title.setBackgroundColor(0xFFFFFFFF);
            title.setPadding(12, 8, 12, 8);
            window = title;
        }
        mInfoWindowMarker = window != null ? pMarker : null;
        if (mSurface != null) {
            mSurface.setInfoWindow(window);
        }
        redraw();
    }

    private void redraw() {
        if (mSurface != null) {
            mSurface.requestLayout();
            mSurface.invalidate();
        }
    }
}
