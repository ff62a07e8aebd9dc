/*
 * osmdroid MapView with 256-pixel tiles whose tile provider chain is built once in the constructor
 * and never downloads. A tile request tries, in order, the file system cache, the file archives, a
 * libosmscout module and a module that renders from the Mapsforge map file. The Mapsforge source
 * created here is the initial source. setTileSource later clamps the view's zoom range to a new
 * source and passes the source on through the superclass.
 */
package com.wellatix.android.guide.map.offmaps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;

/**
 * Offline MapView. Its tile provider never uses a data connection: tiles come from osmdroid's tile
 * directory and archives (raster sources such as LibOSMTileSource), from the libosmscout renderer
 * (LibOSMTileSource) or from a Mapsforge map file (MapsforgeOSMTileSource).
 */
public class TmMapViewMapsforge extends MapView {

	/**
	 * @param openStreetMapFile
	 *          - Mapsforge map file shown until setTileSource is called
	 */
	public TmMapViewMapsforge(Context context, String openStreetMapFile) {
		// createTileProvider has to run before the superclass constructor, which is why it is
		// static; the map file is opened there.
		super(context, 256, new DefaultResourceProxyImpl(context), createTileProvider(context, openStreetMapFile));
		// Network use is also switched off on the view, on top of the modules that do not use it.
		setUseDataConnection(false);
	}

	private static MapTileProviderArray createTileProvider(Context pContext, String pMapFile) {
		MapsforgeOSMTileSource aTileSource = new MapsforgeOSMTileSource("Wellatix-Mapsforge");
		aTileSource.setMapFile(pMapFile);
		IRegisterReceiver aRegisterReceiver = new SimpleRegisterReceiver(pContext);
		// Order matters: stored tiles are looked up first, and rendering from the map file comes
		// last, so a tile is rendered only when no stored one exists.
		MapTileProviderArray aProvider = new MapTileProviderArray(aTileSource, aRegisterReceiver, new MapTileModuleProviderBase[] {
				new MapTileFilesystemProvider(aRegisterReceiver), new MapTileFileArchiveProvider(aRegisterReceiver, aTileSource),
				new LibOsmTileProviderModuleExt(aRegisterReceiver, null, new TileWriter()), new MapsforgeTileProviderModule() });
		// The provider hands this source to each module, which is how MapsforgeTileProviderModule
		// starts with a source to render from.
		aProvider.setTileSource(aTileSource);
		return aProvider;
	}

	@Override
	public void setTileSource(final ITileSource aTileSource) {
		// Modules without a source allow zoom 0-22, so the view takes its zoom range from the source.
		setMinZoomLevel(aTileSource.getMinimumZoomLevel());
		setMaxZoomLevel(aTileSource.getMaximumZoomLevel());
		super.setTileSource(aTileSource);
	}

	/**
	 * Renders the tiles of a MapsforgeOSMTileSource; other sources are not kept.
	 */
	private static class MapsforgeTileProviderModule extends MapTileModuleProviderBase {
		/**
		 * Set only when the current source renders from a map file; for any other source it is
		 * null and the module supplies no tiles.
		 */
		private MapsforgeOSMTileSource mTileSource;

		MapsforgeTileProviderModule() {
			// One loader thread with up to 50 queued requests, so tiles are rendered one at a
			// time.
			super(1, 50);
		}

		private class TileLoader extends MapTileModuleProviderBase.TileLoader {
			@Override
			protected Drawable loadTile(final MapTileRequestState aState) {
				// Read once into a local, so a concurrent setTileSource cannot swap it between the
				// null check and the call.
				final MapsforgeOSMTileSource aTileSource = mTileSource;
				return aTileSource != null ? aTileSource.renderTile(aState.getMapTile()) : null;
			}
		}

		@Override
		protected String getName() {
			return "Mapsforge";
		}

		@Override
		protected String getThreadGroupName() {
			return "mapsforge";
		}

		@Override
		protected Runnable getTileLoader() {
			return new TileLoader();
		}

		@Override
		public boolean getUsesDataConnection() {
			// Reporting no data connection keeps this module active while the view has network use
			// switched off.
			return false;
		}

		@Override
		public int getMinimumZoomLevel() {
			// With a source, the source's range applies, which is 0 to 18 for
			// MapsforgeOSMTileSource.
			return mTileSource != null ? mTileSource.getMinimumZoomLevel() : 0;
		}

		@Override
		public int getMaximumZoomLevel() {
			return mTileSource != null ? mTileSource.getMaximumZoomLevel() : 22;
		}

		@Override
		public void setTileSource(final ITileSource pTileSource) {
			mTileSource = pTileSource instanceof MapsforgeOSMTileSource ? (MapsforgeOSMTileSource) pTileSource : null;
		}
	}
}
