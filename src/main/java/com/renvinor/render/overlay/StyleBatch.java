/*
 * A package-private bag of fields with no behaviour: three pairs of a distance and a reference
 * point, a list of entries, six float buffer builders and a byte array. Whatever uses the batch
 * changes these fields in place.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.Point3D;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.util.ByteArray;

import java.util.ArrayList;

/**
 * Mutable scratch buffers and a matrix kept together. pivot starts null while the other builders
 * are allocated up front, so readers must check it.
 */
final class StyleBatch {
    /**
     * The float fields start at 0 and the Point3D fields at null until set.
     */
    float minDist;
    float maxDist;
    float lastDist;
    Point3D minRef;
    Point3D maxRef;
    Point3D lastRef;
    /**
     * A raw list; this class doesn't fix the type of its elements.
     */
    ArrayList entries = new ArrayList();
    FloatBufferBuilder pointA = new FloatBufferBuilder();
    FloatBufferBuilder pointB = new FloatBufferBuilder();
    FloatBufferBuilder pointC = new FloatBufferBuilder();
    FloatBufferBuilder pointD = new FloatBufferBuilder();
    FloatBufferBuilder pointE = new FloatBufferBuilder();
    FloatBufferBuilder pivot = null;
    FloatBufferBuilder tmp = new FloatBufferBuilder();
    ByteArray matrix = new ByteArray();
}
