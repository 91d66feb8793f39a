package br.com.vallavel.socialplace.interfaces;

/**
 * use the base class to add popups that have a checkbox
 * */
public abstract class EscolhaPopup{
    /**
     * Transient, so the checked state is never serialized and resets to false.
     */
    transient boolean spCheckBoxChecked = false;
    public void setSpCheckBoxChecked(boolean spCheckBoxChecked){
        this.spCheckBoxChecked = spCheckBoxChecked;
    }
    public boolean isSpCheckBoxChecked(){
        return spCheckBoxChecked;
    }

    public String getKey() {
        return null;
    }

    public String getValue() {
        return null;
    }
}
