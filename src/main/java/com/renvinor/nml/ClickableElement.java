/*
 * A hit-test contract: whether an element shows, and whether it covers a screen point.
 */
package com.renvinor.nml;

/**
 * An element the selection layer's touch handler can hit at a screen point.
 */
public interface ClickableElement {

	boolean isVisible();

	boolean containsPoint(float x, float y);
}
