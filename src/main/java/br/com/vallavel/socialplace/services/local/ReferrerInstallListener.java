/*
 * Receives the install referrer broadcast and passes matching pairs to SocialPlaceApp, storing
 * with each one the whole raw referrer string as well as the value. Any other key, a missing or
 * empty extra, or a pair that does not split into exactly two parts is ignored.
 */
package br.com.vallavel.socialplace.services.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.DeepLinkOrReferrerInstallActionDoAfterLogin;

/**
 * Le os parametros do install referrer (chave=valor separados por &) e guarda a acao
 * de abrir um place ou um promoguide para ser executada apos o login.
 */

public class ReferrerInstallListener extends BroadcastReceiver {

    private static String RESTAURANT_ID = "restaurant_id";
    private static String PROMOGUIDE_ID = "promoguide_id";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null extra, for example from a broadcast sent without a referrer, is skipped by the
        // check below.
        String referrerRaw = intent.getStringExtra("referrer");

        if(referrerRaw != null && !referrerRaw.isEmpty()){
            Log.v("SPLACE", "RAW_INSTALL_REFERRER: "+referrerRaw);
            if (!TextUtils.isEmpty(referrerRaw)) {
                String[] split = referrerRaw.split("&");
                for (String line : split) {
                    if(!TextUtils.isEmpty(line)) {
                        String[] split1 = line.split("=");
                        // String.split drops trailing empty parts, so "restaurant_id=" gives one
                        // part and "a=b=c" gives three, and both are skipped. The value is used as
                        // it is, with no URL decoding.
                        if(split1.length==2){
                            String key = split1[0];
                            String value = split1[1];
                            // Type code 1 marks a restaurant. This key match is case-sensitive,
                            // while promoguide_id below ignores case.
                            if(key.equals(RESTAURANT_ID)){
                                SocialPlaceApp.getGlobalContext().saveDeepLinkOrReferrerInstallActionDoAfterLogin(
                                        new DeepLinkOrReferrerInstallActionDoAfterLogin(1, referrerRaw, value)
                                );

                            } else if(key.equalsIgnoreCase(PROMOGUIDE_ID)){
                                // Type code 2 marks a promoguide. When both keys appear, one save
                                // happens for each, in the order the pairs appear in the referrer.
                                SocialPlaceApp.getGlobalContext().saveDeepLinkOrReferrerInstallActionDoAfterLogin(
                                        new DeepLinkOrReferrerInstallActionDoAfterLogin(2, referrerRaw, value)
                                );
                            }
                        }
                    }
                }
            }
        }


    }

}
