/*
 * Declares the app's general backend endpoints for Retrofit to implement: login, sign-up and
 * logout; reading and updating users; restaurants and menus; product lists and favorites; chats;
 * nearby and checked-in users; photo upload; notifications; and push promotions. Methods ending in
 * NoToken hit separate paths and carry no x-auth-token header. Each method returns an unexecuted
 * Call<JsonObject>.
 */
package br.com.vallavel.socialplace.services.api;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface WebServiceInterfaceRetrofit {

    @Headers("ContentType: application/json")
    @POST("api/login")
    Call<JsonObject> login(@Body JsonObject body);

    /**
     * Reads a user by id, with the token as a header.
     */
    @GET("api/readuser")
    Call<JsonObject> getreaduser(@Query("user_id") String user_id,
                                 @Header("x-auth-token") String user_token);

    @POST("/api/createuser")
    Call<JsonObject> createuser(@Body JsonObject body);

    /**
     * Logout is a DELETE carrying device_id as a query parameter.
     */
    @DELETE("api/logout")
    Call<JsonObject> deletelogout(@Query("device_id") String device_id,
                                  @Header("x-auth-token") String user_token);

    /**
     * Sends no token header.
     */
    @GET("pizza/cardapio")
    Call<JsonObject> getListOfPizzas(@Query("restaurant_id") String restaurant_id);

    @GET("api/readrestaurant")
    Call<JsonObject> getReadRestaurant(@Query("restaurant_id") String restaurant_id,
                                       @Header("x-auth-token") String user_token);

    @GET("api/readrestaurantnotoken")
    Call<JsonObject> getReadRestaurantNoToken(@Query("restaurant_id") String restaurant_id);

    /**
     * The same path and parameters as postGetListOfProducts, so both methods produce identical
     * requests.
     */
    @POST("api/getproductlist")
    Call<JsonObject> getListOfAllProductsForSearch(@Body JsonObject body,
                                                   @Header("x-auth-token") String user_token);

    /**
     * Matches postGetListOfProductsNoToken in the same way.
     */
    @POST("api/getproductlistnotoken")
    Call<JsonObject> getListOfAllProductsForSearchNoToken(@Body JsonObject body);

    @POST("api/createchat")
    Call<JsonObject> postCreateChat(@Body JsonObject body,
                                    @Header("x-auth-token") String user_token);

    @POST("api/getchatlist")
    Call<JsonObject> getListOfChats(@Body JsonObject body,
                                    @Header("x-auth-token") String user_token);

    @POST("api/getfavorite")
    Call<JsonObject> getListOfProductsFavorite(@Body JsonObject body,
                                               @Header("x-auth-token") String user_token);

    @POST("api/getproductlist")
    Call<JsonObject> postGetListOfProducts(@Body JsonObject body,
                                           @Header("x-auth-token") String user_token);

    @POST("api/getproductlistnotoken")
    Call<JsonObject> postGetListOfProductsNoToken(@Body JsonObject body);

    /**
     * Sends no token header.
     */
    @POST("User/UpdateLocalizacao")
    Call<JsonObject> updateuserlocation(@Body JsonObject body);

    /**
     * The token comes before the body here, the reverse of most methods. The same path is also
     * declared as PUT in the next two methods.
     */
    @POST("api/updateuser")
    Call<JsonObject> updateuser(@Header("x-auth-token") String authorisation,
                                @Body JsonObject body);

    @PUT("api/updateuser")
    Call<JsonObject> putupdateuser(@Header("x-auth-token") String authorisation,
                                   @Body JsonObject body);

    /**
     * The same PUT request as putupdateuser under another name.
     */
    @PUT("api/updateuser")
    Call<JsonObject> putesquecisenha(@Header("x-auth-token") String authorisation,
                                     @Body JsonObject body);

    @GET("api/getuserbylocation")
    Call<JsonObject> getListOfUsersByLocation(@Query("lat") double latitude,
                                              @Query("lng") double longitude,
                                              @Query("distance") int distance,
                                              @Query("search") String search,
                                              @Header("x-auth-token") String user_token);


    /**
     * A multipart request; the caller builds the Part, including its form field name and media
     * type.
     */
    @Multipart
    @POST("api/appendphoto")
    Call<JsonObject> appendphoto(@Header("x-auth-token") String authorisation,
                                 @Part MultipartBody.Part image);


    /**
     * Paged by page and qtd, with no token header.
     */
    @GET("maps/getuserscheckinrestaurant")
    Call<JsonObject> getCheckinPeopleWithPlace(@Query("restaurant_id") String restaurant_id,
                                               @Query("page") int page,
                                               @Query("qtd") int qtd);

    /**
     * Uses the same paging parameters as the checked-in list, but requires the token.
     */
    @GET("maps/getusersnearrestaurant")
    Call<JsonObject> getNearPeopleWithPlace(@Query("restaurant_id") String restaurant_id,
                                            @Query("page") int page,
                                            @Query("qtd") int qtd,
                                            @Header("x-auth-token") String user_token);


    /**
     * The same path as UserServiceRetrofit.findPessoas, but the text goes in a "search" parameter
     * instead of "term", and page is an int.
     */
    @GET("api/searchuser")
    Call<JsonObject> getlistofuserswithfiltername(@Query("search") String user_name,
                                                  @Query("page") int page,
                                                  @Header("x-auth-token") String user_token);

    /**
     * Paged, with a type filter passed straight into the query.
     */
    @GET("api/getnotificationlist")
    Call<JsonObject> getNotificationList(@Query("page") int page,
                                         @Query("type") String type,
                                         @Header("x-auth-token") String user_token);


    /**
     * Reads one push promotion by id, with no token header.
     */
    @GET("api/readpushpromotion")
    Call<JsonObject> getPushPromotion(@Query("pushpromotion_id") String pushpromotion_id);

}
