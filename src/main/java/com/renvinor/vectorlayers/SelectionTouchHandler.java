/*
 * Touch listener that SelectionLayer registers on its map's view; it claims a single-pointer touch
 * when the point lies inside any visible clickable element of the layer.
 */
package com.renvinor.vectorlayers;

import android.view.MotionEvent;

import com.renvinor.balloon.TouchListener;
import com.renvinor.nml.ClickableElement;

import java.util.Iterator;
import java.util.List;

public final class SelectionTouchHandler implements TouchListener {
    
    final SelectionLayer layer;
    
    protected SelectionTouchHandler(final SelectionLayer layer) {
        this.layer = layer;
    }
    
    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() > 1) {
            return false;
        }
        // Read once into a local because setElements replaces the list whole; null means the last
        // element list had no clickable elements.
        List clickables = this.layer.clickables;
        if (clickables != null) {
            for (Iterator iterator = clickables.iterator(); iterator.hasNext();) {
                ClickableElement clickable = (ClickableElement) iterator.next();
                if (clickable.isVisible() && clickable.containsPoint(motionEvent.getX(), motionEvent.getY())) {
                    return true;
                }
            }
        }
        return false;
    }
    
}
