/*
 * Collects the elements drawn with a frame state and gives each a sequential id, so id n belongs
 * to items.get(n - 1). reset clears GL color and depth to opaque white and restarts ids at 1.
 */
package com.renvinor.render.geometry;

import com.renvinor.nml.VectorElement;
import com.renvinor.util.IntHashMap;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class FrameState {
    public int nextId = 1;
    public List items = new ArrayList();
    public IntHashMap buffer = new IntHashMap();

    public final int addItem(VectorElement element) {
        this.items.add(element);
        int id = this.nextId;
        ++this.nextId;
        return id;
    }

    public final void reset(GL10 gl) {
        gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        this.nextId = 1;
        this.items.clear();
        this.buffer.clear();
    }
}
