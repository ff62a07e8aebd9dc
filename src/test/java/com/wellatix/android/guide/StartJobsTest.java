/*
 * Checks the launch path and the phone and tablet start screens: the splash, given window focus
 * and three seconds of looper time, sets the map directory and the tablet flag, finishes and
 * starts either the start list or the start grid. Every list row, options item, tab-bar button and
 * grid tile must then start a given screen, compared through helpers that build a started intent's
 * target, idle the main looper, and reduce a started intent to its class name or, without a
 * component, to its action. freshProcess resets two helper statics before each test so results do
 * not depend on test order.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.dialogs.*;
import com.wellatix.android.guide.fragments.*;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.PreferencesHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.wolfsburg.SplashActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, start list, options menu, start grid, tab bar, plan, web. */
@RunWith(GuideTestRunner.class)
public class StartJobsTest {

	/** The start screen, recording the search request that the options menu makes. */
	public static class SearchSpy extends com.wellatix.android.guide.wolfsburg.StartActivity {
		/**
		 * Set instead of opening the search box, so the menu test can tell that the search item
		 * reached onSearchRequested.
		 */
		boolean mSearched;

		@Override
		public boolean onSearchRequested() {
			mSearched = true;
			return true;
		}
	}

	@Before
	public void freshProcess() {
		MenuHelper.MainMenu = StartActivity.class; // statics kept from earlier tests
		// Emptied so launch can assert that the splash itself sets the map directory.
		TabletHelper.mapDir = "";
	}

	static void idle() {
		// Runs what is already posted to the main looper without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity open(Intent pIntent) throws Exception {
		// The class is taken from the intent's component, so only explicit intents can be opened;
		// an action-only intent has a null component and fails with NullPointerException here.
		Activity aActivity = Robolectric.buildActivity(Class.forName(pIntent.getComponent().getClassName())
				.asSubclass(Activity.class), pIntent).setup().get();
		idle();
		return aActivity;
	}

	/** The launcher splash; returns the screen it starts. */
	static Activity launch() throws Exception {
		Activity aSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(((ImageView) aSplash.findViewById(R.id.splash)).getDrawable());
		// Focus starts the splash's hand-over; advancing the looper clock three seconds lets it
		// run, after which the splash must be finishing.
		aSplash.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(aSplash.isFinishing());
		// The splash sets the map directory under the wolfsburg content.
		assertTrue(TabletHelper.mapDir.endsWith("/wolfsburg/map/"));
		return open(shadowOf(aSplash).getNextStartedActivity());
	}

	static String started(Activity pFrom) {
		Intent aIntent = shadowOf(pFrom).getNextStartedActivity();
		// Consumes the next started intent. Null when nothing was started; an explicit intent
		// yields its class name, an implicit one its action, so expectation arrays can mix
		// classes, action strings and null.
		return aIntent == null ? null : aIntent.getComponent() != null ? aIntent.getComponent().getClassName() : aIntent.getAction();
	}

	static String name(Object pExpected) {
		// Classes become their binary names, strings and null pass through unchanged, matching
		// what started returns.
		return pExpected instanceof Class ? ((Class<?>) pExpected).getName() : (String) pExpected;
	}

	static Intent row(ListActivity pStart, int pRow) {
		ListView aList = pStart.getListView();
		// pRow counts content rows from 0, so the header views are added to get the list position:
		// with one header, row 9 is list position 10.
		shadowOf(aList).performItemClick(aList.getHeaderViewsCount() + pRow);
		return shadowOf(pStart).getNextStartedActivity();
	}

	@Test
	public void launchOnPhoneOpensStartList() throws Exception {
		Activity aStart = launch();
		assertEquals(com.wellatix.android.guide.wolfsburg.StartActivity.class, aStart.getClass());
		// The tablet flag is kept as a string preference, false on the default phone
		// configuration.
		assertEquals("false", PreferencesHelper.loadProp(aStart, PreferencesHelper.PROP_ISTablet));
	}

	/** Left during the splash and back, the splash still hands over on tap. */
	@Test
	public void splashLeftAndBackHandsOver() throws Exception {
		ActivityController<com.wellatix.android.guide.SplashActivity> aSplash =
				Robolectric.buildActivity(com.wellatix.android.guide.SplashActivity.class).setup();
		aSplash.get().onWindowFocusChanged(true);
		// The screen is stopped right after focus, and the three seconds of looper time pass while
		// it is stopped; after the restart a tap on the image must still start the next screen.
		aSplash.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		aSplash.restart().start().resume();
		aSplash.get().findViewById(R.id.splash).performClick();
		assertNotNull(shadowOf(aSplash.get()).getNextStartedActivity());
	}

	/** A row or tile whose screen the app can't build opens nothing. */
	@Test
	@Config(qualifiers = "large")
	public void unknownScreenTypeOpensNothing() throws Exception {
		TravelItem aItem = new TravelItem();
		aItem.setHeadline("Video");
		aItem.setScreentype("menu_screen_video");
		StartActivity aStart = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A one-item list drives onItemClick directly, so the item's screen type is the only
		// input; position 0 is that item and no view is needed.
		ListView aList = new ListView(aStart);
		aList.setAdapter(new ArrayAdapter<TravelItem>(aStart, 0, List.of(aItem)));
		aStart.onItemClick(aList, null, 0, 0);
		assertNull(started(aStart));
		StartActivityGrid aGrid = Robolectric.buildActivity(StartActivityGrid.class).setup().get();
		// Tile 1 gets the same item, so clicking start1 runs the grid's own lookup of that screen
		// type.
		aGrid.initIconAndAction(1, aItem);
		aGrid.findViewById(R.id.start1).performClick();
		assertNull(started(aGrid));
	}

	/** A splash left and returned to still opens the start screen. */
	@Test
	public void splashGoesOnAfterReturn() throws Exception {
		org.robolectric.android.controller.ActivityController<SplashActivity> aSplash = Robolectric
				.buildActivity(SplashActivity.class).setup().pause().stop().restart().start().resume();
		aSplash.get().onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(shadowOf(aSplash.get()).getNextStartedActivity());
	}

	@Test
	public void startListRowsOpenTheirScreens() throws Exception {
		ListActivity aStart = (ListActivity) launch();
		ListView aList = aStart.getListView();
		assertEquals(1, aList.getHeaderViewsCount());
		// Expected target for each content row in order: null marks the AR row at index 14, which
		// shows a note instead of starting anything, and Intent.ACTION_VIEW marks the row opened
		// by action.
		Object[] aExpected = {TravelMenuSortActivity.class, TravelMenuSortActivity.class,
				TravelMenuSortActivity.class, TravelMenuSortActivity.class, TravelMenuSortActivity.class,
				TravelMenuDateActivity.class, TravelMenuSortActivity.class, TravelDetailListActivity.class,
				PoiMapActivity.class, PlanActivity.class, WetterActivity.class,
				MenuScreenOnlineActivity.class, OtherTravelGuidesActivity.class, MyGuideListActivity.class,
				null, MessungActivityOffline.class, OfflineVectorSettingsActivity.class,
				SearchFormularActivity.class, WebActivity.class, Intent.ACTION_VIEW,
				NewsletterActivity.class, FeedbackActivity.class, RecommendActivity.class,
				TravelMenuSortActivity.class};
		assertEquals(aExpected.length, aList.getCount() - 1); // the search entry is left out
		for (int i = 0; i < aExpected.length; i++) {
			// i + 1 skips the single header view.
			shadowOf(aList).performItemClick(i + 1);
			assertEquals("row " + i, name(aExpected[i]), started(aStart));
		}
		// the AR row: the note first, once; OK goes on to the AR view
		AlertDialog aNote = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(aStart.getString(R.string.ar_info), shadowOf(aNote).getMessage().toString());
		aNote.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(name(ArTmActivity.class), started(aStart));
		// Cleared so the assertion after the second AR click can prove that no note comes again.
		ShadowAlertDialog.reset();
		// The second click on row 14 starts the AR view directly.
		assertEquals(name(ArTmActivity.class), row(aStart, 14).getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void optionsMenuItems() throws Exception {
		SearchSpy aStart = Robolectric.buildActivity(SearchSpy.class).setup().get();
		RoboMenu aMenu = new RoboMenu(aStart);
		aStart.onCreateOptionsMenu(aMenu);
		// Ids and expected targets pair by index; menu_offmaps is taken from the flavour's R
		// class. aIds has seven entries but aExpected six, so the loop stops before menu_legal,
		// checked on its own below, and the search item expects null because SearchSpy starts
		// nothing.
		int[] aIds = {R.id.menu_around, R.id.menu_impressions, R.id.menu_watchlist, R.id.menu_language,
				com.wellatix.android.guide.wolfsburg.R.id.menu_offmaps, R.id.menu_search, R.id.menu_legal};
		Object[] aExpected = {AroundRadiusActivity.class, ImpressionOverviewActivity.class,
				WatchlistActivity.class, "android.settings.LOCALE_SETTINGS", OfflineVectorSettingsActivity.class, null};
		for (int i = 0; i < aExpected.length; i++) {
			MenuItem aItem = aMenu.findItem(aIds[i]);
			assertTrue(aStart.onOptionsItemSelected(aItem));
			// The item's title serves as the failure message, naming the menu entry that went
			// wrong.
			assertEquals(aItem.getTitle().toString(), name(aExpected[i]), started(aStart));
		}
		assertTrue(aStart.mSearched);
		aStart.onOptionsItemSelected(aMenu.findItem(R.id.menu_legal));
		// The legal item opens a detail dialog screen titled with m_desc_legal whose text view
		// holds the legal text.
		Activity aLegal = open(shadowOf(aStart).getNextStartedActivity());
		assertEquals(TravelDetailDialog.class, aLegal.getClass());
		assertEquals(aStart.getString(R.string.m_desc_legal), aLegal.getTitle().toString());
		assertTrue(((TextView) aLegal.findViewById(R.id.detaildialogtext)).getText().toString().contains("Herausgeber"));
	}

	@Test
	public void tabBarButtonsOpenTheirScreens() throws Exception {
		Activity aStart = launch();
		int[] aButtons = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4};
		Object[] aExpected = {AroundRadiusActivity.class, PoiMapActivity.class,
				WatchlistActivity.class, ImpressionOverviewActivity.class};
		Intent aIntent = null;
		// The buttons are clicked in order and each started intent is consumed, so aIntent ends as
		// the fourth button's intent.
		for (int i = 0; i < aButtons.length; i++) {
			aStart.findViewById(aButtons[i]).performClick();
			aIntent = shadowOf(aStart).getNextStartedActivity();
			assertEquals(name(aExpected[i]), aIntent.getComponent().getClassName());
		}
		// The impressions screen opened from that last intent is used to check its home button.
		Activity aImpressions = open(aIntent);
		aImpressions.findViewById(R.id.button_home).performClick();
		aIntent = shadowOf(aImpressions).getNextStartedActivity();
		assertEquals(name(com.wellatix.android.guide.wolfsburg.StartActivity.class), aIntent.getComponent().getClassName());
		// The flags must equal CLEAR_TOP alone, so any further flag on the home intent fails the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, aIntent.getFlags());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletGridButtonsOpenTheirScreens() throws Exception {
		Activity aGrid = launch();
		assertEquals(com.wellatix.android.guide.wolfsburg.StartActivityGrid.class, aGrid.getClass());
		assertEquals("true", PreferencesHelper.loadProp(aGrid, PreferencesHelper.PROP_ISTablet));
		Object[] aExpected = {TravelMenuFragmentActivity.class, TravelMenuList_Dialog.class,
				TravelMenuDateActivity.class, TravelMenuFragmentActivity.class, PoiMapFragmentActivity.class,
				AroundRadiusFragmentActivity.class, WatchlistFragmentActivity.class, MyGuideListActivity.class,
				WetterActivity_Dialog.class, MenuScreenOnlineActivity_Dialog.class,
				FeedbackActivity_Dialog.class, TravelMenuFragmentActivity.class,
				AroundRadiusFragmentActivity.class, PoiMapFragmentActivity.class,
				WatchlistFragmentActivity.class, ImpressionOverviewActivity.class, null};
		for (int i = 0; i < aExpected.length; i++) {
			// Indexes 0 to 11 become ids start1 to start12 and the rest startm1 onward: i = 12
			// gives startm1, i = 16 gives startm5. Ids are looked up by name at run time.
			String aId = i < 12 ? "start" + (i + 1) : "startm" + (i - 11);
			aGrid.findViewById(aGrid.getResources().getIdentifier(aId, "id", aGrid.getPackageName())).performClick();
			// The last expectation is null because the search tile asks for the search box and
			// starts no activity.
			assertEquals(aId, name(aExpected[i]), started(aGrid));
		}
		TextView aLabel = aGrid.findViewById(R.id.start1).findViewById(R.id.start_label);
		// The first tile carries its label inside the tile view.
		assertEquals("Entdecken", aLabel.getText().toString());
	}

	@Test
	public void planShowsItsImage() throws Exception {
		// Content row 9 is the plan row, the PlanActivity entry in the start list's expectations.
		Activity aPlan = open(row((ListActivity) launch(), 9));
		assertEquals("Stadtplan", aPlan.getTitle().toString());
		ImageView aImage = aPlan.findViewById(R.id.impressionview);
		// getCreatedFromResId tells which drawable resource the image view was given.
		assertEquals(R.drawable.img_sm, shadowOf(aImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void webLoadsTheItemUrl() throws Exception {
		ListActivity aStart = (ListActivity) launch();
		ListView aList = aStart.getListView();
		// Row 19 starts an ACTION_VIEW intent whose data is exactly the item's content string.
		assertEquals(((TravelItem) aList.getItemAtPosition(aList.getHeaderViewsCount() + 19)).getContent(), row(aStart, 19).getDataString());
		// Row 18 opens the in-app web screen, which must load the item's content as its URL.
		Activity aWeb = open(row(aStart, 18));
		WebView aView = aWeb.findViewById(R.id.webview);
		assertEquals(((TravelItem) aList.getItemAtPosition(aList.getHeaderViewsCount() + 18)).getContent(), shadowOf(aView).getLastLoadedUrl());
		// The page-finished callback is fired by hand since nothing loads under Robolectric; after
		// it, the stop/reload button reloads.
		shadowOf(aView).getWebViewClient().onPageFinished(aView, shadowOf(aView).getLastLoadedUrl());
		aWeb.findViewById(R.id.stop_reload).performClick();
		assertEquals(1, shadowOf(aView).getReloadInvocations());
		// History is faked so the back button has a page to go back to.
		shadowOf(aView).setCanGoBack(true);
		aWeb.findViewById(R.id.back).performClick();
		assertEquals(1, shadowOf(aView).getGoBackInvocations());
		RoboMenu aMenu = new RoboMenu(aWeb);
		aWeb.onCreateOptionsMenu(aMenu);
		// The open-in-browser item hands an address to another app through ACTION_VIEW.
		aWeb.onOptionsItemSelected(aMenu.findItem(R.id.openInBrowser));
		Intent aBrowser = shadowOf(aWeb).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, aBrowser.getAction());
		assertEquals("http://www.wolfsburg.example/", aBrowser.getDataString());
	}
}
