/*
 * Builds a place from its JSON text with org.json. It keeps the raw text in placeJSON and copies
 * the scalar fields, location, users, menu items and optional events into public fields. Every key
 * read except events is required. A missing key or an unreadable value throws from the
 * constructor, so no partly built Place is returned.
 */
package br.com.vallavel.socialplace.models.place;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Place {
    public String updated = "";
    public String created = "";
    public String photo = "";
    public String name = "";
    public double latitude = 200;
    public double longitude = 200;
    public String id = "";
    public String address = "";
    public String paylevenID = "";
    public List<PlaceUser> listOfUsers = new ArrayList<PlaceUser>();
    public List<PlaceMenu> listOfMenuItens = new ArrayList<PlaceMenu>();
    public List<PlaceEvent> listOfEvents = new ArrayList<PlaceEvent>();
    public String placeJSON;
    /**
     * Inner rather than static, so each instance needs an enclosing Place; the constructor creates
     * them through its implicit this.
     */
    public class PlaceEvent
    {
        public String name;
        public String description;
        public PlaceEvent(String name,String description)
        {
            this.name = name;
            this.description = description;
        }
    }
    public class PlaceMenu
    {
        public String photo = "";
        public String type = "";
        public String description = "";
        public PlaceMenu(String photo,String type,String description)
        {
            this.photo = photo;
            this.type = type;
            this.description = description;
        }
    }

    public Place(String placeJSON) throws Exception {
        this.placeJSON = placeJSON;
        JSONObject js = new JSONObject(placeJSON);
        updated = js.getString("updated");
        created = js.getString("created");
        photo = js.getString("photo");
        // The JSON key restaurantname fills the name field.
        name = js.getString("restaurantname");
        // Both coordinates come from the nested location object and replace the 200 defaults.
        latitude = js.getJSONObject("location").getDouble("lat");
        longitude = js.getJSONObject("location").getDouble("lng");
        id = js.getString("_id");
        address = js.getString("address");
        paylevenID = js.getString("payleven_id");
        JSONArray arrayOfUsers = js.getJSONArray("users");
        for(int i = 0; i < arrayOfUsers.length(); i++)
        {
            // Each user needs photo, user_id and name; the JSON user_id becomes PlaceUser.id.
            listOfUsers.add(new PlaceUser(arrayOfUsers.getJSONObject(i).getString("photo"),arrayOfUsers.getJSONObject(i).getString("user_id"), arrayOfUsers.getJSONObject(i).getString("name")));
        }

        JSONArray arrayOfMenus = js.getJSONArray("menu");
        for(int i = 0; i < arrayOfMenus.length(); i++)
        {
            listOfMenuItens.add(new PlaceMenu(arrayOfMenus.getJSONObject(i).getString("photo"),arrayOfMenus.getJSONObject(i).getString("type"),arrayOfMenus.getJSONObject(i).getString("description")));
        }

        // Events are optional; when the key is absent the list stays empty.
        if(js.has("events")) {
            JSONArray arrayOfEvents = js.getJSONArray("events");
            for (int i = 0; i < arrayOfEvents.length(); i++) {
                listOfEvents.add(new PlaceEvent(arrayOfEvents.getJSONObject(i).getString("name"),arrayOfEvents.getJSONObject(i).getString("description")));
            }
        }

    }
}
