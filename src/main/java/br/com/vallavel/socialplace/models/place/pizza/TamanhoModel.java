package br.com.vallavel.socialplace.models.place.pizza;

import java.io.Serializable;

/**
 * Pizza size; recheios is how many flavours it takes.
 */
public class TamanhoModel implements Serializable {
	private String _id;
	private String tamanho;
	private int recheios;
	private boolean doce;

	public String getId() {
		return _id;
	}

	public String getTamanho() {
		return tamanho;
	}

	public int getRecheios() {
		return recheios;
	}

	public boolean isDoce() {
		return doce;
	}
}
