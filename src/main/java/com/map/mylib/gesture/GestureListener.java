/*
 * Merges the platform's gesture and double-tap listener interfaces and adds onUp, which every
 * implementer must supply.
 */
package com.map.mylib.gesture;

import android.view.GestureDetector;

/** The map's gestures; onUp is the finger lifted. */
public interface GestureListener extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    void onUp();
}
