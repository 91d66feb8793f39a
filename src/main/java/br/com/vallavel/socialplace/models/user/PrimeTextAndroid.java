/*
 * Serializable holder of seven independent text strings, four under agenda_delivery_1 to _4 and
 * three under popup_delivery_1 to _3. The numbered names are separate fields, not an array, so
 * adding another agenda text means a new field with its own getter and setter, and nothing here
 * checks that any of them is set.
 */
package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

public class PrimeTextAndroid implements Serializable {
    /**
     * Each field starts null and stays null unless its setter runs or a name-based mapper fills
     * it.
     */
    private String agenda_delivery_1;
    private String agenda_delivery_2;
    private String agenda_delivery_3;
    private String agenda_delivery_4;
    private String popup_delivery_1;
    private String popup_delivery_2;
    private String popup_delivery_3;

    public String getAgenda_delivery_1() {
        return agenda_delivery_1;
    }

    public void setAgenda_delivery_1(String agenda_delivery_1) {
        this.agenda_delivery_1 = agenda_delivery_1;
    }

    public String getAgenda_delivery_2() {
        return agenda_delivery_2;
    }

    public void setAgenda_delivery_2(String agenda_delivery_2) {
        this.agenda_delivery_2 = agenda_delivery_2;
    }

    public String getAgenda_delivery_3() {
        return agenda_delivery_3;
    }

    public void setAgenda_delivery_3(String agenda_delivery_3) {
        this.agenda_delivery_3 = agenda_delivery_3;
    }

    public String getAgenda_delivery_4() {
        return agenda_delivery_4;
    }

    public void setAgenda_delivery_4(String agenda_delivery_4) {
        this.agenda_delivery_4 = agenda_delivery_4;
    }

    public String getPopup_delivery_1() {
        return popup_delivery_1;
    }

    public void setPopup_delivery_1(String popup_delivery_1) {
        this.popup_delivery_1 = popup_delivery_1;
    }

    public String getPopup_delivery_2() {
        return popup_delivery_2;
    }

    public void setPopup_delivery_2(String popup_delivery_2) {
        this.popup_delivery_2 = popup_delivery_2;
    }

    public String getPopup_delivery_3() {
        return popup_delivery_3;
    }

    public void setPopup_delivery_3(String popup_delivery_3) {
        this.popup_delivery_3 = popup_delivery_3;
    }
}
