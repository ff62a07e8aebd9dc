/*
 * Keeps a watchlist of TravelItems in the "watchlist.tlc" file through TravelContentRepository and
 * caches it as an unmodifiable list that getWatchlist fills on first use. Add and remove never
 * touch the cache directly: they copy it into a new list, sort it by code, write it out in
 * updateWatchlist, and on success drop the cache so the next read reloads from the file. Items
 * count as the same when their codes match ignoring case.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Repository for the watchlist.
 * The list of POI is cached on the first get and updates after each addWatchItem/removeWatchItem method call.
 */
public class WatchlistRepository {

	/**
	 * Orders by code with case-sensitive compareTo; applied before every write, so the file is
	 * stored in code order.
	 */
	private static final Comparator<TravelItem> CODE_COMPARE = new Comparator<TravelItem>() {
		public int compare(TravelItem pLeft, TravelItem pRight) {
			return pLeft.getCode().compareTo(pRight.getCode());
		}
	};

	final String mFilename;
	final Context mContext;

	/**
	 * Null means not loaded yet; reset to null after a successful write or a clear.
	 */
	List<TravelItem> mWatchlist;

	public WatchlistRepository(Context pContext) {
		mContext = pContext;
		mFilename = "watchlist.tlc";
	}

	public List<TravelItem> getWatchlist() {
		if (mWatchlist == null) {
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(mContext, mFilename);
				if (aTravelContent != null && aTravelContent.getTravelItems() != null) {
					mWatchlist = Collections.unmodifiableList(aTravelContent.getTravelItems());
				}
			} catch (Exception ex) {
				Log.e(getClass().getName(), "failed to read watchlist", ex);
			}
			// A failed or empty read still caches an empty list, so the file is not read again
			// until the cache is dropped.
			if (mWatchlist == null) {
				mWatchlist = Collections.unmodifiableList(new ArrayList<TravelItem>());
			}
		}
		return mWatchlist;
	}

	public void clearWatchlist() {
		mContext.deleteFile(mFilename);
		mWatchlist = null;
	}

	public boolean contains(TravelItem pLookup) {
		for (TravelItem aTravelItem : getWatchlist()) {
			if (aTravelItem.getCode().equalsIgnoreCase(pLookup.getCode())) {
				return true;
			}
		}
		return false;
	}

	public boolean addWatchItem(TravelItem pToAdd) {
		if (pToAdd != null && !contains(pToAdd)) {
			List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getWatchlist().size() + 1);
			aTravelItems.addAll(getWatchlist());
			// Items without a filename get one from their icon name, e.g. "pinn_museum" becomes
			// "museum".
			if (pToAdd.getFilename() == null) {
				Log.d("TDG","favs aTravelItem " + pToAdd);
				pToAdd.setFilename(pToAdd.getIcon().replaceAll("pinn_", ""));
			}
			aTravelItems.add(pToAdd);
			return updateWatchlist(aTravelItems);
		}
		return false;
	}

	public boolean removeWatchItem(TravelItem pToRemove) {
		// Removing matches by code ignoring case, so stored "AB" is dropped for "ab"; with no
		// match the unchanged list is still rewritten and true returned.
		if (pToRemove != null && getWatchlist().size() > 0) {
			List<TravelItem> aTravelItems = new ArrayList<TravelItem>(getWatchlist().size() - 1);
			for (TravelItem aTravelItem : getWatchlist()) {
				if (!aTravelItem.getCode().equalsIgnoreCase(pToRemove.getCode())) {
					aTravelItems.add(aTravelItem);
				}
			}
			return updateWatchlist(aTravelItems);
		}
		return false;
	}

	private boolean updateWatchlist(List<TravelItem> pTravelItems) {
		TravelContent aTravelContent = new TravelContent();
		// Sorting is skipped for zero or one item, where order cannot change.
		if (pTravelItems.size() > 1) {
			Collections.sort(pTravelItems, CODE_COMPARE);
		}
		aTravelContent.setTravelItems(pTravelItems);
		try {
			TravelContentRepository.writeContent(mContext, mFilename, aTravelContent);
			// The cache is dropped only after the write succeeds; on failure the old list stays
			// cached and false is returned.
			mWatchlist = null;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to write watchlist", ex);
			return false;
		}
		return true;
	}
}
