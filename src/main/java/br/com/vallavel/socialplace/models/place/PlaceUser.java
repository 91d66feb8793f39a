/*
 * Serializable user entry with public photo, id and name fields, filled by the constructor in that
 * argument order.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;

public class PlaceUser implements Serializable
{
    public String photo = "";
    public String id = "";
    public String name = "";
    public PlaceUser(String photo,String id, String name)
    {
        this.photo = photo;
        this.id = id;
        this.name = name;
    }
}
