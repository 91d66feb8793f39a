/*
 * Holds one table's state as a mutable Serializable bean: identity, the enabled, busy and
 * calling_waiter flags, the open bill with its bill_id, the restaurant, the waiter, and lists of
 * orders, users, pizzas and payments. Each accessor reads or writes one field unchanged. Nothing
 * here recomputes bill from ordered or payments, or clears busy when the bill changes, so callers
 * that update one of these must update the others.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

import java.io.Serializable;
import java.util.List;

public class TableModel implements Serializable {

    private String _id;
    private boolean enabled;
    private String bill_id;
    /**
     * created and updated are plain strings; no method here parses them or sets updated when
     * another field changes.
     */
    private String created;
    private List<TableOrderedModel> ordered;
    /**
     * busy and calling_waiter are independent flags that both default to false.
     */
    private boolean busy;
    private boolean calling_waiter;
    private double bill; //qtd pedido que ainda não foi pago
    private String restaurant;
    private String payleven_id;
    private String tablename;
    private String updated;

    /**
     * waiter starts null, and getWaiter returns it as is, so a table with no waiter set yields
     * null.
     */
    private WaiterModel waiter;

    /**
     * The list getters hand out the stored lists themselves, so a caller's edits change this
     * table, and each list stays null until set.
     */
    private List<UserModel> users;
    private List<PizzaModel.PizzaModel_> pizzas;
    private List<Payments> payments;
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public List<TableOrderedModel> getOrdered() {
        return ordered;
    }

    public void setOrdered(List<TableOrderedModel> ordered) {
        this.ordered = ordered;
    }

    public List<PizzaModel.PizzaModel_> getPizzas() {
        return pizzas;
    }

    public void setPizzas(List<PizzaModel.PizzaModel_> pizzas) {
        this.pizzas = pizzas;
    }

    public List<UserModel> getUsers() {
        return users;
    }

    public void setUsers(List<UserModel> users) {
        this.users = users;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public double getBill() {
        return bill;
    }

    public void setBill(double bill) {
        this.bill = bill;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public boolean isCalling_waiter() {
        return calling_waiter;
    }

    public void setCalling_waiter(boolean calling_waiter) {
        this.calling_waiter = calling_waiter;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public void setWaiter(WaiterModel waiter) {
        this.waiter = waiter;
    }

    public String getPayleven_id() {
        return payleven_id;
    }

    public void setPayleven_id(String payleven_id) {
        this.payleven_id = payleven_id;
    }

    public WaiterModel getWaiter() {
        return waiter;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Payments> getPayments() {
        return payments;
    }

    public void setPayments(List<Payments> payments) {
        this.payments = payments;
    }
}
