/*
 * The dialog copies the track's style into four places: a Paint that a CheckMarkOverlay draws in
 * an OverlayMapView as a preview, two ColorDrawables that are both the colour buttons and the
 * current colour state, and two seek bars plus a check box. Colour picks and radius changes update
 * these in place and redraw the preview. The Track and the listener are untouched until Save,
 * which reads the state back out and calls the listener once.
 */
package com.map.mylib.kml.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.map.mylib.kml.Track;
import com.map.mylib.view.OverlayMapView;

import ir.at.smap.R;

import net.margaritov.preference.colorpicker.ColorPickerDialog;
import net.margaritov.preference.colorpicker.OnColorChangedListener;

/**
 * Edits a track's line colour, width, shadow colour, shadow radius and visibility, with a preview
 * line drawn by a CheckMarkOverlay. Save reports the style to the StyleChangeListener.
 */
public final class StyleEditor extends Dialog implements OnColorChangedListener, View.OnClickListener {

	/**
	 * Its colour is the line colour read back at Save; onColorChanged keeps it current.
	 */
	ColorDrawable colorButton;
	ColorDrawable shadowColorButton;
	/**
	 * The same object is the overlay's paint, so changes show after previewView.invalidate.
	 */
	final Paint previewPaint = new Paint();
	SeekBar radiusSeekBar;
	private SeekBar widthSeekBar;
	View previewView;
	ColorPickerDialog colorPickerDialog;
	final OnColorChangedListener colorListener = new ColorChangedListener(this);
	CheckBox visibilityCheckBox;
	private final Track track;
	private final StyleChangeListener listener;

	public StyleEditor(Context context, Track track, StyleChangeListener listener) {
		super(context);
		this.track = track;
		this.listener = listener;
		setContentView(R.layout.track_style_editor);
		setTitle(track.name);

		previewPaint.setAntiAlias(true);
		previewPaint.setStyle(Paint.Style.STROKE);
		previewPaint.setStrokeCap(Paint.Cap.ROUND);
		previewPaint.setColor(track.color);
		previewPaint.setStrokeWidth(track.width);
		previewPaint.setAlpha(Color.alpha(track.shadowColor));
		previewPaint.setShadowLayer((float) track.shadowRadius, 0f, 0f, track.shadowColor);
		OverlayMapView preview = new OverlayMapView(context);
		CheckMarkOverlay checkMark = new CheckMarkOverlay();
		checkMark.paint = previewPaint;
		preview.overlays.add(checkMark);
		((ViewGroup) findViewById(R.id.track_preview)).addView(preview);
		previewView = preview;

		colorButton = new ColorDrawable(track.color);
		findViewById(R.id.track_color).setBackground(colorButton);
		findViewById(R.id.track_color).setOnClickListener(new OpenColorPickerListener(this));
		shadowColorButton = new ColorDrawable(track.shadowColor);
		findViewById(R.id.track_shadow_color).setBackground(shadowColorButton);
		findViewById(R.id.track_shadow_color).setOnClickListener(new OpenShadowColorPickerListener(this));
		widthSeekBar = (SeekBar) findViewById(R.id.track_width);
		widthSeekBar.setProgress(track.width);
		radiusSeekBar = (SeekBar) findViewById(R.id.track_shadow_radius);
		// The bar holds the radius scaled by ten: a radius of 2.0 starts it at 20.
		radiusSeekBar.setProgress((int) (track.shadowRadius * 10));
		radiusSeekBar.setOnSeekBarChangeListener(new ShadowRadiusChangeListener(this));
		visibilityCheckBox = (CheckBox) findViewById(R.id.track_show);
		visibilityCheckBox.setChecked(track.show);
		visibilityCheckBox.setOnClickListener(new VisibilityToggleListener(this));
		// A hidden track hides the options block; INVISIBLE keeps the block's space in the layout.
		setOptionsVisibility(track.show ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.track_save).setOnClickListener(this);
	}

	final void setOptionsVisibility(int visibility) {
		findViewById(R.id.track_options).setVisibility(visibility);
	}

	/** The line colour chosen in the colour picker. */
	@Override
	public void onColorChanged(int color) {
		colorButton.setColor(color);
		previewPaint.setColor(color);
		previewPaint.setAlpha(Color.alpha(shadowColorButton.getColor()));
		previewView.invalidate();
	}

	/** Save: the visibility goes to the track, the style to the listener. */
	@Override
	public void onClick(View v) {
		// show goes straight onto the shared Track before the listener call, so the listener's
		// save includes it.
		track.show = visibilityCheckBox.isChecked();
		// Width is the bar's raw progress; the radius progress is divided by ten with int
		// division, so progress 20 gives 2.
		listener.onStyleChanged(colorButton.getColor(), widthSeekBar.getProgress(), shadowColorButton.getColor(), radiusSeekBar.getProgress() / 10);
		dismiss();
	}
}
