/*
 * Callbacks for touch input on a map view: raw events, taps, double and dual taps, pinches, long
 * clicks, drag starts and release, plus projection changes and resume.
 */
package com.renvinor.gesture;

import android.view.MotionEvent;

public abstract interface GestureListener {
	abstract boolean onTouchEvent(MotionEvent me);

	abstract void onDoubleTap(float x, float y);

	abstract void onPinch(float x1, float y1, float x2, float y2);

	abstract void onClick(float x, float y);

	abstract void onLongClick(float x, float y);

	abstract void onDragStart(float x, float y);

	abstract void onDualTap();

	abstract void onRelease();

	abstract void onProjectionChanged();

	abstract void onResume();
}
