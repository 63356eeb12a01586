/*
 * Supplies a bitmap for a label along with fixed placement values. A bitmap given to the
 * constructor is returned as is. If none is held, getBitmap renders the text once, right-aligned,
 * as a half-transparent white outline under a half-transparent black fill, and keeps the result
 * for later calls.
 */
package com.renvinor.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class LabelBitmap {

    private final String text;
    private Bitmap bitmap;

    public final float offsetX;
    public final float offsetY;
    public final float scale;

    public LabelBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        text = null;
        // Fixed values for every label made by this constructor.
        offsetX = -0.98f;
        offsetY = -0.99f;
        scale = 0.3f;
    }

    public final Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.RIGHT);
        p.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        p.setTextSize(30.0f);
        Paint.FontMetrics fm = p.getFontMetrics();
        final int width = (int) p.measureText(text);
        // Height spans ascent to descent, and ascent is negative in Android font metrics, hence
        // the minus. Drawing at x=width with right alignment ends the text at the bitmap's right
        // edge, and the baseline at y=-ascent puts the tallest glyphs at the top.
        final int height = (int) (-fm.ascent + fm.descent);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        p.setColor(Color.WHITE);
        p.setAlpha(128);
        // The 4-pixel stroke is drawn first, so the fill drawn over it covers its inner half and
        // leaves an outline.
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(4.0f);
        canvas.drawText(text, width, -fm.ascent, p);
        p.setColor(Color.BLACK);
        p.setAlpha(128);
        p.setStyle(Paint.Style.FILL);
        canvas.drawText(text, width, -fm.ascent, p);
        return bitmap;
    }
}
