/*
 * Pairs a combo product's read-only data (id, name, description, price) with mutable counts and a
 * selected flag that change as items are picked. Because the class is Serializable, qtd, qtdItem
 * and selected travel with the object whenever it is serialized, so a copy carries the picks made
 * so far.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

/**
 * A product offered in a combo section; qtdItem and selected are the on-screen pick state.
 */
public class ProductSingleCombo implements Serializable {
    private String product_id;
    private String productname;
    private String description;
    private double price;
    private int qtd;
    private int qtdItem;
    private boolean selected;

    public String getProduct_id() {
        return product_id;
    }

    public String getProductname() {
        return productname;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public int getQtd() {
        return qtd;
    }

    public void setQtd(int qtd) {
        this.qtd = qtd;
    }

    public int getQtdItem() {
        return qtdItem;
    }

    public void setQtdItem(int qtdItem) {
        this.qtdItem = qtdItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
