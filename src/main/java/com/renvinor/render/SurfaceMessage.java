package com.renvinor.render;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Lite protobuf message describing a surface: name, shading, culling, ambient, diffuse and
 * specular materials, and an enabled flag. The only instance built here is the default, with
 * CONSTANT shading, no culling, the default material in all three slots and enabled false.
 * isInitialized always returns true; the size, write and builder methods throw
 * UnsupportedOperationException.
 */
public final class SurfaceMessage extends GeneratedMessageLite {

    private static final SurfaceMessage defaultInstance = new SurfaceMessage();
    private Object name;
    private ShadingMode shading;
    private CullMode cullMode;
    private MaterialMessage ambient;
    private MaterialMessage diffuse;
    private MaterialMessage specular;
    private boolean enabled;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    private SurfaceMessage() {
    }

    static {
        defaultInstance.name = "";
        defaultInstance.shading = ShadingMode.CONSTANT;
        defaultInstance.cullMode = CullMode.NONE;
        // All three material slots share the single default MaterialMessage object.
        defaultInstance.ambient = MaterialMessage.getDefaultInstance();
        defaultInstance.diffuse = MaterialMessage.getDefaultInstance();
        defaultInstance.specular = MaterialMessage.getDefaultInstance();
        defaultInstance.enabled = false;
    }

    public final SurfaceMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    public final boolean isInitialized() {
        return true;
    }

    public final int getSerializedSize() {
        throw new UnsupportedOperationException();
    }

    public final void writeTo(com.google.protobuf.CodedOutputStream output) {
        throw new UnsupportedOperationException();
    }

    public final com.google.protobuf.MessageLite.Builder newBuilderForType() {
        throw new UnsupportedOperationException();
    }

    public final com.google.protobuf.MessageLite.Builder toBuilder() {
        throw new UnsupportedOperationException();
    }
}
