/*
 * Background thread that classifies one touch gesture at a time as a click, long click, double
 * tap, drag start, pinch or dual tap and reports it to a GestureListener. The touch side calls
 * reset to arm it, then feeds the onTouch and onSecond methods, which move the state between
 * pressed, released and multi-touch and may end the gesture early. run polls the deadlines set by
 * reset until the gesture finishes, makes a listener call chosen by state and the resolved flag,
 * then waits for the next reset. shutdown and then joinAndRelease end the thread.
 */
package com.renvinor.touch;

import com.renvinor.geom.MapOptions;
import com.renvinor.gesture.GestureListener;

public final class TapGestureThread extends Thread {
    // touch states
    private static final int PRESSED = 1;
    private static final int RELEASED = 2;
    private static final int MULTI_TOUCH = 3;
    
    private int state;
    private long clickDeadline;
    private long holdDeadline;
    private long tapDeadline;
    private long dragDeadline;
    private int pointerCount;
    private float lastX;
    private float lastY;
    private float movedDistance;
    private float startX;
    private float startY;
    private float accumulated;
    private volatile boolean finished;
    /**
     * finished stops the polling loop; resolved selects between the two outcomes each state can
     * end in; ready marks a gesture armed by reset and not yet reported.
     */
    private volatile boolean resolved;
    private volatile boolean ready;
    private GestureListener listener;
    private MapOptions settings;
    
    public TapGestureThread(final GestureListener listener, final MapOptions settings) {
        super("ClickThread");
        this.listener = listener;
        this.settings = settings;
        setPriority(7);
        // Started at once while ready is still false, so run parks in wait until the first reset.
        start();
    }
    
    public final void reset() {
        // With blending, a press or hold times out after 400 ms, a second finger counts as a tap
        // within 100 ms and multi-touch decides at 400 ms; without it every deadline is already
        // past, so run ends the gesture on its first check.
        this.clickDeadline = System.currentTimeMillis() + (this.settings.blending ? 400 : -1);
        this.holdDeadline = System.currentTimeMillis() + (this.settings.blending ? 400 : -1);
        this.tapDeadline = System.currentTimeMillis() + (this.settings.blending ? 100 : -1);
        this.dragDeadline = this.tapDeadline + (this.settings.blending ? 300 : -1);
        this.state = PRESSED;
        // pointerCount restarts at 0, so reset must precede the gesture's first onTouchDown for
        // the count to match the fingers down.
        this.pointerCount = 0;
        this.movedDistance = 0.0f;
        this.accumulated = 0.0f;
        this.finished = false;
        this.resolved = false;
        this.ready = true;
        synchronized (this) {
            this.notify();
        }
    }
    
    public final void onTouchDown(final float lastX, final float lastY) {
        ++this.pointerCount;
        this.lastX = lastX;
        this.lastY = lastY;
        // A new press after release ends the gesture unresolved, which run reports as a double
        // tap.
        if (this.state == RELEASED) {
            this.finished = true;
        }
    }
    
    public final void onTouchMove(final float x, final float y) {
        if (!this.finished) {
            this.movedDistance += Math.abs(x - this.lastX);
            this.movedDistance += Math.abs(y - this.lastY);
            this.lastX = x;
            this.lastY = y;
            if (this.state == PRESSED) {
                // Movement is the summed |dx| + |dy|; moves from (0,0) to (5,4) to (8,8) add 9 and
                // 7, reaching 16, so the press becomes a drag.
                if (this.movedDistance >= 12.0f) {
                    this.finished = true;
                    this.resolved = true;
                }
            }
            else if (this.state == MULTI_TOUCH && this.movedDistance >= 15.0f && this.pointerCount == 2) {
                // With exactly two fingers down, 15 units of movement resolve the gesture,
                // reported as a pinch while both remain.
                this.finished = true;
                this.resolved = true;
            }
        }
    }
    
    public final boolean isReady() {
        return this.ready;
    }
    
    public final void onTouchUp() {
        --this.pointerCount;
        if (this.state == PRESSED) {
            // Lifting the only finger moves to RELEASED, where run reports a click once
            // holdDeadline, set at reset, passes.
            this.state = RELEASED;
        }
        else if (this.state == MULTI_TOUCH) {
            if (this.pointerCount == 0) {
                // All fingers lifted before a decision ends multi-touch unresolved, reported as a
                // dual tap.
                this.finished = true;
            }
            else if (this.pointerCount == 1) {
                // With one finger left, tracking continues from the second finger's down position.
                this.lastX = this.startX;
                this.lastY = this.startY;
            }
        }
    }
    
    public final void onSecondTouchDown(final float startX, final float startY) {
        ++this.pointerCount;
        if (!this.finished) {
            this.startX = startX;
            this.startY = startY;
            this.state = MULTI_TOUCH;
            // A second finger arriving after tapDeadline resolves at once, so run reports a drag
            // start or pinch by how many fingers are down.
            if (System.currentTimeMillis() > this.tapDeadline) {
                this.finished = true;
                this.resolved = true;
            }
        }
    }
    
    public final void onSecondTouchUp() {
        --this.pointerCount;
    }
    
    public final void shutdown() {
        synchronized (this) {
            this.listener = null;
            this.notify();
        }
    }
    
    public final void joinAndRelease() {
        try {
            // run returns only once listener is null, so shutdown must come first or this never
            // returns; after an interrupt the references are kept.
            this.join();
        }
        catch (InterruptedException ex) {
            return;
        }
        this.listener = null;
        this.settings = null;
    }
    
    @Override
    public final void run() {
        while (true) {
            if (!this.ready) {
                synchronized (this) {
                    if (this.listener == null) {
                        return;
                    }
                    try {
                        // Tested again under the lock, so a reset() after the test above is not missed.
                        if (!this.ready) {
                            this.wait();
                        }
                    }
                    catch (InterruptedException t) {
                        t.printStackTrace();
                    }
                    if (this.listener == null) {
                        return;
                    }
                }
            }
            // Polls with yield until finished, which the touch methods can also set from another
            // thread.
            while (!this.finished) {
                final long currentTimeMillis = System.currentTimeMillis();
                switch (this.state) {
                    case PRESSED: {
                        // Timing out while still pressed leaves resolved false, the long-click
                        // case.
                        if (currentTimeMillis >= this.clickDeadline) {
                            this.finished = true;
                            break;
                        }
                        break;
                    }
                    case RELEASED: {
                        if (currentTimeMillis >= this.holdDeadline) {
                            this.finished = true;
                            this.resolved = true;
                            break;
                        }
                        break;
                    }
                    case MULTI_TOUCH: {
                        if (currentTimeMillis >= this.dragDeadline) {
                            this.finished = true;
                            this.resolved = true;
                            break;
                        }
                        break;
                    }
                }
                Thread.yield();
            }
            final GestureListener listener;
            synchronized (this) {
                // Read under the same lock shutdown writes it under; null means the thread has
                // been shut down.
                listener = this.listener;
            }
            if (listener == null) {
                return;
            }
            switch (this.state) {
                case PRESSED: {
                    // Without blending, a press still held at timeout always reports onDragStart
                    // followed by onClick.
                    if (!this.settings.blending) {
                        listener.onDragStart(this.lastX, this.lastY);
                        listener.onClick(this.lastX, this.lastY);
                        // Clearing ready sends the loop back to wait for the next reset.
                        this.ready = false;
                        continue;
                    }
                    if (this.resolved) {
                        listener.onDragStart(this.lastX, this.lastY);
                        this.ready = false;
                        continue;
                    }
                    listener.onLongClick(this.lastX, this.lastY);
                    this.ready = false;
                    continue;
                }
                case RELEASED: {
                    if (this.resolved) {
                        listener.onClick(this.lastX, this.lastY);
                        this.ready = false;
                        continue;
                    }
                    listener.onDoubleTap(this.lastX, this.lastY);
                    this.ready = false;
                    continue;
                }
                case MULTI_TOUCH: {
                    if (this.resolved) {
                        // A resolved multi-touch reports a drag with one finger left, a pinch with
                        // two or more, and nothing if all have lifted.
                        if (this.pointerCount == 1) {
                            listener.onDragStart(this.lastX, this.lastY);
                        }
                        else if (this.pointerCount >= 2) {
                            listener.onPinch(this.lastX, this.lastY, this.startX, this.startY);
                        }
                        this.ready = false;
                        continue;
                    }
                    listener.onDualTap();
                    this.ready = false;
                    continue;
                }
            }
        }
    }
}
