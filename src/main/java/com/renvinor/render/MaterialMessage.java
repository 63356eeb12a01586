package com.renvinor.render;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Lite protobuf message describing a material by type, color and a value field. The default
 * instance is a COLOR material that uses the default all-zero color and holds a String value.
 * isInitialized always returns true, while the size, write and builder methods throw
 * UnsupportedOperationException.
 */
public final class MaterialMessage extends GeneratedMessageLite {

    private static final MaterialMessage defaultInstance = new MaterialMessage();
    private MaterialType type;
    private ColorMessage color;
    /**
     * Held as Object; the default instance stores a String here.
     */
    private Object value;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    private MaterialMessage() {
    }

    public static MaterialMessage getDefaultInstance() {
        return defaultInstance;
    }

    static {
        defaultInstance.type = MaterialType.COLOR;
        defaultInstance.color = ColorMessage.getDefaultInstance();
        defaultInstance.value = "";
    }

    public final MaterialMessage getDefaultInstanceForType() {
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
