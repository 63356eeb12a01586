/*
 * Click handler that puts the atempa activity into GPS tracking by writing its shared fields
 * directly and then calling its startTracking method.
 */
package com.map.mylib;

import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;

import ir.at.smap.atempa;
import ir.at.smap.R;

import org.andnav.osm.util.TypeConverter;

final class LocateClickListener2 implements View.OnClickListener {
    final atempa activity;

    LocateClickListener2(atempa activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Turns GPS and tracking on. If a last fix exists, the map is centered on it at zoom 16
        // before startTracking runs.
        activity.gpsRequested = true;
        activity.trackLocation = true;
        // Each click builds a new toast (fly-in animation, 3000 ms, green background, text size
        // 22, GPS message) and stores it in the activity's toast field, replacing the previous
        // one.
        activity.toast = new SuperToast(activity.getApplicationContext());
        activity.toast.setAnimations(SuperToast.Animations.FLYIN);
        activity.toast.setDuration(3000);
        activity.toast.setBackground(SuperToast.Background.GREEN);
        activity.toast.setTextSize(22);
        activity.toast.setText(""+activity.getString(R.string.toasttmessagegps));
        if (activity.lastLocation != null) {
            activity.mapView.getController().setCenter(TypeConverter.locationToGeoPoint(activity.lastLocation));
            activity.mapView.getController().setZoom(16);
        }
        activity.startTracking();
    }
}
