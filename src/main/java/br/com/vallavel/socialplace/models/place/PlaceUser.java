package br.com.vallavel.socialplace.models.place;

/**
 * User linked to a place or table; id comes from the JSON "user_id".
 */
public class PlaceUser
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
