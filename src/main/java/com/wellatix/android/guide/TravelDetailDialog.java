/*
 * Shows one TravelItem from the intent's "tlc.travelitem" extra as a dialog that closes on a tap
 * outside. The title comes from "tlc.title", the header is the item's headline and the body is its
 * description.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Small dialog with the headline and text of one item, e.g. the legal notice. "tlc.title" may be
 * the name of a string resource (the start screens pass "m_desc_legal"); it is resolved here.
 */
public class TravelDetailDialog extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle aBundle = getIntent().getExtras();
		TravelItem aTravelItem = (TravelItem) aBundle.get("tlc.travelitem");

		String aTitle = aBundle.getString("tlc.title");
		// getIdentifier gives 0 when no string resource has that name, so a plain title is shown
		// as passed; a null title skips the lookup.
		int aTitleId = aTitle == null ? 0 : getResources().getIdentifier(aTitle, "string", getPackageName());
		setTitle(aTitleId != 0 ? getString(aTitleId) : aTitle);
		setFinishOnTouchOutside(true);

		setContentView(R.layout.main_dialog);
		TextView aHeader = (TextView) findViewById(R.id.detaildialogheader);
		// An item without headline shows its category instead.
		aHeader.setText(aTravelItem.getHeadline() != null ? aTravelItem.getHeadline() : aTravelItem.getCat());
		TextView aText = (TextView) findViewById(R.id.detaildialogtext);
		aText.setText(aTravelItem.getDescription());
		// Email addresses, web URLs and phone numbers in the description become clickable.
		Linkify.addLinks(aText, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
	}
}
