package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Returns the MaterialType whose wire number matches by scanning both values; any other number,
 * such as 3, gives null.
 */
final class MaterialTypeEnumMap implements Internal.EnumLiteMap {

    public MaterialType findValueByNumber(int number) {
        for (MaterialType value : MaterialType.values()) {
            if (value.getNumber() == number) {
                return value;
            }
        }
        return null;
    }
}
