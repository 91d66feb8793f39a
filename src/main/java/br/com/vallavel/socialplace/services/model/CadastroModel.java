/*
 * Gathers the sign-up or profile fields through setters before the object is sent. Only password
 * and phone can be read back, and any field never set stays null.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.user.UserAddress;

import java.util.List;

/**
 * Sign-up and profile update request body.
 */
public class CadastroModel {
    private String username;
    private String password;
    private String email;
    private String phone;
    private String cpf;
    /**
     * setAddress_list stores the caller's list reference, so later edits to that list change what
     * this object holds.
     */
    private List<UserAddress> address_list;
    private String social_id;
    private String photo;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setAddress_list(List<UserAddress> address_list) {
        this.address_list = address_list;
    }

    public void setSocial_id(String social_id) {
        this.social_id = social_id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
