/*
 * Application subclass that sets up the process at start and then serves as its shared store
 * through the static instance set in onCreate. onCreate sets that instance before anything else,
 * because the restore steps that follow read their shared preferences through it. Users, orders,
 * chats, flags and addresses are kept as JSON or "true"/"false" strings under one preferences
 * name. The in-memory fields reach storage only when a save method runs. It also caches one
 * Retrofit client per base URL, whose interceptor tags every request, and it routes SMS retriever
 * codes to a confirmation screen.
 */
package br.com.vallavel.socialplace.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityEsqueciSenhaConfirmarPin;
import br.com.vallavel.socialplace.activity.ActivitySmsConfirmar;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentMapaPlaces;
import br.com.vallavel.socialplace.interfaces.SmsReceiverCallback;
import br.com.vallavel.socialplace.interfaces.UpdateChat;
import br.com.vallavel.socialplace.models.chat.MessageModel;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.user.CreditCardModel;
import br.com.vallavel.socialplace.models.user.DeepLinkOrReferrerInstallActionDoAfterLogin;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.local.SocialPlaceSmsBroadcastReceiver;
import br.com.vallavel.socialplace.services.model.AppInfo;
import br.com.vallavel.socialplace.services.model.ChatSaveLocal;
import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.utils.SharedPreferencesUtil;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Classe responsável pela inicialização do App.
 */
public class SocialPlaceApp extends Application {

    /**
     * Number of digits the SMS receiver takes as the verification code, passed to its config in
     * initSmsReceiver.
     */
    private static final int SMS_CODE_LENGHT = 4;
    /**
     * Text an incoming SMS must contain before the receiver reads a code from it.
     */
    private static final String SMS_CONTAINS = "Social Place";

    /**
     * Logged-in user in memory, restored from "data_user" at start; updateUser keeps it and the
     * stored JSON in step.
     */
    private User user;
    /**
     * Shared client built by getRetrofitClient; it is rebuilt only when the requested base URL
     * changes.
     */
    private static Retrofit retrofitClient;
    /**
     * Base URL the cached client was built for, compared ignoring case; a non-null url argument is
     * required because equalsIgnoreCase is called on it.
     */
    private static String lastUrl;

    private static final int TIME_OUT_SECONDS = 25;
    public static final String SERVER_PROPERTY = "socialplace.server";

    public boolean splashOpened = false;

    public static final int SMS_PERMISSION_CODE = 798;

    /**
     * Returns the cached client when the URL matches lastUrl; otherwise it builds a new one with
     * 25-second connect, write and read timeouts and replaces the cache. Two callers that
     * alternate between URLs therefore rebuild the client on every switch.
     */
    public static Retrofit getRetrofitClient(String url) {
        if (retrofitClient == null || !url.equalsIgnoreCase(lastUrl)) {
            lastUrl = url;
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new Interceptor() {
                        // Runs for every request sent through this client, so the query parameter
                        // and any server override apply to all Retrofit calls.
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();

                            HttpUrl originalHttpUrl = original.url();
                            // A non-default build sends its restaurant id resource; the default
                            // build, where isDefaultApp is true, sends "0". For example, a build
                            // whose restaurant id equals the default id sends
                            // socialplaceprime_id=0.
                            String app_id =
                                    (!getGlobalContext().isDefaultApp()) ? getGlobalContext().getResources().getString(R.string.app_restaurant_id) : "0";

                            // addQueryParameter appends a parameter, so a request that already has
                            // socialplaceprime_id ends up with it twice.
                            HttpUrl url = originalHttpUrl.newBuilder()
                                    .addQueryParameter("socialplaceprime_id", app_id).build();
                            // The setting socialplace.server points every request at another
                            // server (e.g. the replacement in stubs/server), keeping the path.
                            HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
                            // HttpUrl.parse returns null for the empty default or an invalid
                            // value, so the request keeps its host unless the property is set.
                            // When the property has no explicit port, server.port() gives the
                            // scheme default, 80 or 443.
                            if (server != null) {
                                url = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                            }

                            Request.Builder requestBuilder = original.newBuilder()
                                    .url(url);

                            Request request = requestBuilder.build();
                            // Only the URL is replaced; the method, headers and body of the
                            // original request are carried over by newBuilder.
                            return chain.proceed(request);
                        }
                    })
                    .build();

            retrofitClient = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClient).build();
        }
        return retrofitClient;
    }

    /**
     * Current delivery order, created on first get and written to "data_delivery" only by
     * saveDelivery.
     */
    private DeliveryModel deliveryUser;
    /**
     * Promotion guide state saved under "data_guide"; cleanDelivery drops it together with the
     * delivery.
     */
    private ConsumedPromotionGuideModel consumedPromotionGuideModel;
    /**
     * Order-slip value persisted under "data_comanda"; setComanda changes memory only until
     * saveDelivery runs.
     */
    private String comanda;

    /**
     * Table order kept apart from the delivery order and written by savePedidoMesa.
     */
    private DeliveryModel mesaPedidoUser;

    /**
     * Lazily creates an empty model so callers never receive null; the new model is not stored
     * until saveDelivery.
     */
    public DeliveryModel getDeliveryUser() {
        if (deliveryUser == null) {
            deliveryUser = new DeliveryModel();
        }
        return deliveryUser;
    }

    public DeliveryModel getMesaPedidoUser() {
        if (mesaPedidoUser == null) {
            mesaPedidoUser = new DeliveryModel();
        }
        return mesaPedidoUser;
    }

    /**
     * Última localização obtida pelo rastreador.
     */
    private LocationModel locationTrackerLastLocation = new LocationModel();

    /**
     * Lista de Chat salvos em Local
     */
    private List<ChatSaveLocal> listLocalChat = new ArrayList<>();

    /**
     * Atributo referenciando o contexto global da aplicação.
     */
    public static SocialPlaceApp globalContext;

    /**
     * Atributo referenciando a atividade em execução.
     */
    public static Activity currentActivity;

    /**
     * Builds the crash reporting kit with reporting switched on and starts Fabric with it.
     */
    private void configCrashlytics() {
        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsKit).build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be the first assignment: getUserInfo, verifyDelivery and the other steps below read
        // preferences through globalContext.
        globalContext = this;
        configFonts();
        configCrashlytics();

        // se tiver usuario recuperar
        getUserInfo();
        // Restoring delivery after the user means a corrupt delivery JSON is cleared without
        // touching the restored login.
        verifyDelivery();
        verifyListChat();
        // The searched address is wiped on every start, so getUserAddressSearch returns null until
        // a new search is saved.
        cleanDefaultUserAddress();
        // Writes "true" on every start, so isFilterFirstTime reports true again after each launch
        // until something saves false.
        saveFirstFilterOpened(true);
        createNotificationChannel();
        getFirebaseToken();
    }

    // obter token firebase
    private void getFirebaseToken() {
        try {
            // The token arrives asynchronously; this catch covers only errors raised while
            // starting the request, not failures of the task itself.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String mToken = instanceIdResult.getToken();
                            Log.i("FCM token: ", mToken);
                            // Only a non-empty token is stored, so a previously saved device id
                            // survives an empty result.
                            if (!TextUtils.isEmpty(mToken)) {
                                Log.e("FAIL_BASE", "TOKEN: " + mToken);
                                SocialPlaceApp.getGlobalContext().saveFirebaseDeviceIdForPushNotifications(mToken);
                            }
                        }
                    });
        } catch (Exception ex) {
            Log.e("FAIL", String.valueOf(ex.getMessage()));
        }
    }

    private void cleanDefaultUserAddress() {
        SocialPlaceApp.getGlobalContext().cleanUserAddressSearch();
    }

    public static SocialPlaceApp getGlobalContext() {
        return globalContext;
    }

    /**
     * MultiDex.install runs here, before onCreate, because classes in secondary dex files must be
     * loadable before any other app code uses them.
     */
    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo("br.com.vallavel.socialplace",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), 0);
            }
        } catch (PackageManager.NameNotFoundException ex) {
        } catch (NoSuchAlgorithmException ignored) {
        }
    }

    /**
     * Configura a fonte padrão do app.
     */
    private void configFonts() {
        // Sets the regular font resource as the default for views, read through the fontPath
        // attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * Merges the stored user into the incoming one, then replaces and persists it; it returns
     * false only when an exception occurs. With stored public_key_v 5 and incoming 3, the incoming
     * user takes version 5 and the stored key. An incoming empty token, key, cover or coupon is
     * filled from the stored value, and a set popup flag is kept true.
     */
    public boolean updateUser(User pUser) {
        try {
            // Merging needs both users; on first login or after logout the incoming user is stored
            // as it is.
            if (user != null && pUser != null) {
                if (user.getPublic_key_v() > pUser.getPublic_key_v()) {
                    pUser.setPublic_key_v(user.getPublic_key_v());
                    pUser.setPublic_key(user.getPublic_key());
                }

                if ((pUser.getToken() == null || pUser.getToken().isEmpty()) && (user.getToken() != null && !user.getToken().isEmpty())) {
                    pUser.setToken(user.getToken());
                }

                if ((pUser.getPublic_key() == null || pUser.getPublic_key().isEmpty()) && (user.getPublic_key() != null && !user.getPublic_key().isEmpty()))
                    pUser.setPublic_key(user.getPublic_key());

                if ((pUser.getCover() == null || pUser.getCover().isEmpty())
                        && (user.getCover() != null && !user.getCover().isEmpty())) {
                    pUser.setCover(user.getCover());
                }

                if ((pUser.getShare_cupom() == null || pUser.getShare_cupom().isEmpty())
                        && (user.getShare_cupom() != null && !user.getShare_cupom().isEmpty())) {
                    pUser.setShare_cupom(user.getShare_cupom());
                }

                if (user.isAbriu_popup()) {
                    pUser.setAbriu_popup(true);
                }

                // A location counts as missing when it is null or either coordinate is exactly 0.
                // For example, incoming (0, -46) with stored (-23, -46) takes the stored location.
                if ((pUser.getLocation() == null || pUser.getLocation().getLat() == 0
                        || pUser.getLocation().getLng() == 0)
                        && (user.getLocation() != null && user.getLocation().getLat() != 0
                        && user.getLocation().getLng() != 0)) {

                    pUser.setLocation(user.getLocation());
                }
            }

            user = pUser;
            saveUserInfo(SocialUtils.objectToString(pUser));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public User getUser_2() {
        return user;
    }

    /**
     * Logged in requires both a non-empty token and a non-empty default phone; a user with a token
     * but no phone counts as logged out.
     */
    public boolean isUserLoggedIn() {
        return user != null && user.getToken() != null && !user.getToken().isEmpty() && user.getDefault_phone() != null && !user.getDefault_phone().isEmpty();
    }

    /**
     * Requires a logged-in user; it leaves the table by blanking the restaurant and table and
     * marking the exit, then persists through updateUser.
     */
    public boolean makeCheckout() {
        user.setRestaurant("");
        user.setTable("");
        user.setSaiuMesa(true);
        updateUser(user);
        return true;
    }

    /**
     * Clears the user in memory and in storage, drops the delivery state, cancels every
     * notification and ends the Facebook session. It also resets the map's first-zoom flag so the
     * map zooms again on the next view.
     */
    public void doLogout() {
        user = null;
        saveUserInfo("");
        cleanDelivery();
        if (getSystemService(Context.NOTIFICATION_SERVICE) != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        LoginManager.getInstance().logOut();

        FragmentMapaPlaces.isFirstZoom = true;
    }

    // salvar id device
    public void saveFirebaseDeviceIdForPushNotifications(String idDevice) {
        SharedPreferencesUtil.write(
                globalContext, "path_app_social_place_shared", "device_id_firebase_push", idDevice);
    }

    // getIdDevice
    public String getFirebaseDeviceIdForPushNotifications() {
        // An empty stored id is reported as null, the same as one never saved.
        String value = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "device_id_firebase_push", null);
        if (value != null && !value.isEmpty()) {
            return value;
        } else {
            return null;
        }
    }

    private static void saveUserInfo(String pUser) {
        SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_user", pUser);
    }

    private void getUserInfo() {
        // On a parse error the stored data is cleared through doLogout and the error is reported.
        String userInfo = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "data_user", null);

        if (!TextUtils.isEmpty(userInfo)) {
            try {
                user = SocialUtils.jsonToObject(userInfo, User.class);
            } catch (Exception e) {
                doLogout();
                Crashlytics.logException(e);
            }
        }

        // Any Facebook session left open without a complete login is closed, so both logins stay
        // in step.
        if (!getGlobalContext().isUserLoggedIn()) {
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only the parts that are non-null, so a null part keeps its previously stored value;
     * cleanDelivery is what blanks all three.
     */
    public void saveDelivery() {
        if (deliveryUser != null)
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_delivery", SocialUtils.objectToString(deliveryUser));

        if (comanda != null)
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_comanda", comanda);

        if (consumedPromotionGuideModel != null)
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_guide", SocialUtils.objectToString(consumedPromotionGuideModel));
    }

    public void savePedidoMesa() {
        if (mesaPedidoUser != null)
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "DATA_PEDIDO_CARRINHO", SocialUtils.objectToString(mesaPedidoUser));
    }

    /**
     * Creates the delivery model if needed, records the chosen option and persists everything
     * saveDelivery covers.
     */
    public void saveDelivery(int pChose) {
        getDeliveryUser().setCurrentChoose(pChose);
        saveDelivery();
    }

    /**
     * Skipped when either coordinate is 0, so such a point stays in memory only and is lost on
     * restart.
     */
    private void saveLocationTrackerLastLocation() {
        if (locationTrackerLastLocation != null && locationTrackerLastLocation.getLat() != 0
                && locationTrackerLastLocation.getLng() != 0)
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "location_tracker_last_location", SocialUtils.objectToString(locationTrackerLastLocation));
    }

    /**
     * Reads back the delivery, guide and order-slip values written by saveDelivery; empty strings
     * leave the fields as they are.
     */
    private void verifyDelivery() {
        String userInfo = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "data_delivery", "");
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                deliveryUser = SocialUtils.jsonToObject(userInfo, DeliveryModel.class);
            } catch (Exception e) {
                Crashlytics.logException(e);
                cleanDelivery();
            }
        }

        String guide = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "data_guide", "");
        if (!TextUtils.isEmpty(guide)) {
            try {
                consumedPromotionGuideModel = SocialUtils.jsonToObject(guide, ConsumedPromotionGuideModel.class);
            } catch (Exception e) {
                Crashlytics.logException(e);
                // A corrupt guide also clears the delivery and order slip, since cleanDelivery
                // resets all three together.
                cleanDelivery();
            }
        }

        try {
            comanda = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "data_comanda", "");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Nulls the three fields and writes empty strings, which the read paths treat as nothing
     * saved.
     */
    public void cleanDelivery() {
        Log.d("SPLACE", "Limpando delivery");
        try {
            deliveryUser = null;
            comanda = null;
            consumedPromotionGuideModel = null;
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_comanda", "");
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_delivery", "");
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_guide", "");
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Requires a logged-in user; it records restaurant and table on the user and persists them
     * through updateUser.
     */
    public void checkIn(String pTable, String pRestaurant) {
        user.setRestaurant(pRestaurant);
        user.setTable(pTable);
        updateUser(user);
    }

    /**
     * Reads from storage only while the field is null; a stored point with a zero coordinate is
     * replaced by an empty model. A read or parse failure logs the user out.
     */
    public LocationModel getLocationTrackerLastLocation() {
        try {
            if (locationTrackerLastLocation == null) {
                String userInfo = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "location_tracker_last_location", null);
                if (!TextUtils.isEmpty(userInfo)) {
                    locationTrackerLastLocation = SocialUtils.jsonToObject(userInfo, LocationModel.class);
                    if (locationTrackerLastLocation == null || locationTrackerLastLocation.getLat() == 0
                            || locationTrackerLastLocation.getLng() == 0) {
                        locationTrackerLastLocation = new LocationModel();
                    }
                }
            }
        } catch (Exception ex) {
            doLogout();
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        return locationTrackerLastLocation;
    }

    /**
     * Creates the model if needed, copies latitude and longitude from the platform location and
     * tries to persist them.
     */
    public void setLocationTrackerLastLocation(Location pLocation) {
        if (this.locationTrackerLastLocation == null) {
            locationTrackerLastLocation = new LocationModel();
        }
        locationTrackerLastLocation.setLat(pLocation.getLatitude());
        locationTrackerLastLocation.setLng(pLocation.getLongitude());
        saveLocationTrackerLastLocation();
    }

    public void saveCartao(CreditCardModel pCard) {
        if (pCard != null) {
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_card_credit",
                    new Gson().toJson(pCard));
        }
    }

    /**
     * Returns null when nothing is stored; otherwise the JSON written by saveCartao is parsed back
     * with Gson.
     */
    public CreditCardModel getCartao() {
        String card = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "data_card_credit", "");
        if (TextUtils.isEmpty(card)) {
            return null;
        } else {
            return (new Gson()).fromJson(card, CreditCardModel.class);
        }
    }

    public UserAddress getUserAddressSearch() {
        String card = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "user_address_search", "");
        if (TextUtils.isEmpty(card)) {
            return null;
        } else {
            return (new Gson()).fromJson(card, UserAddress.class);
        }
    }

    /**
     * Returns null when the key is empty or absent; the action is saved by
     * saveDeepLinkOrReferrerInstallActionDoAfterLogin.
     */
    public DeepLinkOrReferrerInstallActionDoAfterLogin getDeepLinkOrReferrerInstalActionDoAfterLogin() {
        String card = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "deep_link_or_referrer_install_action_do_after_login", "");
        if (TextUtils.isEmpty(card)) {
            return null;
        } else {
            return (new Gson()).fromJson(card, DeepLinkOrReferrerInstallActionDoAfterLogin.class);
        }
    }

    /**
     * Blanks the value and then removes the key; either leaves the getter returning null.
     */
    public void cleanDeepLinkOrReferrerInstallActionDoAfterLogin() {
        SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "deep_link_or_referrer_install_action_do_after_login", "");
        SharedPreferencesUtil.remove(globalContext, "path_app_social_place_shared", "deep_link_or_referrer_install_action_do_after_login");
    }

    public void cleanUserAddressSearch() {
        try {
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "user_address_search", "");
            SharedPreferencesUtil.remove(globalContext, "path_app_social_place_shared", "user_address_search");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only chats already in the local list are updated; a message for an unknown chat id is not
     * stored. Ids are compared ignoring case.
     */
    public void saveChatLocal(MessageModel pMessageModel) {
        for (int i = 0; i < listLocalChat.size(); i++) {
            if (listLocalChat.get(i).getIdChat().equalsIgnoreCase(pMessageModel.getChat_id())) {
                saveItem(saveMessageListChat(listLocalChat.get(i), pMessageModel));
            }
        }
    }

    /**
     * Adds the message unless one with the same id, ignoring case, is already present, so repeated
     * delivery of a message does not duplicate it.
     */
    private ChatSaveLocal saveMessageListChat(ChatSaveLocal pChatSaveLocal, MessageModel pMessageModel) {
        for (int i = 0; i < pChatSaveLocal.getListMesages().size(); i++) {
            if (pChatSaveLocal.getListMesages().get(i).get_id().equalsIgnoreCase(pMessageModel.get_id())) {
                return pChatSaveLocal;
            }
        }
        pChatSaveLocal.getListMesages().add(pMessageModel);
        return pChatSaveLocal;
    }


    /**
     * An existing chat with the same id is removed and the new one appended, so an updated chat
     * moves to the end of the list. The whole list is then rewritten as one JSON value.
     */
    public void saveItem(ChatSaveLocal pChatSaveLocal) {
        boolean itemExist = false;
        for (int i = 0; i < listLocalChat.size(); i++) {
            if (listLocalChat.get(i).getIdChat().equalsIgnoreCase(pChatSaveLocal.getIdChat())) {
                listLocalChat.remove(i);
                listLocalChat.add(pChatSaveLocal);
                itemExist = true;
                break;
            }
        }
        if (!itemExist)
            listLocalChat.add(pChatSaveLocal);

        saveChatShared();
    }

    private void saveChatShared() {
        SharedPreferencesUtil.write(this, "path_app_social_place_shared", "list_chat", new Gson().toJson(listLocalChat));
    }

    public void saveDeepLinkOrReferrerInstallActionDoAfterLogin(DeepLinkOrReferrerInstallActionDoAfterLogin pDeepLinkOrReferrerInstallActionDoAfterLogin) {
        SharedPreferencesUtil.write(this, "path_app_social_place_shared", "deep_link_or_referrer_install_action_do_after_login", new Gson().toJson(pDeepLinkOrReferrerInstallActionDoAfterLogin));
    }

    public void saveUserAddressSearch(UserAddress pUserAddress) {
        SharedPreferencesUtil.write(this, "path_app_social_place_shared", "user_address_search", new Gson().toJson(pUserAddress));
    }

    public void saveFirstTimeAppOpened(boolean opened) {
        saveBoolean(opened, "user_first_time");
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed; a parse failure is
     * reported.
     */
    public PreLogin getPreLogin() {
        try {
            String userInfo = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "prelogin", "");

            if (!TextUtils.isEmpty(userInfo)) {
                return SocialUtils.jsonToObject(userInfo, PreLogin.class);
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return null;
    }

    public void savePreLogin(PreLogin preLogin) {
        SharedPreferencesUtil.write(this, "path_app_social_place_shared", "prelogin", new Gson().toJson(preLogin));
    }

    // atenção os tipos possiveis são DELIVERY...COMANDA...AGENDAMENTO...BALCAO
    public boolean isChooseCaseAutoSelectionDontShowAgain(int pType, boolean pPromoGuide) {
        // The key joins the prefix, the case name and a suffix. For example, type 2 with promo
        // guide gives "choose_case_asdsap_deliverypromoguide", and without it gives
        // "choose_case_asdsap_delivery_not_promoguide".
        String field = (pPromoGuide) ? "promoguide" : "_not_promoguide";
        return getBoolean("choose_case_asdsap_".concat(getCurrentCaseStr(pType)).concat(field), false);
    }

    // atenção os tipos possiveis são DELIVERY...COMANDA...AGENDAMENTO...BALCAO
    public void saveChooseCaseAutoSelectionDontShowAgain(boolean opened, int pType, boolean pPromoGuide) {
        // pType must be one of 2, 3, 4 or 5 so that getCurrentCaseStr returns a name to join into
        // the key.
        String field = (pPromoGuide) ? "promoguide" : "_not_promoguide";
        saveBoolean(opened, "choose_case_asdsap_".concat(getCurrentCaseStr(pType)).concat(field));
    }

    public boolean isUserFirstTime() {
        return getBoolean("user_first_time", true);
    }

    /**
     * Booleans are stored as the strings "true" and "false" so they share the string read and
     * write helpers.
     */
    private void saveBoolean(boolean pBoolean, String pKey) {
        String value = pBoolean ? "true" : "false";
        SharedPreferencesUtil.write(this, "path_app_social_place_shared", pKey, value);
    }

    /**
     * Matches "true" or "false" ignoring case; an empty or other value falls back to the default.
     * For example, a stored "TRUE" gives true and "yes" gives the default.
     */
    private boolean getBoolean(String pKey, boolean pDefaultValue) {
        String defaultValue = (pDefaultValue) ? "true" : "false";
        String json = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", pKey, defaultValue);

        if (TextUtils.isEmpty(json)) {
            return pDefaultValue;
        } else {
            if (json.equalsIgnoreCase("false")) {
                return false;
            } else if (json.equalsIgnoreCase("true")) {
                return true;
            } else {
                return pDefaultValue;
            }
        }
    }

    public void saveFirstTimeCategoriaOpened(boolean opened) {
        saveBoolean(opened, "category_opened_ft");
    }

    public boolean isFirstTimeCategoriaOpened() {
        return getBoolean("category_opened_ft", true);
    }

    public void saveFirstTimeCategoriaFilterOpened(boolean opened) {
        saveBoolean(opened, "category_opened_ft_filter");
    }

    public boolean isFirstTimeCategoriaFilterOpened() {
        return getBoolean("category_opened_ft_filter", true);
    }

    public void saveFirstFilterOpened(boolean opened) {
        saveBoolean(opened, "filter_first_time");
    }

    public boolean isFilterFirstTime() {
        return getBoolean("filter_first_time", true);
    }

    /**
     * Records whether the current account was just created; it reads back as false when never set.
     */
    public void saveNovoCadastro(boolean novo) {
        saveBoolean(novo, "novo_cadastro");
    }

    public boolean isNovoCadastro() {
        return getBoolean("novo_cadastro", false);
    }


    public void saveFirstTimePopup(boolean v) {
        saveBoolean(v, "has_seen_first_time_popup");
    }

    public boolean hasSeenFirstTimePopup() {
        return getBoolean("has_seen_first_time_popup", false);
    }

    // 2 = delivery, 4 = comanda, 3 = agendamento, 5 = balcão
    private String getCurrentCaseStr(int pType) {
        if (pType == 2) {
            return "delivery";
        } else if (pType == 4) {
            return "comanda";
        } else if (pType == 3) {
            return "booking";
        } else if (pType == 5) {
            return "balcao";
        } else {
            new SocialPlaceException("ATENCAO!!! O TIPO DEVE SER DELIVERY COMANDA AGENDAMENTO  OU PROMOGUIDE").printStackTrace();
            Log.e("SPLACE", "ATENCAO!!! O TIPO DEVE SER DELIVERY COMANDA AGENDAMENTO OU PROMOGUIDE");
            return null;
        }
    }

    /**
     * A null or empty phone is ignored, so the last saved phone stays.
     */
    public void saveLastPhoneEsqueciSenha(String phone) {
        if (phone != null && !phone.isEmpty()) {
            SharedPreferencesUtil.write(globalContext, "path_app_social_place_shared", "data_sms_code", phone);
        }
    }

    /**
     * Returns the phone saved for the password-recovery flow, or null when none is stored.
     */
    public String getLastPhoneEsqueciSenha() {
        String phone = SharedPreferencesUtil.read(globalContext, "path_app_social_place_shared", "data_sms_code", "");
        if (TextUtils.isEmpty(phone)) {
            return null;
        } else {
            return phone;
        }
    }

    //region SMS RECEIVER
    private SocialPlaceSmsBroadcastReceiver smsBroadcastReceiver;

    /**
     * Skipped when the user's phone is already validated. Starts the Play services SMS retriever
     * and listens for its SMS_RETRIEVED broadcasts; a received code of SMS_CODE_LENGHT (4) digits
     * from messages containing SMS_CONTAINS opens a confirmation screen. Calling it twice
     * registers a second receiver and only the last one is kept for unregistering.
     */
    public void initSmsReceiver() {
        try {
            // The retriever is started only for users whose phone is not yet validated.
            if (!smsValidado()) {
                SmsRetrieverClient client = SmsRetriever.getClient(this);
                Task<Void> task = client.startSmsRetriever();

                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });

                // Assigned before registration, so unregisterSmsReceiver can find this receiver
                // later.
                smsBroadcastReceiver = new SocialPlaceSmsBroadcastReceiver();
                smsBroadcastReceiver.config(SMS_CONTAINS, SMS_CODE_LENGHT, new SmsReceiverCallback() {

                    @Override
                    public void onSocialPlaceSmsReceive(final String pCode) {
                        if (pCode != null && !pCode.isEmpty()) {
                            // With a validated phone or no user the code goes to the
                            // password-recovery PIN screen; otherwise it goes to phone
                            // confirmation.
                            if (smsValidado() || user == null) {
                                Intent intent = new Intent();
                                intent.setClass(SocialPlaceApp.this, ActivityEsqueciSenhaConfirmarPin.class);
                                intent.setAction(ActivityEsqueciSenhaConfirmarPin.class.getName());
                                intent.putExtra("bundle_auto_verify_sms_code", pCode);
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the Application context, not from an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(SocialPlaceApp.this, ActivitySmsConfirmar.class);
                                intent.setAction(ActivitySmsConfirmar.class.getName());
                                intent.putExtra("bundle_auto_verify_sms_code", pCode);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                });

                // Listens only for the SMS retriever's broadcast action, so other SMS traffic does
                // not reach this receiver.
                registerReceiver(smsBroadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Errors from unregistering, such as a receiver that is not registered, are ignored; the field
     * is not reset.
     */
    public void unregisterSmsReceiver() {
        if (smsBroadcastReceiver != null) {
            try {
                unregisterReceiver(smsBroadcastReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when a default phone is set, or when a validation number exists and is marked
     * validated; false whenever there is no user.
     */
    protected boolean smsValidado() {
        return (user != null && user.getDefault_phone() != null && !user.getDefault_phone().isEmpty()) || (user != null && user.getPhone_validation() != null && user.getPhone_validation().getValidation_number() != null && !user.getPhone_validation().getValidation_number().isEmpty() && user.getPhone_validation().isValidated_phone());
    }

    public UpdateChat getmUpdateChatInterface() {
        return mUpdateChatInterface;
    }

    public void setmUpdateChatInterface(UpdateChat mUpdateChatInterface) {
        this.mUpdateChatInterface = mUpdateChatInterface;
    }

    private UpdateChat mUpdateChatInterface;

    /**
     * Refreshes the chat list on the registered listener and returns whether it handled the
     * message; with no listener it returns false.
     */
    public boolean updateListOfChats(MessageModel pMessageModel) {
        if (mUpdateChatInterface != null) {
            mUpdateChatInterface.updateListOfChat();
            if (mUpdateChatInterface.updateMessageChat(pMessageModel)) {
                return true;
            }
        }
        return false;
    }

    public List<ChatSaveLocal> getListLocalChat() {
        return listLocalChat;
    }

    //endregion
    private void verifyListChat() {
        // A TypeToken carries the generic list type into Gson, which a plain class literal cannot
        // do because of erasure.
        String chat = SharedPreferencesUtil.read(this, "path_app_social_place_shared", "list_chat", "");
        if (!TextUtils.isEmpty(chat)) {
            Type listType = new TypeToken<List<ChatSaveLocal>>() {
            }.getType();
            listLocalChat = new Gson().fromJson(chat, listType);
        }
    }

    /**
     * Notification channels exist only from API 26; older devices skip this step, and failures are
     * reported without stopping startup.
     */
    private void createNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("SP_CHANNEL", "SP_CHANNEL",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("SP_CHANNEL");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    public void setComanda(String pComanda) {
        comanda = pComanda;
    }

    public String getComanda() {
        return comanda;
    }

    /**
     * Opens a chooser for plain-text sharing, or shows a toast when no app can handle the intent.
     */
    public void shareTextUrl(Context context, String pTitle, String pMessage) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, pTitle);
        share.putExtra(Intent.EXTRA_TEXT, pMessage);

        if (share.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(share, pTitle));
        } else {
            Toast.makeText(context, "Não foi possível concluir a ação...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lazily creates an empty guide model so callers never receive null.
     */
    public ConsumedPromotionGuideModel getConsumedPromotionGuideModel() {
        if (consumedPromotionGuideModel == null) {
            consumedPromotionGuideModel = new ConsumedPromotionGuideModel();
        }
        return consumedPromotionGuideModel;
    }

    public void setConsumedPromotionGuideModel(ConsumedPromotionGuideModel consumedPromotionGuideModel) {
        this.consumedPromotionGuideModel = consumedPromotionGuideModel;
    }

    /**
     * True when the restaurant id resource equals the default id resource; the interceptor then
     * sends "0" as the id.
     */
    public boolean isDefaultApp() {
        final String APP_DEFAULT_ID = getResources().getString(R.string.app_default_id);
        final String APP_RESTAURANT_ID = getResources().getString(R.string.app_restaurant_id);

        return APP_RESTAURANT_ID.equals(APP_DEFAULT_ID);
    }

    /**
     * Wraps recoverDeviceInfo as a JSON object with the keys version, os and smartphone.
     */
    public JsonObject getAppInfoJson() {
        JsonObject jsonObject = new JsonObject();

        AppInfo appInfo = recoverDeviceInfo();

        jsonObject.addProperty("version", appInfo.getVersion());
        jsonObject.addProperty("os", appInfo.getOs());
        jsonObject.addProperty("smartphone", appInfo.getSmartphone());

        return jsonObject;
    }

    /**
     * Builds the device description from the platform build fields, replacing missing values.
     */
    public AppInfo recoverDeviceInfo() {
        //api
        String appAndroidVersao = android.os.Build.VERSION.SDK;
        //nome do device
        String device = android.os.Build.DEVICE;
        //model do device
        String model = android.os.Build.MODEL;
        //produto
        String product = android.os.Build.PRODUCT;

        AppInfo appInfo = new AppInfo();
        appInfo.setOs("Android API: " + ((appAndroidVersao == null) ? "" : appAndroidVersao));
        // The parts are joined with no separator, so device "a", model "b" and product "c" give
        // "abc"; a missing model or product becomes a single space.
        appInfo.setSmartphone(((device == null) ? "" : device) + (model == null ? " " : model) + (product == null ? " " : product));
        // The reported app version is this fixed text, not read from the package.
        appInfo.setVersion("v. " + "7.85");

        return appInfo;
    }

}
