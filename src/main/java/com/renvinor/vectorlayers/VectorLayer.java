/*
 * Base for map overlays that draw VectorElements. Callers add elements to an owned
 * IndexedElementLayer; requestVisibleElements queues a RequestElementsTask that pulls the elements
 * for a frame through collectElements and publishes them with setElements, and the renderer reads
 * them through getElements and getRevision. While a map is attached, a ContainerListener on the
 * store turns store changes into invalidate calls.
 */
package com.renvinor.vectorlayers;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.Frame;
import com.renvinor.geom.MapContext;
import com.renvinor.layers.Overlay;
import com.renvinor.layers2.ElementLayer;
import com.renvinor.layers2.IndexedElementLayer;
import com.renvinor.nml.VectorElement;
import com.renvinor.projections.Projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public abstract class VectorLayer extends Overlay {

    /**
     * Elements last published by setElements, stored as passed; null after setView or
     * resetElements.
     */
    private volatile List elements;

    /**
     * Bumped by setElements, resetElements and removeElement so readers of getRevision can detect
     * a change.
     */
    private volatile AtomicLong revision = new AtomicLong();
    /**
     * Container elements returned by the last collectElements, and the lock guarding them.
     */
    private volatile Set previousElements = new HashSet();
    private Boolean overridesCalculateVisible = null;

    protected ContainerListener containerListener = null;
    protected ContainerListener storeListener = null;
    protected final ElementLayer elementContainer = null;
    /**
     * Owned store of added elements, sharing this layer's projection.
     */
    protected final IndexedElementLayer elementStore;

    protected VectorLayer(Projection projection) {
        super(projection);
        this.elementStore = new IndexedElementLayer(projection);
    }

    public static void noop() {
    }

    /**
     * storeListener doubles as the registration marker: a listener is added only on the first
     * attach and removed only on detach, so attaching to another map while attached adds nothing.
     */
    @Override
    public synchronized void setMap(final MapContext map) {
        super.setMap(map);

        if ((map != null) && (this.storeListener == null)) {
            if (this.elementContainer != null) {
                this.containerListener = new ContainerListener(this);
                this.elementContainer.addListener(this.containerListener);
            }

            this.storeListener = new ContainerListener(this);
            this.elementStore.addListener(this.storeListener);
        } else if ((map == null) && (this.storeListener != null)) {
            this.elementStore.removeListener(this.storeListener);
            this.storeListener = null;

            if (this.elementContainer != null) {
                this.elementContainer.removeListener(this.containerListener);
                this.containerListener = null;
            }
        }

    }

    /**
     * Checks once, by reflection, whether the runtime class has a public
     * calculateVisibleElements(Envelope, int) declared anywhere but VectorLayer; lookup failures
     * count as not overridden. Only that case queues a RequestElementsTask, and only while a map
     * is attached.
     */
    public final void requestVisibleElements(final Frame frame) {
        if (this.overridesCalculateVisible == null) {
            try {
                this.overridesCalculateVisible =
                        (this.getClass().getMethod(
                                "calculateVisibleElements",
                                new Class[] { Envelope.class, Integer.TYPE }).getDeclaringClass() == VectorLayer.class)
                                ? false
                                : true;
            } catch (final SecurityException securityException) {
                this.overridesCalculateVisible = false;
            } catch (final NoSuchMethodException noSuchMethodException) {
                this.overridesCalculateVisible = false;
            }
        }

        if (!this.overridesCalculateVisible.booleanValue()) {
            final RequestElementsTask task = new RequestElementsTask(this, frame);
            final MapContext map = this.getMap();
            if (map != null) {
                map.decoderPool.enqueue(task, 0, this);
            }
        } else {
            final Envelope envelope = frame.bounds;
            final int zoom = frame.zoom;
        }

    }

    /**
     * Goes through addElements so a single element gets the same setLayer call and duplicate
     * check.
     */
    public final void addElement(final VectorElement value) {
        final List list = new ArrayList();
        list.add(value);
        this.addElements(list);
    }

    /**
     * Acts only on a different view. Elements are recalculated and the store is rebuilt, because
     * the store keeps bounds from insertion and re-adding reads them afresh. Clearing and
     * re-adding each notify the store's listeners before invalidate runs.
     */
    @Override
    public final void setView(final com.renvinor.projection2.Projection projection) {
        if (projection != this.currentView) {
            this.currentView = projection;
            this.setElements((List) null);
            if (projection != null) {
                synchronized (this.previousElements) {
                    for (final Iterator elem = this.previousElements.iterator(); elem.hasNext(); ((VectorElement) elem.next()).recalculate()) {
                    }
                }

                // Read before clearElements, which empties the index, so the same elements can be
                // re-added.
                final Collection storedElements = this.elementStore.getElementList();
                for (final Iterator elem = storedElements.iterator(); elem.hasNext(); ((VectorElement) elem.next()).recalculate()) {
                }

                this.elementStore.clearElements();
                this.elementStore.addElements(storedElements);
            }

            this.invalidate();
        }
    }

    /**
     * Every value gets setLayer before the store sees any; a duplicate makes the store throw after
     * the elements before it were added.
     */
    public final void addElements(final Collection values) {
        final Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            final VectorElement value = (VectorElement) iterator.next();
            value.setLayer(this);
        }

        this.elementStore.addElements(values);
    }

    /**
     * Overridden by SelectionLayer to derive its clickables first; the renderer is notified only
     * while a map is attached.
     */
    public void setElements(final List list) {
        this.elements = list;
        this.revision.incrementAndGet();
        final MapContext map = this.getMap();
        if (map != null) {
            map.engine.renderer.elementsChanged(this);
        }
    }

    /**
     * Builds a fresh list from the store's elements for the frame, plus the renderer's selected
     * element when it belongs to this layer and store, so a selection outside the frame stays
     * listed. Container elements, if a container is set, are appended.
     */
    protected final List collectElements(final Frame frame) {
        final MapContext map = this.getMap();
        final List result = new ArrayList();
        result.addAll(this.elementStore.getElements(frame));
        final VectorElement selected;
        if (map != null) {
            selected = map.engine.renderer.getSelectedVectorElement();
            if ((selected != null) && (selected.getLayer() == this) && (selected.getContainer() == this.elementStore) && !result.contains(selected)) {
                result.add(selected);
            }
        }

        if (this.elementContainer != null) {
            Collection tempElements = this.elementContainer.getElements(frame);
            if (tempElements == null) {
                tempElements = new ArrayList();
            }

            Set tempPreviousElements = null;
            synchronized (this.previousElements) {
                // Room for every container element plus the selected one.
                tempPreviousElements = new HashSet(tempElements.size() + 1);

                VectorElement element;
                for (final Iterator it = tempElements.iterator(); it.hasNext(); tempPreviousElements.add(element)) {
                    element = (VectorElement) it.next();
                    if (!this.previousElements.contains(element)) {
                        element.setLayer(this);
                    }
                }

                if (map != null) {
                    final VectorElement selectedElement = map.engine.renderer.getSelectedVectorElement();
                    if ((selectedElement != null) && (selectedElement.getLayer() == this) && (selectedElement.getContainer() == this.elementContainer) && !tempPreviousElements.contains(selectedElement)) {
                        tempPreviousElements.add(selectedElement);
                    }
                }

                final Iterator previousIterator = (this.previousElements).iterator();

                while (previousIterator.hasNext()) {
                    final VectorElement item = (VectorElement) previousIterator.next();
                    if (!tempPreviousElements.contains(item)) {
                        // Each element leaving the visible set is released once, because the
                        // previous set is refilled right after.
                        item.release();
                    }
                }

                result.addAll(tempPreviousElements);
                // Refilled in place, so the set stays the lock every caller takes.
                this.previousElements.clear();
                this.previousElements.addAll(tempPreviousElements);
            }
        }

        return result;
    }

    /**
     * Without a current view nothing happens; otherwise the element is recalculated and a render
     * requested.
     */
    public final void removeElement(final VectorElement value) {
        if (this.currentView != null) {
            value.recalculate();
            this.revision.incrementAndGet();
            final MapContext map = this.getMap();
            if (map != null) {
                map.engine.renderer.requestRender();
            }
        }
    }

    /**
     * Taken before clearElements, as clearElements itself does; each element is released after
     * being detached.
     */
    public final void removeAllElements() {
        final Collection list = this.elementStore.getElementList();
        this.elementStore.clearElements();
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            final VectorElement item = (VectorElement) iterator.next();
            item.release();
        }
    }

    public final long getRevision() {
        return this.revision.get();
    }

    public final List getElements() {
        return this.elements;
    }

    public final void invalidate() {
        final MapContext map = this.getMap();
        if (map != null) {
            map.engine.renderer.layerChanged(this);
        }
    }

    /**
     * Unlike setElements, the renderer is not told; only the revision shows the change.
     */
    public final void resetElements() {
        this.elements = null;
        this.revision.incrementAndGet();
    }

}
