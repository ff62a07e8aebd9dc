/*
 * Tile source for zooms 0 to 18 whose 256-pixel tiles are painted by a MapFileRenderer from the
 * map file opened through setMapFile. renderTile has the renderer paint each tile into a fresh
 * bitmap and wraps the result as a drawable. Without an open file, or when a job fails, it returns
 * null, which the Mapsforge tile module returns as no tile.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;

import org.mapsforge.stub.MapFileRenderer;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/**
 * Offline tile source that renders its tiles from a Mapsforge map file; TmMapViewMapsforge's tile
 * module asks it for each tile.
 */
public class MapsforgeOSMTileSource extends TileSourceOff {
	private static final int TILE_SIZE = 256;

	private final MapFileRenderer mRenderer = new MapFileRenderer();

	public MapsforgeOSMTileSource(String aName) {
		super(aName, ResourceProxy.string.offline_mode, 0, 18, TILE_SIZE, ".png");
	}

	/**
	 * Opens the map file the tiles are rendered from; a file that cannot be opened leaves the source
	 * without tiles.
	 */
	public void setMapFile(String pMapFile) {
		// A failed open is only logged; hasMapFile reports whether a file is open.
		if (!mRenderer.openFile(new File(pMapFile))) {
			Log.w("MapsforgeOSMTileSource", "Offmaps cannot open map file " + pMapFile);
		}
	}

	public boolean hasMapFile() {
		return mRenderer.hasOpenFile();
	}

	/**
	 * @return the rendered tile, or null if no map file is open or rendering fails
	 */
	public Drawable renderTile(MapTile pTile) {
		Bitmap aBitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
		if (!mRenderer.executeJob(pTile.getX(), pTile.getY(), pTile.getZoomLevel(), aBitmap)) {
			// The unused bitmap is recycled at once, so a failed tile holds no pixel memory.
			aBitmap.recycle();
			return null;
		}
		return new BitmapDrawable(aBitmap);
	}
}
