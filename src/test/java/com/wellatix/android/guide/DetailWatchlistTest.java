/*
 * Drives the travel detail screen and the watchlist through Robolectric. detail combines
 * CategoryListTest's fromStart, click and open to reach a detail screen from a start row. tap
 * clicks a view, drains the main looper and returns the Intent the click started, and text reads a
 * TextView's current text. The tests check the footer's intents and hidden actions, and a notice
 * added, edited and deleted through GetTextActivity and read back with NoticeRepository. They also
 * put an entry on the watchlist, open it from there and remove it. Each detail call builds fresh
 * activities, but the watchlist and the notices stay stored between calls within one test.
 */
package com.wellatix.android.guide;

import static com.wellatix.android.guide.CategoryListTest.click;
import static com.wellatix.android.guide.CategoryListTest.fromStart;
import static com.wellatix.android.guide.CategoryListTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.NoticeRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Detail and watchlist. */
@RunWith(GuideTestRunner.class)
public class DetailWatchlistTest {

	/** The detail of row pRow of the list that start row pStartRow opens. */
	static Activity detail(int pStartRow, int pRow) throws Exception {
		// fromStart opens the list behind start row pStartRow, click turns row pRow of that list
		// into the Intent it started, and open builds the activity that Intent names.
		return open(click(fromStart(pStartRow), pRow));
	}

	/** Clicks the view and returns what it started. */
	static Intent tap(Activity pActivity, int pId) {
		pActivity.findViewById(pId).performClick();
		// Draining the looper first lets work posted by the click run, so an activity started from
		// a posted task is recorded; getNextStartedActivity then returns and removes the oldest
		// recorded Intent, or null when the click started nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(pActivity).getNextStartedActivity();
	}

	static String text(Activity pActivity, int pId) {
		// Throws ClassCastException if pId is not a TextView, and NullPointerException if the
		// activity has no view with that id.
		return ((TextView) pActivity.findViewById(pId)).getText().toString();
	}

	@Test
	public void detailFooterActions() throws Exception {
		Activity aDetail = detail(1, 0);
		assertEquals("Autostadt", text(aDetail, R.id.contentdetailheader));
		// Each tap returns the Intent its footer action started, so the data string is exactly
		// what would be dialled, mailed or browsed.
		assertEquals("tel:+49 800 288678238", tap(aDetail, R.id.contentdetailfooterphone).getDataString());
		Intent aMail = tap(aDetail, R.id.contentdetailfooteremail);
		// Action and data are joined into one string so that a single assert checks both.
		assertEquals(Intent.ACTION_SENDTO + " mailto:service@autostadt.example", aMail.getAction() + " " + aMail.getDataString());
		assertEquals("http://www.autostadt.example", tap(aDetail, R.id.contentdetailfooterwebsite).getDataString());
		assertEquals("Tickets buchen", text(aDetail, R.id.contentdetailfooterbookingwebsite));
		assertEquals("http://tickets.autostadt.example", tap(aDetail, R.id.contentdetailfooterbookingwebsite).getDataString());
		assertEquals("http://video.wolfsburg.example/autostadt.mp4", tap(aDetail, R.id.contentdetailfootervideolink).getDataString());
		assertEquals("google.navigation:q=52.4305,10.7925", tap(aDetail, R.id.contentdetailfooternavigation).getDataString());
		Intent aMap = tap(aDetail, R.id.button_maps);
		assertEquals(PoiMapActivity.class.getName(), aMap.getComponent().getClassName());
		// The map screen receives the whole item as the serializable extra "tlc.travelitem", and
		// its code identifies which place is meant.
		assertEquals("poi_autostadt", ((TravelItem) aMap.getSerializableExtra("tlc.travelitem")).getCode());
		// phaeno has no mail, booking site, video or event date: those actions are hidden
		Activity aPhaeno = detail(1, 1);
		for (int aId : new int[] { R.id.contentdetailfooteremail, R.id.contentdetailfooterbookingwebsite,
				R.id.contentdetailfootervideolink, R.id.contentdetailfooternotice, R.id.contentdetailfootercalendar }) {
			assertEquals(View.GONE, aPhaeno.findViewById(aId).getVisibility());
		}
		// a telephone block offers its numbers before dialling
		Activity aSchloss = detail(1, 2);
		// When an item has several numbers, the phone button shows the block's title, and a click
		// opens a list dialog instead of starting a dial Intent.
		assertEquals("Telefonnummern", text(aSchloss, R.id.contentdetailfooterphone));
		aSchloss.findViewById(R.id.contentdetailfooterphone).performClick();
		android.app.AlertDialog aChoice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Städtische Galerie", aChoice.getListView().getAdapter().getItem(1).toString());
		// Choosing list entry 1 dials that entry's number, so the number checked belongs to the
		// second entry, not the first.
		shadowOf(aChoice.getListView()).performItemClick(1);
		assertEquals("tel:+49 5361 828520", shadowOf(aSchloss).getNextStartedActivity().getDataString());
	}

	/** The detail of an event: calendar entry; notice added, edited and deleted through GetTextActivity. */
	@Test
	public void eventNoticeAndCalendar() throws Exception {
		Activity aEvent = detail(5, 2);
		assertEquals("Weihnachtsmarkt", text(aEvent, R.id.contentdetailheader));
		Intent aCalendar = tap(aEvent, R.id.contentdetailfootercalendar);
		assertEquals(Intent.ACTION_EDIT, aCalendar.getAction());
		// Begin and end are epoch milliseconds under the extra keys the calendar editor reads.
		assertEquals(2079428400000L, aCalendar.getLongExtra("beginTime", 0));
		assertEquals(2082574800000L, aCalendar.getLongExtra("endTime", 0));
		assertEquals("Weihnachtsmarkt", aCalendar.getStringExtra("title"));
		TravelItem aItem = new TravelItem();
		// Only the code is set, so the repository lookup below has to find the event's notice from
		// this code alone.
		aItem.setCodes(new String[] { "ev_weihnachtsmarkt" });
		// Holds the expected prefill of the edit screen and the expected stored notice; it is null
		// while nothing is stored.
		String aBefore = null;
		NoticeRepository aNotices = new NoticeRepository(aEvent);
		// Runs three rounds on the same detail: add a notice, change it, then confirm an empty
		// text, which deletes it.
		for (String aNotice : new String[] { "Glühwein", "Glühwein am Stand 4", "" }) {
			Intent aEdit = tap(aEvent, R.id.contentdetailfooternotice);
			assertEquals(GetTextActivity.class.getName(), aEdit.getComponent().getClassName());
			assertEquals(aBefore, aEdit.getStringExtra("tlc.edit.text"));
			Activity aGetText = Robolectric.buildActivity(GetTextActivity.class, aEdit).setup().get();
			((TextView) aGetText.findViewById(R.id.edit_text)).setText(aNotice);
			aGetText.findViewById(R.id.confirm_text).performClick();
			// Hands GetTextActivity's result code and Intent back to the detail as the framework
			// would after finish; this is what updates the stored notice and the notice view.
			shadowOf(aEvent).receiveResult(aEdit, shadowOf(aGetText).getResultCode(), shadowOf(aGetText).getResultIntent());
			// An empty text counts as a deletion, so both the next prefill and the stored value
			// become null.
			aBefore = aNotice.length() > 0 ? aNotice : null;
			assertEquals(aBefore, aNotices.getNoticeStringByTravelItem(aItem));
			assertEquals(aBefore == null ? View.GONE : View.VISIBLE, aEvent.findViewById(R.id.menu_screen_detail_notice_text).getVisibility());
			// After deletion the notice view is hidden but still holds the previous round's text,
			// so the assert expects that text rather than an empty one.
			assertEquals(aBefore == null ? "Glühwein am Stand 4" : aBefore, text(aEvent, R.id.menu_screen_detail_notice_text));
		}
		// The repository was opened on the event activity and is closed only after all rounds are
		// checked.
		aNotices.close();
	}

	@Test
	public void watchlistAddListOpenRemove() throws Exception {
		Activity aStart = Robolectric.buildActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class).setup().get();
		// The start screen's third tab button opens the watchlist; the same Intent is reused below
		// to reopen it after each change.
		Intent aWatchIntent = tap(aStart, R.id.button_3);
		Activity aWatch = open(aWatchIntent);
		assertEquals(WatchlistActivity.class, aWatch.getClass());
		assertEquals("Ihre Merkliste ist leer.", text(aWatch, R.id.progresstext));
		// added from the detail, the add button goes
		Activity aDetail = detail(1, 0);
		// The returned Intent is ignored; only the side effects matter here, namely storing the
		// item and hiding the add button.
		tap(aDetail, R.id.contentdetailfooterwatchlistadd);
		assertEquals(View.GONE, aDetail.findViewById(R.id.contentdetailfooterwatchlistadd).getVisibility());
		aWatch = open(aWatchIntent);
		assertEquals(List.of("Autostadt"), CategoryListTest.headlines(aWatch));
		Intent aOpen = click(aWatch, 0);
		assertEquals(TravelDetailActivity.class.getName(), aOpen.getComponent().getClassName());
		Activity aAgain = open(aOpen);
		assertEquals("Autostadt", text(aAgain, R.id.contentdetailheader));
		// Opened again from the watchlist, the detail still hides its add button because the item
		// is already listed.
		assertEquals(View.GONE, aAgain.findViewById(R.id.contentdetailfooterwatchlistadd).getVisibility());
		// removed through the row's context menu
		aWatch.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// Removal reloads the list in the background. This loop waits while the list has no
		// adapter, for up to 200 rounds of 20 ms (4 s), draining the looper each time, and it ends
		// at once if the adapter is already set.
		for (int i = 0; i < 200 && ((ListActivity) aWatch).getListView().getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of(), CategoryListTest.headlines(aWatch));
		assertEquals("Ihre Merkliste ist leer.", text(aWatch, R.id.progresstext));
	}
}
