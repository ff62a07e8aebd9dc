package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * Offline tile source that decodes tile images itself.
 */
public class MyOfflineTileSourceBase extends TileSourceOff {
	public MyOfflineTileSourceBase(String aName, ResourceProxy.string aResourceId, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding) {
		super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding);
	}

	/**
	 * Loads a Bitmap from the given file into a Drawable. A file that cannot be decoded is deleted.
	 * 
	 * @see org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase#getDrawable(java.lang.String)
	 */
	@Override
	public Drawable getDrawable(final String aFilePath){
		try {
			// decodeFile returns null for a missing or undecodable file.
			Bitmap bitmap = BitmapFactory.decodeFile(aFilePath);

			if (bitmap != null) {
				// Tiles read from files are marked high density and tiles from streams low
				// density, which can change how they are scaled.
				bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
				return new BitmapDrawable( bitmap);
			} else {
				try {
					// Removes the unreadable tile so it is not read again.
					new File(aFilePath).delete();
				} catch (final Throwable e) {
					Log.e("Offline", "Offmaps " + e.getMessage());
				}
				// if we couldn't load it then it's invalid - delete it

			}
		}catch  (OutOfMemoryError e) {
			Log.e("Offline", "Offmaps " + e.getMessage());
			System.gc();
		}
		return null;
	}

	/**
	 * A Bitmap is loaded at Runtime into a Drawable filled out for future usage.
	 * 
	 * @see org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase#getDrawable(java.io.InputStream)
	 */
	public Drawable getDrawable(final InputStream aInputStream) throws BitmapTileSourceBase.LowMemoryException {
		Log.d("MyOfflineTileSourceBase", "MyOfflineTileSourceBase stream");
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(aInputStream);

			if (bitmap != null) {
				bitmap.setDensity(DisplayMetrics.DENSITY_LOW);
				return new BitmapDrawable(bitmap);
			} else {
				// if we couldn't load it then it's invalid
				return null;
			}
			// re-throw this so the caller knows we ran out of memory
		} catch (final OutOfMemoryError e) {
			Log.e("Offline", "Offmaps " + e.getMessage());
			System.gc();
			throw new BitmapTileSourceBase.LowMemoryException(e);
		}
	}

	@Override
	public String getTileRelativeFilenameString(MapTile tile){
		Log.d("MyOfflineTileSourceBase", "MyOfflineTileSourceBase MapTile "+tile);
		// The name comes unchanged from the superclass; only the request is logged.
		return super.getTileRelativeFilenameString(tile);
	}

}
