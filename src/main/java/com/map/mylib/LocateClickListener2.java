package com.map.mylib;

import android.view.View;

import com.github.johnpersano.supertoasts.i;
import com.github.johnpersano.supertoasts.j;
import com.github.johnpersano.supertoasts.k;

import ir.at.smap.R;

import org.a.a.a.d;

final class LocateClickListener2 implements View.OnClickListener {
    final MapActivity activity;

    LocateClickListener2(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Turns GPS and locating on. If a target exists, the map is centered on it at zoom 16
        // before setCenterAtLocation runs.
        activity.gpsEnabled = true;
        activity.locating = true;
        // Every click replaces the previous toast with a new one.
        activity.toast = new i(activity.getApplicationContext());
        activity.toast.a = j.FLYIN;
        activity.toast.b = 3000;
        activity.toast.b(k.d);
        activity.toast.a(22);
        activity.toast.a(""+activity.getString(R.string.toasttmessagegps));
        if (activity.target != null) {
            activity.mapView.getController().setCenter(d.a(activity.target));
            activity.mapView.getController().setZoom(16);
        }
        activity.setCenterAtLocation();
    }
}
