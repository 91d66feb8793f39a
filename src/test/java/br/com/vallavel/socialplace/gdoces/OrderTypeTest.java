/*
 * Tests the choice of order type made when the first item goes into the cart. The table path must
 * ask for a tab number before the item is added, and the cart then shows that number. The delivery
 * path needs a saved address in a district the restaurant serves. Both tests log in, open the
 * drinks category carousel and add an espresso, which brings up the type chooser.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.MenuTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C6 and C7: the order type, and the delivery-area check with its "register an address" path. */
public class OrderTypeTest extends MenuTestBase {

    /**
     * Both the empty-field toast and the later cart title depend on the tab number typed into the
     * same dialog.
     */
    @Test
    public void localOrderAsksForTheTabNumberAndTheCartShowsIt() {
        logIn();
        final Activity main = openMenu();
        openCategory(main, "Cafés e refrigerantes", FragmentCarrosselProdutos.class);
        plus(main, "Café Espresso");
        choose(R.id.llChoseCaseComanda);
        press(dialog("Você está em alguma mesa ou tem alguma comanda?"), DialogAction.POSITIVE);
        Dialog tab = dialog("Confirmar");
        // Confirming with the tab field empty only shows a toast: the dialog stays open and
        // nothing goes into the cart.
        tap(tab.findViewById(R.id.bt_confirme_comanda_facil));
        assertEquals("Informe o número da Comanda", ShadowToast.getTextOfLatestToast());
        ((EditText) tab.findViewById(R.id.ed_comanda_facil)).setText("12");
        tap(tab.findViewById(R.id.bt_confirme_comanda_facil));
        // The item goes into the cart only after a tab number is given, so the unit count becomes
        // 1 at this point.
        idleUntil(() -> cartUnits() == 1);
        // After the tab path the stored order-type choice is 4.
        assertEquals(4, app().getDeliveryUser().getCurrentChoose());

        // The tab cart opens from its own floating button, and its title carries the number typed
        // in the dialog.
        openCart(main, R.id.fragment_cardapio_fab_comanda);
        idleUntil(() -> texts(main).contains("Conta - Comanda: 12"));
    }

    @Test
    public void deliveryNeedsAnAddressInTheServedDistricts() {
        // Logs in as a user with no saved address, so choosing delivery goes to the address
        // prompt.
        logIn("(11)91234-5678", "654321");
        final Activity main = openMenu();
        openCategory(main, "Cafés e refrigerantes", FragmentCarrosselProdutos.class);
        plus(main, "Café Espresso");
        choose(R.id.llChoseCaseDelivery);
        press(dialog("Por favor, cadastre seu endereço para entrega."), DialogAction.POSITIVE);
        // Confirming the prompt starts the addresses screen for a result, and the assertion checks
        // that this is the screen that was asked for.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityMeusEnderecos.class.getName(), next.getComponent().getClassName());
        Activity addresses = start(ActivityMeusEnderecos.class, next);
        // With no addresses saved, the addresses screen goes straight on to the new-address form.
        Activity form = follow();
        assertTrue(form instanceof ActivityNovoEndereco);
        // The addresses screen's result is passed back to main now, before the form is filled in.
        shadowOf(main).receiveResult(next, shadowOf(addresses).getResultCode(), null);
        // a district G Doces does not deliver to
        ((EditText) form.findViewById(R.id.et_address)).setText("Rua Tibúrcio de Sousa");
        ((EditText) form.findViewById(R.id.et_numero)).setText("10");
        ((EditText) form.findViewById(R.id.et_bairro)).setText("Itaim Paulista");
        ((EditText) form.findViewById(R.id.et_cidade)).setText("São Paulo");
        ((EditText) form.findViewById(R.id.et_uf)).setText("SP");
        ((EditText) form.findViewById(R.id.et_complemento)).setText("Casa");
        // Saving closes the form; the espresso is still not in the cart because no served address
        // existed when it was picked.
        tap(form.findViewById(R.id.btn_salvar));
        idleUntil(form::isFinishing);
        assertEquals(0, cartUnits());

        plus(main, "Café Espresso");
        // On the second try the saved address is checked against the served districts; it is
        // outside them, so the app shows a warning whose confirmation opens the addresses screen
        // again, and the cart stays empty.
        press(dialog("G Doces ainda não atende no endereço informado."), DialogAction.POSITIVE);
        assertEquals(ActivityMeusEnderecos.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, cartUnits());
    }
}
