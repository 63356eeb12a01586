package com.renvinor.cache;

import android.graphics.Bitmap;

/**
 * Bookkeeping for one cached bitmap. The key, owner and size are fixed at construction. The
 * bitmap, lastUsed and textureId fields are volatile so other threads see updates.
 */
final class BitmapEntry {   
	final BitmapCache owner;
    public final long key;
    public volatile Bitmap bitmap;
    public volatile int lastUsed;
    public volatile int textureId;
    public final int size;

    /**
     * The bitmap must be non-null here. The size is computed once and does not follow later
     * changes to the bitmap field.
     */
    public BitmapEntry(BitmapCache owner, long key, Bitmap bitmap) {
            this.owner = owner;
            this.key = key;
            this.bitmap = bitmap;
            // Estimated memory use: pixel data plus a third on top
            this.size = (int) (bitmap.getRowBytes() * bitmap.getHeight() * 1.33f); 
    }
}
