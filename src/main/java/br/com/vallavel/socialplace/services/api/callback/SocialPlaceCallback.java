/*
 * Base Retrofit callback for JSON responses, with helpers that subclasses call from their own
 * response handling to decide whether a response succeeded. Success means a non-empty body whose
 * ok is the boolean true, or, for the login variant, any body holding a status key. Everything
 * else counts as an error. Two of the helpers also report the error to an OnErrorCallback: they
 * use the body's error text after passing it to ServiceUtil.checkUserToken, and fall back to
 * MSG_ERRO_CONEXAO. Exceptions while reading the response are printed and sent to Crashlytics,
 * tagged with the request URL.
 */
package br.com.vallavel.socialplace.services.api.callback;

import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.services.api.ServiceUtil;
import br.com.vallavel.socialplace.utils.SocialPlaceException;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

import retrofit2.Callback;
import retrofit2.Response;

public abstract class SocialPlaceCallback implements Callback<JsonObject> {

    /**
     * Generic message given to the callback when the body has no error text or reading the
     * response throws.
     */
    public static final String MSG_ERRO_CONEXAO = "Ocorreu um problema na conexão. Tente mais tarde.";

    /**
     * Returns true unless the body says ok. With a null callback or a null response it returns
     * true and reports nothing.
     */
    public boolean hasErrorAndCallOnErrorIfHas(Response<JsonObject> response, OnErrorCallback onErrorCallback){
        boolean hasError = true;
        if(onErrorCallback != null && response != null) {
            String url = "";
            try {
                // The URL is read first so the Crashlytics report in the catch can name the
                // request. It stays empty if any link in the chain is null.
                if (response.raw() != null && response.raw().request() != null && response.raw().request().url() != null && response.raw().request().url().toString() != null) {
                    url = response.raw().request().url().toString();
                }

                JsonObject body = response.body();

                // A null or empty body returns true without calling onError, so the caller gets an
                // error result but no message.
                if (body != null && body.toString() != null && !body.toString().isEmpty()) {
                    // ok must be present and true. A false, missing or string value such as
                    // "false" goes to the error branch, while a non-primitive ok throws and lands
                    // in the catch.
                    if (body.has("ok") && body.get("ok").getAsBoolean()) {
                        hasError = false;
                    } else {
                        if (body.has("error")) {
                            String error = body.get("error").getAsString();
                            // The error text reaches checkUserToken before the callback, so token
                            // handling runs before the user sees the message.
                            ServiceUtil.checkUserToken(error);
                            onErrorCallback.onError(error);
                        } else {
                            onErrorCallback.onError(MSG_ERRO_CONEXAO);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);

                // The second report carries the URL and the exception message, with a null message
                // written as an empty string.
                Crashlytics.logException(new SocialPlaceException("Excecao ao verificar retorno da request: "+url+" excecao:"+(ex.getMessage()!=null?ex.getMessage():"")));

                // The user still gets the generic message after any exception, including one
                // thrown by an onError call made above.
                onErrorCallback.onError(MSG_ERRO_CONEXAO);

            }
        }
        return hasError;
    }

    /**
     * Uses the same success test as hasErrorAndCallOnErrorIfHas but reports nothing to the user. A
     * null response, a null or empty body, or an exception all give true.
     */
    public boolean hasError(Response<JsonObject> response){
        boolean hasError = true;
        if(response != null) {
            String url = "";
            try {
                if (response.raw() != null && response.raw().request() != null && response.raw().request().url() != null && response.raw().request().url().toString() != null) {
                    url = response.raw().request().url().toString();
                }

                JsonObject body = response.body();

                if (body != null && body.toString() != null && !body.toString().isEmpty()) {
                    if (body.has("ok") && body.get("ok").getAsBoolean()) {
                        hasError = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);

                Crashlytics.logException(new SocialPlaceException("Excecao ao verificar retorno da request: "+url+" excecao:"+(ex.getMessage()!=null?ex.getMessage():"")));
            }
        }
        return hasError;
    }


    /**
     * Login variant: success needs only a status key in the body. Unlike
     * hasErrorAndCallOnErrorIfHas, a null response still produces the generic message. A null
     * callback returns true with nothing reported.
     */
    public boolean hasErrorAndCallOnErrorIfHasLogin(Response<JsonObject> response, OnErrorCallback onErrorCallback){
        boolean hasError = true;
        if(onErrorCallback != null) {
            String url = "";
            try {
                if(response == null){
                    onErrorCallback.onError(MSG_ERRO_CONEXAO);
                } else {
                    if (response.raw() != null && response.raw().request() != null && response.raw().request().url() != null && response.raw().request().url().toString() != null) {
                        url = response.raw().request().url().toString();
                    }

                    JsonObject body = response.body();

                    if (body != null && body.toString() != null && !body.toString().isEmpty()) {
                        // Any status value, even false or JSON null, counts as success here, so
                        // the caller has to inspect the value itself.
                        if (body.has("status")) {
                            hasError = false;
                        } else {
                            if (body.has("error")) {
                                String error = body.get("error").getAsString();
                                ServiceUtil.checkUserToken(error);
                                onErrorCallback.onError(error);
                            } else {
                                onErrorCallback.onError(MSG_ERRO_CONEXAO);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);

                Crashlytics.logException(new SocialPlaceException("Excecao ao verificar retorno da request: "+url+" excecao:"+(ex.getMessage()!=null?ex.getMessage():"")));

                onErrorCallback.onError(MSG_ERRO_CONEXAO);

            }
        }
        return hasError;
    }

}
