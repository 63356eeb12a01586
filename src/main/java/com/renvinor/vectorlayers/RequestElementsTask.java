/*
 * Worker task that VectorLayer.requestVisibleElements queues: run collects the layer's elements
 * for the frame, sets each to the frame's zoom, then publishes the list through setElements.
 */
package com.renvinor.vectorlayers;

import com.renvinor.geom.Frame;
import com.renvinor.nml.VectorElement;
import com.renvinor.threading.CancelableTask;

import java.util.Iterator;
import java.util.List;

final class RequestElementsTask implements CancelableTask {

    final VectorLayer layer;
    private final Frame frame;

    public RequestElementsTask(final VectorLayer layer, final Frame frame) {
        this.layer = layer;
        this.frame = frame;
    }

    @Override
    public final boolean isCancelable() {
        return true;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void run() {
        final List tmpelems = this.layer.collectElements(this.frame);
        final Iterator iterator = tmpelems.iterator();

        while (iterator.hasNext()) {
            final VectorElement element = (VectorElement) iterator.next();
            // Zoom is set before publishing, so readers of getElements see every element at this
            // frame's zoom.
            element.setZoom(this.frame.zoom);
        }

        this.layer.setElements(tmpelems);
    }
}
