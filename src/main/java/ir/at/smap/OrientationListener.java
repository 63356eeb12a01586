/*
 * Sensor listener that, on its first sensor event, reads the default display's orientation and
 * caches it. Sensor values and accuracy changes are otherwise ignored.
 */
package ir.at.smap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Display;
import android.view.WindowManager;

final class OrientationListener implements SensorEventListener {
    final atempa activity;
    private int orientation;

    OrientationListener( atempa activity ){
        this.activity = activity;
        // -1 marks not yet read. The display reports values of 0 or more, so after the first event
        // the lookup is skipped.
        this.orientation = -1;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // the display orientation is read only once
        if (this.orientation < 0) {
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.orientation = display.getOrientation();
        }
    }
}
