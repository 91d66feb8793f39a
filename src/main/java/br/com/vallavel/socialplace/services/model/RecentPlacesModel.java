/*
 * Holds a short record of a place: restaurant_id, name, address, card_brands and photo, each with
 * a plain getter and setter.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

public class RecentPlacesModel implements Serializable {
    private String restaurant_id;
    private String name;
    private String address;
    /**
     * card_brands is typed Object and is returned exactly as it was set.
     */
    private Object card_brands;
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


    /**
     * Declaring this constructor removes the implicit no-argument one. Every instance therefore
     * starts from a restaurant_id argument, and its other fields stay null until set.
     */
    public RecentPlacesModel(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public Object getCard_brands() {
        return card_brands;
    }

    public void setCard_brands(Object card_brands) {
        this.card_brands = card_brands;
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
}
