package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.File;

/**
 * Helper for tablet features.
 * Prepare offline map directory
 */
public class TabletHelper {
	
	/**
	 * Empty until setMapDir has run.
	 */
	public static String mapDir = "";
	public static ColorDrawable colorForActionBar = new ColorDrawable(R.color.actionbar_bg);
	private static Context mContext;
	

	/**
	 * Checks if the map is used offline.
	 * @param pContext
	 * @return true if the map type is offline, or online with a loaded offline map.
	 */
	public static boolean isOffline (Context pContext) {
		// With map_type "online" the map counts as offline only when offline map data is present.
		// Values other than "offline" and "online" give false.
		return pContext.getString(R.string.map_type).equals("offline") || (pContext.getString(R.string.map_type).equals("online") && isOffmap (pContext));
	}
	
	/**
	 * Checks if offline map is loaded.
	 * @param pContext
	 * @return true if offline map is loaded.
	 */
	private static boolean isOffmap (Context pContext){
		boolean aOfflineMapTLCDataExist=false;
		try {
			// A missing or empty content, or any exception while reading, reports no offline map.
			TravelContent aTravelContent = TravelContentRepository.readContent(pContext, "isOffmap");
			if (aTravelContent != null && aTravelContent.getTravelItems() != null && aTravelContent.getTravelItems().size()!=0) {
				aOfflineMapTLCDataExist=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aOfflineMapTLCDataExist;
	}
	
	public static void setMapDir(Context context) {
		File sdcard = Environment.getExternalStorageDirectory();
		File aMapDir = new File(sdcard.getAbsolutePath() + "/" + context.getString(R.string.map_dir));
		mapDir = aMapDir.getPath();
		// The path ends with "/map/", so a file name can be appended directly.
		mapDir+="/map/";
	}
	
	public static boolean isTablet(Context pContext){
		if(pContext!=null){
			// A null argument reuses the last non-null context passed in.
			mContext=pContext;
		}
		// Both the saved "is.tablet" property and run_in_tabletmode must equal "true". An unsaved
		// property reads "0", which makes this false.
		if(PreferencesHelper.loadProp(mContext, PreferencesHelper.PROP_ISTablet).equals("true") && (mContext.getString(R.string.run_in_tabletmode) != null)&&mContext.getString(R.string.run_in_tabletmode).equals("true")){
			return true;
		}else{
			return false;
		}
	}
}
