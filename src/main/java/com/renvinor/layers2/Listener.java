package com.renvinor.layers2;

/**
 * Callback for element layer changes; ListenerLayer calls it while holding its listener lock.
 */
public interface Listener {

    /** Called when an element of the layer has changed. */
    void onChanged();

    /** Called when the collection of elements has been invalidated. */
    void onInvalidated();
}
