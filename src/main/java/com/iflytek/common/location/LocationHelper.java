package com.iflytek.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes location fixes from the platform's LocationManager to its subscribers as LocationEvents
 * (their onEventMainThread(LocationEvent)).
 */
public class LocationHelper {

    private final CopyOnWriteArrayList<Object> subscribers = new CopyOnWriteArrayList<>();

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationEvent event = new LocationEvent(location);
            for (Object s : subscribers) {
                try {
                    s.getClass().getMethod("onEventMainThread", LocationEvent.class).invoke(s, event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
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

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Stops the location updates.
     */
    public void stopLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(listener);
        }
    }
}
