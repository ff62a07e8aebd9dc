// Stand-in for the Google Maps v1 add-on's MapView: a ViewGroup that keeps centre and zoom, draws
// its overlays on a plain background (no tiles), turns single taps into GeoPoints through a
// Mercator Projection and lays out child views (balloons) at geo points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    static final int MAX_ZOOM = 21;
    private static final int BACKGROUND = 0xFFEDEAE2;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);
    private final int mTouchSlop;
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = 1;
    private boolean mBuiltInZoomControls;
    private float mDownX;
    private float mDownY;
    private boolean mTap;

    /**
     * Works in any Activity and takes no API key here, whereas the add-on's MapView must live in a
     * MapActivity and needs a key.
     */
    public MapView(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
        setWillNotDraw(false);
        setClickable(true);
    }

    public MapController getController() {
        return mController;
    }

    /** The live list of overlays, drawn first to last; taps go last to first. */
    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public Projection getProjection() {
        return mProjection;
    }

    /** The stand-in draws no zoom buttons. */
    public void setBuiltInZoomControls(final boolean pOn) {
        mBuiltInZoomControls = pOn;
    }

    void setCenter(final GeoPoint pCenter) {
        mCenter = pCenter;
        requestLayout();
        invalidate();
    }

    void setZoom(final int pZoom) {
        mZoom = Math.max(1, Math.min(MAX_ZOOM, pZoom));
        requestLayout();
        invalidate();
    }

    /** A single tap at (pX, pY): its GeoPoint goes to each overlay's onTap, top first, until one returns true. */
    public boolean performTap(final int pX, final int pY) {
        final GeoPoint point = mProjection.fromPixels(pX, pY);
        final List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(point, this)) {
                return true;
            }
        }
        return false;
    }

    /** Overlays see every event first; a touch that neither moves nor adds a finger is a tap. */
    @Override
    public boolean onTouchEvent(final MotionEvent pEvent) {
        final List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(pEvent, this)) {
                return true;
            }
        }
        // Drags and pinches only cancel the tap here, whereas the add-on's MapView pans and zooms
        // with them.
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
                performTap(Math.round(pEvent.getX()), Math.round(pEvent.getY()));
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(final Canvas pCanvas) {
        pCanvas.drawColor(BACKGROUND);
        final long when = SystemClock.uptimeMillis();
        final List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (final Overlay overlay : overlays) {
            overlay.draw(pCanvas, this, true, when);
        }
        for (final Overlay overlay : overlays) {
            overlay.draw(pCanvas, this, false, when);
        }
    }

    @Override
    protected void onMeasure(final int pWidthSpec, final int pHeightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), pWidthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), pHeightSpec));
        measureChildren(pWidthSpec, pHeightSpec);
    }

    /** Places each child (a MapView.LayoutParams) by its alignment at its geo point. */
    @Override
    protected void onLayout(final boolean pChanged, final int pLeft, final int pTop, final int pRight,
            final int pBottom) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Only geo-point placement exists here: children with other layout params are never
            // placed, and the add-on's mode for fixed screen positions is absent.
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            final LayoutParams params = (LayoutParams) child.getLayoutParams();
            final Point anchor = mProjection.toPixels(params.point, null);
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            final int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
            final int left = anchor.x + params.x - (horizontal == Gravity.CENTER_HORIZONTAL ? width / 2
                    : horizontal == Gravity.RIGHT ? width : 0);
            final int top = anchor.y + params.y - (vertical == Gravity.CENTER_VERTICAL ? height / 2
                    : vertical == Gravity.BOTTOM ? height : 0);
            child.layout(left, top, left + width, top + height);
        }
    }

    /** Places a child view so that its alignment point sits (x, y) pixels off a geo point. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        final GeoPoint point;
        final int alignment;
        final int x;
        final int y;

        public LayoutParams(final int pWidth, final int pHeight, final GeoPoint pPoint,
                final int pAlignment, final int pX, final int pY) {
            super(pWidth, pHeight);
            point = pPoint;
            alignment = pAlignment;
            x = pX;
            y = pY;
        }
    }
}
