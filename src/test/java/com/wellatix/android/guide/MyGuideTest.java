/*
 * Covers the user's own entries: listing them from the start screen, creating and editing them in
 * MyGuideNewActivity, and picking a location on the online, offline and tablet pickers. It also
 * covers storing them in the "myguide" content, sending them to the upload server and deleting
 * them. answer, enterText and back rebuild the startActivityForResult round trip by hand. answer
 * clicks the host's button and builds the screen from the Intent recorded for result, the test
 * drives that screen, and back hands its result code and Intent to the host. waitFor drains the
 * looper while polling for background loads, and stored rereads the stored content on every call.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wellatix.android.guide.dialogs.MyGuideNewActivity_Dialog;
import com.wellatix.android.guide.dialogs.SetLocationDialog;
import com.wellatix.android.guide.dialogs.SetLocationDialogOffline;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;
import com.wellatix.android.guide.wolfsburg.SplashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(GuideTestRunner.class)
public class MyGuideTest {

	/**
	 * Only TravelItem rows take part, and Objects.equals lets a null pHeadline find an entry
	 * stored without a headline. The first match is clicked and the Intent it started is read from
	 * the list's activity; if nothing matches, an AssertionError is thrown.
	 */
	static Intent clickRow(ListView pList, String pHeadline) {
		for (int i = 0; i < pList.getAdapter().getCount(); i++) {
			Object aItem = pList.getAdapter().getItem(i);
			if (aItem instanceof TravelItem && Objects.equals(pHeadline, ((TravelItem) aItem).getHeadline())) {
				pList.performItemClick(null, i, 0);
				return shadowOf((Activity) pList.getContext()).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + pHeadline);
	}

	static void waitFor(BooleanSupplier pDone) throws InterruptedException {
		// Polls up to 100 rounds of 50 ms, about 5 s, draining the looper each time; the final
		// assertTrue fails the test if the condition never held.
		for (int i = 0; i < 100 && !pDone.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pDone.getAsBoolean());
	}

	/** Headlines of the list a start row opens. */
	static String startList(String pRow) {
		Activity aStart = Robolectric.setupActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class);
		List<String> aHeadlines = new ArrayList<String>();
		// Reads the items from the DisplayContext the row hands to the next screen, instead of
		// opening that screen.
		for (TravelItem aItem : ((DisplayContext) clickRow(((StartActivity) aStart).getListView(), pRow)
				.getSerializableExtra("tlc.displaycontext")).getAllItems()) {
			aHeadlines.add(aItem.getHeadline());
		}
		// Returns the list's toString, for example "[A, B]", so a caller's contains check matches
		// any part of any headline.
		return aHeadlines.toString();
	}

	static MyGuideListActivity openMyGuide() throws Exception {
		Activity aStart = Robolectric.setupActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class);
		Intent aIntent = clickRow(((StartActivity) aStart).getListView(), "Mein Guide");
		assertEquals(MyGuideListActivity.class.getName(), aIntent.getComponent().getClassName());
		MyGuideListActivity aList = Robolectric.buildActivity(MyGuideListActivity.class, aIntent).setup().get();
		// The adapter stays null until the entries are loaded.
		waitFor(() -> aList.getListView().getAdapter() != null);
		return aList;
	}

	/** The My Guide row lists the entries, a row opens its detail, the last row starts a new one;
	 * a category list shows the entries filed under it. */
	@Test
	public void listOpensEntryAndNew() throws Exception {
		// An entry filed under a category appears in that category's list, and an entry filed
		// elsewhere does not.
		assertTrue(startList("Sehenswürdigkeiten").contains("Aussicht am Klieversberg"));
		assertFalse(startList("Sehenswürdigkeiten").contains("Café am Allersee"));
		MyGuideListActivity aList = openMyGuide();
		ListView aView = aList.getListView();
		Intent aDetail = clickRow(aView, "Café am Allersee");
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("+49 5361 123456", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getPhone());
		// A ListView creates row views only during layout; measuring and laying it out at 480 by
		// 4000 px makes every row a child, including the last one with the new-entry button.
		aView.measure(0, 0);
		aView.layout(0, 0, 480, 4000);
		aView.getChildAt(aView.getChildCount() - 1).findViewById(R.id.new_my_guide).performClick();
		assertEquals(MyGuideNewActivity.class.getName(),
				shadowOf(aList).getNextStartedActivity().getComponent().getClassName());
	}

	/** Once the list is resumed, only the list shown gets location updates. */
	@Test
	public void resumedListAloneIsLocated() throws Exception {
		// The fix is set before the list starts, so the list registers for updates.
		MapJobsTest.here(52.42, 10.78);
		Activity aStart = Robolectric.setupActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class);
		ActivityController<MyGuideListActivity> aList = Robolectric.buildActivity(MyGuideListActivity.class,
				clickRow(((StartActivity) aStart).getListView(), "Mein Guide")).setup();
		waitFor(() -> aList.get().getListView().getAdapter() != null);
		// A pause followed by a resume must leave exactly one registered listener, not one per
		// resume.
		aList.pause().resume();
		waitFor(() -> aList.get().getListView().getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		LocationManager aManager = (LocationManager) aList.get().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(aManager).getLocationUpdateListeners().size());
	}

	/** Clicks pButton of pHost and hands back what the started screen returns, as the host would. */
	static Activity answer(Activity pHost, int pButton) {
		// The click must start a screen for result; otherwise getNextStartedActivityForResult
		// returns null and the next line throws NullPointerException.
		pHost.findViewById(pButton).performClick();
		IntentForResult aFor = shadowOf(pHost).getNextStartedActivityForResult();
		try {
			return Robolectric.buildActivity(Class.forName(aFor.intent.getComponent().getClassName())
					.asSubclass(Activity.class), aFor.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void back(Activity pHost, Activity pAnswer) {
		// The answered screen must have called finish. Its own Intent is the request Intent, so
		// receiveResult matches it to the request the host made.
		assertTrue(pAnswer.isFinishing());
		shadowOf(pHost).receiveResult(pAnswer.getIntent(), shadowOf(pAnswer).getResultCode(),
				shadowOf(pAnswer).getResultIntent());
	}

	/**
	 * Opens the text screen from pButton, types pText, confirms it and passes the result back to
	 * the host.
	 */
	static void enterText(Activity pHost, int pButton, String pText) {
		Activity aGet = answer(pHost, pButton);
		((EditText) aGet.findViewById(R.id.edit_text)).setText(pText);
		aGet.findViewById(R.id.confirm_text).performClick();
		back(pHost, aGet);
	}

	static TravelItem stored(String pHeadline) throws Exception {
		// Rereads the stored content on every call and returns the first entry with that headline,
		// or null; a null pHeadline throws NullPointerException.
		for (TravelItem aItem : TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "myguide")
				.getTravelItems()) {
			if (pHeadline.equals(aItem.getHeadline())) {
				return aItem;
			}
		}
		return null;
	}

	static MyGuideNewActivity newEntry() {
		return Robolectric.buildActivity(MyGuideNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyGuideNewActivity.class)).setup().get();
	}

	/** A new entry with all fields, category, picked location and gallery photo is saved. */
	@Test
	public void newEntryIsSaved() throws Exception {
		MyGuideNewActivity aNew = newEntry();
		// The newline is stored as a space, as the later stored("Turm am See") lookup shows.
		enterText(aNew, R.id.headline_edit, "Turm\nam See");
		enterText(aNew, R.id.description_edit, "Hoch");
		enterText(aNew, R.id.contact_edit, "Am See 1");
		enterText(aNew, R.id.phone_edit, "0123");
		enterText(aNew, R.id.email_edit, "a@b.example");
		enterText(aNew, R.id.website_edit, "http://turm.example");
		((Spinner) aNew.findViewById(R.id.my_guide_categorie)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();

		SetLocationActivity aPick = (SetLocationActivity) answer(aNew, R.id.location_edit_manuell);
		MapView aMap = aPick.findViewById(R.id.mapview);
		// The map needs a size before its projection works; the point under (300, 100) is read
		// before the tap so it can be compared after saving.
		aMap.layout(0, 0, 400, 400);
		GeoPoint aPoint = aMap.getProjection().fromPixels(300, 100);
		aMap.performTap(300, 100);
		aPick.findViewById(R.id.confirm).performClick();
		back(aNew, aPick);

		aNew.findViewById(R.id.picture_choose).performClick();
		IntentForResult aPickImage = shadowOf(aNew).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, aPickImage.intent.getAction());
		// The content resolver serves a stub image for this URI, and the pick result delivers the
		// URI as the chosen photo.
		Uri aUri = Uri.parse("content://media/internal/images/media/7");
		shadowOf(aNew.getContentResolver()).registerInputStreamSupplier(aUri, () -> {
			try {
				return new FileInputStream("stubs/server/data/content/4333/all/wob_schloss.jpg");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		shadowOf(aNew).receiveResult(aPickImage.intent, Activity.RESULT_OK, new Intent().setData(aUri));

		aNew.findViewById(R.id.save_my_item).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(aNew).getResultCode());
		TravelItem aItem = stored("Turm am See");
		assertEquals("Hoch", aItem.getDescription());
		assertEquals("Am See 1", aItem.getContactData());
		assertEquals("0123 a@b.example http://turm.example", aItem.getPhone() + " " + aItem.getEmail() + " " + aItem.getWebsite());
		// Spinner position 1, selected above, is stored as file "1" together with the category
		// string checked next.
		assertEquals("1", aItem.getFile());
		assertEquals("Restaurants / Mein Guide", aItem.getCat());
		// The stored degrees must equal the picked point's E6 values divided by 1E6, to within
		// 1E-6.
		assertEquals(aPoint.getLatitudeE6() / 1E6, aItem.getLatitude(), 1E-6);
		assertEquals(aPoint.getLongitudeE6() / 1E6, aItem.getLongitude(), 1E-6);
		// The photo and its "tn_" thumbnail are both written to the app's file directory under the
		// entry's image name.
		assertTrue(aNew.getFileStreamPath(aItem.getImage() + ".jpg").length() > 0);
		assertTrue(aNew.getFileStreamPath("tn_" + aItem.getImage() + ".jpg").length() > 0);
		// The existing entry stays next to the new one.
		assertNotNull(stored("Café am Allersee"));
		assertTrue(startList("Restaurants").contains("Turm am See"));
	}

	/** The gallery picker offers the device's photos; texts entered survive a recreation. */
	@Test
	public void devicePhotosAndRecreation() throws Exception {
		ActivityController<MyGuideNewActivity> aNew = Robolectric.buildActivity(MyGuideNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyGuideNewActivity.class)).setup();
		aNew.get().findViewById(R.id.picture_choose).performClick();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(aNew.get()).getNextStartedActivityForResult().intent.getData());
		enterText(aNew.get(), R.id.headline_edit, "Turm");
		// recreate destroys and rebuilds the activity, and the headline must come back in the text
		// it shows.
		aNew.recreate();
		assertEquals("Turm", ((TextView) aNew.get().findViewById(R.id.headline_text)).getText().toString());
	}

	/** Sends the detail's entry with the mail address typed in; returns the message shown after. */
	static String send(Activity pDetail) throws Exception {
		pDetail.findViewById(R.id.myguidesend).performClick();
		AlertDialog aAsk = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(aAsk).getView()).setText("gast@mail.example");
		aAsk.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The send runs in the background behind a ProgressDialog; once the latest dialog is
		// neither the question nor a ProgressDialog, it is the result dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != aAsk
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** An entry opened from the list is edited, sent to the upload server and deleted. */
	@Test
	public void entryIsEditedSentAndDeleted() throws Exception {
		Intent aIntent = clickRow(openMyGuide().getListView(), "Café am Allersee");
		TravelDetailActivity aDetail = Robolectric.buildActivity(TravelDetailActivity.class, aIntent).setup().get();
		// The entry has a phone number and a location, so the edit screen shows both.
		MyGuideNewActivity aEdit = (MyGuideNewActivity) answer(aDetail, R.id.myguideedit);
		assertTrue(aEdit.findViewById(R.id.phone_text).isShown() && aEdit.findViewById(R.id.location_text).isShown());
		enterText(aEdit, R.id.headline_edit, "Café am See");
		aEdit.findViewById(R.id.save_my_item).performClick();
		// Saving finishes the edit screen, and back delivers its result to the detail.
		back(aDetail, aEdit);
		// Renaming replaces the stored entry rather than adding a second one.
		assertNull(stored("Café am Allersee"));
		assertEquals("+49 5361 123456", stored("Café am See").getPhone());
		shadowOf(Looper.getMainLooper()).idle();

		File aUploads = new File("target/server-uploads");
		long aSince = System.currentTimeMillis();
		assertEquals(aDetail.getString(R.string.my_guide_send_ok), send(aDetail));
		Properties aSent = new Properties();
		// Reads only upload files written from 1 s before the send onward, all into one
		// Properties; a file read later overwrites matching keys, and listFiles gives no fixed
		// order.
		for (File aFile : aUploads.listFiles((d, n) -> n.startsWith("contentupload-") && n.endsWith(".properties"))) {
			if (aFile.lastModified() >= aSince - 1000) {
				try (Reader aIn = new InputStreamReader(new FileInputStream(aFile), "UTF-8")) {
					aSent.load(aIn);
				}
			}
		}
		assertEquals("Café am See", aSent.getProperty("headline"));
		// Joined into one string: the address typed in, content code 4333 and category 1.
		assertEquals("gast@mail.example 4333 1", aSent.getProperty("email") + " " + aSent.getProperty("contentcode") + " " + aSent.getProperty("category"));

		aDetail.findViewById(R.id.myguidedelete).performClick();
		// Confirming the delete finishes the detail and removes only this entry.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(aDetail.isFinishing());
		assertNull(stored("Café am See"));
		assertNotNull(stored("Aussicht am Klieversberg"));
	}

	/** A camera photo is kept; saved without a headline, the entry gets the My Guide title. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoAndNoHeadline() throws Exception {
		// With a camera reported, picture_choose first asks whether to use the camera or the
		// gallery; item 0 picks the camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MyGuideNewActivity aNew = newEntry();
		aNew.findViewById(R.id.picture_choose).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult aShot = shadowOf(aNew).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aShot.intent.getAction());
		// This is the app's own output URI. The stub photo is copied to its path as a camera would
		// write it, and the result carries no data Intent.
		Uri aOut = aShot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Path.of("stubs/server/data/content/4333/all/wob_phaeno.jpg"),
				Path.of(aOut.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(aNew).receiveResult(aShot.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		aNew.findViewById(R.id.save_my_item).performClick();
		// Without a headline, the entry is stored under the my_guide_cat string; the untouched
		// spinner gives file "0".
		TravelItem aItem = stored(aNew.getString(R.string.my_guide_cat));
		assertEquals("0", aItem.getFile());
		assertTrue(aNew.getFileStreamPath(aItem.getImage() + ".jpg").length() > 0);
	}

	/** A map file in place and the offline map turned on, as OfflineVectorSettingsActivity does. */
	static void offlineOn(Activity pActivity) throws Exception {
		File aMapFile = new File(Environment.getExternalStorageDirectory(), "wolfsburg/android_map_wolfsburg.map");
		aMapFile.getParentFile().mkdirs();
		Files.write(aMapFile.toPath(), "mapsforge binary OSM".getBytes());
		// Skips the settings screen by writing the bundled offlinemap content straight to
		// "isOffmap".
		TravelContentRepository.writeContent(pActivity, "isOffmap",
				TravelContentRepository.readContent(pActivity.getResources(), R.raw.offlinemap, null));
	}

	/** Cancel returns nothing; with the offline map on, the osmdroid picker returns the tapped point. */
	@Test
	public void pickLocationCancelAndOffline() throws Exception {
		MyGuideNewActivity aNew = newEntry();
		Activity aPick = answer(aNew, R.id.location_edit_manuell);
		// Cancel finishes with RESULT_CANCELED and no Intent; back delivers that result, and the
		// location line stays hidden.
		aPick.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(aPick).getResultCode());
		assertNull(shadowOf(aPick).getResultIntent());
		back(aNew, aPick);
		assertEquals(View.GONE, aNew.findViewById(R.id.location_text).getVisibility());

		// Once the offline map is switched on from here, the same button starts
		// SetLocationActivityOffline.
		offlineOn(aNew);
		aPick = answer(aNew, R.id.location_edit_manuell);
		assertEquals(SetLocationActivityOffline.class, aPick.getClass());
		org.osmdroid.views.MapView aMap = (org.osmdroid.views.MapView) ((ViewGroup) aPick
				.findViewById(R.id.map_layout)).getChildAt(0);
		// The picker adds its overlays asynchronously, so the tap waits until both are present.
		waitFor(() -> aMap.getOverlays().size() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The point under the pixel at a quarter of the width and height is read before the tap.
		// The up follows the down by 50 ms, and 1 s of looper time lets the delayed tap handling
		// run.
		org.osmdroid.api.IGeoPoint aPoint = aMap.getProjection().fromPixels(aMap.getWidth() / 4, aMap.getHeight() / 4);
		long aNow = SystemClock.uptimeMillis();
		aMap.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow, MotionEvent.ACTION_DOWN, aMap.getWidth() / 4, aMap.getHeight() / 4, 0));
		aMap.dispatchTouchEvent(MotionEvent.obtain(aNow, aNow + 50, MotionEvent.ACTION_UP, aMap.getWidth() / 4, aMap.getHeight() / 4, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		aPick.findViewById(R.id.confirm).performClick();
		// The extras are strings made from E6 / 1E6, so the check builds its expected value the
		// same way, by string concatenation.
		assertEquals(aPoint.getLatitudeE6() / 1E6 + "", shadowOf(aPick).getResultIntent().getStringExtra("lat"));
		assertEquals(aPoint.getLongitudeE6() / 1E6 + "", shadowOf(aPick).getResultIntent().getStringExtra("lon"));
		// The result must lie more than 0.001 away from 52.4227, so it reflects the tap rather
		// than that latitude.
		assertNotEquals(52.4227, aPoint.getLatitudeE6() / 1E6, 0.001);
	}

	/** The offline picker lets go of location updates once it is closed. */
	@Test
	public void offlinePickerReleasesLocation() throws Exception {
		MapJobsTest.here(52.42, 10.78);
		offlineOn(newEntry());
		// Built without an Intent; setup alone already registers the location listeners.
		ActivityController<SetLocationActivityOffline> aPick = Robolectric.buildActivity(SetLocationActivityOffline.class).setup();
		LocationManager aManager = (LocationManager) aPick.get().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(aManager).getLocationUpdateListeners().isEmpty());
		aPick.get().findViewById(R.id.cancel).performClick();
		// After cancel, the lifecycle is run through to destroy, and every location listener must
		// be gone.
		aPick.pause().stop().destroy();
		assertTrue(shadowOf(aManager).getLocationUpdateListeners().isEmpty());
	}

	/** The tablet editor picks the point in SetLocationDialog, offline in SetLocationDialogOffline. */
	@Test
	@Config(qualifiers = "large")
	public void pickLocationTablet() throws Exception {
		Robolectric.setupActivity(SplashActivity.class);
		// The large qualifier applies to the whole test, which builds the dialog variant of the
		// editor.
		Activity aNew = Robolectric.buildActivity(MyGuideNewActivity_Dialog.class,
				new Intent()).setup().get();
		Activity aPick = answer(aNew, R.id.location_edit_manuell);
		((SupportMapFragment) ((FragmentActivity) aPick).getSupportFragmentManager().findFragmentById(R.id.maplayout))
				.getMap().performMapClick(new LatLng(52.43, 10.8));
		((SetLocationDialog) aPick).onCenterClick(null); // the centre button goes to the point
		// onCenterClick must have moved the camera to the clicked latitude, to within 1E-9.
		assertEquals(52.43, ((SupportMapFragment) ((FragmentActivity) aPick).getSupportFragmentManager()
				.findFragmentById(R.id.maplayout)).getMap().getCameraPosition().target.latitude, 1E-9);
		aPick.findViewById(R.id.confirm).performClick();
		// The result carries the latitude as the string "52.43".
		assertEquals("52.43", shadowOf(aPick).getResultIntent().getStringExtra("lat"));
		back(aNew, aPick);
		// The delivered result changes the location line to the confirmation string.
		assertEquals(aNew.getString(R.string.my_guide_location_set_ok),
				((TextView) aNew.findViewById(R.id.location_text)).getText().toString());

		offlineOn(aNew);
		aNew.findViewById(R.id.location_edit_manuell).performClick();
		IntentForResult aFor = shadowOf(aNew).getNextStartedActivityForResult();
		assertEquals(SetLocationDialogOffline.class.getName(),
				aFor.intent.getComponent().getClassName());
		aPick = Robolectric.buildActivity(SetLocationDialogOffline.class, aFor.intent).setup().get();
		aPick.findViewById(R.id.confirm).performClick();
		// Confirmed without any map click, the offline dialog returns the point already set,
		// 52.43.
		assertEquals("52.43", shadowOf(aPick).getResultIntent().getStringExtra("lat"));
	}

	/** An entry whose headline was emptied (stored as none) is refused by the upload server; the app says so. */
	@Test
	public void emptyHeadlineIsRefused() throws Exception {
		MyGuideNewActivity aNew = newEntry();
		// An empty headline is stored as none, so clickRow with a null headline finds this entry
		// below.
		enterText(aNew, R.id.headline_edit, "");
		shadowOf(Looper.getMainLooper()).idle();
		aNew.findViewById(R.id.save_my_item).performClick();
		TravelDetailActivity aDetail = Robolectric.buildActivity(TravelDetailActivity.class,
				clickRow(openMyGuide().getListView(), null)).setup().get();
		// The upload server refuses the entry, and the app shows its "Internet Problem" message.
		assertEquals("Internet Problem", send(aDetail));
	}
}
