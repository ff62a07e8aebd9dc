/*
 * Draws the around groups loaded by AroundRadiusActivity on the offline map and keeps it in step
 * with the AroundRadiusListFragment in R.id.listview. The list's filter decides the contents, and
 * map taps clear the list's selections. The detail action or a balloon tap puts a
 * TravelMenuDetailFragment into R.id.detailview. The host calls setIntent before adding the
 * fragment, so onCreate keeps that intent. showBallon may be called before the POIs are loaded;
 * the item is then kept and opened from onPoisLoaded.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Offline twin of AroundRadiusOnlineMapFragment: the around items beside AroundRadiusListFragment,
 * one overlay per near-me content entry. The intent (set before the transaction) carries the
 * near-me item, "all", "Anzahl" and "List0"...
 */
public class AroundRadiusOfflineMapFragment extends PoiMapFragmentOffline {

	/**
	 * Item whose balloon is opened once the POIs are loaded.
	 */
	TravelItem itemToZoom;
	private MenuItem menu_detail;

	public void setIntent(Intent aIntent) {
		intent = aIntent;
	}

	public void setItemToZoom(TravelItem itemToZoom) {
		this.itemToZoom = itemToZoom;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_around, menu);
		menu.findItem(R.id.menu_map_settings).setIcon(getResources().getDrawable(R.drawable.map_offline));
		menu_detail = menu.findItem(R.id.menu_detailansicht);
		// super is not called, so the base filter item is never inflated and the base filter icon
		// code does nothing; the detail action shows only while an item is selected.
		menu_detail.setVisible(mSelectedItem != null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_map_settings) {
			showMapSettings();
		} else if (item.getItemId() == R.id.menu_filter && getList() != null) {
			// The filter here is the list's dialog, not the map's own.
			getList().showFilterDialog();
		} else if (item.getItemId() == R.id.menu_detailansicht) {
			if (mSelectedItem != null) {
				showDetail(mSelectedItem);
			}
		} else if (item.getItemId() == R.id.menu_zoom_to_all) {
			zoomToAll();
		}
		return false;
	}

	@Override
	List<TravelItem>[] loadPois() {
		return AroundRadiusActivity.loadAroundGroups(getActivity(), intent.getExtras());
	}

	/**
	 * The list's filter already chose the contents.
	 */
	@Override
	boolean isShown(int pIndex) {
		return true;
	}

	@Override
	String getMarkerName(List<TravelItem> pPois) {
		// Markers are named "pinn_" plus the icon of the list's first item.
		return "pinn_" + pPois.get(0).getIcon();
	}

	@Override
	void onPoisLoaded() {
		zoomToAll();
		if (itemToZoom != null) {
			showBallon(itemToZoom);
		}
	}

	/**
	 * Opens the item's balloon at zoom 14; the detail action then opens it.
	 */
	public void showBallon(TravelItem clickedItem) {
		if (aPois == null) {
			// not loaded yet: onPoisLoaded opens it
			itemToZoom = clickedItem;
		} else if (showBalloon(clickedItem)) {
			// Only an item found among the markers is zoomed to, and only then is the detail
			// action shown.
			showPoint(clickedItem, 14);
			if (menu_detail != null) {
				menu_detail.setVisible(true);
			}
		}
	}

	@Override
	void onPoiTap(TravelItem pItem) {
		super.onPoiTap(pItem);
		if (menu_detail != null) {
			menu_detail.setVisible(true);
		}
		if (getList() != null) {
			// A marker tap clears the list's selection.
			getList().clearListSelections();
		}
	}

	@Override
	void onPoiBalloonTap(TravelItem pItem) {
		showDetail(pItem);
	}

	/**
	 * The item's detail replaces the map; the list's clicks then open details again.
	 */
	private void showDetail(TravelItem pItem) {
		TravelMenuDetailFragment detail = new TravelMenuDetailFragment();
		try {
			detail.setIntent(DisplayController.handle(getActivity(), getActivity().getApplicationContext(), pItem));
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to show load travelitem context", e);
			// On failure the detail pane and the list's mode stay unchanged.
			return;
		}
		detail.isAround = true;
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailview, detail).commit();
		if (getList() != null) {
			// The list is told that the map no longer shows.
			getList().isMapView = false;
		}
	}

	private AroundRadiusListFragment getList() {
		return (AroundRadiusListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
	}
}
