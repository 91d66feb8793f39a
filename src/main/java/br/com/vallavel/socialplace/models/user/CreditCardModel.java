/*
 * Holds a card's brand, expiry and holder name with getters and setters. The number can be set and
 * read in memory but is marked transient, so Java serialization leaves it out, as do JSON
 * serializers that skip transient fields.
 */
package br.com.vallavel.socialplace.models.user;

/**
 * Last card used, kept on the device as JSON without its number.
 */
public class CreditCardModel {
    private String bandeira;
    private String dataVencimento;
    private String nomeTitular;
    /**
     * After a round trip through such a serializer, this field comes back null.
     */
    private transient String numeroCartao;

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public String getNomeTitular() {
        return nomeTitular;
    }

    public void setNomeTitular(String nomeTitular) {
        this.nomeTitular = nomeTitular;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }
}
