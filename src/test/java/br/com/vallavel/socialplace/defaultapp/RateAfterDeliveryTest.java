/*
 * Creates a delivered order through the server as the logged-in user, then feeds the app a
 * delivery push and follows the resulting notification into ActivityMain, where a rating dialog is
 * expected. asUser posts JSON with the token header the app uses, and the stub endpoint sets the
 * order's status. The order is created, paid and moved through two statuses before the push, which
 * carries only the order and restaurant ids. The test ends by rating five and pausing the
 * activity.
 */
package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.services.local.SocialPlaceFirebaseMessagingService;

import static org.robolectric.Shadows.shadowOf;

public class RateAfterDeliveryTest extends AppTestBase {

    /**
     * Restaurant id used both in the order body and in the push extras.
     */
    static final String GDOCES = "5c0f1a2b3d4e5f6071829304";

    /** A request with the user's token, as the app sends it. */
    static JsonObject asUser(String token, String path, String json) throws Exception {
        // server is the base address that the path is appended to.
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("x-auth-token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws on an error status, so a rejected request fails
        // the test here.
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes Scanner return the whole body as one token, which is
            // parsed as a single JSON object.
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    @Test
    public void theDeliveredOrdersPushAsksToRateThePlace() throws Exception {
        String token = logIn().getToken();
        String order = asUser(token, "/api/v2/orderdelivery", "{\"restaurant_id\":\"" + GDOCES + "\",\"delivery_type\":1,\"address_id\":\"addr-maria-1\","
                + "\"products\":[{\"product_id\":\"gd-p-bolo-cenoura\",\"quantity\":1}]}").getAsJsonObject("data").getAsJsonObject("order").get("_id").getAsString();
        asUser(token, "/api/v2/orderdeliverypayment", "{\"order_id\":\"" + order + "\",\"payment_type\":0,\"pay_bill\":0}");
        // The stub sets the order's status twice, in this order, before the push arrives.
        call("POST", "/stub/orderstatus", "{\"order_id\":\"" + order + "\",\"status\":1}");
        call("POST", "/stub/orderstatus", "{\"order_id\":\"" + order + "\",\"status\":4}");

        // The app is launched before the push so the service runs inside a started application.
        launch();
        Bundle push = new Bundle();
        push.putString("type", "delivery");
        push.putString("text", "Pedido entregue.");
        push.putString("order_id", order);
        push.putString("restaurant_id", GDOCES);
        // setupService creates the messaging service, and onMessageReceived is called with a
        // RemoteMessage built from the extras, as a real push would be.
        Robolectric.setupService(SocialPlaceFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's saved intent starts ActivityMain, as a tap on the notification would.
        ActivityController<ActivityMain> opened = Robolectric.buildActivity(ActivityMain.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        final Activity main = opened.get();
        // Waits for both the delivery text and a rating MaterialDialog.
        idleUntil(() -> texts(main).contains("Pedido entregue") && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        View rating = ((MaterialDialog) ShadowDialog.getLatestDialog()).getView();
        // Chooses five stars and submits; a thank-you toast confirms the rating was sent.
        rating.findViewById(R.id.bt_avaliacao_cinco).performClick();
        rating.findViewById(R.id.bt_avaliar).performClick();
        idleUntil(() -> "Obrigado por avaliar!".equals(ShadowToast.getTextOfLatestToast()));
        opened.pause(); // stops the status screen's timers, which would outlive the test
    }
}
