/*
 * Declares the promotion-guide endpoints for Retrofit to implement. Every method is a POST
 * resolved against the base URL given to getRetrofitClient and returns an unexecuted
 * Call<JsonObject>. The paths ending in "notoken" send no x-auth-token header.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.services.model.FilterModelPromotion;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PromotionServiceRetrofit {
    @POST("api/readpromoguide")
    Call<JsonObject> getPromotionToken(@Body JsonObject body, @Header("x-auth-token") String token);

    @POST("api/readpromoguideconsumed")
    Call<JsonObject> getPromotionConsumed(@Body JsonObject body, @Header("x-auth-token") String token);

    @POST("api/consumepromoguide")
    Call<JsonObject> consumePromotion(@Body JsonObject body, @Header("x-auth-token") String token);

    /**
     * The filter object is serialized into the request body by the client's converter.
     */
    @POST("api/getpromoguidebylocation")
    Call<JsonObject> getListOfPromotionsLocationToken(@Body FilterModelPromotion filterModel, @Header("x-auth-token") String token);

    @Headers("ContentType: application/json")
    @POST("api/getpromoguidebylocationnotoken")
    Call<JsonObject> getListOfPromotionsLocation(@Body FilterModelPromotion filterModel);

    /**
     * Takes a raw JsonObject body and no token header.
     */
    @POST("api/readpromoguidenotoken")
    Call<JsonObject> getListOfPromotions(@Body JsonObject body);
}
