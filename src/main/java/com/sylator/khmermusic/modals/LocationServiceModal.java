/*
 * Plain holder for a location lookup result, with a getter and setter per field and no checks on
 * the values.
 */
package com.sylator.khmermusic.modals;

/**
 * The location lookup's answer: point, latitude and longitude, then city, state and country.
 */
public class LocationServiceModal {
    /**
     * Unset numbers read as 0.0 and unset strings as null, so an unset latitude looks the same as
     * a real 0.0.
     */
    private double point, lat, lon;
    private String city, state, country;

    public double getPoint() {
        return point;
    }

    public void setPoint(double point) {
        this.point = point;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
