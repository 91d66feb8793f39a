/*
 * Builds an order request from the delivery state held in SocialPlaceApp's global context.
 * createOrderDelivery fills a new instance in this order: restaurant id, comanda and delivery
 * type, and promotion guide id. It then adds products, pizzas and observations through three
 * private helpers, and the coupon last. createListProductsOrder must run before
 * createListPizzasOrder, because it may restore the global order list from
 * ActivityPagarContaDelivery.listOderAux, and the pizza helper reads that list afterwards. The
 * rest, including the nested ProductsDeliveryModel for one product line, is plain getters and
 * setters.
 */
package br.com.vallavel.socialplace.services.model;

import android.text.TextUtils;

import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDeliveryModel implements Serializable {

    private String restaurant_id;
    private String address;
    private String address_id;
    private double user_lat;
    private double user_lng;
    /**
     * createOrderDelivery sets this to 2 when the global comanda is non-empty and to 1 otherwise;
     * other callers may set any int.
     */
    private int delivery_type;
    private List<ProductsDeliveryModel> products;
    private List<PizzaModel.PizzaModel_> pizzas;
    private String cupom;
    /**
     * deliveryagenda_id, deliveryagenda_date, pickupplace and show_error have package access,
     * unlike the other fields.
     */
    String deliveryagenda_id;
    String deliveryagenda_date;
    private String comanda;
    private List<DeliveryModel.ObservacaoModel> observacao;
    private AppInfo app_info;
    String pickupplace;
    private String socialplaceprime_id;
    private String promoguide_id;
    private String promoguideconsumed_id;
    private boolean socialplaceprime;
    /**
     * Starts true, unlike the other booleans here, which start false.
     */
    boolean show_error = true;

    public AppInfo getApp_info() {
        return app_info;
    }

    public void setApp_info(AppInfo app_info) {
        this.app_info = app_info;
    }

    public String getSocialplaceprime_id() {
        return socialplaceprime_id;
    }

    public void setSocialplaceprime_id(String socialplaceprime_id) {
        this.socialplaceprime_id = socialplaceprime_id;
    }

    public boolean isSocialplaceprime() {
        return socialplaceprime;
    }

    public void setSocialplaceprime(boolean socialplaceprime) {
        this.socialplaceprime = socialplaceprime;
    }

    public String getPromoguide_id() {
        return promoguide_id;
    }

    public void setPromoguide_id(String promoguide_id) {
        this.promoguide_id = promoguide_id;
    }

    public String getPromoguideconsumed_id() {
        return promoguideconsumed_id;
    }

    public void setPromoguideconsumed_id(String promoguideconsumed_id) {
        this.promoguideconsumed_id = promoguideconsumed_id;
    }

    public boolean isShow_error() {
        return show_error;
    }

    public void setShow_error(boolean show_error) {
        this.show_error = show_error;
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getCupom() {
        return cupom;
    }

    public void setCupom(String cupom) {
        this.cupom = cupom;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public List<ProductsDeliveryModel> getProducts() {
        return products;
    }

    public void setProducts(List<ProductsDeliveryModel> products) {
        this.products = products;
    }

    public List<PizzaModel.PizzaModel_> getPizzas() {
        return pizzas;
    }

    public void setPizzas(List<PizzaModel.PizzaModel_> pizzas) {
        this.pizzas = pizzas;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

    public double getUser_lat() {
        return user_lat;
    }

    public void setUser_lat(double user_lat) {
        this.user_lat = user_lat;
    }

    public double getUser_lng() {
        return user_lng;
    }

    public void setUser_lng(double user_lng) {
        this.user_lng = user_lng;
    }

    public int getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(int delivery_type) {
        this.delivery_type = delivery_type;
    }

    public List<DeliveryModel.ObservacaoModel> getObservacao() {
        return observacao;
    }

    public void setObservacao(List<DeliveryModel.ObservacaoModel> observacao) {
        this.observacao = observacao;
    }

    public String getDeliveryagenda_date() {
        return deliveryagenda_date;
    }

    public void setDeliveryagenda_date(String deliveryagenda_date) {
        this.deliveryagenda_date = deliveryagenda_date;
    }

    public String getDeliveryagenda_id() {
        return deliveryagenda_id;
    }

    public void setDeliveryagenda_id(String deliveryagenda_id) {
        this.deliveryagenda_id = deliveryagenda_id;
    }

    public String getPickupplace() {
        return pickupplace;
    }

    public void setPickupplace(String pickupplace) {
        this.pickupplace = pickupplace;
    }

    /**
     * Reads all its state from the global context's delivery user and comanda; cupom is stored as
     * given and may be null.
     */
    public static OrderDeliveryModel createOrderDelivery(PlaceModel placeModel, String cupom) {
        OrderDeliveryModel orderDeliveryModel = new OrderDeliveryModel();
        // Precondition: the global delivery user and its place model must be non-null, or this
        // line throws a NullPointerException.
        orderDeliveryModel.setRestaurant_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id());
        // TextUtils.isEmpty treats null and "" alike, so both give delivery type 1 with comanda
        // null. Any other value, say "12", gives type 2 and comanda "12".
        if (!TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getComanda())) {
            orderDeliveryModel.setComanda(SocialPlaceApp.getGlobalContext().getComanda());
            orderDeliveryModel.setDelivery_type(2);
        } else {
            orderDeliveryModel.setDelivery_type(1);
            // Setting null explicitly means a global comanda of "" is never carried into the
            // order.
            orderDeliveryModel.setComanda(null);
        }

        // Copies the promotion guide id from the delivery user as is; it may be null.
        orderDeliveryModel.setPromoguide_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPromoguide_id());
        // Swapping this call with the next one would let createListPizzasOrder see a null list and
        // return no pizzas even when a backup list exists.
        orderDeliveryModel.setProducts(createListProductsOrder());
        orderDeliveryModel.setPizzas(createListPizzasOrder());
        orderDeliveryModel.setObservacao(createListObservacoes());
        orderDeliveryModel.setCupom(cupom);
        return orderDeliveryModel;
    }

    /**
     * Turns each non-pizza order line into a ProductsDeliveryModel with its id, quantity,
     * promotion flag, combo list and the ids of the checked extras only. Lines that hold a pizza
     * are skipped here and picked up by createListPizzasOrder.
     */
    private static List<ProductsDeliveryModel> createListProductsOrder() {
        List<ProductsDeliveryModel> productsDeliveryModels = new ArrayList<>();
        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        List<TableOrderedModel> listAux = deliveryModel.getListOrder();
        // keep a copy of the order list so it can be restored if it gets cleared
        if (listAux != null) {
            // Overwrites the static backup with the current list itself (the same reference), so
            // later edits through either one are shared.
            ActivityPagarContaDelivery.listOderAux = listAux;
        } else {
            // When the list is null, this restores the last backup. If the backup is also null,
            // the list stays null and an empty product list is returned.
            deliveryModel.setListOrder(ActivityPagarContaDelivery.listOderAux);
        }
        if (deliveryModel != null) {
            if (deliveryModel.getListOrder() != null) {
                for (int i = 0; i < deliveryModel.getListOrder().size(); i++) {
                    // A line with a pizza goes to the pizzas list instead, so each order line
                    // lands in exactly one of the two lists.
                    if (deliveryModel.getListOrder().get(i).getPizzaModel_() == null) {
                        ProductsDeliveryModel productsDeliveryModel = new ProductsDeliveryModel();
                        productsDeliveryModel.setProduct_id(deliveryModel.getListOrder().get(i).getOrder_id());
                        productsDeliveryModel.setQuantity((deliveryModel.getListOrder().get(i).getQuantity()));
                        productsDeliveryModel.setPromoguide(deliveryModel.getListOrder().get(i).isPromotion_item());
                        List<String> listAdditionals = new ArrayList<>();
                        // Expects getAdditionals to be non-null; an empty list yields empty
                        // additionals. For example, extras A checked, B unchecked and C checked
                        // give the ids of A and C, in that order.
                        for (AdditionalModel additionalModel : deliveryModel.getListOrder().get(i).getAdditionals()) {
                            if (additionalModel.isCheck()) {
                                listAdditionals.add(additionalModel.get_id());
                            }
                        }
                        // The combo list is passed by reference, not copied.
                        productsDeliveryModel.setCombo(deliveryModel.getListOrder().get(i).getCombo());
                        productsDeliveryModel.setAdditionals(listAdditionals);
                        productsDeliveryModels.add(productsDeliveryModel);
                    }
                }
            }
        }
        return productsDeliveryModels;
    }

    /**
     * Collects the pizza from each order line that has one, keeping the list order. It reads the
     * order list after createListProductsOrder may have restored it, and returns an empty list when
     * there is none.
     */
    private static List<PizzaModel.PizzaModel_> createListPizzasOrder() {
        List<PizzaModel.PizzaModel_> pizzasModel = new ArrayList<>();
        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();

        if (deliveryModel.getListOrder() == null) return pizzasModel;
        for (int i = 0; i < deliveryModel.getListOrder().size(); i++) {
            if (deliveryModel.getListOrder().get(i).getPizzaModel_() != null) {
                pizzasModel.add(deliveryModel.getListOrder().get(i).getPizzaModel_());
            }
        }

        return pizzasModel;
    }

    /**
     * Wraps the delivery user's single observation in a list, giving a list of one, or an empty
     * list when the observation is null.
     */
    private static List<DeliveryModel.ObservacaoModel> createListObservacoes() {
        List<DeliveryModel.ObservacaoModel> observacoes = new ArrayList<>();
        // Expects the global delivery user to be non-null, as createOrderDelivery already
        // requires.
        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        if (deliveryModel.getObservacao() != null) {
            observacoes.add(deliveryModel.getObservacao());
        }
        return observacoes;
    }

    /**
     * One product line of an order as built by createListProductsOrder: product id, quantity,
     * chosen extra ids, promotion flag and combos.
     */
    public static class ProductsDeliveryModel {
        private String product_id;
        private int quantity;
        /**
         * Null until set; createListProductsOrder always sets it, to an empty list when no extra
         * is checked.
         */
        private List<String> additionals;
        private boolean promoguide = false;
        /**
         * Starts as an empty list, unlike additionals, so getCombo is non-null unless null is
         * passed to setCombo.
         */
        private List<ComboModel> combo = new ArrayList<>();

        public boolean isPromoguide() {
            return promoguide;
        }

        public void setPromoguide(boolean promoguide) {
            this.promoguide = promoguide;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public List<String> getAdditionals() {
            return additionals;
        }

        public void setAdditionals(List<String> additionals) {
            this.additionals = additionals;
        }

        public List<ComboModel> getCombo() {
            return combo;
        }

        public void setCombo(List<ComboModel> combo) {
            this.combo = combo;
        }
    }
}
