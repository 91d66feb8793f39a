/*
 * Holds one recheio option: its id from the "_id" key, its text and ingredientes, the doce and
 * selected flags, and a list of PrecoModel prices. Each PrecoModel pairs a full price and a
 * preco_metade price with a tamanho_id, so a price belongs to a size through that id; the class
 * itself does no lookup.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import br.com.vallavel.socialplace.adapter.listadapter.PizzaHeaderModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecheioModel extends PizzaHeaderModel implements Serializable {

	@SerializedName("ingredientes")
	@Expose
	private String ingredientes;
	@SerializedName("_id")
	@Expose
	private String id;
	@SerializedName("recheio")
	@Expose
	private String recheio;
	@SerializedName("precos")
	@Expose
	private List<PrecoModel> precos;
	@SerializedName("doce")
	@Expose
	private boolean doce;
	@SerializedName("selected")
	@Expose
	private boolean selected;

	public String getIngredientes() {
		return ingredientes;
	}

	public void setIngredientes(String ingredientes) {
		this.ingredientes = ingredientes;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecheio() {
		return recheio;
	}

	public void setRecheio(String recheio) {
		this.recheio = recheio;
	}

	public List<PrecoModel> getPrecos() {
		return precos;
	}

	public void setPrecos(List<PrecoModel> precos) {
		this.precos = precos;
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

	/**
	 * Non-static inner class, so each instance holds a hidden reference to its enclosing
	 * RecheioModel, and Java serialization of a PrecoModel also writes that RecheioModel.
	 */
	public class PrecoModel implements Serializable {

		@SerializedName("preco")
		@Expose
		private double preco;

		/**
		 * preco_metade is kept apart from preco; no method here derives one from the other.
		 */
		@SerializedName("preco_metade")
		@Expose
		private double precoMetade;

		@SerializedName("tamanho_id")
		@Expose
		private String tamanhoId;

		public double getPreco() {
			return preco;
		}

		public void setPreco(double preco) {
			this.preco = preco;
		}

		public String getTamanhoId() {
			return tamanhoId;
		}

		public void setTamanhoId(String tamanhoId) {
			this.tamanhoId = tamanhoId;
		}

		public double getPrecoMetade() {
			return precoMetade;
		}

		public void setPrecoMetade(double precoMetade) {
			this.precoMetade = precoMetade;
		}
	}

}
