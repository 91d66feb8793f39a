/*
 * Drives the chat screen under Robolectric against the test server. A second user logs in through
 * the API and opens a chat with the logged-in user. Messages are then sent through the API, and
 * their data is handed to the app's messaging service as a push. The fields `joao` and `chatId`
 * are shared between the helpers, so `joaoOpensAChat` must run before `joaoSays`. The tests cover
 * three cases: a push for the open chat lands in it with no notification; a push for a closed chat
 * is notified and tapping it opens the chat; and messages sent without a push still load in time
 * order.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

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

    /**
     * Token of the second user and id of the chat that `joaoOpensAChat` creates or finds;
     * `joaoSays` needs both.
     */
    private String joao, chatId;

    /** Maria is logged in; João, on his phone, opens a chat with her. */
    private void joaoOpensAChat() throws Exception {
        logIn();
        // The password goes as its SHA-256 hash, as the app sends it, and the session token is
        // read from `data.token` of the answer.
        joao = call("POST", "/api/login", "{\"phone\":\"+55(11)91234-5678\",\"password\":\""
                + HelpfullTools.computeSha256("654321") + "\"}").getAsJsonObject("data").get("token").getAsString();
        // The chat is asked for with the second user's token and the logged-in user's id, so it
        // joins the two accounts; its `_id` is kept for every later call.
        chatId = call("POST", "/api/createchat", "{\"user_id\":\"5d1a00000000000000000001\"}", joao)
                .getAsJsonObject("data").get("_id").getAsString();
    }

    /** João sends a message and its push reaches Maria's phone. */
    private void joaoSays(String text) {
        // The message data the server answers with becomes the push payload, so the app sees the
        // same fields a real push would carry.
        JsonObject sent = call("POST", "/api/sendmessage", "{\"chat_id\":\"" + chatId + "\",\"message\":\"" + text + "\"}", joao)
                .getAsJsonObject("data");
        Bundle push = new Bundle();
        // Each field is copied as a string, since a `RemoteMessage` data bundle holds only
        // strings.
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) push.putString(e.getKey(), e.getValue().getAsString());
        // `create()` runs the service's `onCreate` before the message is handed to it, as the
        // system would do.
        Robolectric.buildService(SocialPlaceFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void loadsSendsAndReceivesThePushOfTheOpenChat() throws Exception {
        joaoOpensAChat();
        // This first message is sent with no push, so it can only reach the screen through its own
        // load from the server.
        call("POST", "/api/sendmessage", "{\"chat_id\":\"" + chatId + "\",\"message\":\"Oi Maria!\"}", joao);

        // as the people list opens it: the chat the server creates (or finds) for the two
        final Chat[] chat = new Chat[1];
        // The chat is obtained the way the people list gets it, so the activity receives a real
        // `Chat` object; the next assertion proves the server found the existing chat rather than
        // making a second one.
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
        // The callback arrives asynchronously, so the looper is run until it has filled the array.
        idleUntil(() -> chat[0] != null);
        assertEquals(chatId, chat[0].get_id());

        final Activity screen = start(ActivityChatMessage.class, new Intent().putExtra("bundle_chat", chat[0]));
        idleUntil(() -> texts(screen).contains("Oi Maria!"));
        assertTrue(texts(screen).contains("João Silva"));

        ((EditText) screen.findViewById(R.id.edt_chat_mensagem)).setText("Oi João, tudo bem?");
        screen.findViewById(R.id.btn_chat_enviar).performClick();
        // The sent text must appear in the message list itself, not just stay in the input field.
        idleUntil(() -> texts(screen.findViewById(R.id.lv_chat_mensagens)).contains("Oi João, tudo bem?"));
        // `readchat` with an empty `last_seen` returns the chat's history, which shows the message
        // reached the server.
        assertTrue(call("GET", "/api/readchat?chat_id=" + chatId + "&last_seen=", null, joao).toString().contains("Oi João, tudo bem?"));

        // João answers; the push the server sends for it lands in the open chat, with no notification
        joaoSays("Tudo ótimo!");
        idleUntil(() -> texts(screen).contains("Tudo ótimo!"));
        assertEquals(0, shadowOf(notifications()).size());
        // Three messages are held locally: the one loaded at start, the one typed here, and the
        // one that came by push.
        assertEquals(3, app().getListLocalChat().get(0).getListMesages().size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aPushForAChatThatIsNotOpenIsNotifiedAndTappingItOpensTheChat() throws Exception {
        joaoOpensAChat();
        joaoSays("Oi Maria!");
        // The chat is not open, so the push must produce a notification whose text is the sender's
        // name followed by the message.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("João Silva: Oi Maria!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent of the notification's `PendingIntent` is what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), tap.getComponent().getClassName());
        start(ActivityMain.class, tap);
        // `ActivityMain` forwards the tap to the chat screen, which `follow` picks up.
        final Activity chat = follow();
        assertTrue(chat instanceof ActivityChatMessage);
        idleUntil(() -> texts(chat).contains("Oi Maria!") && texts(chat).contains("João Silva"));
        joaoSays("Está aí?");
        idleUntil(() -> texts(chat).contains("Está aí?"));
        // The second push arrives while the chat is open, so the first notification is still the
        // first and its text is unchanged.
        assertEquals("João Silva: Oi Maria!", shadowOf(notifications()).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPushForAChatReadBeforeAlsoBringsTheMessagesSentWithoutOne() throws Exception {
        joaoOpensAChat();
        joaoSays("Oi Maria!");
        start(ActivityMain.class, shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent());
        final Activity read = follow();
        idleUntil(() -> texts(read).contains("Oi Maria!"));
        // Pausing the chat means it no longer counts as open, so the later push is notified again
        // and its tap can be followed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(read);

        // The stub clock moves forward a minute between messages, so the three messages are spaced
        // a minute apart in time.
        call("POST", "/stub/clock", "{\"minutes\":1}");
        // This message is sent without a push; the chat must fetch it itself when it opens on the
        // next push.
        call("POST", "/api/sendmessage", "{\"chat_id\":\"" + chatId + "\",\"message\":\"Sumiu?\"}", joao);
        call("POST", "/stub/clock", "{\"minutes\":1}");
        joaoSays("Está aí?");
        start(ActivityMain.class, shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent());
        final Activity chat = follow();
        idleUntil(() -> texts(chat).contains("Está aí?"));
        // Gives the screen's load time to finish before the whole text is read.
        advance(1000);
        String shown = texts(chat);
        // The messages must appear in sending order: first message, then the one with no push,
        // then the pushed one.
        assertTrue(shown, shown.indexOf("Oi Maria!") < shown.indexOf("Sumiu?") && shown.indexOf("Sumiu?") < shown.indexOf("Está aí?"));
    }
}
