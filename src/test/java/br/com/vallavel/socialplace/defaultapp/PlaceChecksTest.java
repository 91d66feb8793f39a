/*
 * Checks two rules the place menu enforces in the default build, using the MenuTestBase helpers
 * openPlaces, openCategory, plus and cartUnits. The first test sets a location so a given place is
 * listed, then adds an item from that place and expects a refusal dialog and an empty cart. The
 * second test fills the cart from one place and tries to add from another. Declining the prompt
 * keeps the first place on the order, while accepting moves the cart to the new place.
 */
package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfProducts;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.MenuTestBase;

import static org.junit.Assert.assertEquals;

/** The checks the place screens make in the default build: a closed place, an order from another place. */
public class PlaceChecksTest extends MenuTestBase {

    /**
     * Opens a place by tapping its row in the list. It waits for FragmentPlaceCardapio to show its
     * favourites section, then dismisses the "Dica Importante" tip only if that tip is shown, so
     * it works whether the tip appears or not.
     */
    private static void openPlace(final Activity main, String name) {
        tap(row(main, name).findViewById(R.id.container_dad_adapter_user));
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && texts(main).contains("Meus Produtos Favoritos"));
        if (dialogs().contains("Dica Importante")) press(dialog("Dica Importante"), DialogAction.POSITIVE);
    }

    @Test
    public void aClosedPlaceTakesNoItems() {
        logIn();
        // The location is set before openPlaces, so the list loads around this fix and includes
        // Bistrô Savassi.
        setLocation(-19.9385, -43.9345);
        final Activity main = openPlaces("Bistrô Savassi");
        openPlace(main, "Bistrô Savassi");
        openCategory(main, "Pratos do dia", FragmentCarrosselProdutos.class);
        plus(main, "Feijoada");
        // Finding this dialog is the check itself: the tap is expected to raise the unavailability
        // message instead of adding the item.
        dialog("não está disponível no momento para pedidos");
        assertEquals(0, cartUnits());
    }

    @Test
    public void anItemFromAnotherPlaceAsksToDropTheOpenOrder() {
        logIn();
        final Activity main = openPlaces("Verde Vida Saudável");
        openPlace(main, "Verde Vida Saudável");
        openCategory(main, "Saladas e bowls", FragmentCarrosselProdutos.class);
        plus(main, "Bowl de Quinoa");
        // the place only schedules deliveries: the type is chosen for the user, with a popup the first time
        tap(dialog("Agendamento").findViewById(R.id.btn_continuar));
        idleUntil(() -> cartUnits() == 1);
        // The cart holds one unit of the first place, and 3 is the value getCurrentChoose holds
        // after the automatic choice.
        assertEquals(3, app().getDeliveryUser().getCurrentChoose());

        // Three back presses leave the carousel, the category and the menu, returning to the
        // places list, which is recognised by Padaria Pinheiros being shown.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        idleUntil(() -> texts(main).contains("Padaria Pinheiros"));
        openPlace(main, "G Doces");
        openCategory(main, "Cafés e refrigerantes", FragmentListOfProducts.class);
        idleUntil(() -> texts(main).contains("Café Espresso"));
        plus(main, "Café Espresso");
        // NEGATIVE keeps the open order, so the delivery user still points at the first place.
        press(dialog("Você já tem um pedido aberto em outro estabelecimento."), DialogAction.NEGATIVE);
        assertEquals("Verde Vida Saudável", app().getDeliveryUser().getPlaceModel().getRestaurantname());

        plus(main, "Café Espresso");
        press(dialog("Você já tem um pedido aberto em outro estabelecimento."), DialogAction.POSITIVE);
        // After POSITIVE, the delivery-type choice appears for the new place, and picking
        // llChoseCaseDelivery lets the item land in the cart.
        choose(R.id.llChoseCaseDelivery);
        idleUntil(() -> cartUnits() == 1);
        assertEquals("G Doces", app().getDeliveryUser().getPlaceModel().getRestaurantname());
    }
}
