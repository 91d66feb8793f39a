/*
 * Covers the promotions list opened from the places screen and a region with no promotions. One
 * test counts the nearby promotions, filters them in the end drawer with a box and a city choice,
 * then searches by name, including a term with no match. The other test, far from every place,
 * follows the empty-region screen back to the places list. Because the host renders no frames,
 * slide() steps the drawer's scroll so it finishes opening or closing. Each search waits for the
 * list to change after the clock moves a second.
 */
package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.component.SmoothCheckBox;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPromotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PromotionsTest extends AppTestBase {

    @Test
    public void promotionsNearMeAreFilteredInTheDrawerAndSearched() {
        Activity tutorial = launch();
        tutorial.findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        idleUntil(() -> texts(main).contains("Cantina Bella Napoli"));
        main.findViewById(R.id.tv_promo_guide).performClick();
        // A "%" in the text marks that the promotion rows have loaded.
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPromotions && texts(main).contains("%"));
        final RecyclerView list = main.findViewById(R.id.lv_fragment_chats);
        // four promotions of three places near; the one 85 km away is not listed
        assertEquals(4, list.getAdapter().getItemCount());

        main.findViewById(R.id.ic_filtro).performClick();
        // Lets the drawer finish opening before its state is checked.
        slide(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        main.findViewById(R.id.container_cb_balcao).performClick();
        // Tapping the container_cb_balcao box is expected to reveal the city selector, so the test
        // waits until it is shown.
        idleUntil(() -> main.findViewById(R.id.container_minha_cidade).isShown());
        main.findViewById(R.id.container_minha_cidade).performClick();
        final MaterialDialog cities = (MaterialDialog) dialog("Campinas");
        row(cities.getRecyclerView(), "Campinas").findViewById(R.id.tv_escolha).performClick();
        // Only one city is expected to stay checked: choosing São Paulo after Campinas clears the
        // Campinas box.
        row(cities.getRecyclerView(), "São Paulo").findViewById(R.id.tv_escolha).performClick();
        // the box checked first is cleared on screen too
        idleUntil(() -> !((SmoothCheckBox) row(cities.getRecyclerView(), "Campinas").findViewById(R.id.cb_escolha)).isChecked());
        cities.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming a city reveals the neighbourhood selector.
        idleUntil(() -> main.findViewById(R.id.container_bairros).isShown());
        main.findViewById(R.id.filter_applyButton).performClick();
        // Closes the drawer after apply, in the same way slide opened it.
        slide(main);
        // Two promotions remain, at G Doces and Cantina Bella Napoli, and their discounts are read
        // from those two rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        String shown = texts(row(list, "G Doces")) + texts(row(list, "Cantina Bella Napoli"));
        assertTrue(shown, shown.contains("50%") && shown.contains("15%"));

        ((EditText) main.findViewById(R.id.edt_pesquisa)).setText("napoli");
        // Moves the clock a second after typing so the search runs before the list is polled.
        advance(1000);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Cantina Bella Napoli"));

        ((EditText) main.findViewById(R.id.edt_pesquisa)).setText("pastelaria");
        advance(1000);
        idleUntil(() -> texts(main).contains("Nenhuma promoção encontrada para a busca."));
        assertFalse(texts(main).contains("Cantina Bella Napoli"));
    }

    @Test
    public void farFromAnyPlaceTheEmptyRegionLeadsBackToThePlaces() {
        setLocation(-19.9191, -43.9386); // Belo Horizonte
        Activity tutorial = launch();
        tutorial.findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        advance(1000);
        main.findViewById(R.id.tv_promo_guide).performClick();
        // No promotion lies near this fix, so the screen shows the region message instead of a
        // list.
        idleUntil(() -> texts(main).contains("Desculpe, estamos cadastrando promoções em sua região."));
        // The retry button on that screen leads back to FragmentListOfPlaces.
        main.findViewById(R.id.btn_fragment_list_promotions_tentar_denovo).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPlaces);
    }

    /** The frames the drawer's slide runs in (the JVM host draws none). */
    private static void slide(Activity main) {
        // Sixty steps of 16 ms move the clock by 960 ms, and each computeScroll call moves the
        // drawer's animation one step.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            advance(16);
        }
    }
}
