/*
 * Passed to Renderable.draw so that one object can draw differently in each pass.
 */
package com.renvinor.render.overlay;

/**
 * The two passes of a frame: the base map, then what lies over it.
 */
public enum RenderPass {
  BASE, OVERLAY
}
