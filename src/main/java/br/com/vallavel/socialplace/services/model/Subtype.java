package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * Product subtype filter of a menu category; subtype_id "0" is "all".
 */
public class Subtype implements Serializable {
    private String subtype_id;
    private String name;

    public String getSubtype_id() {
        return subtype_id;
    }

    public String getName() {
        return name;
    }

    public Subtype() {
    }

    public Subtype(String subtype_id, String name) {
        this.subtype_id = subtype_id;
        this.name = name;
    }
}
