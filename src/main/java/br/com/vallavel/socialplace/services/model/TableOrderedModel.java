/*
 * Describes one line of a cart or table order: the product and its id, name, photo, current and
 * original price, combo price, quantity, status, promotion markers, and optional additionals,
 * combo items and pizza. OrderedModel adds nothing, so both classes share this shape. Most fields
 * have a getter and a setter.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

import java.io.Serializable;
import java.util.List;

/**
 * A cart or table order line; order_id holds the product id and product_id the product itself.
 */
public class TableOrderedModel implements Serializable {
    private String order_id;
    private SpecificProduct product_id;
    private String name;
    private String photo;
    private double price;
    /**
     * A separate field from price: setting one never updates the other, so code that changes a
     * price must decide whether the original follows.
     */
    private double price_original;
    /**
     * Write-only through this class: no getter returns it.
     */
    private double combo_price;
    private int quantity;
    /**
     * Read-only here: with no setter it keeps the value the object was created with, 0 by default.
     */
    private int status;
    /**
     * promotion_item and max_promoguide_qnt are independent fields; nothing in this class checks
     * quantity against max_promoguide_qnt, so any limit must be enforced by the caller.
     */
    private boolean promotion_item;
    private int max_promoguide_qnt;
    private List<AdditionalModel> additionals;
    private List<ComboModel> combo;
    /**
     * Named pizzaModel_, unlike ProductsModel's pizza field, so the getter and setter names differ
     * between the two classes.
     */
    private PizzaModel.PizzaModel_ pizzaModel_;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public SpecificProduct getProduct_id() {
        return product_id;
    }

    public void setProduct_id(SpecificProduct product_id) {
        this.product_id = product_id;
    }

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice_original() {
        return price_original;
    }

    public void setPrice_original(double price_original) {
        this.price_original = price_original;
    }

    public void setCombo_price(double combo_price) {
        this.combo_price = combo_price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getStatus() {
        return status;
    }

    public boolean isPromotion_item() {
        return promotion_item;
    }

    public void setPromotion_item(boolean promotion_item) {
        this.promotion_item = promotion_item;
    }

    public int getMax_promoguide_qnt() {
        return max_promoguide_qnt;
    }

    public void setMax_promoguide_qnt(int max_promoguide_qnt) {
        this.max_promoguide_qnt = max_promoguide_qnt;
    }

    public List<AdditionalModel> getAdditionals() {
        return additionals;
    }

    public void setAdditionals(List<AdditionalModel> additionals) {
        this.additionals = additionals;
    }

    public List<ComboModel> getCombo() {
        return combo;
    }

    public void setCombo(List<ComboModel> combo) {
        this.combo = combo;
    }

    public PizzaModel.PizzaModel_ getPizzaModel_() {
        return pizzaModel_;
    }

    public void setPizzaModel_(PizzaModel.PizzaModel_ pizzaModel_) {
        this.pizzaModel_ = pizzaModel_;
    }
}
