/*
 * Starts the launcher screen the way the system does for a notification tapped while the app was
 * in the background, and for a link. It checks that each one goes straight to the home screen with
 * the right fragment on top. The order test first creates, pays for and moves on an order through
 * the API, so the push refers to a real order. Both tests log in and set the first-time-opened
 * flag to false before starting the launcher.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPromotion;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;

import static org.junit.Assert.assertTrue;

/** Pushes tapped while the app was in the background, and links, arrive at the launcher screen. */
public class SplashTest extends AppTestBase {

    @Test
    public void aBackgroundOrderPushOpensTheOrderOnTheTimerAtOnce() {
        String token = logIn().getToken();
        app().saveFirstTimeAppOpened(false);
        // The order is created through the API with one product for a fixed restaurant and
        // address, and its id is read from the answer.
        JsonObject order = call("POST", "/api/v2/orderdelivery", "{\"restaurant_id\":\"5c0f1a2b3d4e5f6071829304\",\"address_id\":\"addr-maria-1\","
                + "\"products\":[{\"product_id\":\"gd-p-torta-limao\",\"quantity\":1}]}", token).getAsJsonObject("data").getAsJsonObject("order");
        String id = order.get("_id").getAsString();
        call("POST", "/api/v2/orderdeliverypayment", "{\"order_id\":\"" + id + "\",\"payment_type\":0}", token);
        // The stub sets the order's status, so the timer screen has a real state to show.
        call("POST", "/stub/orderstatus", "{\"order_id\":\"" + id + "\",\"status\":1}");

        // the system tray starts the launcher screen with the push's data as extras
        Intent tray = new Intent(Intent.ACTION_MAIN).putExtra("type", "delivery").putExtra("order_id", id)
                .putExtra("text", "Pedido aceito.").putExtra("google.message_id", "0:1");
        start(Splash.class, tray);
        final Activity main = follow(); // no splash wait
        assertTrue(main instanceof ActivityMain);
        // The home screen must put the delivery timer on top and show the push's text.
        idleUntil(() -> topFragment(main) instanceof FragmentTemporizadorDelivery && texts(main).contains("Pedido aceito"));
    }

    @Test
    public void aPromotionLinkOpensThePromotion() {
        logIn();
        app().saveFirstTimeAppOpened(false);
        // The path names the promotion; the extra query parameter does not stop it from opening.
        start(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("socialplace://promoguide/promo-gd-balcao?utm_source=site")));
        final Activity main = follow();
        idleUntil(() -> topFragment(main) instanceof FragmentPromotion && texts(main).contains("50%"));
        assertTrue(texts(main).contains("G Doces"));
    }
}
