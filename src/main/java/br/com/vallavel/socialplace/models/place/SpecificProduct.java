/*
 * Holds a menu product with its pricing, photos, add-ons and combo sections. Most fields are
 * read-only, while additionals, promotion_item and favorite can be changed after creation. The
 * class keeps Object's equals and hashCode, so two instances sharing _id and promotion_item count
 * as the same product only when callers compare those two fields themselves.
 */
package br.com.vallavel.socialplace.models.place;

import br.com.vallavel.socialplace.services.model.AdditionalModel;

import java.io.Serializable;
import java.util.List;

/**
 * A menu product; its identity is the pair (_id, promotion_item).
 */
public class SpecificProduct implements Serializable {
    private String _id;
    private String productname;
    private String productname_search;
    private String description;
    private String details;
    private String type;
    private String subtype_id;
    private double price;
    /**
     * price and price_original are independent doubles; nothing here ties one to the other, and
     * both stay 0.0 when unset.
     */
    private double price_original;
    private String photo;
    private String categoria_photo;
    private List<AdditionalModel> additionals;
    private List<ComboProduct> combosession_list;
    private int max_promoguide_qnt;
    private boolean promotion_item;
    private boolean favorite;

    public String get_id() {
        return _id;
    }

    public String getProductname() {
        return productname;
    }

    public String getProductname_search() {
        return productname_search;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public String getType() {
        return type;
    }

    public String getSubtype_id() {
        return subtype_id;
    }

    public double getPrice() {
        return price;
    }

    public double getPrice_original() {
        return price_original;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCategoria_photo() {
        return categoria_photo;
    }

    public List<AdditionalModel> getAdditionals() {
        return additionals;
    }

    /**
     * Replaces the list reference outright; the previous list is not merged or copied.
     */
    public void setAdditionals(List<AdditionalModel> additionals) {
        this.additionals = additionals;
    }

    public List<ComboProduct> getCombosession_list() {
        return combosession_list;
    }

    public int getMax_promoguide_qnt() {
        return max_promoguide_qnt;
    }

    public boolean isPromotion_item() {
        return promotion_item;
    }

    /**
     * Changing this flag changes the pair that identifies the product, so one _id can stand for
     * both a regular and a promotional item.
     */
    public void setPromotion_item(boolean promotion_item) {
        this.promotion_item = promotion_item;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
