package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Scans the ShadingMode values for the given wire number and returns the match, or null for
 * anything but 1 or 2.
 */
final class ShadingModeEnumMap implements Internal.EnumLiteMap {

    public ShadingMode findValueByNumber(int number) {
        for (ShadingMode value : ShadingMode.values()) {
            if (value.getNumber() == number) {
                return value;
            }
        }
        return null;
    }
}
