package br.com.vallavel.socialplace.models.place.pizza;

/**
 * Pizza dough option: a BordaModel (id, price, doce, selected) named by massa.
 */
public class MassaModel extends BordaModel {
	private String massa;

	public String getMassa() {
		return massa;
	}
}
