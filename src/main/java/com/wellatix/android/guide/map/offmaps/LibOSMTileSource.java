/*
 * Offline tile source for 256-pixel PNG tiles in the given zoom range, labelled with osmdroid's
 * offline_mode string; it adds only these fixed values to MyOfflineTileSourceBase.
 */
package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.ResourceProxy;

/**
 * Offline source for the libosmscout map: LibOsmTileProviderModuleExt renders its tiles as PNG into
 * osmdroid's tile directory (<name>/<z>/<x>/<y>.png), from where they are read back.
 */
public class LibOSMTileSource extends MyOfflineTileSourceBase {

	public LibOSMTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel) {
		super(aName, ResourceProxy.string.offline_mode, aZoomMinLevel, aZoomMaxLevel, 256, ".png");
	}
}
