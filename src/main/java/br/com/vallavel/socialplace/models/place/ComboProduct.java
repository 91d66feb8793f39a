/*
 * Describes a combo section as a title, its item limits, a selection type and the list of products
 * it offers. Every field is read-only, and fields never filled stay null or 0, so a missing
 * max_itens reads as 0.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;
import java.util.List;

/**
 * One combo section of a product with the products it offers.
 */
public class ComboProduct implements Serializable {
    private String _id;
    private String title;
    private int min_itens;
    private int max_itens;
    private int max_itens_additions;
    private int max_total_products;
    private String selection_type;
    /**
     * getProduct_list_data returns this same list, so pick state changed on its items is shared
     * with the section.
     */
    private List<ProductSingleCombo> product_list_data;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public int getMin_itens() {
        return min_itens;
    }

    public int getMax_itens() {
        return max_itens;
    }

    public int getMax_itens_additions() {
        return max_itens_additions;
    }

    public int getMax_total_products() {
        return max_total_products;
    }

    public String getSelection_type() {
        return selection_type;
    }

    public List<ProductSingleCombo> getProduct_list_data() {
        return product_list_data;
    }
}
