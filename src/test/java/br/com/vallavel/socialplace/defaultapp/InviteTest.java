package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilComoFunciona;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilIndiqueEGanhe;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilMinhasIndicacoes;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.MenuTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the invite-and-earn flow. A helper first has João place a first order on the server and
 * apply Maria's code, which gives the logged-in user R$ 10,00 of credit. The first test shows the
 * credit and code on the profile, shares the code through a chooser and walks the referral
 * screens. The second test, with no credit, shows the dialog that explains how to earn and the
 * code already waiting. The third test checks that the credit comes off the cart total with no
 * action from the user.
 */
public class InviteTest extends MenuTestBase {

    /** João's first order uses Maria's code: she earns R$ 10,00 of credit. */
    private static void joaoUsesMariasCode() {
        // `tokenOf` gets João's token from his phone and password, so both calls act as him.
        String joao = tokenOf("(11) 91234-5678", "654321");
        // A delivery order of two slices, of type 2 with comanda 3. Its id is read from
        // `data.order._id` for the coupon call.
        String order = call("POST", "/api/v2/orderdelivery", "{\"restaurant_id\":\"5c0f1a2b3d4e5f6071829304\",\"delivery_type\":2,\"comanda\":\"3\","
                + "\"products\":[{\"product_id\":\"gd-p-torta-limao\",\"quantity\":2}]}", joao).getAsJsonObject("data").getAsJsonObject("order").get("_id").getAsString();
        // Applying the code to João's order is what gives its owner the credit.
        call("POST", "/api/v2/orderdeliverycupom", "{\"order_id\":\"" + order + "\",\"cupom\":\"INDICAMARIA\"}", joao);
    }

    @Test
    public void myCodeIsSharedAndAFriendsFirstOrderShowsAsMyCredit() {
        joaoUsesMariasCode();
        // the phone has an app that shares text
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Share"));
        // Registers a handler for plain-text `ACTION_SEND`, so sharing has a target to offer.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Share"), share());

        final Activity main = launchLoggedIn();
        main.findViewById(R.id.iv_places_eu).performClick();
        // The profile must show the credit amount once loaded.
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil && texts(main).contains("10,00"));
        // the credit code is my own code, the one I share
        String credit = app().getUser_2().getUser_credit().getCupom();
        assertEquals("INDICAMARIA", credit);
        assertTrue(texts(main), texts(main).contains(credit));

        main.findViewById(R.id.ll_meu_perfil_indique_e_ganhe).performClick();
        // Sharing starts a chooser. The wrapped intent in its `EXTRA_INTENT` carries the code
        // alone as its text.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals("INDICAMARIA", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.ll_meu_perfil_minhas_indicacoes).performClick();
        // The referrals list names the friend who used the code.
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilMinhasIndicacoes && texts(main).contains("João Silva"));
        main.onBackPressed();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        main.findViewById(R.id.ll_meu_perfil_como_funciona).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilIndiqueEGanhe && texts(main).contains(credit));
        main.findViewById(R.id.ll_meu_perfil_indique_e_ganhe_como_funciona).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilComoFunciona);
        main.onBackPressed();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilIndiqueEGanhe);
        // The "enjoy your discounts" link leads back to the list of places.
        main.findViewById(R.id.ll_aproveite_seus_descontos).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPlaces);
    }

    @Test
    public void withoutCreditUsingCouponsExplainsHowToEarn() {
        // No order used the code here, so the user has no credit.
        final Activity main = launchLoggedIn();
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        main.findViewById(R.id.ll_meu_perfil_usar_cupons).performClick();
        // Confirming the no-credit dialog leaves the user on the profile.
        press(dialog(app().getString(R.string.indique_e_ganhe_sem_saldo_titulo)), DialogAction.POSITIVE);
        assertTrue(topFragment(main) instanceof FragmentMeuPerfil);
        // before earning anything, my code is already there to give to friends
        main.findViewById(R.id.ll_meu_perfil_como_funciona).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilIndiqueEGanhe && texts(main).contains("INDICAMARIA"));
    }

    @Test
    public void myCreditIsTakenOffTheCartByItself() {
        joaoUsesMariasCode();
        logIn();
        final Activity main = openMenu();
        openCategory(main, "Brigadeiros, bolos e tortas", FragmentCarrosselProdutos.class);
        plus(main, "Caixa de Brigadeiros");
        // The first item asks for the order type, and delivery is chosen, followed by the add-ons
        // step.
        choose(R.id.llChoseCaseDelivery);
        addOns();
        idleUntil(() -> cartUnits() == 1);
        openCart(main, R.id.fragment_cardapio_fab_carrinho);
        // Opening the cart with credit shows a coupon-confirmed dialog first.
        press(dialog("Cupom confirmado"), DialogAction.POSITIVE);
        // brigadeiros 36,00 - credit 10,00 + fee 5,00 for Bela Vista
        final TextView total = main.findViewById(R.id.tv_valor_preco_total);
        // Waits for the total both to read the expected value and to be visible.
        idleUntil(() -> "R$ 31,00".equals(total.getText().toString()) && total.isShown());
        assertEquals("-R$ 10,00", ((TextView) main.findViewById(R.id.txt_total_desconto)).getText().toString());
        // The cart's coupon field shows the user's own code.
        assertEquals("INDICAMARIA", ((TextView) main.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom_texto)).getText().toString());
    }

    /**
     * Builds the filter for `ACTION_SEND` in the default category with type text/plain.
     * `addDataType` declares a checked exception for a malformed type, and here it is turned into
     * an `AssertionError`.
     */
    private static IntentFilter share() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        return filter;
    }
}
