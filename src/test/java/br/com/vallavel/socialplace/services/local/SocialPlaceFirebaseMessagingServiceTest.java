/*
 * Tests the Firebase messaging service from data message to screen. A test either creates a server
 * event that pushes to this device, through the API or the /stub endpoints, or builds a payload by
 * hand. receive turns the payload into a RemoteMessage and hands it to a newly created service.
 * The notification posted under NOTIFICATION_ID or NOTIFICATION_ID_PEDIDOS is then read, and tap
 * fires its content intent and follows to the activity started. The cases are order status,
 * promotion answers, chat messages, waiter answers, places news, and push promotions, including
 * their pop-up across a stop and a recreate and their suppression for users who declined offers.
 */
package br.com.vallavel.socialplace.services.local;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityChatMessage;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.Splash;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.model.WaiterModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data messages delivered to the app's messaging service as the push host delivers them. */
public class SocialPlaceFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * The restaurant's id on the server, used both in requests and in the expected deep link.
     */
    private static final String GDOCES = "5c0f1a2b3d4e5f6071829304";

    @Test
    public void anOrderStatusReachesTheRegisteredDeviceAndItsTapOpensTheTimer() {
        launchLoggedIn(); // ActivityMain registers the device (api/registerdevice)
        String token = app().getUser_2().getToken();
        // Creates a delivery order as the logged-in user through the API, so the push goes to the
        // device registered at launch.
        JsonObject order = call("POST", "/api/v2/orderdelivery", "{\"restaurant_id\":\"" + GDOCES + "\",\"address_id\":\"addr-maria-1\","
                + "\"products\":[{\"product_id\":\"gd-p-torta-limao\",\"quantity\":1}]}", token).getAsJsonObject("data").getAsJsonObject("order");
        String id = order.get("_id").getAsString();
        // Pays for the order with payment type 0 before the restaurant accepts it.
        call("POST", "/api/v2/orderdeliverypayment", "{\"order_id\":\"" + id + "\",\"payment_type\":0}", token);
        // Status 1 accepts the order, which makes the server push a "delivery" message to the
        // device.
        call("POST", "/stub/orderstatus", "{\"order_id\":\"" + id + "\",\"status\":1}");

        JsonObject push = lastPush();
        assertEquals("delivery", push.get("type").getAsString());
        receive(push);
        // Order pushes are posted under NOTIFICATION_ID_PEDIDOS.
        Notification n = notification(SocialPlaceFirebaseMessagingService.NOTIFICATION_ID_PEDIDOS);
        assertTrue(text(n), text(n).contains("aceito"));
        final Activity main = tap(n);
        idleUntil(() -> topFragment(main) instanceof FragmentTemporizadorDelivery && texts(main).contains("Pedido aceito"));
    }

    @Test
    public void thePlacesAnswerToAPromotionOpensItOnTheTimer() {
        launchLoggedIn();
        String token = app().getUser_2().getToken();
        String id = call("POST", "/api/consumepromoguide", "{\"promoguide_id\":\"promo-gd-balcao\",\"lat\":" + LAT + ",\"lng\":" + LNG
                + ",\"comanda\":\"7\"}", token).getAsJsonObject("data").get("_id").getAsString();
        // Status 3 on a consumed promotion is a refusal, shown on the timer as "Promoção não
        // confirmada." together with tab 7.
        call("POST", "/stub/orderstatus", "{\"order_id\":\"" + id + "\",\"status\":3}");

        JsonObject push = lastPush();
        assertEquals("promoguide", push.get("type").getAsString());
        receive(push);
        final Activity main = tap(notification(SocialPlaceFirebaseMessagingService.NOTIFICATION_ID_PEDIDOS));
        idleUntil(() -> topFragment(main) instanceof FragmentTemporizadorDelivery && texts(main).contains("Promoção não confirmada."));
        assertTrue(texts(main).contains("Mesa/Comanda: 7"));
    }

    @Test
    public void aChatMessageIsNotifiedAndItsTapOpensTheConversation() {
        launchLoggedIn();
        // Signs in the second user on the server only, to get a token; the app stays logged in as
        // the first user.
        String joao = tokenOf("(11) 91234-5678", "654321");
        // The second user opens a chat with the first user's id and sends a message, which pushes
        // to the first user's device.
        String chat = call("POST", "/api/createchat", "{\"user_id\":\"5d1a00000000000000000001\"}", joao).getAsJsonObject("data").get("_id").getAsString();
        call("POST", "/api/sendmessage", "{\"chat_id\":\"" + chat + "\",\"message\":\"Oi Maria, tudo bem?\"}", joao);

        receive(lastPush());
        // Chat messages use NOTIFICATION_ID, not the id used for orders.
        Notification n = notification(SocialPlaceFirebaseMessagingService.NOTIFICATION_ID);
        // The notification text is the sender's name, a colon and the message.
        assertEquals("João Silva: Oi Maria, tudo bem?", text(n));
        tap(n);
        // The activity that the tap opens in turn starts the conversation, which is why a second
        // follow is needed.
        final Activity conversation = follow();
        assertTrue(conversation instanceof ActivityChatMessage);
        idleUntil(() -> texts(conversation).contains("Oi Maria, tudo bem?"));
    }

    @Test
    public void aWaitersAnswerIsNotifiedWithTheWaiter() {
        logIn();
        // A waiter payload is recognised by its alert, name and photo fields; no server call is
        // made.
        JsonObject push = new JsonObject();
        push.addProperty("alert", "Carlos está indo até a sua mesa.");
        push.addProperty("name", "Carlos");
        push.addProperty("photo", "img/users/carlos.png");
        receive(push);
        Notification n = notification(SocialPlaceFirebaseMessagingService.NOTIFICATION_ID_PEDIDOS);
        assertEquals("Carlos está indo até a sua mesa.", text(n));
        // where its tap leads is checked in WaiterPushTest
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("Carlos", ((WaiterModel) tap.getSerializableExtra(ActivityMain.BUNDLE_PUSH_ATENDIMENTO)).getName());
    }

    @Test
    public void aPlacesPushIsNotifiedAndItsTapOpensTheHome() {
        // Sets the first-open flag to false before the push arrives, with no one logged in.
        app().saveFirstTimeAppOpened(false);
        JsonObject push = new JsonObject();
        push.addProperty("view", "places");
        push.addProperty("text", "Novos lugares perto de você!");
        receive(push);
        Notification n = notification(SocialPlaceFirebaseMessagingService.NOTIFICATION_ID_PEDIDOS);
        assertEquals("Novos lugares perto de você!", text(n));
        final Activity main = tap(n);
        // The menu shown after the tap depends on whether this is the default app build.
        idleUntil(() -> texts(main).contains(app().isDefaultApp() ? "Cantina Bella Napoli" : "Brigadeiros, bolos e tortas"));
    }

    @Test
    public void aPushPromotionShowsItsPopUpWhoseButtonOpensTheLink() {
        app().saveFirstTimeAppOpened(false);
        JsonObject push = new JsonObject();
        // A push promotion carries only its id.
        push.addProperty("pushpromotion_id", "pp-gdoces-pascoa");
        receive(push);
        // No notification is posted for a push promotion; the service starts an activity instead.
        assertTrue(notifications().getAllNotifications().isEmpty());
        final Activity main = follow(); // the service opens the app itself
        // The pop-up is found by its text, and its first button is the one that opens the
        // promotion's link.
        Button see = dialog("Ver cardápio").findViewById(R.id.btn_push_one);
        see.performClick();

        Intent link = shadowOf(app()).getNextStartedActivity();
        assertEquals("socialplace://restaurant/" + GDOCES, link.getDataString());
        // The link resolves to the Splash activity, which the test then starts with that link to
        // check it reaches the menu.
        assertEquals(Splash.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(Splash.class, link);
        final Activity menu = follow();
        idleUntil(() -> topFragment(menu) instanceof FragmentPlaceCardapio && texts(menu).contains("Brigadeiros, bolos e tortas"));
    }

    @Test
    public void aPushPromotionsPopUpOutlivesALateAnswerAndARotation() {
        app().saveFirstTimeAppOpened(false);
        // Builds main through its full setup, then pauses it, saves its state and stops it, so the
        // promotion below arrives while main is in the background.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, new Intent(app(), ActivityMain.class)).setup();
        main.pause().saveInstanceState(new Bundle()).stop();
        main.get().showPushDialog("pp-gdoces-pascoa"); // the promotion comes after the user left
        // The dialog fragment is added under its tag even while main is stopped.
        idleUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") != null);
        main.restart().resume();
        // The pop-up is found after the restart, and again after recreate, where it comes back
        // from the saved state.
        dialog("Ver cardápio");
        main.recreate();
        dialog("Ver cardápio");
    }

    @Test
    public void aPushPromotionIsNotShownToWhoDeclinedOffers() {
        // Logs in as a user who declined offers; for this user a push promotion starts no activity
        // and posts no notification.
        logIn("(11) 95555-4444", "abc12345");
        JsonObject push = new JsonObject();
        push.addProperty("pushpromotion_id", "pp-gdoces-pascoa");
        receive(push);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    // ---- the push host ----

    private JsonObject lastPush() {
        // Reads from the server what was pushed to this device's Firebase id, in the order sent.
        JsonArray pushes = call("GET", "/stub/pushes?device=" + app().getFirebaseDeviceIdForPushNotifications(), null)
                .getAsJsonObject("data").getAsJsonArray("pushes");
        // Fails with a message instead of letting the index below go out of range when nothing was
        // pushed.
        assertFalse("nothing was pushed to this device", pushes.size() == 0);
        // The last entry is the most recent push.
        return pushes.get(pushes.size() - 1).getAsJsonObject();
    }

    private static void receive(JsonObject payload) {
        Bundle data = new Bundle();
        // Each value is put as a string, since data messages carry string values; getAsString also
        // turns numbers into strings.
        for (Map.Entry<String, JsonElement> e : payload.entrySet()) data.putString(e.getKey(), e.getValue().getAsString());
        // Each call builds and creates a new service instance, so onCreate runs before
        // onMessageReceived and no state is kept between pushes.
        Robolectric.buildService(SocialPlaceFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification(int id) {
        // getNotification returns null when nothing was posted under the id, which the assertion
        // turns into a failure naming the id.
        Notification n = notifications().getNotification(id);
        assertTrue("no notification " + id, n != null);
        return n;
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null", so text comparisons fail instead of
        // throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private <T extends Activity> T tap(Notification n) {
        try {
            // Fires the notification's content intent as a tap would, and a cancelled intent
            // becomes an AssertionError so callers need no throws clause.
            n.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Returns the activity the intent started, cast to whatever type the caller expects.
        return follow();
    }
}
