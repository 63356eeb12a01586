/*
 * The contract for objects drawn with OpenGL ES 1.x: setup and cleanup bracket their use of a GL
 * handle, draw runs once per pass, and isActive reports their state.
 */
package com.renvinor.render.overlay;

import javax.microedition.khronos.opengles.GL10;

import com.renvinor.geom.MapState;

/**
 * Every method takes the GL handle; draw also receives the map state and the current render pass.
 */
public interface Renderable {
    public void setup(GL10 gl);

    public void draw(GL10 gl, MapState mapState, RenderPass renderPass);

    public boolean isActive();

    public void cleanup(GL10 gl);
}
