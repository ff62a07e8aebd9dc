/*
 * Runs the offline location picker unchanged and only recolours the action bar, when the dialog
 * theme has one, with R.color.actionbar_bg.
 */
package com.wellatix.android.guide.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SetLocationActivityOffline;

/**
 * Tablet (dialog) form of the offline location picker; the picking is SetLocationActivityOffline's.
 */
public class SetLocationDialogOffline extends SetLocationActivityOffline {

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		// A dialog theme may have no action bar.
		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
		}
	}
}
