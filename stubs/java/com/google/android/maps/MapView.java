// Stand-in for the Google Maps v1 add-on's MapView: a ViewGroup that keeps centre and zoom, draws
// its overlays on a plain background (no tiles), pans on drag, turns single taps into GeoPoints
// through a Mercator Projection and lays out child views (balloons) at geo points.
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
import android.widget.ZoomControls;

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
    private ZoomControls mZoomControls;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mMoved;

    public MapView(final Context pContext, final AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public MapView(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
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

    /** Shows or hides zoom buttons at the bottom centre of the map. */
    public void setBuiltInZoomControls(final boolean pOn) {
        if (pOn && mZoomControls == null) {
            mZoomControls = new ZoomControls(getContext());
            mZoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(final View pView) {
                    mController.zoomIn();
                }
            });
            mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(final View pView) {
                    mController.zoomOut();
                }
            });
            addView(mZoomControls);
        } else if (!pOn && mZoomControls != null) {
            removeView(mZoomControls);
            mZoomControls = null;
        }
    }

    void setCenter(final GeoPoint pCenter) {
        mCenter = pCenter;
        requestLayout();
        invalidate();
    }

    int setZoom(final int pZoom) {
        mZoom = Math.max(1, Math.min(MAX_ZOOM, pZoom));
        requestLayout();
        invalidate();
        return mZoom;
    }

    /**
     * A single tap at screen pixel (pX, pY): the GeoPoint there goes to each overlay's onTap, top
     * one first, until one returns true. The touch handling calls this on a tap.
     */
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

    @Override
    public boolean onTouchEvent(final MotionEvent pEvent) {
        final List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(pEvent, this)) {
                return true;
            }
        }
        switch (pEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = pEvent.getX();
            mDownY = mLastY = pEvent.getY();
            mMoved = false;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger makes the gesture a pinch, never a tap.
            mMoved = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.hypot(pEvent.getX() - mDownX, pEvent.getY() - mDownY) > mTouchSlop) {
                mMoved = true;
            }
            if (mMoved && pEvent.getPointerCount() == 1) {
                setCenter(mProjection.fromPixels(Math.round(getWidth() / 2f - (pEvent.getX() - mLastX)),
                        Math.round(getHeight() / 2f - (pEvent.getY() - mLastY))));
            }
            mLastX = pEvent.getX();
            mLastY = pEvent.getY();
            break;
        case MotionEvent.ACTION_UP:
            if (!mMoved) {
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

    @Override
    protected void onLayout(final boolean pChanged, final int pLeft, final int pTop, final int pRight,
            final int pBottom) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final ViewGroup.LayoutParams params = child.getLayoutParams();
            int x = 0;
            int y = 0;
            int alignment = Gravity.TOP | Gravity.LEFT;
            if (child == mZoomControls) {
                x = getWidth() / 2;
                y = getHeight();
                alignment = LayoutParams.BOTTOM_CENTER;
            } else if (params instanceof LayoutParams) {
                final LayoutParams mapParams = (LayoutParams) params;
                final Point anchor = mProjection.toPixels(mapParams.point, null);
                x = anchor.x + mapParams.x;
                y = anchor.y + mapParams.y;
                alignment = mapParams.alignment;
            }
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            final int horizontal = alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int vertical = alignment & Gravity.VERTICAL_GRAVITY_MASK;
            final int left = horizontal == Gravity.CENTER_HORIZONTAL ? x - width / 2
                    : horizontal == Gravity.RIGHT ? x - width : x;
            final int top = vertical == Gravity.CENTER_VERTICAL ? y - height / 2
                    : vertical == Gravity.BOTTOM ? y - height : y;
            child.layout(left, top, left + width, top + height);
        }
    }

    /** Places a child view so that its alignment point sits (x, y) pixels off a geo point. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int alignment;
        public int x;
        public int y;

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
