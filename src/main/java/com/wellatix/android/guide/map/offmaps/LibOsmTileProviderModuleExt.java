/*
 * Renders offline map tiles on the device with the native libosmscout library and stores each
 * drawn tile as PNG in a file cache. The static block loads the native library before any instance
 * exists. The constructor opens the map database in TabletHelper.mapDir, loads its style sheet and
 * sets icon and pattern paths, and getTileLoader hands these three objects to each new TileLoader.
 * loadTile projects around the tile center, queries map data, draws a bitmap, caches it and
 * returns it as a Drawable.
 */
package com.wellatix.android.guide.map.offmaps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.wellatix.android.guide.helper.TabletHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import microsoft.mappoint.TileSystem;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;

import osm.scout.Database;
import osm.scout.MapData;
import osm.scout.MapParameter;
import osm.scout.MercatorProjection;
import osm.scout.ObjectTypeSets;
import osm.scout.OsmScoutLib;
import osm.scout.StyleConfig;

public class LibOsmTileProviderModuleExt extends LibOsmTileProviderModule {
	String mMapPath = "/mnt/sdcard/map";
	String mIconsPath = mMapPath + "/icons";

	private ITileSource mTileSource;
	private final IFilesystemCache mFilesystemCache;

	public Database mDatabase;
	public StyleConfig styleConfig;
	public MapParameter mMapParameter;

	static {
		OsmScoutLib.loadLibrary();
	}

	/**
	 * Its database, style and parameter fields hide the outer ones of the same names; loadTile
	 * uses only the objects given to this constructor.
	 */
	private class TileLoader extends MapTileModuleProviderBase.TileLoader {

		public Database mDatabase;
		public StyleConfig mStyleConfig;
		public MapParameter mMapParameter;
		Bitmap bm;

		public TileLoader(final Database aDatabase, final StyleConfig aStyleConfig, final MapParameter aMapParameter) {
			super();
			this.mDatabase = aDatabase;
			this.mStyleConfig = aStyleConfig;
			this.mMapParameter = aMapParameter;
		}
		
		MapData mapData;
		
		@Override
		public Drawable loadTile(final MapTileRequestState aState) {
			// With no accepted tile source (see setTileSource), every request yields no tile.
			if (mTileSource == null) {
				return null;
			}
			
			/**
			 * calculate mid lat/lon to get the area
			 */
			MercatorProjection proj = new MercatorProjection();
			MapTile tile = aState.getMapTile();
			Point pointLinksOben = TileSystem.TileXYToPixelXY(tile.getX(), tile.getY(), null);
			// Adding 128 to the top-left pixel gives the center of a 256-pixel tile: tile (3, 5)
			// starts at pixel (768, 1280), so its center is (896, 1408).
			GeoPoint geopoint = TileSystem.PixelXYToLatLong(pointLinksOben.x + 128, pointLinksOben.y + 128, tile.getZoomLevel(), null);
			double glat = geopoint.getLatitudeE6() / 1E6;
			double glon = geopoint.getLongitudeE6() / 1E6;
			// Magnification is 2 to the power of the zoom level, so zoom 14 gives 16384, with a
			// 256 by 256 pixel output.
			proj.set(glon, glat, Math.pow(2, tile.getZoomLevel()), 256, 256);
			ObjectTypeSets typeSets = this.mStyleConfig.getObjectTypesWithMaxMag(proj.getMagnification());
			// The style picks the object types for this magnification; the database loads objects
			// of those types inside the projection, and ground tiles are added to the same
			// MapData.
			mapData = this.mDatabase.getObjects(typeSets, proj);
			this.mDatabase.getGroundTiles(proj, mapData);
			// No bitmap of an earlier tile may stand in for this one if drawing fails.
			bm = null;
			try {
				LibOsmScoutDrawTile aDrawTile = new LibOsmScoutDrawTile(mStyleConfig, mMapParameter, mapData, proj, tile.getX(), tile.getY(),
						tile.getZoomLevel());
				bm = aDrawTile.drawTile();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 1 does not change the output.
				bm.compress(Bitmap.CompressFormat.PNG, 1, stream);
				byte[] byteArray = stream.toByteArray();
				ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);

				// The constructors that take one argument, two arguments, or only an age pass a
				// null cache, so for them this call throws and the catch absorbs it.
				mFilesystemCache.saveFile(mTileSource, tile, byteStream);
				byteStream.reset();
				byteStream.close();
				stream.reset();
				stream.close();

			} catch (Throwable e) {
			}
			// A drawn tile is shown even if caching it failed; with none, no tile comes from here.
			return bm != null ? new BitmapDrawable(bm) : null;
		}
	}

	public static int i = 0;

	// ===========================================================
	// Constructors
	// ===========================================================

	public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver) {
		this(pRegisterReceiver, TileSourceFactory.DEFAULT_TILE_SOURCE);
	}

	public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver, final ITileSource aTileSource) {
		// 604800000 ms is seven days, the age handed on to the four-argument constructor.
		this(pRegisterReceiver, aTileSource, 604800000L);
	}

	public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver, final ITileSource aTileSource,
			final IFilesystemCache filesystemCache) {
		this(pRegisterReceiver, aTileSource, 604800000L, filesystemCache);
	}

	public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver, final ITileSource pTileSource, final long pMaximumCachedFileAge) {
		this(pRegisterReceiver, pTileSource, pMaximumCachedFileAge, null);
	}

	public LibOsmTileProviderModuleExt(final IRegisterReceiver pRegisterReceiver, final ITileSource pTileSource, final long pMaximumCachedFileAge,
			final IFilesystemCache filesystemCache) {
		super(1, 50);

		this.mTileSource = pTileSource;
		this.mFilesystemCache = filesystemCache;

		// Paths come from TabletHelper.mapDir, not from the mMapPath and mIconsPath fields.
		String aMapPath = TabletHelper.mapDir;
		String aIconsPath = TabletHelper.mapDir + "/icons";

		mDatabase = new Database();
		// If the database cannot be opened, the constructor returns with styleConfig and
		// mMapParameter still null, and loaders receive those nulls.
		if (!mDatabase.open(aMapPath)) {
			Log.d("exep", "error open database");
			return;
		}

		styleConfig = new StyleConfig(mDatabase.getTypeConfig());

		// The style sheet standard.oss must sit in the map directory; if it fails to load,
		// mMapParameter is null while the database stays open.
		if (!styleConfig.loadStyleConfig(aMapPath + "/standard.oss")) {
			mMapParameter = null;
			return;
		} else {
			mMapParameter = new MapParameter();
			Vector<String> iconPaths = new Vector<String>();
			iconPaths.add(aIconsPath);
			mMapParameter.setIconPaths(iconPaths);
			mMapParameter.setPatternPaths(iconPaths);
			mMapParameter.setRenderSeaLand(true);
		}
	}

	@Override
	protected String getName() {
		return "LibOSM";
	}

	@Override
	protected String getThreadGroupName() {
		return "libosm";
	}

	@Override
	protected Runnable getTileLoader() {
		// Every loader shares the same database, style and parameter objects.
		return new TileLoader(mDatabase, styleConfig, mMapParameter);
	}

	@Override
	public boolean getUsesDataConnection() {
		return false;
	}

	@Override
	public int getMinimumZoomLevel() {
		return mTileSource != null ? mTileSource.getMinimumZoomLevel() : 0;
	}

	@Override
	public int getMaximumZoomLevel() {
		// Without a source the zoom range falls back to 0 through 22.
		return mTileSource != null ? mTileSource.getMaximumZoomLevel() : 22;
	}

	@Override
	public void setTileSource(final ITileSource tileSource) {
		// Only a LibOSMTileSource is kept; any other source, including null, clears the field and
		// stops tile drawing.
		if (tileSource instanceof LibOSMTileSource)
			mTileSource = tileSource;
		else {
			mTileSource = null;
		}
	}
}
