/*
 * Sensor listener for an activity that records the display's orientation the first time any sensor
 * event arrives.
 */
package com.map.mylib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.WindowManager;

import android.app.Activity;

final class OrientationListener implements SensorEventListener {
    final Activity activity;
    private int orientation;

    OrientationListener(Activity activity) {
        this.activity = activity;
        orientation = -1;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The value -1 means not read yet, so the display is queried once on the first event and
        // later events leave the cached value alone.
        if (orientation < 0) {
            orientation = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        }
    }
}
