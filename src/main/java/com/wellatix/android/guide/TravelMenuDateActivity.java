/*
 * Builds the list adapter from the display context's items: it drops the items whose end has
 * passed and sorts the rest by start. getDates parses each item's date for both steps, and
 * initList then shows a notice when nothing remains.
 */
package com.wellatix.android.guide;

import android.util.Log;
import android.widget.TextView;

import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Event list (menu_screen_2_date): the items of the content that are not over yet, by start
 * date. An item's date is "start#end" in seconds since 1970; items without a date follow the
 * dated ones.
 */
public class TravelMenuDateActivity extends TravelMenuActivity {

	@Override
	public void initAdapter() {
		try {
			// Seconds, to match the unit of the parsed dates.
			final long aNow = System.currentTimeMillis() / 1000;
			List<TravelItem> aEvents = new ArrayList<TravelItem>();
			List<TravelItem> aItems = mDisplayContext.getMoreItems();
			// A context holding one item instead of a list still gives a one-row list.
			if (aItems == null && mDisplayContext.getOneItem() != null) {
				aItems = new ArrayList<TravelItem>();
				aItems.add(mDisplayContext.getOneItem());
			}
			if (aItems != null) {
				for (TravelItem aTravelItem : aItems) {
					long[] aDates = getDates(aTravelItem);
					// Undated items are always kept; a dated one stays until its end is earlier
					// than now, so one ending this very second still shows.
					if (aDates == null || aDates[1] >= aNow) {
						aEvents.add(aTravelItem);
						lookupContext(aTravelItem);
					}
				}
			}
			Collections.sort(aEvents, new Comparator<TravelItem>() {
				public int compare(TravelItem pFirst, TravelItem pSecond) {
					long[] aFirst = getDates(pFirst);
					long[] aSecond = getDates(pSecond);
					// Undated items get the largest key and sort after all dated ones;
					// Collections.sort is stable, so equal starts keep their input order.
					long aFirstStart = aFirst == null ? Long.MAX_VALUE : aFirst[0];
					long aSecondStart = aSecond == null ? Long.MAX_VALUE : aSecond[0];
					return aFirstStart < aSecondStart ? -1 : (aFirstStart == aSecondStart ? 0 : 1);
				}
			});
			mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aEvents, this,
					mDisplayContext.getmSourceTravelItem().getIcon());
			mListAdapter.setCallback(this);
		} catch (Exception ex) {
			Log.e(TravelMenuDateActivity.class.getName(), "failed to init date list adapter", ex);
		}
	}

	@Override
	void initList() {
		super.initList();
		// An empty list puts the no-events text into R.id.progresstext.
		if (mListAdapter.getCount() == 0) {
			((TextView) findViewById(R.id.progresstext)).setText(R.string.content_date_none);
		}
	}

	/**
	 * Start and end of the item's date, or null when it has none or it cannot be read.
	 */
	static long[] getDates(TravelItem pTravelItem) {
		if (pTravelItem.getEventdate() != null) {
			String[] aDates = pTravelItem.getEventdate().split("#");
			try {
				long aStart = Long.parseLong(aDates[0].trim());
				// Without a "#" the end equals the start: "100" gives {100, 100} and "100#200"
				// gives {100, 200}; a part that is not a number gives null.
				long aEnd = aDates.length > 1 ? Long.parseLong(aDates[1].trim()) : aStart;
				return new long[] { aStart, aEnd };
			} catch (NumberFormatException ex) {
				Log.w(TravelMenuDateActivity.class.getName(), "bad date " + pTravelItem.getEventdate());
			}
		}
		return null;
	}
}
