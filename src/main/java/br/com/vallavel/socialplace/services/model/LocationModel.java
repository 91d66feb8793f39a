/*
 * Holds a latitude and longitude pair; both doubles start at 0.0 until set. Being Serializable, an
 * instance can be written whole with Java serialization.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A point {lat, lng}; 0 means unset.
 */
public class LocationModel implements Serializable {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
