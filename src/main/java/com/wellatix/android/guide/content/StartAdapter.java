/*
 * Fills the start screen list: each row shows a TravelItem's icon and its headline. Rows are
 * reused when the list passes a convertView and inflated from R.layout.menu_screen_main otherwise.
 * The icon name is looked up as a drawable of the app's package through resolveIdentifier, and a
 * result of 0 means "no icon".
 */
package com.wellatix.android.guide.content;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * An adapter for the start view.
 */
public class StartAdapter extends ArrayAdapter<TravelItem> {

    /**
     * Constructor, just delegates to super.
     *
     * @see ArrayAdapter#ArrayAdapter(Context, int, List)
     */
    public StartAdapter(final Context pContext, final int pTextViewResourceId, final List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
        // Check if an existing view is being reused, otherwise inflate the
        // view
        View aView = pConvertView != null ? pConvertView : LayoutInflater.from(this.getContext()).inflate(
                R.layout.menu_screen_main, pParent, false);

        final TravelItem aTravelItem = this.getItem(pPosition);
        final ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_main_icon);

        // Stays 0 when the item has no icon name, so the row then shows no image.
        int aIconResourceId = 0;
        if (aTravelItem.getIcon() != null) {
            aIconResourceId = StartAdapter.resolveIdentifier( super.getContext().getResources(),
                    aTravelItem.getIcon(),
                    super.getContext().getPackageName());
        }

        // The else branch clears the drawable, so a reused row does not keep the icon of the item
        // it showed before.
        if (aIconResourceId != 0) {
            aImageView.setImageResource(aIconResourceId);
        } else {
            aImageView.setImageDrawable(null);
        }

        final TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_main_text);
        // Removes every "#LB#" marker, e.g. "Old#LB#Town" becomes "OldTown". The headline must be
        // non-null.
        aTextView.setText(aTravelItem.getHeadline().replaceAll("#LB#", ""));

        return aView;
    }

    /**
     * {@inheritDoc}
     */
    public TravelItem getItem(final int pPosition) {
        return super.getItem(pPosition);
    }

    /**
     * Returns the drawable id that matches pName in packageName. It returns 0 when getIdentifier
     * finds no match or throws NotFoundException, which is logged.
     */
    public static int resolveIdentifier(final Resources pResources, final String pName, final String packageName) {
        int aResourceId = 0;
        try {
            // use drawable as default
            int aIdentifier = pResources.getIdentifier(pName, "drawable", packageName);
            if (aIdentifier != 0) {
                aResourceId = aIdentifier;
            }
        } catch (final Resources.NotFoundException e) {
            Log.e(StartAdapter.class.getName(), "failed to load icon: " + pName, e);
        }
        return aResourceId;
    }
}
