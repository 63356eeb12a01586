package com.renvinor.render;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Lite protobuf message holding texture sampling settings: one filter mode and separate wrap modes
 * for the S and T axes. The default instance uses NEAREST filtering and CLAMP on both axes.
 * isInitialized always returns true, and the size, write and builder methods throw
 * UnsupportedOperationException.
 */
public final class TextureParams extends GeneratedMessageLite {

    private static final TextureParams defaultInstance = new TextureParams();
    private FilterMode filter;
    private WrapMode wrapS;
    private WrapMode wrapT;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    private TextureParams() {
    }

    public static TextureParams getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Texture.upload switches on this to pick the GL min and mag filters.
     */
    public final FilterMode getFilter() {
        return filter;
    }

    /**
     * Texture applies this to GL_TEXTURE_WRAP_S, and the T value to GL_TEXTURE_WRAP_T.
     */
    public final WrapMode getWrapS() {
        return wrapS;
    }

    public final WrapMode getWrapT() {
        return wrapT;
    }

    static {
        defaultInstance.filter = FilterMode.NEAREST;
        defaultInstance.wrapS = WrapMode.CLAMP;
        defaultInstance.wrapT = WrapMode.CLAMP;
    }

    public final TextureParams getDefaultInstanceForType() {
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
