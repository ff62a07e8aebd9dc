/*
 * Subscribes the user to a newsletter with a single HTTP request. onClick checks the two fields,
 * shows a non-cancellable progress dialog and runs subscribe on a worker thread. That thread
 * stores the outcome in mSendingOK and dismisses the dialog, and onDismiss then reports the
 * outcome and resets the flag. The subscription URL is the content of the travel item passed as
 * "tlc.travelitem".
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Newsletter subscription (menu_screen_nl): name and e-mail address are sent to the URL in the
 * item's content, with "name", "email", "lang" and "platform" added to its query. Success is
 * HTTP 200.
 */
public class NewsletterActivity extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener {

	protected String mTitle;
	private TravelItem mTravelItem;
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the worker thread before it dismisses the dialog and read in onDismiss; it is
	 * false again after every report.
	 */
	private boolean mSendingOK = false;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mTravelItem = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
		mTitle = getIntent().getStringExtra("tlc.title");
		// Without an explicit title, the item's headline is used for the screen, the footer and
		// analytics.
		if (mTitle == null) {
			mTitle = mTravelItem.getHeadline();
		}
		setTitle(mTitle);
		// The action bar is coloured and given an up button only above Honeycomb, and only when
		// the theme provides one.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.main_nl);
		findViewById(R.id.nl_send).setOnClickListener(this);
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView(mTitle);
	}

	public void onClick(View pView) {
		final String aName = ((EditText) findViewById(R.id.nl_name_value)).getText().toString().trim();
		final String aEmail = ((EditText) findViewById(R.id.nl_email_value)).getText().toString().trim();
		// The checks run in order and stop at the first failure: both fields filled, then the
		// address format, then connectivity. Only when all pass is anything sent.
		if (aName.length() == 0 || aEmail.length() == 0) {
			Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();
		} else if (!RecommendActivity.checkEmail(aEmail)) {
			Toast.makeText(this, R.string.send_email_from_error, Toast.LENGTH_LONG).show();
		} else if (!RecommendActivity.isOnline(this)) {
			Toast.makeText(this, R.string.internet_problem, Toast.LENGTH_LONG).show();
		} else {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Sending ...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setOnDismissListener(this);
			mProgressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					mSendingOK = subscribe(aName, aEmail);
					// Dismissing here fires onDismiss, which shows the result dialog, so
					// mSendingOK must be set before this call.
					mProgressDialog.dismiss();
				}
			}, "Newsletter").start();
		}
	}

	private boolean subscribe(String pName, String pEmail) {
		try {
			String aCharset = "Latin1";
			String aUrl = mTravelItem.getContent();
			// Only German gets "de"; every other device language is sent as "en".
			String aLang = "de".equals(Locale.getDefault().getLanguage()) ? "de" : "en";
			// Parameters go after "?" unless the URL already has a query, in which case they go
			// after "&". A name "A B" is encoded as "A+B".
			aUrl += (aUrl.indexOf('?') == -1 ? "?" : "&") + "name=" + URLEncoder.encode(pName, aCharset) + "&email="
					+ URLEncoder.encode(pEmail, aCharset) + "&lang=" + aLang + "&platform=android";
			HttpURLConnection aConnection = (HttpURLConnection) new URL(aUrl).openConnection();
			aConnection.setConnectTimeout(8000);
			aConnection.setReadTimeout(8000);
			// getResponseCode sends the request. Any status other than 200 counts as failure, and
			// so does any exception, such as a timeout after 8 seconds of connecting or reading.
			boolean aOK = aConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
			aConnection.disconnect();
			return aOK;
		} catch (Exception ex) {
			Log.e(NewsletterActivity.class.getName(), "failed to subscribe", ex);
			return false;
		}
	}

	public void onDismiss(DialogInterface pDialog) {
		new AlertDialog.Builder(this).setMessage(mSendingOK ? R.string.send_email_ok : R.string.error_occurred)
				.setCancelable(false).setPositiveButton("OK", null).show();
		mSendingOK = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		if (pItem.getItemId() == android.R.id.home) {
			FooterHelper.showHome(this);
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}
}
