/*
 * Routes messages posted to a NotifyingController's handler back to that controller on the
 * handler's looper thread, unpacking each payload by its what code.
 */
package com.renvinor.balloon;

import android.os.Handler;
import android.os.Message;

import com.renvinor.geom.MutableMapPos;
import com.renvinor.nml.VectorElement;

final class EventHandler extends Handler {
    final NotifyingController owner;
    
    EventHandler(final NotifyingController owner) {
        this.owner = owner;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 1: {
                final MutableMapPos mutableMapPos = (MutableMapPos)message.obj;
                // arg1 carries a boolean, so any nonzero value is passed as true.
                this.owner.onPositionChanged(mutableMapPos.x, mutableMapPos.y, message.arg1 != 0);
                break;
            }
            // Codes 0, 3, 4 and 5 are consumed without any call; 4 and 5 are the ones that
            // beginLoading and endLoading post.
            case 0: {
                break;
            }
            case 2: {
                // obj must be a PendingEvent here, as for code 1 it must be a MutableMapPos, or
                // the cast throws on the looper thread.
                final PendingEvent pendingEvent = (PendingEvent)message.obj;
                final NotifyingController owner2 = this.owner;
                final VectorElement position = pendingEvent.position;
                final double latitude = pendingEvent.latitude;
                final double longitude = pendingEvent.longitude;
                final int arg1 = message.arg1;
                owner2.onElementClicked(position, latitude, longitude, arg1 != 0);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                break;
            }
        }
    }
}
