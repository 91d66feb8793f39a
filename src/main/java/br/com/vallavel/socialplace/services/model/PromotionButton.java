/*
 * Read-only button description: whether it is enabled, its label text, an action string and a link
 * string; with no setters, each keeps the value the object was created with.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A button of the in-app push popup.
 */
public class PromotionButton implements Serializable {
    private boolean enabled;
    private String text;
    private String action;
    private String link;

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }

    public String getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }
}
