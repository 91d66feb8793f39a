/*
 * Reads the favorite places and favorite users of the user held in the global context, and adds or
 * removes favorite restaurants, users and products through the backend. Every method builds a
 * Retrofit call with that user's token, enqueues it and returns, so results come back later on the
 * given callback. The two list reads hit the same user endpoint and differ only in which array
 * under "data" they parse. The six add and remove methods share one add endpoint and one remove
 * endpoint and differ only in the property name they put in the JSON body. Transport failures and
 * unparseable list bodies end in onError with one fixed connection message.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.FavoriteModel;
import br.com.vallavel.socialplace.services.model.UserModel;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FavoriteService {


    /**
     * Callback for getListPlace; onSucess receives the list parsed from data.fav_places.
     */
    public interface OnGetListPlaceFavorites extends OnErrorCallback {
        void onSucess(List<FavoriteModel> places);
    }

    /**
     * Takes no user id: the list is always fetched for the user stored in the global context.
     */
    public static void getListPlace(final OnGetListPlaceFavorites callback) {
        // The user id and token are both read now, before enqueue, from the same global context
        // user.
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(FavoriteServiceRetrofit.class).getListPlace(SocialPlaceApp.getGlobalContext().getUser_2().get_id(), SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // If the inherited check flags the response, the handler stops here without
                // calling onSucess.
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                try {
                    // The anonymous TypeToken subclass keeps the generic List<FavoriteModel> type
                    // at runtime, which List.class alone would lose to erasure.
                    Type listType = new TypeToken<List<FavoriteModel>>() {
                    }.getType();
                    // Expects a body like {"data":{"fav_places":[...]}}; a non-object "data" makes
                    // getAsJsonObject throw, a missing key makes toString throw on null, and both
                    // go to onError below.
                    List<FavoriteModel> places = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("fav_places").toString(), listType);
                    callback.onSucess(places);
                } catch (Exception e) {
                    // Logs the real exception and a marker exception, then gives the caller the
                    // same text as a transport failure.
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                    callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failure; the throwable is neither logged nor handed to the caller.
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    /**
     * Callback for getListUser; onSucess receives the list parsed from data.fav_users.
     */
    public interface OnGetListUserFavorites extends OnErrorCallback {
        void onSucess(List<UserModel> users);
    }

    public static void getListUser(final OnGetListUserFavorites callback) {
        // Same endpoint and arguments as getListPlace; only the parsing in the handler differs.
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(FavoriteServiceRetrofit.class).getListUser(SocialPlaceApp.getGlobalContext().getUser_2().get_id(), SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                try {
                    // The TypeToken carries List<UserModel> so Gson builds UserModel elements
                    // instead of generic maps.
                    Type listType = new TypeToken<List<UserModel>>() {
                    }.getType();
                    // Reads the same response shape as getListPlace but takes the fav_users array,
                    // for example {"data":{"fav_users":[...]}}.
                    List<UserModel> users = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("fav_users").toString(), listType);
                    callback.onSucess(users);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                    callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }


    /**
     * One callback type serves all six add and remove methods; onSucess carries no data because
     * none of those handlers read the response body.
     */
    public interface OnFavoritar extends OnErrorCallback {
        void onSucess();
    }

    /**
     * Only the model's restaurant id goes into the body; no other FavoriteModel field is sent.
     */
    public static void addPlaceFavorite(FavoriteModel model, final OnFavoritar callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("restaurant_id", model.getRestaurant_id());
        // Posts to the shared add endpoint; the restaurant_id key is the only thing that separates
        // this request from addUserFavorite and addProductFavorite.
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(FavoriteServiceRetrofit.class).addFavorite(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                // Success here only means the inherited check did not flag the response; the body
                // is never inspected.
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    /**
     * Removal counterpart of addPlaceFavorite, taking the restaurant id directly instead of a
     * model.
     */
    public static void removePlaceFavorite(String restaurantId, final OnFavoritar callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("restaurant_id", restaurantId);
        // Goes to the shared remove endpoint with the same body shape the add call uses.
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(FavoriteServiceRetrofit.class).removeFavorite(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    /**
     * Same add endpoint as addPlaceFavorite, with a user_id key in the body instead.
     */
    public static void addUserFavorite(String userId, final OnFavoritar callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", userId);
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(FavoriteServiceRetrofit.class).addFavorite(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    /**
     * Removes a user favorite through the shared remove endpoint, keyed by user_id.
     */
    public static void removeUserFavorite(String userId, final OnFavoritar callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", userId);
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(FavoriteServiceRetrofit.class).removeFavorite(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    /**
     * Adds a product favorite with the body {"product_id": productId}; a null id is sent as JSON
     * null.
     */
    public static void addProductFavorite(String productId, final OnFavoritar callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("product_id", productId);
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(FavoriteServiceRetrofit.class).addFavorite(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    /**
     * Removes a product favorite using the same product_id body shape as addProductFavorite.
     */
    public static void removeProductFavorite(String productId, final OnFavoritar callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("product_id", productId);
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(FavoriteServiceRetrofit.class).removeFavorite(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }
}
