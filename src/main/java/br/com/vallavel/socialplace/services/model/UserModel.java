/*
 * Holds one user: three separate identifier strings (_id, id, user_id), username, name, photo, a
 * double value, and the allow_order, blockUser and profile_enabled flags, all false until set. The
 * class never falls back from one identifier to another, so a caller must read the one its source
 * fills. Only allow_order can be changed here.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * A user as listed in places, tables, orders and favourites.
 */
public class UserModel implements Serializable {
    private String _id;
    private String id;
    private String user_id;
    private String username;
    private String name;
    private String photo;
    private double value;
    private boolean allow_order;
    private boolean blockUser;
    private boolean profile_enabled;

    public String get_id() {
        return _id;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public double getValue() {
        return value;
    }

    public boolean isAllow_order() {
        return allow_order;
    }

    public void setAllow_order(boolean allow_order) {
        this.allow_order = allow_order;
    }

    public boolean isBlockUser() {
        return blockUser;
    }

    public boolean isProfile_enabled() {
        return profile_enabled;
    }
}
