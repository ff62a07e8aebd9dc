/*
 * Builds the same optional list header as HeaderHelper, but for a support ListFragment, reaching
 * resources, the inflater context and the list view through the fragment. Either setup method
 * inflates one of two layouts, fills the image and description through initImage and initExpand,
 * and adds the header only when one of them has content. The views are kept in fields, but no
 * click listener is attached here, so the description stays in its layout's initial state.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

public class HeaderHelperFragment {
	ListFragment mListFragment;

	public HeaderHelperFragment(ListFragment fragment) {
		mListFragment = fragment;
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
		Log.d("HeaderHelperFragment", "setupHeader");
		if (pIntroItem != null && (pIntroItem.getImage() != null || pIntroItem.getDescription() != null)) {
			// getActivity is non-null only while the fragment is attached, and getListView needs
			// the fragment's view to exist, so this must run after the view is created.
			View aHeaderView = LayoutInflater.from(mListFragment.getActivity()).inflate(R.layout.content_main_header, null);
			boolean aShow = initImage(aHeaderView, pIntroItem);
			// Uses |= rather than || so that initExpand runs and hides the description block even
			// after the image already qualified.
			aShow |= initExpand(aHeaderView, pIntroItem);
			if (aShow) {
				mListFragment.getListView().addHeaderView(aHeaderView, null, false);
			}
		}
	}

	public void setupHeaderWithAd(TravelItem pIntroItem) {
		if (pIntroItem != null && (pIntroItem.getImage() != null || pIntroItem.getDescription() != null)) {
			View aHeaderView = LayoutInflater.from(mListFragment.getActivity()).inflate(R.layout.content_main_header_ad, null);
			boolean aShow = initImage(aHeaderView, pIntroItem);
			aShow |= initExpand(aHeaderView, pIntroItem);
			if (aShow) {
				mListFragment.getListView().addHeaderView(aHeaderView, null, false);
			}
		}
	}

	private boolean initImage(View pHeaderView, TravelItem pIntroItem) {
		ImageView aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainimage);
		boolean aShow = false;
		if (aImageView != null) {
			if (pIntroItem.getImage() != null) {
				// A name with no matching drawable yields 0, which hides the image view and
				// returns false.
				int aIdentifier = mListFragment.getActivity().getResources().getIdentifier(pIntroItem.getImage(), "drawable", mListFragment.getActivity().getPackageName());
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
			
			aImageView.setTag("min");
			aImageView.setImageResource(R.drawable.expander_ic_minimized); // state
																			// minimized
			mExpandImage = aImageView;

			TextView aTextView = (TextView) pHeaderView.findViewById(R.id.contentmaintext);
			aTextView.setText(pIntroItem.getDescription());
			mMainText = aTextView;

			aView.setVisibility(View.VISIBLE);
			aExpanded = true;
		} else {
			// Without a description, the whole contentmainheader block is hidden.
			aView.setVisibility(View.GONE);
		}

		return aExpanded;
	}
}
