/*
 * Variant of WetterActivity that leaves the footer empty and, after the inherited init, copies
 * mTitle into the title view.
 */
package com.wellatix.android.guide.dialogs;

import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.WetterActivity;

public class WetterActivity_Dialog extends WetterActivity
{
	@Override
	public void initFooter()
	{
		
	}
	
	@Override
	protected void init()
	{
		super.init();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mTitle);
	}
}
