/*
 * One click handler shared by the travel mode icons and the status text of ptempa6; it writes the
 * mode and searching fields and picks which status text to show.
 */
package com.map.mylib;

import android.view.View;

import ir.at.smap.R;

/** A travel mode icon chooses the mode (1 bus, 2 car, 3 walk); the status text starts the search. */
final class TransportClickListener implements View.OnClickListener {
    final ptempa6 activity;

    TransportClickListener(ptempa6 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The status text only sets searching and shows text 3, leaving mode unchanged; any id not
        // listed, including the bus icon, falls through to mode 1.
        switch (v.getId()) {
            case R.id.tv_tv3:
                activity.searching = true;
                activity.showStatusText3();
                return;
            case R.id.im_car:
                activity.mode = 2;
                break;
            case R.id.im_wallk:
                activity.mode = 3;
                break;
            default:
                activity.mode = 1;
        }
        // Picking a mode ends a search: for im_car, mode becomes 2, searching false, and status
        // text 2 is shown.
        activity.searching = false;
        activity.showStatusText2();
    }
}
