/*
 * Groups four public, mutable string fields describing a place, all set once by the constructor
 * and read directly, with no checks.
 */
package br.com.vallavel.socialplace.models.user;

public class UserPlace {
    public String id;
    public String card_brands;
    public String name;
    public String address;


    public UserPlace(String id, String card_brands, String name, String address)
    {
        this.id = id;
        this.card_brands = card_brands;
        this.name = name;
        this.address = address;
    }
}
