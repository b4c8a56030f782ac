/*
 * Gives the device's most recent known position, as text or as a map, taken from whichever enabled
 * location provider reports the newest fix. init must run once before getInstance returns anything
 * but null. Every query does a fresh look-up and records in error why it found nothing.
 */
package com.sellarel.mcloud.lbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;

/**
 * Where the device is, as the measurements record it ("latitude,longitude"): the last position
 * that the device's location service knows.
 */
public class CloudLocationClient {

    private static CloudLocationClient instance;

    private final Context context;
    private String error;

    private CloudLocationClient(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity or
        // service passed to init.
        this.context = context.getApplicationContext();
    }

    /**
     * Later calls are ignored, so the first context wins.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CloudLocationClient(context);
        }
    }

    public static synchronized CloudLocationClient getInstance() {
        return instance;
    }

    @SuppressLint("MissingPermission")
    private Location findLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            error = "no location service";
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked. Of their cached fixes, the one with the largest
            // time wins: a gps fix at 1000 ms and a network fix at 2000 ms give the network one.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            error = best == null ? "no location known" : null;
        } catch (SecurityException e) {
            error = e.getMessage();
        }
        return best;
    }

    /**
     * "latitude,longitude", or null when no position is known.
     */
    public String getLocation() {
        Location location = findLocation();
        // The two doubles are joined with a comma; for example, 31.2 and 121.5 give "31.2,121.5".
        return location == null ? null : location.getLatitude() + "," + location.getLongitude();
    }

    public String getLastLocation() {
        return getLocation();
    }

    /**
     * The known position's latitude, longitude, accuracy and provider, or null.
     */
    public HashMap<String, Object> getLocationInfo() {
        Location location = findLocation();
        if (location == null) {
            return null;
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("latitude", location.getLatitude());
        info.put("longitude", location.getLongitude());
        info.put("accuracy", location.getAccuracy());
        info.put("provider", location.getProvider());
        return info;
    }

    /**
     * Why the last look-up found no position, or null.
     */
    public String getError() {
        return error;
    }
}
