/*
 * List adapter whose rows show only each item's headline in the menu_screen_1 layout, reusing a
 * recycled row when one is given.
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

/**
 * Text-only rows showing just the headline.
 */
public class MenuScreen1Adapter extends AbstractLocationAwareAdapter {

    public MenuScreen1Adapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_1, pParent, false);
        }

        // The headline overwrites whatever text a recycled row showed before.
        TravelItem aTravelItem = getItem(pPosition);
        ((TextView) pConvertView.findViewById(R.id.menu_screen_1_text)).setText(aTravelItem.getHeadline());

        return pConvertView;
    }
}
