/*
 * Builds location-aware menu rows with an icon resolved by name, headline, category and, when
 * distance display is on, a formatted distance. The constructor also reads the raw main resource
 * and keeps its first travel item in mainTravelItem. findImageResource is protected so subclasses
 * can reuse the same drawable lookup.
 */
package com.wellatix.android.guide.menuadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Extension of the abstract location aware adapter, shows icon, headline, category and distance.
 */
public class MenuScreenSimpleRouteAdapter extends AbstractLocationAwareAdapter {
  /**
   * Kept only for logging in getView here; subclasses can read it.
   */
  protected String iconSource;
  /**
   * Stays null if reading the main resource fails, so code that uses it must allow for that.
   */
  protected TravelItem mainTravelItem = null;
		  
	public MenuScreenSimpleRouteAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.iconSource = iconSource;
		//Try to load the main menu.
		try {
			// Any exception from reading or from an empty item list is caught and only printed, so
			// the adapter is still built.
			TravelContent aMainMenu = TravelContentRepository.readContent(pContext.getResources(),R.raw.main,null);
			mainTravelItem = aMainMenu.getTravelItems().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    
	@SuppressLint("ResourceAsColor") @SuppressWarnings("deprecation")
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Recycling is safe here because every field set below is either overwritten or explicitly
		// cleared for each position.
		View aItemView = pConvertView;
		if (aItemView == null) {
			aItemView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);
		}

		TravelItem aTravelItem = getItem(pPosition);

		ImageView aImageView = (ImageView)aItemView.findViewById(R.id.menu_screen_2_icon);
		Log.d("Source",iconSource);
		Log.d("Icon"," "+aTravelItem.getIcon());
		int aResourceId = findImageResource(aTravelItem);
		// A result of 0 means there is no drawable of that name, and the image is cleared, so a
		// recycled row shows no icon of another item.
		if (aResourceId!=0) {
			aImageView.setImageResource(aResourceId);
		} else {
			aImageView.setImageDrawable(null);
		}

		TextView aHeader = (TextView)aItemView.findViewById(R.id.menu_screen_2_header);
		aHeader.setText(aTravelItem.getHeadline());

		TextView aCategory = (TextView)aItemView.findViewById(R.id.menu_screen_2_cat);
		aCategory.setText(aTravelItem.getCat());

		// When the item has a latitude the distance is shown, and otherwise the view is set to
		// GONE; both branches set visibility so a recycled row never keeps the previous item's
		// state.
		if (mShowDistance) {
			TextView aTextView = (TextView)aItemView.findViewById(R.id.menu_screen_2_distance);
			if (aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(TextView.VISIBLE);
			} else {
				aTextView.setVisibility(TextView.GONE);
			}
		}
		return aItemView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}
	
	/**
	 * Looks up the icon name as a drawable in the app's own package; for example, an icon "museum"
	 * yields the id of R.drawable.museum, while a null icon or an unknown name yields 0.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		if (pTravelItem.getIcon() != null) {
			aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getContext().getPackageName());
		}
		return aIdentifier;
	}
}
