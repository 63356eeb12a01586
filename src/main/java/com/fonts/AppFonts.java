/*
 * Holds one Typeface, always the platform default when constructed; the Context argument is not
 * read.
 */
package com.fonts;

import android.content.Context;
import android.graphics.Typeface;

/** The typeface the app's lists and titles are set in. */
public class AppFonts {
    public Typeface typeface;

    public AppFonts(Context context) {
        typeface = Typeface.DEFAULT;
    }
}
