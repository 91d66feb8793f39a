/*
 * Holds the payment details for one order. These are the payment type, card brand, number, holder,
 * expiry month and year and security code, the order id, two int options and a change amount.
 * Every member is a plain getter or setter, and no field is validated here.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

public class OrderDeliveryPaymentModel implements Serializable {

    /**
     * 0 until set; no code mapping or range check happens in this class.
     */
    private int payment_type;
    private String cc_brand;
    private String cc_number;
    private String cc_holder;
    /**
     * Expiry month and year are Strings, so a leading zero in a value such as "05" is kept as
     * given.
     */
    private String cc_exp_month;
    private String cc_exp_year;
    private String cc_cvv;
    private String order_id;
    /**
     * Starts at 1 while pay_bill starts at 0; both are plain ints with no range check.
     */
    private int safe = 1;
    private int pay_bill;
    /**
     * A double, 0.0 until set; nothing here relates it to any order total.
     */
    private double change;

    public int getSafe() {
        return safe;
    }

    public void setSafe(int safe) {
        this.safe = safe;
    }

    public int getPay_bill() {
        return pay_bill;
    }

    public void setPay_bill(int pay_bill) {
        this.pay_bill = pay_bill;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public String getCc_number() {
        return cc_number;
    }

    public void setCc_number(String cc_number) {
        this.cc_number = cc_number;
    }

    public String getCc_holder() {
        return cc_holder;
    }

    public void setCc_holder(String cc_holder) {
        this.cc_holder = cc_holder;
    }

    public String getCc_cvv() {
        return cc_cvv;
    }

    public void setCc_cvv(String cc_cvv) {
        this.cc_cvv = cc_cvv;
    }

    public String getCc_brand() {
        return cc_brand;
    }

    public void setCc_brand(String cc_brand) {
        this.cc_brand = cc_brand;
    }

    public String getCc_exp_month() {
        return cc_exp_month;
    }

    public void setCc_exp_month(String cc_exp_month) {
        this.cc_exp_month = cc_exp_month;
    }

    public String getCc_exp_year() {
        return cc_exp_year;
    }

    public void setCc_exp_year(String cc_exp_year) {
        this.cc_exp_year = cc_exp_year;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }


}
