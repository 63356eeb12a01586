/*
 * Holds the vertex buffers that Model.draw renders for one node, in array order.
 */
package com.renvinor.render;

public final class MeshGroup {

  VertexBuffers[] meshes;
}
