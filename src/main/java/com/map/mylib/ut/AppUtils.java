/*
 * Static helpers: an empty log placeholder, the app's version name, and named folders under the
 * app's external files directory.
 */
package com.map.mylib.ut;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class AppUtils {
    /** Where a log call stood; its arguments are gone. */
    public static void log() {
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package manager does not know this package.
            return "";
        }
    }

    /** The app's folder of that name on the external files storage, made when missing. */
    public static File getFolder(Context context, String name) {
        File folder = new File(context.getExternalFilesDir(null), name);
        // Also makes missing parent folders and does nothing when the folder already exists.
        folder.mkdirs();
        return folder;
    }
}
