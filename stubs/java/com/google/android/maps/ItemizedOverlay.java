// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws the items a subclass creates,
// each with its own or the default marker, and turns a tap on a marker into onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mDefaultMarker;
    private List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(final Drawable pDefaultMarker) {
        mDefaultMarker = pDefaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(final Drawable pMarker) {
        final int width = Math.max(pMarker.getIntrinsicWidth(), 0);
        final int height = Math.max(pMarker.getIntrinsicHeight(), 0);
        pMarker.setBounds(-width / 2, -height, width - width / 2, 0);
        return pMarker;
    }

    protected abstract Item createItem(int pIndex);

    public abstract int size();

    /** Creates the items through size() and createItem(i); call it once the data is ready. */
    protected final void populate() {
        final List<Item> items = new ArrayList<Item>();
        final int size = size();
        for (int i = 0; i < size; i++) {
            items.add(createItem(i));
        }
        mItems = items;
    }

    /** An item made by the last populate(). */
    public final Item getItem(final int pPosition) {
        return mItems.get(pPosition);
    }

    /** Called for a tapped item; true consumes the tap. The base ignores it. */
    protected boolean onTap(final int pIndex) {
        return false;
    }

    private Drawable markerOf(final Item pItem) {
        return pItem.getMarker() != null ? pItem.getMarker() : mDefaultMarker;
    }

    @Override
    public void draw(final Canvas pCanvas, final MapView pMapView, final boolean pShadow) {
        // The shadow pass draws nothing here, whereas the add-on draws a skewed shadow of each
        // marker.
        if (pShadow) {
            return;
        }
        final Point point = new Point();
        // Items are drawn in index order here, whereas the add-on by default orders them by
        // latitude so that southern markers lie on top.
        for (final Item item : mItems) {
            final Drawable marker = markerOf(item);
            if (marker == null) {
                continue;
            }
            pMapView.getProjection().toPixels(item.getPoint(), point);
            pCanvas.save();
            pCanvas.translate(point.x, point.y);
            marker.draw(pCanvas);
            pCanvas.restore();
        }
    }

    /** Hands a tap on an item's marker (the top one first) to onTap(index). */
    @Override
    public boolean onTap(final GeoPoint pPoint, final MapView pMapView) {
        final Point tap = pMapView.getProjection().toPixels(pPoint, null);
        final Point point = new Point();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final Item item = mItems.get(i);
            pMapView.getProjection().toPixels(item.getPoint(), point);
            final Drawable marker = markerOf(item);
            if (marker != null && marker.getBounds().contains(tap.x - point.x, tap.y - point.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
