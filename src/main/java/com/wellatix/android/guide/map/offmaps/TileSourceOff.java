/*
 * Abstract bitmap tile source that passes its name, resource string, zoom range, tile size and
 * file ending unchanged to BitmapTileSourceBase; MapsforgeOSMTileSource extends it.
 */
package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Base of the offline tile sources: tiles named <name>/<z>/<x>/<y><ending> with no URL, so they
 * never come from a download.
 */
public abstract class TileSourceOff extends BitmapTileSourceBase {

	public TileSourceOff(String aName, ResourceProxy.string aResourceId, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding) {
		super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding);
	}
}
