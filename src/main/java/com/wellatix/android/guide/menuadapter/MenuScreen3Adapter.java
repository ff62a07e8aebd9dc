/*
 * Text-only row adapter for travel items: it shows headline and category, plus the formatted
 * distance once the base class has received a location. Location handling and sorting come
 * entirely from AbstractLocationAwareAdapter.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class MenuScreen3Adapter extends AbstractLocationAwareAdapter {

    public MenuScreen3Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_3, pParent, false);
        }

        TravelItem aTravelItem = getItem(pPosition);        
        TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_3_header);
        aTextView.setText(aTravelItem.getHeadline());
        ((TextView) pConvertView.findViewById(R.id.menu_screen_3_cat)).setText(aTravelItem.getCat());

        // The distance view is updated only after a location is known; an item without a latitude
        // hides it, and any other item shows its formatted distance.
        if (mShowDistance) {
            aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_3_distance);
            if (aTravelItem.getLatitude() != null) {
                aTextView.setText(aTravelItem.getDistanceFormatted());
                aTextView.setVisibility(View.VISIBLE);
            } else {
                aTextView.setVisibility(View.GONE);
            }
        }

        return pConvertView;
    }

    @Override
    public TravelItem getItem(int pPosition) {
        return super.getItem(pPosition);
    }
}
