/*
 * Holds one saved address with its ids, parts, timestamps and flags, and builds display strings
 * from those parts. Each formatter appends parts in a fixed order and uses TextUtils.isEmpty to
 * drop any null or empty part together with its separator. Nothing is trimmed, so when the first
 * part is missing the next one's separator still leads the result. verificaCamposObrigatorios
 * requires district, street, state and city, which leaves number, complement and CEP optional.
 */
package br.com.vallavel.socialplace.models.user;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Serializable, so a non-null AddressLocation must be serializable too when the object is written.
 */
public class UserAddress implements Serializable {

	private String address_id;
	private String user_id;

	private String address_number;
	private String address;
	private String address_cmplt;
	private String address_state;
	private String address_street;
	private String address_city;
	private String address_district;
	private String address_cep;
	private String created;
	private String updated;

	/**
	 * This flag, address_default and address_current_selected are only stored and returned here.
	 * No method in this class reads them.
	 */
	private boolean remove;
	private boolean address_default;
	private boolean address_current_selected;

	private AddressLocation address_location;

	public boolean isAddress_current_selected() {
		return address_current_selected;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setAddress_current_selected(boolean address_current_selected) {
		this.address_current_selected = address_current_selected;
	}

	public boolean isAddress_default() {
		return address_default;
	}

	public void setAddress_default(boolean address_default) {
		this.address_default = address_default;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAddress_number() {
		return address_number;
	}

	public void setAddress_number(String address_number) {
		this.address_number = address_number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress_cmplt() {
		return address_cmplt;
	}

	public void setAddress_cmplt(String address_cmplt) {
		this.address_cmplt = address_cmplt;
	}

	public String getAddress_state() {
		return address_state;
	}

	public void setAddress_state(String address_state) {
		this.address_state = address_state;
	}

	public String getAddress_street() {
		return address_street;
	}

	public void setAddress_street(String address_street) {
		this.address_street = address_street;
	}

	public String getAddress_city() {
		return address_city;
	}

	public void setAddress_city(String address_city) {
		this.address_city = address_city;
	}

	public String getAddress_district() {
		return address_district;
	}

	public void setAddress_district(String address_district) {
		this.address_district = address_district;
	}

	public String getAddress_cep() {
		return address_cep;
	}

	public void setAddress_cep(String address_cep) {
		this.address_cep = address_cep;
	}

	public AddressLocation getAddress_location() {
		return address_location;
	}

	public void setAddress_location(AddressLocation address_location) {
		this.address_location = address_location;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	/**
	 * Order is street, " " number, " - " district, ", " city. For example, street "Rua A", number
	 * "10", empty district and city "X" gives "Rua A 10, X". With an empty street and district
	 * "Centro", the result starts " - Centro".
	 */
	public String getEnderecoReduzidoFormatado() {
		String result = "";
		result += TextUtils.isEmpty(getAddress_street()) ? "" : getAddress_street();
		result += TextUtils.isEmpty(getAddress_number()) ? "" : " " + getAddress_number();
		result += TextUtils.isEmpty(getAddress_district()) ? "" : " - " + getAddress_district();
		result += TextUtils.isEmpty(getAddress_city()) ? "" : ", " + getAddress_city();
		return result;
	}

	/**
	 * Same as getEnderecoReduzidoFormatado without the number, so "Rua A", "Centro" and "X" give
	 * "Rua A - Centro, X".
	 */
	public String getEnderecoReduzidoSemNumero() {
		String result = "";
		result += TextUtils.isEmpty(getAddress_street()) ? "" : getAddress_street();
		result += TextUtils.isEmpty(getAddress_district()) ? "" : " - " + getAddress_district();
		result += TextUtils.isEmpty(getAddress_city()) ? "" : ", " + getAddress_city();
		return result;
	}

	/**
	 * Keeps only street and district, so "Rua A" and "Centro" give "Rua A - Centro", and a lone
	 * district gives " - Centro".
	 */
	public String getEnderecoMaisReduzido() {
		String result = "";
		result += TextUtils.isEmpty(getAddress_street()) ? "" : getAddress_street();
		result += TextUtils.isEmpty(getAddress_district()) ? "" : " - " + getAddress_district();
		return result;
	}

	/**
	 * Puts district first, then " - " city, so "Centro" and "X" give "Centro - X", and a missing
	 * district leaves " - X".
	 */
	public String getCidadeEBairro() {
		String result = "";
		result += TextUtils.isEmpty(getAddress_district()) ? "" : getAddress_district();
		result += TextUtils.isEmpty(getAddress_city()) ? "" : " - " + getAddress_city();
		return result;
	}

	/**
	 * Appends all seven parts in the order street, number, district, city, state, complement, CEP.
	 * For example, "Rua A", "10", "Centro", "X", "SP", "Ap 2" and "00000-000" give "Rua A 10 -
	 * Centro, X - SP, Ap 2 - 00000-000".
	 */
	public String getEnderecoCompleto() {
		String result = "";
		result += TextUtils.isEmpty(getAddress_street()) ? "" : getAddress_street();
		result += TextUtils.isEmpty(getAddress_number()) ? "" : " " + getAddress_number();
		result += TextUtils.isEmpty(getAddress_district()) ? "" : " - " + getAddress_district();
		result += TextUtils.isEmpty(getAddress_city()) ? "" : ", " + getAddress_city();
		result += TextUtils.isEmpty(getAddress_state()) ? "" : " - " + getAddress_state();
		result += TextUtils.isEmpty(getAddress_cmplt()) ? "" : ", " + getAddress_cmplt();
		result += TextUtils.isEmpty(getAddress_cep()) ? "" : " - " + getAddress_cep();
		return result;
	}
	/**
	 * Matches getEnderecoCompleto step for step except for the final CEP part, so a change to one
	 * should be mirrored in the other.
	 */
	public String getEnderecoCompletoSemCEP() {
		String result = "";
		result += TextUtils.isEmpty(getAddress_street()) ? "" : getAddress_street();
		result += TextUtils.isEmpty(getAddress_number()) ? "" : " " + getAddress_number();
		result += TextUtils.isEmpty(getAddress_district()) ? "" : " - " + getAddress_district();
		result += TextUtils.isEmpty(getAddress_city()) ? "" : ", " + getAddress_city();
		result += TextUtils.isEmpty(getAddress_state()) ? "" : " - " + getAddress_state();
		result += TextUtils.isEmpty(getAddress_cmplt()) ? "" : ", " + getAddress_cmplt();
		return result;
	}

	/**
	 * Null-safe, because a null address returns false before any getter runs. Strings holding only
	 * spaces count as filled, since only null and length zero fail. For example, district
	 * "Centro", street "Rua A", state "SP" and city "" returns false.
	 */
	public static boolean verificaCamposObrigatorios(UserAddress address) {
		return address != null
				&& address.getAddress_district() != null
				&& !address.getAddress_district().isEmpty()
				&& address.getAddress_street() != null
				&& !address.getAddress_street().isEmpty()
				&& address.getAddress_state() != null
				&& !address.getAddress_state().isEmpty()
				&& address.getAddress_city() != null
				&& !address.getAddress_city().isEmpty();
	}
}
