/*
 * Click handler that starts location tracking. It re-registers both location listeners and sets
 * the tracking and GPS-requested flags. It then prepares a green toast in the activity's field,
 * recenters the map on the last known fix if one exists, and finally calls startTracking.
 */
package ir.at.smap;

import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;

import org.andnav.osm.util.TypeConverter;

final class GpsStartListener implements View.OnClickListener {
    final atempa activity;

    GpsStartListener( atempa activity ){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // Both setups share one try, so if the first throws the second is skipped. Any failure
        // here is ignored and tracking still starts.
        try {
            activity.locationListener.setupLocationManager();
            activity.networkListener.setupLocationManager();
        } catch(Exception e) {
            // the network listener may still be null
        }

        activity.trackLocation = true;
        activity.gpsRequested = true;

        // The toast is only configured and stored on the activity here; this method never shows
        // it.
        activity.toast = new SuperToast(activity.getApplicationContext());
        activity.toast.setAnimations(SuperToast.Animations.FLYIN);
        activity.toast.setDuration(3000);
        activity.toast.setBackground(SuperToast.Background.GREEN);
        activity.toast.setTextSize(22);
        activity.toast.setText("" + activity.getString(R.string.toasttmessagegps));

        if (activity.lastLocation != null)
            activity.mapView.getController().setCenter(TypeConverter.locationToGeoPoint(activity.lastLocation));

        activity.startTracking();

    }
}
