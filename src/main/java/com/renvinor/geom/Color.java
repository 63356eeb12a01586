/*
 * An immutable colour that keeps a packed ARGB int and also its four channels as floats from 0 to
 * 1.
 */
package com.renvinor.geom;

public final class Color {
	
   public final float alpha, red, green, blue;
   public final int argb;

   public Color(int argb) {
           this.argb = argb;
           // The shift sign-extends, so the mask keeps only the top byte. An alpha byte of 0xFF
           // gives 1.0.
           this.alpha = ((argb >> 24) & 0xFF) / 255.0f;
           // Example: 0xffb2b2b2 has a red byte of 0xB2 = 178, so red is 178/255 ≈ 0.698; green
           // and blue come out the same.
           this.red = ((argb >> 16) & 0xFF) / 255.0f;
           this.green = ((argb >> 8) & 0xFF) / 255.0f;
           this.blue = (argb & 0xFF) / 255.0f;
   }

   /**
    * Equality and hash use only argb, because the four float channels are derived from it.
    */
   @Override
  public final boolean equals(final Object obj) {
           // It needs an exact class match rather than instanceof, and since argb fully determines
           // the floats, comparing it alone is enough.
           if (obj != null && getClass() == obj.getClass()) {
                   Color other = (Color) obj;
                   return (argb == other.argb);
           }
           return false;
   }

   @Override
  public final int hashCode() {
           return argb;
   }

   @Override
  public final String toString() {
           return "Color [r=" + red + ", g=" + green + ", b=" + blue + ", a=" + alpha + "]";
   }	
}
