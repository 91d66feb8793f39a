/*
 * Registers this device's Firebase push id with the backend for the signed-in user, and hands the
 * raw response to the caller's callback.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;

import com.google.gson.JsonObject;

import retrofit2.Call;

public class PushService {


    public static void registerDevice(SocialPlaceCallback callback) {
        // If the getter returns null, Gson's addProperty stores a JSON null for device_token.
        String firebaseId = SocialPlaceApp.getGlobalContext().getFirebaseDeviceIdForPushNotifications();
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("device_token", firebaseId);
        // os, push and type are fixed numeric values sent as they are.
        jsonBody.addProperty("os", 0);
        jsonBody.addProperty("push", 1);
        jsonBody.addProperty("type", 2);

        PushServiceRetrofit retrofit = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/")
                .create(PushServiceRetrofit.class);

        Call<JsonObject> call = retrofit.registerDevice(jsonBody, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        // enqueue runs the request asynchronously; all handling of the result and failures is left
        // to the callback passed in.
        call.enqueue(callback);
    }
}
