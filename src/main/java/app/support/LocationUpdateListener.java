/*
 * Stores the newest device position as the Longitude and Latitude settings each time a fix
 * arrives. The context comes from the shared DispatchCallback, so it must be set before updates
 * start.
 */
package app.support;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.account.AccountUtil;

/**
 * Receives the GPS and network fixes that BasePermissionActivity.startLocationUpdates requests and
 * stores the latest one as the "Longitude" and "Latitude" settings, which the ask requests read.
 */
public final class LocationUpdateListener implements LocationListener {
    /**
     * Supplies the context that the settings are written with.
     */
    public final DispatchCallback dispatcher;

    public LocationUpdateListener(DispatchCallback dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each coordinate is stored as text from String.valueOf, e.g. 116.4 becomes "116.4"; the
        // two saves are separate, so a reader between them can see a new longitude with the old
        // latitude.
        AccountUtil.save(dispatcher.context, "Longitude", String.valueOf(location.getLongitude()));
        AccountUtil.save(dispatcher.context, "Latitude", String.valueOf(location.getLatitude()));
    }

    /**
     * Status and provider changes are ignored; the last saved position stays until a new fix
     * arrives.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
