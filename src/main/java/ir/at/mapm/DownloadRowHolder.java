package ir.at.mapm;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a download row's child views, so recycled rows skip findViewById.
 */
final class DownloadRowHolder {
	TextView titleView;
	TextView rangeView;
	TextView sizeView;
    ImageView stateIcon;
    ImageView viewIcon;
}
