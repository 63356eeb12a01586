package com.renvinor.gesture;

import android.view.MotionEvent;

/**
 * Receives raw touch events and recognised gestures; onPinch gets both touch points.
 */
public abstract interface GestureListener {
	abstract boolean onTouchEvent(MotionEvent me);

	abstract void onLongPress(float x, float y);

	abstract void onPinch(float x1, float y1, float x2, float y2);

	abstract void onPanStart(float x, float y);

	abstract void onPan(float x, float y);

	abstract void onPanEnd(float x, float y);

	abstract void onTouchCancel();

	abstract void onRelease();

	abstract void onDoubleTap();

	abstract void onResume();
}
