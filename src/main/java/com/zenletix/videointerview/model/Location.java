package com.zenletix.videointerview.model;

/**
 * Latitude and longitude of the user for analytics records. Not android.location.Location.
 */
public class Location {
    private double lat;
    private double lng;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
