/*
 * Redraws the style preview with a new shadow radius each time the seek bar moves; touch start and
 * stop are ignored.
 */
package com.map.mylib.kml.picker;

import android.widget.SeekBar;

final class ShadowRadiusChangeListener implements SeekBar.OnSeekBarChangeListener {

	final StyleEditor owner;

	ShadowRadiusChangeListener(StyleEditor instance) {
		this.owner = instance;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress drops to tenths by integer division, e.g. 37 gives radius 3.
		owner.previewPaint.setShadowLayer(progress / 10, 0f, 0f, owner.shadowColorButton.getColor()); // setting shadow
		owner.previewView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing.
	}

}
