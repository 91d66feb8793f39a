/*
 * Holds one place's data as a mutable Serializable bean: identity, address and city fields, open
 * and service flags, ratings, delivery settings, cashback, and lists of menu, orders, users and
 * tags. Nearly every accessor reads or writes one field unchanged. The exceptions are isDelivery,
 * which is masked by delivery_agenda_only, and getUsers_near, which replaces null with "0". Three
 * static helpers take a place that may be null and derive a yes or no from its flags or from its
 * delivery_agenda_days. Some fields are reached through two accessor pairs, so a write made
 * through either name is seen by both.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.place.DeliveryAgendaDay;
import br.com.vallavel.socialplace.models.user.PrimeTextAndroid;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a place also writes every non-null object it references, such as the
 * lists, location, delivery_agenda_days and prime_text_android, so each of those must be
 * Serializable for the write to succeed.
 */
public class PlaceModel implements Serializable {

    private String _id;
    private boolean enabled;
    private boolean aberto;
    private boolean delivery;
    private boolean delivery_agenda_only;
    private boolean android_store;

    private String restaurantname;
    private String phone;
    private String address;
    private double rate;
    private int rateCount;

    private String photo;
    private String place_id;
    private String users_near;
    private String district;
    private String cidade_string;
    private String uf_sigla_string;
    private String cidade_id;

    /**
     * users_checkin and users_near are strings, kept apart from the usersCheckin and usersProx
     * lists, and no code here keeps a string in step with its list.
     */
    private String users_checkin;
    private String created;
    private String payleven_id;

    private double calculated; //Score do estabelecimento
    private boolean comandaFacil;
    private boolean saloon;
    private boolean socialplace;
    private boolean pizzaria;
    private boolean checked_inside;
    private boolean is_fav;
    private boolean delivery_agenda;
    private boolean has_cupons;
    private byte[] photoMapMiniatura; // usado para exibir no mapa
    private boolean updateMiniature;

    /**
     * The list getters return the stored list itself, so a caller that adds or removes items
     * changes this place's list.
     */
    private List<MenuModel> menu;
    private List<OrderedModel> ordered;
    private List<UserModel> users;
    private List<UserModel> usersCheckin;
    private List<UserModel> usersProx;
    private List<String> tags;
    private LocationModel location;
    private String business_hours;

    /**
     * card_brands is an untyped Object stored as given. Its string form lives separately in
     * card_brands_s, and neither is derived from the other.
     */
    private Object card_brands;
    private String card_brands_s;
    private DeliveryAgendaDay delivery_agenda_days;
    /**
     * enable_app_payment is the only boolean initialised to true; every other flag starts false on
     * a new instance.
     */
    private boolean enable_app_payment = true;
    private PrimeTextAndroid prime_text_android;

    /**
     * support_email and cashback_perc have package access, so code in this package can change them
     * without going through the setters.
     */
    String support_email;

    private String cashback_text;
    double cashback_perc;
    /**
     * delivery_time, delivery_fee_calc and delivery_fee are independent, and no method here
     * computes the fee from the others.
     */
    private int delivery_time;
    private int delivery_fee_calc;
    private double delivery_fee;
    private String prime_banner_image;

    public String getCashback_text() {
        return cashback_text;
    }

    public void setCashback_text(String cashback_text) {
        this.cashback_text = cashback_text;
    }

    public double getCashback_perc() {
        return cashback_perc;
    }

    public void setCashback_perc(double cashback_perc) {
        this.cashback_perc = cashback_perc;
    }

    public String getSupport_email() {
        return support_email;
    }

    public void setSupport_email(String support_email) {
        this.support_email = support_email;
    }

    public boolean isEnable_app_payment() {
        return enable_app_payment;
    }

    public void setEnable_app_payment(boolean enable_app_payment) {
        this.enable_app_payment = enable_app_payment;
    }

    public String getPrime_banner_image() {
        return prime_banner_image;
    }

    public void setPrime_banner_image(String prime_banner_image) {
        this.prime_banner_image = prime_banner_image;
    }

    /**
     * Returns false for a null place; otherwise returns true when aberto or delivery_agenda is
     * set. The delivery and comandaFacil flags are not read. Example: aberto false and
     * delivery_agenda true gives true.
     */
    public static boolean verifyIsOpenForDeliveryOrAgendaOrComanda(PlaceModel recentPlace) {
        if (recentPlace == null) return false;

        return (recentPlace.isAberto() || recentPlace.isDelivery_agenda());
    }

    /**
     * True only when the whole chain is present: the place, its delivery_agenda_days, a non-null
     * and non-empty delivery list, and a non-null first entry. The && order runs each step only
     * after the one before it passed, so no null is dereferenced and get(0) never sees an empty
     * list. Only index 0 is checked, so a list of [null, x] gives false.
     */
    public static boolean isBookingDelivery(PlaceModel recentPlace) {
        return recentPlace != null && recentPlace.getDelivery_agenda_days() != null
                && recentPlace.getDelivery_agenda_days().getDelivery() != null
                && !recentPlace.getDelivery_agenda_days().getDelivery().isEmpty()
                && recentPlace.getDelivery_agenda_days().getDelivery().get(0) != null;
    }

    /**
     * Runs the same checks as isBookingDelivery, but on the pickup list of delivery_agenda_days,
     * so a place can pass one test and fail the other.
     */
    public static boolean isBookingAgenda(PlaceModel recentPlace) {
        return recentPlace != null && recentPlace.getDelivery_agenda_days() != null
                && recentPlace.getDelivery_agenda_days().getPickup() != null
                && !recentPlace.getDelivery_agenda_days().getPickup().isEmpty()
                && recentPlace.getDelivery_agenda_days().getPickup().get(0) != null;
    }


    /**
     * @param delivery_agenda_only - só delivery agendado
     */
    public void setDelivery_agenda_only(boolean delivery_agenda_only) {
        // Setting this to true hides the delivery flag: isDelivery then returns false, while
        // delivery itself stays unchanged.
        this.delivery_agenda_only = delivery_agenda_only;
    }

    public DeliveryAgendaDay getDelivery_agenda_days() {
        return delivery_agenda_days;
    }

    public void setDelivery_agenda_days(DeliveryAgendaDay delivery_agenda_days) {
        this.delivery_agenda_days = delivery_agenda_days;
    }

    public boolean isAndroid_store() {
        return android_store;
    }

    public void setAndroid_store(boolean android_store) {
        this.android_store = android_store;
    }

    /**
     * isIs_fav and is_fav both return the same is_fav field.
     */
    public boolean isIs_fav() {
        return is_fav;
    }

    public List<UserModel> getUsersCheckin() {
        return usersCheckin;
    }

    public void setUsersCheckin(List<UserModel> usersCheckin) {
        this.usersCheckin = usersCheckin;
    }

    public List<UserModel> getUsersProx() {
        return usersProx;
    }

    public void setUsersProx(List<UserModel> usersProx) {
        this.usersProx = usersProx;
    }


    /**
     * rate and rateCount are stored separately, and no method here averages one or updates it from
     * the other.
     */
    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getRateCount() {
        return rateCount;
    }

    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    public boolean isAberto() {
        return aberto;
    }

    public void setAberto(boolean aberto) {
        this.aberto = aberto;
    }

    public List<OrderedModel> getOrdered() {
        return ordered;
    }

    public void setOrdered(List<OrderedModel> ordered) {
        this.ordered = ordered;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public double getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(double delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public boolean isSocialplace() {
        return socialplace;
    }

    public void setSocialplace(boolean socialplace) {
        this.socialplace = socialplace;
    }

    public List<MenuModel> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuModel> menu) {
        this.menu = menu;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public String getRestaurantname() {
        return restaurantname;
    }

    public void setRestaurantname(String restaurantname) {
        this.restaurantname = restaurantname;
    }

    public List<UserModel> getUsers() {
        return users;
    }

    public void setUsers(List<UserModel> users) {
        this.users = users;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }


    /**
     * Returns delivery only when delivery_agenda_only is false. Example: delivery true with
     * delivery_agenda_only true gives false. Setting delivery_agenda_only back to false gives true
     * again, because delivery was never cleared.
     */
    public boolean isDelivery() {
        if (isDelivery_agenda_only()) {
            return false;
        }
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    /**
     * isComanda_facil and setComanda_facil share the comandaFacil field with isComandaFacil and
     * setComandaFacil, so either pair sees writes made through the other.
     */
    public boolean isComanda_facil() {
        return comandaFacil;
    }

    public void setComanda_facil(boolean comanda_facil) {
        this.comandaFacil = comanda_facil;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * Uses the same card_brands_s field as getCard_brands_s and setCard_brands_s; this pair adds
     * no conversion from card_brands.
     */
    public String getCard_brands_as_string() {
        return card_brands_s;
    }

    public void setCard_brands_as_string(String card_brands) {
        this.card_brands_s = card_brands;
    }

    public String getBusiness_hours() {
        return business_hours;
    }

    public void setBusiness_hours(String business_hours) {
        this.business_hours = business_hours;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public double getCalculated() {
        return calculated;
    }

    public void setCalculated(double calculated) {
        this.calculated = calculated;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPayleven_id() {
        return payleven_id;
    }

    public void setPayleven_id(String payleven_id) {
        this.payleven_id = payleven_id;
    }

    public boolean isSaloon() {
        return saloon;
    }

    public void setSaloon(boolean saloon) {
        this.saloon = saloon;
    }


    /**
     * _id and place_id are separate fields, and neither accessor falls back to the other.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isChecked_inside() {
        return checked_inside;
    }

    public void setChecked_inside(boolean checked_inside) {
        this.checked_inside = checked_inside;
    }

    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }


    public Object getCard_brands() {
        return card_brands;
    }

    public void setCard_brands(Object card_brands) {
        this.card_brands = card_brands;
    }

    public String getCard_brands_s() {
        return card_brands_s;
    }

    public void setCard_brands_s(String card_brands_s) {
        this.card_brands_s = card_brands_s;
    }

    public int getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(int delivery_time) {
        this.delivery_time = delivery_time;
    }

    public boolean isPizzaria() {
        return pizzaria;
    }

    public void setPizzaria(boolean pizzaria) {
        this.pizzaria = pizzaria;
    }

    public int getDelivery_fee_calc() {
        return delivery_fee_calc;
    }

    public void setDelivery_fee_calc(int delivery_fee_calc) {
        this.delivery_fee_calc = delivery_fee_calc;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes its bytes changes this
     * place too. The setter likewise keeps the caller's own array.
     */
    public byte[] getPhotoMapMiniatura() {
        return photoMapMiniatura;
    }

    public void setPhotoMapMiniatura(byte[] photoMapMiniatura) {
        this.photoMapMiniatura = photoMapMiniatura;
    }

    public boolean isComandaFacil() {
        return comandaFacil;
    }

    public void setComandaFacil(boolean comandaFacil) {
        this.comandaFacil = comandaFacil;
    }

    /**
     * updateMiniature is only stored; nothing in this class reads it or refreshes
     * photoMapMiniatura.
     */
    public boolean isUpdateMiniature() {
        return updateMiniature;
    }

    public void setUpdateMiniature(boolean updateMiniature) {
        this.updateMiniature = updateMiniature;
    }

    public boolean isHas_cupons() {
        return has_cupons;
    }

    public void setHas_cupons(boolean has_cupons) {
        this.has_cupons = has_cupons;
    }




    public String getUsers_near() {
        // A null users_near reads as "0". An empty or non-numeric string is returned as it is, so
        // callers that parse the value must handle those cases themselves.
        return users_near == null ? "0" : users_near;
    }

    public void setUsers_near(String users_near) {
        this.users_near = users_near;
    }

    public String getUsers_checkin() {
        return users_checkin;
    }

    public void setUsers_checkin(String users_checkin) {
        this.users_checkin = users_checkin;
    }

    /**
     * delivery_agenda is one of the two flags read by verifyIsOpenForDeliveryOrAgendaOrComanda. It
     * is independent of delivery_agenda_days, which the isBooking helpers read.
     */
    public boolean isDelivery_agenda() {
        return delivery_agenda;
    }

    public void setDelivery_agenda(boolean delivery_agenda) {
        this.delivery_agenda = delivery_agenda;
    }


    public boolean isDelivery_agenda_only() {
        return delivery_agenda_only;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * cidade_string and cidade_id are kept apart; setting one does not update the other.
     */
    public String getCidade_string() {
        return cidade_string;
    }

    public void setCidade_string(String cidade_string) {
        this.cidade_string = cidade_string;
    }

    public String getUf_sigla_string() {
        return uf_sigla_string;
    }

    public void setUf_sigla_string(String uf_sigla_string) {
        this.uf_sigla_string = uf_sigla_string;
    }

    public String getCidade_id() {
        return cidade_id;
    }

    public void setCidade_id(String cidade_id) {
        this.cidade_id = cidade_id;
    }

    public PrimeTextAndroid getPrime_text_android() {
        return prime_text_android;
    }

    public void setPrime_text_android(PrimeTextAndroid prime_text_android) {
        this.prime_text_android = prime_text_android;
    }
}
