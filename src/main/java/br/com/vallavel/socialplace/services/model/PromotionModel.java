/*
 * One promotion with the full PlaceModel of its restaurant embedded, plus an Instagram link, an
 * image, the promotion value, a place, whether it was already consumed, and the SpecificProduct
 * list it covers. Only _id can be set through this class. promo_value is a String, so any numeric
 * use needs parsing by the caller.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.SpecificProduct;

import java.io.Serializable;
import java.util.List;

/**
 * A promo guide promotion with its restaurant.
 */
public class PromotionModel implements Serializable {
    private String _id;
    private PlaceModel restaurant_details;
    private String instagram_link;
    private String image;
    private String promo_value;
    private String place;
    private boolean consumed;
    private List<SpecificProduct> products;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public PlaceModel getRestaurant_details() {
        return restaurant_details;
    }

    public String getInstagram_link() {
        return instagram_link;
    }

    public String getImage() {
        return image;
    }

    public String getPromo_value() {
        return promo_value;
    }

    public String getPlace() {
        return place;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public List<SpecificProduct> getProducts() {
        return products;
    }
}
