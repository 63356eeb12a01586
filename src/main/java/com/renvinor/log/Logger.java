/*
 * Static wrapper around Android's Log with one shared tag and a switch per level, all off until
 * enableAll is called; each method drops the message when its level is off.
 */
package com.renvinor.log;

import android.util.Log;

public final class Logger {

    /**
     * Plain static flags; enableAll is the only method here that turns them on, and nothing here
     * turns them off.
     */
    private static boolean debugEnabled = false;
    private static boolean infoEnabled = false;
    private static boolean errorEnabled = false;
    private static boolean verboseEnabled = false;
    private static String tag = "3dLib";

    public static void enableAll() {
        errorEnabled = true;
        infoEnabled = true;
        debugEnabled = true;
        verboseEnabled = true;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void e(String text) {
        if (errorEnabled) {
            Log.e(tag, text);
        }
    }

    public static void i(String text) {
        if (infoEnabled) {
            Log.i(tag, text);
        }
    }

    public static void d(String text) {
        if (debugEnabled) {
            Log.d(tag, text);
        }
    }
}
