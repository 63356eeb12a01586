package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Looks up a WrapMode by wire number with a linear scan, returning null when none matches.
 */
final class WrapModeEnumMap implements Internal.EnumLiteMap {

    public WrapMode findValueByNumber(int number) {
        for (WrapMode value : WrapMode.values()) {
            if (value.getNumber() == number) {
                return value;
            }
        }
        return null;
    }
}
