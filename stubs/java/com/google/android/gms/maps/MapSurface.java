// Part of the stand-in for Google Maps Android API v2 (the view of SupportMapFragment): draws its
// GoogleMap's markers and my-location dot on a plain background (no tiles), holds the open info
// window above its marker and turns a tap into GoogleMap.perform*Click.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

class MapSurface extends ViewGroup {

    private static final String TAG = "MapSurface";
    private static final int BACKGROUND = 0xFFEDEAE2;
    private static final double MAX_LATITUDE = 85.05112878;
    /** Size of the default marker pin. */
    private static final int PIN_WIDTH = 24;
    private static final int PIN_HEIGHT = 32;

    private final GoogleMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> mIcons = new SparseArray<Drawable>();
    private final int mTouchSlop;
    private View mInfoWindow;
    private float mDownX;
    private float mDownY;
    private boolean mTap;

    MapSurface(final Context pContext, final GoogleMap pMap) {
        super(pContext);
        mMap = pMap;
        mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
        setWillNotDraw(false);
        pMap.attach(this);
    }

    static double worldSize(final double pZoom) {
        return 256.0 * Math.pow(2, pZoom);
    }

    static double worldX(final double pLongitude, final double pZoom) {
        return (pLongitude + 180.0) / 360.0 * worldSize(pZoom);
    }

    static double worldY(final double pLatitude, final double pZoom) {
        final double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, pLatitude)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize(pZoom);
    }

    static double longitude(final double pWorldX, final double pZoom) {
        return pWorldX / worldSize(pZoom) * 360.0 - 180.0;
    }

    static double latitude(final double pWorldY, final double pZoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pWorldY / worldSize(pZoom)))));
    }

    Point toScreen(final LatLng pPoint) {
        final LatLng target = mMap.target();
        final float zoom = mMap.zoom();
        return new Point(
                (int) Math.round(worldX(pPoint.longitude, zoom) - worldX(target.longitude, zoom) + getWidth() / 2.0),
                (int) Math.round(worldY(pPoint.latitude, zoom) - worldY(target.latitude, zoom) + getHeight() / 2.0));
    }

    LatLng fromScreen(final float pX, final float pY) {
        final LatLng target = mMap.target();
        final float zoom = mMap.zoom();
        return new LatLng(latitude(worldY(target.latitude, zoom) + pY - getHeight() / 2.0, zoom),
                longitude(worldX(target.longitude, zoom) + pX - getWidth() / 2.0, zoom));
    }

    /**
     * The window stays a live child view here, placed above its marker in onLayout, whereas the
     * library shows a drawn image of the info window rather than the view itself.
     */
    void setInfoWindow(final View pWindow) {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
        }
        mInfoWindow = pWindow;
        if (pWindow != null) {
            if (pWindow.getParent() instanceof ViewGroup) {
                ((ViewGroup) pWindow.getParent()).removeView(pWindow);
            }
            addView(pWindow);
        }
    }

    /** The marker's icon, or null for the default pin. */
    private Drawable iconOf(final Marker pMarker) {
        final int id = pMarker.getIcon().getResourceId();
        if (id == 0) {
            return null;
        }
        if (mIcons.indexOfKey(id) < 0) {
            Drawable icon = null;
            try {
                icon = getResources().getDrawable(id, null);
            } catch (final RuntimeException e) {
                Log.w(TAG, "marker icon " + id + " not found", e);
            }
            mIcons.put(id, icon);
        }
        return mIcons.get(id);
    }

    /** Where the marker's icon is drawn: its bottom centre on the marker's point. */
    private Rect iconRect(final Marker pMarker) {
        final Point point = toScreen(pMarker.getPosition());
        final Drawable icon = iconOf(pMarker);
        final int width = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : PIN_WIDTH;
        final int height = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : PIN_HEIGHT;
        return new Rect(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
    }

    @Override
    protected void onDraw(final Canvas pCanvas) {
        pCanvas.drawColor(BACKGROUND);
        for (final Marker marker : mMap.markers()) {
            final Rect rect = iconRect(marker);
            final Drawable icon = iconOf(marker);
            if (icon != null) {
                icon.setBounds(rect);
                icon.draw(pCanvas);
            } else {
                // The default marker is a red circle on a stem here, not the library's pin image.
                mPaint.setColor(Color.RED);
                pCanvas.drawCircle(rect.centerX(), rect.top + rect.width() / 2f, rect.width() / 2f, mPaint);
                pCanvas.drawLine(rect.centerX(), rect.top + rect.width() / 2f, rect.centerX(), rect.bottom, mPaint);
            }
        }
        // The dot is the newest last-known fix of any enabled provider, read only when the view
        // draws; nothing here redraws it when the location changes, unlike the library's
        // my-location layer, which follows updates.
        final Location location = mMap.isMyLocationEnabled() ? lastKnownLocation() : null;
        if (location != null) {
            final Point point = toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
            mPaint.setColor(Color.BLUE);
            pCanvas.drawCircle(point.x, point.y, 8, mPaint);
        }
    }

    private Location lastKnownLocation() {
        final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (final String provider : manager.getProviders(true)) {
            try {
                final Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (final SecurityException e) {
                Log.w(TAG, "no permission for " + provider, e);
            }
        }
        return best;
    }

    @Override
    protected void onMeasure(final int pWidthSpec, final int pHeightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), pWidthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), pHeightSpec));
        if (mInfoWindow != null) {
            // The window keeps its natural size, whatever layout params it carries.
            final int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mInfoWindow.measure(unspecified, unspecified);
        }
    }

    @Override
    protected void onLayout(final boolean pChanged, final int pLeft, final int pTop, final int pRight,
            final int pBottom) {
        final Marker marker = mMap.infoWindowMarker();
        if (mInfoWindow != null && marker != null) {
            final Rect icon = iconRect(marker);
            final int width = mInfoWindow.getMeasuredWidth();
            final int height = mInfoWindow.getMeasuredHeight();
            mInfoWindow.layout(icon.centerX() - width / 2, icon.top - height,
                    icon.centerX() - width / 2 + width, icon.top);
        }
    }

    @Override
    protected void onSizeChanged(final int pWidth, final int pHeight, final int pOldWidth,
            final int pOldHeight) {
        super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
        mMap.onSizeChanged();
    }

    /** Taps belong to the map, not to the info window's views. */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent pEvent) {
        return true;
    }

    /** A touch that neither moves nor adds a finger is a tap. */
    @Override
    public boolean onTouchEvent(final MotionEvent pEvent) {
        // Drags and pinches only cancel the tap here, while the library's map pans and zooms with
        // them.
        switch (pEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = pEvent.getX();
            mDownY = pEvent.getY();
            mTap = true;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mTap = false;
            break;
        case MotionEvent.ACTION_MOVE:
            mTap &= Math.hypot(pEvent.getX() - mDownX, pEvent.getY() - mDownY) <= mTouchSlop;
            break;
        case MotionEvent.ACTION_UP:
            if (mTap) {
                tap((int) pEvent.getX(), (int) pEvent.getY());
            }
            break;
        default:
            break;
        }
        return true;
    }

    /** A tap: on the info window, else on the top marker there, else on the map. */
    private void tap(final int pX, final int pY) {
        final Marker shown = mMap.infoWindowMarker();
        if (shown != null && mInfoWindow != null && mInfoWindow.getLeft() <= pX && pX < mInfoWindow.getRight()
                && mInfoWindow.getTop() <= pY && pY < mInfoWindow.getBottom()) {
            mMap.performInfoWindowClick(shown);
            return;
        }
        final List<Marker> markers = new ArrayList<Marker>(mMap.markers());
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (iconRect(markers.get(i)).contains(pX, pY)) {
                mMap.performMarkerClick(markers.get(i));
                return;
            }
        }
        mMap.performMapClick(fromScreen(pX, pY));
    }
}
