/*
 * Robolectric tests for the category lists opened from the start list or the tablet grid, the
 * detail lists of a hotel and a map tour, and the events-by-date list. The static helpers open the
 * activity an Intent names and wait for its list to load. They also click rows by data index,
 * ignoring headers, and collect headlines or visible texts. Some tests build a DisplayContext
 * directly and pass it as an extra to reach screen types the start list does not offer.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.dialogs.TravelDetailActivity_Dialog;
import com.wellatix.android.guide.dialogs.TravelMenuList_Dialog;
import com.wellatix.android.guide.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreenSimpleRouteAdapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Category lists, detail list, events by date. */
@RunWith(GuideTestRunner.class)
public class CategoryListTest {

	/** Starts the screen the intent names and waits for a loading thread to fill its list. */
	static Activity open(Intent pIntent) throws Exception {
		// The class is resolved from the Intent's component name; asSubclass throws if it is not
		// an Activity, and the Intent is passed so the screen sees its extras.
		Activity aActivity = Robolectric.buildActivity(Class.forName(pIntent.getComponent().getClassName())
				.asSubclass(Activity.class), pIntent).setup().get();
		// Polls up to 200 times at 20 ms (about 4 s) while a list screen has no adapter, sleeping
		// so the loading thread can run and idling so its posted result is applied; if no adapter
		// appears the loop ends silently and later assertions fail.
		for (int i = 0; i < 200 && aActivity instanceof ListActivity
				&& ((ListActivity) aActivity).getListView().getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A final idle runs anything posted after the adapter was set; for screens that are not
		// lists it is the only wait.
		shadowOf(Looper.getMainLooper()).idle();
		return aActivity;
	}

	/** Clicks row pRow (headers not counted) and returns the intent the click started. */
	static Intent click(Activity pActivity, int pRow) {
		android.widget.ListView aList = ((ListActivity) pActivity).getListView();
		// The header count is added so that pRow 0 is the first data row.
		shadowOf(aList).performItemClick(aList.getHeaderViewsCount() + pRow);
		// Returns null when the click started nothing.
		return shadowOf(pActivity).getNextStartedActivity();
	}

	/** Opens row pRow of the phone start list. */
	static Activity fromStart(int pRow) throws Exception {
		// Each call builds a fresh start screen.
		return open(click(Robolectric.buildActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class).setup().get(), pRow));
	}

	static List<String> headlines(Activity pList) {
		Adapter aAdapter = ((ListActivity) pList).getListView().getAdapter();
		List<String> aList = new ArrayList<String>();
		for (int i = 0; i < aAdapter.getCount(); i++) {
			// Entries that are not items, such as the header slot of a header-wrapping adapter,
			// are skipped.
			if (aAdapter.getItem(i) instanceof TravelItem) {
				aList.add(((TravelItem) aAdapter.getItem(i)).getHeadline());
			}
		}
		return aList;
	}

	/** The visible texts under pView, in layout order. */
	static List<String> texts(View pView) {
		List<String> aTexts = new ArrayList<String>();
		// Depth-first: a view's own text comes before its children's texts; empty texts are left
		// out.
		if (pView.getVisibility() == View.VISIBLE && pView instanceof TextView && ((TextView) pView).length() > 0) {
			aTexts.add(((TextView) pView).getText().toString());
		}
		// The visibility check in the loop condition keeps the walk out of hidden groups.
		for (int i = 0; pView.getVisibility() == View.VISIBLE && pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
			aTexts.addAll(texts(((ViewGroup) pView).getChildAt(i)));
		}
		return aTexts;
	}

	@Test
	public void categoryListsOpenNextListOrDetail() throws Exception {
		// The index is the start row. Index 5 is null because that row opens the events screen,
		// which eventsByDate checks and which is not a TravelMenuSortActivity.
		Class<?>[] aAdapters = { MenuScreen3Adapter.class, MenuScreen2Adapter.class, MenuScreen3Adapter.class,
				MenuScreen4Adapter.class, MenuScreen1Adapter.class, null, MenuScreenSimpleRouteAdapter.class };
		for (int i = 0; i < aAdapters.length; i++) {
			if (aAdapters[i] != null) {
				TravelMenuSortActivity aList = (TravelMenuSortActivity) fromStart(i);
				assertEquals(aAdapters[i], aList.mListAdapter.getClass());
				// Every sort list carries exactly one header, the intro.
				assertEquals(1, aList.getListView().getHeaderViewsCount());
			}
		}
		// Entdecken: the intro text heads the category rows; a category opens its own list
		TravelMenuSortActivity aMenu = (TravelMenuSortActivity) fromStart(0);
		assertEquals("Sehenswürdigkeiten, Restaurants und Hotels in Wolfsburg.",
				((TextView) aMenu.findViewById(R.id.contentmaintext)).getText().toString());
		assertEquals(List.of("Sehenswürdigkeiten", "Restaurants", "Hotels"), headlines(aMenu));
		Activity aSights = open(click(aMenu, 0));
		assertEquals("Sehenswürdigkeiten", aSights.getTitle().toString());
		// Unsorted order, for comparison with locationSortsByDistance.
		assertEquals(List.of("Autostadt", "phaeno", "Schloss Wolfsburg", "Kunstmuseum", "Aussicht am Klieversberg"), headlines(aSights));
		// a POI row opens its detail
		Intent aDetail = click(aSights, 1);
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("phaeno", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	@Test
	public void locationSortsByDistance() throws Exception {
		LocationManager aManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and the fix is simulated before the list opens.
		shadowOf(aManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location aHere = new Location(LocationManager.GPS_PROVIDER);
		aHere.setLatitude(52.4331); // at the Schloss
		aHere.setLongitude(10.8037);
		aHere.setAccuracy(20);
		aHere.setTime(System.currentTimeMillis());
		shadowOf(aManager).simulateLocation(aHere);
		Activity aList = fromStart(1);
		// Waits up to 100 × 20 ms for the title to gain its accuracy suffix, which shows that a
		// fix was applied.
		for (int i = 0; i < 100 && !aList.getTitle().toString().contains("/"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The 20 m in the title is the accuracy set above.
		assertEquals("Sehenswürdigkeiten / Genauigkeit 20 m", aList.getTitle().toString());
		// Sorted by distance from the Schloss position, so the Schloss comes first.
		assertEquals(List.of("Schloss Wolfsburg", "Autostadt", "phaeno", "Kunstmuseum", "Aussicht am Klieversberg"), headlines(aList));
		// The adapter wraps the header at position 0, so position 2 is the second item, Autostadt.
		View aRow = ((ListActivity) aList).getListView().getAdapter().getView(2, null, ((ListActivity) aList).getListView());
		// The row shows the headline, the category and the formatted distance.
		assertEquals(List.of("Autostadt", "Sehenswürdigkeiten", "815 m"), texts(aRow));
	}

	/** An intro with contact data makes the header text open the intro's detail. */
	@Test
	public void introWithPhoneOpensIntroDetail() throws Exception {
		// Pass 0 opens TravelMenuSortActivity, pass 1 TravelMenuList_Dialog.
		for (int i = 0; i < 2; i++) {
			TravelItem aSource = new TravelItem();
			aSource.setScreentype("menu_screen_3");
			aSource.setContent("cc_128");
			DisplayContext aContext = new DisplayContext(aSource);
			aContext.loadContent(RuntimeEnvironment.getApplication());
			// The phone is set on the loaded intro item before the context goes into the Intent.
			aContext.getIntroItem().setPhone("+49 5361 1");
			Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), i == 0 ? TravelMenuSortActivity.class : TravelMenuList_Dialog.class);
			aIntent.putExtra("tlc.title", "Restaurants");
			aIntent.putExtra("tlc.displaycontext", aContext);
			ListActivity aList = (ListActivity) open(aIntent);
			assertEquals(1, aList.getListView().getHeaderViewsCount());
			assertEquals(4, headlines(aList).size());
			aList.findViewById(R.id.contentmaintext).performClick();
			Intent aNext = shadowOf(aList).getNextStartedActivity();
			assertEquals(TravelDetailActivity.class.getName(), aNext.getComponent().getClassName());
			// The detail receives the intro item itself, as the phone set above shows.
			assertEquals("+49 5361 1", ((TravelItem) aNext.getSerializableExtra("tlc.travelitem")).getPhone());
		}
	}

	/** A list type without a phone list adapter shows the no-content note. */
	@Test
	public void listWithoutAdapterShowsNote() throws Exception {
		assertNoContentNote(TravelMenuSortActivity.class, "menu_screen_1_popup", "cc_128");
	}

	/** Opens pScreen on a content of pScreentype and checks its no-content note. */
	static void assertNoContentNote(Class<?> pScreen, String pScreentype, String pContent) throws Exception {
		TravelItem aSource = new TravelItem();
		aSource.setScreentype(pScreentype);
		aSource.setContent(pContent);
		DisplayContext aContext = new DisplayContext(aSource);
		aContext.loadContent(RuntimeEnvironment.getApplication());
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), pScreen);
		aIntent.putExtra("tlc.title", "Restaurants");
		aIntent.putExtra("tlc.displaycontext", aContext);
		Activity aScreen = open(aIntent);
		// The progress text carries the content_none string.
		assertEquals(aScreen.getString(R.string.content_none), ((TextView) aScreen.findViewById(R.id.progresstext)).getText().toString());
	}

	/** A row reused for an item with no icon drawable keeps no picture of the row before. */
	@Test
	public void reusedRowWithoutIconShowsNoOldIcon() {
		Context c = RuntimeEnvironment.getApplication();
		TravelItem aIcon = new TravelItem(), aNone = new TravelItem();
		aIcon.setIcon("cc_52");
		// Per the test's comment, "cc_0" has no icon drawable and "cc_52" has one.
		aNone.setIcon("cc_0");
		for (int i = 0; i < 3; i++) {
			List<TravelItem> aItems = new ArrayList<TravelItem>(List.of(aIcon, aNone));
			ArrayAdapter<TravelItem> aAdapter = i == 0 ? new MenuScreen2Adapter(c, 0, aItems, null, "")
					: i == 1 ? new MenuScreen4Adapter(c, 0, aItems, null, "") : new MenuScreenSimpleRouteAdapter(c, 0, aItems, null, "");
			// A null convertView makes the adapter build a new row, whose child 0 is the icon.
			ViewGroup aRow = (ViewGroup) aAdapter.getView(0, null, null);
			assertNotNull(((ImageView) aRow.getChildAt(0)).getDrawable());
			// Passing the row back as convertView forces reuse, so the adapter must clear the icon
			// rather than keep the one from item 0.
			aAdapter.getView(1, aRow, null);
			assertNull(((ImageView) aRow.getChildAt(0)).getDrawable());
		}
	}

	/** Popup form: a screen type it has no adapter for shows the no-content note. */
	@Test
	public void popupFormWithoutAdapterShowsNoContent() throws Exception {
		assertNoContentNote(TravelMenuList_Dialog.class, "menu_screen_2_date", "cc_122");
	}

	/** Popup form: a popup start cell of the tablet grid opens TravelMenuList_Dialog. */
	@Test
	@Config(qualifiers = "large")
	public void tabletPopupForm() throws Exception {
		// The "large" qualifier selects the tablet layout; focus and three seconds of idle time
		// let the splash move on to the grid.
		Activity aSplash = Robolectric.buildActivity(com.wellatix.android.guide.wolfsburg.SplashActivity.class).setup().get();
		aSplash.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity aGrid = open(shadowOf(aSplash).getNextStartedActivity());
		// The cell id is looked up by name; getIdentifier returns 0 when the name is missing, and
		// the click would then fail with a NullPointerException.
		aGrid.findViewById(aGrid.getResources().getIdentifier("start2", "id", aGrid.getPackageName())).performClick();
		Intent aPopup = shadowOf(aGrid).getNextStartedActivity();
		assertEquals(TravelMenuList_Dialog.class.getName(), aPopup.getComponent().getClassName());
		Activity aDialog = open(aPopup);
		assertEquals(List.of("Brauhaus Wolfsburg", "Fischhaus", "Gourmet am Kanal", "Café am Allersee"), headlines(aDialog));
		Intent aDetail = click(aDialog, 0);
		// From the popup form, a row opens the dialog form of the detail screen.
		assertEquals(TravelDetailActivity_Dialog.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Brauhaus Wolfsburg", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
	}

	/** A hotel row opens the detail list with its sections; the map tour shows its map. */
	@Test
	public void detailListSections() throws Exception {
		Activity aHotels = fromStart(3);
		Activity aHotel = open(click(aHotels, 0));
		assertTrue(aHotel instanceof TravelDetailListActivity);
		assertEquals("Parkhotel Wolfsburg", ((TextView) aHotel.findViewById(R.id.contentdetailheader)).getText().toString());
		assertEquals(View.VISIBLE, aHotel.findViewById(R.id.contentdetailimage).getVisibility());
		// Feature texts in layout order: label and value pairs, and single labels for features
		// without a value.
		assertEquals(List.of("Sterne", "4", "WLAN", "Parkplatz", "Restaurant", "Zimmer", "120"), texts(aHotel.findViewById(R.id.LinearList)));
		List<String> aSections = new ArrayList<String>(texts(aHotel.findViewById(R.id.LinearListContact)));
		aSections.addAll(texts(aHotel.findViewById(R.id.LinearListHours)));
		aSections.addAll(texts(aHotel.findViewById(R.id.LinearListPrice)));
		assertEquals(List.of("Unter den Eichen 55, 38446 Wolfsburg", "Rezeption 24 Stunden", "Doppelzimmer ab 99 Euro"), aSections);
		aHotel.findViewById(R.id.contentdetailfooterbookingwebsite).performClick();
		// The booking button starts an Intent whose data is the booking URL.
		assertEquals("http://booking.example/parkhotel", shadowOf(aHotel).getNextStartedActivity().getDataString());
		// the map tour row: its detail list shows the tour on the map
		Activity aTour = fromStart(7);
		assertEquals(List.of("Dauer", "2 Stunden", "Länge", "4,5 km", "Start", "Hauptbahnhof", "Barrierefrei"),
				texts(aTour.findViewById(R.id.LinearList)));
		aTour.findViewById(R.id.contentdetailfootermaptour).performClick();
		Intent aMap = shadowOf(aTour).getNextStartedActivity();
		assertEquals(PoiMapActivity.class.getName(), aMap.getComponent().getClassName());
		// The map screen receives the tour item, identified here by its first code.
		assertEquals("tour_architektur", ((TravelItem) aMap.getSerializableExtra("tlc.travelitem")).getCode());
	}

	/** The events of the content, past ones left out, by start date; a row opens its detail. */
	@Test
	public void eventsByDate() throws Exception {
		Activity aEvents = fromStart(5);
		assertTrue(aEvents instanceof TravelMenuDateActivity);
		assertEquals(List.of("Jazz im Schloss", "Gourmetfest", "Weihnachtsmarkt"), headlines(aEvents));
		// Row 2 is the third remaining event, Weihnachtsmarkt.
		Intent aDetail = click(aEvents, 2);
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("ev_weihnachtsmarkt", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getCode());
	}
}
