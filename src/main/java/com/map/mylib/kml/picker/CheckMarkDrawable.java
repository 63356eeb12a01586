package com.map.mylib.kml.picker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a zigzag line sample, rendered into a bitmap that matches the bounds and is rebuilt on
 * every bounds change.
 */
public final class CheckMarkDrawable extends Drawable {

	private Paint paint;
	private Bitmap bitmap;

	/**
	 * Construct a new CheckMarkDrawable, which draws a zigzag line sample
	 * using a Path.
	 * 
	 * @param color
	 *            The color of the line
	 * @param strokeWidth
	 *            The stroke width of the line
	 * @param shadowColor
	 *            The shadow color of the line
	 * @param shadowRadius
	 *            The radius of the shadow
	 */
	public CheckMarkDrawable(int color, int strokeWidth, int shadowColor, double shadowRadius) {
		super();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setShadowLayer((float) shadowRadius, 0, 0, shadowColor);
	}

	@Override
	public final void draw(Canvas canvas) {
		// No bitmap exists until the bounds were first non-empty.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, getBounds(), paint);
		}
	}

	@Override
	public final int getOpacity() {
		return 0;
	}

	@Override
	protected final void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Bitmap.createBitmap throws on a zero or negative size, so empty bounds keep the previous
		// bitmap.
		if (getBounds().width() <= 0 || getBounds().height() <= 0) {
			return;
		}
		bitmap = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Width 100, height 40 gives bx=10, w=26, hLine=10, vLine=20, so the points are (10,20),
		// (36,10), (62,30), (88,20).
		int bx = getBounds().width() / 10;
		int w = (getBounds().width() - bx * 2) / 3;
		int hLine = getBounds().height() / 4;
		int vLine = getBounds().height() / 2;
		Path path = new Path();
		path.setLastPoint(bx, vLine);
		path.lineTo(bx + w, hLine);
		path.lineTo(bx + w * 2, getBounds().height() - hLine);
		path.lineTo(bx + w * 3, vLine);
		canvas.drawPath(path, paint);
	}

	@Override
	public final void setAlpha(int alpha) {
		throw new UnsupportedOperationException("Alpha is not supported by this drawwable.");
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
		throw new UnsupportedOperationException("ColorFilter is not supported by this drawwable.");
	}

}
