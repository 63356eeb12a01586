/*
 * One drawable node: its mesh group, an Appearance for each mesh name, and an optional
 * column-major 4x4 transform.
 */
package com.renvinor.render;

import java.util.Map;

public final class MeshNode {

  MeshGroup group;
  Map materials;
  float[] matrix;
}
