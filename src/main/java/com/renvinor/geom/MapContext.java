package com.renvinor.geom;

import com.renvinor.cache.BitmapCache;
import com.renvinor.cache.ByteCache;
import com.renvinor.cache.DataCache;
import com.renvinor.cache.TileCache;
import com.renvinor.controller.MapController;
import com.renvinor.layers.OverlayList;
import com.renvinor.threading.ThreadPool;

public final class MapContext {
	public final LongSet longSet;
	public final BitmapCache bitmapCache;
	public final ByteCache byteCache;
	public final DataCache cache;
	public final TileCache tileCache;
	public final ThreadPool loaderPool, decoderPool;
	public final OverlayList overlays;
	public final CameraConfig camera;
	public final MapView2 view;
	public final MapController mapController;
	
	/**
	 * The caches and pools are built before the overlays, view and controller, which all receive
	 * this context. The MapView2 constructor sets cache sizes, so the caches must already exist.
	 */
	public MapContext() {
		this.longSet = new LongSet();
		this.bitmapCache = new BitmapCache();
		this.byteCache = new ByteCache();
		this.cache = new DataCache();
		this.tileCache = new TileCache();
		this.loaderPool = new ThreadPool();
		this.decoderPool = new ThreadPool();
		this.overlays = new OverlayList(this);
		this.camera = new CameraConfig();
		this.view = new MapView2(this);
		this.mapController = new MapController(this);
	}	
}
