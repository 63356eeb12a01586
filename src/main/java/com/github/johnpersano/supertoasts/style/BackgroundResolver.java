/*
 * Maps an integer color code to a drawable resource id for a background, choosing between two
 * drawable sets by the device's API level. Codes 0 to 7 select black, blue, gray, green, orange,
 * purple, red and white, in that order. Every other code, including negatives, gives gray. The
 * method keeps no state, so the same code on the same device always yields the same id.
 */
package com.github.johnpersano.supertoasts.style;

import android.os.Build;

import ir.at.smap.R;

/**
 * Resolves appropriate background drawables depending on Build Version
 */
public final class BackgroundResolver {

    /**
     * Resolves a color keycode to the appropriate background ID if valid, otherwise it defaults to gray
     *
     * @param color The code of the background color to be used
     * @return The background resource id
     */
    public static int resolveBackground(int color) {
        int returnInt;

        // API 19 (KITKAT) and later use the kitkat drawables, and earlier levels use the standard
        // set below. For example, code 6 on API 21 returns background_kitkat_red, while on API 16
        // it returns background_standard_red.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            switch (color) {
                case 0:
                    returnInt = R.drawable.background_kitkat_black;
                    break;
                case 1:
                    returnInt = R.drawable.background_kitkat_blue;
                    break;
                case 2:
                    returnInt = R.drawable.background_kitkat_gray;
                    break;
                case 3:
                    returnInt = R.drawable.background_kitkat_green;
                    break;
                case 4:
                    returnInt = R.drawable.background_kitkat_orange;
                    break;
                case 5:
                    returnInt = R.drawable.background_kitkat_purple;
                    break;
                case 6:
                    returnInt = R.drawable.background_kitkat_red;
                    break;
                case 7:
                    returnInt = R.drawable.background_kitkat_white;
                    break;
                // An unknown code such as 8 or -1 gets the same gray as code 2 instead of failing.
                default:
                    returnInt = R.drawable.background_kitkat_gray;
                    break;
            }
        } else {
            // This is the same code table as above, mapped to the standard drawables.
            switch (color) {
                case 0:
                    returnInt = R.drawable.background_standard_black;
                    break;
                case 1:
                    returnInt = R.drawable.background_standard_blue;
                    break;
                case 2:
                    returnInt = R.drawable.background_standard_gray;
                    break;
                case 3:
                    returnInt = R.drawable.background_standard_green;
                    break;
                case 4:
                    returnInt = R.drawable.background_standard_orange;
                    break;
                case 5:
                    returnInt = R.drawable.background_standard_purple;
                    break;
                case 6:
                    returnInt = R.drawable.background_standard_red;
                    break;
                case 7:
                    returnInt = R.drawable.background_standard_white;
                    break;
                default:
                    returnInt = R.drawable.background_standard_gray;
                    break;
            }
        }

        return returnInt;
    }
}
