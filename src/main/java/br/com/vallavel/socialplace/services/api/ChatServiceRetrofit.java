/*
 * Declares the two chat endpoints as Retrofit calls; each returns the raw JsonObject response and
 * takes the auth token as the x-auth-token header, leaving parsing to ChatService.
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

public interface ChatServiceRetrofit {


    @POST("api/sendmessage")
    Call<JsonObject> sendMessages(@Body JsonObject body, @Header("x-auth-token") String token);

    /**
     * Only this endpoint adds a fixed header; both query values are sent as strings.
     */
    @Headers("ContentType: application/json")
    @GET("api/readchat")
    Call<JsonObject> getMessages(@Query("chat_id") String chatId,
                                 @Query("last_seen") String last,
                                 @Header("x-auth-token") String token);

}
