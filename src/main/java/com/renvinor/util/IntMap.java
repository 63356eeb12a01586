package com.renvinor.util;

/** Interface defining a map with integer keys. */
public interface IntMap {
}
