/*
 * build returns a new TextStyle each call, all holding the same fixed values.
 */
package com.renvinor.style;

/**
 * Builds the default TextStyle.
 */
public final class TextStyleBuilder {

  public final TextStyle build() {
    return new TextStyle();
  }
}
