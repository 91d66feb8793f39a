/*
 * Serializable order line that holds an id, name, price and quantity in public fields.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

public class TableOrder implements Serializable {
    public String ID,name;
    public double price;
    public int quantity;

    public TableOrder(String ID, String name, double price, int quantity) {
        this.ID = ID;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
    }
}
