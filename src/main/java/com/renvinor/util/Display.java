/*
 * Holds one mutable static shared across the process, 1.0 until assigned.
 */
package com.renvinor.util;

/** Screen density of the display the map runs on (set by the map view). */
public final class Display {
    public static float density = 1.0f;
}
