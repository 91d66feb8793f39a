/*
 * Holds the name and photo of a waiter as two settable strings; being Serializable, an instance
 * can be written whole with Java serialization.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * Waiter who answered a table call.
 */
public class WaiterModel implements Serializable {
    private String name;
    private String photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
