/*
 * Dialog form of MyGuideNewActivity: the footer step is empty, and after the inherited init the
 * inherited mTitle is shown in R.id.title.
 */
package com.wellatix.android.guide.dialogs;

import android.widget.TextView;

import com.wellatix.android.guide.MyGuideNewActivity;
import com.wellatix.android.guide.R;

public class MyGuideNewActivity_Dialog extends MyGuideNewActivity {
	
	@Override
	public void initFooter() {
		// no footer in dialog
	}
	
	@Override
	protected void init(){
		super.init();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mTitle);
	}
	
}
