/*
 * Map movement callbacks for ptempa6: a pan clears autoFollow, a zoom refreshes the labels, and
 * centring does nothing.
 */
package com.map.mylib;

import com.map.mylib.view.MapMoveListener;

final class MoveListener implements MapMoveListener {
    final ptempa6 activity;

    MoveListener(ptempa6 activity) {
        this.activity = activity;
    }

    @Override
    public final void onMove() {
        // Any pan turns following off until PointerClickListener sets it again.
        activity.autoFollow = false;
    }

    @Override
    public final void onZoom() {
        activity.refreshLabels();
    }

    @Override
    public final void onCenter() {
    }
}
