/*
 * Builds an optional header row for a ListActivity's list from a TravelItem's image name and
 * description, and toggles its size on click. setupHeader or setupHeaderWithAd inflate one of two
 * layouts, fill it through initImage and initExpand, and add it to the list only if either part
 * has content. Those init methods store the image, expander and text views in fields, which
 * onClick later reads to switch between minimized and maximized states, tracked as the tags "min"
 * and "max".
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.ListActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

public class HeaderHelper implements View.OnClickListener {
	ListActivity mActivity;

	public HeaderHelper(ListActivity pActivity) {
		mActivity = pActivity;
	}

	ImageView mMainImage;

	ImageView mExpandImage;

	TextView mMainText;

	public static void hideApplicationHeader(final Activity pActivity) {
		View aView = pActivity.findViewById(R.id.header);
		if (aView != null)
			aView.setVisibility(View.GONE);
	}

	public void setupHeader(TravelItem pIntroItem) {
		Log.d("HeaderHelper", "setupHeader");
		// A null item, or one with neither image nor description, adds no header at all.
		if (pIntroItem != null && (pIntroItem.getImage() != null || pIntroItem.getDescription() != null)) {
			View aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header, null);
			boolean aShow = initImage(aHeaderView, pIntroItem);
			// The non-short-circuit |= makes initExpand always run, so the description block is
			// hidden even when the image already made the header visible.
			aShow |= initExpand(aHeaderView, pIntroItem);
			if (aShow) {
				// Added as a non-selectable header, so it does not act as a selectable list item.
				mActivity.getListView().addHeaderView(aHeaderView, null, false);
			}
		}
	}
	
	public void setupHeaderWithAd(TravelItem pIntroItem) {
		if (pIntroItem != null && (pIntroItem.getImage() != null || pIntroItem.getDescription() != null)) {
			View aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header_ad, null);
			boolean aShow = initImage(aHeaderView, pIntroItem);
			aShow |= initExpand(aHeaderView, pIntroItem);
			if (aShow) {
				mActivity.getListView().addHeaderView(aHeaderView, null, false);
			}
		}
	}

	private boolean initImage(View pHeaderView, TravelItem pIntroItem) {
		ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainimage);
		boolean aShow = false;
		if (aImageView != null) {
			if (pIntroItem.getImage() != null) {
				// getIdentifier returns 0 when no drawable has that name, which leaves the image
				// view hidden and the method returning false.
				int aIdentifier = mActivity.getResources().getIdentifier(pIntroItem.getImage(), "drawable", mActivity.getPackageName());
				if (aIdentifier != 0) {
					aImageView.setImageResource(aIdentifier);
					mMainImage = aImageView;
					aShow = true;
				}
			}
			if (aShow) {
				aImageView.setVisibility(View.VISIBLE);
			} else {
				aImageView.setVisibility(View.GONE);
			}
		}
		return aShow;
	}

	private boolean initExpand(View pHeaderView, TravelItem pIntroItem) {
		boolean aExpanded = false;
		View aView = pHeaderView.findViewById(R.id.contentmainheader);

		if (pIntroItem.getDescription() != null) {
			ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainexpand);
			
			// onClick reads this tag to choose the next state.
			aImageView.setTag("min");
			aImageView.setImageResource(R.drawable.expander_ic_minimized); // state
																			// minimized
			mExpandImage = aImageView;
			mExpandImage.setOnClickListener(this);

			TextView aTextView = (TextView) pHeaderView.findViewById(R.id.contentmaintext);
			aTextView.setText(pIntroItem.getDescription());
			mMainText = aTextView;
			mMainText.setOnClickListener(this);

			aView.setVisibility(View.VISIBLE);
			aExpanded = true;
		} else {
			aView.setVisibility(View.GONE);
		}

		return aExpanded;
	}

	@Override
	public void onClick(View pView) {

		// On tablets clicks change nothing.
		if (!TabletHelper.isTablet(mActivity)) {
			if (pView.equals(mMainImage)) {
				int aHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
	
				// initImage gives the image no tag, so the first click takes the else branch and
				// shrinks it. On a 1920-pixel-high display the maximum height toggles between 480
				// and 1920.
				if ("min".equals(mMainImage.getTag())) {
					// maximize
					mMainImage.setTag("max");
					mMainImage.setMaxHeight(aHeight);
				} else {
					// minimize
					mMainImage.setTag("min");
					mMainImage.setMaxHeight(aHeight / 4);
				}
				mMainImage.requestLayout();
			} else {
				if ("min".equals(mExpandImage.getTag())) {
					// maximize
					mExpandImage.setTag("max");
					mExpandImage.setImageResource(R.drawable.expander_ic_maximized);
					// Expanded shows up to 100 lines of the description; minimized cuts it to 3.
					mMainText.setMaxLines(100);
				} else {
					// minimize
					mExpandImage.setTag("min");
					mExpandImage.setImageResource(R.drawable.expander_ic_minimized);
					mMainText.setMaxLines(3);
				}
			}
		}
	}
}
