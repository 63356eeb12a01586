/*
 * Adds nothing to LabelStyle beyond its own type and constructor.
 */
package com.renvinor.style;

/**
 * A label whose text follows the line it belongs to.
 */
public class LineLabelStyle extends LabelStyle {

  public LineLabelStyle(int color) {
    super(color);
  }
}
