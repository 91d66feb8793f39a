/*
 * Describes one combo picked for a product: a session id plus the single products chosen for it.
 * OrderDeliveryModel carries a list of these on each product line.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.ProductSingleCombo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComboModel implements Serializable {
    /**
     * Starts as an empty string, and the list below as an empty ArrayList, so both stay non-null
     * until a setter passes null.
     */
    private String combosession_id = "";
    private List<ProductSingleCombo> product_list = new ArrayList<>();

    public String getCombosession_id() {
        return combosession_id;
    }

    public void setCombosession_id(String combosession_id) {
        this.combosession_id = combosession_id;
    }

    public List<ProductSingleCombo> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(List<ProductSingleCombo> product_list) {
        this.product_list = product_list;
    }
}
