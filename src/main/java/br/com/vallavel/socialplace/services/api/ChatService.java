/*
 * Sends a chat message and reads a chat's messages through the backend. Each method builds a
 * Retrofit request carrying the global context user's token in the x-auth-token header, enqueues
 * it and returns at once. The outcome arrives later on the caller's callback: onSucess with the
 * model parsed from the response's "data" field, or onError. A transport failure and a body that
 * cannot be parsed both reach onError with the same fixed connection message, so the caller cannot
 * tell them apart.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.models.chat.ChatMessageModel;
import br.com.vallavel.socialplace.models.chat.MessageModel;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChatService {

    /**
     * Callback for sendMessage; onSucess receives the MessageModel parsed from the response's
     * "data" field.
     */
    public interface OnSendMesage extends OnErrorCallback {
        void onSucess(MessageModel message);
    }

    public static void sendMessage(String chatId, String message, final OnSendMesage callback) {

        // The body has two string properties, chat_id and message; Gson's addProperty stores a
        // null argument as a JSON null rather than skipping it.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("chat_id", chatId);
        jsonObject.addProperty("message", message);


        // The token is read while the request is built, before enqueue, so it belongs to whichever
        // user the global context holds at this moment.
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(ChatServiceRetrofit.class).sendMessages(jsonObject, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // When the inherited check flags the response, the handler returns here and
                // onSucess is not called.
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                try {
                    // A null body or a missing "data" field throws inside this try, because
                    // toString is called on the result, and control moves to onError below.
                    MessageModel model  =SocialUtils.jsonToObject(response.body().get("data").toString(),MessageModel.class);
                    callback.onSucess(model);

                } catch (Exception e) {
                    // Logs the real exception plus a marker exception, so parse failures show up
                    // in crash reports, while the caller only gets the generic connection text.
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                    callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The throwable is neither logged nor passed on; the caller sees the same message
                // as for a parse error.
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    public interface OnGetMessageChat extends OnErrorCallback {
        void onSucess(ChatMessageModel messages);
    }

    /**
     * lastSeen becomes the last_seen query value, and Retrofit leaves a null query value out of
     * the URL.
     */
    public static void getMessages(String chatId, String lastSeen, final OnGetMessageChat callback) {



        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(ChatServiceRetrofit.class).getMessages(chatId, lastSeen, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // The whole "data" object is mapped onto ChatMessageModel with a fresh Gson
                    // instance, where sendMessage uses SocialUtils.jsonToObject.
                    ChatMessageModel model = gson.fromJson(response.body().get("data").toString(), ChatMessageModel.class);
                    callback.onSucess(model);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                    callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }
}
