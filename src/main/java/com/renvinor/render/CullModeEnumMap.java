package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Linear search over the CullMode values by wire number; an unknown number such as 0 or 4 yields
 * null.
 */
final class CullModeEnumMap implements Internal.EnumLiteMap {

    public CullMode findValueByNumber(int number) {
        for (CullMode value : CullMode.values()) {
            if (value.getNumber() == number) {
                return value;
            }
        }
        return null;
    }
}
