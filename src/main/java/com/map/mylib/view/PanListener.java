/*
 * Single callback for drag pans, receiving the view's new offset pair.
 */
package com.map.mylib.view;

/** Told the new offset when a drag moves the map's offset instead of its centre. */
public interface PanListener {
    void onPan(double offsetX, double offsetY);
}
