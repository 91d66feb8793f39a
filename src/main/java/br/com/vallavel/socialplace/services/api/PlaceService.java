/*
 * Wraps the place endpoints of PlaceServiceRetrofit in static helpers that build a request,
 * enqueue it asynchronously and turn the JsonObject reply into a typed callback. Each helper
 * creates its client for the same base address through SocialPlaceApp.getRetrofitClient, and the
 * authenticated helpers read the session token from the global context's user. Every
 * SocialPlaceCallback first runs an inherited error check and only then parses the data field with
 * Gson. Parsing failures are reported to Crashlytics and passed to the caller through onError,
 * while every onFailure passes the same connection message.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;
import android.util.Log;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.BairroFiltro;
import br.com.vallavel.socialplace.services.model.CidadeFiltro;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PlaceService {

    /**
     * Receives the places that passed the android_store filter and any carousel entries; the page
     * token this class passes is always the empty string.
     */
    public interface OnGetListPlaces extends OnErrorCallback{
        void onSucess(String nextPageToken, List<PlaceModel> placeModelList, List<Carousel> carousel);
    }

    /**
     * Signals a table check-in with no payload; the response body is not read.
     */
    public interface OnCheckInMesa extends OnErrorCallback{
        void onSucess();
    }

    /**
     * Receives the whole response body of the rating request, not only its data field.
     */
    public interface OnRatePlace extends OnErrorCallback{
        void onSucess(JsonObject data);
    }

    public interface OnCheckInUser extends OnErrorCallback{
        void onSucess();
    }

    public interface OnAutorizarUser extends OnErrorCallback{
        void onSucess();
    }
    /**
     * Receives the table parsed from the response's data field.
     */
    public interface OnGetTable extends OnErrorCallback{
        void onSuccess(TableModel table);
    }

    /**
     * Receives the cities parsed from the data array returned by api/getcitysp.
     */
    public interface OnGetpromoguidesearchdata extends  OnErrorCallback{
        void onSuccess(List<CidadeFiltro> cities);
    }

    /**
     * Receives neighbourhoods and categories built from plain string arrays in the response, with
     * each category wrapped in a Carousel.
     */
    public interface OnGetcitydisctrict extends OnErrorCallback{
        void onSuccess(List<BairroFiltro> cities, List<Carousel> tags);
    }

    /**
     * Receives places parsed from a flat data array; as with the list variant, the page token
     * passed here is the empty string.
     */
    public interface OnGetMapPlaces extends OnErrorCallback{
        void onSucess(String nextPageToken, List<PlaceModel> placeModelList);
    }

    /**
     * @param filter Filtro enviado no corpo da requisição
     * @param onGetListPlaces  Callback com lista de estabelecimentos e guarda chuva para erros.
     */
    public static void getListOfPlacesByLocation(Context context, final FilterModel filter, final OnGetListPlaces onGetListPlaces) {

        // Missing values are defaulted on the caller's own filter object, so sort becomes 1 and
        // delivery and local become 0 before sending.
        if (filter.getSort() == null){ filter.setSort(1);}
        if (filter.getDelivery() == null){ filter.setDelivery(0);}
        if (filter.getLocal() == null){ filter.setLocal(0);}
        // When both local and delivery are 1, both are reset to 0; for example local=1 and
        // delivery=1 is sent as local=0 and delivery=0.
        if (filter.getLocal() == 1 && filter.getDelivery() == 1){filter.setLocal(0);filter.setDelivery(0);}

        // Only a NullPointerException raised while building or enqueueing the request is caught
        // here; it is printed and reported to Crashlytics, and no callback runs for it.
        try {
            // The endpoint string given to getCallback appears only in the Crashlytics message
            // written when the reply cannot be deserialized.
            SocialPlaceApp.getRetrofitClient("https://api.tablehub.example:443/").create(PlaceServiceRetrofit.class).getListOfPlacesByLocation(filter).enqueue(getCallback(onGetListPlaces, "api/v2/getrestaurantbylocation"));

            Log.i("SPLACE","url: https://api.tablehub.example:443//api/v2/getrestaurantbylocation");
            Log.i("SPLACE","data: " + filter.toString());
        } catch (NullPointerException e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Método utilizado para verificar erros.
     *
     * @param onGetMapPlaces callback
     * @param url endpoint invocado.
     * @return Retorna uma instância de socialPlaceCallback.
     */
    private static SocialPlaceCallback getCallback(final PlaceService.OnGetMapPlaces onGetMapPlaces, final String url) {
        // Expects the data field to be a JSON array of places, unlike the list variant, which
        // reads an object holding results.
        return new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Parsing runs only when the inherited check returns false; otherwise this
                // callback does nothing further here.
                if (!hasErrorAndCallOnErrorIfHas(response, onGetMapPlaces)) {
                    try {
                        Type listListType = new TypeToken<List<PlaceModel>>() {
                        }.getType();

                        Gson gson = new Gson();
                        // A missing data field or null body throws inside the try and ends in
                        // onError with the connection message.
                        List<PlaceModel> list = gson.fromJson(response.body().get("data").toString(), listListType);
                        List<PlaceModel> newList = new ArrayList<>();
                        // Keeps only places whose android_store flag is true; for example three
                        // returned places with one flagged give a one-element list.
                        if (list != null && !list.isEmpty()) {
                            for (PlaceModel placeModel : list) {
                                if (placeModel.isAndroid_store()) {
                                    newList.add(placeModel);
                                }

                            }
                        }

                        onGetMapPlaces.onSucess("", newList);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto " + url));
                        onGetMapPlaces.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetMapPlaces.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        };
    }

    /**
     * Método utilizado para verificar erros.
     *
     * @param onGetListPlaces callback
     * @param url endpoint invocado.
     * @return Retorna uma instância de socialPlaceCallback.
     */
    private static SocialPlaceCallback getCallback(final OnGetListPlaces onGetListPlaces, final String url) {
        // Expects data to be an object holding a results array of places and an optional carousel
        // array.
        return new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!hasErrorAndCallOnErrorIfHas(response, onGetListPlaces)) {
                    try {
                        Type listListType = new TypeToken<List<PlaceModel>>() {
                        }.getType();

                        Gson gson = new Gson();
                        // Any exception here, such as data not being an object, skips the rest of
                        // the block and ends in onError.
                        List<PlaceModel> list = gson.fromJson(response.body().get("data").getAsJsonObject().get("results").toString(), listListType);

                        List<Carousel> listcarousel = new ArrayList<>();

                        // The carousel has its own try, so a missing or malformed carousel leaves
                        // an empty list while the places are still delivered.
                        if (response.body().get("data").getAsJsonObject().has("carousel")){
                            try {
                                Type listListCarousel = new TypeToken<List<Carousel>>() {
                                }.getType();

                                listcarousel = gson.fromJson(response.body().get("data").getAsJsonObject().get("carousel").toString(), listListCarousel);
                            }catch (Exception e){Crashlytics.logException(e);}
                        }

                        // Same android_store filter as the map variant: places without the flag
                        // are dropped before the callback.
                        List<PlaceModel> newList = new ArrayList<>();
                        if (list != null && !list.isEmpty()) {
                            for (PlaceModel placeModel : list) {
                                if (placeModel.isAndroid_store()) {
                                    newList.add(placeModel);
                                }

                            }
                        }

                        onGetListPlaces.onSucess("", newList, listcarousel);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto " + url));
                        onGetListPlaces.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetListPlaces.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        };
    }



    /**
     * @param placeId Id do estabelecimento
     * @param tableId Id da mesa
     * @param onCheckInMesa  Callback de sucesso e guarda chuva para erros.
     */
    public static void checkin(String placeId, String tableId, final OnCheckInMesa onCheckInMesa) {
        // The body carries restaurant_id and table_id, and the user's token goes in the
        // x-auth-token header.
        JsonObject body = new JsonObject();
        body.addProperty("restaurant_id", placeId);
        body.addProperty("table_id", tableId);
        // The token is read from the global user when the request is built, before it is enqueued.
        SocialPlaceApp.getRetrofitClient("https://api.tablehub.example:443/").create(PlaceServiceRetrofit.class).checkin(body, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Success is reported only when the inherited check returns false, and the
                // response body is not used.
                if (!hasErrorAndCallOnErrorIfHas(response, onCheckInMesa)) {
                    onCheckInMesa.onSucess();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onCheckInMesa.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");

            }
        });
    }


    /**
     * @param idUsuario id do usuário Autorizado
     * @param onAutorizarUser Callback de sucesso e guarda chuva para erros.
     */
    public static void autorizarUserMesa(String idUsuario, final OnAutorizarUser onAutorizarUser) {
        // Posts the user_id to api/alloworder with the current user's token.
        JsonObject body = new JsonObject();
        body.addProperty("user_id", idUsuario);
        SocialPlaceApp.getRetrofitClient("https://api.tablehub.example:443/").create(PlaceServiceRetrofit.class).autorizarUserMesa(body, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!hasErrorAndCallOnErrorIfHas(response, onAutorizarUser)) {
                    onAutorizarUser.onSucess();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onAutorizarUser.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");

            }
        });
    }



    /**
     * @param lugarId id do localestabelecimento
     * @param onCheckInUser Callback de sucesso e guarda chuva para erros.
     */
    public static void setCheckinUserInPlace(String lugarId, final OnCheckInUser onCheckInUser) {
        // Posts the restaurant_id to maps/usercheckin; the body is logged before sending.
        JsonObject body = new JsonObject();
        body.addProperty("restaurant_id", lugarId);
        Log.i("DADOS", body.toString());
        SocialPlaceApp.getRetrofitClient("https://api.tablehub.example:443/").create(PlaceServiceRetrofit.class).setCheckinUserInPlace(body, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!hasErrorAndCallOnErrorIfHas(response, onCheckInUser)) {
                    onCheckInUser.onSucess();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onCheckInUser.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");

            }
        });
    }

    /**
     * @param id_loja id do localestabelecimento
     * @param rate_vote avalicao da loja
     * @param onRatePlace Callback com a resposta da API e guarda chuva para erros.
     */
    public static void avaliarEstabelicimento(String id_loja, int rate_vote, final OnRatePlace onRatePlace) {

        // rate_vote is added as a JSON number, so a vote of 4 is sent as 4, not "4".
        JsonObject body = new JsonObject();
        body.addProperty("restaurant_id", id_loja);
        body.addProperty("rate_vote", rate_vote);

        Log.i("SPLACE","URL_AVALIAR_ESTABELE: https://api.tablehub.example:443//api/raterestaurant");
        Log.i("SPLACE","DADOS: " + body.toString());

        SocialPlaceApp.getRetrofitClient("https://api.tablehub.example:443/").create(PlaceServiceRetrofit.class)
                .avaliarEstabelicimento(body, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!hasErrorAndCallOnErrorIfHas(response, onRatePlace)) {
                    // The full body is handed over, leaving its interpretation to the caller.
                    onRatePlace.onSucess(response.body());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onRatePlace.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");

            }
        });
    }


    /**
     * Método utilizado para ler os dados de uma mesa.
     *
     * @param tableId Identificação da mesa.
     * @param onGetTable Retorna o objeto TableModel.
     */
    public static void readTable(String tableId, final OnGetTable onGetTable) {
        // The table id travels as the table_id query parameter and the token as the x-auth-token
        // header.
        SocialPlaceApp.getRetrofitClient("https://api.tablehub.example:443/").create(PlaceServiceRetrofit.class).readTable(tableId, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue((new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Uses the plain hasError check, so this method raises onError itself, with an
                // empty message, when the check returns true.
                if (!hasError(response)) {
                    try {
                        // Parsing runs only when the body carries a data field.
                        if (response != null && response.body() != null && response.body().has("data")) {
                            // SocialUtils.jsonToObject turns the data field into a TableModel; any
                            // exception here ends in onError with an empty message.
                            onGetTable.onSuccess(SocialUtils.jsonToObject(response.body().get("data").toString(), TableModel.class));
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        onGetTable.onError("");
                    }
                }else{
                    onGetTable.onError("");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetTable.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        }));
    }

    /**
     * Método utilizado para buscar as cidades disponíveis para o filtro.
     *
     * @param onGetTable Retorna a lista de CidadeFiltro.
     */
    public static void getpromoguidesearchdata(final OnGetpromoguidesearchdata onGetTable) {
        // Calls the getCitySp endpoint, api/getcitysp, which needs no token.
        SocialPlaceApp.getRetrofitClient("https://api.tablehub.example:443/").create(PlaceServiceRetrofit.class).getCitySp().enqueue((new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!hasError(response)) {
                    try {
                        if (response != null && response.body() != null && response.body().has("data")) {
                            List<CidadeFiltro> listFiltros = new ArrayList<>();

                            Type listType = new TypeToken<List<CidadeFiltro>>() {
                            }.getType();

                            Gson gson = new Gson();
                            // Reads data as a JSON array of cities; an object here throws and ends
                            // in onError.
                            List<CidadeFiltro> list = gson.fromJson(response.body().get("data").toString(), listType);

                            onGetTable.onSuccess(list);
                        }
                    } catch (Exception e) {
                        Log.e("FAIL", String.valueOf(e.getMessage()));
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        onGetTable.onError("");
                    }
                }else{
                    onGetTable.onError("");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetTable.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        }));
    }

    /**
     * Método utilizado para buscar os bairros e categorias de uma cidade.
     *
     * @param cidade Id da cidade.
     * @param onGetTable Retorna a lista de BairroFiltro e a lista de categorias.
     */
    public static void getcitydistrict(String cidade, final OnGetcitydisctrict onGetTable) {
        // Calls api/getpromoguidesearchdata with the city id as the city_id query parameter,
        // without a token.
        SocialPlaceApp.getRetrofitClient("https://api.tablehub.example:443/").create(PlaceServiceRetrofit.class).getPromoguideSearchData(cidade).enqueue((new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!hasError(response)) {
                    try {
                        if (response != null && response.body() != null && response.body().has("data")) {

                            List<BairroFiltro> listbairro = new ArrayList<>();
                            List<Carousel> listtags = new ArrayList<>();

                            // The district key is optional, and each string becomes a BairroFiltro
                            // with that name; for example ["A","B"] yields two entries.
                            if (response.body().get("data").getAsJsonObject().has("district")) {
                                Type listType1 = new TypeToken<List<String>>() {
                                }.getType();

                                Gson gson1 = new Gson();
                                List<String> list = gson1.fromJson(response.body().get("data").getAsJsonObject().get("district").toString(), listType1);

                                if (list != null && !list.isEmpty()) {
                                    for (String bairros : list) {
                                        BairroFiltro bairroFiltro = new BairroFiltro();
                                        bairroFiltro.setNome(bairros);
                                        listbairro.add(bairroFiltro);
                                    }
                                }
                            }
                            // Each category string becomes a Carousel whose tag, _id and tag_name
                            // all hold that string; for example "pizza" sets all three to "pizza".
                            if (response.body().get("data").getAsJsonObject().has("category")) {
                                Type listType2 = new TypeToken<List<String>>() {
                                }.getType();

                                Gson gson2 = new Gson();
                                List<String> list2 = gson2.fromJson(response.body().get("data").getAsJsonObject().get("category").toString(), listType2);
                                if (list2 != null && !list2.isEmpty()) {
                                    for (String tag : list2) {
                                        Carousel carousel = new Carousel();
                                        carousel.setTag(tag);
                                        carousel.set_id(tag);
                                        carousel.setTag_name(tag);
                                        listtags.add(carousel);
                                    }
                                }
                            }
                            // Either list is empty when its key is absent or empty, and both are
                            // still delivered through onSuccess.
                            onGetTable.onSuccess(listbairro, listtags);
                        }
                    } catch (Exception e) {
                        Log.e("FAIL", String.valueOf(e.getMessage()));
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        onGetTable.onError("");
                    }
                }else{
                    onGetTable.onError("");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetTable.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        }));
    }
}
