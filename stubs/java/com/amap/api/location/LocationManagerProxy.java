// Stand-in for AMap's old LocationManagerProxy (the served AMap location SDK no longer has this API), over
// Android's own LocationManager: only the members the app calls. AMap's "lbs" provider is the network
// provider; setGpsEnable(true) adds the GPS provider. A minTime of -1 asks for one fix only.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Relay> relays = new HashMap<>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        // A new application (each Robolectric test has its own) has its own LocationManager.
        if (instance == null || instance.locationManager != context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        final Relay relay = new Relay(listener, minTime < 0);
        relays.put(listener, relay);
        String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        relay.request(name, Math.max(minTime, 0), minDistance);
        if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(name)) {
            relay.request(LocationManager.GPS_PROVIDER, Math.max(minTime, 0), minDistance);
        }
        // A location the provider already has is handed over at once.
        final Location last = locationManager.getLastKnownLocation(name);
        if (last != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    relay.onLocationChanged(last);
                }
            });
        }
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
        if (enable) {
            for (Relay relay : relays.values()) {
                relay.request(LocationManager.GPS_PROVIDER, relay.minTime, relay.minDistance);
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null) {
            locationManager.removeUpdates(relay);
        }
    }

    public void destroy() {
        for (AMapLocationListener listener : new ArrayList<>(relays.keySet())) {
            removeUpdates(listener);
        }
        instance = null;
    }

    /** Hands the platform's fixes to one AMapLocationListener, until removed (or after the first, when once). */
    private class Relay implements LocationListener {
        final AMapLocationListener listener;
        final boolean once;
        long minTime;
        float minDistance;

        Relay(AMapLocationListener listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }

        void request(String provider, long minTime, float minDistance) {
            this.minTime = minTime;
            this.minDistance = minDistance;
            locationManager.requestLocationUpdates(provider, minTime, minDistance, this, Looper.getMainLooper());
        }

        @Override
        public void onLocationChanged(Location location) {
            if (relays.get(listener) != this) {
                return; // removed meanwhile
            }
            if (once) {
                removeUpdates(listener);
            }
            listener.onLocationChanged(new AMapLocation(location));
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }
    }
}
