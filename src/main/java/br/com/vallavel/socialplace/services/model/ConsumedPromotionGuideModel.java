/*
 * Records one use of a promotion guide at a restaurant. It holds which guide was used, by which
 * user and at which restaurant, when the record was created and updated, whether it was delivered,
 * its status and any cancel reason. It carries the full user and promotion objects next to their
 * ids, so a reader can show them without another lookup. Every method is a plain getter or setter,
 * and no field is checked or derived.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

public class ConsumedPromotionGuideModel implements Serializable{
    private String _id;
    private String promoguide_id;
    private String comanda;//id table
    private String restaurant_id;//id restaurant
    private String user_id;//id user
    private String created;//data criação
    private String updated;//ultima atualização
    private boolean delivered;//campo para delivery controle de entrega
    /**
     * Full user object, set apart from user_id; nothing here checks that the two agree.
     */
    private UserModel user;
    /**
     * An int, unlike elapsed below, which holds a String; the two are set independently and
     * nothing here keeps them in step.
     */
    private int elapsed_check;//tempo
    /**
     * Full promotion data, set apart from promoguide_id; this class does not keep the two in step.
     */
    private PromotionModel promoguide_info;
    private String elapsed;
    /**
     * Plain int with no range check here; it stays 0 until setStatus is called.
     */
    private int status;
    /**
     * cancel_obs and reason_cancel are separate free-text strings, null until set.
     */
    private String cancel_obs;
    private String reason_cancel;
	
	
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
	

    public String getComanda() {
        return comanda;
    }

    public void setComanda(String comanda) {
        this.comanda = comanda;
    }

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isDelivered() {
		return delivered;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}
	

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getRestaurant_id() {
        return restaurant_id;
    }

    public void setRestaurant_id(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    public int getElapsed_check() {
        return elapsed_check;
    }

    public void setElapsed_check(int elapsed_check) {
        this.elapsed_check = elapsed_check;
    }
    
    public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPromoguide_id() {
        return promoguide_id;
    }

    public void setPromoguide_id(String promoguide_id) {
        this.promoguide_id = promoguide_id;
    }

    public String getElapsed() {
        return elapsed;
    }

    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    public PromotionModel getPromoguide_info() {
        return promoguide_info;
    }

    public void setPromoguide_info(PromotionModel promoguide_info) {
        this.promoguide_info = promoguide_info;
    }
}
