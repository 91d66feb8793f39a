/*
 * Logs the user out through the global app context when a response string equals "Token
 * Invalido!".
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.app.SocialPlaceApp;

public class ServiceUtil {
    public static void checkUserToken(String stringResponse) {
        // The comparison is exact and case-sensitive; a null argument throws.
        if(stringResponse.equals("Token Invalido!")) {
            SocialPlaceApp.getGlobalContext().doLogout();
        }
    }
}
