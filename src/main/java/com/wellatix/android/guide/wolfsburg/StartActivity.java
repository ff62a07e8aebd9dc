/*
 * Adds one menu action to the shared start screen: the offmaps item opens
 * OfflineVectorSettingsActivity and returns true as handled, while every other item goes to the
 * parent handler.
 */
package com.wellatix.android.guide.wolfsburg;

import android.content.Intent;
import android.view.MenuItem;

import com.wellatix.android.guide.OfflineVectorSettingsActivity;

public class StartActivity extends com.wellatix.android.guide.StartActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_offmaps) {
			showOffmapsSettings();
			return true;
		} else {
			return super.onOptionsItemSelected(item);		
		}
	}

	public void showOffmapsSettings(){
		Intent aIntent = new Intent(this, OfflineVectorSettingsActivity.class);
		startActivity(aIntent);
	}


}
