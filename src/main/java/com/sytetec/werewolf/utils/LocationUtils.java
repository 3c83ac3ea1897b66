/*
 * Keeps the device's latest latitude and longitude in static fields: initLocation seeds them from
 * each enabled provider's last known fix, then registers one shared listener that overwrites them
 * as new fixes arrive.
 */
package com.sytetec.werewolf.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's last known position, kept current while the app runs; the seat request sends it.
 */
public class LocationUtils {

    /**
     * Both stay 0.0 until a first fix is received.
     */
    public static double latitude;
    public static double longitude;

    private static final LocationListener LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void initLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            update(locationManager.getLastKnownLocation(provider));
            // Updates come at most once a minute (60 * 1000 ms) and only after a move of at least
            // 100 m.
            locationManager.requestLocationUpdates(provider, 60 * 1000, 100, LISTENER);
        }
    }

    /**
     * getLastKnownLocation returns null for a provider without a fix yet; the fields then keep
     * their earlier values.
     */
    private static void update(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }
}
