/*
 * Decodes PNG bytes into a Bitmap once, at construction, and keeps the bytes so that getPngBytes
 * can return them without encoding again. The bitmap is fixed for the life of the object.
 */
package com.renvinor.geom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class LazyBitmap {
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	static {
		// With inScaled false, BitmapFactory does not resize for screen density, so pixels keep
		// their encoded size; every instance shares this one options object.
		decodeOptions.inScaled = false;
	}

	private final Bitmap bitmap;
	private byte[] pngBytes;
	
	public LazyBitmap(final byte[] pngBytes) {
		this.pngBytes = pngBytes;
		this.bitmap = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length, decodeOptions);
	}
	
	public final Bitmap getBitmap() {
		return this.bitmap;
	}
	
	public final synchronized byte[] getPngBytes() {
		if (this.pngBytes == null) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			this.pngBytes = baos.toByteArray();
		}
		return this.pngBytes;
	}
}
