/*
 * Maps a TravelItem to the Intent that opens its screen. handle first offers the item to the
 * optional ProjectDisplayController in the static subController field, and any non-null result
 * from it wins. Otherwise the item's screen type string, parsed with ScreenType.valueOf, selects a
 * target activity through a chain of checks, and on tablets setClass swaps in a fragment or dialog
 * variant while keeping the extras already added. Screen types the first group does not match get
 * their DisplayContext loaded and either get a dedicated screen or fall through to analyze, whose
 * Rule decides what the detail or sort screen receives. Tab bar items are read from the
 * tabbar_menu raw resource and kept in a static list once a non-empty read succeeds.
 */
package com.wellatix.android.guide.tlc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.wellatix.android.guide.ArTmActivity;
import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.FeedbackActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.MenuScreenOnlineActivity;
import com.wellatix.android.guide.MessungActivityOffline;
import com.wellatix.android.guide.MyGuideListActivity;
import com.wellatix.android.guide.NewsletterActivity;
import com.wellatix.android.guide.OfflineVectorSettingsActivity;
import com.wellatix.android.guide.OtherTravelGuidesActivity;
import com.wellatix.android.guide.PlanActivity;
import com.wellatix.android.guide.PoiMapActivity;
import com.wellatix.android.guide.PoiMapActivityOffline;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.RecommendActivity;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.SearchFormularActivity;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelDetailListActivity;
import com.wellatix.android.guide.TravelMenuDateActivity;
import com.wellatix.android.guide.TravelMenuSortActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.WebActivity;
import com.wellatix.android.guide.WetterActivity;
import com.wellatix.android.guide.dialogs.FeedbackActivity_Dialog;
import com.wellatix.android.guide.dialogs.MenuScreenOnlineActivity_Dialog;
import com.wellatix.android.guide.dialogs.OfflineVectorSettingsDialogActivity;
import com.wellatix.android.guide.dialogs.RecommendActivity_Dialog;
import com.wellatix.android.guide.dialogs.WetterActivity_Dialog;
import com.wellatix.android.guide.fragments.AroundRadiusFragmentActivity;
import com.wellatix.android.guide.fragments.PoiMapFragmentActivity;
import com.wellatix.android.guide.fragments.WatchlistFragmentActivity;
import com.wellatix.android.guide.helper.TabletHelper;

import java.util.List;

import junit.framework.Assert;

public class DisplayController {
	
	/**
	 * Stays null until getFooterItem reads a non-empty tabbar_menu. Because it is public and
	 * static, other code can set or clear it, and getFooterItem then searches whatever list is
	 * present.
	 */
	public static List<TravelItem> mFooterItems;

	/**
	 * Result of analyze for items that reach the last fallback. Each constant picks the item or
	 * context attached to the TravelDetailActivity intent, or retargets the intent to the sort
	 * menu.
	 */
	private static enum Rule{
		MENU_INTRO,MENU_ONE,MENU_MORE,DETAIL,MENU_INTRO_ONE_SKIP_LIST;
	}
	
	/**
	 * Project hook consulted before any built-in routing. When it is null, only the rules in
	 * handle apply.
	 */
	public static ProjectDisplayController subController;
	
	/**
	 * Same as the three-argument form with a null activity.
	 */
	public static Intent handle(Context pContext, TravelItem pTravelItem) throws Exception{
		return handle(null, pContext, pTravelItem);
	}
	
	/**
	 * A null screen type skips every named case and ends in rule-based routing, so that path
	 * always yields an intent. A screen type string that is not a ScreenType constant makes
	 * valueOf throw IllegalArgumentException out of this method.
	 */
	public static Intent handle(Activity pActivity, Context pContext, TravelItem pTravelItem) throws Exception {
		
		if (pTravelItem.getHeadline() != null)
			Log.d("DisplayController", "handle " + pTravelItem.getHeadline());
		// Ask subcontroller first -----------------------
		if (subController !=null){
			// The sub-controller receives only the context and the item, not the activity.
			Intent subIntent = subController.handle(pContext, pTravelItem);
			if (subIntent != null){
				Log.d("subIntent", "found valid intend from subController " + subController.getClass().getPackage());
				return subIntent;
			}
		}
		
		// default behavior ------------------------------
		Intent aIntent = null;
		Assert.assertNotNull("traveitem must not be null",pTravelItem);	
		
		// Built for every default route, but its content is loaded only in the search-form branch
		// and in the final else. The watchlist branch attaches it without calling loadContent.
		DisplayContext aDisplayContext = new DisplayContext(pTravelItem);
		
		// Both spellings of the favorite screen type open the watchlist.
		if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_favorit 
				  ||ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_favorite)){
			aIntent = new Intent(pContext, WatchlistActivity.class);
			aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			if(TabletHelper.isTablet(pContext)){
			   aIntent.setClass(pContext, WatchlistFragmentActivity.class);
			}     
		} else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_language)){
			  // These system actions carry no component and no extras, so the item itself is not
			  // passed on.
			  aIntent = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
		} 
		else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search)){
			  aIntent = new Intent(Intent.ACTION_SEARCH);
		} else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search_formular)){
			aIntent = new Intent(pContext, SearchFormularActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);
			try{
				// A load failure is swallowed, so the form still opens with the context in
				// whatever state loadContent left it.
				aDisplayContext.loadContent(pContext);
			}catch(Exception e){
				
			}
			aIntent.putExtra("tlc.displaycontext", aDisplayContext);
    	} else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web 
				  ||ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_tabbar_hidden)){
			// The item's content string is used as the URI and handed to whatever app handles
			// ACTION_VIEW.
			aIntent = new Intent(Intent.ACTION_VIEW);
       		aIntent.setData(Uri.parse(pTravelItem.getContent()));
    	} else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_web_intern)){
			// Opens the same URI in the app's own web screen and also passes the item.
			aIntent = new Intent(pContext, WebActivity.class);
			aIntent.setData(Uri.parse(pTravelItem.getContent()));
			aIntent.putExtra("tlc.travelitem", pTravelItem);
    	} else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nl)){
			aIntent = new Intent(pContext, NewsletterActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);
    	} else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map)){
			// PoiMapActivity stays the choice only when map_type is neither "offline" nor
			// "online". With "online", an isOffmap content file switches to the offline map. On a
			// tablet, setClass replaces whichever map class was chosen with
			// PoiMapFragmentActivity.
			aIntent = new Intent(pContext, PoiMapActivity.class);
			if(pContext.getString(R.string.map_type).equals("offline")){
				aIntent = new Intent(pContext, PoiMapActivityOffline.class);
			} else if(pContext.getString(R.string.map_type).equals("online")){
				if(isOffmap(pContext)){
					aIntent = new Intent(pContext, PoiMapActivityOffline.class);
				}else{
					aIntent = new Intent(pContext, PoiMapActivity.class);
				}
			}
			aIntent.putExtra("tlc.travelitem", pTravelItem);
			if(TabletHelper.isTablet(pContext)){
			  aIntent.setClass(pContext, PoiMapFragmentActivity.class);
			} 
    	} else if(pTravelItem.getScreentype() != null  
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nearme)){
			// The intent carries the tab bar's nearme entry rather than the tapped item. That
			// extra is null when tabbar_menu has no matching entry.
			TravelItem aTravelItem = getFooterItem(pContext.getResources(), ScreenType.menu_screen_nearme);		
    		aIntent = new Intent(pContext.getApplicationContext(), AroundRadiusActivity.class);
    		if(TabletHelper.isTablet(pContext)){
     			  aIntent.setClass(pContext, AroundRadiusFragmentActivity.class);
     			} 
			aIntent.putExtra("tlc.travelitem", aTravelItem);
    	} else if(pTravelItem.getScreentype() != null  
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_impressionen
				    ||ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.tabbar_screen_4)){
			// Impressions and the fourth tab bar screen share the overview screen, which gets no
			// extras.
			aIntent = new Intent(pContext, ImpressionOverviewActivity.class);
    	} else if(pTravelItem.getScreentype() != null  
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_ar)){
			// The AR screen also receives the nearme tab bar entry, not the tapped item.
			TravelItem aTravelItem = getFooterItem(pContext.getResources(), ScreenType.menu_screen_nearme);		
    		aIntent = new Intent(pContext.getApplicationContext(), ArTmActivity.class);
			aIntent.putExtra("tlc.travelitem", aTravelItem);
    	}else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_recommend)){
    		// On tablets this opens as a dialog activity. The feedback branch below does the same.
    		aIntent = new Intent(pContext, RecommendActivity.class);
    		if(TabletHelper.isTablet(pContext)){
      			  aIntent.setClass(pContext, RecommendActivity_Dialog.class);
      			}   		
		}else if(pTravelItem.getScreentype() != null 
				&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_feedback)){
    		aIntent = new Intent(pContext, FeedbackActivity.class);
    		if(TabletHelper.isTablet(pContext)){
      			  aIntent.setClass(pContext, FeedbackActivity_Dialog.class);
      			}    		
		}else if (pTravelItem.getScreentype() != null 
				&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_plan
					&& pTravelItem.getContent()==null
         && pTravelItem.getImage() != null){
			// Applies only to a plan item that has an image and no content. A plan item with
			// content fails this check and goes on to the rule-based routing in the else branch.
			aIntent = new Intent(pContext, PlanActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);	
		} else {
			try{
				// Content is loaded for every remaining screen type before the checks below. A
				// failure is ignored, and routing continues with the context as it stands.
				aDisplayContext.loadContent(pContext);
			}catch(Exception e){
				
			}
			//Analyze the context and show the correct screen
			if (pTravelItem.getScreentype() != null 
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_wetter){
				aIntent = new Intent(pContext, WetterActivity.class);
				if(TabletHelper.isTablet(pContext)){
	       			  aIntent.setClass(pContext, WetterActivity_Dialog.class);
	       			}			
				// The title comes from the headline here, while the online menu below uses the
				// category instead.
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			} 
			else if (pTravelItem.getScreentype() != null && ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_online){
				Log.d("TDG", "menu_screen_online "+pTravelItem);
				aIntent = new Intent(pContext, MenuScreenOnlineActivity.class);	
				if(TabletHelper.isTablet(pContext)){
	      			  aIntent.setClass(pContext, MenuScreenOnlineActivity_Dialog.class);
	      			}
				aIntent.putExtra("tlc.title", pTravelItem.getCat());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
				aIntent.putExtra("tlc.travelitem", pTravelItem);
			} else if (pTravelItem.getScreentype() != null 
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_more_destinations){
				aIntent = new Intent(pContext, OtherTravelGuidesActivity.class);
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);		
			} else if (pTravelItem.getScreentype() != null 
					&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.detaillistscreen
					    || ScreenType.valueOf(pTravelItem.getScreentype())== ScreenType.menu_screen_map_tour)){
				// The detail list and the map tour share one list screen, which gets the item but
				// not the context.
				aIntent = new Intent(pContext, TravelDetailListActivity.class);
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.travelitem", pTravelItem);
			} else if (pTravelItem.getScreentype() != null 
					&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_my_guide
					    || ScreenType.valueOf(pTravelItem.getScreentype())== ScreenType.menu_screen_new_item)){
				aIntent = new Intent(pContext, MyGuideListActivity.class);
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			} else if (pTravelItem.getScreentype() != null 
					&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map_distance)){
				// The distance screen starts with no extras.
				aIntent = new Intent(pContext, MessungActivityOffline.class);
			} else if (pTravelItem.getScreentype() != null 
					&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_2_date)){
				aIntent = new Intent(pContext, TravelMenuDateActivity.class);
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			}else if (pTravelItem.getScreentype() != null 
					&& (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_routeme_off 
					    || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_scout_off)){
				// Both offline route settings types open the same settings screen, as a dialog on
				// tablets.
				aIntent = new Intent(pContext, OfflineVectorSettingsActivity.class);	
				 if(TabletHelper.isTablet(pContext)){
		      			  aIntent.setClass(pContext, OfflineVectorSettingsDialogActivity.class);
		      			}
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				aIntent.putExtra("tlc.displaycontext", aDisplayContext);
			}
			else {
				// The intent starts as TravelDetailActivity with the headline as title. Only
				// MENU_MORE retargets it with setClass, which keeps the title extra.
				Rule aRule = analyze(aDisplayContext);
                aIntent = new Intent(pContext, TravelDetailActivity.class);		
                Log.d("RULE", "rule: "+aRule+" "+pTravelItem.getHeadline());
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
				switch(aRule){
				case MENU_INTRO:
					aIntent.putExtra("tlc.travelitem", aDisplayContext.getIntroItem());
					break;
				case MENU_ONE:
					aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
					break;
				case MENU_MORE:
					aIntent.setClass(pContext, TravelMenuSortActivity.class);
					aIntent.putExtra("tlc.displaycontext", aDisplayContext);
					break;
				case DETAIL:
					aIntent.putExtra("tlc.travelitem", pTravelItem);
					break;
				case MENU_INTRO_ONE_SKIP_LIST:
					// Copies the intro image onto the single item before that item is attached,
					// which changes the item held by the context.
					changeHeaderImageToTravelItem(aDisplayContext);
					aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
					break;
				}
				
			}			
				
		}	
		
		return aIntent;
	}
	
	/**
	 * Copies only when the intro item has an image and the single item has none, so an existing
	 * image on the single item is kept. Relies on the same non-null intro and single item that
	 * analyze dereferences before choosing this rule.
	 */
	private static void changeHeaderImageToTravelItem(
			DisplayContext aDisplayContext) {
		if(aDisplayContext.getIntroItem().getImage()!=null && aDisplayContext.getOneItem().getImage()==null){
			aDisplayContext.getOneItem().setImage(aDisplayContext.getIntroItem().getImage());
		}		
	}

	/**
	 * Without available content the result is always DETAIL. The checks run in order, so more than
	 * one item gives MENU_MORE whatever the intro. With content but neither one nor several items
	 * and no intro, it also returns DETAIL.
	 */
	private static Rule analyze(DisplayContext pDisplayContext){
		if (pDisplayContext.isContentAvailable()){
			if (pDisplayContext.isOnlyOneItemAvailable() && 
					pDisplayContext.isIntroItemAvailable() && 
					pDisplayContext.getOneItem().getContent() == null && 
					pDisplayContext.getIntroItem().getDescription() == null){
				// Example: one item with null content plus an intro with null description gives
				// this rule, and the detail screen shows that one item.
				return Rule.MENU_INTRO_ONE_SKIP_LIST;
			} else if (pDisplayContext.isMoreThanOneItemAvailable()){
				return Rule.MENU_MORE;
			} else if (pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()){
				// Reached when one item and an intro exist but the skip-list test failed, for
				// instance because the intro has a description. This also lists the item.
				return Rule.MENU_MORE;
			} else if (pDisplayContext.isOnlyOneItemAvailable() && !pDisplayContext.isIntroItemAvailable()){
				return Rule.MENU_ONE;
			} else if (!pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()){
				// Given the earlier checks, this means no single item and not several items, but
				// an intro is present.
				return Rule.MENU_INTRO;
			}
			
		}
		return Rule.DETAIL;
		
	}

	/**
	 * Reads tabbar_menu only while the cache is null and keeps the result only if it is non-empty,
	 * so an empty or failed read is tried again on the next call. Returns the first cached item
	 * whose screen type equals pScreenType, or null. Every item checked before a match needs a
	 * valid ScreenType name: valueOf throws on an unknown name and on null.
	 */
	public static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType){		
		if (mFooterItems == null)
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
			if (aTravelContent != null && aTravelContent.getTravelItems().size() > 0){
				mFooterItems = aTravelContent.getTravelItems();
			}
		} catch (Exception e) {
			Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, e);
		}		
		
		if (mFooterItems != null)
		for (TravelItem aTravelItem : mFooterItems){
			ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
			if (pScreenType == aScreenType){
				return aTravelItem;				
			}
		}
		return null;
		
	}
	
	/**
	 * True only when readContent for "isOffmap" returns content with at least one item. Any
	 * exception is printed and treated as false, which keeps the online map.
	 */
	private static boolean isOffmap(Context pContext) {
		try {
			TravelContent aTravelContent = TravelContentRepository.readContent(pContext,"isOffmap");
			if(aTravelContent!=null && aTravelContent.getTravelItems()!=null && aTravelContent.getTravelItems().size()!=0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		return false;
	}

}
