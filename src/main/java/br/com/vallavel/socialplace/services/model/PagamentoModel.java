/*
 * Holds the fields of one card payment as a mutable bean: card number, holder, expiry, cvv and
 * brand, plus table_id, payleven_id, the amount and a tip. Every field starts null, and each
 * setter stores its argument unchanged, so no check ties the fields together or validates their
 * format.
 */
package br.com.vallavel.socialplace.services.model;

public class PagamentoModel {

    private String cc_number;
    private String cc_holder;
    /**
     * cc_expiration is kept apart from cc_exp_month and cc_exp_year, and no setter derives one
     * form from the other, so a caller must fill whichever form the reader of this object expects.
     */
    private String cc_expiration;
    private String cc_cvv;
    private String cc_brand;
    private String table_id;
    private String payleven_id;
    private String cc_exp_month;
    private String cc_exp_year;
    /**
     * value and tip are boxed Double, so they stay null until set, and unboxing an unset one into
     * a double throws NullPointerException.
     */
    private Double value;
    private Double tip;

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

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getPayleven_id() {
        return payleven_id;
    }

    public void setPayleven_id(String payleven_id) {
        this.payleven_id = payleven_id;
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

    public String getCc_expiration() {
        return cc_expiration;
    }

    public void setCc_expiration(String cc_expiration) {
        this.cc_expiration = cc_expiration;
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

    public Double getTip() {
        return tip;
    }

    public void setTip(Double tip) {
        this.tip = tip;
    }
}
