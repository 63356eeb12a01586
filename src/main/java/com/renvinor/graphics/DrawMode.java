/*
 * Lists the three ways a model can be drawn.
 */
package com.renvinor.graphics;

/**
 * How a model is drawn: with its own colours and materials, with per-vertex picking ids, or in the
 * caller's constant colour.
 */
public enum DrawMode {
  DRAW_NORMAL, DRAW_VERTEX_IDS, DRAW_CONST
}
