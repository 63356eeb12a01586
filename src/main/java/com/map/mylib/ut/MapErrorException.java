/*
 * Checked exception pairing a string resource id with a detail message; getDescription joins the
 * two for display.
 */
package com.map.mylib.ut;

import android.content.Context;

/** An error shown in the map screens' error box; its string id is also the box's view id. */
public class MapErrorException extends Exception {
    private final int errorId;

    public MapErrorException(int stringResId, String detail) {
        super(detail);
        errorId = stringResId;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getDescription(Context context) {
        // The resource text, then ": " and the detail; with a null detail only the resource text
        // remains.
        return context.getString(errorId) + (getMessage() == null ? "" : ": " + getMessage());
    }
}
