package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.StartActivityGrid;

/**
 * 
 * Helper to choose the main menu activity from the main menu type ( main_menu_list_type ),
 * the presence of a special background and the tablet mode
 * 
 */

public class MenuHelper {
	
	/**
	 * Static and never reset to StartActivity, so once a call switches it to the grid, later calls
	 * also return the grid.
	 */
	public static Class MainMenu=StartActivity.class;

	public static Class getStartActivity(Activity pActivity){
		String aMenuType=pActivity.getString(R.string.main_menu_list_type);
		if(aMenuType.equals("buttons")){
			//menu type buttons needs a special background for the display size
				DisplayMetrics aMetrics = new DisplayMetrics();
				pActivity.getWindowManager().getDefaultDisplay().getMetrics(aMetrics);
				// The resource name is built from the exact pixel size, e.g. 1080x1920 looks up
				// "menu_background_1080_1920".
				int aIdentifier = pActivity.getResources().getIdentifier("menu_background" + "_" + aMetrics.widthPixels + "_" + aMetrics.heightPixels, "drawable", pActivity.getPackageName());
				if (aIdentifier != 0) {
					Log.d("SplashActivity", "buttons main menu, OK with special background");
					MainMenu= StartActivityGrid.class;
				}else{
					Log.d("SplashActivity", "buttons main menu , but NO special background. use default list menu!");
				}
		}else if(aMenuType.equals("buttons_only")){
			MainMenu= StartActivityGrid.class;
		}
		// Tablet mode chooses the grid whatever the menu type.
		if(TabletHelper.isTablet(pActivity)){
			if((pActivity.getString(R.string.run_in_tabletmode) != null)&&pActivity.getString(R.string.run_in_tabletmode).equals("true")){
				MainMenu= StartActivityGrid.class;
			}	
		}
		return MainMenu;
	}
}
