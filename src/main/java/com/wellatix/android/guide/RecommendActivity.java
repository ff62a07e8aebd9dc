/*
 * Collects a sender address, a recipient address and a message, checks them, and posts them in one
 * HTTP request from a background thread. The addresses start from this activity's private
 * preferences and are saved again each time one is accepted. The message starts from a default
 * string and is replaced by GetTextActivity's result. send() validates every field before starting
 * the worker; the worker stores its outcome in mSendingOK and dismisses the progress dialog, and
 * onDismiss then reports that outcome and clears it.
 */
package com.wellatix.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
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
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Recommends the guide to someone: recipient, sender and message go to the feedback provider,
 * which sends the mail. The twin of FeedbackActivity; the addresses are kept for the next time.
 */
public class RecommendActivity extends Activity implements View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Request code that ties GetTextActivity's result to the message field in onActivityResult.
	 */
	private static final int SELECT_MESSAGE = 1;

	protected String mTitle;
	/**
	 * The addresses stay null until entered, which send() treats as missing; showText hides the
	 * matching line while a value is null.
	 */
	String mMailFrom, mMailTo, mMessage;
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the worker thread before it dismisses the dialog, read in onDismiss and reset
	 * there, so every send starts from false.
	 */
	private boolean mSendingOK = false;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mTitle = getIntent().getStringExtra("tlc.title");
		if (mTitle == null) {
			mTitle = getString(R.string.recommend);
		}
		setTitle(mTitle);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		SharedPreferences aPreferences = getPreferences(MODE_PRIVATE);
		mMailFrom = aPreferences.getString("mailfrom", null);
		mMailTo = aPreferences.getString("mailto", null);
		// The message is never restored from preferences; each visit starts with the default text.
		mMessage = getString(R.string.message_recommend_default);
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getApplicationContext());
		EasyTracker.getTracker().sendView(mTitle);
	}

	protected void init() {
		setContentView(R.layout.main_recommend);
		findViewById(R.id.mailfrom_edit).setOnClickListener(this);
		findViewById(R.id.mailto_edit).setOnClickListener(this);
		findViewById(R.id.message_edit).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		showText(R.id.mailfrom_text, mMailFrom);
		showText(R.id.mailto_text, mMailTo);
		showText(R.id.message_text, mMessage);
		initFooter();
	}

	/** Initialize common footer, see R.layout.footer_text */
	public void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}

	private void showText(int pTextViewId, String pText) {
		TextView aTextView = (TextView) findViewById(pTextViewId);
		aTextView.setText(pText);
		// A null value hides the line instead of showing an empty row.
		aTextView.setVisibility(pText != null ? View.VISIBLE : View.GONE);
	}

	public void onClick(View pView) {
		if (pView.getId() == R.id.mailfrom_edit) {
			editAddress(R.string.mailfrom, mMailFrom, true);
		} else if (pView.getId() == R.id.mailto_edit) {
			editAddress(R.string.mailto, mMailTo, false);
		} else if (pView.getId() == R.id.message_edit) {
			Intent aIntent = new Intent(this, GetTextActivity.class);
			aIntent.putExtra("tlc.edit.text", mMessage);
			aIntent.putExtra("tlc.edit.headline", getString(R.string.message));
			startActivityForResult(aIntent, SELECT_MESSAGE);
		} else if (pView.getId() == R.id.send) {
			send();
		}
	}

	/**
	 * Asks for the sender or the recipient address until a valid one is given or the dialog is
	 * cancelled.
	 */
	private void editAddress(final int pLabel, String pAddress, final boolean pFrom) {
		final EditText aInput = new EditText(this);
		aInput.setText(pAddress);
		new AlertDialog.Builder(this).setMessage(pLabel).setView(aInput)
				.setPositiveButton(R.string.my_guide_send_ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						String aValue = aInput.getText().toString().trim();
						if (!checkEmail(aValue)) {
							Toast.makeText(RecommendActivity.this, pFrom ? R.string.send_email_from_error
									: R.string.send_email_to_error, Toast.LENGTH_LONG).show();
							// An invalid value reopens the same dialog with the typed text so it
							// can be corrected; only cancel ends this loop without saving.
							editAddress(pLabel, aValue, pFrom);
						} else if (pFrom) {
							mMailFrom = aValue;
							// commit() writes synchronously, so the address is kept even if the
							// screen is left right away.
							getPreferences(MODE_PRIVATE).edit().putString("mailfrom", aValue).commit();
							showText(R.id.mailfrom_text, aValue);
						} else {
							mMailTo = aValue;
							getPreferences(MODE_PRIVATE).edit().putString("mailto", aValue).commit();
							showText(R.id.mailto_text, aValue);
						}
					}
				}).setNegativeButton(R.string.my_guide_send_cancel_button, null).show();
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		if (pRequestCode == SELECT_MESSAGE && pResultCode == RESULT_OK) {
			// The message is replaced only on RESULT_OK; a cancelled edit keeps the previous text.
			mMessage = pData.getStringExtra("text");
			showText(R.id.message_text, mMessage);
		}
	}

	/** Also used by NewsletterActivity, as isOnline. */
	static boolean checkEmail(String pMail) {
		return Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+").matcher(pMail).matches();
	}

	static boolean isOnline(Context pContext) {
		ConnectivityManager aManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when the service is unavailable or there is no active network; a connection still
		// being set up already counts as online.
		return aManager != null && aManager.getActiveNetworkInfo() != null
				&& aManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	private void send() {
		// The checks run in this order and stop at the first failure, each with its own toast; a
		// message of only spaces counts as missing.
		if (mMailFrom == null || mMailTo == null || mMessage == null || mMessage.trim().length() == 0) {
			Toast.makeText(this, R.string.send_email_mandatory_error, Toast.LENGTH_LONG).show();
		} else if (!checkEmail(mMailFrom)) {
			Toast.makeText(this, R.string.send_email_from_error, Toast.LENGTH_LONG).show();
		} else if (!checkEmail(mMailTo)) {
			Toast.makeText(this, R.string.send_email_to_error, Toast.LENGTH_LONG).show();
		} else if (!isOnline(this)) {
			Toast.makeText(this, R.string.internet_problem, Toast.LENGTH_LONG).show();
		} else {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Sending ...");
			mProgressDialog.setIndeterminate(true);
			// Not cancelable, so only the worker's dismiss() closes it, and that dismissal is what
			// triggers onDismiss with the result.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setOnDismissListener(this);
			mProgressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					mSendingOK = postData();
					mProgressDialog.dismiss();
				}
			}, "Recommend").start();
		}
	}

	/**
	 * Posts the recommendation with all fields in the query, as the feedback does; success is
	 * HTTP 200.
	 */
	private boolean postData() {
		try {
			// URLEncoder encodes non-ASCII text in this charset, so "ü" becomes %FC and a space
			// becomes +.
			String aCharset = "Latin1";
			TravelItem aMainItem = TravelContentRepository.readContent(getResources(), R.raw.main, null)
					.getTravelItems().get(0);
			// Only German is told apart; any other device language is sent as en.
			String aLang = "de".equals(Locale.getDefault().getLanguage()) ? "de" : "en";
			// The current time in milliseconds serves as the request id, and the message is
			// encoded after its custom line breaks are converted back.
			URL aUrl = new URL("https://feedback.example/provider.php?request_id=feedbackupload_get_param"
					+ "&mailfrom=" + URLEncoder.encode(mMailFrom, aCharset)
					+ "&mailto=" + URLEncoder.encode(mMailTo, aCharset)
					+ "&contentcode=" + aMainItem.getContentcodes()[0]
					+ "&id=" + new Date().getTime()
					+ "&platform=android&lang=" + aLang + "&filename=image.jpg"
					+ "&msg=" + URLEncoder.encode(TravelContentRepository.replaceCustomLineBreakBack(mMessage), aCharset));
			HttpURLConnection aConnection = (HttpURLConnection) aUrl.openConnection();
			aConnection.setRequestMethod("POST");
			// Every value travels in the query string; opening and closing the output stream sends
			// a POST with an empty body.
			aConnection.setDoOutput(true);
			aConnection.getOutputStream().close();
			// Only HTTP 200 counts as sent; any other status, or any exception above, yields
			// false.
			boolean aOK = aConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
			aConnection.disconnect();
			return aOK;
		} catch (Exception ex) {
			Log.e(RecommendActivity.class.getName(), "failed to send recommendation", ex);
			return false;
		}
	}

	public void onDismiss(DialogInterface pDialog) {
		// Runs on the UI thread after the worker's dismiss and shows the outcome stored in
		// mSendingOK.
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
