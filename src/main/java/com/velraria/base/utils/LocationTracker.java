/*
 * Keeps one shared tracker that reads location from the providers registered through addProvider,
 * preferring GPS, then network, then passive last-known fixes. The constructor creates a
 * LocationCallback, looks up the LocationManager, starts a HandlerThread and posts a message. That
 * message's handler requests updates from each allowed and enabled provider, and the callback runs
 * on that thread's looper. The getters call getBestLocation, store any fresh value in a field and
 * otherwise return the last stored value. When no fix is found, the request message is posted
 * again, so providers added later are still requested.
 */
package com.velraria.base.utils;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ak.base.app.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the device location read from the allowed providers.
 * Location updates are requested on a background handler thread.
 */
public final class LocationTracker {


    /**
     * Created when the class initializes, so the first use of any static member, including
     * addProvider, also starts the location thread.
     */
    private static LocationTracker instance = new LocationTracker();
    /**
     * Filled in lazily by getLocationManager; it is package-visible so that LocationCallback can
     * unregister itself.
     */
    static LocationManager locationManager;
    /**
     * Only provider names listed here are requested or read; addProvider keeps duplicates out.
     */
    private static ArrayList<String> allowedProviders = new ArrayList<>();
    private HandlerThread locationThread = null;
    private Handler handler = null;
    final static String PROVIDER_GPS = LocationManager.GPS_PROVIDER;
    final static String PROVIDER_NETWORK = LocationManager.NETWORK_PROVIDER;
    private final static String PROVIDER_PASSIVE = LocationManager.PASSIVE_PROVIDER;

    /**
     * Starts at "0.0" and is returned unchanged until a fix is read; LocationCallback also writes
     * latitude and longitude directly.
     */
    String latitude = "0.0";
    String longitude = "0.0";
    private float accuracy = 0;
    private float speed = 0;
    private long time = 0;
    private double altitude = 0.0;
    private LocationListener listener;

    public static LocationTracker getInstance() {
        return instance;
    }

    private LocationTracker() {
        listener = new LocationCallback(this);
        getLocationManager();
        startLocationThread();
        handler.sendMessage(handler.obtainMessage(0));
    }

    /**
     * Only a non-null result is kept, so while AppContext supplies no manager every call tries the
     * lookup again and returns null.
     */
    static LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = AppContext.getLocationManager();
        }
        return locationManager;
    }

    /**
     * Every given provider is added once. Calling with no arguments adds nothing.
     */
    public static void addProvider(String... provider) {
        for (int i = 0; i < provider.length; i++) {
            if (!allowedProviders.contains(provider[i])) {
                allowedProviders.add(provider[i]);
            }
        }
    }

    /**
     * Message 0 on this handler requests updates; getBestLocation sends it again when no
     * last-known fix exists. Exceptions that escape on the thread go to
     * LocationThreadExceptionHandler.
     */
    private void startLocationThread() {
        locationThread = new HandlerThread("locationThread");
        locationThread.setUncaughtExceptionHandler(new LocationThreadExceptionHandler());
        locationThread.start();
        handler = new Handler(locationThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // GPS and passive require fine location. Network requires fine or coarse
                // location, as checkLocationPermission checks.
                requestUpdates(PROVIDER_GPS, true);
                requestUpdates(PROVIDER_NETWORK, false);
                requestUpdates(PROVIDER_PASSIVE, true);
            }
        };
    }

    /**
     * Registers the shared listener for one provider only if that provider is allowed, the manager
     * exists, the provider is currently enabled and the permission is held; needFines chooses a
     * fine-only check over a fine-or-coarse check. Updates come at most every 10000 ms or every 1
     * m of movement, on the location thread's looper, and any failure is swallowed.
     */
    private void requestUpdates(String provider, boolean needFines) {
        try {
            if (!allowedProviders.contains(provider))
                return;

            if (getLocationManager() == null)
                return;

            List<String> providers = locationManager.getProviders(true);
            if (providers != null && providers.contains(provider)) {
                // The empty branches mean a missing permission skips the request without any
                // signal.
                if (needFines && !checkFineLocation("requestLocationUpdates " + provider)) {
                } else if (!needFines && !checkLocationPermission("requestLocationUpdates " + provider)) {
                } else {
                    try {
                        locationManager.requestLocationUpdates(provider, 10000, 1,
                                listener, locationThread.getLooper());
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Each getter refreshes its field from the best fix and falls back to the stored value; with
     * no fix ever read, getLatitude returns "0.0".
     */
    public final String getLatitude() {
        Location location = getBestLocation();
        if (location != null)
            latitude = String.valueOf(location.getLatitude());
        return latitude;
    }

    public final String getLongitude() {
        Location location = getBestLocation();
        if (location != null)
            longitude = String.valueOf(location.getLongitude());
        return longitude;
    }

    /**
     * Accuracy, speed and altitude change only when the fix reports having them, so a fix without
     * speed leaves the earlier speed in place.
     */
    public final float getAccuracy() {
        Location location = getBestLocation();
        if (location != null && location.hasAccuracy()) {
            accuracy = location.getAccuracy();
        }
        return accuracy;
    }

    public final float getSpeed() {
        Location location = getBestLocation();
        if (location != null && location.hasSpeed()) {
            speed = location.getSpeed();
        }
        return speed;
    }

    public final long getTime() {
        Location location = getBestLocation();
        if (location != null) {
            time = location.getTime();
        }
        return time;
    }

    public final double getAltitude() {
        Location location = getBestLocation();
        if (location != null && location.hasAltitude()) {
            altitude = location.getAltitude();
        }
        return altitude;
    }

    /**
     * Reads GPS first. It reads network only when GPS gave nothing, and passive only when both
     * gave nothing, skipping any provider that is not in the allowed list. For example, with GPS
     * and network allowed and no GPS fix, the network fix is returned. A null result posts the
     * request message again; an empty allowed list returns null without posting.
     */
    private Location getBestLocation() {
        try {
            if (allowedProviders.size() == 0)
                return null;
            Location locationFromNetwork = null;
            Location locationFromGps = null;
            Location result = null;
            if (allowedProviders.contains(PROVIDER_GPS)) {
                locationFromGps = getLastKnownLocation(PROVIDER_GPS);
                result = locationFromGps;
            }
            if (locationFromGps == null && allowedProviders.contains(PROVIDER_NETWORK)) {
                locationFromNetwork = getLastKnownLocation(PROVIDER_NETWORK);
                result = locationFromNetwork;
            }
            if (result == null && allowedProviders.contains(PROVIDER_PASSIVE)) {
                Location locationFromPassive = getLastKnownLocation(PROVIDER_PASSIVE);
                result = locationFromPassive;
            }
            if (result == null) {
                if (handler == null)
                    startLocationThread();
                else
                    handler.sendMessage(handler.obtainMessage(0));
            }
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Reads the last-known fix only when the matching permission is held: fine for GPS and
     * passive, fine or coarse for network. Any other provider name, a missing manager or an
     * exception gives null.
     */
    private static Location getLastKnownLocation(String provider) {
        Location result = null;
        try {
            if (getLocationManager() == null) return null;
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                if (checkFineLocation("getLastKnownLocation")) {
                    result = locationManager.getLastKnownLocation(provider);
                }
            } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                if (checkLocationPermission("getLastKnownLocation")) {
                    result = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * serviceName is passed to AppContext.hasPermission along with the permission name.
     */
    private static boolean checkFineLocation(String serviceName) {
        return AppContext.hasPermission(serviceName, "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Requires either permission, fine or coarse.
     */
    static boolean checkLocationPermission(String serviceName) {
        return AppContext.hasPermission(serviceName, "android.permission.ACCESS_FINE_LOCATION")
                || AppContext.hasPermission(serviceName, "android.permission.ACCESS_COARSE_LOCATION");
    }
}
