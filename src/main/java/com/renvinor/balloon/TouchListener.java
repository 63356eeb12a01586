package com.renvinor.balloon;

import android.view.MotionEvent;

public interface TouchListener
{
    /**
     * Receives the raw Android MotionEvent and reports a boolean result.
     */
    boolean onTouchEvent(final MotionEvent p0);
}
