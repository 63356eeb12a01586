/*
 * Applies a picked shadow color to the style editor's shadow button, preview alpha and shadow
 * layer, then redraws the preview.
 */
package com.map.mylib.kml.picker;

import android.graphics.Color;

import com.map.mylib.ut.AppUtils;

import net.margaritov.preference.colorpicker.OnColorChangedListener;

final class ColorChangedListener implements OnColorChangedListener {

	final StyleEditor owner;

	ColorChangedListener(StyleEditor instance) {
		owner = instance;
	}

	@Override
    public void onColorChanged(int color) {
		owner.shadowColorButton.setColor(color);
		owner.previewPaint.setAlpha(Color.alpha(color));
		String message = "Color.alpha(color)=" + Color.alpha(color);
		AppUtils.log();
		// Radius is progress divided by ten in integer math, so progress 25 gives 2.
		owner.previewPaint.setShadowLayer(owner.radiusSeekBar.getProgress() / 10, 0f, 0f, color);
		owner.previewView.invalidate();
    }
}
