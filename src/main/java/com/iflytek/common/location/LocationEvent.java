package com.iflytek.common.location;

import android.location.Location;

/**
 * A location fix handed to LocationHelper's subscribers.
 */
public class LocationEvent {

    private final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
