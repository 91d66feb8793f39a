/*
 * Builds a Serializable table from its JSON text with org.json. It copies the ids, timestamps,
 * name and bill, then turns the ordered items into TableOrder objects and the users into PlaceUser
 * objects. Every key but payleven_id is required, and a missing one throws from the constructor.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Table implements Serializable{
    public String updated,ordered,restaurantID,created,ID,tableName;
    public List<TableOrder> listOfOrders = new ArrayList<TableOrder>();
    public List<PlaceUser> listOfUsers = new ArrayList<PlaceUser>();
    public double bill = 0;

    public String paylevenId = "";


    public Table(String tableJSON) throws Exception {
        JSONObject js = new JSONObject(tableJSON);
        updated = js.getString("updated");
        // The ordered key is read here as a string and read again below as the array of orders.
        ordered = js.getString("ordered");
        restaurantID = js.getString("restaurant");
        created = js.getString("created");
        tableName = js.getString("tablename");
        ID = js.getString("_id");
        bill = js.getDouble("bill");
        // Optional; paylevenId stays empty when the key is absent.
        if(js.has("payleven_id"))
            paylevenId = js.getString("payleven_id");

        JSONArray orders = js.getJSONArray("ordered");
        for(int i = 0; i < orders.length(); i++)
        {
            // Each order gets an empty ID; only name, price and quantity come from the JSON.
            listOfOrders.add(new TableOrder("",orders.getJSONObject(i).getString("name"),orders.getJSONObject(i).getDouble("price"),orders.getJSONObject(i).getInt("quantity")));
        }
        JSONArray arrayOfUsers = js.getJSONArray("users");
        for(int i = 0; i < arrayOfUsers.length(); i++)
        {
            listOfUsers.add(new PlaceUser(arrayOfUsers.getJSONObject(i).getString("photo"),arrayOfUsers.getJSONObject(i).getString("user_id"), arrayOfUsers.getJSONObject(i).getString("name")));
        }

    }
}
