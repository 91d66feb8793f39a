/*
 * Carries the criteria of a promotions search: position, restaurant search text, a list of day
 * numbers, place, tags, city id, districts and a prime flag with its id. Only lat and lng can be
 * read back; every other field is write-only here. socialplaceprime is a primitive boolean, so it
 * starts false and is never null, while each String and List field starts null. The list setters
 * store the caller's list itself, so later changes to that list also change this body.
 */
package br.com.vallavel.socialplace.services.model;

import java.util.List;

/**
 * Promotions search request body.
 */
public class FilterModelPromotion {
    private double lat;
    private double lng;
    private String search_restaurant;
    private List<Integer> days;
    private String place;
    private List<String> tags;
    private String city_id;
    private List<String> district;
    private boolean socialplaceprime;
    private String socialplaceprime_id;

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

    public void setSearch_restaurant(String search_restaurant) {
        this.search_restaurant = search_restaurant;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setDistrict(List<String> district) {
        this.district = district;
    }

    public void setSocialplaceprime(boolean socialplaceprime) {
        this.socialplaceprime = socialplaceprime;
    }

    public void setSocialplaceprime_id(String socialplaceprime_id) {
        this.socialplaceprime_id = socialplaceprime_id;
    }
}
