/*
 * Adapter for weather rows in menu_screen_wetter. Each row shows an icon found by name from the
 * headline, the category and description as text, and up to two type labels. A null item list is
 * replaced with an empty one. Icons are resolved at bind time with Resources.getIdentifier, so any
 * drawable named this way is found without a lookup table.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather rows: the headline names the weather icon ("3" or "w_3" shows drawable w_3), cat and
 * description are shown as text, and the first two types fill the two type fields.
 */
public class MenuScreenWetterAdapter extends AbstractLocationAwareAdapter {

    public MenuScreenWetterAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
        // A weather file with a single item leaves no list; an empty one keeps the adapter usable.
        super(pContext, pTextViewResourceId, pObjects != null ? pObjects : new ArrayList<TravelItem>());
    }

    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_wetter, pParent, false);
        }

        TravelItem aTravelItem = getItem(pPosition);
        ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_wetter_icon);
        int aResourceId = findIconResource(aTravelItem.getHeadline());
        // An unknown name gives 0. The icon is then INVISIBLE rather than GONE, so the row keeps
        // the icon's space.
        if (aResourceId != 0) {
            aImageView.setImageResource(aResourceId);
            aImageView.setVisibility(View.VISIBLE);
        } else {
            aImageView.setVisibility(View.INVISIBLE);
        }

        ((TextView) pConvertView.findViewById(R.id.menu_screen_wetter_cat)).setText(aTravelItem.getCat());
        ((TextView) pConvertView.findViewById(R.id.menu_screen_wetter_description)).setText(aTravelItem.getDescription());

        // Missing types blank their fields, so a recycled row never keeps the previous item's
        // types; for example, types {"sunny"} fill type1 and clear type2.
        String[] aTypes = aTravelItem.getTypes();
        ((TextView) pConvertView.findViewById(R.id.menu_screen_wetter_type1)).setText(
                aTypes != null && aTypes.length > 0 ? aTypes[0] : "");
        ((TextView) pConvertView.findViewById(R.id.menu_screen_wetter_type2)).setText(
                aTypes != null && aTypes.length > 1 ? aTypes[1] : "");

        return pConvertView;
    }

    protected int findIconResource(String pName) {
        // Null or blank names have no icon.
        if (pName == null || pName.trim().length() == 0) {
            return 0;
        }
        // Trimmed and lower-cased: " 3 " becomes "w_3", and "W_3" becomes "w_3" and gets no second
        // prefix.
        String aName = pName.trim().toLowerCase();
        if (!aName.startsWith("w_")) {
            aName = "w_" + aName;
        }
        // getIdentifier returns 0 when the app package has no drawable of that name.
        return getContext().getResources().getIdentifier(aName, "drawable", getContext().getPackageName());
    }
}
