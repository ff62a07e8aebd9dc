/*
 * Frame layout that wraps the inflated balloon layout and fills its title and snippet views.
 * Whichever text is null or empty is hidden, so the balloon shrinks to what it has. Callers
 * position and attach the view themselves.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;

import org.osmdroid.views.overlay.OverlayItem;

/**
 * Information balloon shown above a tapped map item: its title and snippet in the layout
 * balloon_map_overlay. Also used by the Google map's map.BalloonItemizedOverlay.
 */
public class BalloonOverlayView extends FrameLayout {

	private TextView mTitle;
	private TextView mSnippet;

	/**
	 * @param balloonBottomOffset
	 *          - gap in pixels between the bottom of the balloon and the marker
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		// Side padding is a fixed 10 pixels; the bottom padding keeps the marker visible beneath
		// the balloon.
		setPadding(10, 0, 10, balloonBottomOffset);
		// Inflated against this view without attaching, so the layout's own layout params are kept
		// and it is then added explicitly.
		View aView = LayoutInflater.from(context).inflate(R.layout.balloon_map_overlay, this, false);
		mTitle = (TextView) aView.findViewById(R.id.balloon_item_title);
		mSnippet = (TextView) aView.findViewById(R.id.balloon_item_snippet);
		addView(aView);
	}

	public void setData(OverlayItem item) {
		setData(item.getTitle(), item.getSnippet());
	}

	/**
	 * Shows title and snippet; an empty one is hidden.
	 */
	public void setData(String pTitle, String pSnippet) {
		setText(mTitle, pTitle);
		setText(mSnippet, pSnippet);
	}

	private static void setText(TextView pView, String pText) {
		pView.setVisibility(pText != null && pText.length() > 0 ? View.VISIBLE : View.GONE);
		pView.setText(pText);
	}
}
