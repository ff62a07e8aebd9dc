/*
 * Wires the footer buttons of guide screens to navigation and starts the matching screens. The
 * adapt methods choose which buttons a layout gets. Each init method finds a button by id and
 * attaches a listener that calls a show method. That method builds an Intent with a TravelItem
 * extra and starts the target activity, or on tablets places a map fragment. Most show methods
 * retry a failed start with the target's simple class name moved into the app's own package.
 * Footer items read from the raw tabbar_menu resource are cached in one static list shared by
 * getFooterItem, initAllInTLC and showfromTravelItemContext, and the last of these needs that list
 * loaded first.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.NearMeMapActivity;
import com.wellatix.android.guide.NearMeMapActivityOffline;
import com.wellatix.android.guide.PoiMapActivity;
import com.wellatix.android.guide.PoiMapActivityOffline;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.fragments.AroundRadiusOfflineMapFragment;
import com.wellatix.android.guide.fragments.AroundRadiusOnlineMapFragment;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchLocationAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;
import java.util.Vector;

public class FooterHelper {

	/**
	 * Footer entries read from R.raw.tabbar_menu and kept for the life of the process. It stays
	 * null until a read returns at least one item, so a failed or empty read is tried again on the
	 * next call that needs it. Nothing shown here clears it.
	 */
	private static List<TravelItem> mFooterItems;

	/**
	 * Wires only the home button, and only if the layout has one.
	 */
	public static void adaptHome(final Activity pActivity, View pView) {
		FooterHelper.initHome(pActivity, pView);
	}

	/**
	 * Same wiring as adaptHome: the home button alone.
	 */
	public static void adaptRefresh(final Activity pActivity, View pView) {
		FooterHelper.initHome(pActivity, pView);
	}

	/**
	 * Wires the home button the same way as adaptHome.
	 */
	public static void adaptHomeFilter(final Activity pActivity, View pView,
			View.OnClickListener clicklistener) {
		FooterHelper.initHome(pActivity, pView);
	}

	/**
	 * Expects the layout to hold button_around, button_impression, button_maps and button_wellatix.
	 * No home button is wired here.
	 */
	public static void adaptAll(final Activity pActivity, View pView) {
		FooterHelper.initAround(pActivity, pView);
		FooterHelper.initImpression(pActivity, pView);
		FooterHelper.initPoiMap(pActivity, pView);
		FooterHelper.initInfo(pActivity, pView);
	}

	/**
	 * No item is passed, so initPoiMap keeps the map button visible and a click opens the map
	 * footer item.
	 */
	public static void adaptMap(final Activity pActivity, View pView) {
		FooterHelper.initHome(pActivity, pView);
		FooterHelper.initPoiMap(pActivity, pView);
	}

	/**
	 * The map button is shown only when the search adapter has geo items, and a click sends those
	 * items to the near-me map.
	 */
	public static void adaptMap(final Activity pActivity, View pView, MenuScreenSearchLocationAdapter pSearchResultsAdapter) {
		FooterHelper.initHome(pActivity, pView);
		FooterHelper.initSearchResultPoiMapList(pActivity, pView, pSearchResultsAdapter);
	}

	/**
	 * The map button follows the display context's geo items, and a click opens the map for the
	 * context's source item.
	 */
	public static void adaptMap(final Activity pActivity, View pView, DisplayContext pDisplayContext) {
		FooterHelper.initHome(pActivity, pView);
		FooterHelper.initPoiMapList(pActivity, pView, pDisplayContext);
	}

	/**
	 * The map button is hidden when the given item has no location; a null item leaves it shown.
	 */
	public static void adaptMap(final Activity pActivity, View pView, TravelItem pTravelItem) {
		FooterHelper.initHome(pActivity, pView);
		FooterHelper.initPoiMap(pActivity, pView, pTravelItem);
	}

	/**
	 * Wires the home button only. The near-me map button is bound separately through
	 * initNearMeMap, which needs the list and filter state.
	 */
	public static void adaptNearMeMap(final Activity pActivity, View pView) {
		FooterHelper.initHome(pActivity, pView);

	}
	/**
	 * A missing button_home is tolerated here, unlike the other init methods, which call
	 * setOnClickListener on their button without a null check.
	 */
	private static void initHome(final Activity pActivity, View pView) {
		View aHome = pView.findViewById(R.id.button_home);
		if (aHome != null) {
			View.OnClickListener aHomeListener = new View.OnClickListener() {

				@Override
				public void onClick(View pV) {
					FooterHelper.showHome(pActivity);
				}
			};

			aHome.setOnClickListener(aHomeListener);
		}
	}

	private static void initAround(final Activity pActivity, View pView) {
		View aAround = pView.findViewById(R.id.button_around);
		// button_around must be in pView, since the result of findViewById is used directly.
		aAround.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				FooterHelper.showAround(pActivity);
			}
		});
	}

	private static void initImpression(final Activity pActivity, View pView) {
		View aImpression = pView.findViewById(R.id.button_impression);
		aImpression.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				FooterHelper.showImpression(pActivity);
			}
		});
	}

	/**
	 * Delegates with a null item, which keeps the map button visible and makes a click fall back
	 * to the map footer item.
	 */
	private static void initPoiMap(final Activity pActivity, View pView) {
		FooterHelper.initPoiMap(pActivity, pView, null);
	}

	/**
	 * The click listener is set even when the button is hidden, and a click uses the item captured
	 * here.
	 */
	private static void initPoiMap(final Activity pActivity, View pView, final TravelItem pTravelItem) {
		View aPoiMap = pView.findViewById(R.id.button_maps);
		if (pTravelItem == null || pTravelItem.hasLocation()) {
			aPoiMap.setVisibility(View.VISIBLE);
		} else {
			aPoiMap.setVisibility(View.GONE);
			// getIdentifier returns 0 when the app has no id named button_maps_frame. The
			// enclosing frame is therefore hidden only if that id exists and is found inside
			// pView.
			int aIdentifierFrame = pActivity.getResources().getIdentifier("button_maps_frame", "id", pActivity.getPackageName());
			Log.d("initPoiMapList", "initPoiMapList "+aIdentifierFrame );
			if (aIdentifierFrame != 0) {
				View aPoiMapFrame = pView.findViewById(aIdentifierFrame);
				if (aPoiMapFrame != null) {
					aPoiMapFrame.setVisibility(View.GONE);
				}
			}
		}

		aPoiMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				FooterHelper.showPoiMap(pActivity, pTravelItem);
			}
		});
	}

	/**
	 * A null or empty getGeoItems list hides the button and, if present, its frame. A click still
	 * passes the whole display context, not the geo list.
	 */
	private static void initPoiMapList(final Activity pActivity, View pView, final DisplayContext pDisplayContext) {
		View aPoiMap = pView.findViewById(R.id.button_maps);

		List<TravelItem> aTravelItems = pDisplayContext.getGeoItems();

		if (aTravelItems != null && aTravelItems.size() > 0) {
			aPoiMap.setVisibility(View.VISIBLE);
		} else {
			aPoiMap.setVisibility(View.GONE);
			int aIdentifierFrame = pActivity.getResources().getIdentifier("button_maps_frame", "id", pActivity.getPackageName());
			Log.d("initPoiMapList", "initPoiMapList "+aIdentifierFrame );
			if (aIdentifierFrame != 0) {
				View aPoiMapFrame = pView.findViewById(aIdentifierFrame);
				if (aPoiMapFrame != null) {
					aPoiMapFrame.setVisibility(View.GONE);
				}
			}
		}

		aPoiMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				FooterHelper.showPoiMap(pActivity, pDisplayContext);
			}
		});
	}

	/**
	 * Unlike the other map inits, only the button itself is hidden when there are no geo items;
	 * any button_maps_frame keeps its visibility.
	 */
	private static void initSearchResultPoiMapList(final Activity pActivity, View pView, final MenuScreenSearchLocationAdapter pSearchResultsAdapter) {
		View aPoiMap = pView.findViewById(R.id.button_maps);

		List<TravelItem> aTravelItems = pSearchResultsAdapter.getGeoTravelItems();

		if (aTravelItems != null && aTravelItems.size() > 0) {
			aPoiMap.setVisibility(View.VISIBLE);
		} else {
			aPoiMap.setVisibility(View.GONE);
		}

		aPoiMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				FooterHelper.showPoiMap(pActivity,pSearchResultsAdapter);
			}
		});
	}

	/**
	 * All arguments are captured and read at click time, so later changes to the contents of
	 * filterSet or selectMapping are seen by the click. No clicked item is passed, so the
	 * six-argument showNearMeMap is used, which always starts an activity.
	 */
	public static void initNearMeMap(final Activity pActivity, View pView, final TravelItem pTravelItem, final AbstractLocationAwareAdapter pListAdapter, final boolean all,final boolean[] filterSet,final Vector<Integer> selectMapping) {
		View aPoiMap = pView.findViewById(R.id.button_maps);
		aPoiMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				FooterHelper.showNearMeMap(pActivity, pTravelItem, pListAdapter,all,filterSet,selectMapping);
			}
		});
	}

	/**
	 * A click shows the author entry read from R.raw.author.
	 */
	private static void initInfo(final Activity pActivity, View pView) {
		View aInfo = pView.findViewById(R.id.button_wellatix);
		aInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				FooterHelper.showWellatixInfo(pActivity);
			}
		});
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes the activities above the start activity when it is already in
	 * the task, so Home goes back to it rather than stacking a new copy.
	 */
	public static void showHome(final Activity pActivity) {
		Intent aIntent = new Intent(pActivity.getApplicationContext(), MenuHelper.getStartActivity(pActivity));
		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String classNameforIntent;

		// Resolve the start activity inside this app's own package
		try {
			// The substring starts at the last '.', so it keeps the dot: for p.q.StartActivity in
			// app package r.s the class becomes r.s.StartActivity. Any exception here is ignored
			// and the intent keeps its first class.
			classNameforIntent = aIntent.getComponent()
					.getClassName()
					.substring(
							aIntent.getComponent().getClassName()
									.lastIndexOf("."));
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()
					+ classNameforIntent);
		} catch (Exception e) {
		}

		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			// If this start fails, the rewrite is applied again and the start is retried. A second
			// failure falls back to a fresh intent for the start activity without the clear-top
			// flag, and a failure there reaches the caller.
			classNameforIntent = aIntent.getComponent()
					.getClassName()
					.substring(
							aIntent.getComponent().getClassName()
									.lastIndexOf("."));
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName()
					+ classNameforIntent);
			try {
				pActivity.startActivity(aIntent);
			} catch (Exception e1) {
				e.printStackTrace();
				Log.e("LIB","showHome , error, use default");
				Intent defaultIntent=new Intent(pActivity.getApplicationContext(), MenuHelper.getStartActivity(pActivity));
				pActivity.startActivity(defaultIntent);
				
			}

		}

	}

	/**
	 * The near-me footer item is null if tabbar_menu has none or could not be read, and the extra
	 * is then null.
	 */
	public static void showAround(final Activity pActivity) {
		TravelItem aTravelItem = FooterHelper.getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		Intent aIntent = new Intent(pActivity.getApplicationContext(), AroundRadiusActivity.class);

		aIntent.putExtra("tlc.travelitem", aTravelItem);

			// On failure the target's simple class name is moved into this app's package, so
			// p.q.AroundRadiusActivity becomes r.s.AroundRadiusActivity for app package r.s. If
			// that start also fails, the exception reaches the caller.
			try {
				pActivity.startActivity(aIntent);
			} catch (Exception e) {
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(pActivity.getPackageName(),
						pActivity.getPackageName() + classNameforIntent);
				pActivity.startActivity(aIntent);
			}
	}

	/**
	 * Same start-and-retry pattern as showAround, with no extras.
	 */
	public static void showImpression(final Activity pActivity) {
		Intent aIntent = new Intent(pActivity.getApplicationContext(), ImpressionOverviewActivity.class);

			try {
				pActivity.startActivity(aIntent);
			} catch (Exception e) {
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(pActivity.getPackageName(),
						pActivity.getPackageName() + classNameforIntent);
				pActivity.startActivity(aIntent);
			}
	}

	/**
	 * A null item falls back to the map footer item from tabbar_menu.
	 */
	public static void showPoiMap(final Activity pActivity, final TravelItem pTravelItem) {
		TravelItem aTravelItem = pTravelItem;
		if (aTravelItem == null) {
			aTravelItem = FooterHelper.getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivity.class);
		// R.string.map_type picks the screen. offline always takes the offline class, online takes
		// it only when isOffmap finds content, and any other value keeps the online class. Because
		// of short-circuiting, isOffmap rereads its content only when map_type is online, but then
		// on every call.
		if (pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity)))
			aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivityOffline.class);
		
		aIntent.putExtra("tlc.travelitem", aTravelItem);

			try {
				pActivity.startActivity(aIntent);
			} catch (Exception e) {
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(pActivity.getPackageName(),
						pActivity.getPackageName() + classNameforIntent);
				pActivity.startActivity(aIntent);
			}
	}

	/**
	 * Sends the display context's source item, or the map footer item if it has none. The
	 * context's geo items are not passed.
	 */
	public static void showPoiMap(final Activity pActivity, final DisplayContext pDisplayContext) {
		TravelItem aTravelItem = pDisplayContext.getmSourceTravelItem();
		if (aTravelItem == null) {
			aTravelItem = FooterHelper.getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivity.class);
		if (pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity)))
			aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivityOffline.class);
		
		aIntent.putExtra("tlc.travelitem", aTravelItem);

		try {
			pActivity.startActivity(aIntent);
		} catch (Exception e) {
			String classNameforIntent = aIntent.getComponent()
					.getClassName()
					.substring(
							aIntent.getComponent().getClassName()
									.lastIndexOf("."));
			aIntent.setClassName(pActivity.getPackageName(),
					pActivity.getPackageName() + classNameforIntent);
			pActivity.startActivity(aIntent);
		}
		
		
	}

	/**
	 * Opens the near-me map rather than the POI map, with the near-me footer item and every geo
	 * search result as a separate extra.
	 */
	public static void showPoiMap(final Activity pActivity, final MenuScreenSearchLocationAdapter pSearchResultsAdapter) {
	
		Log.d("showPoiMap","showPoiMap showPoiMap(Activity pActivity, MenuScreenSearchAdapter pSearchResultsAdapter)");
		TravelItem aTravelItem = FooterHelper.getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
			
		Intent aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivity.class);
			if (pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity)))
				aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivityOffline.class);
		Log.d("showPoiMap","showPoiMap "+aTravelItem );
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		// The count goes under "Anzahl" and the items under List0, List1 and so on; with two
		// results the keys are List0 and List1. "all" is false, as in showNearMeMap, where false
		// is the case that sends the list.
		aIntent.putExtra("Anzahl", pSearchResultsAdapter.getGeoTravelItems().size());
		aIntent.putExtra("all", false);
			int i=0;
			for(TravelItem aListItem :  pSearchResultsAdapter.getGeoTravelItems()){
				Log.d("uebergabe", "List"+i+":"+aListItem.getHeadline());
				aIntent.putExtra("List"+i,aListItem);
				i++;		
			}
			try {
				pActivity.startActivity(aIntent);
			} catch (Exception e) {
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(pActivity.getPackageName(),
						pActivity.getPackageName() + classNameforIntent);
				pActivity.startActivity(aIntent);
			}
	}
	/**
	 * On a tablet the intent built here is handed to a map fragment placed in R.id.detailview
	 * instead of being started. clickedItem, when set, is given to the fragment as the item to
	 * zoom to.
	 */
	public static void showNearMeMap(final Activity pActivity, final TravelItem pTravelItem, final AbstractLocationAwareAdapter pListAdapter, final boolean all,final boolean[] filterSet,final Vector<Integer> select, final TravelItem clickedItem) {
		TravelItem aTravelItem = pTravelItem;
		if (aTravelItem == null) {
			aTravelItem = FooterHelper.getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivity.class);
		if (pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity)))
			aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivityOffline.class);
		// The copy gets the filtered contents, so the item passed in keeps all of its own. With no
		// item at all (the footer has no near-me entry) none is sent.
		TravelItem travelItemChangedContent=aTravelItem == null ? null : (TravelItem) aTravelItem.clone();
		// Keep unmapped contents and those whose filter entry is enabled
		Vector<String> tmpContent=new Vector<String>();
		// Example: contents [a, b, c], select [2, 0] and filterSet [false, true]. Index 0 sits at
		// position 1, and filterSet[1] is true, so a is kept. Index 1 is not in select, so b is
		// kept. Index 2 sits at position 0, which is false, so c is dropped, giving [a, b].
		for(int i=0;aTravelItem != null && i<aTravelItem.getContents().length;i++){
			if (select.indexOf(i) == -1 || filterSet[select.indexOf(i)]) {
				tmpContent.add(aTravelItem.getContents()[i]);			
			}
		}
		// If nothing is kept, the contents become an empty array.
		if (travelItemChangedContent != null)
			travelItemChangedContent.setContents(tmpContent.toArray(new String[0]));
		
		aIntent.putExtra("tlc.travelitem", travelItemChangedContent);
		// The count is the adapter size even when all is true and no List extras are added.
		aIntent.putExtra("Anzahl", pListAdapter.getmTravelItems().size());
		aIntent.putExtra("all", all );
		int i=0;
		if(!all)
			for(TravelItem aListItem :  pListAdapter.getmTravelItems()){
				Log.d("uebergabe", "List"+i+":"+aListItem.getHeadline());
				aIntent.putExtra("List"+i,aListItem);
				i++;		
			}
			try {
				// TabletHelper.isOffline, not map_type, chooses the fragment here. The intent's
				// class chosen above matters only when an activity is started.
				if(TabletHelper.isTablet(pActivity)){
					if(!TabletHelper.isOffline(pActivity)){
						FragmentTransaction trans;
						AroundRadiusOnlineMapFragment frag=new AroundRadiusOnlineMapFragment();
						frag.setIntent(aIntent);
						if(clickedItem!=null){
							frag.setItemToZoom(clickedItem);
						}
						// pActivity must be a FragmentActivity. A ClassCastException here is
						// caught below, which then starts the activity under the rewritten class
						// name instead.
						FragmentActivity factivity = (FragmentActivity) pActivity;
						trans = factivity.getSupportFragmentManager().beginTransaction();
						// Only the online fragment is tagged "map"; both replace whatever
						// R.id.detailview holds.
						trans.replace(R.id.detailview, frag, "map").commit();
					}else{
						FragmentTransaction trans;
						AroundRadiusOfflineMapFragment frag=new AroundRadiusOfflineMapFragment();
						frag.setIntent(aIntent);
						if(clickedItem!=null){
							frag.setItemToZoom(clickedItem);
							Log.d("Footerhelper","clickedItem :"+clickedItem.getHeadline());
						}else
							Log.d("Footerhelper","clickedItem is null");
						FragmentActivity factivity = (FragmentActivity) pActivity;
						trans = factivity.getSupportFragmentManager().beginTransaction();
						trans.replace(R.id.detailview, frag).commit();
						
					}
					
				}else
					pActivity.startActivity(aIntent);
			} catch (Exception e) {
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(pActivity.getPackageName(),
						pActivity.getPackageName() + classNameforIntent);
				pActivity.startActivity(aIntent);
			}
	}	
	/**
	 * Phone variant of the method above: same filtering and extras, no clicked item, and it always
	 * starts an activity.
	 */
	public static void showNearMeMap(final Activity pActivity, final TravelItem pTravelItem, final AbstractLocationAwareAdapter pListAdapter, final boolean all,final boolean[] filterSet,final Vector<Integer> select) {
		TravelItem aTravelItem = pTravelItem;
		if (aTravelItem == null) {
			aTravelItem = FooterHelper.getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		}
		Intent aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivity.class);
		if (pActivity.getString(R.string.map_type).equals("offline")||(pActivity.getString(R.string.map_type).equals("online")&&isOffmap(pActivity)))
			aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivityOffline.class);
		TravelItem travelItemChangedContent=aTravelItem == null ? null : (TravelItem) aTravelItem.clone();
		Vector<String> tmpContent=new Vector<String>();
		for(int i=0;aTravelItem != null && i<aTravelItem.getContents().length;i++){
			if (select.indexOf(i) == -1 || filterSet[select.indexOf(i)]) {
				tmpContent.add(aTravelItem.getContents()[i]);			
			}
		}
		if (travelItemChangedContent != null)
			travelItemChangedContent.setContents(tmpContent.toArray(new String[0]));
		
		aIntent.putExtra("tlc.travelitem", travelItemChangedContent);
		aIntent.putExtra("Anzahl", pListAdapter.getmTravelItems().size());
		aIntent.putExtra("all", all );
		int i=0;
		if(!all)
			for(TravelItem aListItem :  pListAdapter.getmTravelItems()){
				Log.d("uebergabe", "List"+i+":"+aListItem.getHeadline());
				aIntent.putExtra("List"+i,aListItem);
				i++;		
			}
			try {
				pActivity.startActivity(aIntent);
			} catch (Exception e) {
				String classNameforIntent = aIntent.getComponent()
						.getClassName()
						.substring(
								aIntent.getComponent().getClassName()
										.lastIndexOf("."));
				aIntent.setClassName(pActivity.getPackageName(),
						pActivity.getPackageName() + classNameforIntent);
				pActivity.startActivity(aIntent);
			}
	}	
	/**
	 * Shows the first item of R.raw.author in the detail screen, titled with
	 * R.string.m_desc_wellatix. A file with no items opens nothing.
	 */
	public static void showWellatixInfo(final Activity pActivity) {
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.author, null);
			if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
				TravelItem aTravelItem = aTravelContent.getTravelItems().get(0);
				Intent aIntent = new Intent(pActivity.getApplicationContext(), TravelDetailActivity.class);
				aIntent.putExtra("tlc.travelitem", aTravelItem);
				aIntent.putExtra("tlc.title", pActivity.getResources().getString(R.string.m_desc_wellatix));

				try {
					pActivity.startActivity(aIntent);
				} catch (Exception e) {
					String classNameforIntent = aIntent.getComponent()
							.getClassName()
							.substring(
									aIntent.getComponent().getClassName()
											.lastIndexOf("."));
					aIntent.setClassName(pActivity.getPackageName(),
							pActivity.getPackageName() + classNameforIntent);
					pActivity.startActivity(aIntent);
				}
			}
		} catch (Exception e) {
			// Any exception, including one from the fallback start above, ends here and is only
			// logged.
			Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.author, e);
		}
	}

	/**
	 * Returns the first cached footer item whose screentype names pScreenType, or null when the
	 * list is missing or has no match. ScreenType.valueOf throws IllegalArgumentException for a
	 * screentype that is not a constant name, which ends the search and reaches the caller.
	 */
	private static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
		if (mFooterItems == null) {
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
					mFooterItems = aTravelContent.getTravelItems();
				}
			} catch (Exception e) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
			}
		}
		TravelItem aTravelItem = null;
		if (mFooterItems != null)
		for (TravelItem aFooterItem : mFooterItems) {
			ScreenType aScreenType = ScreenType.valueOf(aFooterItem.getScreentype());
			if (pScreenType == aScreenType) {
				aTravelItem = aFooterItem;
				break;
			}
		}
		return aTravelItem;
	}
	/**
	 * Fills up to four ImageButtons, button_1 to button_4, with the icons and targets of the first
	 * four footer items in order. Further items are looped over but match no case.
	 */
	public static void initAllInTLC(final Activity pActivity, View pView) {
		if (FooterHelper.mFooterItems == null) {
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.tabbar_menu, null);
				if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0) {
					FooterHelper.mFooterItems = aTravelContent.getTravelItems();
				}
			} catch (Exception e) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
			}
		}
		// i is one-based to match the button ids: item 0 goes to button_1 with index 0, and item 3
		// goes to button_4 with index 3.
		int i=1;
		if (FooterHelper.mFooterItems != null)
		for (TravelItem aFooterItem : FooterHelper.mFooterItems) {
			switch(i){
				case 1: {
					ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_1);
					Log.d("icon"," "+aFooterItem.getImage());
					// The icon name is looked up as a drawable at runtime. getIdentifier returns 0
					// when no drawable has that name, and getDrawable then throws
					// Resources.NotFoundException.
					int aIdentifier = pActivity.getApplicationContext().getResources().getIdentifier(aFooterItem.getIcon(), "drawable", pActivity.getPackageName());
					aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));

					View.OnClickListener aButtonListener = new View.OnClickListener() {
						@Override
						public void onClick(View pV) {
							FooterHelper.showfromTravelItemContext(pActivity, 0);
						}
					};
					aButton.setOnClickListener(aButtonListener);
					break;
				}
				case 2: {
					ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_2);
					int aIdentifier = pActivity.getApplicationContext().getResources().getIdentifier(aFooterItem.getIcon(), "drawable", pActivity.getPackageName());
					aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));

					View.OnClickListener aButtonListener = new View.OnClickListener() {
						@Override
						public void onClick(View pV) {
							FooterHelper.showfromTravelItemContext(pActivity, 1);
						}
					};
					aButton.setOnClickListener(aButtonListener);
					break;
				}
				case 3: {
					ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_3);
					int aIdentifier = pActivity.getApplicationContext().getResources().getIdentifier(aFooterItem.getIcon(), "drawable", pActivity.getPackageName());
					aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));

					View.OnClickListener aButtonListener = new View.OnClickListener() {
						@Override
						public void onClick(View pV) {
							FooterHelper.showfromTravelItemContext(pActivity, 2);
						}
					};
					aButton.setOnClickListener(aButtonListener);
					break;
				}
				case 4: {
					ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_4);
					int aIdentifier = pActivity.getApplicationContext().getResources().getIdentifier(aFooterItem.getIcon(), "drawable", pActivity.getPackageName());
					aButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));

					View.OnClickListener aButtonListener = new View.OnClickListener() {
						@Override
						public void onClick(View pV) {
							FooterHelper.showfromTravelItemContext(pActivity, 3);
						}
					};
					aButton.setOnClickListener(aButtonListener);
					break;
				}
			}
			i++;
		}
	}
	/**
	 * i indexes the cached footer list, so mFooterItems must already hold at least i+1 items, as
	 * it does when initAllInTLC bound the calling button. Near-me items open the around screen
	 * directly, and all other items get their Intent from DisplayController.handle.
	 */
	public static void showfromTravelItemContext(final Activity pActivity,
			int i) {
		if(ScreenType.valueOf( mFooterItems.get(i).getScreentype())==ScreenType.valueOf("menu_screen_nearme")){
				Intent aIntent = new Intent(pActivity.getApplicationContext(), AroundRadiusActivity.class);
				Log.d("test"," "+mFooterItems.get(i).getContents()[0]);
				aIntent.putExtra("tlc.travelitem", mFooterItems.get(i));
					try {
						pActivity.startActivity(aIntent);
					} catch (Exception e) {
						String classNameforIntent = aIntent.getComponent()
								.getClassName()
								.substring(
										aIntent.getComponent().getClassName()
												.lastIndexOf("."));
						aIntent.setClassName(pActivity.getPackageName(),
								pActivity.getPackageName() + classNameforIntent);
						pActivity.startActivity(aIntent);
					}
				
		}else{
			try {
				// Up to three starts are tried: the Intent as given, then its simple class name in
				// this app's package, then the same name in a sibling package whose last segment
				// is replaced by ttg. Only the third failure is logged, and an exception from
				// handle itself is printed.
				Intent aIntent = DisplayController.handle(
						pActivity.getApplicationContext(), mFooterItems.get(i));

				try {
					pActivity.startActivity(aIntent);
				} catch (Exception e1) {
					try {
						String classNameforIntent = aIntent.getComponent()
								.getClassName()
								.substring(
										aIntent.getComponent().getClassName()
												.lastIndexOf("."));
						aIntent.setClassName(pActivity.getPackageName(),
								pActivity.getPackageName() + classNameforIntent);
						pActivity.startActivity(aIntent);

					} catch (Exception e2) {
						// Last resort: the sibling "ttg" package of this app
						try {
							String classNameforIntent = aIntent.getComponent()
									.getClassName()
									.substring(
											aIntent.getComponent()
													.getClassName()
													.lastIndexOf("."));
							// Example: for app package a.b.c and class x.y.DetailActivity the
							// class becomes a.b.ttg.DetailActivity, while the component's package
							// stays a.b.c.
							aIntent.setClassName(pActivity.getPackageName(),
									pActivity
											.getPackageName()
											.substring(
													0,
													pActivity.getPackageName()
													.lastIndexOf(
															'.') + 1)
															+ "ttg"
															+ classNameforIntent);
							pActivity.startActivity(aIntent);

						} catch (Exception e3) {
							try {
								Log.e(pActivity.getClass().getName(), "failed",
										e3);
							} catch (Exception e4) {
								e4.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}
		
		
	}
	/**
	 * True only when reading the content named isOffmap through the activity yields at least one
	 * item. A null result, an empty list or a failed read all give false.
	 */
	private static boolean isOffmap(Activity pActivity) {
		TravelContent aTravelContent;
		boolean offmap=false;
		try {
			aTravelContent = TravelContentRepository.readContent(pActivity, "isOffmap");
			if(aTravelContent!=null&&aTravelContent.getTravelItems()!=null&&aTravelContent.getTravelItems().size()!=0){
				offmap=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offmap;
		
	}
}
