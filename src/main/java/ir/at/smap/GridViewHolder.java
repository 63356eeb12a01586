/*
 * Caches a row's title and image views; GridItemAdapter keeps it as the row's tag.
 */
package ir.at.smap;

import android.widget.ImageView;
import android.widget.TextView;

final class GridViewHolder {
  TextView title;
  ImageView image;
}
