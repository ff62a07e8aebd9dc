/*
 * Dialog form of TravelDetailActivity. Its footer step does nothing, and on start, when the
 * activity has a title, it reports a screen view named by that title to the analytics tracker.
 */
package com.wellatix.android.guide.dialogs;

import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.TravelDetailActivity;

public class TravelDetailActivity_Dialog extends TravelDetailActivity {
	
	@Override
	protected void initFooter() {
		// no footer in dialog
	}

	@Override
	public void onStart() { 
        super.onStart();
        
        if(getTitle() != null){
            // The tracker needs a context set before getTracker sends the view.
            EasyTracker.getInstance().setContext(this.getApplicationContext());
            EasyTracker.getTracker().sendView((String) getTitle());
        }
    }
}
