/*
 * Serializable holder for one day's options: a list of delivery dates and a list of pickup
 * locations.
 */
package br.com.vallavel.socialplace.models.place;

import br.com.vallavel.socialplace.services.model.PickUpLocation;

import java.io.Serializable;
import java.util.List;

public class DeliveryAgendaDay implements Serializable {

    /**
     * Package-private and set by no constructor, so both lists stay null until their setters run.
     */
    List<DeliveryDate> delivery;
    List<PickUpLocation> pickup;

    public List<DeliveryDate> getDelivery() {
        return delivery;
    }

    public void setDelivery(List<DeliveryDate> delivery) {
        this.delivery = delivery;
    }

    public List<PickUpLocation> getPickup() {
        return pickup;
    }

    public void setPickup(List<PickUpLocation> pickup) {
        this.pickup = pickup;
    }
}
