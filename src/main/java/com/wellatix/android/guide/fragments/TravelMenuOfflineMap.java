/*
 * Map pane of the offline map that sits beside a list fragment in the same activity and keeps the
 * two in step. Its markers come either from a list handed in through setTravelItemList, keeping
 * only items with a location, or from the superclass's content lists. When the host is
 * MyGuideListFragmentActivity, the first of those lists is replaced by the stored "myguide"
 * content. After the superclass handles a marker tap, the detail menu action appears and the
 * list's selection is cleared; tapping the balloon or the detail action asks the list fragment at
 * R.id.listview to show the item. An item given to setItemToZoom or showPoint before the points
 * are loaded is kept and shown by onPoisLoaded.
 */
package com.wellatix.android.guide.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline twin of TravelMenuOnlineMap: the map pane beside the tablet lists (category, My Guide,
 * watchlist and search lists). A marker clears the list selection, its balloon and the detail
 * action open the item in the list fragment.
 */
public class TravelMenuOfflineMap extends PoiMapFragmentOffline {

	/**
	 * When set, these items are the markers instead of the content lists.
	 */
	private List<TravelItem> travelItemList;
	/**
	 * Item to centre on once the points are loaded. If it is set before onCreate, it also becomes
	 * the first selection; if it is null, onPoisLoaded zooms to all markers instead.
	 */
	TravelItem itemToZoom;
	/**
	 * Detail action of the options menu. It is null until onCreateOptionsMenu runs, which is why
	 * every visibility change checks it first.
	 */
	private MenuItem menu_detail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied after super.onCreate, so a target given through setItemToZoom is already the
		// selected item when the menu is built.
		if (itemToZoom != null) {
			mSelectedItem = itemToZoom;
		}
	}

	public void setTravelItem(TravelItem travelItem) {
		// Goes to the superclass field mPoiContent, not to the marker lists that loadPois builds.
		mPoiContent = travelItem;
	}

	public void setTravelItemList(List<TravelItem> items) {
		// Takes precedence over the content lists in loadPois, isShown and getMarkerName, so it
		// has to be set before the points are loaded.
		travelItemList = items;
	}

	public void setItemToZoom(TravelItem itemToZoom) {
		this.itemToZoom = itemToZoom;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_mapfragment, menu);
		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.map_offline));
		menu_detail = menu.findItem(R.id.menu_detailansicht);
		// The detail action is offered only while an item is selected; onPoiTap and showPoint
		// reveal it later.
		menu_detail.setVisible(mSelectedItem != null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_detailansicht) {
			// With no selection, the detail action falls through to return false and is left to
			// other handlers.
			if (mSelectedItem != null) {
				showDetail(mSelectedItem);
				return true;
			}
		} else if (item.getItemId() == R.id.menu_map_settings) {
			// Settings and zoom-to-all also end in return false, so the event still goes on to
			// other handlers after they run.
			showMapSettings();
		} else if (item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		}
		return false;
	}

	/**
	 * The item list, or the content lists where My Guide's first list is its stored entries.
	 */
	@SuppressWarnings("unchecked")
	@Override
	List<TravelItem>[] loadPois() {
		// A supplied list becomes a single marker list with the unlocated items dropped, so an
		// empty list yields one empty list, never null.
		if (travelItemList != null) {
			List<TravelItem>[] aPois = new List[] { new ArrayList<TravelItem>() };
			for (TravelItem aItem : travelItemList) {
				if (aItem.hasLocation()) {
					aPois[0].add(aItem);
				}
			}
			return aPois;
		}
		// For My Guide only the first list is replaced; the superclass's other lists stay as
		// loaded.
		List<TravelItem>[] aPois = super.loadPois();
		if (getActivity() instanceof MyGuideListFragmentActivity) {
			try {
				// Replaced before reading, so a failing read leaves only the entries added before
				// the failure, never the superclass's first list.
				aPois[0] = new ArrayList<TravelItem>();
				for (TravelItem aItem : TravelContentRepository.readContent(getActivity(), "myguide").getTravelItems()) {
					if (aItem.hasLocation()) {
						aPois[0].add(aItem);
					}
				}
			} catch (Exception e) {
				Log.e(getClass().getName(), "failed to read myguide", e);
			}
		}
		return aPois;
	}

	@Override
	boolean isShown(int pIndex) {
		// With a supplied list every index is shown, whatever the superclass would decide per
		// list.
		return travelItemList != null || super.isShown(pIndex);
	}

	@Override
	String getMarkerName(List<TravelItem> pPois) {
		// All supplied items share the one default pin.
		return travelItemList != null ? "pinn_default" : super.getMarkerName(pPois);
	}

	@Override
	void onPoisLoaded() {
		// A pending target is zoomed to and opened; otherwise the map fits all markers.
		if (itemToZoom != null) {
			showPoint(itemToZoom);
		} else {
			zoomToAll();
		}
	}

	/**
	 * Zooms to the item (level 16) and opens its balloon, which makes it the selected item.
	 */
	public void showPoint(TravelItem item) {
		if (aPois == null) {
			// not loaded yet: onPoisLoaded shows it
			itemToZoom = item;
			// The item becomes the selection at once, so the detail action already works before
			// the map is ready.
			mSelectedItem = item;
			return;
		}
		showPoint(item, 16);
		// The detail action appears only if the balloon opened and the menu already exists.
		if (showBalloon(item) && menu_detail != null) {
			menu_detail.setVisible(true);
		}
	}

	@Override
	void onPoiTap(TravelItem pItem) {
		// The superclass handles the tap first; the list's selection is then cleared so the list
		// does not highlight a different item than the map.
		super.onPoiTap(pItem);
		if (menu_detail != null) {
			menu_detail.setVisible(true);
		}
		// Whichever of the four list types fills R.id.listview is cleared; any other fragment, or
		// none, is left alone.
		Fragment aList = getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
		if (aList instanceof TravelMenuFragmentList) {
			((TravelMenuFragmentList) aList).clearListSelections();
		} else if (aList instanceof MyGuideListFragment) {
			((MyGuideListFragment) aList).clearListSelections();
		} else if (aList instanceof WatchlistFragment) {
			((WatchlistFragment) aList).clearListSelections();
		} else if (aList instanceof SearchResultList) {
			((SearchResultList) aList).clearListSelections();
		}
	}

	@Override
	void onPoiBalloonTap(TravelItem pItem) {
		showDetail(pItem);
	}

	/**
	 * The list fragment beside the map opens the item's detail.
	 */
	private void showDetail(TravelItem pItem) {
		// Nothing happens if the container holds none of the four list types.
		Fragment aList = getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
		if (aList instanceof TravelMenuFragmentList) {
			((TravelMenuFragmentList) aList).showDetail(pItem);
		} else if (aList instanceof MyGuideListFragment) {
			((MyGuideListFragment) aList).showDetail(pItem);
		} else if (aList instanceof WatchlistFragment) {
			((WatchlistFragment) aList).showDetail(pItem);
		} else if (aList instanceof SearchResultList) {
			((SearchResultList) aList).showDetail(pItem);
		}
	}
}
