/*
 * Drives the app's search paths under Robolectric: the menu item and tablet tile that ask the host
 * for the search box, the results screen reached by an ACTION_SEARCH intent, the suggestions
 * content provider, a picked suggestion arriving as ACTION_VIEW, and the hotel search form.
 * SearchUi replaces the SearchManager shadow and keeps, in a static field, the component that
 * asked for the box, so each test clears that field before the click it checks. Intents are
 * addressed to the class named in the application's default_searchable metadata, as the host does
 * it. search waits until the title stops ending in an ellipsis before any result is read.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(GuideTestRunner.class)
@Config(shadows = SearchTest.SearchUi.class)
public class SearchTest {

	/** The host's search box: remembers which screen asked for it. */
	@Implements(SearchManager.class)
	public static class SearchUi extends ShadowSearchManager {
		/**
		 * Static so the test can read it after the activity's own SearchManager call; nothing
		 * resets it between tests, which is why each check nulls it first.
		 */
		static ComponentName sAskedBy;

		@Implementation
		protected void startSearch(String pQuery, boolean pSelect, ComponentName pLaunch, Bundle pData, boolean pGlobal) {
			// Only the launch component is kept; query, select flag, app data and global flag are
			// dropped, so tests can assert who asked for the box but not with what text.
			sAskedBy = pLaunch;
		}
	}

	/** What the host sends to the app's default searchable activity. */
	static Intent searchIntent(String pAction) throws Exception {
		// The target class comes from the manifest's meta-data rather than a class literal, so
		// these intents follow whatever activity the manifest declares as default searchable.
		Bundle aMeta = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
		return new Intent(pAction).setClassName(RuntimeEnvironment.getApplication(),
				aMeta.getString("android.app.default_searchable"));
	}

	/**
	 * Builds and fully sets up the results screen for pQuery, then blocks until its background
	 * search has filled the list.
	 */
	static SearchActivity search(String pQuery) throws Exception {
		SearchActivity aSearch = Robolectric.buildActivity(SearchActivity.class,
				searchIntent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, pQuery)).setup().get();
		// While the search runs the title ends in an ellipsis; once it changes, the list adapter
		// holds the final matches and the title its final text.
		MyGuideTest.waitFor(() -> !aSearch.getTitle().toString().endsWith("..."));
		return aSearch;
	}

	/** The start menu's search lists the matches over all content; a row opens its detail. */
	@Test
	public void searchFromMenu() throws Exception {
		Activity aStart = Robolectric.setupActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class);
		// Cleared first so the assertion below proves that this menu click made the request and
		// not an earlier test.
		SearchUi.sAskedBy = null;
		assertTrue(shadowOf(aStart).clickMenuItem(R.id.menu_search));
		assertEquals(aStart.getComponentName(), SearchUi.sAskedBy);

		SearchActivity aSearch = search("wolfsburg");
		ListView aList = aSearch.getListView();
		// The count follows the quoted query after a space, with a leading space before it: with
		// 12 rows the title must read exactly  Treffer für "wolfsburg" 12.
		assertEquals(" Treffer für \"wolfsburg\" " + aList.getAdapter().getCount(), aSearch.getTitle().toString());
		Intent aDetail = MyGuideTest.clickRow(aList, "Schloss Wolfsburg");
		assertEquals("Schloss Wolfsburg", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// The detail is told the title of the screen it came from through the tlc.title extra.
		assertEquals("Suche", aDetail.getStringExtra("tlc.title"));
		// A second match must be found and clickable as well; its intent is not inspected further.
		MyGuideTest.clickRow(aList, "Parkhotel Wolfsburg");
	}

	/** No match shows the app's message, which opens the search box again. */
	@Test
	public void searchWithoutMatch() throws Exception {
		SearchActivity aSearch = search("xyzzy");
		assertEquals(0, aSearch.getListView().getAdapter().getCount());
		TextView aText = aSearch.findViewById(R.id.progresstext);
		// With no rows the progress text shows the not-found message instead of staying empty.
		assertEquals(aSearch.getString(R.string.search_notfound), aText.getText().toString());
		SearchUi.sAskedBy = null;
		// Tapping that message asks for the search box again, from the results screen itself, so
		// the recorded component is SearchActivity's.
		aText.performClick();
		assertEquals(aSearch.getComponentName(), SearchUi.sAskedBy);
	}

	/** A new search while one runs lists only the new search's matches. */
	@Test
	public void newSearchReplacesRunningOne() throws Exception {
		ActivityController<SearchActivity> aSearch = Robolectric.buildActivity(SearchActivity.class,
				searchIntent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "wolfsburg")).create();
		// The second intent arrives right after create, before the first search can finish, so the
		// two searches overlap.
		aSearch.newIntent(searchIntent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "xyzzy"));
		MyGuideTest.waitFor(() -> !aSearch.get().getTitle().toString().endsWith("..."));
		// The extra second gives the first search's thread time to post its late result; idling
		// then runs that post, so an empty list shows it was dropped rather than merely not yet
		// delivered.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, aSearch.get().getListView().getAdapter().getCount());
	}

	/** The suggestion query for pTyped, once the provider has suggestions for it. */
	static Uri suggested(String pTyped) throws Exception {
		// The provider URI is the authority, SearchManager's suggest path and the typed text as
		// last path segment.
		Uri aUri = Uri.parse("content://wellatix.travelitems/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + pTyped);
		// The provider can answer with no rows until its index is loaded, so the query is repeated
		// until a row appears; the cursor is closed on every round.
		MyGuideTest.waitFor(() -> {
			try (Cursor aRows = RuntimeEnvironment.getApplication().getContentResolver().query(aUri, null, null, null, null)) {
				return aRows.getCount() > 0;
			}
		});
		return aUri;
	}

	/** Typed prefixes get suggestions from wellatix.travelitems; a picked one opens its detail. */
	@Test
	public void suggestions() throws Exception {
		// Typed in upper case; the first row's text being the mixed-case headline shows the prefix
		// match ignores case.
		Uri aUri = suggested("SCHL");
		String aData;
		try (Cursor aRows = RuntimeEnvironment.getApplication().getContentResolver().query(aUri, null, null, null, null)) {
			aRows.moveToFirst();
			assertEquals("Schloss Wolfsburg", aRows.getString(aRows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			// This column is what the host puts into the data of the ACTION_VIEW intent when the
			// suggestion is picked.
			aData = aRows.getString(aRows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		}

		// ACTION_VIEW with that data is how a picked suggestion reaches the activity: it starts
		// the detail directly and finishes without showing a list.
		SearchActivity aSearch = Robolectric.buildActivity(SearchActivity.class,
				searchIntent(Intent.ACTION_VIEW).setData(Uri.parse(aData))).setup().get();
		Intent aDetail = shadowOf(aSearch).getNextStartedActivity();
		assertEquals("Schloss Wolfsburg", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		assertTrue(aSearch.isFinishing());
		// a suggestion whose item is no longer there opens nothing
		aSearch = Robolectric.buildActivity(SearchActivity.class,
				searchIntent(Intent.ACTION_VIEW).setData(Uri.parse("Schloss Nirgendwo"))).setup().get();
		assertNull(shadowOf(aSearch).getNextStartedActivity());
		// Even when nothing is opened the screen finishes, so no empty results screen is left
		// behind.
		assertTrue(aSearch.isFinishing());
	}

	/** A headline of six letters or fewer is suggested when typed whole and opens when picked. */
	@Test
	public void shortHeadlineIsSuggestedAndOpens() throws Exception {
		// Waiting until the whole headline is suggested also makes sure the index is loaded before
		// the VIEW intent looks the headline up.
		suggested("phaeno");
		SearchActivity aSearch = Robolectric.buildActivity(SearchActivity.class,
				searchIntent(Intent.ACTION_VIEW).setData(Uri.parse("phaeno"))).setup().get();
		Intent aDetail = shadowOf(aSearch).getNextStartedActivity();
		assertEquals("phaeno", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	/** The tablet tab bar's search item opens the search box. */
	@Test
	@Config(qualifiers = "large")
	public void searchItemOnTablet() throws Exception {
		// The splash is set up first, so whatever it stores at launch is in place when the grid is
		// created.
		Activity aSplash = Robolectric.setupActivity(com.wellatix.android.guide.wolfsburg.SplashActivity.class);
		Activity aGrid = Robolectric.setupActivity(com.wellatix.android.guide.wolfsburg.StartActivityGrid.class);
		SearchUi.sAskedBy = null;
		// startm5 is the grid's search tile; it must request the search box for the grid itself.
		aGrid.findViewById(R.id.startm5).performClick();
		assertEquals(aGrid.getComponentName(), SearchUi.sAskedBy);
	}

	/** The hotel search form is built from its content, finds by its fields, a result opens. */
	@Test
	public void searchForm() throws Exception {
		Activity aStart = Robolectric.setupActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class);
		// The start list's form row yields the intent that builds the form screen.
		Intent aIntent = MyGuideTest.clickRow(((StartActivity) aStart).getListView(), "Hotelsuche");
		SearchFormularActivity aForm = Robolectric.buildActivity(SearchFormularActivity.class, aIntent).setup().get();
		android.view.ViewGroup aFields = aForm.findViewById(R.id.search_content);
		Spinner aStars = null;
		// The form's fields are built from content, so the stars spinner is found by its headline
		// text; if several match, the last one is kept, and none leaves aStars null.
		for (int i = 0; i < aFields.getChildCount(); i++) {
			TextView aHead = aFields.getChildAt(i).findViewById(R.id.component_single_select_headline);
			if (aHead != null && aHead.getText().toString().equals("Sterne")) {
				aStars = aFields.getChildAt(i).findViewById(R.id.component_single_select);
			}
		}
		// Position 1 holds the choice 4, so the search below asks for that star rating.
		assertEquals("4", aStars.getItemAtPosition(1));
		aStars.setSelection(1);
		EditText aName = aForm.findViewById(R.id.component_textfiled);
		aName.setText("hotel");
		aForm.findViewById(R.id.send).performClick();
		AlertDialog aResults = ShadowAlertDialog.getLatestAlertDialog();
		// Rating plus the name text hotel leave two matches, listed in an alert dialog; clicking
		// position 1 opens the second one's detail.
		assertEquals(2, aResults.getListView().getAdapter().getCount());
		shadowOf(aResults).clickOnItem(1);
		Intent aDetail = shadowOf(aForm).getNextStartedActivity();
		assertEquals("Porsche Hotel", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());

		aName.setText("xyzzy");
		aForm.findViewById(R.id.send).performClick();
		// With no match the form shows the not-found text as a toast rather than an empty dialog.
		assertEquals(aForm.getString(R.string.search_notfound), ShadowToast.getTextOfLatestToast());
	}
}
