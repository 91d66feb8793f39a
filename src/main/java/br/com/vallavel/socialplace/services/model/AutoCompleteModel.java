/*
 * Mirrors the postal-code lookup reply using the service's own key names (cep, logradouro,
 * localidade, uf, bairro) and offers read-only getters. Fields missing from a reply stay null.
 */
package br.com.vallavel.socialplace.services.model;

/**
 * ViaCEP address lookup answer.
 */
public class AutoCompleteModel {
    private String cep;
    private String logradouro;
    private String localidade;
    private String uf;
    private String bairro;

    public String getCep() {
        return cep;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public String getLocalidade() {
        return localidade;
    }

    public String getUf() {
        return uf;
    }

    public String getBairro() {
        return bairro;
    }
}
