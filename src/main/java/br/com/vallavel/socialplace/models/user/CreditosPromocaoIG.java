/*
 * Groups a cupom with a list of CreditoIG entries and three totals: total_cash as a double, qtd
 * and total_credits as ints. It has no @SerializedName annotations and is not Serializable, so the
 * snake_case field names are the keys for name-based mapping, and nothing here checks that the
 * totals match the list.
 */
package br.com.vallavel.socialplace.models.user;

import java.util.List;

public class CreditosPromocaoIG {
    double total_cash;
    String cupom;
    List<CreditoIG> credits;
    int qtd;
    int total_credits;

    public double getTotal_cash() {
        return total_cash;
    }

    public void setTotal_cash(double total_cash) {
        this.total_cash = total_cash;
    }

    public String getCupom() {
        return cupom;
    }

    public void setCupom(String cupom) {
        this.cupom = cupom;
    }

    public List<CreditoIG> getCredits() {
        return credits;
    }

    public void setCredits(List<CreditoIG> credits) {
        this.credits = credits;
    }

    public int getQtd() {
        return qtd;
    }

    public void setQtd(int qtd) {
        this.qtd = qtd;
    }

    public int getTotal_credits() {
        return total_credits;
    }

    public void setTotal_credits(int total_credits) {
        this.total_credits = total_credits;
    }
}
