/*
 * Turns both store events into a redraw request on the owning VectorLayer through invalidate,
 * which does nothing while detached.
 */
package com.renvinor.vectorlayers;

import com.renvinor.layers2.Listener;

public final class ContainerListener implements Listener {
 
 final VectorLayer layer;
 
 protected ContainerListener(final VectorLayer layer) {
     this.layer = layer;
 }
 
 @Override
 public final void onChanged() {
     layer.invalidate();
 }

 @Override
 public final void onInvalidated() {
     layer.invalidate();
 }

}
