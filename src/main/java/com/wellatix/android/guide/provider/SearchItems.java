package com.wellatix.android.guide.provider;

import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holding all travel items of application as search items (implemented as singleton).
 */
public class SearchItems {
	/**
	 * A single instance is created eagerly when the class loads.
	 */
	private static final SearchItems INSTANCE = new SearchItems();
	/**
	 * The keys are lowercase headline prefixes of 2 to 6 characters, each mapped to every item
	 * sharing that prefix.
	 */
	private final Map<String, List<TravelItem>> mTravelItemMap = new ConcurrentHashMap<String, List<TravelItem>>();

	boolean mLoaded = false;

	private SearchItems() {
		// nothing to do
	}

	/**
	 * Look up the list of travel items whose headline starts with the query
	 * (at most the first 6 characters are used).
	 *
	 * @param pQuery
	 *            the user-typed query
	 * @return a list of suggested completions for pQuery, empty if none
	 */
	public List<TravelItem> getLeadingMatches(String pQuery) {
		// shorten the string to be looked up
		if (pQuery.length() > 6)
			pQuery = pQuery.substring(0, 6);
		// Queries are cut to 6 characters to match the longest stored key. A query shorter than 2
		// characters finds no key. The returned list is the shared list held in the map.
		List<TravelItem> aItems = mTravelItemMap.get(pQuery.toLowerCase());
		if (aItems == null) {
			aItems = Collections.emptyList();
		}
		return aItems;
	}

	/**
	 * Retrieves the selected travel item from the cache.
	 *
	 * @param pSelection
	 *            the headline of the user-selected travel item
	 * @return the travel item with that headline, or null if none
	 */
	public TravelItem getSelection(String pSelection) {
		// The selection is cut the same way to find its bucket. Within the bucket the full
		// headline must match exactly, case included.
		String aLook = pSelection;
		if (pSelection.length() > 6)
			aLook = pSelection.substring(0, 6);
		List<TravelItem> aItems = mTravelItemMap.get(aLook.toLowerCase());
		if (aItems == null) {
			return null;
		}
		for (TravelItem word : aItems) {
			if (word.getHeadline().equals(pSelection)) {
				return word;
			}
		}
		return null;
	}

	public static SearchItems getInstance() {
		return INSTANCE;
	}

	/**
	 * This returns at once, and any work runs on a separate thread.
	 */
	public synchronized void ensureLoaded(final Resources pResources, final String packageName) {
		if (!mLoaded) {
			// do not load in UI-thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] aResourcesToSearch = checkSearchable(pResources);
					loadLeadingTravelItems(pResources, aResourcesToSearch, packageName);
				}
			}).start();
		}
	}

	/**
	 * Look in repository if the main screen is searchable.
	 * @param pResources The resources of the application.
	 * @return Names of the travelcontent-resources to put into search
	 */
	public synchronized String[] checkSearchable(Resources pResources) {
		// The first item whose screentype is menu_screen_search wins, and its codes name the
		// resources to index. An unknown screentype makes valueOf throw, which ends the whole
		// check with an empty result.
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.main_menu_travel,null);
			List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
			for (TravelItem aTravelItem : aTravelItems) {
				// look for screentype of menu_screen_search
				if (aTravelItem.getScreentype() != null) {
					ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
					if (ScreenType.menu_screen_search == aScreenType) {
						// if it is searchable add codes to list of resources to search
						Log.i(getClass().getName(), "searchable with: " + Arrays.asList(aTravelItem.getCodes()));
						return aTravelItem.getCodes();
					}
				}
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load items for search", ex);
		}
		// An empty array means nothing is searchable.
		return new String[0];
	}

	/**
	 * Read resources and check all that are leading from menu_search. Keep in center map.
	 * @param pResources The resources of the application.
	 * @param pSearchableResources the names as String of all resources to check
	 */
	private synchronized void loadLeadingTravelItems(Resources pResources, String[] pSearchableResources, String packageName) {
		// One failing resource stops the rest. Items already added stay in the map and mLoaded
		// stays false.
		try {
			for (String aResourceName : pSearchableResources) {
				Log.i(getClass().getName(), "load for search " + aResourceName);
				int aResourceId = getResourceIdentifier(pResources, aResourceName,packageName);
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId,null);
					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					for (TravelItem aTravelItem : aTravelItems) {
						addSearchItem(aTravelItem);
					}
				}
			}
			// This is set only after every listed resource has been read.
			mLoaded = true;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load travelitems for search: " + pSearchableResources, ex);
		}		
	}

	/**
	 * Add travel item to mapping, cuts off headline after 6 character
	 *
	 * @param pTravelItem added to mapping
	 */
	private void addSearchItem(TravelItem pTravelItem) {
		String aHeadline = pTravelItem.getHeadline();
		if (aHeadline != null && aHeadline.length() >0) {
			// The prefixes run from length 2 up to 6, the whole headline included. For example,
			// "Amsterdam" gives "am" through "amster", while "Rome" gives "ro", "rom" and "rome".
			int i = 2, len = aHeadline.length();
			for (i = 2;i <= len && i < 7; i++) {
				String prefix = aHeadline.substring(0, i).toLowerCase();
				addMatch(prefix, pTravelItem);

			}
		}
	}

	/**
	 * Add a travel item to a certain matching prefix
	 *
	 * @param pQuery is the prefix for a word
	 * @param pTravelItem added to mapping
	 */
	private void addMatch(String pQuery, TravelItem pTravelItem) {
		// This is only reached from the synchronized loader, so no other loader races this
		// get-then-put. The key is stored as given, so callers must already pass lowercase.
		List<TravelItem> aWords = mTravelItemMap.get(pQuery.toLowerCase());
		if (aWords == null) {
			aWords = new ArrayList<TravelItem>();
			mTravelItemMap.put(pQuery, aWords);
		}
		aWords.add(pTravelItem);
	}


	/**
	 * Look up the resource identifier in the application. If no resource
	 * can be found for it the id is 0. 
	 *
	 * @param pResources The resources of the application.
	 * @param pResourceName Name of the resource given by tlc, for example 'main_menu_travel.tlc'
	 * @return resource id, can be 0 if not found
	 */
	public static int getResourceIdentifier(Resources pResources, String pResourceName,String packageName) {
		// The name is cut at the last ".tlc", so "main_menu_travel.tlc" becomes "main_menu_travel"
		// and is looked up as a raw resource. A null name gives 0.
		int aIdentifier = 0;
		if (pResourceName != null) {
			String aFilteredId = pResourceName;
			if (pResourceName.lastIndexOf(".tlc") != -1) {
				aFilteredId = pResourceName.substring(0, pResourceName.lastIndexOf(".tlc"));
			}
			Log.d("PackageNameSearch",packageName);
			aIdentifier = pResources.getIdentifier(aFilteredId, "raw",packageName);
		}
		return aIdentifier;
	}
}
