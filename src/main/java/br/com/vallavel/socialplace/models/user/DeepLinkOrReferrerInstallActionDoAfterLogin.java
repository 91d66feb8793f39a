/*
 * Turns a deep-link or referrer string into an action code plus the segment after a known prefix;
 * the second constructor rebuilds a saved result from its three parts without checks.
 */
package br.com.vallavel.socialplace.models.user;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

public class DeepLinkOrReferrerInstallActionDoAfterLogin {
    public static final int ACTION_NO_ACTION = 0;
    public static final int ACTION_OPEN_RESTAURANT = 1;
    public static final int ACTION_OPEN_PROMOGUIDE = 2;
    private static final String prefixRestaurant = "restaurant/";
    private static final String prefixPromoguide = "promoguide/";
    private int action = ACTION_NO_ACTION;
    private String data;

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public String getDataProcessada() {
        return dataProcessada;
    }

    private String dataProcessada;


    public DeepLinkOrReferrerInstallActionDoAfterLogin(String novaData) {
        if (!TextUtils.isEmpty(novaData)) {
            try {
                if (novaData.contains(prefixRestaurant)) {
                    // Takes the piece after the first "restaurant/" and cuts it at "?":
                    // "x/restaurant/abc?ref=1" gives "abc". A string ending right at the prefix
                    // makes index 1 throw.
                    dataProcessada = novaData.split(prefixRestaurant)[1].split("\\?")[0];
                    if (!TextUtils.isEmpty(dataProcessada)) {
                        data = novaData;
                        action = ACTION_OPEN_RESTAURANT;
                    }
                }

                // Runs even after a restaurant match, so a string with both prefixes ends as
                // OPEN_PROMOGUIDE.
                if (novaData.contains(prefixPromoguide)) {
                    dataProcessada = novaData.split(prefixPromoguide)[1].split("\\?")[0];
                    if (!TextUtils.isEmpty(dataProcessada)) {
                        data = novaData;
                        action = ACTION_OPEN_PROMOGUIDE;
                    }
                }

            } catch (Exception ex) {
                // Only the action is reset; data and dataProcessada keep whatever the earlier
                // block set.
                action = ACTION_NO_ACTION;
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    }


    public DeepLinkOrReferrerInstallActionDoAfterLogin(int action, String data, String dataProcessada) {
        this.action = action;
        this.data = data;
        this.dataProcessada = dataProcessada;
    }
}
