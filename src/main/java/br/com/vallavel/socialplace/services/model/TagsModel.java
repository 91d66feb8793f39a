/*
 * Carries two string lists, card_brands and search_tags, each stored and returned as the same list
 * object and null until set.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

public class TagsModel implements Serializable {
    private List<String> card_brands;
    private List<String> search_tags;

    public List<String> getCard_brands() {
        return card_brands;
    }

    public void setCard_brands(List<String> card_brands) {
        this.card_brands = card_brands;
    }

    public List<String> getSearch_tags() {
        return search_tags;
    }

    public void setSearch_tags(List<String> search_tags) {
        this.search_tags = search_tags;
    }
}
