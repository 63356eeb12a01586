package com.map.hmp;

/**
 * Message kinds; in Toaster only ok selects the short duration.
 */
enum ToastType {
    ok,
    error,
    warnning
}
