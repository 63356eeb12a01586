/*
 * Click handler that flips the descr view found in the clicked view between gone and visible; any
 * state other than gone, including invisible, turns to gone.
 */
package com.map.mylib;

import android.view.View;

import android.app.Activity;
import ir.at.smap.R;

final class DescrToggleListener implements View.OnClickListener {
    final Activity activity;

    DescrToggleListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (v.findViewById(R.id.descr).getVisibility() == View.GONE) {
            v.findViewById(R.id.descr).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.descr).setVisibility(View.GONE);
        }
    }
}
