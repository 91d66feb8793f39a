/*
 * Retrofit declarations for the favorite endpoints: two reads of the same user resource, plus one
 * add and one remove endpoint that take a free-form JSON body, all authenticated by the
 * x-auth-token header.
 */
package br.com.vallavel.socialplace.services.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FavoriteServiceRetrofit {

    @GET("api/readuser")
    @Headers("ContentType: application/json")
    Call<JsonObject> getListPlace(@Query("user_id") String userId, @Header("x-auth-token") String token);

    /**
     * Same path and query as getListPlace, without its fixed header.
     */
    @GET("api/readuser")
    Call<JsonObject> getListUser(@Query("user_id") String userId, @Header("x-auth-token") String token);


    @POST("api/addfavorite")
    Call<JsonObject> addFavorite(@Body JsonObject body, @Header("x-auth-token") String token);


    @POST("api/remfavorite")
    Call<JsonObject> removeFavorite(@Body JsonObject body, @Header("x-auth-token") String token);
}
