/*
 * Counterpart of MoveListener, which clears autoFollow on every pan; a click here sets it back so
 * the map follows again.
 */
package com.map.mylib;

import android.view.View;

/** The pointer button turns following the own location back on. */
final class PointerClickListener implements View.OnClickListener {
    final ptempa6 activity;

    PointerClickListener(ptempa6 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.autoFollow = true;
    }
}
