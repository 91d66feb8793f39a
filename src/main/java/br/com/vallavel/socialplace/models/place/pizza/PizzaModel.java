/*
 * Describes a pizza in two shapes. PizzaModel holds one chosen BordaModel, RecheioModel,
 * MassaModel and TamanhoModel as nested objects, while the static nested PizzaModel_ holds a flat
 * order line with the name, id and price of each part as separate fields plus quantity, status,
 * user and order data. PizzaModel_ also owns validateFields, which reads a MenuPizzaModel through
 * its doce filters and reports the first missing kind through the activity's error dialog.
 */
package br.com.vallavel.socialplace.models.place.pizza;

import br.com.vallavel.socialplace.activity.base.ActivityBase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PizzaModel implements Serializable {

	@SerializedName("borda")
	@Expose
	private BordaModel borda;
	@SerializedName("recheio")
	@Expose
	private RecheioModel recheio;
	@SerializedName("massa")
	@Expose
	private MassaModel massa;
	@SerializedName("tamanho")
	@Expose
	private TamanhoModel tamanho;

	public BordaModel getBorda() {
		return borda;
	}

	public void setBorda(BordaModel borda) {
		this.borda = borda;
	}

	public RecheioModel getRecheio() {
		return recheio;
	}

	public void setRecheio(RecheioModel recheio) {
		this.recheio = recheio;
	}

	public MassaModel getMassa() {
		return massa;
	}

	public void setMassa(MassaModel massa) {
		this.massa = massa;
	}

	public TamanhoModel getTamanho() {
		return tamanho;
	}

	public void setTamanho(TamanhoModel tamanho) {
		this.tamanho = tamanho;
	}

	public static class PizzaModel_ implements Serializable {
		@SerializedName("tamanho")
		@Expose
		private String tamanho;
		@SerializedName("recheio_price")
		@Expose
		private double recheioPrice;
		@SerializedName("tamanho_id")
		@Expose
		private String tamanhoId;
		@SerializedName("price")
		@Expose
		private double price;
		@SerializedName("massa_id")
		@Expose
		private String massaId;
		@SerializedName("recheio")
		@Expose
		private String recheio;
		@SerializedName("massa_price")
		@Expose
		private double massaPrice;
		@SerializedName("massa")
		@Expose
		private String massa;
		@SerializedName("borda")
		@Expose
		private String borda;
		/**
		 * Unlike the single borda_id and massa_id strings, recheio_id is a list, so one order line
		 * can name several recheio ids; it stays null until set or filled from JSON.
		 */
		@SerializedName("recheio_id")
		@Expose
		private List<String> recheioId = null;
		@SerializedName("borda_id")
		@Expose
		private String bordaId;
		@SerializedName("borda_price")
		@Expose
		private double bordaPrice;
		@SerializedName("quantity")
		@Expose
		private int quantity;
		@SerializedName("recheios")
		@Expose
		private int recheios;
		@SerializedName("username")
		@Expose
		private String username;
		@SerializedName("status")
		@Expose
		private int status;
		@SerializedName("created")
		@Expose
		private String created;
		@SerializedName("order_id")
		@Expose
		private String orderId;
		@SerializedName("user_id")
		@Expose
		private String userId;

		/**
		 * Returns true only when the menu exists and has at least one borda, one massa and one
		 * recheio whose doce flag equals doces; tamanhos is not checked. The checks run in that
		 * order and stop at the first failure, so at most one dialog is shown. For example, with
		 * doces true, a menu whose bordas and massas include doce entries but whose recheios are
		 * all non-doce passes the first two checks, gets an empty list from getRecheios(true),
		 * shows the doce pizza message and returns false. activity must be non-null whenever the
		 * menu is non-null, since any failing check calls it.
		 */
		public static boolean validateFields(ActivityBase activity, MenuPizzaModel menuPizzaModel, boolean doces) {

			// A null menu fails quietly: no dialog is shown, unlike the three checks below.
			if (menuPizzaModel == null) {
				return false;
			}

			// Each getX(doces) call builds a fresh list, so the check filters twice. It returns null
			// when the menu has no such list at all.
			if (menuPizzaModel.getBordas(doces) == null || menuPizzaModel.getBordas(doces).isEmpty()) {
				// The doces flag only picks which message text is shown; both branches return
				// false.
				if (doces) {
					activity.showDialogErro("Nenhuma borda DOCE cadastrada.");
				} else {
					activity.showDialogErro("Nenhuma BORDA cadastrada.");
				}
				return false;
			} else if (menuPizzaModel.getMassas(doces) == null || menuPizzaModel.getMassas(doces).isEmpty()) {
				if (doces) {
					activity.showDialogErro("Nenhuma massa DOCE cadastrada.");
				} else {
					activity.showDialogErro("Nenhuma MASSA cadastrada.");
				}
				return false;
			} else if (menuPizzaModel.getRecheios(doces) == null || menuPizzaModel.getRecheios(doces).isEmpty()) {
				if (doces) {
					activity.showDialogErro("Nenhuma pizza DOCE cadastrada.");
				} else {
					activity.showDialogErro("Nenhuma pizza cadastrada.");
				}
				return false;
			}

			return true;
		}

		public String getTamanho() {
			return tamanho;
		}

		public void setTamanho(String tamanho) {
			this.tamanho = tamanho;
		}

		public double getRecheioPrice() {
			return recheioPrice;
		}

		public void setRecheioPrice(double recheioPrice) {
			this.recheioPrice = recheioPrice;
		}

		public String getTamanhoId() {
			return tamanhoId;
		}

		public void setTamanhoId(String tamanhoId) {
			this.tamanhoId = tamanhoId;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public String getMassaId() {
			return massaId;
		}

		public void setMassaId(String massaId) {
			this.massaId = massaId;
		}

		public String getRecheio() {
			return recheio;
		}

		public void setRecheio(String recheio) {
			this.recheio = recheio;
		}

		public double getMassaPrice() {
			return massaPrice;
		}

		public void setMassaPrice(double massaPrice) {
			this.massaPrice = massaPrice;
		}

		public String getMassa() {
			return massa;
		}

		public void setMassa(String massa) {
			this.massa = massa;
		}

		public String getBorda() {
			return borda;
		}

		public void setBorda(String borda) {
			this.borda = borda;
		}

		public List<String> getRecheioId() {
			return recheioId;
		}

		public void setRecheioId(List<String> recheioId) {
			this.recheioId = recheioId;
		}

		public String getBordaId() {
			return bordaId;
		}

		public void setBordaId(String bordaId) {
			this.bordaId = bordaId;
		}

		public double getBordaPrice() {
			return bordaPrice;
		}

		public void setBordaPrice(double bordaPrice) {
			this.bordaPrice = bordaPrice;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public int getRecheios() {
			return recheios;
		}

		public void setRecheios(int recheios) {
			this.recheios = recheios;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

	}
}
