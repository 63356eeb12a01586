/*
 * Location listener that registers the atempa activity's listeners with the system LocationManager
 * and mirrors fixes and provider events into the activity's fields. setupLocationManager has to
 * run before any updates arrive. It drops earlier registrations, requests GPS when the device has
 * it, adds a separate network listener as a fallback, and records the outcome in providerState.
 * Fixes update the overlay, last location, speed and map bearing, and a GPS fix removes the
 * network fallback. Each callback ends by calling updateLocationStatus so the status display is
 * redrawn.
 */
package ir.at.smap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.map.mylib.ut.AppUtils;

import java.util.List;

import org.andnav.osm.util.TypeConverter;

final class LocationHandler implements LocationListener {

    final atempa activity;

    LocationHandler( atempa activity ) {
        this.activity = activity;

    }

    /**
     * Only delegates to the one-argument constructor; the byte is ignored.
     */
    LocationHandler( atempa activity, byte ignored ){
        this(activity);
    }

    /**
     * Looked up from the system service again on every call rather than cached.
     */
    final LocationManager getLocationManager(){
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    // registers the activity's listeners: gps first, network as fallback
    final void setupLocationManager(){
        LocationManager lm = getLocationManager();
        // Lists all providers the device has, enabled or not; whether each is enabled is checked
        // separately below.
        List<String> providers = lm.getAllProviders();
        // Starts as off, so it stays off when neither provider gets registered.
        activity.providerState = "off";


        int minDistance, minTime;
        // The throttled mode asks for fixes no more often than every 2000 ms and 20 m of movement.
        // Continuous mode passes 0 and 0 to receive every update.
        if (!activity.continuousUpdates) {
            minDistance = 20;
            minTime = 2000;
        } else {
            minDistance = 0;
            minTime = 0;
        }

        // Old registrations are dropped first. This matters for the network listener, because each
        // fallback below creates a new instance, and it may still be null before the first
        // fallback.
        lm.removeUpdates( activity.locationListener );
        if ( activity.networkListener != null ) {
            lm.removeUpdates( activity.networkListener );
        }


        if ( providers.contains(LocationManager.GPS_PROVIDER)){ //ak sa da gps, pouzi ju
            AppUtils.log();
            // GPS is requested whenever the device has that provider, even while it is disabled.
            // providerState becomes gps only if GPS is currently enabled.
            lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, minTime, minDistance, activity.locationListener );

            if ( lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
                activity.providerState = "gps";
            }

            //fallback
            try {
                // With network enabled, a fresh LocationHandler is registered for it and the state
                // is overwritten with network. With both providers on, the state therefore reads
                // network until a GPS fix arrives.
                if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { //ak sa da network, pouzi ho
                    AppUtils.log();
                    activity.networkListener = new LocationHandler(activity);
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, activity.networkListener);
                    activity.providerState = "network";
                }
            } catch (Exception e) {
                // A failure here only prints the trace, and the GPS registration above stays in
                // place.
                e.printStackTrace();
            }
        } else if ( providers.contains(LocationManager.NETWORK_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){ //ak sa neda gps, pouzi network
            AppUtils.log();
            // Without a GPS provider, network fixes go to the main listener directly and no
            // separate fallback listener is created.
            lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, minTime, minDistance, activity.locationListener );
            activity.providerState = "network";
        } else {
            AppUtils.log();
        }

        activity.updateLocationStatus();
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The overlay and stored position change only while trackLocation is set. The progress
        // dialog is dismissed on each such fix.
        if ( activity.trackLocation && location != null ) {
            activity.locationOverlay.setLocation ( location );

            activity.progressDialog.dismiss();
            activity.myLocationPoint = TypeConverter.locationToGeoPoint(location);
            activity.lastLocation = location;
        }

        //zisti ktory provider ma poriadny lock, zisti ci je gps on, redraw
        if ( location.getProvider().equals(LocationManager.GPS_PROVIDER) ){
            //on gps provider - remove network
            if (activity.networkListener != null){
                // The first GPS fix unregisters and clears the network fallback, so network fixes
                // stop arriving after that.
                this.getLocationManager().removeUpdates( activity.networkListener );
                activity.networkListener = null;

                activity.providerState = "gps";

                AppUtils.log();
            }
        }

        // Whatever was set above, the state ends as the fix's provider name, e.g. gps or network.
        activity.providerState = location.getProvider();

        //redraw for new gps status
        activity.updateLocationStatus();

        activity.speed = location.getSpeed();

        // In bearing mode the map rotates to the fix's bearing; otherwise it is only invalidated
        // so it redraws.
        if ( activity.bearingMode ) {
            activity.mapView.setBearing(location.getBearing());
        } else {
            activity.mapView.invalidate();
        }

        activity.updateLocationStatus();
    }

    @Override
    public final void onProviderDisabled(String provider) {
        String message = "onProviderDisabled " + provider;
        AppUtils.log();
        // Losing GPS keeps the state at network when a fallback listener exists. Any provider
        // other than network otherwise sets it to off.
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER) && activity.networkListener != null){
            activity.providerState = "network";
        } else if (!provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
            activity.providerState = "off";
        }
        // When the network provider goes off, the fallback is removed and the state follows
        // whether GPS is still enabled; with no fallback left the state stays as it is.
        if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)){
            if (activity.networkListener != null){
                this.getLocationManager().removeUpdates( activity.networkListener );
                activity.networkListener = null;
                if ( this.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
                    activity.providerState = "gps";
                } else {
                    activity.providerState = "off";
                }
            }
        }

        activity.updateLocationStatus();
    }

    @Override
    public final void onProviderEnabled(String provider) {
        String message = "onProviderEnabled " + provider;
        AppUtils.log();
        // Enabling GPS sets the state only when no network fallback is registered. Otherwise the
        // next fix's provider decides the state.
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)  && activity.networkListener == null){
            activity.providerState = "gps";
        }

        activity.updateLocationStatus();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        String message = "onStatusChanged " + provider;
        AppUtils.log();
        // Any status change, whatever its value, sets the state to the reporting provider's name.
        activity.providerState = provider;

        // The satellites extra falls back to Integer.MIN_VALUE when the bundle lacks it.
        String statusMessage = provider + " status: " + status + " cnt: " + extras.getInt("satellites", Integer.MIN_VALUE);
        AppUtils.log();

        activity.updateLocationStatus();
    }
}
