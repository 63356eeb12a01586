package com.renvinor.geom;

import com.renvinor.cache.BitmapCache;
import com.renvinor.cache.ByteCache;
import com.renvinor.cache.PersistentCache;
import com.renvinor.cache.TileCache;
import com.renvinor.layers.OverlayList;
import com.renvinor.renderer.MapEngine;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.threading.ThreadPool;

public final class MapContext {
	public final LongSet loadingTiles;
	public final BitmapCache bitmapCache;
	public final ByteCache byteCache;
	public final PersistentCache cache;
	public final TileCache tileCache;
	public final ThreadPool loaderPool, decoderPool;
	public final OverlayList overlays;
	public final CameraConfig camera;
	public final MapOptions view;
	public final MapRenderer mapController;
	public final MapEngine engine;
	
	/**
	 * The caches and pools are built before the overlays, view and controller, which all receive
	 * this context. The MapOptions constructor sets cache sizes, so the caches must already exist.
	 * The engine comes before the controller, which takes its render projection from it.
	 */
	public MapContext() {
		this.loadingTiles = new LongSet();
		this.bitmapCache = new BitmapCache();
		this.byteCache = new ByteCache();
		this.cache = new PersistentCache();
		this.tileCache = new TileCache();
		this.loaderPool = new ThreadPool();
		this.decoderPool = new ThreadPool();
		this.overlays = new OverlayList(this);
		this.camera = new CameraConfig();
		this.view = new MapOptions(this);
		this.engine = new MapEngine(this);
		this.mapController = new MapRenderer(this);
		this.engine.renderer = this.mapController;
	}	
}
