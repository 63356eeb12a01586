/*
 * Forwards thread pool busy and idle events to a NotifyingController as beginLoading and
 * endLoading calls. The controller is held through a weak reference, so this adapter does not keep
 * it alive, and once it is collected both events are dropped.
 */
package com.renvinor.geom;

import com.renvinor.balloon.NotifyingController;
import com.renvinor.threading.PoolListener;

import java.lang.ref.WeakReference;

final class ListenerRef implements PoolListener {
    WeakReference ref;

    ListenerRef(final NotifyingController listener) {
        this.ref = new WeakReference(listener);
    }
    
    @Override
    public final void onBusy() {
            NotifyingController listener = (NotifyingController) this.ref.get();
            if (listener != null) {
                    listener.beginLoading();
            }
    }
        
    @Override
    public final void onIdle() {
            NotifyingController listener = (NotifyingController) this.ref.get();
            if (listener != null) {
                    listener.endLoading();
            }
    }
}
