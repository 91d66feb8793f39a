package br.com.vallavel.socialplace.models.place.pizza;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pizza menu for a place, with one list per component. Each list is null when its key is absent
 * from the JSON.
 */
public class MenuPizzaModel implements Serializable {


	@SerializedName("bordas")
	@Expose
	private List<BordaModel> bordas = null;
	@SerializedName("recheios")
	@Expose
	private List<RecheioModel> recheios = null;
	@SerializedName("massas")
	@Expose
	private List<MassaModel> massas = null;
	@SerializedName("tamanhos")
	@Expose
	private List<TamanhoModel> tamanhos = null;

	public List<BordaModel> getBordas() {
		return bordas;
	}

	public void setBordas(List<BordaModel> bordas) {
		this.bordas = bordas;
	}

	public List<RecheioModel> getRecheios() {
		return recheios;
	}

	public void setRecheios(List<RecheioModel> recheios) {
		this.recheios = recheios;
	}

	public List<MassaModel> getMassas() {
		return massas;
	}

	public void setMassas(List<MassaModel> massas) {
		this.massas = massas;
	}

	public List<TamanhoModel> getTamanhos() {
		return tamanhos;
	}

	public void setTamanhos(List<TamanhoModel> tamanhos) {
		this.tamanhos = tamanhos;
	}

	/**
	 * Returns a new list of the edges whose doce flag equals the argument, or null if bordas was
	 * never set.
	 */
	public List<BordaModel> getBordas(boolean doces) {
		if (bordas == null) {
			return null;
		}

		List<BordaModel> list = new ArrayList<>();

		for (BordaModel b : bordas) {
			if (b.isDoce() == doces) {
				list.add(b);
			}
		}

		return list;
	}

	/**
	 * Same filter as getBordas(boolean) but for massas, and it also returns null if massas is null.
	 */
	public List<MassaModel> getMassas(boolean doces) {
		if (massas == null) {
			return null;
		}
		List<MassaModel> list = new ArrayList<>();

		for (MassaModel m : massas) {
			if (m.isDoce() == doces) {
				list.add(m);
			}
		}

		return list;
	}

	/**
	 * Same filter for recheios, null if recheios is null. An empty result means no filling of the
	 * requested kind exists.
	 */
	public List<RecheioModel> getRecheios(boolean doces) {
		if (recheios == null) {
			return null;
		}
		List<RecheioModel> list = new ArrayList<>();

		for (RecheioModel r : recheios) {
			if (r.isDoce() == doces) {
				list.add(r);
			}
		}

		return list;
	}

}
