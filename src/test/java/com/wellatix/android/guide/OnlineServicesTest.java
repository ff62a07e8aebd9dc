/*
 * Tests the guide's online screens end to end under Robolectric: weather, the online list, other
 * guides, and the feedback, recommend and newsletter forms. Each screen is reached the way a user
 * reaches it, by clicking a start list row and building the activity from the intent that click
 * starts. Background loads and sends are awaited by polling while idling the main looper, and
 * results are checked through lists, stored files, toasts, dialogs and the property files the
 * server writes under target/server-uploads. Network failure comes from swapping the JVM-wide
 * default ProxySelector, and TLS failure from swapping the trust store system property, so both
 * are restored in finally blocks before later tests run.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.ContentFromWetterInterface;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Online services against the content server stand-in: weather, online list, other guides, feedback,
 * recommend, newsletter. "Unreachable" sends the app's requests through a proxy port nothing
 * listens on.
 */
@RunWith(GuideTestRunner.class)
public class OnlineServicesTest {

	@Test
	public void weatherIsFetchedStoredListedAndRefreshed() throws Exception {
		// The load runs off the main thread, so await polls until the screen has set an adapter.
		WetterActivity aWetter = open(fromStart(10));
		File aFile = new File(aWetter.getFilesDir(), "wolfsburg.tlc");
		await(() -> aWetter.getListView().getAdapter() != null);
		assertTrue(aFile.exists());
		assertEquals(List.of("Today", "Tomorrow", "In two days"), cats(aWetter.getListView()));

		// Deleting the stored file first shows that the refresh downloads and writes it again
		// rather than only rereading it.
		aFile.delete();
		// Adapters are compared by reference, so await waits for the refresh to install a new
		// adapter, not for the list contents to change.
		Object aBefore = aWetter.getListView().getAdapter();
		aWetter.findViewById(R.id.update_wheater).performClick();
		await(() -> aWetter.getListView().getAdapter() != aBefore);
		assertTrue(aFile.exists());
		assertEquals(3, cats(aWetter.getListView()).size());
	}

	@Test
	public void failedWeatherDownloadKeepsTheStoredFile() throws Exception {
		// A bare Activity is enough here because the static call only needs a Context for its
		// files directory.
		Activity aActivity = Robolectric.buildActivity(Activity.class).setup().get();
		File aFile = new File(aActivity.getFilesDir(), "wolfsburg.tlc");
		// The file is seeded before the failing download and must still be byte-equal afterwards,
		// so a failed fetch must not truncate or overwrite it.
		java.nio.file.Files.writeString(aFile.toPath(), "headline=w_1\nNEXT=NEXT\n");
		unreachable(() -> ContentFromWetterInterface.getTravelItemAndSafe(aActivity, "wolfsburg"));
		assertEquals("headline=w_1\nNEXT=NEXT\n", java.nio.file.Files.readString(aFile.toPath()));
	}

	@Test
	public void onlineListIsFetchedAndARowOpensItsScreen() throws Exception {
		MenuScreenOnlineActivity aOnline = open(fromStart(11));
		await(() -> aOnline.getListView().getAdapter() != null);
		ListView aList = aOnline.getListView();
		assertEquals(List.of("News", "Events", "Events"), cats(aList));
		// Item click positions count header views, so the header count is added; the extra 1
		// selects the second data row.
		int aRow = aList.getHeaderViewsCount() + 1;
		aList.performItemClick(null, aRow, aRow);
		Intent aDetail = shadowOf(aOnline).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		// The chosen row reaches the detail screen as a serialized TravelItem under the
		// "tlc.travelitem" extra.
		assertEquals("phaeno: science night", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		// Building the detail activity from the intent shows it can start with that extra.
		assertNotNull(open(aDetail));
	}

	@Test
	public void otherGuidesAreFetchedAndARowOpensItsDetail() throws Exception {
		OtherTravelGuidesActivity aGuides = open(fromStart(12));
		await(() -> aGuides.getListView().getAdapter() != null);
		ListView aList = aGuides.getListView();
		assertTrue(new File(aGuides.getFilesDir(), "otherDestinations.tlc").exists());
		// This is the first data row after any headers.
		int aRow = aList.getHeaderViewsCount();
		assertEquals("Braunschweig", ((TravelItem) aList.getItemAtPosition(aRow)).getHeadline());
		aList.performItemClick(null, aRow, aRow);
		Intent aDetail = shadowOf(aGuides).getNextStartedActivity();
		assertEquals(TravelDetailActivity.class.getName(), aDetail.getComponent().getClassName());
		assertEquals("Braunschweig", ((TravelItem) aDetail.getSerializableExtra("tlc.travelitem")).getHeadline());
		assertNotNull(open(aDetail));
	}

	@Test
	public void unreachableServerGivesTheNote() throws Exception {
		unreachable(() -> {
			WetterActivity aWetter = open(fromStart(10));
			// peek leaves the intent queued, so getNextStartedActivity on the next line can still
			// take it.
			await(() -> shadowOf(aWetter).peekNextStartedActivity() != null);
			Intent aBack = shadowOf(aWetter).getNextStartedActivity();
			assertEquals(com.wellatix.android.guide.wolfsburg.StartActivity.class.getName(), aBack.getComponent().getClassName());
			open(aBack);
			// The toast appears only once the start screen is opened from the returned intent.
			assertEquals(aWetter.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());

			// After the reset, await waits for a new toast rather than seeing the one checked
			// above.
			ShadowToast.reset();
			MenuScreenOnlineActivity aOnline = open(fromStart(11));
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(aOnline.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());

			OtherTravelGuidesActivity aGuides = open(fromStart(12));
			await(() -> aGuides.getListView().getAdapter() != null);
			// Without network, the guides screen writes the note into progresstext and still sets
			// an adapter.
			assertEquals(aGuides.getString(R.string.internet_problem), ((TextView) aGuides.findViewById(R.id.progresstext)).getText().toString());
		});
	}

	/** After a load without network, a refresh that gets through lists the days and stays. */
	@Test
	public void refreshAfterFailedLoadStays() throws Exception {
		// The activity is carried out of the lambda in a list because captured locals must be
		// effectively final.
		List<WetterActivity> aWetter = new ArrayList<WetterActivity>();
		unreachable(() -> {
			aWetter.add(open(fromStart(10)));
			// Here getNextStartedActivity consumes the intent, so the null check at the end sees
			// only screens started after the refresh.
			await(() -> shadowOf(aWetter.get(0)).getNextStartedActivity() != null);
		});
		// This click runs after unreachable has restored the default proxy, so the refresh reaches
		// the server.
		aWetter.get(0).findViewById(R.id.update_wheater).performClick();
		await(() -> cats(aWetter.get(0).getListView()).size() == 3);
		assertEquals(List.of("Today", "Tomorrow", "In two days"), cats(aWetter.get(0).getListView()));
		assertEquals(null, shadowOf(aWetter.get(0)).getNextStartedActivity());
	}

	@Test
	public void feedbackWithPhotoIsUploaded() throws Exception {
		FeedbackActivity aFeedback = open(fromStart(21));
		enter(aFeedback, R.id.mailfrom_edit, "anna@example.org");
		// nanoTime makes the message unique, so upload finds this run's file among uploads left by
		// earlier runs.
		String aMessage = "Schoene Stadt " + System.nanoTime();
		editMessage(aFeedback, aMessage);
		aFeedback.findViewById(R.id.picture_choose).performClick();
		Intent aPick = shadowOf(aFeedback).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, aPick.getAction());
		// The picker's result is faked with a file URI to a JPEG in the server's data folder.
		shadowOf(aFeedback).receiveResult(aPick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/data/content/4333/all/tn_wob_phaeno.jpg"))));

		assertEquals(aFeedback.getString(R.string.send_email_ok), send(aFeedback, R.id.send));
		Properties aUpload = upload("feedback", "msg", aMessage);
		assertEquals("anna@example.org", aUpload.getProperty("mailfrom"));
		// stored.image names the image file in the upload folder; a non-zero length shows the
		// photo bytes arrived.
		assertTrue(new File("target/server-uploads", aUpload.getProperty("stored.image")).length() > 0);
		// After a successful send, a freshly opened feedback form must show the mailfrom_text
		// view.
		assertTrue(open(fromStart(21)).findViewById(R.id.mailfrom_text).isShown());
	}

	/** The picker offers the device's photos; the chosen one stays when the screen is recreated. */
	@Test
	public void feedbackPhotoFromDeviceSurvivesRecreation() throws Exception {
		// The controller is kept so that recreate can be called on it later.
		ActivityController<FeedbackActivity> aFeedback = Robolectric.buildActivity(FeedbackActivity.class, fromStart(21)).setup();
		aFeedback.get().findViewById(R.id.picture_choose).performClick();
		Intent aPick = shadowOf(aFeedback.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, aPick.getData());
		shadowOf(aFeedback.get()).receiveResult(aPick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/data/content/4333/all/tn_wob_phaeno.jpg"))));
		// recreate destroys the activity and rebuilds it from saved state, and the chosen image
		// must still be visible afterwards.
		aFeedback.recreate();
		assertEquals(View.VISIBLE, aFeedback.get().findViewById(R.id.contentdetailimagemyguide).getVisibility());
	}

	@Test
	public void recommendationIsSent() throws Exception {
		RecommendActivity aRecommend = open(fromStart(22));
		enter(aRecommend, R.id.mailfrom_edit, "anna@example.org");
		// The unique recipient is the key by which upload finds this recommendation.
		String aTo = "bert" + System.nanoTime() + "@example.org";
		enter(aRecommend, R.id.mailto_edit, aTo);
		editMessage(aRecommend, "Schau dir Wolfsburg an");
		assertEquals(aRecommend.getString(R.string.send_email_ok), send(aRecommend, R.id.send));
		// Recommendations are stored as uploads of the feedback kind.
		assertEquals("Schau dir Wolfsburg an", upload("feedback", "mailto", aTo).getProperty("msg"));
	}

	@Test
	public void newsletterIsSubscribed() throws Exception {
		NewsletterActivity aNewsletter = open(fromStart(20));
		String aMail = "nl" + System.nanoTime() + "@example.org";
		((EditText) aNewsletter.findViewById(R.id.nl_name_value)).setText("Anna Muster");
		((EditText) aNewsletter.findViewById(R.id.nl_email_value)).setText(aMail);
		assertEquals(aNewsletter.getString(R.string.send_email_ok), send(aNewsletter, R.id.nl_send));
		assertEquals("Anna Muster", upload("newsletter", "email", aMail).getProperty("name"));
	}

	@Test
	public void formsRefuseMissingFieldsAndNoNetwork() throws Exception {
		FeedbackActivity aFeedback = open(fromStart(21));
		String aMandatory = aFeedback.getString(R.string.send_email_mandatory_error);
		// The first click is on an empty form.
		aFeedback.findViewById(R.id.send).performClick();
		assertEquals(aMandatory, ShadowToast.getTextOfLatestToast());
		enter(aFeedback, R.id.mailfrom_edit, "anna@example.org");
		// A sender with an empty message is still refused.
		editMessage(aFeedback, "");
		ShadowToast.reset();
		aFeedback.findViewById(R.id.send).performClick();
		assertEquals(aMandatory, ShadowToast.getTextOfLatestToast());

		RecommendActivity aRecommend = open(fromStart(22));
		enter(aRecommend, R.id.mailfrom_edit, "anna@example.org");
		ShadowToast.reset();
		// A recommendation with only a sender is refused with the same mandatory-field text.
		aRecommend.findViewById(R.id.send).performClick();
		assertEquals(aMandatory, ShadowToast.getTextOfLatestToast());

		NewsletterActivity aNewsletter = open(fromStart(20));
		((EditText) aNewsletter.findViewById(R.id.nl_name_value)).setText("Anna");
		((EditText) aNewsletter.findViewById(R.id.nl_email_value)).setText("anna@");
		// "anna@" is refused as an address before any network check.
		aNewsletter.findViewById(R.id.nl_send).performClick();
		assertEquals(aNewsletter.getString(R.string.send_email_from_error), ShadowToast.getTextOfLatestToast());

		// With no active network info and a valid address, the form must report the internet
		// problem instead of sending.
		shadowOf((ConnectivityManager) aNewsletter.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) aNewsletter.findViewById(R.id.nl_email_value)).setText("anna@example.org");
		aNewsletter.findViewById(R.id.nl_send).performClick();
		assertEquals(aNewsletter.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
	}

	/** Conscrypt off: the JDK's TLS reads the trust store anew for each client the app makes. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void failedSendGivesTheErrorDialog() throws Exception {
		// All three forms are filled first, so only the send clicks run under the altered trust
		// store or proxy.
		FeedbackActivity aFeedback = open(fromStart(21));
		enter(aFeedback, R.id.mailfrom_edit, "anna@example.org");
		RecommendActivity aRecommend = open(fromStart(22));
		enter(aRecommend, R.id.mailfrom_edit, "anna@example.org");
		enter(aRecommend, R.id.mailto_edit, "bert@example.org");
		NewsletterActivity aNewsletter = open(fromStart(20));
		((EditText) aNewsletter.findViewById(R.id.nl_name_value)).setText("Anna");
		((EditText) aNewsletter.findViewById(R.id.nl_email_value)).setText("anna@example.org");
		String aError = aFeedback.getString(R.string.error_occurred);
		// The JDK's default cacerts does not hold the server's certificate, so the handshake fails
		// and the feedback form shows error_occurred.
		untrusted(() -> assertEquals(aError, send(aFeedback, R.id.send)));
		unreachable(() -> {
			assertEquals(aError, send(aRecommend, R.id.send));
			assertEquals(aError, send(aNewsletter, R.id.nl_send));
		});
	}

	// ---- helpers

	interface Step {
		/**
		 * Unlike Runnable, run may throw checked exceptions, so test bodies and assertions can be
		 * passed as lambdas.
		 */
		void run() throws Exception;
	}

	/** Runs pStep with every java.net request sent to a proxy port that nothing listens on. */
	static void unreachable(Step pStep) throws Exception {
		int aPort;
		// Binding port 0 asks the OS for a free port; the socket is closed when the try ends, so
		// connections to that port are refused.
		try (ServerSocket aSocket = new ServerSocket(0)) {
			aPort = aSocket.getLocalPort();
		}
		// The previous selector is saved so finally can restore direct connections for later
		// tests.
		ProxySelector aDefault = ProxySelector.getDefault();
		// ProxySelector.of returns this one proxy for every URI, so each request fails at the
		// connection step.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", aPort)));
		try {
			pStep.run();
		} finally {
			ProxySelector.setDefault(aDefault);
		}
	}

	/** Runs pStep with a trust store that does not hold the feedback server's certificate. */
	static void untrusted(Step pStep) throws Exception {
		String aDefault = System.getProperty("javax.net.ssl.trustStore");
		// This points the trust store at the JDK's bundled cacerts file under java.home.
		System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
		try {
			pStep.run();
		} finally {
			System.setProperty("javax.net.ssl.trustStore", aDefault);
		}
	}

	/** Clicks the phone start list row and returns the intent the start screen started. */
	static Intent fromStart(int pRow) {
		// Each call builds a new start screen, so the intent queue holds only what this click
		// starts.
		Activity aStart = Robolectric.buildActivity(com.wellatix.android.guide.wolfsburg.StartActivity.class).setup().get();
		ListView aList = aStart.findViewById(android.R.id.list);
		// The position includes the header views, while the id passed is the bare row number.
		aList.performItemClick(null, aList.getHeaderViewsCount() + pRow, pRow);
		// getNextStartedActivity removes the intent from the queue as it returns it.
		return shadowOf(aStart).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent pIntent) throws Exception {
		// The class comes from the intent's component; setup runs the lifecycle up to resume, and
		// the unchecked cast to T throws ClassCastException at the call site if the caller expects
		// another type.
		return (T) Robolectric.buildActivity(Class.forName(pIntent.getComponent().getClassName())
				.asSubclass(Activity.class), pIntent).setup().get();
	}

	static void await(BooleanSupplier pDone) throws Exception {
		// This polls at most 300 times with 50 ms sleeps, about 15 seconds, idling the looper so
		// results posted from background threads run; a timeout is not an error, and the caller's
		// assertions fail instead.
		for (int i = 0; i < 300 && !pDone.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The final idle runs posted work even when the condition held at once or the loop timed
		// out.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> cats(ListView pList) {
		List<String> aCats = new ArrayList<String>();
		// Only data rows are read, from the first row after the headers to the last row before the
		// footers.
		for (int i = pList.getHeaderViewsCount(); i < pList.getCount() - pList.getFooterViewsCount(); i++) {
			aCats.add(((TravelItem) pList.getItemAtPosition(i)).getCat());
		}
		return aCats;
	}

	/** Types pText into the address dialog that pButton opens and confirms it. */
	static void enter(Activity pActivity, int pButton, String pText) {
		pActivity.findViewById(pButton).performClick();
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(aDialog).getView()).setText(pText);
		aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs callbacks the positive button posted before the caller checks the form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Edits the message through GetTextActivity, as the form starts it. */
	static void editMessage(Activity pActivity, String pText) throws Exception {
		pActivity.findViewById(R.id.message_edit).performClick();
		// The form starts the editor for a result, so the intent is taken from the for-result
		// queue.
		Intent aEdit = shadowOf(pActivity).getNextStartedActivityForResult().intent;
		GetTextActivity aText = open(aEdit);
		((EditText) aText.findViewById(R.id.edit_text)).setText(pText);
		aText.findViewById(R.id.confirm_text).performClick();
		// The editor's result code and intent are fed back to the form as its activity result.
		shadowOf(pActivity).receiveResult(aEdit, shadowOf(aText).getResultCode(), shadowOf(aText).getResultIntent());
	}

	/** Clicks send and returns the message of the dialog that follows the progress dialog. */
	static String send(Activity pActivity, int pSend) throws Exception {
		// The dialog shown before the click is saved so the wait can tell a new dialog apart from
		// it.
		Dialog aBefore = ShadowDialog.getLatestDialog();
		pActivity.findViewById(pSend).performClick();
		// This waits past the progress dialog until a different, non-progress dialog is the
		// latest.
		await(() -> ShadowDialog.getLatestDialog() != aBefore && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
		// This fails if no new alert dialog appeared or it is no longer showing.
		assertTrue(aDialog != aBefore && aDialog.isShowing());
		return shadowOf(aDialog).getMessage().toString();
	}

	/** The stored upload of pKind whose pKey is pValue. */
	static Properties upload(String pKind, String pKey, String pValue) throws Exception {
		// Only files named like "feedback-….properties" are scanned, and the first file whose pKey
		// equals pValue is returned.
		for (File aFile : new File("target/server-uploads").listFiles((d, n) -> n.startsWith(pKind + "-") && n.endsWith(".properties"))) {
			Properties aProperties = new Properties();
			// Properties are read as UTF-8 through a Reader, so non-ASCII values load as written.
			try (Reader aReader = new FileReader(aFile, java.nio.charset.StandardCharsets.UTF_8)) {
				aProperties.load(aReader);
			}
			if (pValue.equals(aProperties.getProperty(pKey))) {
				return aProperties;
			}
		}
		// The assertion fails when no stored upload matches.
		throw new AssertionError("no " + pKind + " upload with " + pKey + "=" + pValue);
	}
}
