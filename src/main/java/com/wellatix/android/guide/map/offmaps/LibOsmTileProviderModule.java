/*
 * Abstract osmdroid tile module that only passes the worker thread count and the pending request
 * limit to MapTileModuleProviderBase; subclasses supply the tile loading.
 */
package com.wellatix.android.guide.map.offmaps;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

/**
 * Base of the tile modules that render tiles with libosmscout.
 */
public abstract class LibOsmTileProviderModule extends MapTileModuleProviderBase {

	public LibOsmTileProviderModule(int pThreadPoolSize, int pPendingQueueSize) {
		super(pThreadPoolSize, pPendingQueueSize);
	}
}
