package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Implements the protocol buffer lite lookup from wire numbers to enum values.
 */
final class MaterialTypeEnumMap implements Internal.EnumLiteMap {
}
