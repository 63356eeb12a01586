/*
 * prepare() has an empty body, so calling it changes nothing.
 */
package com.renvinor.util;

public final class GLHelper {
    public static void prepare() {
    }
}
