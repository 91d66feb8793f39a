/*
 * Declares the payment and delivery-order endpoints as Retrofit calls. Each one posts a body,
 * sends the token as x-auth-token and returns the raw JsonObject for the caller to unpack.
 * Model-typed bodies are serialized by the Retrofit client's converter, while fee calculation and
 * coupon use and simulation take a JsonObject.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryPaymentModel;
import br.com.vallavel.socialplace.services.model.PagamentoModel;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PagamentoServiceRetrofit {
    /**
     * The only method here with a fixed extra header.
     */
    @POST("api/closetab")
    @Headers("ContentType: application/json")
    Call<JsonObject> pagamento(@Body PagamentoModel model, @Header("x-auth-token") String token);



    @POST("api/v2/calcdeliveryfee")
    Call<JsonObject> calcdeliveryfee(@Body JsonObject map, @Header("x-auth-token")String token);

    @POST("api/v2/orderdelivery")
    Call<JsonObject> makerOrderDelivery(@Body OrderDeliveryModel model, @Header("x-auth-token")String token);

    @POST("api/v2/orderdeliverypayment")
    Call<JsonObject> orderDeliveryPayment(@Body OrderDeliveryPaymentModel model, @Header("x-auth-token")String token);

    /**
     * Posts to the same path with the same body type as postCupomCalculate, so both methods send
     * identical requests.
     */
    @POST("api/v2/orderdeliverycupomcalculate")
    Call<JsonObject> promoguideCalculate(@Body OrderDeliveryModel model, @Header("x-auth-token") String token);

    /**
     * Besides closetab, the only path here without the v2 prefix.
     */
    @POST("api/ordercartproductvalidate")
    Call<JsonObject> orderCartProductValidate(@Body OrderDeliveryModel model, @Header("x-auth-token")String token);

    @POST("api/v2/orderdeliverycupomcalculate")
    Call<JsonObject> postCupomCalculate(@Body OrderDeliveryModel model, @Header("x-auth-token")String token);

    @POST("api/v2/orderdeliverycupom")
    Call<JsonObject> postUseCupom(@Body JsonObject js, @Header("x-auth-token")String token);

    @POST("api/v2/orderdeliverycupomsimulate")
    Call<JsonObject> postCupomSimulate(@Body JsonObject js, @Header("x-auth-token")String token);

}
