/*
 * Holds a place row's title and three icons, so they are looked up once.
 */
package ir.at.mapm;

import android.widget.ImageView;
import android.widget.TextView;

final class PlaceViewHolder {
    TextView titleView;
    ImageView firstIcon;
    ImageView secondIcon;
      ImageView thirdIcon;
}
