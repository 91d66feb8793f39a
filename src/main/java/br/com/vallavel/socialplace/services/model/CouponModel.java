/*
 * Holds one coupon: its code and id, an amount, an end date kept as a String, a share link and a
 * total after discount.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

public class CouponModel implements Serializable {

    private String code;
    private String cupom_id;
    /**
     * Both money fields default to 0.0 until set; nothing here derives totalComDesconto from
     * valor.
     */
    private double valor;
    /**
     * Kept as raw text, and no date parsing or format check happens here.
     */
    private String dataFim;
    private String urlCompartilhamento;
    private double totalComDesconto;

    public double getTotalComDesconto() {
        return totalComDesconto;
    }

    public void setTotalComDesconto(double totalComDesconto) {
        this.totalComDesconto = totalComDesconto;
    }

    public String getUrlCompartilhamento() {
        return urlCompartilhamento;
    }

    public void setUrlCompartilhamento(String urlCompartilhamento) {
        this.urlCompartilhamento = urlCompartilhamento;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCupom_id() {
        return cupom_id;
    }

    public void setCupom_id(String cupom_id) {
        this.cupom_id = cupom_id;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getDataFim() {
        return dataFim;
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim;
    }

}
