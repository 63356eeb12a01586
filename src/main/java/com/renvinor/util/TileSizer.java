/*
 * Stateless static helpers; each method stands alone.
 */
package com.renvinor.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Small numeric and text helpers: clamping, power-of-two texture sizes and URL templates.
 */
public final class TileSizer {

    public static float clamp(float value, float min, float max) {
        // If min is above max, a value below min gives min and any other value gives max.
        return value < min ? min : (value > max ? max : value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** Smallest power of two that is at least value (1 for values below 2). */
    public static int nextPowerOfTwo(int value) {
        int size = 1;
        while (size < value) {
            // For 100 the loop runs 1, 2, 4 and so on up to 128 and stops; zero and negative
            // values give 1.
            size <<= 1;
        }
        return size;
    }

    /** Texture side for a bitmap side: width 100 goes in a 128-wide texture. */
    public static int textureSize(int value) {
        return nextPowerOfTwo(value);
    }

    /** Replaces each {key} of the template with its value from the map. */
    public static String fillTemplate(String template, Map values) {
        String result = template;
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // String.replace swaps every occurrence. Entries apply in map iteration order,
            // placeholders with no entry stay as they are, and a null value becomes "null".
            result = result.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return result;
    }

    /** The hidden strings stay hidden: the text is handed on as its own bytes, not decoded. */
    public static byte[] decode(String text) {
        // getBytes uses the platform default charset.
        return text.getBytes();
    }
}
