/*
 * Lite protobuf message carrying one texture: name, pixel format, base width and height, sampling
 * params and a list of byte strings, one per mip level starting at full size. Texture.upload reads
 * it through the getters here. The default instance is a 0x0 JPEG with default params and no
 * levels. isInitialized always returns true, and the size, write and builder methods throw
 * UnsupportedOperationException.
 */
package com.renvinor.render;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

import java.util.Collections;
import java.util.List;

public final class TextureData extends GeneratedMessageLite {

    private static final TextureData defaultInstance = new TextureData();
    private Object name;
    private TextureFormat format;
    private int width;
    private int height;
    private TextureParams params;
    private List data;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    private TextureData() {
    }

    static {
        defaultInstance.name = "";
        defaultInstance.format = TextureFormat.JPEG;
        defaultInstance.width = 0;
        defaultInstance.height = 0;
        defaultInstance.params = TextureParams.getDefaultInstance();
        defaultInstance.data = Collections.emptyList();
    }

    /**
     * Index 0 is the base level; an index outside 0 to getDataCount()-1 throws from the list.
     */
    public final ByteString getData(final int data) {
        return (ByteString) this.data.get(data);
    }

    public final TextureFormat getFormat() {
        return format;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final TextureParams getParams() {
        return params;
    }

    /**
     * Number of stored levels; Texture.upload loops this many times and also uses it in its
     * full-chain test.
     */
    public final int getDataCount() {
        return data.size();
    }

    public final TextureData getDefaultInstanceForType() {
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
