/*
 * Shows search results as rows of headline and category, holding the items in its own list that
 * only grows through addItems. getGeoTravelItems filters the same list down to items that have a
 * location.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class MenuScreenSearchAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 until addItems is first called with a non-empty list.
	 */
	private List<TravelItem> mTravelItems = new ArrayList<TravelItem>();

	
	public MenuScreenSearchAdapter(Context pContext) {
		mInflater = LayoutInflater.from(pContext);
	}

	/**
	 * Returns the adapter's own list, not a copy; changes through it bypass notifyDataSetChanged.
	 */
	public List<TravelItem> getTravelItems() {
		return mTravelItems;
	}

	/**
	 * @return list of already loaded TravelItems, but only geo referenced POIs.
	 */
	public List<TravelItem> getGeoTravelItems() {
		// 10 is only the starting capacity; the list grows past it as needed.
		final List<TravelItem> aTravelItemsFromCode = new ArrayList<TravelItem>(10);
		if (mTravelItems != null) {
			for (TravelItem aTmp : mTravelItems) {
				if (aTmp.hasLocation()) {
					aTravelItemsFromCode.add(aTmp);
				}
			}			
		}
		return aTravelItemsFromCode;
	}	

	@Override
	public int getCount() {
		return (mTravelItems != null) ? mTravelItems.size() : 0;
	}

	@Override
	public TravelItem getItem(int position) {
		return mTravelItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id changes when items before it change.
		return position;
	}
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View aItemView = pConvertView;
		// A recycled row is reused as is and only its texts are overwritten, which works because
		// every row uses the same layout.
		if (aItemView == null) {
			aItemView = mInflater.inflate(R.layout.menu_screen_search, pParent, false);
		}

		TravelItem aTravelItem = getItem(pPosition);
		TextView aHeader = (TextView)aItemView.findViewById(R.id.menu_screen_search_header);
		aHeader.setText(aTravelItem.getHeadline());

		TextView aCategory = (TextView)aItemView.findViewById(R.id.menu_screen_search_cat);
		aCategory.setText(aTravelItem.getCat());

		return aItemView;
	}
	
	/**
	 * Add travelitems to be shown by this adapter; null or empty lists are ignored.
	 * 
	 * @param pNew to be shown
	 */
	public void addItems(List<TravelItem> pNew) {
		// Skipping empty input avoids a needless notifyDataSetChanged and the list redraw that
		// follows it.
		if (pNew != null && !pNew.isEmpty()) {				
			mTravelItems.addAll(pNew);
			notifyDataSetChanged();
		}		
	}

}
