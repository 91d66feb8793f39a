/*
 * Wraps a district name so it can be offered as an EscolhaPopup choice; getValue returns null
 * until setNome is called.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

/**
 * District choice of the promotions filter.
 */
public class BairroFiltro extends EscolhaPopup {
    private String nome;

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public String getValue() {
        return nome;
    }
}
