/*
 * reset() has an empty body, so calling it changes nothing.
 */
package com.renvinor.util;

public final class StateUtils {
    public static void reset() {
    }
}
