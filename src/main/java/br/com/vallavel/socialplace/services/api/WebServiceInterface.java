/*
 * Wraps the app's REST calls as static methods that each build a request, obtain a Retrofit client
 * for a base address from SocialPlaceApp, create the WebServiceInterfaceRetrofit proxy and enqueue
 * the call asynchronously. Every method pairs its request with an anonymous SocialPlaceCallback
 * that first runs an inherited error check on the response. After that check it usually unwraps
 * the body's "data" member into a model with Gson or SocialUtils and hands it to a per-call
 * listener interface declared at the bottom. Transport failures and parsing exceptions both end in
 * the listener's onError with the same connection message, and parsing exceptions are also logged
 * to Crashlytics. Many calls read the session token or id from the global user via getUser_2, so
 * that user must be set before they run. A few calls pick a token-less endpoint when nobody is
 * logged in.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.notification.Notification;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.Promotion;
import br.com.vallavel.socialplace.services.model.UserModel;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds only static members and no instance state. Each request method returns as soon as the call
 * is enqueued, so results reach the caller only through the listener it passed in, never as a
 * return value.
 */
public class WebServiceInterface {


    public static final int CONNECTION_TIMEOUT = 10000;
    public static final String CONNECTION_FAILED = "";
    public static final String CONNECTION_OFFLINE = "connection_offilne";
    /**
     * Base address given to SocialPlaceApp.getRetrofitClient by every request here except
     * putSendUserLocation, which names its own address inline.
     */
    public static final String URL_BASE = "https://api.foodapp.example:443/";

    /**
     * Registers a new account. The registration model is serialized, reparsed into a mutable
     * JsonObject and posted to createuser. On success the reply's "data" becomes the app's current
     * User and a new-registration flag is saved, and then the listener receives the whole reply
     * body.
     */
    public static void postCreateUser(Context context, CadastroModel cadastroModel, OnPostCreateUser onPostCreateUser){

        String dataCadastro = SocialUtils.objectToString(cadastroModel); // Data CadastroModel
        // Round-tripping through a string yields a JsonObject whose member names follow the
        // model's serialized field names, so extra properties can be added before sending.
        JsonObject j = new Gson().fromJson(dataCadastro, JsonObject.class);

        // addProperty replaces any password member the serialization already produced, so the
        // value returned by the getter is the one sent.
        j.addProperty("password", cadastroModel.getPassword());

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    // The body is read only when the inherited check returns false. Here the try
                    // also wraps the check, so an exception thrown inside it is reported the same
                    // way as a parse failure.
                    if(!hasErrorAndCallOnErrorIfHas(response, onPostCreateUser)){
                        JsonObject jsonObject = response.body();
                        // Order matters: the global user and the new-registration flag are stored
                        // before onSucess runs, so a listener that reads the global user already
                        // sees the new account.
                        SocialPlaceApp.getGlobalContext().updateUser(SocialUtils.jsonToObject(jsonObject.get("data").toString(), User.class));
                        SocialPlaceApp.getGlobalContext().saveNovoCadastro(true);
                        onPostCreateUser.onSucess(jsonObject);
                    }

                } catch (Exception e){
                    // Reached on a null body, a missing "data" member or a model that does not
                    // parse. The cause and a marker exception are both logged before the listener
                    // gets onError.
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onPostCreateUser.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls onFailure when no HTTP response arrives at all, for example with
                // no connection or a timeout. The Throwable is not inspected, so every such case
                // produces the same message.
                onPostCreateUser.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        // A fresh Retrofit proxy is created on each call. enqueue sends the request off the
        // calling thread and invokes the callback later.
        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).createuser(j);
        request.enqueue(callback);
    }

    /**
     * Sends the current user's id and coordinates to updateuserlocation and passes the raw reply
     * body to the listener on success. The global user must exist, because its id is read while
     * the body is built, before any request is made.
     */
    public static void putSendUserLocation(Context context, double latitude, double longitude, OnPutSendUserLocation onPutSendUserLocation){

        JsonObject json = new JsonObject();
        // These keys are capitalized (UserId, Latitude, Longitude), unlike the snake_case keys in
        // the other request bodies of this class.
        json.addProperty("UserId", SocialPlaceApp.getGlobalContext().getUser_2().get_id());
        json.addProperty("Latitude", latitude);
        json.addProperty("Longitude", longitude);

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Nothing is parsed on success, so this try mainly guards the error check and
                    // any exception thrown by the listener itself.
                    if(!hasErrorAndCallOnErrorIfHas(response, onPutSendUserLocation)){
                        onPutSendUserLocation.onSuccess(response.body());
                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onPutSendUserLocation.onError("Ocorreu um problema na conexão. Tente mais tarde.");

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onPutSendUserLocation.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        // This request uses an inline base address rather than URL_BASE, so changing URL_BASE does
        // not redirect it.
        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient("https://203.0.113.10/app/").create(WebServiceInterfaceRetrofit.class).updateuserlocation(json);
        request.enqueue(callback);
    }

    /**
     * Updates the current user's profile. It builds a body from the registration model, adds app
     * info and the Facebook offer flag, and sends it to updateuser with the current user's token.
     * On success the reply's "data" is parsed into a User and passed to the listener. Unlike
     * postCreateUser, it does not store that User globally.
     */
    public static void putEditUser(Context context, CadastroModel cadastroModel, OnPutEditUser onPutEditUser){

        // This static timestamp in FragmentListOfPlaces is reset before the request is built. The
        // reset therefore happens whether the update later succeeds, fails or never gets an
        // answer.
        FragmentListOfPlaces.updateRestaurantsTimeStamp = 0;

        String dataCadastro = SocialUtils.objectToString(cadastroModel); // Data CadastroModel
        JsonObject j = new Gson().fromJson(dataCadastro, JsonObject.class);

        // TextUtils.isEmpty is true for both null and "". In either case the else branch strips
        // the password member, so the server receives no password field at all.
        if(!TextUtils.isEmpty(cadastroModel.getPassword())){
            try {

                String passwordFinal = HelpfullTools.computeSha256(cadastroModel.getPassword());
                // On the success path the plain serialized value is removed and only the SHA-256
                // result from HelpfullTools is added back under the same key.
                if(j.has("password")){
                    j.remove("password");
                }

                j.addProperty("password", passwordFinal);

            } catch (Exception e){
                onPutEditUser.onError("Erro ao aplicar criptofrafia de segurança.");
            }

        } else {

            if(j.has("password")){
                j.remove("password");
            }
        }

        // app_info is nested as a JSON element taken from the app object. show_facebook_offer is
        // copied from the global user, not from the model being edited, so that flag keeps its
        // stored value.
        j.add("app_info", SocialPlaceApp.getGlobalContext().getAppInfoJson());
        j.addProperty("show_facebook_offer", SocialPlaceApp.getGlobalContext().getUser_2().isShow_facebook_offer());

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Here the error check sits outside the try, so only the parsing below is guarded.
                // An exception thrown by the check itself would propagate out of the callback.
                if(!hasErrorAndCallOnErrorIfHas(response, onPutEditUser)){

                    try{
                        JsonObject jsonObject = response.body();
                        User user = SocialUtils.jsonToObject(jsonObject.get("data").toString(), User.class);
                        onPutEditUser.onSuccess(user);

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                        onPutEditUser.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onPutEditUser.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        // The token comes from the global user, so this call needs a logged-in session.
        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).updateuser(SocialPlaceApp.getGlobalContext().getUser_2().getToken(), j);
        request.enqueue(callback);
    }

    /**
     * Toggles location visibility by sending only the profile_enabled flag to putupdateuser with
     * the current token. The updated User is parsed from the reply's "data" and handed to the
     * listener.
     */
    public static void putPermissionShowMyLocation(Context context, boolean permission, OnPutPermissionShowMyLocation onPutPermissionShowMyLocation){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("profile_enabled", permission);

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(!hasErrorAndCallOnErrorIfHas(response, onPutPermissionShowMyLocation)){
                    try {

                        // A missing body or missing "data" throws here and falls into the catch,
                        // becoming onError.
                        User user = SocialUtils.jsonToObject(response.body().get("data").toString(), User.class);
                        onPutPermissionShowMyLocation.onSuccess(user);

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("/api/createuser"));
                        onPutPermissionShowMyLocation.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onPutPermissionShowMyLocation.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).putupdateuser(SocialPlaceApp.getGlobalContext().getUser_2().getToken(), jsonObject);
        request.enqueue(callback);
    }

    /**
     * Uploads one image as a multipart form part named photo to appendphoto with the current
     * token. The updated User is parsed from the reply's "data".
     */
    public static void postAppendPhoto(Context context, String photoPath, OnPutAppendPhoto onPutAppendPhoto){

        String filePath = photoPath;
        File imageFile = new File(filePath);
        // OkHttp reads the file only when the request body is written, not here. A bad path
        // therefore surfaces later, through the callback, rather than as an exception from this
        // method.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
        // The part carries the field name "photo" and the file's own name as its filename, so the
        // server side must expect that field name.
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("photo", imageFile.getName(), requestBody);

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(!hasErrorAndCallOnErrorIfHas(response, onPutAppendPhoto)){
                    try {

                        User user = SocialUtils.jsonToObject(response.body().get("data").toString(), User.class);
                        onPutAppendPhoto.onSucess(user);

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("/api/createuser"));
                        onPutAppendPhoto.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onPutAppendPhoto.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).appendphoto(SocialPlaceApp.getGlobalContext().getUser_2().getToken(), fileToUpload);
        request.enqueue(callback);
    }


    /**
     * Logs in by phone, email, password or Facebook token. The listener receives the whole reply
     * body, and nothing is stored globally, so the caller must keep whatever session data it
     * needs.
     */
    public static void postLogin(Context context, String phone, String email, String password, int objectType, String facebookLogin, OnPostLogin onPostLogin){


        JsonObject js = new JsonObject();

        if(phone != null){
            // Example: phone "11999990000" is sent as "+5511999990000". With a null phone the key
            // is left out entirely, while email, password and facebook_login are always present,
            // as empty strings when null.
            js.addProperty("phone", "+55" + phone);
        }

        if(email != null){
            js.addProperty("email", email);
        } else {
            js.addProperty("email", "");
        }

        // A non-null password is sent only as its SHA-256 digest. A null one becomes an empty
        // string and is not hashed.
        if(password != null){

            try{
                String shaPassword = HelpfullTools.computeSha256(password);
                js.addProperty("password", shaPassword);
            } catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
                onPostLogin.onError("Erro ao executar criptografia de segurança");
            }
        } else {
            js.addProperty("password", "");
        }

        js.addProperty("object_type", 2);

        if(facebookLogin != null){
            js.addProperty("facebook_login", facebookLogin);
        } else {
            js.addProperty("facebook_login", "");
        }

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {
                    // Login and logout use the hasErrorAndCallOnErrorIfHasLogin variant, while
                    // every other request in this class uses the general check.
                    if(!hasErrorAndCallOnErrorIfHasLogin(response, onPostLogin)){
                        onPostLogin.onSucess(response.body());
                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onPostLogin.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onPostLogin.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).login(js);
        request.enqueue(callback);
    }

    /**
     * Logs out by sending the Firebase push device id together with the session token to
     * deletelogout. The listener receives the raw reply body.
     */
    public static void deleteLogout(Context context, OnDeleteLogout onDeleteLogout){

        // The device id is read once, when the call is prepared, not when the reply arrives.
        final String deviceId = SocialPlaceApp.getGlobalContext().getFirebaseDeviceIdForPushNotifications();

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {
                    if(!hasErrorAndCallOnErrorIfHasLogin(response, onDeleteLogout)){
                        onDeleteLogout.onSuccess(response.body());
                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onDeleteLogout.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onDeleteLogout.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        // A null device id is replaced with an empty string. The token is read from the global
        // user here, so this must run before that user is cleared.
        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).deletelogout(deviceId != null ? deviceId : "",SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        request.enqueue(callback);
    }

    /**
     * Fetches one user profile by id using the caller's session token, and parses the reply's
     * "data" into a User.
     */
    public static void getReadUser(Context context, String userId, OnReadUser onReadUser){

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(!hasErrorAndCallOnErrorIfHas(response, onReadUser)){
                    try{
                        User user = SocialUtils.jsonToObject(response.body().get("data").toString(), User.class);
                        onReadUser.onSuccess(user);

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/readuser"));
                        onReadUser.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onReadUser.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getreaduser(userId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        request.enqueue(callback);
    }

    /**
     * Searches users by name. The skip value is passed through unchanged with the filter and
     * token, and each call returns one response's list.
     */
    public static void getListOfUsersWithFilterName(Context context, int skip, String filterName, OnGetListOfUsersWithFilterName onGetListOfUsersWithFilterName){

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(!hasErrorAndCallOnErrorIfHas(response, onGetListOfUsersWithFilterName)){
                    try{
                        // The anonymous TypeToken subclass keeps the generic List<User> type, so
                        // Gson builds User elements. A raw List.class would instead produce maps.
                        Type type = new TypeToken<List<User>>(){}.getType();
                        // The users sit one level deeper than in other replies, under data.user.
                        // "data" must be an object holding a user array, otherwise getAsJsonObject
                        // throws and onError is sent.
                        List<User> listUsers = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("user").toString(), type);
                        onGetListOfUsersWithFilterName.onSuccess(listUsers);

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("getListOfUsersWithFilterName"));
                        onGetListOfUsersWithFilterName.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onGetListOfUsersWithFilterName.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };
        // Argument order differs from this method's parameters: filterName comes first, then skip,
        // then the token.
        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getlistofuserswithfiltername(filterName,skip, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        request.enqueue(callback);
    }

    /**
     * Queries users near a coordinate. The request also carries a fixed 30 and an empty string, so
     * callers cannot change those two arguments. The reply body goes to the listener without any
     * parsing.
     */
    public static void getListOfUsersByLocation(Context context, double latitude, double longitude, OnGetListOfUsersByLocation onGetListOfUsersByLocation){

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(!hasErrorAndCallOnErrorIfHas(response, onGetListOfUsersByLocation)){
                    try{
                        // Nothing is parsed here, so the catch only handles exceptions thrown by
                        // the listener's own onSuccess, turning them into onError.
                        onGetListOfUsersByLocation.onSuccess(response.body());

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("getListOfUsersWithFilterName"));
                        onGetListOfUsersByLocation.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onGetListOfUsersByLocation.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };
        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getListOfUsersByLocation(latitude, longitude, 30, "", SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        request.enqueue(callback);
    }

    /**
     * Loads one restaurant as a PlaceModel. A single callback serves two endpoints: the token
     * variant for a logged-in user and the NoToken variant otherwise, so this works without a
     * session.
     */
    public static void getReadRestaurant(Context context, String restaurantId, OnGetReadRestaurant onGetReadRestaurant){

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(!hasErrorAndCallOnErrorIfHas(response, onGetReadRestaurant)){
                    try{
                        JsonObject rootObject = response.body();
                        // A new default Gson parses PlaceModel here rather than
                        // SocialUtils.jsonToObject, so this model is read with Gson's default
                        // settings.
                        Gson gson = new Gson();
                        PlaceModel placeModel = gson.fromJson(rootObject.get("data").toString(), PlaceModel.class);
                        onGetReadRestaurant.onSuccess(placeModel);

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("getReadRestaurant"));
                        onGetReadRestaurant.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onGetReadRestaurant.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };


        // getUser_2 is touched only inside the logged-in branch, so an anonymous call never reads
        // the global user.
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getReadRestaurant(restaurantId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
            request.enqueue(callback);
        } else {
            Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getReadRestaurantNoToken(restaurantId);
            request.enqueue(callback);
        }

    }

    /**
     * Lists users checked in at a restaurant, parsed from the reply's "data" array into UserModel
     * objects.
     */
    public static void getCheckinPeopleWithPlace(Context context, String restaurantId, OnGetCheckinPeopleWithPlace onGetCheckinPeopleWithPlace){

        SocialPlaceCallback callback = new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(!hasErrorAndCallOnErrorIfHas(response, onGetCheckinPeopleWithPlace)){
                    try{

                        Type type = new TypeToken<List<UserModel>>(){}.getType();
                        List<UserModel> listUsers = SocialUtils.jsonToObject(response.body().get("data").toString(), type);
                        onGetCheckinPeopleWithPlace.onSuccess(listUsers);

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("getReadRestaurant"));
                        onGetCheckinPeopleWithPlace.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onGetCheckinPeopleWithPlace.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        //uso o id ao inves de pedir o token
        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getCheckinPeopleWithPlace(restaurantId, 1, 10);
        request.enqueue(callback);


    }

    /**
     * Lists users near a restaurant, passing skip and a fixed 10 with the current token.
     */
    public static void getNearPeopleWithPlace(Context context, String restaurantId, int skip, OnGetNearPeopleWithPlace onGetNearPeopleWithPlace){

        // When no user is logged in, nothing is sent and the listener gets neither onSuccess nor
        // onError. A caller waiting for a callback in the anonymous case will wait forever.
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){

            SocialPlaceCallback callback = new SocialPlaceCallback() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if(!hasErrorAndCallOnErrorIfHas(response, onGetNearPeopleWithPlace)){
                        try{

                            Type type = new TypeToken<List<UserModel>>(){}.getType();
                            List<UserModel> listUsers = SocialUtils.jsonToObject(response.body().get("data").toString(), type);
                            onGetNearPeopleWithPlace.onSuccess(listUsers);

                        } catch (Exception e){
                            Crashlytics.logException(e);
                            Crashlytics.logException(new SocialPlaceException("getReadRestaurant"));
                            onGetNearPeopleWithPlace.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    onGetNearPeopleWithPlace.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            };

            Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getNearPeopleWithPlace(restaurantId, skip, 10, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
            request.enqueue(callback);
        }
    }

    /**
     * Posts a restaurant_id and a type category and parses "data" as a list of SpecificProduct. As
     * in getReadRestaurant, the token or NoToken endpoint is chosen by login state, and both share
     * one callback.
     */
    public static void getListOfProducts(Context context, String restaurantId, String category, OnGetListOfProducts onGetListOfProducts){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("restaurant_id", restaurantId);
        jsonObject.addProperty("type", category);

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Here the try wraps the error check too, so a failure inside the check is
                    // reported as a connection problem.
                    if(!hasErrorAndCallOnErrorIfHas(response, onGetListOfProducts)){

                        Type type = new TypeToken<List<SpecificProduct>>(){}.getType();
                        List<SpecificProduct> listPlace = SocialUtils.jsonToObject(response.body().get("data").toString(), type);
                        onGetListOfProducts.onSuccess(listPlace);

                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onGetListOfProducts.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetListOfProducts.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).postGetListOfProducts(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
            request.enqueue(callback);
        } else {
            Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).postGetListOfProductsNoToken(jsonObject);
            request.enqueue(callback);
        }
    }

    /**
     * Fetches a restaurant's pizza menu without a token. The reply's "data" is parsed as a single
     * MenuPizzaModel object, not as a list.
     */
    public static void getListOfPizzas(Context context, String restaurant_id, OnGetListOfPizzas onGetListOfProducts){

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if(!hasErrorAndCallOnErrorIfHas(response, onGetListOfProducts)){

                        Type type = new TypeToken<MenuPizzaModel>(){}.getType();
                        Gson gson = new Gson();
                        // Passing a Type from the TypeToken works for this non-generic class just
                        // as passing the class would, and the result is assigned directly.
                        MenuPizzaModel menuModel = gson.fromJson(response.body().get("data").toString(), type);
                        onGetListOfProducts.onSuccess(menuModel);
                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onGetListOfProducts.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetListOfProducts.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getListOfPizzas(restaurant_id);
        request.enqueue(callback);
    }

    /**
     * Asks the server to open a chat with the given user id, using the current token, and parses
     * the reply's "data" into the Chat that was opened.
     */
    public static void postCreateChat(Context context, String userId, OnPostCreateChat onPostCreateChat){

        JsonObject js = new JsonObject();
        js.addProperty("user_id", userId);

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if(!hasErrorAndCallOnErrorIfHas(response, onPostCreateChat)){
                        Chat chatOpened = SocialUtils.jsonToObject(response.body().get("data").toString(), Chat.class);
                        onPostCreateChat.onSuccess(chatOpened);
                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onPostCreateChat.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                onPostCreateChat.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).postCreateChat(js ,SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        request.enqueue(callback);
    }

    /**
     * Lists the current user's chats. The body says whether this is a non-default app build, and
     * such builds also send the restaurant id from the app_restaurant_id string resource. Example:
     * a default build sends only {"socialplaceprime": false}.
     */
    public static void getListOfChats(Context context, OnGetListChat onGetListChat){

        JsonObject body = new JsonObject();
        body.addProperty("socialplaceprime", !SocialPlaceApp.getGlobalContext().isDefaultApp());
        if(!SocialPlaceApp.getGlobalContext().isDefaultApp()){
            body.addProperty("socialplaceprime_id", SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_restaurant_id));
        }


        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if(!hasErrorAndCallOnErrorIfHas(response, onGetListChat)){
                        // When the reply has no "data" member, neither onSucess nor onError fires,
                        // so the caller gets no callback for that response.
                        if(response.body().has("data")){
                            Type type = new TypeToken<List<Chat>>(){}.getType();
                            List<Chat> listChat;
                            Gson gson = new Gson();
                            // The chat array is read from data.chat. If "data" is not an object,
                            // or "chat" is missing, an exception is thrown here and the listener
                            // gets onError.
                            listChat = gson.fromJson(response.body().get("data").getAsJsonObject().get("chat").toString(), type);
                            onGetListChat.onSucess(listChat);
                        }
                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onGetListChat.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetListChat.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getListOfChats(body,SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        request.enqueue(callback);
    }

    /**
     * Fetches notifications using skip and the given id along with the current token. The list is
     * read from data.notifications.
     */
    public static void getNotificationList(Context context, int skip, String IdRecebido, OnGetNotificationList onGetNotificationList){

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if(!hasErrorAndCallOnErrorIfHas(response, onGetNotificationList)){

                        // As in getListOfChats, a reply without "data" produces no callback at
                        // all.
                        if(response.body().has("data")){
                            Type notificationsList = new TypeToken<List<Notification>>(){}.getType();
                            List<Notification> listNotification = SocialUtils.jsonToObject(response.body().get("data").getAsJsonObject().get("notifications").toString(), notificationsList);
                            onGetNotificationList.onSuccess(listNotification);
                        }

                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onGetNotificationList.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetNotificationList.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getNotificationList(skip, IdRecebido, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        request.enqueue(callback);
    }

    /**
     * Posts an item string and a favorited id to fetch favorite products with the current token.
     * The reply's "data" is parsed directly as a SpecificProduct array.
     */
    public static void getListOfProductsFavorite(Context context, String favoritedId, String item, OnGetListOfProductsFavorite onGetListOfProductsFavorite){

        JsonObject js = new JsonObject();
        js.addProperty("item", item);
        js.addProperty("id", favoritedId);

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if(!hasErrorAndCallOnErrorIfHas(response, onGetListOfProductsFavorite)){

                        if(response.body().has("data")){
                            final Type type = new TypeToken<List<SpecificProduct>>(){}.getType();
                            List<SpecificProduct> listProduct = SocialUtils.jsonToObject(response.body().get("data").toString(), type);
                            onGetListOfProductsFavorite.onSuccess(listProduct);
                        }
                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onGetListOfProductsFavorite.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetListOfProductsFavorite.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getListOfProductsFavorite(js, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        request.enqueue(callback);
    }

    /**
     * Loads every product of a restaurant for search. The same id is sent under both "id" and
     * "restaurant_id" with an empty type, and the token or NoToken endpoint is chosen by login
     * state.
     */
    public static void getListOfAllProductsForSearch(Context context, String restaurantId, OnGetListOfAllProductsForSearch onGetListOfAllProductsForSearch){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", restaurantId);
        jsonObject.addProperty("type", "");
        jsonObject.addProperty("restaurant_id", restaurantId);

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if(!hasErrorAndCallOnErrorIfHas(response, onGetListOfAllProductsForSearch)){

                        // A reply without "data" produces no callback, the same rule as the other
                        // list calls that check has("data").
                        if(response.body().has("data")){
                            Type type = new TypeToken<List<SpecificProduct>>(){}.getType();
                            List<SpecificProduct> listPlace = SocialUtils.jsonToObject(response.body().get("data").toString(), type);
                            onGetListOfAllProductsForSearch.onSuccess(listPlace);
                        }

                    }
                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onGetListOfAllProductsForSearch.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetListOfAllProductsForSearch.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getListOfAllProductsForSearch(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
            request.enqueue(callback);
        } else {
            Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getListOfAllProductsForSearchNoToken(jsonObject);
            request.enqueue(callback);
        }
    }

    /**
     * Prepares the password member just as putEditUser does, hashing a non-empty value and
     * removing an empty one, but adds no app_info or Facebook flag. It sends with the token the
     * caller passes rather than the global user's, so it does not depend on a stored session. The
     * listener receives the raw reply body.
     */
    public static void putEditUserEsqueciSenha(Context context, CadastroModel cadastroModel, String token, OnPutEditUserEsqueciSenha onPutEditUserEsqueciSenha){

        String dataCadastro = SocialUtils.objectToString(cadastroModel); // Data CadastroModel
        JsonObject j = new Gson().fromJson(dataCadastro, JsonObject.class);

        if(!TextUtils.isEmpty(cadastroModel.getPassword())){
            try {
                String passwordFinal = HelpfullTools.computeSha256(cadastroModel.getPassword());
                if(j.has("password")){
                    j.remove("password");
                }

                j.addProperty("password", passwordFinal);

            } catch (Exception e){
                onPutEditUserEsqueciSenha.onError("Erro ao processar criptografia de segurança da senha.");
            }
        } else {

            if(j.has("password")){
                j.remove("password");
            }
        }

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The error check runs outside the try here, as in putEditUser.
                if(!hasErrorAndCallOnErrorIfHas(response, onPutEditUserEsqueciSenha)){

                    try{

                        onPutEditUserEsqueciSenha.onSuccess(response.body());

                    } catch (Exception e){
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                        onPutEditUserEsqueciSenha.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onPutEditUserEsqueciSenha.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        // Same updateuser endpoint as putEditUser, but authorized with the token argument.
        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).updateuser(token, j);
        request.enqueue(callback);
    }

    /**
     * Fetches one promotion by id through getPushPromotion without a token or Context. The reply's
     * "data" is parsed into a Promotion, and a reply without "data" produces no callback.
     */
    public static void getPromotions(String id, OnGetPromotion onGetPromotion){

        SocialPlaceCallback callback = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    if(!hasErrorAndCallOnErrorIfHas(response, onGetPromotion)){
                        if(response.body().has("data")){

                            Promotion promotion = SocialUtils.jsonToObject(response.body().get("data").toString(), Promotion.class);
                            onGetPromotion.onSuccess(promotion);
                        }
                    }

                } catch (Exception e){
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    onGetPromotion.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onGetPromotion.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        Call<JsonObject> request = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class).getPushPromotion(id);
        request.enqueue(callback);
    }

    /**
     * Listener for postCreateUser. It receives the whole reply body, called only after the new
     * user has been stored globally.
     */
    public interface OnPostCreateUser extends OnErrorCallback {
        void onSucess(JsonObject json);
    }

    /**
     * Listener for postAppendPhoto. It receives the User parsed from the upload reply.
     */
    public interface OnPutAppendPhoto extends OnErrorCallback {
        void onSucess(User user2);
    }

    /**
     * Listener for putSendUserLocation. It receives the unparsed reply body.
     */
    public interface OnPutSendUserLocation extends OnErrorCallback {
        void onSuccess(JsonObject json);
    }

    /**
     * Listener for putEditUser. It receives the updated User, which is not stored globally by this
     * class.
     */
    public interface OnPutEditUser extends OnErrorCallback {
        void onSuccess(User user2);
    }

    public interface OnGetListOfTables extends OnErrorCallback {
        void onSuccess(String string);
    }

    public interface OnPutPermissionShowMyLocation extends OnErrorCallback {
        void onSuccess(User user);
    }

    /**
     * Listener for postLogin. It receives the whole reply body, which the caller must read any
     * session data from.
     */
    public interface OnPostLogin extends OnErrorCallback {
        void onSucess(JsonObject json);
    }

    /**
     * Listener for getListOfChats. It receives the list read from data.chat.
     */
    public interface OnGetListChat extends OnErrorCallback {
        void onSucess(List<Chat> listChat);
    }

    /**
     * Listener for deleteLogout. It receives the unparsed reply body.
     */
    public interface OnDeleteLogout extends OnErrorCallback {
        void onSuccess(JsonObject json);
    }

    public interface OnReadUser extends OnErrorCallback {
        void onSuccess(User user);
    }

    /**
     * Listener for getListOfUsersWithFilterName. It receives the list read from data.user.
     */
    public interface OnGetListOfUsersWithFilterName extends OnErrorCallback {
        void onSuccess(List<User> user);
    }

    /**
     * Listener for getListOfUsersByLocation. It receives the raw body, so parsing is left to the
     * caller.
     */
    public interface OnGetListOfUsersByLocation extends OnErrorCallback {
        void onSuccess(JsonObject json);
    }

    public interface OnGetPlaceWithCheckinPeople extends OnErrorCallback {
        void onSuccess(PlaceModel placeModel);
    }

    /**
     * Listener for getReadRestaurant, used by both the token and token-less requests.
     */
    public interface OnGetReadRestaurant extends OnErrorCallback {
        void onSuccess(PlaceModel placeModel);
    }

    /**
     * Listener for getCheckinPeopleWithPlace. It receives the users parsed from the "data" array.
     */
    public interface OnGetCheckinPeopleWithPlace extends OnErrorCallback {
        void onSuccess(List<UserModel> userModel);
    }

    public interface OnGetPlaceWithNearPeople extends OnErrorCallback {
        void onSuccess(PlaceModel placeModel);
    }

    /**
     * Listener for getNearPeopleWithPlace. It is never called when no user is logged in.
     */
    public interface OnGetNearPeopleWithPlace extends OnErrorCallback {
        void onSuccess(List<UserModel> userModel);
    }

    /**
     * Listener for getListOfProducts. It receives the products parsed from the "data" array.
     */
    public interface OnGetListOfProducts extends OnErrorCallback {
        void onSuccess(List<SpecificProduct> specificProduct);
    }

    /**
     * Listener for getListOfPizzas. It receives a single menu object rather than a list.
     */
    public interface OnGetListOfPizzas extends OnErrorCallback {
        void onSuccess(MenuPizzaModel menuPizzaModel);
    }

    public interface OnPostCreateChat extends OnErrorCallback {
        void onSuccess(Chat chat);
    }

    /**
     * Listener for getNotificationList. It receives the list read from data.notifications.
     */
    public interface OnGetNotificationList extends OnErrorCallback {
        void onSuccess(List<Notification> listNotification);
    }

    public interface OnGetListOfProductsFavorite extends OnErrorCallback {
        void onSuccess(List<SpecificProduct> specificProduct);
    }

    /**
     * Listener for getListOfAllProductsForSearch. It receives the SpecificProduct list parsed from
     * "data".
     */
    public interface OnGetListOfAllProductsForSearch extends OnErrorCallback {
        void onSuccess(List<SpecificProduct> listPlaceModel);
    }

    /**
     * Listener for putEditUserEsqueciSenha. It receives the unparsed reply body.
     */
    public interface OnPutEditUserEsqueciSenha extends OnErrorCallback {
        void onSuccess(JsonObject json);
    }

    /**
     * Listener for getPromotions. It receives the Promotion parsed from "data".
     */
    public interface OnGetPromotion extends OnErrorCallback {
        void onSuccess(Promotion promotion);
    }


}
