/*
 * Base for Google map marker overlays that show a single information balloon above a tapped item.
 * Any tap first hides this overlay's balloon. When the base ItemizedOverlay reports an item hit,
 * onTap(int) fills one lazily created BalloonOverlayView, hides the balloons of every other such
 * overlay on the map, anchors the balloon at the item's point and pans the map there. The balloon
 * view and its click region are created once and reused for every later item. Subclasses receive
 * balloon taps by declaring onBalloonTap themselves.
 */
package com.wellatix.android.guide.map;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.map.offmaps.BalloonOverlayView;

import java.util.List;

/**
 * An <code>ItemizedOverlay</code> extension that shows a balloon when an item is tapped; the Google
 * map twin of offmaps.BalloonItemizedOverlay.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	MapView mapView;
	private BalloonOverlayView balloonView;
	private View clickRegion;
	/**
	 * Bottom padding handed to the balloon view when it is built.
	 */
	private int viewOffset;
	/**
	 * Controller of mapView, used to centre the map on a tapped item.
	 */
	final MapController mc;

	/**
	 * @param defaultMarker
	 *          - A default marker to be used for items that do not define their own marker.
	 * @param mapView
	 *          - the <code>MapView</code> that the pushpins will be displayed on.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		this.viewOffset = 0;
		mc = mapView.getController();
	}

	/**
	 * Sets the gap between the marker and the bottom of the information balloon. Only takes effect
	 * before the first balloon is created.
	 */
	public void setBalloonBottomOffset(int pOffset) {
		viewOffset = pOffset;
	}

	/**
	 * Override this function to handle a "tap" on a balloon.
	 * 
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}

	/**
	 * Every tap first hides the balloon; the base class then reopens one through onTap(int) when an
	 * item was hit.
	 */
	@Override
	public boolean onTap(GeoPoint pPoint, MapView pMapView) {
		hideBalloon();
		return super.onTap(pPoint, pMapView);
	}

	@Override
	protected final boolean onTap(int index) {
		boolean isRecycled;
		final Item item = getItem(index);

		// The first tap builds the balloon and marks it as not yet a child of mapView; later taps
		// reuse it.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), viewOffset);
			clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);
			isRecycled = false;
		} else {
			isRecycled = true;
		}
		// Hidden while its content and position change, then shown again once the data and
		// listener are set.
		balloonView.setVisibility(View.GONE);

		// Keeps at most one balloon visible across all balloon overlays on this map.
		hideOtherBalloons(mapView.getOverlays());

		balloonView.setData(item.getTitle(), item.getSnippet());
		// BOTTOM_CENTER puts the balloon's bottom edge, including the offset padding, on the
		// item's point.
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, 0);
		// Set again on every tap, so the listener carries the index of the item now shown.
		setBalloonTouchListener(index);

		balloonView.setVisibility(View.VISIBLE);
		// A view that already has a parent cannot be added again, so a reused balloon only gets
		// new layout params.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}
		// Centres the map on the item; returning true tells the base class the tap was consumed.
		mc.animateTo(item.getPoint());
		return true;
	}

	/**
	 * Hides the balloon of this overlay.
	 */
	public void hideBalloon() {
		if (balloonView != null) {
			// Only hidden; the view stays attached to the map for reuse.
			balloonView.setVisibility(View.GONE);
		}
	}

	private void hideOtherBalloons(List<Overlay> overlays) {
		for (Overlay overlay : overlays) {
			// The overlay itself is skipped because its own balloon is about to be reused.
			if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
	}

	/*
	 * Passes taps on the balloon to onBalloonTap, showing the pressed state meanwhile; only if the
	 * runtime class declares onBalloonTap itself.
	 */
	private void setBalloonTouchListener(final int thisIndex) {
		try {
			// getDeclaredMethod looks only at the runtime class, not its superclasses, so the
			// listener is set only when that exact class declares onBalloonTap.
			getClass().getDeclaredMethod("onBalloonTap", int.class);
		} catch (NoSuchMethodException e) {
			return;
		} catch (SecurityException e) {
			Log.e("BalloonItemizedOverlay", "setBalloonTouchListener reflection SecurityException");
			return;
		}
		clickRegion.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable d = v.getBackground();
				// The down event is consumed so the matching up event reaches this listener;
				// meanwhile the background shows the pressed state.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (d != null && d.setState(new int[] { android.R.attr.state_pressed })) {
						d.invalidateSelf();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The up event clears the pressed state and reports the tap with the index
					// bound when the balloon opened.
					if (d != null && d.setState(new int[] {})) {
						d.invalidateSelf();
					}
					onBalloonTap(thisIndex);
					return true;
				}
				return false;
			}
		});
	}
}
