/*
 * Declares the single authenticated POST Retrofit uses to register a device for push.
 */
package br.com.vallavel.socialplace.services.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PushServiceRetrofit {
    @Headers("ContentType: application/json")
    @POST("api/registerdevice")
    Call<JsonObject> registerDevice(@Body JsonObject body, @Header("x-auth-token") String token);
}
