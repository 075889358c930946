/*
 * Receives location fixes for LocationTracker, writes each non-null fix into the tracker's
 * latitude and longitude strings, and then unregisters itself, so each registration yields at most
 * one fix.
 */
package com.velraria.base.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationCallback implements LocationListener {
    private LocationTracker tracker;

    LocationCallback(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            tracker.latitude = String.valueOf(location.getLatitude());
            tracker.longitude = String.valueOf(location.getLongitude());
        }
        try {
            // Removing the listener after the first fix makes each request one-shot;
            // getBestLocation posts the request message again when it finds no cached fix. A
            // missing permission or a manager error is swallowed.
            if (LocationTracker.checkLocationPermission("removeUpdates")) {
                if (LocationTracker.getLocationManager() != null) {
                    LocationTracker.locationManager.removeUpdates(this);
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
