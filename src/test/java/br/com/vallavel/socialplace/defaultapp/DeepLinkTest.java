/*
 * Covers a new user who reaches a place without browsing to it, either from a place's URI or from
 * the store's install referrer. In each case the tutorial comes first, and skipping it must land
 * on that place's menu, shown by its fragment and its name.
 */
package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.Splash;
import br.com.vallavel.socialplace.activity.TutorialActivity;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

import static org.junit.Assert.assertTrue;

/** A new user arriving by a place's link or by the store's install referrer. */
public class DeepLinkTest extends AppTestBase {

    @Test
    public void aPlacesLinkOpensItsMenuAfterTheTutorial() {
        // Starts the splash with a VIEW intent whose URI ends in the place id.
        start(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("socialplace://restaurant/5c0f1a2b3d4e5f6071829311")));
        Activity tutorial = follow(); // a link skips the splash wait
        assertTrue(tutorial instanceof TutorialActivity);
        tutorial.findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        // Waits until the menu fragment is on top and the linked place's name is drawn.
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && texts(main).contains("Cantina Bella Napoli"));
    }

    @Test
    public void theStoresInstallReferrerOpensThePlaceOnFirstStart() {
        // The broadcast carries the place id inside the referrer query string. `advance(100)` lets
        // the receiver run and store it before the app is launched.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=site&restaurant_id=5c0f1a2b3d4e5f6071829333"));
        advance(100);
        Activity tutorial = launch();
        tutorial.findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && texts(main).contains("Burger da Consolação"));
    }
}
