/*
 * Pairs a place string with its DeliveryDate list; neither field has a setter, so both keep the
 * values the object was created with.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.DeliveryDate;

import java.io.Serializable;
import java.util.List;

/**
 * Pick-up place with its bookable days.
 */
public class PickUpLocation implements Serializable {
    private String place;
    private List<DeliveryDate> days;

    public String getPlace() {
        return place;
    }

    public List<DeliveryDate> getDays() {
        return days;
    }
}
