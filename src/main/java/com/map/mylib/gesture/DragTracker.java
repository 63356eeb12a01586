/*
 * getMode ignores its event and returns 0 on every call, even for null.
 */
package com.map.mylib.gesture;

import android.view.MotionEvent;

/** Mode of a drag: 1 would move the map's offset; no control offers that, so drags pan (0). */
public class DragTracker {
    public int getMode(MotionEvent event) {
        return 0;
    }
}
