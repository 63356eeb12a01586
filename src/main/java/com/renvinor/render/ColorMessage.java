/*
 * Lite protobuf message holding an RGBA color as four floats. Only the default instance, with all
 * four components zero, can be reached through this class. isInitialized always returns true, and
 * the size, write and builder methods all throw UnsupportedOperationException.
 */
package com.renvinor.render;

import com.google.protobuf.GeneratedMessageLite;

public final class ColorMessage extends GeneratedMessageLite {

    /**
     * Created before the static block runs, so its fields hold Java defaults until that block sets
     * them.
     */
    private static final ColorMessage defaultInstance = new ColorMessage();
    private float red;
    private float green;
    private float blue;
    private float alpha;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    private ColorMessage() {
    }

    public static ColorMessage getDefaultInstance() {
        return defaultInstance;
    }

    static {
        defaultInstance.red = 0.0f;
        defaultInstance.green = 0.0f;
        defaultInstance.blue = 0.0f;
        defaultInstance.alpha = 0.0f;
    }

    public final ColorMessage getDefaultInstanceForType() {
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
