/*
 * Serializable bundle of a support_link string, one PlaceModel as restaurant_data, and three
 * lists: districts as plain strings, CidadeLocal entries and UfLocal entries. Fields are
 * package-private without annotations, so their snake_case names act as the keys; every getter
 * returns the stored reference or null, and no list is created or copied here.
 */
package br.com.vallavel.socialplace.models.user;

import br.com.vallavel.socialplace.services.model.PlaceModel;

import java.io.Serializable;
import java.util.List;

public class PreLogin implements Serializable {

    String support_link;
    PlaceModel restaurant_data;
    List<String> district_list;
    List<CidadeLocal> cidade_list;
    List<UfLocal> uf_list;

    public String getSupport_link() {
        return support_link;
    }

    public void setSupport_link(String support_link) {
        this.support_link = support_link;
    }

    public PlaceModel getRestaurant_data() {
        return restaurant_data;
    }

    public void setRestaurant_data(PlaceModel restaurant_data) {
        this.restaurant_data = restaurant_data;
    }

    public List<String> getDistrict_list() {
        return district_list;
    }

    public void setDistrict_list(List<String> district_list) {
        this.district_list = district_list;
    }

    public List<CidadeLocal> getCidade_list() {
        return cidade_list;
    }

    public void setCidade_list(List<CidadeLocal> cidade_list) {
        this.cidade_list = cidade_list;
    }

    public List<UfLocal> getUf_list() {
        return uf_list;
    }

    public void setUf_list(List<UfLocal> uf_list) {
        this.uf_list = uf_list;
    }

}
