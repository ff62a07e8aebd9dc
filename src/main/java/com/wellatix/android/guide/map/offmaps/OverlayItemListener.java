/*
 * Implements osmdroid's item gesture interface for overlays that need a listener but react to no
 * gesture here.
 */
package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Gesture listener of the balloon overlays. Taps open the balloon in BalloonItemizedOverlay itself,
 * so the listener consumes no gesture.
 */
public class OverlayItemListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		// Returning false leaves the tap unconsumed, so other handlers still get it.
		return false;
	}

	@Override
	public boolean onItemLongPress(int index, OverlayItem item) {
		return false;
	}
}
