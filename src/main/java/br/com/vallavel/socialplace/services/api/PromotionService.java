/*
 * Wraps the promotion-guide backend endpoints as static asynchronous calls. Each method builds a
 * JsonObject or FilterModelPromotion body, creates a PromotionServiceRetrofit proxy from the
 * client SocialPlaceApp returns for the fixed base URL, enqueues the call, and turns the result
 * into callback calls. The authenticated methods read the token from the global context's user at
 * call time, so that user must exist before they run. The two consumed-promotion methods leave
 * error detection to hasErrorAndCallOnErrorIfHas. The three lookup methods check hasError
 * themselves, guard for a "data" member and catch parse exceptions, answering onError with an
 * empty string. Every onFailure path passes the same fixed connection message to onError.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;
import android.util.Log;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.FilterModelPromotion;
import br.com.vallavel.socialplace.services.model.PromotionModel;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PromotionService {

    /**
     * Result callback shared by the read and consume calls; onError comes from OnErrorCallback.
     */
    public interface OnConsumedPromotion extends OnErrorCallback {
        void onSucess(ConsumedPromotionGuideModel consumedPromotionModel);
    }

    /**
     * The id travels in the body field promoguideconsumed_id, and the user's token goes in the
     * x-auth-token header.
     */
    public static void getConsumedPromotion(String consumedPromotionId, final OnConsumedPromotion callback) {
        JsonObject body = new JsonObject();
        body.addProperty("promoguideconsumed_id", consumedPromotionId);

        PromotionServiceRetrofit retrofit = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/")
                .create(PromotionServiceRetrofit.class);

        retrofit.getPromotionConsumed(body, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // When hasErrorAndCallOnErrorIfHas returns true, this method does nothing more
                // with the response, so any error report to the callback is left to that call.
                if(!hasErrorAndCallOnErrorIfHas(response, callback)){
                    // Takes the "data" member's JSON text and deserializes it into a
                    // ConsumedPromotionGuideModel through SocialUtils.jsonToObject.
                    callback.onSucess(SocialUtils.jsonToObject(response.body().get("data").toString(), ConsumedPromotionGuideModel.class));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * The request body carries promoguide_id, lat, lng, comanda (the orderId), app_info from the
     * app context, and the prime flag with its optional restaurant id.
     */
    public static void consumePromotion(String promotionGuid, double latitude, double longitude, String orderId,
                                        final OnConsumedPromotion callback) {
        JsonObject body = new JsonObject();
        body.addProperty("promoguide_id", promotionGuid);
        body.addProperty("lat", latitude);
        body.addProperty("lng", longitude);
        body.addProperty("comanda", orderId);
        body.add("app_info", SocialPlaceApp.getGlobalContext().getAppInfoJson());
        // The flag is sent as the string "true" or "false", not as a JSON boolean. For example,
        // when isDefaultApp() returns false, the body gets "socialplaceprime":"true".
        body.addProperty("socialplaceprime", String.valueOf(!SocialPlaceApp.getGlobalContext().isDefaultApp()));
        // Only non-default builds add socialplaceprime_id, read from the app_restaurant_id string
        // resource; default builds leave the key out entirely.
        if (!SocialPlaceApp.getGlobalContext().isDefaultApp())
            body.addProperty("socialplaceprime_id", SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_restaurant_id));

        PromotionServiceRetrofit retrofit = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/")
                .create(PromotionServiceRetrofit.class);

        retrofit.consumePromotion(body, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(!hasErrorAndCallOnErrorIfHas(response, callback)){
                    callback.onSucess(SocialUtils.jsonToObject(response.body().get("data").toString(), ConsumedPromotionGuideModel.class));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    public interface OnGetPromotion extends OnErrorCallback {
        /**
         * Receives one deserialized promotion.
         */
        void onSucess(PromotionModel promotionModel);
    }

    public interface OnGetListPromotions extends OnErrorCallback {
        /**
         * The second argument is the server's near_restaurant_error_msg when data contains one;
         * otherwise it is null.
         */
        void onSucess(List<PromotionModel> promotionListModel, String errorMessage);
    }

    /**
     * Reads one promotion by guid for the signed-in user; appContext is not read here.
     */
    public static void getPromotionToken(Context appContext, String promotionGuid,
                                         final PromotionService.OnGetPromotion callback) {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("promoguide_id", promotionGuid);

        PromotionServiceRetrofit retrofit = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/")
                .create(PromotionServiceRetrofit.class);
        retrofit.getPromotionToken(jsonBody, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // When hasError is true, onError receives an empty string, so the caller gets no
                // server text on this path.
                if(hasError(response)){
                    callback.onError("");
                } else {
                    try {
                        // If "data" is absent, onError is called so the caller still hears back.
                        if(response != null && response.body() != null && response.body().has("data")) {
                            callback.onSucess(SocialUtils.jsonToObject(response.body()
                                    .get("data").toString(), PromotionModel.class));
                        } else {
                            callback.onError("");
                        }
                    } catch (Exception e) {
                        // String.valueOf keeps a null exception message from being passed to Log.e
                        // as a null reference.
                        Log.e("FAIL", String.valueOf(e.getMessage()));
                        Crashlytics.logException(e);
                        // The second Crashlytics entry adds a fixed marker next to the original
                        // exception.
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * A null filter is replaced by a new FilterModelPromotion. A filter the caller passes in is
     * changed in place before it is sent.
     */
    public static void getListOfPromotionsByLocationToken(Context appContext, FilterModelPromotion filterModelPromotion, final OnGetListPromotions callback) {
        if (filterModelPromotion == null) {
            filterModelPromotion = new FilterModelPromotion();
        }

        // These setters change the caller's filter object, so the prime fields stay set on it
        // after the call returns.
        filterModelPromotion.setSocialplaceprime(!SocialPlaceApp.getGlobalContext().isDefaultApp());
        if (!SocialPlaceApp.getGlobalContext().isDefaultApp()) {
            filterModelPromotion.setSocialplaceprime_id(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_restaurant_id));
        }

        PromotionServiceRetrofit retrofit = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/")
                .create(PromotionServiceRetrofit.class);

        retrofit.getListOfPromotionsLocationToken(filterModelPromotion, SocialPlaceApp.getGlobalContext().getUser_2().getToken())
                .enqueue(new SocialPlaceCallback() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if(hasError(response)){
                            callback.onError("");
                        } else {
                            try {
                                if(response != null && response.body() != null && response.body().has("data")) {
                                    // The anonymous TypeToken subclass keeps the generic type
                                    // List<PromotionModel>, so the list elements deserialize as
                                    // PromotionModel.
                                    Type restaurantListType = new TypeToken<List<PromotionModel>>(){}.getType();
                                    String errorMessage = null;
                                    // The presence check and the read both look inside data.
                                    if (response.body().get("data").getAsJsonObject().has("near_restaurant_error_msg"))
                                        errorMessage = response.body().get("data").getAsJsonObject().get("near_restaurant_error_msg").getAsString();
                                    // This expects data to be an object holding a "promotions"
                                    // array. If data is not an object, getAsJsonObject throws; if
                                    // "promotions" is absent, get returns null and toString
                                    // throws. Both cases land in the catch block and end in
                                    // onError("").
                                    callback.onSucess((List<PromotionModel>) SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("promotions").toString(),
                                            restaurantListType), errorMessage);
                                } else {
                                    callback.onError("");
                                }
                            } catch (Exception e) {
                                // Unlike the other two lookup methods, this catch block writes no
                                // Log.e line; it only reports to Crashlytics.
                                Crashlytics.logException(e);
                                Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                                callback.onError("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                });
    }

    /**
     * Same flow as getListOfPromotionsByLocationToken, but it calls the no-token endpoint and
     * sends no header, so it never reads the app user.
     */
    public static void getListOfPromotionsByLocation(Context appContext, FilterModelPromotion filterModelPromotion, final OnGetListPromotions callback) {

        if (filterModelPromotion == null) {
            filterModelPromotion = new FilterModelPromotion();
        }
        // The filter is mutated here too, in the same way as in the token variant.
        filterModelPromotion.setSocialplaceprime(!SocialPlaceApp.getGlobalContext().isDefaultApp());
        if (!SocialPlaceApp.getGlobalContext().isDefaultApp()) {
            filterModelPromotion.setSocialplaceprime_id(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_restaurant_id));
        }

        PromotionServiceRetrofit retrofit = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/")
                .create(PromotionServiceRetrofit.class);

        retrofit.getListOfPromotionsLocation(filterModelPromotion).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(hasError(response)){
                    callback.onError("");
                } else {
                    try {
                        if(response != null && response.body() != null && response.body().has("data")) {
                            Type restaurantListType = new TypeToken<List<PromotionModel>>(){}.getType();

                            String errorMessage = null;
                            // The optional message sits inside data, next to the promotions array.
                            if (response.body().get("data").getAsJsonObject().has("near_restaurant_error_msg"))
                                errorMessage = response.body().get("data").getAsJsonObject().get("near_restaurant_error_msg").getAsString();
                            // The same data shape is required here; a non-object data or a missing
                            // "promotions" goes through the catch block to onError("").
                            callback.onSucess((List<PromotionModel>) SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("promotions").toString(),
                                    restaurantListType), errorMessage);
                        } else {
                            callback.onError("");
                        }
                    } catch (Exception e) {
                        Log.e("FAIL", String.valueOf(e.getMessage()));
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }
}
