/*
 * Map movement callbacks for stempa6: a pan goes through stempa6.disableAutoFollow, a zoom updates
 * the status text, and centring is ignored.
 */
package com.map.mylib;

import com.map.mylib.view.MapMoveListener;

final class MoveListener2 implements MapMoveListener {
    final stempa6 activity;

    MoveListener2(stempa6 activity) {
        this.activity = activity;
    }

    @Override
    public final void onMove() {
        stempa6.disableAutoFollow(activity);
    }

    @Override
    public final void onZoom() {
        activity.updateStatusText();
    }

    @Override
    public final void onCenter() {
    }
}
