/*
 * Holds one extra for an ordered product: its id, its name and a checked flag.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

public class AdditionalModel implements Serializable {
    private String _id;
    private String productname;
    /**
     * Defaults to false; createListProductsOrder in OrderDeliveryModel adds an extra's id to the
     * order only when this flag is true.
     */
    private boolean check;

    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        this._id = id;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
