/*
 * Unit checks of the TLC text format and of the classes built on it: TravelContentRepository reads
 * and writes files of key=value lines in which NEXT=NEXT closes each item; DisplayContext decides
 * which content a screen type loads; WatchlistRepository keeps favourites; LocationHelper sets
 * distances and formats them. store writes a string into the app's private files and reads it
 * back, so every parse goes through the same file path as stored content.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.wellatix.android.guide.helper.LocationHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.tlc.WatchlistRepository;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The TLC format and the lookups, stores and helpers the jobs rest on. */
@RunWith(GuideTestRunner.class)
public class TlcRulesTest {

	/**
	 * The application context, used for private files and resources by every test.
	 */
	final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * One input covering the parser's rules: lines starting with a semicolon, even after spaces,
	 * are skipped; #LB# becomes a line break; # splits lists and empty parts are dropped, except
	 * telblock, split at ##; extensions are cut from image and icon; keys and values are trimmed;
	 * an unreadable longitude stays unset; the _intro item becomes the intro.
	 */
	static final String TLC = "NEXT=NEXT\n; comment=x\nheadline=Intro\ncat=cc_1_intro\nbeschreibung=A#LB#B\nNEXT=NEXT\n"
			+ "  ;indented=comment\nheadline=Museum\ncat=cc_1\ncode=m1#m2\ncontentcode=x##y#\ntype=t1\n"
			+ "telblock=Tel#01####Fax#02##\nimage=pic.v2.png\nicon=pinn_museum.png\nlatitude=52.42\n longitude = 10.78 \n"
			+ "preis=5#LB#6\ncontent=c1#c2\nlink-1=a=b\nNEXT=NEXT\nheadline=Hidden\ncat=cc_1_info\nNEXT=NEXT\n"
			+ "headline=Park\ncat=cc_1\ncode=p1\nfile=2\nlatitude=52.5\nlongitude=east\nNEXT=NEXT\nheadline=Open\ncat=cc_1\n";

	/**
	 * Overwrites any earlier file of that name, so a test can replace content between reads.
	 */
	TravelContent store(String pName, String pText) throws Exception {
		OutputStream aOut = mContext.openFileOutput(pName, Context.MODE_PRIVATE);
		aOut.write(pText.getBytes("UTF-8"));
		aOut.close();
		return TravelContentRepository.readContent(mContext, pName);
	}

	static void checkParsed(TravelContent pContent) {
		// The cc_1_intro item is taken out as the intro item and is not among the travel items;
		// its #LB# turned into a newline.
		assertEquals("A\nB", pContent.getIntroItem().getDescription());
		List<TravelItem> aItems = pContent.getTravelItems();
		assertEquals(2, aItems.size()); // _info item dropped, unterminated last item lost
		TravelItem aMuseum = aItems.get(0);
		assertEquals("Museum", aMuseum.getHeadline());
		assertArrayEquals(new String[] {"m1", "m2"}, aMuseum.getCodes());
		// contentcode=x##y# gives x and y only: the empty parts between and after the separators
		// are dropped.
		assertArrayEquals(new String[] {"x", "y"}, aMuseum.getContentcodes());
		assertArrayEquals(new String[] {"t1"}, aMuseum.getTypes());
		// telblock is split at ##, keeping the empty group between the two separators:
		// Tel#01####Fax#02## gives Tel#01, an empty entry and Fax#02.
		assertArrayEquals(new String[] {"Tel#01", "", "Fax#02"}, aMuseum.getTelblock());
		assertArrayEquals(new String[] {"c1", "c2"}, aMuseum.getContents());
		// The image is cut at its first dot: pic.v2.png gives pic.
		assertEquals("pic", aMuseum.getImage());
		assertEquals("pinn_museum", aMuseum.getIcon());
		assertEquals("5\n6", aMuseum.getPrice());
		// The longitude line had spaces around key and value and still parses.
		assertEquals(10.78, aMuseum.getLongitude(), 0);
		TravelItem aPark = aItems.get(1);
		// longitude=east can't be parsed, so it stays null, and with it missing the item reports
		// no location even though its latitude is set.
		assertNull(aPark.getLongitude());
		assertFalse(aPark.hasLocation());
	}

	@Test
	public void tlcReadWriteRoundTrip() throws Exception {
		TravelContent aContent = store("cc_1.tlc", TLC);
		checkParsed(aContent);
		// Reading the written copy must pass the same checks, so the writer keeps every field the
		// parser reads.
		TravelContentRepository.writeContent(mContext, "copy.tlc", aContent);
		checkParsed(TravelContentRepository.readContent(mContext, "copy.tlc"));
		// A missing file gives content whose item list is null, not an empty list.
		assertNull(TravelContentRepository.readContent(mContext, "missing.tlc").getTravelItems());
	}

	@Test
	public void itemWithoutHeadlineIsWrittenAndEmptyMainFallsBack() throws Exception {
		TravelContent aContent = store("cc_1.tlc", "headline=\ncat=cc_1\nNEXT=NEXT\n");
		TravelContentRepository.writeContent(mContext, "copy.tlc", aContent);
		// The category of the headline-less item survives writing and reading back.
		assertEquals("cc_1", TravelContentRepository.readContent(mContext, "copy.tlc").getTravelItems().get(0).getCat());
		// Storing an empty main.tlc replaces any earlier one, and getCode then falls back to
		// wolfsburg.
		store("main.tlc", "");
		assertEquals("wolfsburg", TravelContentRepository.getCode(mContext));
	}

	@Test
	public void lookupsByCodeAndFile() throws Exception {
		TravelContent aContent = store("cc_1.tlc", TLC);
		// p1 is the park's code, m1 the museum's first of two codes.
		assertEquals("Park", aContent.getTravelItemFromCode("p1").getHeadline());
		assertEquals("Museum", aContent.getFirstTravelItemsFromCode("m1").getHeadline());
		// A code with no item, zz, is skipped rather than adding a null entry.
		assertEquals(Arrays.asList(aContent.getTravelItems().get(1)), aContent.getTravelItemsFromCode(new String[] {"p1", "zz"}));
		// file=2 matches only the park; an unused file value gives an empty list, not null.
		assertEquals(1, aContent.getTravelItemsFromFile("2").size());
		assertTrue(aContent.getTravelItemsFromFile("3").isEmpty());
	}

	@Test
	public void displayContextLoadsRawContentAndMyGuide() throws Exception {
		TravelItem aSights = new TravelItem();
		aSights.setScreentype("menu_screen_2");
		aSights.setContent("cc_52");
		DisplayContext aContext = new DisplayContext(aSights);
		aContext.loadContent(mContext);
		// cc_52 is read from the bundled raw content, whose intro headline is the category name.
		assertEquals("Sehenswürdigkeiten", aContext.getIntroItem().getHeadline());
		List<TravelItem> aItems = aContext.getMoreItems();
		// my guide entries of category 0 (cc_52) follow the bundled items
		assertEquals("Aussicht am Klieversberg", aItems.get(aItems.size() - 1).getHeadline());

		TravelItem aMyGuide = new TravelItem();
		aMyGuide.setScreentype("menu_screen_my_guide");
		aMyGuide.setContent("myguide");
		aContext = new DisplayContext(aMyGuide);
		aContext.loadContent(mContext); // no stored file: the bundled myguide
		assertEquals(2, aContext.getMoreItems().size());
		// After a myguide file is stored, loading the same context again reads the stored file
		// instead of the bundled one.
		store("myguide", "headline=Eigener Tipp\ncat=x\nfile=0\nNEXT=NEXT\n");
		aContext.loadContent(mContext);
		assertEquals("Eigener Tipp", aContext.getOneItem().getHeadline());
	}

	@Test
	public void displayContextKeepsStoredWeatherAndDefaultsScreenType() throws Exception {
		// A stored wolfsburg.tlc is read for a weather item coded Wolfsburg, and its single item
		// comes back from getOneItem.
		store("wolfsburg.tlc", "headline=w_1\ncat=Heute\nNEXT=NEXT\n");
		TravelItem aWeather = new TravelItem();
		aWeather.setScreentype("menu_screen_wetter");
		aWeather.setContent("lage");
		aWeather.setCodes(new String[] {"Wolfsburg"});
		DisplayContext aContext = new DisplayContext(aWeather);
		aContext.loadContent(mContext);
		assertEquals("Heute", aContext.getOneItem().getCat());
		// A bare item has no screen type; the context it gets has location turned off.
		assertFalse(new DisplayContext(new TravelItem()).isLocationEnabled());
	}

	@Test
	public void watchlistAddContainsRemove() throws Exception {
		TravelItem aItem = store("cc_1.tlc", TLC).getTravelItems().get(0);
		// Parsed a second time, so aOther is a separate object from aItem.
		TravelItem aOther = store("cc_1.tlc", TLC).getTravelItems().get(1);
		aOther.setIcon("cc_52");
		// Added through its own repository instance; later instances still see it, so the list is
		// stored and not only held in memory.
		assertTrue(new WatchlistRepository(mContext).addWatchItem(aOther));
		WatchlistRepository aRepository = new WatchlistRepository(mContext);
		assertTrue(aRepository.addWatchItem(aItem));
		// A second add of the same item returns false and adds nothing.
		assertFalse(aRepository.addWatchItem(aItem));
		// After adding, the file name reads museum, matching the item's icon pinn_museum.
		assertEquals("museum", aItem.getFilename());
		TravelItem aLookup = new TravelItem();
		// The lookup item carries only an upper-case code, so contains and remove below match it
		// to m1 regardless of case.
		aLookup.setCodes(new String[] {"M1"});
		List<TravelItem> aList = new WatchlistRepository(mContext).getWatchlist();
		// m1 comes first although p1 was stored first.
		assertEquals(Arrays.asList("m1", "p1"), Arrays.asList(aList.get(0).getCode(), aList.get(1).getCode()));
		assertTrue(new WatchlistRepository(mContext).contains(aLookup));
		new WatchlistRepository(mContext).removeWatchItem(aLookup);
		aRepository = new WatchlistRepository(mContext);
		assertFalse(aRepository.contains(aLookup));
		assertEquals(1, aRepository.getWatchlist().size());
	}

	@Test
	public void watchlistRemoveAndClearShowAtOnce() throws Exception {
		TravelItem aItem = store("cc_1.tlc", TLC).getTravelItems().get(0);
		WatchlistRepository aRepository = new WatchlistRepository(mContext);
		assertTrue(aRepository.addWatchItem(aItem));
		// Remove reports true when it removed the item, and the same instance sees each change at
		// once without being rebuilt.
		assertTrue(aRepository.removeWatchItem(aItem));
		assertTrue(aRepository.addWatchItem(aItem));
		assertTrue(aRepository.contains(aItem));
		aRepository.clearWatchlist();
		assertFalse(aRepository.contains(aItem));
	}

	@Test
	public void locationDistanceAndFormat() {
		TravelItem aNear = new TravelItem();
		aNear.setLatitude(52.4305);
		aNear.setLongitude(10.7925);
		TravelItem aNowhere = new TravelItem();
		aNowhere.setDistanceInMetre(7);
		Location aHere = new Location("test");
		aHere.setLatitude(52.4227);
		aHere.setLongitude(10.7865);
		// The item without coordinates is passed in as well and must keep its earlier distance of
		// 7.
		LocationHelper.calculateDistance(Arrays.asList(aNear, aNowhere), aHere);
		// The two points lie about 950 m apart; 10 m of tolerance is allowed.
		assertEquals(950, aNear.getDistanceInMetre(), 10);
		assertEquals(7, aNowhere.getDistanceInMetre());
		// Under 1000 m whole metres are shown, truncated (999.9 gives 999 m); above, kilometres
		// with one decimal (1234 gives 1.2 km), while 7600 gives 8 km without a decimal.
		assertEquals("999 m", LocationHelper.formatMeters(999.9f));
		assertEquals("1.2 km", LocationHelper.formatMeters(1234f));
		assertEquals("8 km", LocationHelper.formatMeters(7600f));
	}
}
