/*
 * Creates a new tile bitmap sized by the given MercatorProjection and paints its background. By
 * default the tile is plain land colour; when the map parameters ask for sea/land rendering, it is
 * sea colour with each ground tile of the map data filled as a land rectangle. The z/x/y tile name
 * is used only for the log line. Each call returns a fresh bitmap owned by the caller.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import osm.scout.MapData;
import osm.scout.MapParameter;
import osm.scout.MercatorProjection;
import osm.scout.StyleConfig;

/**
 * Paints the libosmscout map data of one tile onto a bitmap of the projection's size.
 */
public class LibOsmScoutDrawTile {
	private static final int COLOR_LAND = Color.rgb(241, 238, 232);
	private static final int COLOR_SEA = Color.rgb(154, 198, 227);

	private final MapParameter mMapParameter;
	private final MapData mMapData;
	private final MercatorProjection mProjection;
	private final String mTileName;

	public LibOsmScoutDrawTile(StyleConfig pStyleConfig, MapParameter pMapParameter, MapData pMapData, MercatorProjection pProjection,
			int pTileX, int pTileY, int pZoom) {
		mMapParameter = pMapParameter;
		mMapData = pMapData;
		mProjection = pProjection;
		// Example: zoom 14, x 8800 and y 5370 give "14/8800/5370".
		mTileName = pZoom + "/" + pTileX + "/" + pTileY;
	}

	/**
	 * With sea/land rendering the ground tiles are land on sea, otherwise the whole tile is land.
	 */
	public Bitmap drawTile() {
		Bitmap aBitmap = Bitmap.createBitmap(mProjection.getWidth(), mProjection.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas aCanvas = new Canvas(aBitmap);
		// A null MapParameter counts as sea/land rendering switched off.
		boolean aSeaLand = mMapParameter != null && mMapParameter.getRenderSeaLand();
		aCanvas.drawColor(aSeaLand ? COLOR_SEA : COLOR_LAND);
		if (aSeaLand) {
			Paint aPaint = new Paint();
			aPaint.setColor(COLOR_LAND);
			// Each rectangle is projected into this tile's pixel space; parts beyond the bitmap
			// are clipped by the canvas.
			for (double[] aGround : mMapData.getGroundTiles()) {
				// {latMin, lonMin, latMax, lonMax}; north is up, so latMax gives the top edge.
				aCanvas.drawRect((float) mProjection.lonToPixelX(aGround[1]), (float) mProjection.latToPixelY(aGround[2]),
						(float) mProjection.lonToPixelX(aGround[3]), (float) mProjection.latToPixelY(aGround[0]), aPaint);
			}
		}
		Log.d("LibOsmScoutDrawTile", "LibOsm tile " + mTileName);
		return aBitmap;
	}
}
