/*
 * Describes a tag chip and plugs it into the EscolhaPopup contract by returning tag_name from
 * getValue, so any list of choices shows the tag's name rather than its tag key or _id. The fields
 * photo, order and enabled are read-only here. Only selected is toggled by the screen, and it
 * starts false.
 */
package br.com.vallavel.socialplace.models.place;

import br.com.vallavel.socialplace.interfaces.EscolhaPopup;

/**
 * Tag chip of the places carousel and of the promotions filter; selected is client state.
 */
public class Carousel extends EscolhaPopup {
    private String _id;
    private String tag;
    private String tag_name;
    private String photo;
    private int order;
    private boolean enabled;
    private boolean selected;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getOrder() {
        return order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getValue() {
        return tag_name;
    }
}
