/*
 * View cache for one own-map row, set as the row's tag by OwnMapListAdapter.
 */
package ir.at.mapm;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches an own-map row's views for recycling. This row has no size field.
 */
final class OwnMapRowHolder {
	TextView titleView;
	TextView rangeView;
    ImageView stateIcon;
}
