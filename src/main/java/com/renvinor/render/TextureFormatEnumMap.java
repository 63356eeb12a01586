/*
 * Maps a protobuf wire number to its TextureFormat by scanning all the constants; a number that
 * matches no constant gives null.
 */
package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Implements the protocol buffer lite lookup from wire numbers to enum values.
 */
final class TextureFormatEnumMap implements Internal.EnumLiteMap {

    public TextureFormat findValueByNumber(int number) {
        // A linear scan over values(), which returns a new array on every call.
        for (TextureFormat value : TextureFormat.values()) {
            if (value.getNumber() == number) {
                return value;
            }
        }
        return null;
    }
}
