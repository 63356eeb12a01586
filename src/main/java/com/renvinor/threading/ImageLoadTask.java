/*
 * Base for tile image loads: the constructor marks the tile as loading, and subclasses end with
 * cancelLoad or hand the fetched bytes to decodeAndStore, which caches the bytes and the bitmap
 * under one key.
 */
package com.renvinor.threading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvinor.geom.MapContext;
import com.renvinor.geom.Tile;
import com.renvinor.log.Logger;

public abstract class ImageLoadTask implements CancelableTask {
	protected MapContext mapContext;
	protected Tile tile;
	protected long cacheKey;

	public ImageLoadTask(Tile tile, MapContext mapContext, long keyOffset) {
		this.mapContext = mapContext;
		this.tile = tile;
		// Key for pendingTiles and both caches, for example tile id 7 at offset 1000 gives 1007.
		this.cacheKey = (tile.id + keyOffset);
		mapContext.loadingTiles.add(this.cacheKey);
	}

	public void run() {
	}

	/**
	 * Drops the loading mark and asks for a redraw so the renderer stops waiting on this tile.
	 */
	protected final void cancelLoad() {
		this.mapContext.loadingTiles.remove(this.cacheKey);
		this.mapContext.engine.renderer.requestRender();
	}

	protected final void decodeAndStore(byte[] data) {
		if (data == null) {
			Logger.e(getClass().getName() + ": No data.");
			return;
		}

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Keeps the decoded bitmap at the image's own pixel size instead of scaling it for
			// screen density.
			options.inScaled = false;

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap == null) {
				Logger.e(getClass().getName() + ": Failed to decode the image.");
			}
		} catch (Throwable t) {
			Logger.e(getClass().getName() + ": Exception while decoding the image. " + t.getMessage());
		}

		// Both caches are filled only after a successful decode, so bad data leaves them
		// untouched.
		if (bitmap != null) {
			this.mapContext.byteCache.put(this.cacheKey, data);

			this.mapContext.bitmapCache.put(this.cacheKey, bitmap);
		}
	}

	public final boolean isCancelable() {
		return true;
	}

	public final void cancel() {
		this.mapContext.loadingTiles.remove(this.cacheKey);
	}
}
