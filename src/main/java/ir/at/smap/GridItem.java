/*
 * Holds one menu row's picture and title for GridItemAdapter.
 */
package ir.at.smap;

import android.graphics.Bitmap;

public final class GridItem {
    Bitmap image;
    String text;

    public GridItem(Bitmap image, String text) {
        super();
        this.image = image;
        this.text = text;
    }
}
