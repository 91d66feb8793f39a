/*
 * Declares the user-related endpoints Retrofit implements: people search, deliveries and orders,
 * addresses and location lookups, phone PIN validation, user info, password reset by SMS, chat
 * removal, and tags. Most of them take the user's token as an x-auth-token header; a few send no
 * token. Each method returns a Call<JsonObject> that the caller must execute or enqueue.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.models.user.UserAddress;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UserServiceRetrofit {
    /**
     * term and page are sent as query strings; page is a String here, not an int.
     */
    @GET("api/searchuser")
    Call<JsonObject> findPessoas(@Query("term") String placeText,
                                 @Query("page") String offset,
                                 @Header("x-auth-token") String user_token);

    /**
     * Sends no token header.
     */
    @POST("maps/getusersnearall")
    Call<JsonObject> findPessoasNear(@Body JsonObject body);

    @POST("User/GetUserFindByNome")
    Call<JsonObject> findPessoasNearByName(@Body JsonObject body,
                                           @Header("x-auth-token") String user_token);

    @POST("api/mydelivery")
    Call<JsonObject> getDeliverys(@Body JsonObject body,
                                  @Header("x-auth-token") String user_token);

    @GET
    Call<JsonObject> getCidades(@Url String path);

    @GET
    Call<JsonObject> getDistricts(@Url String path);

    /**
     * The UserAddress object is serialized as the JSON body.
     */
    @POST("api/addeditaddress")
    Call<JsonObject> addEditAddress(@Body UserAddress address,
                                    @Header("x-auth-token") String token);

    @GET
    Call<JsonObject> findEndereco(@Url String url);

    /**
     * This method and the next two form the phone PIN flow: send, resend, then validate. All three
     * are authenticated POSTs.
     */
    @POST("api/sendvalidationpin")
    Call<JsonObject> sendSms(@Body JsonObject body,
                             @Header("x-auth-token") String user_token);

    @POST("api/resentvalidationpin")
    Call<JsonObject> resendSms(@Body JsonObject body,
                               @Header("x-auth-token") String user_token);

    @POST("api/validatephonenumber")
    Call<JsonObject> smsPinValidation(@Body JsonObject body,
                                      @Header("x-auth-token") String user_token);

    @POST("api/checkfreedistrict")
    Call<JsonObject> verificaAtendimentoBairro(@Body JsonObject body,
                                               @Header("x-auth-token") String user_token);

    @POST("api/preloginprime")
    Call<JsonObject> preloginPrime(@Body JsonObject body);

    /**
     * Order status is read by id through a GET query parameter.
     */
    @GET("api/readorder")
    Call<JsonObject> verifyStatusDelivery(@Query("order_id") String deliveryId,
                                          @Header("x-auth-token") String user_token);

    /**
     * Cancellation is a GET with order_id, not a POST or DELETE.
     */
    @GET("api/cancelorder")
    Call<JsonObject> cancelarDelivery(@Query("order_id") String deliveryId,
                                      @Header("x-auth-token") String user_token);

    /**
     * This is the same server path as PromotionServiceRetrofit.getPromotionConsumed, but here the
     * id goes as a GET query parameter instead of in a POST body.
     */
    @GET("api/readpromoguideconsumed")
    Call<JsonObject> verifyStatusGuide(@Query("promoguideconsumed_id") String guideId,
                                       @Header("x-auth-token") String user_token);

    @GET("api/readuserinfo")
    @Headers("ContentType: application/json")
    Call<JsonObject> atualizaUserInfo(@Query("user_id") String user_id,
                                      @Header("x-auth-token") String user_token);

    /**
     * Sends no token header.
     */
    @POST("api/resetpasswordsms")
    Call<JsonObject> esqueciSenhaSms(@Body JsonObject body);

    @POST("api/deletechat")
    Call<JsonObject> bloquearChat(@Body JsonObject body, @Header("x-auth-token") String user_token);

    /**
     * A DELETE identified only by the chat_id query parameter and the token.
     */
    @DELETE("api/erasemessage")
    Call<JsonObject> excluirMensagensChat(@Query("chat_id") String chatId, @Header("x-auth-token") String user_token);

    /**
     * Posts to deletechat2, a separate path from bloquearChat's deletechat, with the same
     * parameter shape.
     */
    @POST("api/deletechat2")
    Call<JsonObject> deletarChat(@Body JsonObject body, @Header("x-auth-token") String user_token);

    /**
     * A versioned path, with no parameters and no token.
     */
    @GET("api/v2/gettags")
    Call<JsonObject> getTags();

}
