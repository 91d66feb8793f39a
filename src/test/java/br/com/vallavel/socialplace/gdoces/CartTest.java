/*
 * Drives the cart screen under Robolectric against the test server, which prices the order. The
 * shared helper builds a cart with one carrot cake with chocolate sauce and one brigadeiro box,
 * opens it, and waits for the server's total. The tests then edit quantities, apply and remove a
 * coupon, change add-ons, write a note, leave and reopen the cart, and cancel. Other tests cover
 * an unknown coupon, a repricing that cannot reach the server, and a cart with no address to
 * deliver to. Most waits check the total's text together with its visibility.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.MenuTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1: the cart screen, priced by the server. */
public class CartTest extends MenuTestBase {

    /**
     * A user is logged in before the menu opens. The first product asks for delivery or tab and
     * delivery is picked; the second product goes straight to its add-on dialog, which is
     * confirmed empty. Each add waits for the unit count before the next step, so the steps run in
     * order.
     */
    private Activity cartWithBoloAndTorta() {
        logIn();
        final Activity main = openMenu();
        openCategory(main, "Brigadeiros, bolos e tortas", FragmentCarrosselProdutos.class);
        plus(main, "Bolo de Cenoura");
        choose(R.id.llChoseCaseDelivery);
        addOns("Calda extra de chocolate");
        idleUntil(() -> cartUnits() == 1);
        plus(main, "Caixa de Brigadeiros");
        addOns();
        idleUntil(() -> cartUnits() == 2);
        openCart(main, R.id.fragment_cardapio_fab_carrinho);
        // bolo 12.50 + calda 3.00, brigadeiros 36.00, fee 5.00 for Bela Vista
        idleUntil(() -> texts(main).contains("R$ 56,50"));
        return main;
    }

    /**
     * Reads the cart's grand total view, which most assertions below compare against exact
     * strings.
     */
    private static TextView total(Activity main) {
        return main.findViewById(R.id.tv_valor_preco_total);
    }

    @Test
    public void cartIsRepricedOnEditsAndTakesACouponANoteAndCancel() {
        final Activity main = cartWithBoloAndTorta();
        // R$ 15,50 is the cake row on its own: 12.50 plus the 3.00 sauce.
        assertTrue(texts(main).contains("R$ 15,50"));

        // A second brigadeiro box gives 12.50 + 3.00 + 2 × 36.00 + 5.00 fee = 92.50. The clock is
        // advanced before the wait so the repricing after the tap can run.
        tap(row(main, "Caixa de Brigadeiros").findViewById(R.id.btn_mais));
        advance(2000);
        idleUntil(() -> "R$ 92,50".equals(total(main).getText().toString()) && total(main).getVisibility() == android.view.View.VISIBLE);

        tap(main.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom));
        Dialog coupon = dialog("Insira o cupom de desconto");
        ((EditText) coupon.findViewById(R.id.etCodigoCupom)).setText("DOCE5");
        // The coupon takes 5.00 off: 92.50 − 5.00 = 87.50. Its code then replaces the label on the
        // coupon button.
        press(coupon, DialogAction.POSITIVE);
        press(dialog("Cupom confirmado"), DialogAction.POSITIVE);
        idleUntil(() -> "R$ 87,50".equals(total(main).getText().toString()));
        assertEquals("DOCE5", ((TextView) main.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom_texto)).getText().toString());

        // With a coupon applied, the same button opens a dialog titled with the code. Confirming
        // it removes the coupon, and the total returns to 92.50.
        tap(main.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom));
        press(dialog("DOCE5"), DialogAction.POSITIVE);
        idleUntil(() -> "R$ 92,50".equals(total(main).getText().toString()) && total(main).getVisibility() == android.view.View.VISIBLE);

        // add-ons edited in the cart: no more calda
        tap(row(main, "Bolo de Cenoura").findViewById(R.id.btn_adicionais));
        // Passing the sauce name again unchecks it, since it was already chosen: 92.50 − 3.00 =
        // 89.50.
        addOns("Calda extra de chocolate");
        advance(2000);
        idleUntil(() -> "R$ 89,50".equals(total(main).getText().toString()) && total(main).getVisibility() == android.view.View.VISIBLE);

        tap(main.findViewById(R.id.ll_observacao));
        Dialog note = dialog("Observação");
        ((EditText) note.findViewById(R.id.ed_custom_observacao_texto)).setText("Sem açúcar");
        press(note, DialogAction.POSITIVE);
        // The note is checked on the app's in-memory delivery user, not on screen.
        assertEquals("Sem açúcar", app().getDeliveryUser().getObservacao().getObservacao());

        // Adding more items returns to the menu without clearing anything. Reopening the cart must
        // reprice to the same 89.50, so the second box and the removed sauce both survive the
        // round trip.
        tap(main.findViewById(R.id.btnAdicionarItens));
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio);
        openCart(main, R.id.fragment_cardapio_fab_carrinho);
        idleUntil(() -> "R$ 89,50".equals(total(main).getText().toString()));

        tap(find(main, "Cancelar"));
        // Confirming the cancel question empties the cart to 0 units and leaves the menu on top.
        press(dialog("Deseja realmente cancelar pedido ?"), DialogAction.POSITIVE);
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio);
        assertEquals(0, cartUnits());
    }

    @Test
    public void anUnknownCouponShowsTheServersTextAndTheCouponDialogAgain() {
        // An unknown code must show the server's own message and keep the coupon dialog open for
        // another try. No coupon may be stored on the delivery user.
        final Activity main = cartWithBoloAndTorta();
        tap(main.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom));
        Dialog coupon = dialog("Insira o cupom de desconto");
        ((EditText) coupon.findViewById(R.id.etCodigoCupom)).setText("XPTO");
        press(coupon, DialogAction.POSITIVE);
        press(dialog("Cupom não encontrado."), DialogAction.POSITIVE);
        assertTrue(coupon.isShowing());
        assertEquals(null, app().getDeliveryUser().getCouponModel());
    }

    @Test
    public void aRepricingThatFailsAfterAnAddressChangeIsShown() {
        final Activity main = cartWithBoloAndTorta();
        // The address bar starts the address list for a result. The test captures that intent so
        // it can answer it itself.
        tap(main.findViewById(R.id.layout_my_location));
        Intent addresses = shadowOf(main).getNextStartedActivityForResult().intent;
        // The finally block puts back the test server's address, so later tests reach it again
        // even if the dialog never appears.
        System.setProperty(SocialPlaceApp.SERVER_PROPERTY, "http://127.0.0.1:1"); // the server can't be reached
        try {
            shadowOf(main).receiveResult(addresses, Activity.RESULT_OK, new Intent());
            // The connection error dialog is the expected outcome of repricing after the address
            // result.
            dialog("Ocorreu um problema na conexão. Tente mais tarde.");
        } finally {
            System.setProperty(SocialPlaceApp.SERVER_PROPERTY, server);
        }
    }

    @Test
    public void cancellingTheAddressQuestionStillLetsTheUserRegisterOneAndKeepsTheCart() {
        logIn();
        final Activity main = openMenu();
        openCategory(main, "Brigadeiros, bolos e tortas", FragmentCarrosselProdutos.class);
        plus(main, "Caixa de Brigadeiros");
        choose(R.id.llChoseCaseDelivery);
        addOns();
        idleUntil(() -> cartUnits() == 1);
        // the address was removed since, so the cart asks for one
        app().getDeliveryUser().setUserAddress(null);
        // Both the delivery user's chosen address and the profile's address list are emptied, so
        // the cart has nothing to fall back on.
        app().getUser_2().getAddress_list().clear();
        openCart(main, R.id.fragment_cardapio_fab_carrinho);
        // Declining to register an address leads to a question about cancelling the order.
        // Confirming it still opens the address list for a result, and the single unit stays in
        // the cart.
        press(dialog("Por favor, cadastre seu endereço para entrega."), DialogAction.NEGATIVE);
        press(dialog("Deseja realmente cancelar o pedido?"), DialogAction.POSITIVE);
        assertEquals(ActivityMeusEnderecos.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(1, cartUnits());
    }
}
