/*
 * A snapshot of a layout's text size and character count.
 */
package com.renvinor.nml;

/**
 * Size of a label's text in pixels and its number of columns (characters). A column offset packs
 * two 16-bit skips, the low half for normal and the high half for flipped text; null means none.
 */
public final class TextMetrics {
	public final float width, height;
	public final int columnCount;

	public TextMetrics(LabelLayout layout) {
		this.width = layout.textWidth;
		this.height = layout.textHeight;
		// length() counts UTF-16 chars, so a character outside the basic plane counts as two
		// columns.
		this.columnCount = layout.text.length();
	}

	public final int[] getColumnOffsets() {
		// Always null here, so callers must handle the case of no offsets.
		return null;
	}
}
