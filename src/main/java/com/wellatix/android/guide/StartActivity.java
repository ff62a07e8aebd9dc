/*
 * Builds the app's start screen: a list of travel items read from a raw resource, a footer
 * inflated into a stub, and a header image. Tapping a row turns its TravelItem into an Intent
 * through DisplayController and starts it. Entries of type menu_screen_ar first show a one-time
 * info dialog. The options menu opens nearby, impressions, watchlist, search, locale settings and
 * a legal text dialog. The footer items are read once into a static list that every instance
 * shares.
 */
package com.wellatix.android.guide;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatix.android.guide.content.StartAdapter;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.PreferencesHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends ListActivity
	implements AdapterView.OnItemClickListener {

	/**
	 * Text from the "Internet" extra of the starting intent; when present, initList shows it as a
	 * toast.
	 */
	public String internetMessage;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		init();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater aInflater = this.getMenuInflater();
		aInflater.inflate(R.menu.start, menu);
		return true;
	}

	/**
	 * Returns true for each of its own menu ids and leaves any other id to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isTaken = false;

		if (item.getItemId() == R.id.menu_around) {
			showAround();
			isTaken = true;
		}
		else if (item.getItemId() == R.id.menu_impressions) {
			showImpressions();
			isTaken = true;
		}
		else if (item.getItemId() == R.id.menu_watchlist) {
			showWatchlist();
			isTaken = true;
		}
		else if (item.getItemId() == R.id.menu_search) {
			onSearchRequested();
			isTaken = true;
		}
		else if (item.getItemId() == R.id.menu_language) {
			showLocaleSettings();
			isTaken = true;
		}
		else if (item.getItemId() == R.id.menu_legal) {
			// The legal dialog shows the first travel item found in the impressum raw resource.
			showTravelDialog(R.raw.impressum, "m_desc_legal");
			isTaken = true;
		}
		else {
			isTaken = super.onOptionsItemSelected(item);
		}
		return isTaken;
	}

	/**
	 * Read by lookupContext before it asks DisplayController to build an intent.
	 */
	public final Map<TravelItem,Intent> mContextMap = new HashMap<TravelItem,Intent>();

	/**
	 * Stays null when initAdapter fails on the first load, so the list then gets no rows.
	 */
	public ListAdapter mListAdapter;


	/**
	 * The order matters: the layout must be set before initFooter looks up the footer stub, and
	 * the adapter must exist before initList hands it to the ListView.
	 */
	public void init() {
		initProjectDisplayController();

		Bundle aExtras = getIntent().getExtras();
		if (aExtras != null) {
			internetMessage = aExtras.getString("Internet");
		}

  	setContentView(R.layout.main);
  	initFooter();
		initAdapter();
		initList();
		PreferencesHelper.checkOffmapIsValid(this);
	}

	/**
	 * Clears the static subController before the start list is built.
	 */
	public void initProjectDisplayController() {
		DisplayController.subController = null;
	}

	protected void initFooter() {
		ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_home_all_dynamic);
		View aView = aViewStub.inflate();
		FooterHelper.initAllInTLC(this, aView);
	}

	/**
	 * Reads the start links from the main_menu_travel resource and drops the search entry, because
	 * search is reached through the options menu. Any exception is logged and leaves mListAdapter
	 * as it was.
	 */
	protected void initAdapter(){
		List<TravelItem> aStartLinks = Collections.emptyList();
		try {
			TravelContent aStartContent =
				TravelContentRepository.readContent(
					this.getResources(),
					R.raw.main_menu_travel,
					null
				);

			aStartLinks = aStartContent.getTravelItems();
			
			for ( final TravelItem aTravelItem : aStartLinks ) {
				if(aTravelItem.getScreentype() != null){
					// valueOf throws for a screen type name that is not a ScreenType constant; the
					// catch below handles that, so no adapter is built.
					ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
					
					// the search entry is reached via the options menu, not the start list
					if(ScreenType.menu_screen_search == aScreenType){
						aStartLinks.remove(aTravelItem);
						// Leaving the loop right after the removal keeps the for-each iterator
						// from stepping over the changed list.
						break;
					}
					
				}

        Handler aHandler = new Handler();
        aHandler.post(
          new Runnable() {
            public void run() {
            }
          }
        );
			}

			mListAdapter = new StartAdapter(this, R.layout.menu_screen_main, aStartLinks);
		}
		catch(Exception theEx){
			Log.e(this.getClass().getName(), "failed to load start links", theEx);
		}
	}

	/**
	 * The header is driven by a TravelItem that carries only the img_main_menu image name.
	 */
	public void initList() {
		// dummy travel item that only carries the header image
		TravelItem aTravelItem = new TravelItem();
		aTravelItem.setImage("img_main_menu");
		HeaderHelper aHelper = new HeaderHelper(this);
		aHelper.setupHeader(aTravelItem);

		ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);

		if (internetMessage != null) {
			Toast.makeText(this, internetMessage, 5).show();
		}
	}

	/**
	 * Returns the intent from mContextMap when one is stored. Otherwise it asks DisplayController.
	 * If that call throws, the error is logged and null is returned, and callers then start
	 * nothing.
	 */
	protected synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);

		if (aIntent == null) {
			try {
				aIntent = DisplayController.handle(this.getApplicationContext(), pTravelItem);
			}
			catch(Exception ex){
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
			}
		}

		return aIntent;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TravelItem aTravelItem = (TravelItem)adapterView.getItemAtPosition(position);
		Log.d("TOC", "onItemClick " + aTravelItem.getHeadline() + ", " + aTravelItem.getScreentype());

		// AR entries show the info dialog until the AR_INFO preference reads "no"; showArInfo sets
		// it, so the dialog appears once.
		if (aTravelItem.getScreentype() != null && aTravelItem.getScreentype().equals("menu_screen_ar")){
			// Prüfen, ob Info für AR gebraucht wird
			if ( ! PreferencesHelper.loadProp(getApplicationContext(), PreferencesHelper.PROP_AR_INFO).equals("no") ){
				showArInfo(aTravelItem);
			}
			else{
				Intent aIntent = lookupContext(aTravelItem);
				if (aIntent != null)
					startActivity(aIntent);
			}
		}
		else{
			Intent aIntent = lookupContext(aTravelItem);
			if (aIntent != null)
				startActivity(aIntent);
		}
	}

	/**
	 * Opens TravelDetailDialog for the first item of the given raw resource, with the description
	 * passed as the title extra. An empty or unreadable resource makes get(0) or the read throw,
	 * and the method then returns without starting anything.
	 */
	public void showTravelDialog(int pContentResource, String pDescription) {
		Intent aIntent = null;
		try {
  		TravelContent aContent =
  			TravelContentRepository.readContent(this.getResources(), pContentResource, null);

      TravelItem aTravelItem = aContent.getTravelItems().get(0);

      aIntent = new Intent(this, TravelDetailDialog.class);
      aIntent.putExtra("tlc.title", pDescription);
      aIntent.putExtra("tlc.travelitem", aTravelItem);
		}
    catch (Exception ex) {
      Log.e(StartActivity.class.getName(), "failed to load detail screen", ex);
      return;
    }
		try {
			startActivity(aIntent);
		}
    catch (Exception ex) {
       // Retries under the app's own package. For class
       // com.wellatix.android.guide.TravelDetailDialog, str is ".TravelDetailDialog", so with
       // package "p.q" the target becomes "p.q.TravelDetailDialog".
       try {
          String str = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
          aIntent.setClassName(getPackageName(), getPackageName() + str);
          this.startActivity(aIntent);
       }
       catch (Exception ex2) {
		      try {
		          // The last retry puts "ttg" between the package and the class, giving
		          // "p.qttg.TravelDetailDialog". A failure here is only logged.
		          String str = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		          aIntent.setClassName(getPackageName(), getPackageName() + "ttg" + str);
		          this.startActivity(aIntent);
		        }
		        catch (Exception ex3) {
		   			Log.e(StartActivity.class.getName(), "failed to load detail screen", ex3);
		        }
	       
       }
    }
	}

    /**
     * The nearme footer item is passed as an extra even when getFooterItem returns null. Only one
     * retry under the app package is made, so a second failure propagates to the caller.
     */
    public void showAround() {
        TravelItem aTravelItem = getFooterItem(this.getResources(), ScreenType.menu_screen_nearme);
        Intent aIntent = new Intent(this, AroundRadiusActivity.class);
        aIntent.putExtra("tlc.travelitem", aTravelItem);
        try {
            this.startActivity(aIntent);
        }
        catch (Exception ex) {
            String str = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getPackageName(), getPackageName() + str);
            this.startActivity(aIntent);
        }
    }

    public void showImpressions() {
        Intent aIntent = new Intent(this, ImpressionOverviewActivity.class);
        try {
            this.startActivity(aIntent);
        }
        catch (Exception ex) {
            String str = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getPackageName(), getPackageName() + str);
            this.startActivity(aIntent);
        }
    }

    public void showWatchlist() {
        Intent aIntent = new Intent(this, WatchlistActivity.class);
        try {
            this.startActivity(aIntent);
        }
        catch (Exception ex) {
            String str = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getPackageName(), getPackageName() + str);
            this.startActivity(aIntent);
        }
    }

	/**
	 * Opens the system locale settings screen; this call has no fallback.
	 */
	public void showLocaleSettings() {
		Intent aIntent = new Intent("android.settings.LOCALE_SETTINGS");
		this.startActivity(aIntent);
	}

  /**
   * Shared across instances and filled lazily by getFooterItem from the tabbar_menu resource.
   */
  public static List<TravelItem> mFooterItems;
  
  /**
   * returns the travelitem of the tab bar menu with the given screen type
   * @param pResources
   * @param pScreenType the screen type of the wanted travelitem
   * @return the matching travelitem, or null if there is none
   */
	public static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
		TravelItem aRet = null;
		
    // Loads only while the list is unset. A failed or empty read leaves it null, so the next call
    // tries again.
    if ( mFooterItems == null ) {
      try {
        final TravelContent content = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
        if ((content != null) && (content.getTravelItems().size() > 0))
          mFooterItems = content.getTravelItems();
      }
      catch ( Exception ex ){
        Log.e(FooterHelper.class.getName(), "failed to read tlc file: " + R.raw.tabbar_menu, ex);
      }
    }

    // Every footer item must carry the name of a ScreenType constant, or valueOf throws. Without
    // items there is no match and null is returned.
    for(TravelItem aTravelItem : mFooterItems != null ? mFooterItems : Collections.<TravelItem>emptyList()){
      ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
      
      if(pScreenType == aScreenType){
      	aRet = aTravelItem;
        break;
      }
    }

		return aRet;
	}
	
	/**
	 * Saves "no" before the dialog is built, so the info shows once even if the OK button is never
	 * pressed. The dialog cannot be cancelled, and OK resolves and starts the item's intent just
	 * as a normal click does.
	 */
	private void showArInfo(final TravelItem pTravelItem) {		
		PreferencesHelper.saveProp(StartActivity.this, PreferencesHelper.PROP_AR_INFO, "no");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ar_info);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent aIntent = StartActivity.this.lookupContext(pTravelItem);
				if (aIntent != null)
					StartActivity.this.startActivity(aIntent);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
