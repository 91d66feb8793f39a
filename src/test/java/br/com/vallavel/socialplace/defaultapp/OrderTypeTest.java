package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfProducts;

import static org.junit.Assert.assertTrue;

/**
 * Walks from the places list into G Doces and its drinks category, and checks that adding the
 * first item opens the dialog asking for the order type.
 */
public class OrderTypeTest extends AppTestBase {

    @Test
    public void addingTheFirstItemAsksForTheOrderType() {
        logIn();
        launch().findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        idleUntil(() -> texts(main).contains("Cantina Bella Napoli"));
        // `tapRow` returns whether a row with that name was found and tapped.
        assertTrue(tapRow(main.findViewById(R.id.lv_fragment_chats), "G Doces"));
        idleUntil(() -> texts(main).contains("Brigadeiros, bolos e tortas"));
        assertTrue(tapRow(main.findViewById(R.id.lv_fragment_chats), "Bebidas"));
        // The category opens on a screen other than the product list, so going back is needed to
        // reach the list.
        idleUntil(() -> !(topFragment(main) instanceof FragmentListOfProducts) && texts(main).contains("Café Espresso"));
        main.onBackPressed(); // the first category opens on its carousel
        idleUntil(() -> topFragment(main) instanceof FragmentListOfProducts && texts(main).contains("Café Espresso"));

        // The plus button on a product adds the first item, which must raise the order-type
        // dialog.
        main.findViewById(R.id.btn_mais).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Qual é o tipo do pedido?"));
    }
}
