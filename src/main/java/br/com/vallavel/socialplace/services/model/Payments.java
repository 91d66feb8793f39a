package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A payment made on a table bill.
 */
public class Payments implements Serializable {
    private String username;
    private double value;

    public String getUsername() {
        return username;
    }

    public double getValue() {
        return value;
    }
}
