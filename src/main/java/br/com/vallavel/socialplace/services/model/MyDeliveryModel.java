/*
 * Holds one placed order with its ids and how it is served (delivery address, pickup place or
 * table). It also holds payment, the items (products, pizzas and coupons), money totals, status
 * and timestamps, plus user and restaurant details. Nearly every member is a plain getter or
 * setter over one field. The exceptions, isDeliveryBooking and isPickUpBooking, work out the kind
 * of booking from which of address and pickupplace is non-null. Code that fills this object must
 * therefore leave the unused one null. Totals are stored as given; nothing here sums the items or
 * checks that total matches its parts.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

import java.io.Serializable;
import java.util.List;

public class MyDeliveryModel implements Serializable {

    /**
     * idseq is an int while _id below is a String; they are separate fields, set independently.
     */
    private int idseq;
	private String comanda;
    /**
     * Plain int code, 0 until set, with no range check here.
     */
    private int delivery_type;
    /**
     * table and tablename are separate strings; nothing here keeps them in step.
     */
    private String table;
    private String tablename;
    private String type;
    /**
     * delivery_time is an int, separate from the deliveryTime field below, which holds a
     * DeliveryTime object; setting one does not touch the other.
     */
    private int delivery_time;
    private String address;
    private String pickupplace;
    private String payment_type;
    private boolean payed;
    /**
     * These lists default to null, not empty, so callers of getPizzas, getProducts and getCupons
     * must check for null.
     */
    private List<PizzaModel.PizzaModel_> pizzas;
    private List<ProductsModel> products;
    /**
     * Each CouponModel carries its own values; the list is stored as given, without a copy.
     */
    private List<CouponModel> cupons;
    private String restaurantname;
    /**
     * total, pizzas_total, product_total, delivery_fee and total_payable are each set on their
     * own. For example total could hold 50.0 while pizzas_total holds 30.0 and product_total 15.0,
     * since nothing here adds them up.
     */
    private double total;
    private double pizzas_total;
    private double product_total;
    /**
     * delivered and payed are separate flags, both false until set; nothing here ties them to
     * status.
     */
    private boolean delivered;
    private int status;
    /**
     * elapsed, created and updated are Strings stored as given; no time parsing happens here.
     */
    private String elapsed;
    private String created;
    private String restaurant;
    private String _id;
    private double delivery_fee;
    /**
     * Full user object, set independently of other contact data such as phone.
     */
    private UserModel user;
    private String updated;
    private DeliveryDate deliveryDate;
    private DeliveryTime deliveryTime;
    private String obs;
    private String card_brand;
    private double total_payable;
    private String phone;
    private String restaurant_phone;
    private String senha;
    
    /**
     * These two fields have package access, unlike the rest, so classes in the same package can
     * read them without the getters.
     */
    String cancel_obs;
    String reason_cancel;
	private String dateString;
	
	
    public String getCancel_obs() {
		return cancel_obs;
	}

	public void setCancel_obs(String cancel_obs) {
		this.cancel_obs = cancel_obs;
	}

	public String getReason_cancel() {
		return reason_cancel;
	}

	public void setReason_cancel(String reason_cancel) {
		this.reason_cancel = reason_cancel;
	}

	public double getPizzas_total() {
        return pizzas_total;
    }

    public void setPizzas_total(double pizzas_total) {
        this.pizzas_total = pizzas_total;
    }

    public double getProduct_total() {
        return product_total;
    }

    public void setProduct_total(double product_total) {
        this.product_total = product_total;
    }

    public int getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(int delivery_time) {
        this.delivery_time = delivery_time;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }
    
    public int getIdseq() {
        return idseq;
    }

    public void setIdseq(int idseq) {
        this.idseq = idseq;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public String getElapsed() {
        return elapsed;
    }

    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public double getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(double delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public boolean isPayed() {
        return payed;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }

    public String getRestaurantname() {
        return restaurantname;
    }

    public void setRestaurantname(String restaurantname) {
        this.restaurantname = restaurantname;
    }

    public List<ProductsModel> getProducts() {
        return products;
    }

    public void setProducts(List<ProductsModel> products) {
        this.products = products;
    }

    public List<PizzaModel.PizzaModel_> getPizzas() {
        return pizzas;
    }

    public void setPizzas(List<PizzaModel.PizzaModel_> pizzas) {
        this.pizzas = pizzas;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public List<CouponModel> getCupons() {
        return cupons;
    }

    public void setCupons(List<CouponModel> cupons) {
        this.cupons = cupons;
    }

    public int getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(int delivery_type) {
        this.delivery_type = delivery_type;
    }

    /**
     * True whenever address is non-null, even if it is empty; for example an address of "" still
     * counts as a delivery booking.
     */
    public boolean isDeliveryBooking() {
        return address != null;
    }

    /**
     * True whenever pickupplace is non-null. It is checked apart from address, so if both are set,
     * both this and isDeliveryBooking return true.
     */
    public boolean isPickUpBooking() {
        return pickupplace != null;
    }

    public String getPickupplace() {
        return pickupplace;
    }

    public void setPickupplace(String pickupplace) {
        this.pickupplace = pickupplace;
    }

    public DeliveryDate getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(DeliveryDate deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public DeliveryTime getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(DeliveryTime deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String getCard_brand() {
        return card_brand;
    }

    public void setCard_brand(String card_brand) {
        this.card_brand = card_brand;
    }

    public double getTotal_payable() {
        return total_payable;
    }

    public void setTotal_payable(double total_payable) {
        this.total_payable = total_payable;
    }

    public String getRestaurant_phone() {
        return restaurant_phone;
    }

    public void setRestaurant_phone(String restaurant_phone) {
        this.restaurant_phone = restaurant_phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
