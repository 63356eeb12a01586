/*
 * Per-mesh drawing settings that Model reads: a depth-write switch, the face culling mode and the
 * named material with its color or texture.
 */
package com.renvinor.render;

public final class Appearance {

    boolean visible;
    CullMode material;
    MaterialLayer mesh;
}
