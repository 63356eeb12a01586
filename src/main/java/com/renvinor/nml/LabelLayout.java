/*
 * Measures a label's text with an antialiased Paint set to the style's typeface and size. It then
 * sizes the bitmap to fit the icon, the text and the paddings, and grows it to the background
 * bitmap when that is larger.
 */
package com.renvinor.nml;

import android.graphics.Paint;

import com.renvinor.style.LabelStyle;

/**
 * Positions of a label's icon and text in its bitmap, in pixels. The scaled sizes are 3000 times
 * the bitmap's pixel size. Two layouts are equal when they draw the same bitmap.
 */
public final class LabelLayout {
	public final String text;
	public final LabelStyle style;
	public final float textWidth, textHeight, textX, textY, iconX, iconY;
	public final float scaledWidth, scaledHeight;

	public LabelLayout(String text, LabelStyle style) {
		this.text = text;
		this.style = style;
		// Flag 1 is Paint.ANTI_ALIAS_FLAG.
		Paint paint = new Paint(1);
		paint.setTypeface(style.typeface);
		paint.setTextSize(style.textSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		textWidth = paint.measureText(text);
		// The ascent is negative, so descent minus ascent is the full line height.
		textHeight = metrics.descent - metrics.ascent;
		// The icon sits left of the text, both centred vertically inside the paddings.
		float iconWidth = style.iconBitmap != null ? style.iconBitmap.getWidth() : 0;
		float iconHeight = style.iconBitmap != null ? style.iconBitmap.getHeight() : 0;
		float height = Math.max(textHeight, iconHeight) + style.paddingTop + style.paddingBottom;
		// Example: a 16x16 icon, 40x20 text and paddings of 4 on every side give width 16+40+8 =
		// 64 and height max(20,16)+8 = 28, so iconY = 6 and textY = 4.
		float width = iconWidth + textWidth + style.paddingLeft + style.paddingRight;
		if (style.backgroundBitmap != null) {
			width = Math.max(width, style.backgroundBitmap.getWidth());
			height = Math.max(height, style.backgroundBitmap.getHeight());
		}
		iconX = style.paddingLeft;
		iconY = (height - iconHeight) / 2;
		textX = iconX + iconWidth;
		textY = (height - textHeight) / 2;
		// The size is rounded up to whole pixels before scaling, so a width of 64.3 gives 65 *
		// 3000 = 195000.
		scaledWidth = (float) Math.ceil(width) * 3000;
		scaledHeight = (float) Math.ceil(height) * 3000;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof LabelLayout)) {
			return false;
		}
		LabelLayout other = (LabelLayout) obj;
		// The style is compared by identity, so two separate style objects with the same settings
		// make the layouts unequal.
		return text.equals(other.text) && style == other.style && scaledWidth == other.scaledWidth && scaledHeight == other.scaledHeight;
	}

	@Override
	public final int hashCode() {
		// Hashing only the text agrees with equals, because equal layouts always have equal text.
		return text.hashCode();
	}
}
