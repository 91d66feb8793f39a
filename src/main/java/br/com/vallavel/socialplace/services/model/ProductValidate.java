/*
 * Carries one product line's identifiers, prices, discount, quantity, promoguide flag and
 * additionals as a mutable Serializable bean. Each accessor reads or writes one field as given. No
 * method here computes total_payable from price, quantity, desconto or the additionals, so whoever
 * fills the object must keep those values consistent.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

public class ProductValidate implements Serializable {
    private String _id;
    private String product_id;
    private String type_id;
    /**
     * The price fields and desconto are boxed Double, so they stay null until set, and unboxing an
     * unset one throws NullPointerException. quantity is an int and starts at 0.
     */
    private Double combo_price;
    private Double price;
    private Double total_payable;
    private Double desconto;
    private int quantity;
    private Double product_price;
    private boolean promoguide;
    /**
     * getAdditionals returns the stored list itself, so edits made through it change this line's
     * additionals.
     */
    private List<AdditionalModel> additionals;

    public Double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(Double product_price) {
        this.product_price = product_price;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public Double getCombo_price() {
        return combo_price;
    }

    public void setCombo_price(Double combo_price) {
        this.combo_price = combo_price;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isPromoguide() {
        return promoguide;
    }

    public void setPromoguide(boolean promoguide) {
        this.promoguide = promoguide;
    }

    public List<AdditionalModel> getAdditionals() {
        return additionals;
    }

    public void setAdditionals(List<AdditionalModel> additionals) {
        this.additionals = additionals;
    }

    public Double getTotal_payable() {
        return total_payable;
    }

    public void setTotal_payable(Double total_payable) {
        this.total_payable = total_payable;
    }

    public Double getDesconto() {
        return desconto;
    }

    public void setDesconto(Double desconto) {
        this.desconto = desconto;
    }
}
