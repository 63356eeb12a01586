/*
 * Button handler that passes every click to stempa6.showLastKnownLocation for the activity it was
 * built with.
 */
package com.map.mylib;

import android.view.View;

final class LocateClickListener implements View.OnClickListener {
    final stempa6 activity;

    LocateClickListener(stempa6 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        stempa6.showLastKnownLocation(activity);
    }
}
