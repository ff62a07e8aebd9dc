package com.wellatix.android.guide.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;

import java.io.File;

/**
 * Provides access to the App's Properties
 * Offline map
 */
public class PreferencesHelper {
	//properties
	public static String PROP_ISTablet="is.tablet";
	public static String PROP_AR_INFO="ar.info";
	
	/**
	 * Loads a specific property
	 * @param pContext
	 * @param pPropName property name
	 * @return property value
	 */
	public static String loadProp(Context pContext, String pPropName) {
		// All properties share the private "APP_SETTINGS" file, opened through the application
		// context.
		SharedPreferences aAppProps = pContext.getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
		// A missing property reads as "0", never null, so callers can call equals on the result
		// directly.
		String aValue = aAppProps.getString(pPropName, "0");

		return aValue;
	}

	/**
	 * Saves a specific property
	 * @param pContext
	 * @param pPropName property name
	 * @param pPropValue property value
	 */
	public static void saveProp(Context pContext, String pPropName, String pPropValue) {
		Log.d("TOC", "saveProp "+pPropName+"="+pPropValue);
		SharedPreferences aAppProps = pContext.getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aAppProps.edit();

		aEditor.putString(pPropName, pPropValue);
		// commit() writes synchronously and blocks the calling thread until it finishes.
		aEditor.commit();
	}

	
	/**
	 * Checks if the map directory exists, otherwise drops the loaded offline map data
	 * @param pContext
	 */
	public static void checkOffmapIsValid(Context pContext){
			// Only a missing map directory invalidates the data. An existing directory is accepted
			// without looking inside it.
			if (isOffmapDataLoaded(pContext)) {
				File sdcard = Environment.getExternalStorageDirectory();
				File aMapDir = new File(sdcard.getAbsolutePath() + "/" + pContext.getString(R.string.map_dir));
				File aMapFile = new File(aMapDir, "android_map_"+TravelContentRepository.getCode(pContext) + ".map");

				if (!aMapDir.exists()) {
					Log.d("Offmaps", "Offmaps checkOffmapIsValid");
					
					Toast.makeText(pContext.getApplicationContext(), R.string.offlinemaps_invalid, Toast.LENGTH_LONG).show();
					// Deletes the app files named like the contents read by isOffmapDataLoaded and
					// TabletHelper.isOffmap.
					pContext.deleteFile("isOffmap");
					pContext.deleteFile("offlinemap");
				}
			}
		}
	
	/**
	 * Checks if offline map data is loaded
	 * @param pContext
	 * @return true if offline data is loaded
	 */
	private static boolean isOffmapDataLoaded(Context pContext) {
		boolean aOfflineMapData=false;
		try {
			// An empty item list counts as not loaded, and so does any exception while reading.
			TravelContent aTravelContent = TravelContentRepository.readContent(pContext, "offlinemap");
			if (aTravelContent != null && aTravelContent.getTravelItems() != null && aTravelContent.getTravelItems().size()!=0) {
				aOfflineMapData=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aOfflineMapData;
	}
}
