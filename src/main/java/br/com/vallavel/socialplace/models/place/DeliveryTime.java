/*
 * Serializable time option: the constructor stores the time text, and the agenda id getter returns
 * an empty string in place of null.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

public class DeliveryTime implements Serializable {

    private String option;
    private String deliveryagenda_id;

    public DeliveryTime(String time) {
        this.option = time;
    }
    public String getTimeString(){
        return this.option;
    }
    public String getDeliveryagenda_id() {
        if (deliveryagenda_id != null) {
            return deliveryagenda_id;
        }
        return "";
    }

}
