/*
 * Declares the place, table, check-in and rating endpoints relative to the client's base address,
 * each returning an unparsed JsonObject call that PlaceService enqueues. Authenticated endpoints
 * take the session token as the x-auth-token header, while filters and ids travel either as a JSON
 * body or as query parameters.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.services.model.FilterModel;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PlaceServiceRetrofit {

    /**
     * Sends the FilterModel itself as the POST body.
     */
    @Headers("ContentType: application/json")
    @POST("api/v2/getrestaurantbylocation")
    Call<JsonObject> getListOfPlacesByLocation(@Body FilterModel body);


    @GET("api/getcitysp")
    Call<JsonObject> getCitySp();

    /**
     * PlaceService.getcitydistrict calls this endpoint with a city id.
     */
    @GET("api/getpromoguidesearchdata")
    Call<JsonObject> getPromoguideSearchData(@Query("city_id") String cityId);

    @GET("api/readevent")
    Call<JsonObject> getEvents(@Query("restaurant_id") String id,@Header("x-auth-token") String token);

    /**
     * The table id travels as the table_id query parameter.
     */
    @GET("api/readtable")
    Call<JsonObject> readTable(@Query("table_id") String id,@Header("x-auth-token") String token);

    @POST("maps/usercheckin")
    Call<JsonObject> setCheckinUserInPlace(@Body JsonObject body,@Header("x-auth-token") String token);

    @POST("maps/getrestaurantnearnotoken")
    Call<JsonObject> getListOfPlacesByLocationNew(@Body JsonObject body, @Header("x-auth-token") String token);

    @POST("api/checkin")
    Call<JsonObject> checkin(@Body JsonObject body, @Header("x-auth-token") String token);

    @POST("api/alloworder")
    Call<JsonObject> autorizarUserMesa(@Body JsonObject body, @Header("x-auth-token") String token);

    @POST("api/raterestaurant")
    Call<JsonObject> avaliarEstabelicimento(@Body JsonObject body, @Header("x-auth-token") String token);

}
