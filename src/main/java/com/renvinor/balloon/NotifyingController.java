/*
 * Base for controllers whose callbacks arrive through an Android Handler. Nested loading calls are
 * counted and turned into begin and end messages, and EventHandler routes position and click
 * messages back to the abstract and overridable methods here.
 */
package com.renvinor.balloon;

import android.os.Handler;
import android.os.Message;

import com.renvinor.nml.VectorElement;

public abstract class NotifyingController{
    private int pendingCount;
    public final Handler handler;
    
    public NotifyingController() {
        this.pendingCount = 0;
        // Created in the constructor, so the handler binds to the looper of whichever thread
        // constructs the controller.
        this.handler = new EventHandler(this);
    }
    
    public final synchronized void beginLoading() {
        // Only the step from 0 to 1 posts message 4; nested calls just add to the count.
        if (this.pendingCount++ == 0) {
            final Message message = new Message();
            message.what = 4;
            this.handler.sendMessage(message);
        }
    }
    
    public abstract void onPositionChanged(final double p0, final double p1, final boolean p2);
    
    /**
     * Message 2: a click hit a drawn element; x and y are the clicked map position.
     */
    public void onElementClicked(final VectorElement element, final double x, final double y, final boolean longClick) {
    }
    
    public final synchronized void endLoading() {
        // Message 5 is posted only when matching calls bring the count back to exactly 0.
        if (--this.pendingCount == 0) {
            final Message message = new Message();
            message.what = 5;
            this.handler.sendMessage(message);
        }
    }
}
