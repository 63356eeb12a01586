/*
 * Builds a Toast but does not show it, so the caller must call show on the result.
 */
package com.map.hmp;

import android.content.Context;
import android.widget.Toast;

/**
 * The payment messages: a confirmation shows briefly, errors and warnings longer.
 */
final class Toaster {
    static Toast make(Context context, String text, ToastType type) {
        // Only ok gets LENGTH_SHORT; error, warnning and a null type all get LENGTH_LONG.
        return Toast.makeText(context, text, type == ToastType.ok ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }
}
