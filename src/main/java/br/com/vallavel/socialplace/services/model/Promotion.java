/*
 * Holds what a promotion popup needs: two buttons, the push promotion id, an image and a push
 * type, with plain accessors and no checks.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * Modelo que define para aparecer o POPUP de promoção
 */
public class Promotion implements Serializable {
    /**
     * These fields have package access, so classes in this package can read and set them directly,
     * bypassing the accessors.
     */
    PromotionButton button_1;
    PromotionButton button_2;
    String pushpromotion_id;
    String in_app_notification_image;
    String push_type;

    public static final String PUSH_TYPE_IN_APP = "in_app"; // se for dessa forma o PopUp será exibido para o usuário

    public PromotionButton getButton_1() {
        return button_1;
    }

    public void setButton_1(PromotionButton button_1) {
        this.button_1 = button_1;
    }

    public PromotionButton getButton_2() {
        return button_2;
    }

    public void setButton_2(PromotionButton button_2) {
        this.button_2 = button_2;
    }

    public String getPushpromotion_id() {
        return pushpromotion_id;
    }

    public void setPushpromotion_id(String pushpromotion_id) {
        this.pushpromotion_id = pushpromotion_id;
    }

    public String getIn_app_notification_image() {
        return in_app_notification_image;
    }

    public void setIn_app_notification_image(String in_app_notification_image) {
        this.in_app_notification_image = in_app_notification_image;
    }

    public String getPush_type() {
        return push_type;
    }

    /**
     * push_type is stored as given. Nothing here compares it with PUSH_TYPE_IN_APP, so that check
     * falls to the caller.
     */
    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }



}
