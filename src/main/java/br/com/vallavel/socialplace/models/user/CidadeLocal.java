/*
 * Serializable pair of an _id and a nome for one cidade entry, used as the element type of
 * PreLogin's cidade_list.
 */
package br.com.vallavel.socialplace.models.user;

import java.io.Serializable;

public class CidadeLocal implements Serializable{

    private String _id;
    private String nome;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

}
