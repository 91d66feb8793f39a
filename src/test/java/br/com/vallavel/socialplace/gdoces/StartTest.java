/*
 * Checks that launching the app opens the main activity on the restaurant's menu, loaded from the
 * server, with the restaurant's name and a menu entry shown.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void opensOnTheRestaurantsMenuFromTheServer() {
        final Activity main = launch();
        assertTrue(main instanceof ActivityMain);
        idleUntil(() -> texts(main).contains("Brigadeiros, bolos e tortas"));
        assertTrue(topFragment(main) instanceof FragmentPlaceCardapio);
        String shown = texts(main);
        // The text is also the assertion message, so a failure shows everything that was on
        // screen.
        assertTrue(shown, shown.contains("G Doces") && shown.contains("Pizza"));
    }
}
