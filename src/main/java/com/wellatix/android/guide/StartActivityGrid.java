/*
 * Builds the start screen as a grid of numbered cells plus a tab bar. Each cell is bound to a
 * travel item read from a raw menu resource, and tablets use their own variant of each resource.
 * On creation it hides the action bar where there is one, sets the grid layout and wires every
 * cell. A click plays a bounce animation and gets the item's Intent from lookupContext, which
 * checks mContextMap first and then asks DisplayController. On tablets, detail and menu targets
 * are redirected to dialog or fragment activities before the Intent is started. A list-based path
 * (initListView, initAdapter, onItemClick) builds a StartAdapter instead, but onCreate only takes
 * the grid path.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cells are found by building id names (start1, start2, … and startm1, startm2, …), so the layouts
 * must define an id for each item in the matching menu resource.
 */
public class StartActivityGrid extends Activity {

    /**
     * Set only by initAdapter on the list path; it stays null when the grid path is used.
     */
    protected ListAdapter mListAdapter;

    /**
     * Read by lookupContext; an item with an entry here skips DisplayController. Lookups rely on
     * TravelItem's equals and hashCode.
     */
    protected final Map<TravelItem,Intent> mContextMap = new HashMap<TravelItem,Intent>();

    /**
     * Taken from the launching Intent's "Internet" extra and shown as a toast once the grid is
     * built; null when the extra is absent.
     */
    protected String internetMessage;

    /**
     * A single animation object shared by every grid and tab bar cell; each click re-initializes
     * it with the clicked view's sizes before starting it.
     */
    protected Animation animation;

    /**
     * The lint check is silenced because getActionBar needs Honeycomb; the SDK_INT check keeps the
     * call off older devices.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Any failure while hiding the bar is swallowed so that the grid still gets built;
        // getActionBar returns null when the theme has no action bar.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getActionBar().hide();
            }
        } catch (Exception e) {
            // no action bar available
        }

        initGridView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.start, menu);
        return true;
    }

    /**
     * Returns true for the six handled ids; any other id gets the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_around) {
            showAround();
        } else if (item.getItemId() == R.id.menu_impressions) {
            showImpressions();
        } else if (item.getItemId() == R.id.menu_watchlist) {
            showWatchlist();
        } else if (item.getItemId() == R.id.menu_search) {
            onSearchRequested();
        } else if (item.getItemId() == R.id.menu_language) {
            showLocaleSettings();
        } else if (item.getItemId() == R.id.menu_legal) {
            // The legal notice is the first item of a raw content resource, opened through
            // showTravelDialog with the given description key.
            showTravelDialog(R.raw.impressum, "m_desc_legal");
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * List-based start screen: the layout is set before the adapter is built. It is not called
     * from onCreate.
     */
    protected void initListView() {
        setContentView(R.layout.main);

        initAdapter();

        initList();
    }

    /**
     * Order matters: the layout must be set before the background, icon and tab bar steps, because
     * they look up views with findViewById. createAnimation must run before any cell can be
     * clicked, since the click handlers use the shared animation.
     */
    protected void initGridView() {
        initProjectDisplayController();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            internetMessage = extras.getString("Internet");
        }
        setContentView(R.layout.bak_start);
        setGridLayoutBackground();
        createAnimation();

        initIconsAndActions();

        initIconsAndActionsTabbar();

        if (internetMessage != null) {
            Toast.makeText(this, internetMessage, 5).show();
        }

        PreferencesHelper.checkOffmapIsValid(this);
    }

    /**
     * Resets the static subController to null each time the grid is built; being static, the
     * change is seen by every user of DisplayController.
     */
    protected void initProjectDisplayController() {
        com.wellatix.android.guide.tlc.DisplayController.subController = null;
    }

    /**
     * On tablets this forces landscape orientation, then reads the display size in pixels and logs
     * width, height, density and aspect ratio.
     */
    protected void setGridLayoutBackground() {
        if (TabletHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceWidth = metrics.widthPixels;
        int deviceHight = metrics.heightPixels;
        // The float cast matters: 800 / 1280 as ints gives 0, while as floats it gives 0.625.
        float deviceRatio = (float) deviceWidth / deviceHight;
        Log.e("Breite", "TABLET " + String.valueOf(deviceWidth));
        Log.e("Hoehe", "TABLET " + String.valueOf(deviceHight));
        Log.e("Hoehe", "TABLET Desnsity " + String.valueOf(metrics.densityDpi));
        Log.e("Hoehe", "TABLET ratio " + String.valueOf(deviceRatio));
        ImageView view = (ImageView) findViewById(R.id.grid_background);

        // Builds a drawable name from the pixel size; for example an 800 by 1280 display gives
        // menu_background_800_1280. getIdentifier returns 0 when no drawable has that name.
        int backResID = getResources().getIdentifier("menu_background_" + metrics.widthPixels + "_" + metrics.heightPixels,
                "drawable", getPackageName());
    }

    /**
     * Scales from 110% down to 100% over 300 ms. The pivot is at 0.5 and 1.0 of the view itself,
     * that is the horizontal center and the bottom edge, so the icon settles downward with a
     * bounce.
     */
    protected void createAnimation() {
        ScaleAnimation anim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setInterpolator(new BounceInterpolator());
        anim.setDuration(300);
        animation = anim;
    }

    /**
     * The phone menu is read first and replaced by the tablet menu on tablets. Items are numbered
     * from 1 in list order, so the first goes to start1 and the second to start2. Any exception,
     * including a null view for a missing id, is logged and ends the loop, which leaves later
     * cells unbound.
     */
    protected void initIconsAndActions() {
        List<TravelItem> aStartLinks = Collections.emptyList();
        try {
            TravelContent aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null);
            if (TabletHelper.isTablet(this)) {
                aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel_tablet, null);
            }
            aStartLinks = aStartContent.getTravelItems();
            int count = 1;
            for (final TravelItem aTravelItem : aStartLinks) {
                if (count > aStartLinks.size()) {
                    break;
                }
                // resolve the item's intent in the background of the UI loop
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        lookupContext(aTravelItem);
                    }
                });
                initIconAndAction(count, aTravelItem);
                count++;

            }

        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "failed to load start links", ex);
        }
    }

    /**
     * Binds one grid cell: the view named start plus count gets a click handler, its start_icon
     * image and its start_label text. For count 3, the id looked up is start3.
     */
    protected void initIconAndAction(int count, final TravelItem pTravelItem) {
        int identifier = getResources().getIdentifier("start" + count, "id", getPackageName());
        View aView = findViewById(identifier);
        aView.setClickable(true);
        aView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ImageView aImageView = (ImageView) view.findViewById(R.id.start_icon);
                // The animation is shared, so it is sized to this view before each start.
                animation.initialize(aImageView.getWidth(), aImageView.getHeight(), view.getWidth(), view.getHeight());
                aImageView.startAnimation(animation);
                Log.d("TOC", "onItemClick " + pTravelItem.getHeadline() + ", " + pTravelItem.getScreentype());
                // The AR info dialog appears until the stored AR info preference reads no.
                // showArInfo saves no, so only the first AR click shows it and later clicks open
                // the screen directly.
                if (pTravelItem.getScreentype() != null
                        && pTravelItem.getScreentype().equals("menu_screen_ar")
                        && !PreferencesHelper.loadProp(getApplicationContext(), PreferencesHelper.PROP_AR_INFO).equals("no")) {
                    showArInfo(pTravelItem);
                } else {
                    Intent aIntent = lookupContext(pTravelItem);
                    // on tablets, detail and menu screens are shown as dialogs or fragments
                    if (TabletHelper.isTablet(getApplicationContext())) {
                        if (aIntent != null && aIntent.getComponent() != null && aIntent.getComponent().getClass() != null) {
                            android.util.Log.d(StartActivityGrid.class.getSimpleName(), "OnClick : " + aIntent.getComponent().getClassName());
                            // setClass swaps only the target component, so the extras that
                            // DisplayController put into the Intent are kept.
                            if (aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
                                aIntent.setClass(getApplicationContext(), TravelDetailActivity_Dialog.class);
                            } else if (aIntent.getComponent().getClassName().equals(TravelMenuSortActivity.class.getName())) {
                                // The four popup menu types open as TravelMenuList_Dialog. Every
                                // other menu type opens as TravelMenuFragmentActivity.
                                if (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_1_popup
                                        || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_2_popup
                                        || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_3_popup
                                        || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_4_popup) {
                                    android.util.Log.d(StartActivityGrid.class.getSimpleName(), "popup");
                                    aIntent.setClass(getApplicationContext(), TravelMenuList_Dialog.class);
                                } else {
                                    aIntent.setClass(getApplicationContext(), TravelMenuFragmentActivity.class);
                                }
                            }
                        }
                    }
                    // A null Intent means DisplayController failed or returned nothing, and the
                    // click then only plays the animation.
                    if (aIntent != null)
                        startActivity(aIntent);
                }
            }
        });

        ImageView aImageView = (ImageView) aView.findViewById(R.id.start_icon);
        // 0 stands for no drawable found; getIdentifier also returns 0 for an unknown name.
        int aIconResourceId = 0;

        if (pTravelItem.getIcon() != null) {
            Log.d("mf_SrartactivityGrid_icon", "Icon: " + pTravelItem.getIcon());
            aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getPackageName());
            // On tablets the _tablet name replaces the plain lookup, so icon_a becomes
            // icon_a_tablet. If that variant is missing the id is 0 and the icon is cleared; there
            // is no fallback to the phone drawable.
            if (TabletHelper.isTablet(this)) {
                aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon() + "_tablet", "drawable", getPackageName());
            }
        }
        if (aIconResourceId != 0) {
            aImageView.setImageResource(aIconResourceId);
        } else {
            aImageView.setImageDrawable(null);
        }

        TextView aTextView = (TextView) aView.findViewById(R.id.start_label);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // #LB# marks line breaks in headlines; for example Old#LB#Town is shown on two lines.
        aTextView.setText(pTravelItem.getHeadline().replaceAll("#LB#", "\n"));
    }

    /**
     * Fills the footer_stub placeholder with footer_home and lets FooterHelper adapt it. A
     * ViewStub can be inflated only once, because it is replaced in the hierarchy, so a second
     * call would not find the stub.
     */
    protected void initFooter() {
        // get view stub
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        // set layout resource
        aViewStub.setLayoutResource(R.layout.footer_home);
        // inflate layout resource
        View aView = aViewStub.inflate();
        FooterHelper.adaptAll(this, aView);
    }

    /**
     * Builds the list adapter from the phone main menu and drops the first item whose screen type
     * is menu_screen_search. Breaking right after the remove keeps the for-each iterator from
     * advancing over the changed list. On any exception the adapter stays unset.
     */
    protected void initAdapter() {
        List<TravelItem> aStartLinks = Collections.emptyList();
        try {
            TravelContent aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_travel, null);
            aStartLinks = aStartContent.getTravelItems();
            for (final TravelItem aTravelItem : aStartLinks) {
                if (aTravelItem.getScreentype() != null) {
                    ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
                    if (ScreenType.menu_screen_search == aScreenType) {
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
            Log.e(this.getClass().getName(), "failed to load start links", ex);
        }
    }

    protected void initList() {
        TravelItem aTravelItem = new TravelItem();
        aTravelItem.setImage("img_main_menu");
    }

    /**
     * Returns the Intent stored in mContextMap for the item if there is one; otherwise it asks
     * DisplayController.handle. Exceptions from handle are logged and give null, so every caller
     * checks for null before startActivity. Being synchronized, calls from posted runnables and
     * click handlers run one at a time on this activity.
     */
    protected synchronized Intent lookupContext(TravelItem pTravelItem) {
        Intent aIntent = mContextMap.get(pTravelItem);
        if (aIntent == null) {

            try {
                aIntent = DisplayController.handle(getApplicationContext(), pTravelItem);
            } catch (Exception e) {
                Log.e(StartActivityGrid.class.getName(), "failed to show load travelitem context", e);
            }
        }

        return aIntent;
    }

    /**
     * List-path click handler: the row's TravelItem is resolved like a grid cell, but without
     * tablet redirection or the AR dialog.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
        Intent aIntent = lookupContext(aTravelItem);
        if (aIntent != null)
            startActivity(aIntent);
    }

    /**
     * Loads a content resource and opens TravelDetailDialog with the description key as tlc.title
     * and the first item as tlc.travelitem. With empty content, get(0) throws; the exception is
     * logged and nothing opens.
     */
    protected void showTravelDialog(int pContentResource, String pDescription) {
        try {
            TravelContent aContent = TravelContentRepository.readContent(getResources(), pContentResource, null);
            TravelItem aTravelItem = aContent.getTravelItems().get(0);
            Intent aIntent = new Intent(this, TravelDetailDialog.class);
            aIntent.putExtra("tlc.title", pDescription);
            aIntent.putExtra("tlc.travelitem", aTravelItem);
            startActivity(aIntent);
        } catch (Exception ex) {
            Log.e(StartActivityGrid.class.getName(), "failed to load detail screen", ex);
        }
    }

    protected void showAround() {
        Intent aIntent = new Intent(this, AroundRadiusActivity.class);
        startActivity(aIntent);
    }

    protected void showImpressions() {
        Intent aIntent = new Intent(this, ImpressionOverviewActivity.class);
        startActivity(aIntent);
    }

    protected void showWatchlist() {
        Intent aIntent = new Intent(this, WatchlistActivity.class);
        startActivity(aIntent);
    }

    /**
     * Opens the system locale settings screen rather than an in-app chooser.
     */
    protected void showLocaleSettings() {
        Intent aIntent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
        startActivity(aIntent);
    }

    /**
     * The flag is saved before the dialog is built, so it is set even if the activity goes away
     * before OK is pressed. The dialog is not cancelable, so only OK closes it, and OK resolves
     * and starts the item's screen.
     */
    protected void showArInfo(final TravelItem pTravelItem) {
        PreferencesHelper.saveProp(this, PreferencesHelper.PROP_AR_INFO, "no");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ar_info);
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
     * Same scheme as initIconsAndActions, using tabbar_menu (tabbar_menu_tablet on tablets) and
     * views named startm1, startm2, and so on.
     */
    protected void initIconsAndActionsTabbar() {
        List<TravelItem> aStartTabLinks = Collections.emptyList();
        try {
            TravelContent aStartContent = TravelContentRepository.readContent(getResources(), R.raw.tabbar_menu, null);
            if (TabletHelper.isTablet(this)) {
                aStartContent = TravelContentRepository.readContent(getResources(), R.raw.tabbar_menu_tablet, null);
            }
            aStartTabLinks = aStartContent.getTravelItems();
            int count = 1;
            for (final TravelItem aTravelItem : aStartTabLinks) {
                if (count > aStartTabLinks.size()) {
                    break;
                }
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        lookupContext(aTravelItem);
                    }
                });
                initIconAndActionTabbar(count, aTravelItem);
                count++;

            }

        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "failed to load start links", ex);
        }
    }

    /**
     * Tab bar cells differ from grid cells in two ways. On tablets a menu_screen_search item opens
     * search instead of an Intent, and icons are looked up without a _tablet suffix.
     */
    protected void initIconAndActionTabbar(int count, final TravelItem pTravelItem) {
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
                if (pTravelItem.getScreentype() != null
                        && pTravelItem.getScreentype().equals("menu_screen_ar")
                        && !PreferencesHelper.loadProp(getApplicationContext(), PreferencesHelper.PROP_AR_INFO).equals("no")) {
                    showArInfo(pTravelItem);
                } else {
                    Intent aIntent = lookupContext(pTravelItem);
                    if (TabletHelper.isTablet(getApplicationContext())) {
                        if (pTravelItem.getScreentype() != null) {
                            // Returning here means no Intent is started for the search cell.
                            if (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_search) {
                                onSearchRequested();
                                return;
                            }
                        }
                        if (aIntent != null && aIntent.getComponent() != null && aIntent.getComponent().getClass() != null) {
                            if (aIntent.getComponent().getClassName().equals(TravelDetailActivity.class.getName())) {
                                aIntent.setClass(getApplicationContext(), TravelDetailActivity_Dialog.class);
                            } else if (aIntent.getComponent().getClassName().equals(TravelMenuSortActivity.class.getName())) {
                                if (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_1_popup
                                        || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_2_popup
                                        || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_3_popup
                                        || ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_4_popup) {
                                    android.util.Log.d(StartActivityGrid.class.getSimpleName(), "popup");
                                    aIntent.setClass(getApplicationContext(), TravelMenuList_Dialog.class);
                                } else {
                                    aIntent.setClass(getApplicationContext(), TravelMenuFragmentActivity.class);
                                }
                            }
                        }
                    }
                    if (aIntent != null)
                        startActivity(aIntent);
                }
            }
        });

        ImageView aImageView = (ImageView) aView.findViewById(R.id.start_icon);
        int aIconResourceId = 0;

        if (pTravelItem.getIcon() != null) {
            aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getPackageName());
            Log.d("mf_SrartactivityGrid_icon_tabbar", "icon: " + pTravelItem.getIcon());
        }
        if (aIconResourceId != 0) {
            aImageView.setImageResource(aIconResourceId);
        } else {
            aImageView.setImageDrawable(null);
        }
    }
}
