/*
 * Builds the start screen: a grid of menu buttons and a tab bar whose entries are read from raw
 * travel-content resources, with separate resources read on tablets. onCreate hides the action bar
 * and calls initGridView, which sets the layout, picks background images by screen size, creates
 * one shared press animation and binds each numbered button view to one TravelItem. A click
 * resolves the item's Intent through lookupContext, which first checks mContextMap and otherwise
 * asks DisplayController. On tablets some target activities are swapped for dialog or fragment
 * activities before starting. The options menu and the list-based initListView path reuse the same
 * lookup and helper screens.
 */
package com.wellatix.android.guide.wolfsburg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.AroundRadiusActivity;
import com.wellatix.android.guide.ImpressionOverviewActivity;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.TravelDetailActivity;
import com.wellatix.android.guide.TravelDetailDialog;
import com.wellatix.android.guide.TravelMenuSortActivity;
import com.wellatix.android.guide.WatchlistActivity;
import com.wellatix.android.guide.content.StartAdapter;
import com.wellatix.android.guide.dialogs.TravelDetailActivity_Dialog;
import com.wellatix.android.guide.dialogs.TravelMenuList_Dialog;
import com.wellatix.android.guide.fragments.TravelMenuFragmentActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.PreferencesHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.Collections;
import java.util.List;

/**
 * Diese Klasse definiert das Aussehen und Verhalten des Startmenues.
 * Je nachdem, ob es sich um ein Tablet oder Smartphone handelt, werden andere Menueinhalte geladen.
 */
public class StartActivityGrid extends com.wellatix.android.guide.StartActivityGrid {

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Any exception here is swallowed, including the NullPointerException thrown when
		// getActionBar returns null, so the grid is still built.
		try {
			
			getActionBar().hide();
		} catch (Exception e) {

		}
		// The whole start screen, including its content view, is built by initGridView.
		initGridView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Returning true makes the inflated start menu visible.
		inflater.inflate(R.menu.start, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Known item ids are handled here and report true; any other id is passed to the parent
		// and the parent's result is returned.
		boolean success = true;
		
		if (item.getItemId() == R.id.menu_around) {
			showAround();
		} 
		else if (item.getItemId() == R.id.menu_impressions) {
			showImpressions();
		}
		else if (item.getItemId() == R.id.menu_watchlist) {
			showWatchlist();
		}
		else if (item.getItemId() == R.id.menu_search) {
			onSearchRequested();
		}
		else if (item.getItemId() == R.id.menu_language) {
			showLocaleSettings();
		}
		else if (item.getItemId() == R.id.menu_legal) {
			// The legal entry shows the first item of the impressum raw resource in
			// TravelDetailDialog, with "m_desc_legal" passed as its title extra.
			showTravelDialog(R.raw.impressum, "m_desc_legal");
		}
		else {
			success = super.onOptionsItemSelected(item);
		}
		
		return success;
	}
	
	@Override
	protected void initListView () {
		// List-based variant of the start screen: the main layout is set first, then mListAdapter
		// is built from the phone menu file, then initList runs.
		setContentView(R.layout.main);
		initAdapter();
		initList();
	}

	/**
	 * Initialisiert die Gridview.  Der Inhalt hängt davon ab, ob es sich um ein Tablet odder Smartphone handelt.
	 * 
	 */
	@Override
	public void initGridView() {
		// DisplayController.subController is cleared before any item on this screen is resolved.
		initProjectDisplayController();
		
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// internetMessage keeps its previous value when the launching intent has no extras.
			internetMessage = extras.getString("Internet");
		}
		// The start layout must be set before the steps below, because each of them finds its
		// views in it by id.
		setContentView(R.layout.start);

		this.setGridLayoutBackground();
		// The animation field built here is read later by every button's click listener.
		this.createAnimation();
		this.initIconsAndActions();
		//tabbar
		this.initIconsAndActionsTabbar();

		if (internetMessage != null) {
			Toast.makeText(this, internetMessage, 5).show();
		}

		PreferencesHelper.checkOffmapIsValid(this);
		if (TabletHelper.isTablet(this)) {
			// Tablets are held in landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void initProjectDisplayController() {
		
		// Setting subController to null makes later DisplayController lookups run without a sub
		// controller.
		DisplayController.subController = null;

	}

	/**
	 * Setzt den Background der Gridview abhaengig von Bildschirmbreite und Seitenverhaeltnis.
	 */
	@Override
	protected void setGridLayoutBackground() {

		// Reads the display size in pixels; the ratio is width over height, so a 2560x1600
		// landscape screen gives 1.6.
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		int deviceHeight = metrics.heightPixels;
		float deviceRatio = (float) deviceWidth / (float) deviceHeight;
		Log.e("Breite", "TABLET " + deviceWidth);
		Log.e("Hoehe", "TABLET " + deviceHeight);
		Log.e("Hoehe", "TABLET Desnsity " + metrics.densityDpi);
		Log.e("Hoehe", "TABLET ratio " + deviceRatio);

		ImageView aImageView = (ImageView) findViewById(R.id.grid_background);
		
		// Tries an exact drawable named after the size first, e.g. menu_background_1280_800 on a
		// 1280x800 screen; getIdentifier returns 0 when no such drawable exists, and the view then
		// keeps its layout image.
		int aIdentifier = getResources().getIdentifier("menu_background_" + metrics.widthPixels + "_" + metrics.heightPixels,
				"drawable", getPackageName());
		if (aIdentifier != 0) {
			aImageView.setImageResource(aIdentifier);

		}
		// Independently of that exact match, the top image and the bottom layout background are
		// chosen as a pair from width bands; the first matching threshold wins, and inside a band
		// the ratio compared with 1.4 may replace the pair.
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout1);
		ImageView destview = (ImageView) findViewById(R.id.destinationimage);

		if (deviceWidth > 2500) {

			destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_background_2560_1552_top));
			ll.setBackgroundResource(R.drawable.menu_background_2560_1552_bottom);
			Log.d("TABLET", "TABLET use fallback menu_background_2560_1552");

			// Over 2500 wide, a ratio below 1.4 switches to the 2048_1488 pair, e.g. 2560x2048
			// gives 1.25.
			if (deviceRatio < 1.4) {
				destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.menu_background_2048_1488_top));
				ll.setBackgroundResource(R.drawable.menu_background_2048_1488_bottom);
				Log.d("TABLET", "TABLET use fallback menu_background_2048_1488");
			}

		} else if (deviceWidth > 2000) {
			destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_background_2048_1488_top));
			ll.setBackgroundResource(R.drawable.menu_background_2048_1488_bottom);
			Log.d("TABLET", "TABLET use fallback menu_background_2048_1488");

			// For widths 2001 to 2500 a wide screen such as 2400x1600 (ratio 1.5) uses the
			// 1920_1152 pair instead.
			if (deviceRatio > 1.4) {
				destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.menu_background_1920_1152_top));
				ll.setBackgroundResource(R.drawable.menu_background_1920_1152_bottom);
				Log.d("TABLET", "TABLET use fallback menu_background_1920_1152");
			}
		} else if (deviceWidth > 1900) {

			// Widths 1901 to 2000 start with the 1280_752 pair; a 1920x1200 screen (1.6) keeps it,
			// while a ratio below 1.4 switches to 1024_720.
			destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_background_1280_752_top));
			ll.setBackgroundResource(R.drawable.menu_background_1280_752_bottom);
			Log.d("TABLET", "TABLET use fallback menu_background_1920_1152");

			if (deviceRatio < 1.4) {
				destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.menu_background_1024_720_top));
				ll.setBackgroundResource(R.drawable.menu_background_1024_720_bottom);
				Log.d("TABLET", "TABLET use fallback menu_background_1024_720");
			}
		} else if (deviceWidth > 1500) {

			destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_background_1280_752_top));
			ll.setBackgroundResource(R.drawable.menu_background_1280_752_bottom);
			Log.d("TABLET", "TABLET use fallback menu_background_1280_752");

			// For widths 1501 to 1900 with a ratio above 1.4 the top image stays 1280_752 and only
			// the bottom background changes to 1024_552.
			if (deviceRatio > 1.4) {
				
				destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.menu_background_1280_752_top));
				ll.setBackgroundResource(R.drawable.menu_background_1024_552_bottom);
				Log.d("TABLET", "TABLET use fallback menu_background_1024_552");
			}
			
		} else if (deviceWidth >1200) {
			// Widths 1201 to 1500 have no ratio check and combine the 1280_752 top with the
			// 1024_720 bottom.
			destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_background_1280_752_top));
			ll.setBackgroundResource(R.drawable.menu_background_1024_720_bottom);
		}else if (deviceWidth > 1000) {

			destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_background_1024_720_top));
			ll.setBackgroundResource(R.drawable.menu_background_1024_720_bottom);
			Log.d("TABLET", "TABLET use fallback menu_background_1024_720");

			// Widths 1001 to 1200: a 1200x800 screen gives 1.5, above 1.4, so the 1024_552 pair
			// replaces 1024_720.
			if (deviceRatio > 1.4) {
				destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.menu_background_1024_552_top));
				ll.setBackgroundResource(R.drawable.menu_background_1024_552_bottom);
				Log.d("TABLET", "TABLET use fallback menu_background_1024_552");
			}
		} else if (deviceWidth > 850) {
			destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_background_800_552_top));
			ll.setBackgroundResource(R.drawable.menu_background_800_552_bottom);
			Log.d("TABLET", "TABLET use fallback menu_background_800_552");

			// Widths 851 to 1000 use 800_552, or 800_432 when the ratio is above 1.4, e.g.
			// 1000x600 gives about 1.67.
			if (deviceRatio > 1.4) {
				destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.menu_background_800_432_top));
				ll.setBackgroundResource(R.drawable.menu_background_800_432_bottom);
				Log.d("TABLET", "TABLET use fallback menu_background_800_432");
			}
		}

		else {
			// Widths of 850 or less; a portrait phone such as 800x1280 has ratio 0.625, below 1.4,
			// so it ends with the 1024_720 pair.
			destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
					R.drawable.menu_background_1280_752_top));
			ll.setBackgroundResource(R.drawable.menu_background_1280_752_bottom);
			Log.d("TABLET", "TABLET use DEFAULT fallback menu_background_1280_752");

			if (deviceRatio < 1.4) {
				destview.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.menu_background_1024_720_top));
				ll.setBackgroundResource(R.drawable.menu_background_1024_720_bottom);
				Log.d("TABLET", "TABLET use fallback menu_background_1024_720");
			}
		}

	}

	@Override
	protected void createAnimation() {
		// Shrinks from 110% to 100% on both axes around the view's horizontal centre and bottom
		// edge (pivots 0.5 and 1.0 of its own size), with a bounce over 300 ms.
		ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(300);
		animation = anim;
	}

	/**
	 * Initialisiert die Icons und Aktionen des Startmenues
	 */
	@Override
	protected void initIconsAndActions() {
		// Starts empty so a failed read leaves no items; an exception while reading or binding is
		// logged and ends binding of the remaining buttons.
		List<TravelItem> aStartLinks = Collections.emptyList();

		try {
			// The phone file is always read; on tablets the tablet file is read afterwards and
			// replaces it.
			TravelContent aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null);
			if (TabletHelper.isTablet(this)) {
				aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel_tablet, null);
			}

			aStartLinks = aStartContent.getTravelItems();

			// count is 1-based, so the n-th item is bound to the view with id "start" plus n.
			int count = 1;
			for (final TravelItem aTravelItem : aStartLinks) {
				
				if(count > aStartLinks.size()){
					break;
				}
				
				// Each item's lookupContext call is posted to this thread's looper, so it runs
				// after the current setup pass returns; the Intent it returns is not kept here.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						lookupContext(aTravelItem);
					}
				});

				initIconAndAction(count++, aTravelItem);
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load start links", ex);
		}

	}

	/**
	 * Initalisiert die einzelnen Buttons im Startmenue
	 */
	@Override
	public void initIconAndAction(int count, final TravelItem pTravelItem) {
		// Resolves the view id by name, e.g. count 3 gives R.id.start3; getIdentifier returns 0
		// for an unknown name and findViewById then returns null.
		int identifier = getResources().getIdentifier("start" + count, "id", getPackageName());

		View aView = findViewById(identifier);

		aView.setClickable(true);
		aView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ImageView aImageView = (ImageView) view.findViewById(R.id.start_icon);
				// The one Animation object is shared by all buttons, so it is initialized with
				// this icon's and this button's sizes before each start.
				animation.initialize(aImageView.getWidth(), aImageView.getHeight(), view.getWidth(), view.getHeight());
				aImageView.startAnimation(animation);

				Log.d("TOC", "onItemClick " + pTravelItem.getHeadline() + ", " + pTravelItem.getScreentype());
				
				// AR-Hinweis nur anzeigen, solange er noch nicht bestaetigt wurde
				if (pTravelItem.getScreentype() != null && pTravelItem.getScreentype().equals("menu_screen_ar")
						&& !PreferencesHelper.loadProp(getApplicationContext(), PreferencesHelper.PROP_AR_INFO).equals("no")) {
					// showArInfo saves "no" for PROP_AR_INFO, so later clicks on an AR item skip
					// this branch and start it directly.
					showArInfo(pTravelItem);
				} 
				
				else {
					// On tablets only the target class is replaced: TravelDetailActivity becomes
					// TravelDetailActivity_Dialog, and TravelMenuSortActivity becomes
					// TravelMenuList_Dialog for the four popup screen types or
					// TravelMenuFragmentActivity for any other; setClass changes only the
					// component, so extras stay.
					Intent aIntent = lookupContext(pTravelItem);
					if(TabletHelper.isTablet(getApplicationContext()) && aIntent != null && aIntent.getComponent() != null && aIntent.getComponent().getClass() != null){
						Log.d("StartActivityGrid", "OnClick : "+aIntent.getComponent().getClassName());
						
						if(aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())){
							aIntent.setClass(getApplicationContext(), TravelDetailActivity_Dialog.class);
						}
						
						else if(aIntent.getComponent().getClassName().equals(TravelMenuSortActivity.class.getName())){
							// ScreenType.valueOf throws IllegalArgumentException for a name
							// outside the enum and NullPointerException for a null screen type.
							if(ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_1_popup 
									|| ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_2_popup 
									|| ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_3_popup 
									|| ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_4_popup){
								Log.d("StartActivityGrid", "popup");
								aIntent.setClass(getApplicationContext(), TravelMenuList_Dialog.class);
							}
							else {
								aIntent.setClass(getApplicationContext(), TravelMenuFragmentActivity.class);
							}
						}
					}
					// With a null Intent the click only plays the animation.
					if (aIntent != null)
						startActivity(aIntent);
				}
				
			}

		});
				
		ImageView aImageView = (ImageView) aView.findViewById(R.id.start_icon);
		int aIconResourceId = 0;

		// A missing icon name, or one with no matching drawable, clears the image instead of
		// leaving the previous one.
		if (pTravelItem.getIcon() != null) {
			aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getPackageName());
			Log.d("icon", "icon: " + pTravelItem.getIcon());
		}
		if (aIconResourceId != 0) {
			aImageView.setImageResource(aIconResourceId);

		} else {
			aImageView.setImageDrawable(null);
		}

		TextView aTextView = (TextView) aView.findViewById(R.id.start_label);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// "#LB#" markers in the headline become line breaks, e.g. "Old#LB#Town" shows on two
		// lines.
		aTextView.setText(pTravelItem.getHeadline().replaceAll("#LB#", "\n"));

	}

	@Override
	protected void initFooter() {
		// A ViewStub replaces itself in the hierarchy when inflated, so this works once per
		// layout; FooterHelper then adapts the inflated footer.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_home);
		View aView = aViewStub.inflate();
		FooterHelper.adaptAll(this, aView);

	}

	@Override
	protected void initAdapter() 
	{
		// Reads only the phone menu file and builds mListAdapter from it with the menu_screen_main
		// row layout.
		List<TravelItem> aStartLinks = Collections.emptyList();

		try 
		{
			TravelContent aStartContent = TravelContentRepository.readContent(
					getResources(), R.raw.main_menu_travel, null);
			aStartLinks = aStartContent.getTravelItems();
			for (final TravelItem aTravelItem : aStartLinks) {
				// Items without a screen type are kept; the loop stops right after removing the
				// first menu_screen_search item, so at most one such entry is dropped.
				if(aTravelItem.getScreentype() != null){
					ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
					if(ScreenType.menu_screen_search == aScreenType ){
						aStartLinks.remove(aTravelItem);
						break;
					}
				}
				new Handler().post(new Runnable() {
					@Override
					public void run() {

					}

				});

			}
			mListAdapter = new StartAdapter(this, R.layout.menu_screen_main, aStartLinks);

		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load start links", ex);
		}
		
		
	}

	@Override
	protected void initList() 
	{
		TravelItem aTravelItem = new TravelItem();
		aTravelItem.setImage("img_main_menu");
		
	}

	/**
	 * Ermittelt den Intent zum TravelItem. Ist keiner hinterlegt, wird an den DisplayController delegiert.
	 * @param pTravelItem
	 * @return Intent, oder null bei einem Fehler
	 */
	@Override
	protected synchronized Intent lookupContext(TravelItem pTravelItem) 
	{
		// The cached Intent in mContextMap is used first; only on a miss is
		// DisplayController.handle asked, and its result is not stored back into the map here.
		Intent aIntent = mContextMap.get(pTravelItem);
		if (aIntent == null) 
		{
			try 
			{
				// Any failure is logged and null is returned; the method is synchronized, so the
				// posted lookups and click lookups never run inside it at the same time.
				aIntent = DisplayController.handle(getApplicationContext(), pTravelItem);
			} 
			
			catch (Exception ex) 
			{
				Log.e(com.wellatix.android.guide.wolfsburg.StartActivityGrid.class.getName(), "failed to show load travelitem context", ex);
			}
		}
		return aIntent;
	}

	/**
	 * Startet nach einem Klick direkt die zum Eintrag gehoerende Activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// List-mode click path: no AR hint and no tablet class swap, only lookup and start.
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		Intent aIntent = lookupContext(aTravelItem); //findet die Context, d.h. die Activity,
		if (aIntent != null)
			startActivity(aIntent); //die dieser entspricht.
	}

	@Override
	protected void showTravelDialog (int pContentResource, String pDescription) {
		try {
			TravelContent aContent = TravelContentRepository.readContent(getResources(), 
					pContentResource, null);
			// Only the first item of the content file is shown; an empty file makes get(0) throw,
			// which is logged like any read error.
			TravelItem aTravelItem = aContent.getTravelItems().get(0);
			Intent aIntent = new Intent(this, TravelDetailDialog.class);
			// pDescription is passed unchanged as the "tlc.title" extra and the item as
			// "tlc.travelitem".
			aIntent.putExtra("tlc.title", pDescription);
			aIntent.putExtra("tlc.travelitem", aTravelItem);
			startActivity(aIntent);
		} catch (Exception ex) {
			Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", ex);
		}
	}

	@Override
	protected void showAround () {
		Intent aIntent = new Intent(this, AroundRadiusActivity.class);
		startActivity(aIntent);
	}

	@Override
	protected void showImpressions () {
		Intent aIntent = new Intent(this, ImpressionOverviewActivity.class);
		startActivity(aIntent);
	}

	@Override
	protected void showWatchlist () {
		Intent aIntent = new Intent(this, WatchlistActivity.class);
		startActivity(aIntent);
	}

	@Override
	protected void showLocaleSettings () {
		// Opens the system locale settings through its action string; startActivity throws
		// ActivityNotFoundException if no activity handles it.
		Intent aIntent = new Intent("android.settings.LOCALE_SETTINGS");
		startActivity(aIntent);
	}

	@Override
	protected void showArInfo(final TravelItem pTravelItem) {

		// The flag is saved before the dialog appears, so the hint is not shown again even if the
		// user never presses OK.
		PreferencesHelper.saveProp(this, PreferencesHelper.PROP_AR_INFO, "no");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ar_info);
		// Not cancelable, so Back cannot close it; OK is the only way out, and it then resolves
		// and starts the item.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent aIntent = lookupContext(pTravelItem);
				if (aIntent != null)
					startActivity(aIntent);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * TABBAR inhalte initialisieren
	 */
	@Override
	protected void initIconsAndActionsTabbar() 
	{
		// Works like initIconsAndActions but reads tabbar_menu, or tabbar_menu_tablet on tablets,
		// and binds to the "startm" views.
		List<TravelItem> aStartTabLinks = Collections.emptyList();

		try {
			TravelContent aStartContent = TravelContentRepository.readContent(getResources(), R.raw.tabbar_menu, null);
			if (TabletHelper.isTablet(this)) {
				aStartContent = TravelContentRepository.readContent(getResources(), R.raw.tabbar_menu_tablet, null);
			}

			aStartTabLinks = aStartContent.getTravelItems();

			int count = 1;
			for (final TravelItem aTravelItem : aStartTabLinks) {
				
				if(count > aStartTabLinks.size()){
					break;
				}
				
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						lookupContext(aTravelItem);
					}
				});

				initIconAndActionTabbar(count++, aTravelItem);
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load start links", ex);
		}

	}

	/**
	 * TABBAR btn click initialisieren
	 */
	@Override
	public void initIconAndActionTabbar(int count, final TravelItem pTravelItem) {
		// E.g. count 2 looks up R.id.startm2; each tab view must contain a start_icon child for
		// the click animation and icon.
		int identifier = getResources().getIdentifier("startm" + count, "id", getPackageName());

		View aView = findViewById(identifier);

		aView.setClickable(true);
		aView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ImageView aImageView = (ImageView) view.findViewById(R.id.start_icon);
				animation.initialize(aImageView.getWidth(), aImageView.getHeight(), view.getWidth(), view.getHeight());
				aImageView.startAnimation(animation);

				Log.d("TOC", "onItemClick " + pTravelItem.getHeadline() + ", " + pTravelItem.getScreentype());

				// AR-Hinweis nur anzeigen, solange er noch nicht bestaetigt wurde
				if (pTravelItem.getScreentype() != null && pTravelItem.getScreentype().equals("menu_screen_ar")
						&& !PreferencesHelper.loadProp(getApplicationContext(), PreferencesHelper.PROP_AR_INFO).equals("no")) {
					showArInfo(pTravelItem);
				} else {
					Intent aIntent = lookupContext(pTravelItem);
					
					// On tablets a search-type tab opens the search UI and returns without
					// starting its Intent; on phones a search tab starts its resolved Intent like
					// any other.
					if(TabletHelper.isTablet(getApplicationContext())){
						// Here valueOf runs for every tablet tab click, so a tab with a null
						// screen type throws NullPointerException.
						if(ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search){
							onSearchRequested();
							return;
						}else if (aIntent != null && aIntent.getComponent() != null && aIntent.getComponent().getClass() != null) {
							
							if (aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
								aIntent.setClass(getApplicationContext(), TravelDetailActivity_Dialog.class);
							} 
													
							else if(aIntent.getComponent().getClassName().equals(TravelMenuSortActivity.class.getName())){
								if(ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_1_popup 
										|| ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_2_popup 
										|| ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_3_popup 
										|| ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_4_popup){
									Log.d("StartActivityGrid", "popup");
									aIntent.setClass(getApplicationContext(), TravelMenuList_Dialog.class);
								}
								else {
									aIntent.setClass(getApplicationContext(), TravelMenuFragmentActivity.class);
								} 
								
							}
						}
						
						
					}
					// On phones, and for tablet targets that need no swap, the resolved Intent
					// starts unchanged.
					if (aIntent != null)
						startActivity(aIntent);
				}
				

			}

		});

		// Unlike grid buttons, tabs get only an icon; no label text is set.
		ImageView aImageView = (ImageView) aView.findViewById(R.id.start_icon);
		int aIconResourceId = 0;

		if (pTravelItem.getIcon() != null) {
			aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getPackageName());
		}
		if (aIconResourceId != 0) {
			aImageView.setImageResource(aIconResourceId);

		} else {
			aImageView.setImageDrawable(null);
		}
	}
	
}
