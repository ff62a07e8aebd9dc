/*
 * Adapter for search results. Each menu_screen_search row carries the item's headline and category
 * and, when the location-aware base class has distance display on, the formatted distance of items
 * that have a latitude. getGeoTravelItems returns a separate list of just the items with a
 * location.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results by headline and category, with the distance once a location is known.
 */
public class MenuScreenSearchLocationAdapter extends AbstractLocationAwareAdapter {

    public MenuScreenSearchLocationAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    /**
     * @return a new list of the items that are geo referenced.
     */
    public List<TravelItem> getGeoTravelItems() {
        // 10 is only the starting capacity; a null item list yields an empty list.
        final List<TravelItem> aGeoTravelItems = new ArrayList<TravelItem>(10);
        if (mTravelItems != null) {
            for (TravelItem aTmp : mTravelItems) {
                if (aTmp.hasLocation()) {
                    aGeoTravelItems.add(aTmp);
                }
            }
        }
        return aGeoTravelItems;
    }

    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_search, pParent, false);
        }

        TravelItem aTravelItem = getItem(pPosition);
        TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_search_header);
        aTextView.setText(aTravelItem.getHeadline());
        ((TextView) pConvertView.findViewById(R.id.menu_screen_search_cat)).setText(aTravelItem.getCat());

        // When distance display is off, the distance view is not touched.
        if (mShowDistance) {
            aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_search_distance);
            // Only the latitude is checked. An item without one hides the distance view, so a
            // recycled row does not keep a previous value.
            if (aTravelItem.getLatitude() != null) {
                aTextView.setText(aTravelItem.getDistanceFormatted());
                aTextView.setVisibility(View.VISIBLE);
            } else {
                aTextView.setVisibility(View.GONE);
            }
        }

        return pConvertView;
    }
}
