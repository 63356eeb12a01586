/*
 * Draws a speech-balloon texture holding a title and an optional word-wrapped description. The
 * first render measures the text and caches the balloon size. Every render then allocates a new
 * bitmap and paints a bordered rounded body, a downward arrow centred under it and the text.
 * Measuring and drawing share wrapText with the same description typeface and size, so both see
 * the same lines.
 */
package com.renvinor.balloon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvinor.geom.Texture;
import com.renvinor.style.TextStyle;
import com.renvinor.style.TextStyleBuilder;
import com.renvinor.util.TileSizer;

import java.util.LinkedList;
import java.util.List;

public final class TextBalloonPainter extends BalloonPainter {
    private static final TextStyle defaultStyle;
    /**
     * Layout cached by the first render: title bounds height, summed description line heights,
     * widest description line, and the body size without the arrow.
     */
    private int titleHeight;
    private int descriptionHeight;
    private int descriptionWidth;
    private int width;
    private int height;
    /**
     * Null until the first render, so it also marks whether the cached layout exists.
     */
    private Paint paint;
    private final String title;
    private final String description;
    private final TextStyle style;
    
    public TextBalloonPainter(final String title, final String description, final TextStyle style) {
        this.paint = null;
        this.title = title;
        this.description = description;
        this.style = style;
    }
    
    private void drawWrappedText(final Canvas canvas, final Paint paint, final String s, final int x, final int y) {
        // Each line moves the baseline down by its own bounds height plus lineSpacing before
        // drawing, so the first baseline is one line below y, matching the height sum in render.
        int offsetY = 0;
        final Rect rect = new Rect();
        final String[] wrapText = wrapText(s, paint, this.style.wrapWidth);
        for (String line : wrapText) {
            // Empty lines, such as one left by a trailing newline, are measured and drawn as a
            // single space so they still advance offsetY.
            if (line.length() == 0) {
                line = " ";
            }
            paint.getTextBounds(line, 0, line.length(), rect);
            final int height = rect.height();
            final TextStyle style = this.style;
            offsetY += height + style.lineSpacing;
            canvas.drawText(line, (float)x, (float)(y + offsetY), paint);
        }
    }
    
    // splits at newlines and, once a line gets wider than maxWidth, at the last space
    private static String[] wrapText(final String s, final Paint paint, final int maxWidth) {
        final List<String> list = new LinkedList<String>();
        final int length = s.length();
        // Empty input gives no lines, so an empty description draws nothing.
        if (length == 0) {
            return new String[0];
        }
        boolean overflowed = false;
        int lastBreak = 0;
        int lineStart = 0;
        int i = 0;
        // Example: for "ab cd" where "ab c" is wider than maxWidth, at the c lastBreak is 2, so
        // "ab" is added and lineStart becomes 3; the tail then adds "cd".
        while (i < length) {
            if (s.charAt(i) == '\n') {
                list.add(s.substring(lineStart, i));
                // lastBreak is left below lineStart, so an overflow before the next space cannot
                // cut back into the previous line.
                lastBreak = i;
                lineStart = i + 1;
                overflowed = false;
            }
            else if (s.charAt(i) == ' ') {
                lastBreak = i;
            }
            else if (maxWidth >= 0) {
                final float measureText = paint.measureText(s, lineStart, i + 1);
                if ((lineStart == 0 && measureText > maxWidth) || (lineStart != 0 && measureText > maxWidth)) {
                    // A run with no space since lineStart is never split and stays on its line
                    // however wide it gets, so a text starting with such a run gets no empty line.
                    if (lineStart < lastBreak) {
                        list.add(s.substring(lineStart, lastBreak));
                    }
                    if (lineStart < lastBreak) {
                        lineStart = lastBreak + 1;
                        overflowed = false;
                    }
                    else {
                        overflowed = true;
                    }
                }
            }
            ++i;
        }
        // The text after the last break is always added, so a text ending in a newline gets a
        // final empty line.
        list.add(s.substring(lineStart));
        return list.toArray(new String[list.size()]);
    }
    
    @Override
    public final Texture render() {
        if (this.paint == null) {
            (this.paint = new Paint(1)).setTextAlign(this.style.descriptionAlign);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTypeface(this.style.titleTypeface);
            this.paint.setTextSize((float)this.style.titleSize);
            final Rect rect = new Rect();
            // title must be non-null; its bounds give titleHeight and the title width.
            this.paint.getTextBounds(this.title, 0, this.title.length(), rect);
            this.titleHeight = rect.height();
            if (this.description != null && this.description.length() > 0) {
                this.paint.setTypeface(this.style.descriptionTypeface);
                this.paint.setTextSize((float)this.style.descriptionSize);
                final String[] wrapText = wrapText(this.description, this.paint, this.style.wrapWidth);
                final Rect rect2 = new Rect();
                int descriptionHeight = 0;
                int descriptionWidth = 0;
                // Heights of all wrapped lines are summed and the widest width kept, using the
                // same space substitution as drawWrappedText.
                for (int length = wrapText.length, i = 0; i < length; ++i) {
                    String s = " ";
                    final String s2 = wrapText[i];
                    if (s2.length() != 0) {
                        s = s2;
                    }
                    this.paint.getTextBounds(s, 0, s.length(), rect2);
                    descriptionHeight += rect2.height();
                    descriptionWidth = Math.max(descriptionWidth, rect2.width());
                }
                this.descriptionHeight = descriptionHeight;
                this.descriptionWidth = descriptionWidth;
                // Example: title bounds 80 by 20, two lines of 100 by 15 and 60 by 15, padding 10
                // and lineSpacing 4 give width 100 + 20 = 120 and height 20 + 30 + 20 + 8 = 78.
                this.width = Math.max(rect.width(), this.descriptionWidth) + this.style.padding * 2;
                this.height = rect.height() + this.descriptionHeight + this.style.padding * 2 + wrapText.length * this.style.lineSpacing;
            }
            else {
                this.descriptionHeight = 0;
                this.descriptionWidth = 0;
                this.width = rect.width() + this.style.padding * 2;
                this.height = rect.height() + this.style.padding * 2;
            }
        }
        // The arrow starts borderWidth above the body's bottom, so it adds arrowSize minus
        // borderWidth; with arrowSize 12 and borderWidth 2 a 78-high body becomes 88.
        final int max = Math.max(0, this.style.arrowSize - this.style.borderWidth);
        final int width = this.width;
        final int totalHeight = this.height + max;
        final int textureWidth = TileSizer.textureSize(width);
        final int textureHeight = TileSizer.textureSize(totalHeight);
        // TileSizer may size the bitmap larger than the balloon; these ratios give the fraction
        // the balloon fills.
        final float widthRatio = (float)width / textureWidth;
        final float heightRatio = (float)totalHeight / textureHeight;
        final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        // Four corner coordinate pairs spanning only 0 to widthRatio and 0 to heightRatio, so the
        // unused bitmap area falls outside them.
        final float[] array = { 0.0f, heightRatio, widthRatio, heightRatio, 0.0f, 0.0f, widthRatio, 0.0f };
        final Texture texture = new Texture(bitmap, array, width, totalHeight);
        final Canvas canvas = new Canvas(texture.bitmap);
        this.paint.setColor(this.style.borderColor);
        // The border colour fills the whole body, then the background is drawn inset by
        // borderWidth on every side, leaving a border ring.
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float)this.width, (float)this.height), (float)this.style.cornerRadius, (float)this.style.cornerRadius, this.paint);
        this.paint.setColor(this.style.backgroundColor);
        canvas.drawRoundRect(new RectF((float)this.style.borderWidth, (float)this.style.borderWidth, (float)(this.width - this.style.borderWidth), (float)(this.height - this.style.borderWidth)), (float)this.style.innerCornerRadius, (float)this.style.innerCornerRadius, this.paint);
        final Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.lineTo((float)this.style.arrowSize, 0.0f);
        path.lineTo((float)(this.style.arrowSize / 2), (float)this.style.arrowSize);
        path.lineTo(0.0f, 0.0f);
        // The inner triangle is narrowed by 1.4 times borderWidth on each side and its tip raised
        // by 1.5 times that inset; with borderWidth 2 the inset is 2 and the tip sits 3 above the
        // outer tip.
        final int inset = (int)(1.4 * this.style.borderWidth);
        final Path path2 = new Path();
        path2.moveTo((float)inset, 0.0f);
        path2.lineTo((float)(this.style.arrowSize - inset), 0.0f);
        path2.lineTo((float)(this.style.arrowSize / 2), this.style.arrowSize - 1.5f * inset);
        path2.lineTo((float)inset, 0.0f);
        // Centres the arrow horizontally and overlaps its top with the bottom border, so the inner
        // background triangle covers the border there.
        canvas.translate((float)(this.width / 2 - this.style.arrowSize / 2), (float)(this.height - this.style.borderWidth));
        this.paint.setColor(this.style.borderColor);
        canvas.drawPath(path, this.paint);
        this.paint.setColor(this.style.backgroundColor);
        canvas.drawPath(path2, this.paint);
        canvas.setMatrix(null);
        this.paint.setColor(this.style.titleColor);
        this.paint.setTypeface(this.style.titleTypeface);
        this.paint.setTextSize((float)this.style.titleSize);
        // Title alignment is applied only for the title and then restored, so the checks below
        // still see the description alignment.
        final Paint.Align textAlign = this.paint.getTextAlign();
        this.paint.setTextAlign(this.style.titleAlign);
        // The title is anchored at the body's centre whatever its alignment, with its baseline
        // titleHeight below the top padding.
        canvas.drawText(this.title, (float)(this.width / 2), (float)(this.style.padding + this.titleHeight), this.paint);
        this.paint.setTextAlign(textAlign);
        // A non-null empty description passes here, but wrapText returns no lines, so nothing is
        // drawn.
        if (this.description != null) {
            this.paint.setColor(this.style.descriptionColor);
            this.paint.setTypeface(this.style.descriptionTypeface);
            this.paint.setTextSize((float)this.style.descriptionSize);
            // Anchors the description at the left padding, the centre or the right padding to
            // match its alignment.
            int descriptionX = this.style.padding;
            if (Paint.Align.CENTER.equals(this.paint.getTextAlign())) {
                descriptionX = this.width / 2;
            }
            else if (Paint.Align.RIGHT.equals(this.paint.getTextAlign())) {
                descriptionX = this.width - this.style.padding;
            }
            this.drawWrappedText(canvas, this.paint, this.description, descriptionX, this.titleHeight + this.style.padding);
        }
        return texture;
    }
    
    @Override
    public final float getScale() {
        return this.style.scale;
    }
    
    static {
        defaultStyle = new TextStyleBuilder().build();
    }
}
