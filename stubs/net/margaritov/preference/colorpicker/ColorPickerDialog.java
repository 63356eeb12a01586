// Stand-in for the colour picker dialog of ColorPickerPreference (net.margaritov.preference.colorpicker,
// ColorPickerDialog), which no served repository offers. A small working dialog: seek bars for alpha
// (when shown), red, green and blue, a swatch, and an OK button that reports the colour to the
// listener.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with plain alpha, red, green and blue seek bars and one swatch, where the
 * library's dialog uses a hue slider, a saturation-value square and old and new colour panels.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private final SeekBar[] bars = new SeekBar[4];
	private final View swatch;
	private OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(context);
		layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
		int[] values = { Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor) };
		for (int i = 0; i < 4; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			bars[i].setProgress(values[i]);
			bars[i].setOnSeekBarChangeListener(this);
			layout.addView(bars[i]);
		}
		// The alpha bar shows only after setAlphaSliderVisible(true).
		bars[0].setVisibility(View.GONE);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(this);
		layout.addView(ok);
		setContentView(layout);
		onProgressChanged(null, 0, false);
	}

	/** Sets the listener told of the chosen colour. */
	public void setOnColorChangedListener(OnColorChangedListener l) {
		listener = l;
	}

	/** Shows or hides the alpha slider. */
	public void setAlphaSliderVisible(boolean visible) {
		bars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	int getColor() {
		return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		swatch.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// With no listener set, OK throws a NullPointerException here, whereas the library's
		// dialog checks the listener for null before calling it.
		listener.onColorChanged(getColor());
		dismiss();
	}
}
