/*
 * Plain holder for a push card: a size given as a String and an FbPushAlert. It is not
 * Serializable.
 */
package br.com.vallavel.socialplace.services.model;

public class FbPushCard {
    private String size;
    private FbPushAlert alert;

    public FbPushAlert getAlert() {
        return alert;
    }

    public void setAlert(FbPushAlert alert) {
        this.alert = alert;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
