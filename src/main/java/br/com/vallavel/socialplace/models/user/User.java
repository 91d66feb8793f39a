/*
 * Holds one user's profile, contact, address, coupon, favourites and status flags as a mutable
 * Serializable bean, with plain getters and setters that do no validation. Identity rests only on
 * _id, because equals and hashCode both use it and ignore every other field. A few accessors
 * differ from plain field reads: getUsername turns null into an empty string, getAddress_list
 * creates and stores an empty list on first call, and show_facebook_offer starts as true. The flat
 * address fields sit beside two separate UserAddress lists, and the class never syncs them with
 * each other or with those fields.
 */
package br.com.vallavel.socialplace.models.user;

import br.com.vallavel.socialplace.services.model.FavoriteModel2;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.RecentPlacesModel;
import br.com.vallavel.socialplace.services.model.UserModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of a User writes every non-null field, so any non-null CreditosPromocaoIG,
 * SmsDataResponse, LocationModel or list element it holds must itself be Serializable, or writing
 * the object fails with NotSerializableException.
 */
public class User implements Serializable {

    private String photo;
    private String social_id;
    private String phone;
    private String table;
    private String restaurant;
    private String created;
    private String updated;
    private String cpf;
    private String date_of_birth;
    private String _id;
    private String email;
    private String token;
    private String address;
    private String username;
    private String address_number;
    private String address_cmplt;
    private String address_state;
    private String address_street;
    private String address_city;
    private String address_district;
    private String address_cep;
    /**
     * Starts true, unlike every other boolean here, which stays false until its setter changes it.
     */
    private boolean show_facebook_offer = true;
    private String user_cupom;
    private String invite_cupom;
    private String share_cupom;
    private String default_phone;
    private String cover;
    
    private CreditosPromocaoIG user_credit;
    
    /**
     * Only this list gets a lazy default in its getter, so address_list_bd stays null until
     * setAddress_list_bd is called. Nothing in this class copies entries between the two lists.
     */
    private List<UserAddress> address_list;
    private List<UserAddress> address_list_bd;
    
    private SmsDataResponse phone_validation;

    private LocationModel location;

    private List<RecentPlacesModel> recent_places;
    
    private boolean block_app_payment;
    private boolean enabled;
    private boolean is_fav;
    private boolean checked_in;
    private boolean saiuMesa;
    private boolean profile_enabled;
    private boolean first_purchase;
    private boolean abriu_popup;
    private String support_link;
    private List<FavoriteModel2> fav_places;
    private List<UserModel> fav_users;

    /**
     * Stays 0 until setPublic_key_v is called, since it is a primitive int.
     */
    private int public_key_v;
    private String public_key;
    
    public String getToken() {
        return token;
    }

    public boolean isShow_facebook_offer() {
        return show_facebook_offer;
    }

    public void setShow_facebook_offer(boolean show_facebook_offer) {
        this.show_facebook_offer = show_facebook_offer;
    }

    public boolean isAbriu_popup() {
		return abriu_popup;
	}

	public void setAbriu_popup(boolean abriu_popup) {
		this.abriu_popup = abriu_popup;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
	
	public String getInvite_cupom() {
		return invite_cupom;
	}

	public void setInvite_cupom(String invite_cupom) {
		this.invite_cupom = invite_cupom;
	}

	public String getUser_cupom() {
		return user_cupom;
	}

	public void setUser_cupom(String user_cupom) {
		this.user_cupom = user_cupom;
	}

	public String getShare_cupom() {
		return share_cupom;
	}

	public void setShare_cupom(String share_cupom) {
		this.share_cupom = share_cupom;
	}
	
	public CreditosPromocaoIG getUser_credit() {
		return user_credit;
	}

	public void setUser_credit(CreditosPromocaoIG user_credit) {
		this.user_credit = user_credit;
	}

	/**
	 * Reads the same is_fav field as is_fav(), so the two accessors always return the same value.
	 */
	public boolean isIs_fav() {
        return is_fav;
    }

    public String getDefault_phone() {
        return default_phone;
    }

    public void setDefault_phone(String default_phone) {
        this.default_phone = default_phone;
    }

    public SmsDataResponse getPhone_validation() {
        return phone_validation;
    }

    public void setPhone_validation(SmsDataResponse phone_validation) {
        this.phone_validation = phone_validation;
    }

    public boolean isBlock_app_payment() {
		return block_app_payment;
	}

	public void setBlock_app_payment(boolean block_app_payment) {
		this.block_app_payment = block_app_payment;
	}

	public List<UserAddress> getAddress_list_bd() {
		return address_list_bd;
	}

	public void setAddress_list_bd(List<UserAddress> address_list_bd) {
		this.address_list_bd = address_list_bd;
	}

	/**
	 * Never returns null. If no list is stored yet, it stores a new empty ArrayList first, so
	 * items a caller adds to the returned list stay in this user. After setAddress_list(null), the
	 * next call creates a fresh empty list.
	 */
	public List<UserAddress> getAddress_list() {
		if(this.address_list == null) {
			this.address_list = new ArrayList<>();
		}
		return address_list;
	}

	/**
	 * Stores the caller's reference as given, so later changes to that list show through
	 * getAddress_list, and the reverse.
	 */
	public void setAddress_list(List<UserAddress> address_list) {
		this.address_list = address_list;
	}

	public boolean isSaiuMesa() {
		return saiuMesa;
	}

	public void setSaiuMesa(boolean saiuMesa) {
		this.saiuMesa = saiuMesa;
	}

	public boolean isProfile_enabled() {
        return profile_enabled;
    }

    public void setProfile_enabled(boolean profile_enabled) {
        this.profile_enabled = profile_enabled;
    }

    /**
     * Maps a null username to "", so callers can call String methods or concatenate without a null
     * check. An unset name and an explicitly empty one look the same here.
     */
    public String getUsername() {
    	return username == null ? "" : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public boolean isChecked_in() {
        return checked_in;
    }

    public void setChecked_in(boolean checked_in) {
        this.checked_in = checked_in;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSocial_id() {
        return social_id;
    }

    public void setSocial_id(String social_id) {
        this.social_id = social_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

	public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public List<RecentPlacesModel> getRecent_places() {
        return recent_places;
    }

    public void setRecent_places(List<RecentPlacesModel> recent_places) {
        this.recent_places = recent_places;
    }

    /**
     * The id feeds equals and hashCode. Changing it with set_id while the user is inside a HashSet
     * or is a HashMap key leaves the entry under its old hash, and lookups then miss it.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        this._id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    public List<FavoriteModel2> getFav_places() {
        return fav_places;
    }

    public void setFav_places(List<FavoriteModel2> fav_places) {
        this.fav_places = fav_places;
    }

    public List<UserModel> getFav_users() {
        return fav_users;
    }

    public void setFav_users(List<UserModel> fav_users) {
        this.fav_users = fav_users;
    }

    public String getAddress_number() {
        return address_number;
    }

    public void setAddress_number(String address_number) {
        this.address_number = address_number;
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
    
    public int getPublic_key_v() {
        return public_key_v;
    }

    public void setPublic_key_v(int public_key_v) {
        this.public_key_v = public_key_v;
    }
    
    
    public String getPublic_key() {
        return public_key;
    }

    public void setPublic_key(String public_key) {
        this.public_key = public_key;
    }

	@Override
	public int hashCode() {
		// A null _id hashes to 0, and any other _id gives the String hash of the id. Equal users
		// therefore always share a hash, as equals requires.
		return _id == null ? 0 : _id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference is always equal, even with a null _id. That is the only way two users
		// without an id compare equal.
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false, while subclasses of User
		// pass this check.
		if (!(obj instanceof User)) {
			return false;
		}
		User user = (User) obj;
		// Equal only when this _id is non-null and equals the other's _id. For example, ids "a"
		// and "a" match, "a" and null do not, and null and null do not unless both sides are the
		// same object.
		if (this._id != null && this._id.equals(user._id)) {
			return true;
		}
		return false;
	}

	public boolean isFirst_purchase() {
		return first_purchase;
	}

	public void setFirst_purchase(boolean first_purchase) {
		this.first_purchase = first_purchase;
	}

	public String getSupport_link() {
		return support_link;
	}

	public void setSupport_link(String support_link) {
		this.support_link = support_link;
	}
}
