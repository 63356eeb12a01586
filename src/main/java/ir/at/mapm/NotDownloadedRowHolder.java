package ir.at.mapm;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a not-downloaded row's views for recycling. This row has no size field.
 */
final class NotDownloadedRowHolder {
	TextView titleView;
	TextView rangeView;
    ImageView stateIcon;
}
