/*
 * Accepts a map file by its opening bytes, then paints tiles for it under the same lock.
 */
package org.mapsforge.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Stand-in for the mapsforge map renderer (map database reader plus tile renderer), which turns a
 * mapsforge binary map file (.map) into tile pixels. Plain: it accepts a file that starts with the
 * mapsforge magic bytes and paints every tile as land background with its tile border.
 */
public class MapFileRenderer {
	private static final String TAG = "MapFileRenderer";
	private static final byte[] MAGIC = "mapsforge binary OSM".getBytes();

	private File mMapFile;
	private final Paint mBorderPaint = new Paint();

	public MapFileRenderer() {
		mBorderPaint.setColor(Color.rgb(200, 196, 188));
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	/** Opens a map file in place of any opened before; true if it is a mapsforge map file. */
	public synchronized boolean openFile(File pMapFile) {
		mMapFile = null;
		byte[] aHeader = new byte[MAGIC.length];
		try {
			InputStream aIn = new FileInputStream(pMapFile);
			try {
				int aRead = 0;
				while (aRead < aHeader.length) {
					int n = aIn.read(aHeader, aRead, aHeader.length - aRead);
					if (n < 0) break;
					aRead += n;
				}
			} finally {
				aIn.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read map file " + pMapFile + ": " + e.getMessage());
			return false;
		}
		// Only the magic is compared here; mapsforge's own reader also validates the rest of the
		// header.
		if (!Arrays.equals(aHeader, MAGIC)) {
			Log.w(TAG, "not a mapsforge map file: " + pMapFile);
			return false;
		}
		mMapFile = pMapFile;
		return true;
	}

	public synchronized boolean hasOpenFile() {
		return mMapFile != null;
	}

	/** Paints tile x/y at the zoom level into the bitmap; false if no map file is open. */
	public synchronized boolean executeJob(int pTileX, int pTileY, int pZoomLevel, Bitmap pBitmap) {
		if (mMapFile == null) {
			return false;
		}
		Canvas aCanvas = new Canvas(pBitmap);
		aCanvas.drawColor(Color.rgb(242, 239, 233));
		aCanvas.drawRect(0, 0, pBitmap.getWidth() - 1, pBitmap.getHeight() - 1, mBorderPaint);
		return true;
	}
}
