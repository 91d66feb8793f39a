package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.local.SocialPlaceFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ActivityChatMessageTest extends AppTestBase {

    static String tokenOf(String phone, String password) throws Exception {
        return call("POST", "/api/login", "{\"phone\":\"+55" + phone + "\",\"password\":\""
                + HelpfullTools.computeSha256(password) + "\"}").getAsJsonObject("data").get("token").getAsString();
    }

    @Test
    public void loadsSendsAndReceivesThePushOfTheOpenChat() throws Exception {
        logIn();
        String joao = tokenOf("(11)91234-5678", "654321");
        String chatId = callAs(joao, "POST", "/api/createchat", "{\"user_id\":\"5d1a00000000000000000001\"}")
                .getAsJsonObject("data").get("_id").getAsString();
        callAs(joao, "POST", "/api/sendmessage", "{\"chat_id\":\"" + chatId + "\",\"message\":\"Oi Maria!\"}");

        // as the people list opens it: the chat the server creates (or finds) for the two
        final Chat[] chat = new Chat[1];
        WebServiceInterface.postCreateChat(app(), "5d1a00000000000000000002", new WebServiceInterface.OnPostCreateChat() {
            @Override
            public void onSuccess(Chat c) {
                chat[0] = c;
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        });
        idleUntil(() -> chat[0] != null);
        assertEquals(chatId, chat[0].get_id());

        final Activity screen = start(ActivityChatMessage.class, new Intent().putExtra("bundle_chat", chat[0]));
        idleUntil(() -> texts(screen).contains("Oi Maria!"));
        assertTrue(texts(screen).contains("João Silva"));

        ((EditText) screen.findViewById(R.id.edt_chat_mensagem)).setText("Oi João, tudo bem?");
        screen.findViewById(R.id.btn_chat_enviar).performClick();
        idleUntil(() -> texts(screen.findViewById(R.id.lv_chat_mensagens)).contains("Oi João, tudo bem?"));
        assertTrue(callAs(joao, "GET", "/api/readchat?chat_id=" + chatId + "&last_seen=", null).toString().contains("Oi João, tudo bem?"));

        // João answers; the push the server sends for it lands in the open chat, with no notification
        JsonObject sent = callAs(joao, "POST", "/api/sendmessage", "{\"chat_id\":\"" + chatId + "\",\"message\":\"Tudo ótimo!\"}")
                .getAsJsonObject("data");
        Bundle push = new Bundle();
        for (Map.Entry<String, com.google.gson.JsonElement> e : sent.entrySet()) push.putString(e.getKey(), e.getValue().getAsString());
        Robolectric.buildService(SocialPlaceFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        idleUntil(() -> texts(screen).contains("Tudo ótimo!"));
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(3, app().getListLocalChat().get(0).getListMesages().size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
