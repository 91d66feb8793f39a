/*
 * Serializable row holder that pairs an optional header title with a single product or a combo
 * product. It also carries a view type, taken from the TYPE_ constants. The title and the product
 * start as null.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

public class ComboList implements Serializable {
    private String title_header = null;
    private ProductSingleCombo product = null;
    private ComboProduct comboProduct;

    /**
     * Transient, so Java serialization drops it and a deserialized row comes back with 0, which
     * matches none of the TYPE_ constants; set it again after reading.
     */
    private transient int viewType;

    public final static int TYPE_HEADER = 1;
    public final static int TYPE_DATE_UNIQUE = 2;
    public final static int TYPE_DATE_MANY = 3;
    public final static int TYPE_DATE_MANY_QTD = 4;

    public String getTitle_header() {
        return title_header;
    }

    public void setTitle_header(String title_header) {
        this.title_header = title_header;
    }

    public ProductSingleCombo getProduct() {
        return product;
    }

    public void setProduct(ProductSingleCombo product) {
        this.product = product;
    }

    public ComboProduct getComboProduct() {
        return comboProduct;
    }

    public void setComboProduct(ComboProduct comboProduct) {
        this.comboProduct = comboProduct;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
