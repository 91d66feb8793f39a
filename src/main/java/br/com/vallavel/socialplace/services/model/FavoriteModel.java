/*
 * Holds one favourite place as five strings: place id, name, address, card brands and photo.
 * card_brands is a single String here, whereas FilterModel carries card brands as a list. Every
 * field has a getter and every field but photo a setter. Being Serializable, an instance can be
 * written whole with Java serialization.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * Favourite place of the user.
 */
public class FavoriteModel implements Serializable {
    private String restaurant_id;
    private String name;
    private String address;
    private String card_brands;
    private String photo;

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCard_brands() {
        return card_brands;
    }

    public void setCard_brands(String card_brands) {
        this.card_brands = card_brands;
    }

    public String getPhoto() {
        return photo;
    }
}
