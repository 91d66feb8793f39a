/*
 * Wraps the app's user-related HTTP endpoints in static helpers. Each helper builds a request,
 * enqueues it asynchronously through a Retrofit client from SocialPlaceApp, and turns the JSON
 * reply into a call on one of the listener interfaces declared at the bottom. Most requests read
 * the token, and sometimes the id, from the global context's getUser_2(), so a user must be set
 * before calling them. Replies are mostly screened with hasErrorAndCallOnErrorIfHas, after which
 * the "data" member is mapped with SocialUtils.jsonToObject. An exception in that step is logged
 * to Crashlytics and reported as a generic connection message through onError. The address, city
 * and district lookups instead pass a complete URL and only check that a body arrived.
 */
package br.com.vallavel.socialplace.services.api;

import android.app.Activity;
import android.content.Context;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.CreditosPromocaoIG;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.AutoCompleteModel;
import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;
import br.com.vallavel.socialplace.services.model.TagsModel;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Has no fields, only static methods and nested listener interfaces, so calls share nothing except
 * the global SocialPlaceApp context and the Retrofit clients it hands out.
 */
public class UserService {

    /**
     * Reloads the current user from the server with the stored id and token and hands a freshly
     * parsed User to the listener; this method does not store the result anywhere itself.
     */
    public static void atualizaUserInfo(final Activity activity, final OnGetUser callback) {

        // A new service proxy is created on every call, and getUser_2() is dereferenced on the
        // caller's thread, so if it returns null the NullPointerException is thrown here, before
        // anything is queued.
        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/")
                        .create(UserServiceRetrofit.class)
                        .atualizaUserInfo(
                                SocialPlaceApp.getGlobalContext().getUser_2().get_id(),
                                SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        // enqueue returns at once; the outcome arrives later through the anonymous callback, which
        // is why every method here is void and reports only through its listener.
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    // When this helper returns true the method stops without calling onSucess, and
                    // no further callback is made from this file for that reply.
                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    // Expects a body shaped like {"data": {...user fields...}}; a missing data
                    // member makes get return null, and a non-object makes getAsJsonObject throw,
                    // both ending in the catch below.
                    User u = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().toString(), User.class);

                    callback.onSucess(u);

                } catch (Exception e) {
                    // Both the real exception and a marker exception are logged, then the listener
                    // gets the same connection message as a network failure, so a malformed reply
                    // looks identical to the user.
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport problems such as no network, a timeout or a cancelled call come here
                // instead of onResponse and share the parse-error message.
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });

    }

    /**
     * Searches users by name around a coordinate; lat and lng are sent as strings exactly as
     * given, together with the term, in one JSON body along with the user token.
     */
    public static void findPessoasNearByName(String searchTerm, String lat, String lng, final OnFindUsers callback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", searchTerm);
        jsonObject.addProperty("lat", lat);
        jsonObject.addProperty("lng", lng);

        // This request uses its own base URL, unlike every other method in the class, so changing
        // the main server address does not move it.
        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://203.0.113.10/Api/")
                        .create(UserServiceRetrofit.class)
                        .findPessoasNearByName(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());


        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    // The anonymous TypeToken subclass keeps the generic List<User> type at
                    // runtime, so the list elements can be built as User objects instead of
                    // untyped maps.
                    Type listType = new TypeToken<List<User>>() {
                    }.getType();

                    // Users sit one level deeper than in atualizaUserInfo, at data.users, e.g.
                    // {"data": {"users": [ ... ]}}; a reply without users makes toString run on
                    // null and ends in the catch.
                    List<User> users =
                            SocialUtils.jsonToObject(
                                    response.body()
                                            .get("data").getAsJsonObject()
                                            .get("users").toString(),
                                    listType);

                    callback.onSucess(users);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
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
     * Same lookup as findPessoasNearByName without a name filter and without a user token; the
     * list is read from the same data.users path.
     */
    public static void findPessoasNear(String lat, String lng, final OnFindUsers callback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("lat", lat);
        jsonObject.addProperty("lng", lng);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class).findPessoasNear(jsonObject);


        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    Type listType = new TypeToken<List<User>>() {
                    }.getType();

                    List<User> users =
                            SocialUtils.jsonToObject(
                                    response.body()
                                            .get("data").getAsJsonObject()
                                            .get("users").toString(),
                                    listType);

                    callback.onSucess(users);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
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
     * Looks users up by name and id, passing both straight to the service method with the token
     * instead of building a JSON object here.
     */
    public static void findPessoas(String userName, String userID, final OnFindUsers callback) {

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .findPessoas(userName, userID, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    Type listType = new TypeToken<List<User>>() {}.getType();

                    // Unlike the two nearby searches this reads data.user in the singular, and it
                    // still has to hold an array to fill List<User>.
                    List<User> users =  SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("user").toString(), listType);

                    callback.onSucess(users);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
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
     * Blocks a chat by id and passes the reply's data member back as text.
     */
    public static void bloquearChat(String chatId, final OnBloquearChat callback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("chat_id", chatId);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .bloquearChat(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    // data has to be a JSON primitive here; calling getAsString on an object
                    // throws and ends in the generic message.
                    callback.onSucess(response.body().get("data").getAsString());

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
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
     * Body and reply handling match bloquearChat; only the service endpoint differs, and its
     * OnDeleteChat listener type is also used by excluirMensagensChat.
     */
    public static void deletarChat(String chatId, final OnDeleteChat callback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("chat_id", chatId);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .deletarChat(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    callback.onSucess(response.body().get("data").getAsString());

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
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
     * Removes the messages of a chat; the id goes straight to the service method instead of inside
     * a JSON body as in deletarChat, and the data text goes to onSucess.
     */
    public static void excluirMensagensChat(String chatId, final OnDeleteChat callback) {

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .excluirMensagensChat(chatId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    callback.onSucess(response.body().get("data").getAsString());

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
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
     * Looks an address up by postal code on an external public service and copies its
     * Portuguese-named fields into a UserAddress for the listener.
     */
    public static void findEndereco(String link, final OnFindEndereco callback) {

        // The parameter holds only the code and is overwritten with the complete lookup URL, e.g.
        // a code of 12345678 is placed between the service path and the /json/ suffix.
        link = String.format("%s%s%s", "https://viacep.com.br/ws/", link, "/json/");

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .findEndereco(link);

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    // hasErrorAndCallOnErrorIfHas is not used here; since Retrofit leaves body()
                    // null for an HTTP error status, such replies take the else branch instead.
                    if(response != null && response.body() != null){

                        // For an unknown code the service answers with an "erro" member instead of
                        // address fields; its presence alone, whatever its value, selects the
                        // not-found message.
                        if (response.body().get("erro") == null) {

                            // The whole body is mapped because this service returns the address at
                            // the top level, with no data wrapper.
                            AutoCompleteModel autoCompleteModel = SocialUtils.jsonToObject(response.body().toString(), AutoCompleteModel.class);

                            UserAddress address = new UserAddress();
                            address.setAddress_street(autoCompleteModel.getLogradouro());
                            address.setAddress_cep(autoCompleteModel.getCep());
                            address.setAddress_city(autoCompleteModel.getLocalidade());
                            address.setAddress_state(autoCompleteModel.getUf());
                            address.setAddress_district(autoCompleteModel.getBairro());

                            if (callback != null) {
                                callback.onSucess(address);
                            }
                        } else {
                            callback.onError("CEP não encontrado. Por favor, tente outro CEP ou busque por endereço.");
                        }

                    }else{
                        Crashlytics.logException(new SocialPlaceException("falha no conteudo do resultado: VIACEP"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }

                } catch (Exception e) {
                    // This catch uses the error_generico string resource rather than the fixed
                    // message, and logs only the marker exception, not e itself.
                    callback.onError(SocialPlaceApp.getGlobalContext().getString(R.string.error_generico));
                    Crashlytics.logException(new SocialPlaceException("falha no conteudo do resultado (VIACEP): "));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });

    }

    /**
     * Fetches the user's order list and tells the server whether this build is something other
     * than the default app.
     */
    public static void getDeliverys(final OnGetMyDeliverys callback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("socialplaceprime", Boolean.valueOf(!SocialPlaceApp.getGlobalContext().isDefaultApp()));

        // Default app body: {"socialplaceprime": false}. Any other build: {"socialplaceprime":
        // true, "socialplaceprime_id": <app_restaurant_id string resource>}.
        if (!SocialPlaceApp.getGlobalContext().isDefaultApp()) {
            jsonObject.addProperty("socialplaceprime_id", SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_restaurant_id));
        }

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .getDeliverys(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    Type listType = new TypeToken<List<MyDeliveryModel>>() {
                    }.getType();

                    // Orders are read from data.orders; a reply without that member throws inside
                    // the try and gives the generic message.
                    List<MyDeliveryModel> deliveryModels =
                            SocialUtils.jsonToObject(
                                    response.body()
                                            .get("data").getAsJsonObject()
                                            .get("orders").toString(), listType);

                    callback.onSucess(deliveryModels);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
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
     * Cancels an order and ignores the reply body; reaching onSucess only means the error helper
     * found nothing wrong.
     */
    public static void cancelarDelivery(String orderId, final OnCancelarDelivery callback) {

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .cancelarDelivery(orderId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    callback.onSucess();

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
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
     * Reloads one order and then patches fields that plain mapping leaves unset: the scheduled
     * date and time, and the first observation text.
     */
    public static void verifyStatusDelivery(String orderId, final OnGetDelivery callback) {

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .verifyStatusDelivery(orderId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    // The whole data object is mapped first, so every later step only overwrites
                    // fields on m.
                    MyDeliveryModel m = SocialUtils.jsonToObject(response.body().get("data").toString(), MyDeliveryModel.class);

                    // Only orders carrying a deliveryagenda member get scheduling data. The test
                    // is != null, so a member present as JSON null passes it and then throws at
                    // getAsJsonObject, ending in the generic error.
                    if (response.body().get("data").getAsJsonObject().get("deliveryagenda") != null) {
                        // For example {"deliveryagenda": {"date": "...", "option": "..."}} yields
                        // a DeliveryDate from date and a DeliveryTime from option; both values
                        // must be JSON strings.
                        String date = response.body().get("data").getAsJsonObject().get("deliveryagenda").getAsJsonObject().get("date").getAsString();
                        DeliveryDate deliveryDate = new DeliveryDate(date);

                        String time = response.body().get("data").getAsJsonObject().get("deliveryagenda").getAsJsonObject().get("option").getAsString();
                        m.setDeliveryTime(new DeliveryTime(time));
                        m.setDeliveryDate(deliveryDate);
                        // The delivery type is set to 3 whenever an agenda is present, overriding
                        // whatever the mapped data carried.
                        m.setDelivery_type(3);
                    }

                    // observacao must be present: if it is absent, get returns null and
                    // getAsJsonArray throws, so the listener gets the generic error even though
                    // the order itself parsed.
                    JsonArray string_array_obs = response.body().get("data").getAsJsonObject().get("observacao").getAsJsonArray();
                    // Only the first entry's text is used, e.g. [{"observacao": "no onions"},
                    // {...}] sets obs to "no onions"; an empty array leaves obs as mapped.
                    if (string_array_obs.size() > 0) {
                        String obs = string_array_obs.get(0).getAsJsonObject().get("observacao").getAsString();
                        m.setObs(obs);
                    }

                    callback.onSucess(m);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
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
     * Checks the state of a promotion guide entry by id and maps data directly into
     * ConsumedPromotionGuideModel, with no field patching.
     */
    public static void verifyStatusGuide(String orderId, final OnGetGuide callback) {

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .verifyStatusGuide(orderId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    ConsumedPromotionGuideModel scannerResult = SocialUtils.jsonToObject(response.body().get("data").toString(), ConsumedPromotionGuideModel.class);
                    callback.onSucess(scannerResult);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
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
     * Loads the tag set without a body or token; this listener's method is onSuccess, spelled
     * differently from most listeners here.
     */
    public static void getTags(final OnGetTags callback) {

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class).getTags();

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                    // TagsModel is built from the whole data member, whatever its JSON type.
                    TagsModel tagsModel = SocialUtils.jsonToObject(response.body().get("data").toString(), TagsModel.class);
                    callback.onSuccess(tagsModel);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto https://api.service.example:443//api/v2/gettags"));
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
     * Asks the server to text a code to the given number. Success is reported only when the nested
     * return's SMS status equals MESSAGE_SENT, ignoring case.
     */
    public static void sendSms(Context context, String number, final OnSmsSend callback) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", number);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .sendSms(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Here the error check sits before the try, so the catch covers only the mapping
                // and the status test.
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;
                try {

                    SmsDataResponseUserInside smsDataResponseUserInside = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().toString(), SmsDataResponseUserInside.class);

                    // Any other status string goes to onError with the not-sent message instead of
                    // the generic connection text.
                    if (smsDataResponseUserInside.getInfobip_return().getSmsStatus().equalsIgnoreCase("MESSAGE_SENT")) {
                        callback.onSucess(smsDataResponseUserInside);
                    } else {
                        callback.onError("Mensagem nao enviada");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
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
     * Same body, checks and callbacks as sendSms; only the service method called differs.
     */
    public static void resendSms(Context context, String number, final OnSmsSend callback) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", number);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .resendSms(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;
                try {

                    SmsDataResponseUserInside smsDataResponseUserInside = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().toString(), SmsDataResponseUserInside.class);
                    if (smsDataResponseUserInside.getInfobip_return().getSmsStatus().equalsIgnoreCase("MESSAGE_SENT")) {
                        callback.onSucess(smsDataResponseUserInside);
                    } else {
                        callback.onError("Mensagem nao enviada");
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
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
     * Sends the code the user typed: despite its name, the number parameter is written as
     * pin_number. The reply's ok flag is checked before data is mapped.
     */
    public static void smsPinValidation(Context context, String number, final OnSmsSend callback) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pin_number", number);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .smsPinValidation(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                try {
                    // ok must be a JSON boolean; if it is missing, get returns null and the call
                    // throws into the catch.
                    if (response.body().get("ok").getAsBoolean()) {
                        SmsDataResponseUserInside smsDataResponseUserInside = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().toString(), SmsDataResponseUserInside.class);
                        callback.onSucess(smsDataResponseUserInside);
                    } else {
                        // ok false is reported with the generic connection text and a marker log,
                        // the same as a parse failure.
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                        Crashlytics.logException(new SocialPlaceException("falha no conteudo do resultado"));
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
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
     * Runs the SMS password reset in two steps chosen by typeSendValidate: SEND requests a code,
     * and VALIDATE checks pinNumber and returns a User. No user token is sent with either step.
     */
    public static void esqueciSenhaSms(String phone, String pinNumber, final String typeSendValidate, final OnEsqueciSenhaSendSms callback) {

        // Strips only parentheses, hyphens and plus signs, so spaces stay: "+12 (34) 5678-9012"
        // becomes "12 34 56789012".
        String phoneClean = phone.replace("(", "").replace(")", "").replace("-", "").replace("+", "");

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneClean);
        jsonObject.addProperty("pin_number", pinNumber);
        jsonObject.addProperty("type", typeSendValidate);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .esqueciSenhaSms(jsonObject);

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                try {
                    // The comparison ignores case, so "send" matches too. A value other than SEND
                    // or VALIDATE makes no callback at all, and a null type throws into the outer
                    // catch.
                    if (typeSendValidate.equalsIgnoreCase("SEND")) {
                        // The SEND step reports success with a null User and does not read the
                        // body.
                        callback.onSucess(null);

                    } else if (typeSendValidate.equalsIgnoreCase("VALIDATE")) {

                        try {
                            // The user is read from data.login. This inner catch reports failures
                            // without logging to Crashlytics, unlike the outer one.
                            User u = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("login").getAsJsonObject().toString(), User.class);

                            if (u != null) {
                                callback.onSucess(u);
                            } else {
                                callback.onError("Erro ao atualizar dados do usuario. Por favor tente novamente.");
                            }
                        } catch (Exception e) {
                            callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    // Result codes: 1 = area served, 2 = server answered with an error, 0 = request or parsing failed
    public static void verificaAtendimentoBairro(String addressId, String restaurantID, final OnVerificaAtendimentoBairro callback){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("address_id", addressId);
        jsonObject.addProperty("restaurant_id", restaurantID);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .verificaAtendimentoBairro(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // OnVerificaAtendimentoBairro has no onError, so hasError is used on its own and
                // every outcome is turned into a status code.
                if (hasError(response)) {
                    callback.onResult(2);
                    return;
                }
                try {

                    // Nothing is read from the body. If the listener's own onResult(1) throws, the
                    // catch also delivers 0, so a listener can receive two results for one
                    // request.
                    callback.onResult(1);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                    callback.onResult(0);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onResult(0);
            }
        });

    }

    /**
     * Only non-default builds ask the server; the default build, errors and failures answer
     * onError.
     */
    public static void prelogin(final OnPreLogin callback){
        if (!SocialPlaceApp.getGlobalContext().isDefaultApp()) {
            JsonObject jsonObject = new JsonObject();
            // Only the prime id string resource is sent, without a user token.
            jsonObject.addProperty("socialplaceprime_id", SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_restaurant_id));

            Call<JsonObject> call =
                    SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                            .preloginPrime(jsonObject);

            call.enqueue(new SocialPlaceCallback() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                        return;
                    }
                    try {
                        // PreLogin is mapped from the data object.
                        PreLogin prelogin = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().toString(), PreLogin.class);
                        callback.onSucess(prelogin);

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            });
        } else {
            // The message passed here is null, so OnPreLogin listeners have to tell this case
            // apart from real failures, which carry text.
            callback.onError(null);
        }
    }

    /**
     * Lists the cities of a state id. The full URL is built here with the id appended as a query
     * value, without encoding, and the reply is only checked for a body, as in findEndereco.
     */
    public static void getCidades(String ufStringID, final OnFindCidade callback) {

        String link = String.format("%s%s", "https://api.service.example:443//admin/cidadeuf?uf_id=", ufStringID);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .getCidades(link);

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if(response != null && response.body() != null){

                        Type listType = new TypeToken<List<CidadeLocal>>() {}.getType();

                        // data must be an array of city objects; if it is missing, toString runs
                        // on null and the catch answers with the error_generico resource text.
                        List<CidadeLocal> cidadeLocalList = SocialUtils.jsonToObject(response.body().get("data").toString(), listType);

                        callback.onSucess(cidadeLocalList);


                    }else{
                        Crashlytics.logException(new SocialPlaceException("falha no conteudo do resultado: CIDADE ID"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }

                } catch (Exception e) {
                    callback.onError(SocialPlaceApp.getGlobalContext().getString(R.string.error_generico));
                    Crashlytics.logException(new SocialPlaceException("falha no conteudo do resultado (CIDADE ID): "));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });

    }

    /**
     * Same flow as getCidades for a city id, but data is read as a list of plain strings, e.g.
     * ["Centro", "Norte"].
     */
    public static void getDistricts(String cidadeID, final OnFindDistrict callback) {

        String link = String.format("%s%s", "https://api.service.example:443//api/getcitydistrict?cidade_id=", cidadeID);

        Call<JsonObject> call =
                SocialPlaceApp.getRetrofitClient("https://api.service.example:443/").create(UserServiceRetrofit.class)
                        .getDistricts(link);

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if(response != null && response.body() != null){

                        Type listType = new TypeToken<List<String>>() {}.getType();
                        List<String> districtList = SocialUtils.jsonToObject(response.body().get("data").toString(), listType);
                        callback.onSucess(districtList);

                    }else{
                        Crashlytics.logException(new SocialPlaceException("falha no conteudo do resultado: DISTRICT ID"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }

                } catch (Exception e) {
                    callback.onError(SocialPlaceApp.getGlobalContext().getString(R.string.error_generico));
                    Crashlytics.logException(new SocialPlaceException("falha no conteudo do resultado (DISTRICT ID): "));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });

    }

    /**
     * Every listener here except OnVerificaAtendimentoBairro extends OnErrorCallback, which
     * supplies the onError(String) used for failures; this one receives the reloaded User.
     */
    public interface OnGetUser extends OnErrorCallback{
        void onSucess(User u);
    }

    public interface OnFindUsers extends OnErrorCallback {
        void onSucess(List<User> usuarios);
    }

    /**
     * Receives the data member of the block reply as text.
     */
    public interface OnBloquearChat extends OnErrorCallback {
        void onSucess(String result);
    }

    /**
     * Shared by deletarChat and excluirMensagensChat; both pass the data member as text.
     */
    public interface OnDeleteChat extends OnErrorCallback {
        void onSucess(String result);
    }

    /**
     * Receives an address built from the postal-code reply, with street, code, city, state and
     * district set.
     */
    public interface OnFindEndereco extends OnErrorCallback {
        void onSucess(UserAddress address);
    }

    public interface OnGetMyDeliverys extends  OnErrorCallback {
        void onSucess(List<MyDeliveryModel> deliveryModels);
    }

    /**
     * Carries no payload: success only signals that the error helper found nothing wrong.
     */
    public interface OnCancelarDelivery extends OnErrorCallback {
        void onSucess();
    }

    /**
     * Receives the order with its agenda date, time and first observation already patched in.
     */
    public interface OnGetDelivery extends OnErrorCallback {
        void onSucess(MyDeliveryModel delivery);
    }

    /**
     * Not an OnErrorCallback: outcomes arrive only as the status codes documented on
     * verificaAtendimentoBairro.
     */
    public interface OnVerificaAtendimentoBairro {
        void onResult(int status);
    }

    public interface OnGetGuide extends OnErrorCallback{
        void onSucess(ConsumedPromotionGuideModel result);
    }

    /**
     * Uses onSuccess, as do the next three listeners, unlike OnGetUser and most others, so
     * implementations must match this spelling.
     */
    public interface OnGetTags extends OnErrorCallback {
        void onSuccess(TagsModel tagsModel);
    }

    public interface OnAddEditAddress extends OnErrorCallback {
        void onSuccess(UserAddress userAddress);
    }

    public interface OnRemoveAddress extends OnErrorCallback {
        void onSuccess(String id);
    }

    public interface OnGetUserAddressByLocation extends OnErrorCallback {
        void onSuccess(UserAddress userAddress);
    }

    /**
     * Shared by sendSms, resendSms and smsPinValidation, which all map data into the same response
     * type.
     */
    public interface OnSmsSend extends OnErrorCallback{
        void onSucess(SmsDataResponseUserInside smsDataResponseUserInside);
    }

    public interface OnGetUserCredit extends OnErrorCallback{
        void onSucess(CreditosPromocaoIG creditosPromocaoIG);
    }

    public interface OnEsqueciSenhaPinValidade extends OnErrorCallback{
        void onSucess(User u);
    }

    /**
     * Called with null after a SEND step and with the parsed User after a VALIDATE step.
     */
    public interface OnEsqueciSenhaSendSms extends OnErrorCallback{
        void onSucess(User u);
    }

    /**
     * Receives the PreLogin mapped from data; in the default app only onError(null) is ever
     * called.
     */
    public interface OnPreLogin extends OnErrorCallback{
        void onSucess(PreLogin prelogin);
    }

    /**
     * Receives the cities listed for the state id given to getCidades.
     */
    public interface OnFindCidade extends OnErrorCallback{
        void onSucess(List<CidadeLocal> cidadeLocal);
    }

    /**
     * Receives district names as plain strings rather than objects.
     */
    public interface OnFindDistrict extends OnErrorCallback{
        void onSucess(List<String> districts);
    }
}
