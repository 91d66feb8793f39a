/*
 * Read-only record of one ordered product: name, product reference, an int quantity, a double
 * price, and lists of additionals and combo items. No field has a setter, and the list and pizza
 * fields stay null unless they were filled when the object was made.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

import java.io.Serializable;
import java.util.List;

/**
 * A product line of a placed order; when pizza is set the line is that pizza.
 */
public class ProductsModel implements Serializable {
    private String name;
    private String product;
    private int quantity;
    private double price;
    private List<AdditionalModel> additionals;
    private List<ComboModel> combo;
    /**
     * Named pizza here but pizzaModel_ in TableOrderedModel, so code moving a line between the two
     * classes must map the field by hand.
     */
    private PizzaModel.PizzaModel_ pizza;

    public String getName() {
        return name;
    }

    public String getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public List<AdditionalModel> getAdditionals() {
        return additionals;
    }

    public List<ComboModel> getCombo() {
        return combo;
    }

    public PizzaModel.PizzaModel_ getPizza() {
        return pizza;
    }
}
