/*
 * Carries the criteria of a places search: position, optional sort, delivery, local and distance
 * codes, tag and card-brand lists, and search text. lat and lng are primitives, so they start at
 * 0.0 and are never null, while the Integer fields start null until set. search and distance can
 * be written but not read back through this class.
 */
package br.com.vallavel.socialplace.services.model;

import java.util.List;

/**
 * Places search request body; null sort/delivery/local/distance are left out.
 */
public class FilterModel implements Cloneable {
    private double lat;
    private double lng;
    private Integer sort;
    private Integer delivery;
    private Integer local;
    private List<String> tags;
    private List<String> card_brands;
    private String search;
    private Integer distance;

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

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getDelivery() {
        return delivery;
    }

    public void setDelivery(Integer delivery) {
        this.delivery = delivery;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getCard_brands() {
        return card_brands;
    }

    public void setCard_brands(List<String> card_brands) {
        this.card_brands = card_brands;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the tags and card_brands
            // lists with the original and adding to a list in one changes both; give the copy new
            // lists through the setters.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
