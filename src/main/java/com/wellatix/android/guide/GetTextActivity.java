/*
 * Shows one labelled text field whose keyboard depends on which label extra the caller passes, and
 * returns the edited text to the caller.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edits one text. The caller passes the text in "tlc.edit.text" (may be null) and its label in
 * "tlc.edit.headline"; phone, e-mail and website fields pass the label in "tlc.edit.phone",
 * "tlc.edit.email" or "tlc.edit.website" instead, which also picks the keyboard. Confirming
 * returns RESULT_OK with the text, line breaks kept and "" when empty, in the extra "text".
 */
public class GetTextActivity extends Activity implements View.OnClickListener {

	private EditText mEditText;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle aBundle = getIntent().getExtras();
		// The extras are read without a null check, so callers must always pass them.
		String aLabel = aBundle.getString("tlc.edit.headline");
		int aInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		// When more than one is given, phone wins over e-mail, and e-mail over website.
		if (aBundle.getString("tlc.edit.phone") != null) {
			aLabel = aBundle.getString("tlc.edit.phone");
			aInputType = InputType.TYPE_CLASS_PHONE;
		} else if (aBundle.getString("tlc.edit.email") != null) {
			aLabel = aBundle.getString("tlc.edit.email");
			aInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if (aBundle.getString("tlc.edit.website") != null) {
			aLabel = aBundle.getString("tlc.edit.website");
			aInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		}
		setTitle(aLabel);

		setContentView(R.layout.main_get_text);
		((TextView) findViewById(R.id.text_edit)).setText(aLabel);
		mEditText = (EditText) findViewById(R.id.edit_text);
		mEditText.setInputType(aInputType);
		String aText = aBundle.getString("tlc.edit.text");
		if (aText != null) {
			mEditText.setText(aText);
			// The cursor is placed at the end of the existing text.
			mEditText.setSelection(aText.length());
		}
		findViewById(R.id.confirm_text).setOnClickListener(this);
	}

	public void onClick(View pView) {
		Intent aResult = new Intent();
		// The result is returned even when the text is unchanged.
		aResult.putExtra("text", mEditText.getText().toString());
		setResult(RESULT_OK, aResult);
		finish();
	}
}
