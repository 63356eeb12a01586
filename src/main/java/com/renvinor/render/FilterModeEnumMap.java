package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Finds the FilterMode with the given wire number by scanning all values; returns null when none
 * matches, for example for 0.
 */
final class FilterModeEnumMap implements Internal.EnumLiteMap {

    public FilterMode findValueByNumber(int number) {
        for (FilterMode value : FilterMode.values()) {
            if (value.getNumber() == number) {
                return value;
            }
        }
        return null;
    }
}
