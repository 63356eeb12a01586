/*
 * Single check that reports whether some condition currently holds.
 */
package com.renvinor.balloon;

public interface FlagSource
{
    boolean isActive();
}
