/*
 * Wraps the backend's order, payment, delivery-fee, promotion and coupon endpoints as static
 * methods. Each method builds a Retrofit service, sends one request with the current user's token
 * read from the app's global context, and turns the asynchronous JsonObject reply into calls on a
 * small per-endpoint callback interface. Reply handlers first check the response for an error and
 * then read fields from the "data" object. A parsing failure is logged to Crashlytics together
 * with a labelled SocialPlaceException and reported through onError with the fixed connection
 * message, as is every transport failure. Results arrive after the method has returned, never as
 * its return value.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;
import android.text.TextUtils;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryPaymentModel;
import br.com.vallavel.socialplace.services.model.PagamentoModel;
import br.com.vallavel.socialplace.services.model.ProductValidate;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no fields; every method reads the token, the delivery user and the app flavour from
 * SocialPlaceApp's global context at call time, so changes there affect only later requests.
 */
public class PagamentoService {


    /**
     * Sends the payment model and reads nothing from a successful body, so onSucess carries no
     * data and success means only that the error check passed.
     */
    public static void pagamento(PagamentoModel model, final OnPagamento callback){

        // A new service proxy is created from the shared client on every call; no service instance
        // is kept between requests.
        PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

        service.pagamento(model, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // When the inherited check returns true the handler stops; reporting that error is
                // left to the check, which is handed the callback.
                if(hasErrorAndCallOnErrorIfHas(response, callback)){
                    return;
                }

                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls onFailure for network errors and for failures building the
                // request or converting the reply, and all of them get the same fixed message.
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }


    /**
     * Mutates the caller's model before sending: device info and the prime fields are written onto
     * it, so the caller's object reflects what was posted.
     */
    public static void makerOrderDelivery(OrderDeliveryModel model, final OnOrderDelivery callback){

        model.setApp_info(SocialPlaceApp.getGlobalContext().recoverDeviceInfo());
        // The prime flag is the inverse of isDefaultApp, and only non-default builds also attach
        // the restaurant id from resources; a default build therefore sends prime=false with no
        // id.
        model.setSocialplaceprime(!SocialPlaceApp.getGlobalContext().isDefaultApp());


        if (!SocialPlaceApp.getGlobalContext().isDefaultApp()) {
            model.setSocialplaceprime_id(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_restaurant_id));
        }

        PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

        service.makerOrderDelivery(model, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(hasErrorAndCallOnErrorIfHas(response, callback)){
                    return;
                }

                try {
                    // Both values come from data.order, so a missing key gives a
                    // NullPointerException and a wrong type gives a Gson exception, both caught
                    // below; for data {"order":{"_id":"a1","idseq":42}} the result is
                    // onSucess("a1", 42).
                    String orderId = response.body().get("data").getAsJsonObject().get("order").getAsJsonObject().get("_id").getAsString();
                    int pedidoId = response.body().get("data").getAsJsonObject().get("order").getAsJsonObject().get("idseq").getAsInt();

                    callback.onSucess(orderId, pedidoId);
                } catch (Exception e){
                    // The original exception and a second one naming the endpoint are both logged,
                    // so the crash report shows which reply failed to parse.
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.delivery.example:443//api/v2/orderdelivery"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Only data.order_id is read, and only as a string; Gson's getAsString also accepts a number,
     * so an order_id of 57 reaches onSucess as "57".
     */
    public static void orderDeliveryPayment(Context context, OrderDeliveryPaymentModel model, final OnOrderDeliveryPayment callback){

        PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

        service.orderDeliveryPayment(model, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(hasErrorAndCallOnErrorIfHas(response, callback)){
                    return;
                }

                try {
                    String orderId = response.body().getAsJsonObject("data").get("order_id").getAsString();

                    callback.onSucess(orderId);
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.delivery.example:443//api/v2/orderdeliverypayment"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    public static void calcdeliveryfee(Context context, String restaurantId, double latitude, double longitude, String addressId, final OnCalcDeliveryFee callback){

        // The request body is built by hand, with the four arguments under fixed keys, instead of
        // from a model class.
        JsonObject properties = new JsonObject();
        properties.addProperty("restaurant_id", restaurantId);
        properties.addProperty("latitude", latitude);
        properties.addProperty("longitude", longitude);
        properties.addProperty("address_id", addressId);

        PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

        service.calcdeliveryfee(properties, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(hasErrorAndCallOnErrorIfHas(response, callback)){
                    return;
                }

                try {
                    // Both fields are required: for data {"fee":5.5,"available_delivery":true} the
                    // result is onSucess(5.5, true), and if either is missing the whole reply goes
                    // to onError.
                    double fee = response.body().get("data").getAsJsonObject().get("fee").getAsDouble();
                    boolean availableDelivery = response.body().get("data").getAsJsonObject().get("available_delivery").getAsBoolean();

                    callback.onSucess(fee, availableDelivery);
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.delivery.example:443//api/v2/calcdeliveryfee"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }


    /**
     * Prepares the model for the promotion calculation: show_error is set, the address comes from
     * the delivery user, and the request always carries an empty cupom on the model.
     */
    public static void promoguideCalculate(Context context, OrderDeliveryModel model, String cupom, boolean isCupomSimples, final OnPromoguideCalculate onPromoguideCalculate) {

        String addressId = null;
        // The address stays null when there is no delivery user or that user has no address, and
        // the null then replaces any address_id the model already had.
        if(SocialPlaceApp.getGlobalContext().getDeliveryUser()!= null && SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress() != null) {
            addressId = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id();
        }
        if (model != null) {
            model.setShow_error(true);
            model.setAddress_id(addressId);
        }

        model.setCupom("");

        PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

        service.promoguideCalculate(model, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // With no callback the reply is dropped without being read.
                if (onPromoguideCalculate == null) {
                    return;
                }

                // This handler uses the check that takes no callback, so it picks every error
                // message itself below.
                if(!hasError(response)){
                    try {
                        JsonObject jsonObject = response.body().get("data").getAsJsonObject();
                        // All four totals are required; for total_itens 50, total_com_desconto 45,
                        // desconto 5 and delivery_fee 7 the callback gets onSucess(50, 45, 5, 7).
                        double totalSemDesconto = jsonObject.get("total_itens").getAsDouble();
                        double totalComDesconto = jsonObject.get("total_com_desconto").getAsDouble();
                        double descontoTotal = jsonObject.get("desconto").getAsDouble();
                        double deliveryFee = jsonObject.get("delivery_fee").getAsDouble();

                        onPromoguideCalculate.onSucess(totalSemDesconto, totalComDesconto, descontoTotal, deliveryFee);
                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.delivery.example:443//api/v2/orderdeliverycupomcalculate"));
                        //error ao desserializar
                        if (response.body() != null && response.body().has("error")) {
                            // Even though the error check passed, a body that carries an "error"
                            // text has that text reported in preference to the fixed message.
                            onPromoguideCalculate.onError(response.body().get("error").getAsString());
                        } else {
                            onPromoguideCalculate.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                        }
                    }
                }else{
                    //checar code error promoção indisponivel
                    if (response != null && response.body() != null && response.body().has("code") && response.body().get("code").getAsInt() == 1001){
                        // Only a body code of 1001 goes to onPromocaoIndisponivel, with the body's
                        // error text when present; any other error, including a missing body or
                        // code, goes to onError.
                        if (response.body().has("error")) {
                            onPromoguideCalculate.onPromocaoIndisponivel(response.body().get("error").getAsString());
                        }else {
                            onPromoguideCalculate.onPromocaoIndisponivel("Ocorreu um problema na conexão. Tente mais tarde.");
                        }
                    }else{
                        onPromoguideCalculate.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures are reported through onError, never through
                // onPromocaoIndisponivel.
                onPromoguideCalculate.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }


    /**
     * Validates the cart and returns totals and coupon details; before sending, it fills in the
     * model's address according to its delivery type.
     */
    public static void orderCartProductValidate(OrderDeliveryModel model, final OnOrderCartProductValidate callback){

        if (model != null) {
            model.setShow_error(true);
            // For a delivery type other than 2 with no address on the model, the delivery user's
            // stored address is copied in when it exists and is non-empty; delivery type 2 always
            // gets "0", overwriting any address already set.
            if (model.getDelivery_type() != 2 && TextUtils.isEmpty(model.getAddress_id())
                    && SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress() != null
                    && !TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id())) {
                model.setAddress_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id());
            } else if (model.getDelivery_type() == 2) {
                model.setAddress_id("0");
            }
        }

        // With no usable address the request is not sent and onError("address_id_vazio") runs
        // synchronously on the caller's thread; for example delivery type 1, empty address and no
        // stored address ends here.
        if (model.getDelivery_type() != 2 && TextUtils.isEmpty(model.getAddress_id())){
            callback.onError("address_id_vazio");
        }else {
            PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

            service.orderCartProductValidate(model, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                        return;
                    }

                    try {

                        // A coupon error is reported only when both keys exist and the code
                        // parses; processing then goes on, so the same callback can get
                        // onErrorCupom and later onSucess or onPromocaoIndisponivel.
                        if (response.body().get("data").getAsJsonObject().has("cupons_error") && response.body().get("data").getAsJsonObject().has("cupons_error_code")) {
                            String msg = response.body().get("data").getAsJsonObject().get("cupons_error").getAsString();
                            int code = -1;
                            try{
                                // A code that Gson cannot read as an int, such as "abc", throws
                                // here; code stays -1, and the coupon error is silently not
                                // reported.
                                code = response.body().get("data").getAsJsonObject().get("cupons_error_code").getAsInt();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if (code != -1) {
                                callback.onErrorCupom(code, msg);
                            }
                        }

                        if (response.body().get("data").getAsJsonObject().has("valid_promotion")) {
                            // Defaults to true, so an unreadable valid_promotion value is treated
                            // as a valid promotion.
                            boolean validPromotion = true;
                            try{
                                validPromotion = response.body().get("data").getAsJsonObject().get("valid_promotion").getAsBoolean();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (!validPromotion){
                                String msg = null;
                                try{
                                    msg = response.body().get("data").getAsJsonObject().get("promotion_error").getAsString();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // An invalid promotion stops the flow only when it comes with a
                                // non-empty message; without one, the handler falls through and
                                // reports the totals as a success.
                                if (!TextUtils.isEmpty(msg)){
                                    callback.onPromocaoIndisponivel(msg);
                                    return;
                                }
                            }

                        }

                        JsonObject jsonObject = response.body().get("data").getAsJsonObject();

                        // Unlike the other endpoints, each total is optional here and defaults to
                        // 0, so a data object with none of them yields four zeros rather than an
                        // error.
                        double totalSemDesconto = jsonObject.has("total_itens") ? jsonObject.get("total_itens").getAsDouble() : 0;
                        double totalComDesconto = jsonObject.has("total_com_desconto") ? jsonObject.get("total_com_desconto").getAsDouble() : 0;
                        double descontoTotal = jsonObject.has("desconto") ? jsonObject.get("desconto").getAsDouble() : 0;
                        double deliveryFee = jsonObject.has("delivery_fee") ? jsonObject.get("delivery_fee").getAsDouble() : 0;

                        JsonObject cupomObject = null;
                        if (jsonObject.has("cupons")) {
                            cupomObject = jsonObject.get("cupons").getAsJsonObject();
                        }
                        // The cupons object is optional: without it cupom_id and dataFim are null
                        // and the share URL falls back to the fixed default.
                        String cupom_id = cupomObject != null && cupomObject.has("cupom_id") ? cupomObject.get("cupom_id").getAsString() : null;
                        String urlComPartilhar = cupomObject != null && cupomObject.has("url_compartilhamento") ? cupomObject.get("url_compartilhamento").getAsString() : "http://www.delivery.example";
                        String dataFim = cupomObject != null && cupomObject.has("data_fim") ? cupomObject.get("data_fim").getAsString() : null;

                        // For example, data with total_itens 30, desconto 3 and no cupons gives
                        // onSucess(30, 0, 3, 0, null, default URL, null), since total_com_desconto
                        // and delivery_fee are missing and become 0.
                        callback.onSucess(totalSemDesconto, totalComDesconto, descontoTotal, deliveryFee, cupom_id, urlComPartilhar, dataFim);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.delivery.example:443//api/v2/orderdeliverycupomcalculate"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            });
        }
    }


    /**
     * An overload chosen by callback type: same address preparation and endpoint, but the reply is
     * read as a list of validated products instead of totals.
     */
    public static void orderCartProductValidate(OrderDeliveryModel model, final OnOrderCartProductValidateLIST callback){

        if (model != null) {
            model.setShow_error(true);
            if (model.getDelivery_type() != 2 && TextUtils.isEmpty(model.getAddress_id())
                    && SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress() != null
                    && !TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id())) {
                model.setAddress_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id());
            } else if (model.getDelivery_type() == 2) {
                model.setAddress_id("0");
            }
        }

        // As in the other overload, a missing address ends here with a synchronous onError and no
        // request.
        if (model.getDelivery_type() != 2 && TextUtils.isEmpty(model.getAddress_id())){
            callback.onError("address_id_vazio");
        }else {
            PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

            service.orderCartProductValidate(model, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                        return;
                    }

                    try {
                        // The anonymous TypeToken subclass keeps the generic List<ProductValidate>
                        // type, which plain List.class would lose, for SocialUtils.jsonToObject.
                        Type type = new TypeToken<List<ProductValidate>>() {
                        }.getType();

                        JsonObject data = response.body().get("data").getAsJsonObject();
                        // If data has no "products" key, get returns null and toString throws;
                        // this is caught and reported as the connection message.
                        List<ProductValidate> products = (List<ProductValidate>) SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("products").toString(), type);

                        callback.onSucess(products);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.delivery.example:443//api/v2/orderdeliverycupomcalculate"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            });
        }
    }


    /**
     * Asks the server to simulate a coupon on an existing order without applying it; orderId,
     * urlCompartilhar and dataFim are passed unchanged to onSucess after the four totals.
     */
    public static void postCupomSimulate(Context context, String cupom, String orderId, String urlCompartilhar, String dataFim, final OnCupomSimulate onCupomSimulateCallback){

        // Only order_id and cupom are sent; the other arguments are never part of the request.
        JsonObject properties = new JsonObject();
        properties.addProperty("order_id", orderId);
        properties.addProperty("cupom", cupom);

        PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

        service.postCupomSimulate(properties, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (onCupomSimulateCallback == null){
                    return;
                }

                // With no error the totals are parsed; a null response or body also enters this
                // branch, where body() access throws and the catch reports the connection message.
                if(!hasError(response) || response == null || response.body() == null){
                    try {
                        JsonObject data = response.body().get("data").getAsJsonObject();

                        double totalSemDesconto = data.get("total_itens").getAsDouble();
                        // This endpoint sends the discounted total as "total", not
                        // "total_com_desconto" as in the calculation replies.
                        double totalComDesconto = data.get("total").getAsDouble();
                        double desconto = data.get("desconto").getAsDouble();
                        double deliveryFee = data.get("delivery_fee").getAsDouble();

                        onCupomSimulateCallback.onSucess(totalSemDesconto, totalComDesconto, desconto, deliveryFee, orderId, urlCompartilhar, dataFim);
                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.delivery.example:443//api/v2/orderdeliverycupomsimulate"));
                        //error ao desserializar
                        onCupomSimulateCallback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }else{

                    // A coupon-specific message needs both an "error" text and a non-zero code;
                    // anything else gets the generic error string.
                    if (response != null && response.body() != null && response.body().has("error") && response.body().has("code") && response.body().get("code").getAsInt() != 0) {
                        int code = response.body().get("code").getAsInt();
                        // The server text is read for every code but is shown only for code 1003.
                        String msg = response.body().get("error").getAsString();

                        if (code == 1001){
                            // Codes 1001, 1002 and 1006, and any code not listed, all map to the
                            // same cupom_nao_existe_simples string.
                            onCupomSimulateCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_nao_existe_simples));
                        }else if (code == 1002 || code == 1006){
                            onCupomSimulateCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_nao_existe_simples));
                        }else if (code == 1004 || code == 1005){
                            // Codes 1004 and 1005 use cupom_fora_de_validade, formatted with the
                            // app name as its argument.
                            onCupomSimulateCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_fora_de_validade, SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_name)));
                        }else if (code == 1003){
                            onCupomSimulateCallback.onError(msg);
                        }else{
                            onCupomSimulateCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_nao_existe_simples));
                        }
                    }else{
                        //erro generico
                        onCupomSimulateCallback.onError(SocialPlaceApp.getGlobalContext().getString(R.string.error_generico));
                    }


                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // This method and postUseCupom check for a null callback only in onResponse, not
                // here.
                onCupomSimulateCallback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });

    }


    /**
     * Applies the coupon to the order; pedidoId, urlCompartilhar and dataFim are not sent and are
     * only passed through to onSucess alongside the server's totals.
     */
    public static void postUseCupom(Context context, String orderId, String cupom, int pedidoId, String urlCompartilhar, String dataFim, final OnCupomUsed onCupomUsedCallback){
        JsonObject properties = new JsonObject();
        properties.addProperty("order_id", orderId);
        properties.addProperty("cupom", cupom);

        PagamentoServiceRetrofit service = SocialPlaceApp.getRetrofitClient("https://api.delivery.example:443/").create(PagamentoServiceRetrofit.class);

        service.postUseCupom(properties, SocialPlaceApp.getGlobalContext().getUser_2().getToken()).enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (onCupomUsedCallback == null){
                    return;
                }

                // The same branch rule as postCupomSimulate: a null response or body is handled by
                // the parse branch and ends as the connection message.
                if(!hasError(response) || response == null || response.body() == null){
                    try {
                        JsonObject data = response.body().get("data").getAsJsonObject();

                        double totalSemDesconto = data.get("total_itens").getAsDouble();
                        double totalComDesconto = data.get("total").getAsDouble();
                        double desconto = data.get("desconto").getAsDouble();
                        double deliveryFee = data.get("delivery_fee").getAsDouble();

                        onCupomUsedCallback.onSucess(totalSemDesconto, totalComDesconto, desconto, deliveryFee, orderId, pedidoId, urlCompartilhar, dataFim);
                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.delivery.example:443//api/v2/orderdeliverycupom"));
                        //error ao desserializar
                        onCupomUsedCallback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }else{
                    // Unlike postCupomSimulate, only the "error" key is needed here; a missing or
                    // zero code still gets cupom_nao_existe_simples, and the generic string is
                    // used only when there is no error text.
                    if (response != null && response.body() != null && response.body().has("error")) {
                        // The coupon status comes from the "code" field of the body, as in
                        // postCupomSimulate.
                        if (response.body().has("code") && response.body().get("code").getAsInt() != 0) {
                            int code = response.body().get("code").getAsInt();

                            if (code == 1001) {
                                onCupomUsedCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_nao_existe_simples));
                            } else if (code == 1002 || code == 1006) {
                                onCupomUsedCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_nao_existe_simples));
                            } else if (code == 1004 || code == 1005) {
                                onCupomUsedCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_fora_de_validade, SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_name)));
                            } else if (code == 1003) {
                                // The server text is read only for code 1003, the one case that
                                // shows it.
                                String msg = response.body().get("error").getAsString();
                                onCupomUsedCallback.onError(msg);
                            } else {
                                onCupomUsedCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_nao_existe_simples));
                            }
                        } else {
                            onCupomUsedCallback.onError(SocialPlaceApp.getGlobalContext().getResources().getString(R.string.cupom_nao_existe_simples));
                        }
                    }else {
                        //erro generico
                        onCupomUsedCallback.onError(SocialPlaceApp.getGlobalContext().getString(R.string.error_generico));
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures use the fixed connection message, not the resource strings
                // used for coupon codes.
                onCupomUsedCallback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Receives the fee and the availability flag read together from one calcdeliveryfee reply.
     */
    public interface OnCalcDeliveryFee extends OnErrorCallback {
        void onSucess(double fee, boolean availableDelivery);
    }

    /**
     * Receives the order's string _id and its numeric idseq, both taken from data.order.
     */
    public interface OnOrderDelivery extends OnErrorCallback {
        void onSucess(String orderId, int pedidoId);
    }

    public interface OnPagamentoDelivery extends OnErrorCallback {
        void onSucess(String orderId, int pedidoId);
    }

    /**
     * Receives the order_id, always as a string even when the server sends a number.
     */
    public interface OnOrderDeliveryPayment extends OnErrorCallback {
        void onSucess(String orderId);
    }

    public interface OnPagamento extends OnErrorCallback {
        void onSucess();
    }

    public interface OnCupomCalculate extends OnErrorCallback {
        void onSucess(double totalSemDesconto, double totalComDesconto, double desconto, double deliveryFee, String cupom_id, String urlCompartilhar, String dataFim);
        void onErrorShowMsg(String msg);
    }

    /**
     * The last three arguments come from the caller of postCupomSimulate, not from the reply.
     */
    public interface OnCupomSimulate extends OnErrorCallback {
        void onSucess(double totalSemDesconto, double totalComDesconto, double desconto, double deliveryFee, String cupom_id, String urlCompartilhar, String dataFim);
    }

    /**
     * pedido_id and the two trailing strings come from the postUseCupom arguments, not from the
     * server.
     */
    public interface OnCupomUsed extends OnErrorCallback {
        void onSucess(double totalSemDesconto, double totalComDesconto, double desconto, double deliveryFee, String cupom_id, int pedido_id, String urlCompartilhar, String dataFim);
    }

    /**
     * onPromocaoIndisponivel is used only for an error reply whose body code is 1001; every other
     * problem goes to onError.
     */
    public interface OnPromoguideCalculate extends OnErrorCallback {
        void onSucess(double totalSemDesconto, double totalComDesconto, double desconto, double deliveryFee);
        void onPromocaoIndisponivel(String msg);
    }

    /**
     * onErrorCupom can be called before onSucess or onPromocaoIndisponivel for the same reply, so
     * implementations must allow more than one call per request.
     */
    public interface OnOrderCartProductValidate extends OnErrorCallback {
        void onSucess(double totalSemDesconto, double totalComDesconto, double desconto, double deliveryFee, String cupom_id, String urlCompartilhar, String dataFim);
        void onPromocaoIndisponivel(String msg);
        void onErrorCupom(int code, String msg);
    }

    /**
     * Used by the overload that validates products; the list is null when data.products is JSON
     * null.
     */
    public interface OnOrderCartProductValidateLIST extends OnErrorCallback {
        void onSucess(List<ProductValidate> products);
    }

}
