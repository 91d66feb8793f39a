package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

/**
 * City choice of the promotions filter: key _id, shown nome.
 */
public class CidadeFiltro extends EscolhaPopup {
    private String _id;
    private String nome;

    @Override
    public String getKey() {
        return _id;
    }

    @Override
    public String getValue() {
        return nome;
    }
}
