/*
 * Holds a drawable id and a title that only the constructor sets, since the class has no setters,
 * and the getters return both unchanged.
 */
package br.com.vallavel.socialplace.models;

import java.io.Serializable;

/**
 * One tutorial page: background drawable and page title.
 */
public class PaginaTutorial implements Serializable {
    private int imgResource;
    private String title;

    public int getImgResource() {
        return imgResource;
    }

    public String getTitle() {
        return title;
    }

    public PaginaTutorial(int imgResource, String title) {
        this.imgResource = imgResource;
        this.title = title;
    }
}
