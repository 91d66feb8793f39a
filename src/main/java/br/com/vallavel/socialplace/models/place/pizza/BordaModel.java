/*
 * Holds one borda option of the pizza menu as Gson maps it: name text, price, the "_id" key as id,
 * a doce flag and a selected flag, each behind a plain getter and setter. MenuPizzaModel splits
 * its bordas list by isDoce, and PizzaModel keeps one chosen entry; being Serializable lets the
 * whole object travel intact.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import br.com.vallavel.socialplace.adapter.listadapter.PizzaHeaderModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BordaModel extends PizzaHeaderModel implements Serializable {

	@SerializedName("borda")
	@Expose
	private String borda;
	@SerializedName("price")
	@Expose
	private double price;
	@SerializedName("_id")
	@Expose
	private String id;
	@SerializedName("doce")
	@Expose
	private boolean doce;
	@SerializedName("selected")
	@Expose
	private boolean selected;

	public String getBorda() {
		return borda;
	}

	public void setBorda(String borda) {
		this.borda = borda;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isDoce() {
		return doce;
	}

	public void setDoce(boolean doce) {
		this.doce = doce;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
