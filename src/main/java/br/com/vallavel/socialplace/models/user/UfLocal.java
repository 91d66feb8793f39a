package br.com.vallavel.socialplace.models.user;

/**
 * State option: a CidadeLocal with its sigla.
 */
public class UfLocal extends CidadeLocal {
    private String sigla;

    public String getSigla() {
        return sigla;
    }
}
