package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.wellatix.android.guide.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * An <code>ItemizedOverlay</code> extension that allows showing balloons when tapping on the items.
 */
public abstract class BalloonItemizedOverlay<Item> extends ItemizedIconOverlay<OverlayItem> {

	MapView mapView;
	private BalloonOverlayView balloonView;
	private View clickRegion;
	private int viewOffset;
	/**
	 * Controller of mapView, used to centre the map on a tapped item.
	 */
	final IMapController mc;

	/**
	 * Sets the marker bounds around the given hotspot; BOTTOM_CENTER is used when no hotspot is given.
	 */
	@Override
	protected synchronized Drawable boundToHotspot(Drawable marker, OverlayItem.HotspotPlace hotspot) {

		// Bounds are relative to the item's screen point, so the offset puts the chosen hotspot at
		// (0,0). A 20x30 marker with BOTTOM_CENTER gets (-10,-30,10,0); odd sizes truncate, so a
		// width of 21 gives -10.
		Rect myRect = new Rect();

		final int markerWidth = marker.getIntrinsicWidth();
		final int markerHeight = marker.getIntrinsicHeight();
		myRect.set(0, 0, 0 + markerWidth, 0 + markerHeight);

		if (null == hotspot)
			hotspot = OverlayItem.HotspotPlace.BOTTOM_CENTER;
		switch (hotspot) {
		case CENTER:
			myRect.offset(-markerWidth / 2, -markerHeight / 2);
			break;
		case BOTTOM_CENTER:
			myRect.offset(-markerWidth / 2, -markerHeight);
			break;
		case TOP_CENTER:
			myRect.offset(-markerWidth / 2, 0);
			break;
		case RIGHT_CENTER:
			myRect.offset(-markerWidth, -markerHeight / 2);
			break;
		case LEFT_CENTER:
			myRect.offset(0, -markerHeight / 2);
			break;
		case UPPER_RIGHT_CORNER:
			myRect.offset(-markerWidth, 0);
			break;
		case LOWER_RIGHT_CORNER:
			myRect.offset(-markerWidth, -markerHeight);
			break;
		case UPPER_LEFT_CORNER:
			myRect.offset(0, 0);
			break;
		case LOWER_LEFT_CORNER:
		myRect.offset(0, markerHeight);
		break;
		default:
		break;
}
marker.setBounds(myRect);
return marker;
	}

	/**
	 * @param pDefaultMarker
	 *          - A default marker to be used for items that do not define their own marker.
	 * @param pMapView
	 *          - the <code>MapView</code> that the pushpins will be displayed on.
	 */
	public BalloonItemizedOverlay(Context context, Drawable pDefaultMarker, MapView pMapView, ResourceProxy pResourceProxy) {
		// Items start in an empty list.
		super(new ArrayList(), pDefaultMarker, new OverlayItemListener(), pResourceProxy);
		// balloonView is still null here, so this has no effect.
		this.hideBalloon();
		this.mapView = pMapView;
		this.viewOffset = 0;
		mc = pMapView.getController();
	}

	/**
	 * Sets the gap between the marker and the bottom of the information balloon. The default is 0. Only takes effect before the first
	 * balloon is created.
	 * 
	 * @param pOffset
	 *          - The desired gap in pixels between the bottom of the info balloon and the marker
	 */
	public void setBalloonBottomOffset(int pOffset) {
		Log.d("OffMaps", "Offmap setBalloonBottomOffset " + pOffset);
		viewOffset = pOffset;
	}

	public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
		// Every single tap first hides the balloon; the base class then reopens one through
		// onSingleTapUpHelper when an item was hit.
		hideBalloon();

		return super.onSingleTapUp(event, mapView);
	}

	/**
	 * Override this function to handle a "tap" on a balloon.
	 * 
	 * @param index
	 *          The index of the item whose balloon is tapped.
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonTap(int index) {
		return (false);
	}

	/**
	 * Hides the balloon when the map is tapped.
	 * 
	 * @return always true
	 */
	public boolean onTap(GeoPoint pPoint, MapView pMapView) {
		Log.d("hier", "hier5");
		hideBalloon();
		return (true);
	}

	@Override
	protected final boolean onSingleTapUpHelper(final int index, final OverlayItem item, final MapView mapView) {
		Log.d("hier", "hier");

		// A tap on an item shows that item's balloon.
		return onTap(index);
	}

	protected boolean onTap(int index) {
		boolean isRecycled;
		final GeoPoint point = getItem(index).getPoint();

		// Each overlay has one balloon view, created on the first tap and reused after that;
		// viewOffset is read only here.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), viewOffset);
			clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);
			isRecycled = false;
		} else {
			isRecycled = true;
		}

		// Kept hidden while its content and position change.
		balloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mapView.getOverlays();
		if (mapOverlays.size() > 1) {
			// Keeps at most one balloon visible across all balloon overlays on this map.
			hideOtherBalloons(mapOverlays);
		}

		// Content comes from a fresh createItem call, not from the stored item.
		balloonView.setData(createItem(index));

		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER, 0, 0);
		// Replaces any earlier listener, so taps report the current index.
		setBalloonTouchListener(index);

		balloonView.setVisibility(View.VISIBLE);
		if (isRecycled) {
			// A reused view is already a child of mapView; adding it again would throw, so only
			// its layout params are changed.
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}
		mc.setCenter(point);

		return true;
	}

	/**
	 * Close all balloons
	 */
	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	private void hideOtherBalloons(List<Overlay> overlays) {
		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
	}

	/*
	 * sets a touch listener on the balloon that shows the pressed state and passes taps on to onBalloonTap. The listener is only set if the
	 * runtime class declares onBalloonTap itself.
	 */
	private void setBalloonTouchListener(final int thisIndex) {
		try {
			@SuppressWarnings("unused")
			Method m = BalloonItemizedOverlay.this.getClass().getDeclaredMethod("onBalloonTap", int.class);
			clickRegion.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The pressed look is drawn on the inner layout's background.
					View l = ((View) v.getParent()).findViewById(R.id.balloon_inner_layout);
					Drawable d = l.getBackground();

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						int[] states = { android.R.attr.state_pressed };
						if (d.setState(states)) {
							d.invalidateSelf();
						}
						// Consuming ACTION_DOWN is what delivers the later ACTION_UP to this
						// listener.
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// An empty state set clears the pressed look.
						int newStates[] = {};
						if (d.setState(newStates)) {
							d.invalidateSelf();
						}
						onBalloonTap(thisIndex);
						return true;
					} else {
						// Other actions, such as moves, are left unhandled.
						return false;
					}
				}
			});
		} catch (SecurityException e) {
			Log.e("BalloonItemizedOverlay", "setBalloonTouchListener reflection SecurityException");
			return;
		} catch (NoSuchMethodException e) {
			return;
		}

	}

}
