/*
 * Describes one menu category: key, name, id, description, photo and its Subtype list. Only
 * categoria_id can be changed through this class; every other field keeps the value the object was
 * created with. subtype starts null and no setter fills it, so code that iterates it must handle
 * null.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

/**
 * Menu category of a place; type is the category key used to fetch its products.
 */
public class MenuModel implements Serializable {
    private String type;
    private String categoria;
    private String categoria_id;
    private String description;
    private String categoria_photo;
    private List<Subtype> subtype;

    public String getType() {
        return type;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(String categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoria_photo() {
        return categoria_photo;
    }

    public List<Subtype> getSubtype() {
        return subtype;
    }
}
