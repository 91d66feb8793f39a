package br.com.vallavel.socialplace.models.user;

import br.com.vallavel.socialplace.services.model.UserModel;

/**
 * One credit (or debit, when consumed) of the referral programme.
 */
public class CreditoIG {
    private UserModel customer_data;
    private boolean consumed;
    private String created;

    public UserModel getCustomer_data() {
        return customer_data;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public String getCreated() {
        return created;
    }
}
