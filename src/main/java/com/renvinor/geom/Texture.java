/*
 * Pairs a bitmap with the texture coordinates of four corners, kept both as an array copy and as a
 * direct, native-order FloatBuffer. Both factory methods enlarge a bitmap to sizes from
 * TileSizer.nextPowerOfTwo: one stretches the image and the other pads it with the image at the
 * top-left. Each sets width to 500000 times a scale, and height keeps the image's aspect ratio.
 * getWidth and getHeight read the coordinate spans between the first and fourth corners.
 */
package com.renvinor.geom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.renvinor.util.TileSizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** A bitmap with its texture coordinates (s, t) as 32-bit floats. */
public final class Texture {
	public final Bitmap bitmap;
	public final float width, height; 
	public final float[] texCoords;
        public final FloatBuffer texCoordBuffer;
        public final int rows, cols;

	public Texture(final Bitmap bitmap, final float texCoords[],
			final float width, final float height) {
		this(bitmap, texCoords, width, height, 0, 0);
	}
	
	public Texture(final Bitmap bitmap, final float texCoords[],
			final float width, final float height, final int rows, final int cols) {
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
		this.rows = rows;
		this.cols = cols;
		this.texCoords = texCoords.clone();
		// Allocates four bytes per float (Float.SIZE / 8), so eight coordinates take 32 bytes, in
		// a direct buffer using native byte order.
		final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texCoords.length
				* (Float.SIZE / 8));
		byteBuffer.order(ByteOrder.nativeOrder());
		this.texCoordBuffer = byteBuffer.asFloatBuffer();
		this.texCoordBuffer.put(texCoords);
		// put leaves the position at the end, so it is rewound to 0 and readers start at the first
		// coordinate.
		this.texCoordBuffer.position(0);
	}
	
        /** Stretches the bitmap to power-of-two dimensions. */
        public static final Texture fromScaledBitmap(final Bitmap cm) {
		final int realWidth = cm.getWidth();
		final int realHeight = cm.getHeight();
		// squareSize is the new horizontal size, derived from realWidth, and width is the new
		// vertical size, derived from realHeight.
		final int squareSize = TileSizer.nextPowerOfTwo(realWidth);
		final int width = TileSizer.nextPowerOfTwo(realHeight);
		// Four (s, t) pairs cover the whole bitmap, so getWidth gives 1 − 0 = 1 and getHeight
		// gives 0 − 1 = −1.
		final float[] uv = new float[] {
				0, 1, 1, 1, 0, 0, 1, 0,
			};
		// The image is stretched to fill the enlarged size, then drawn onto a new ARGB_8888 bitmap
		// that carries the source density.
		final Bitmap scaled = Bitmap.createScaledBitmap(cm, squareSize, width, true);
		final Bitmap bitmap = Bitmap.createBitmap(squareSize, width,
				Bitmap.Config.ARGB_8888);
		bitmap.setDensity(cm.getDensity());
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(scaled, 0, 0, null);
		// Example: a 200×100 image gives width 500000 and height 100/200 × 500000 = 250000; rows
		// and cols are both 1.
		return new Texture(bitmap, uv, 500000.0f, realHeight * 1.0f / realWidth * 500000.0f, 1, 1);
	}
	
	/** Pads the bitmap to power-of-two dimensions; the texture coordinates cover the given area or the whole bitmap. */
	public static final Texture fromPaddedBitmap(Bitmap cm,
			final Rect baseUv, final float baseScale) {
		final int realWidth = cm.getWidth();
		final int realHeight = cm.getHeight();
		final int squareSize = TileSizer.nextPowerOfTwo(realWidth);
		final int width = TileSizer.nextPowerOfTwo(realHeight);
	    float uA, vA, uB, vB;
        // Without baseUv, the coordinates run from 0 to the image's share of the padded size; if
        // the padded width is 512, a 300-pixel image gives uB = 300/512 ≈ 0.586. With baseUv, its
        // pixel rectangle is divided by the padded sizes.
        uA = (baseUv == null ? 0 : (baseUv.left / (float) squareSize));
        vA = (baseUv == null ? 0 : (baseUv.top / (float) width));
        uB = (baseUv == null ? realWidth / (float) squareSize : (baseUv.right / (float) squareSize));
        vB = (baseUv == null ? realHeight / (float) width : (baseUv.bottom / (float) width));
		// Uses the same corner order as fromScaledBitmap, so getWidth gives uB − uA and getHeight
		// gives vA − vB.
		final float[] uv = new float[] {
			uA, vB, uB, vB, uA, vA, uB, vA,
		};
		final Bitmap s2 = Bitmap.createBitmap(squareSize, width, Bitmap.Config.ARGB_8888);
		s2.setDensity(cm.getDensity());
		final Canvas canvas = new Canvas(s2);
		// The image is drawn unscaled at the top-left, and the padded area beyond it holds no
		// image pixels.
		canvas.drawBitmap(cm, 0, 0, null);
		// Example: baseScale 2 and a 300×150 image give width 1000000 and height 150 × 2 / 300 ×
		// 500000 = 500000; the four-argument constructor leaves rows and cols at 0.
		return new Texture(s2, uv, baseScale * 500000.0f, realHeight * baseScale / realWidth * 500000.0f);
	}

        public final float getWidth() {
                // The s of the fourth corner minus the s of the first; for fromPaddedBitmap
                // without baseUv, this is realWidth divided by the padded width.
                return this.texCoords[6] - this.texCoords[0];
        }
        
        public final float getHeight() {
                return this.texCoords[7] - this.texCoords[1];
        }
        
}
