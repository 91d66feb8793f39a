/*
 * Robolectric tests that place a cash-on-delivery order through the cart and then move it through
 * its statuses, checking what the order timer, the order list and the order detail show.
 * orderOnDelivery sets up the shared starting state: the order is sent and the main activity shows
 * its waiting status. Each test then moves the order on, through restaurantSets, the /stub/clock
 * endpoint or back presses. Because the screens update asynchronously, every check on shown text
 * waits with idleUntil rather than asserting at once. myOrders walks from the profile to the order
 * list and returns the list only after a row with the wanted status has loaded.
 */
package br.com.vallavel.socialplace.gdoces;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.Test;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityPedido;
import br.com.vallavel.socialplace.activity.ActivityProdutosDoPedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds on CartPath and uses its helpers (pay, answer, backToCart, texts, idleUntil,
 * restaurantSets) and its inherited main and payIntent state.
 */
public class OrderStatusTest extends CartPath {

    /** A delivery order paid on delivery in cash (R$ 41,00), left on the order timer. */
    private void orderOnDelivery() {
        addBrigadeiros(R.id.llChoseCaseDelivery);
        openCart(R.id.fragment_cardapio_fab_carrinho);
        // Picks the pay-on-delivery option and returns the payment screen, which the later steps
        // click on and then close.
        Activity pay = pay("Pagar na Entrega");
        pay.findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir).performClick();
        // The change field is left empty, so the app asks whether no change is needed; confirming
        // with "Sim" lets the order go through.
        answer("não informou troco", "Sim");
        // Hands the payment screen's result back to main; without this step main would not move on
        // to the order timer.
        backToCart(pay);
        assertTrue(texts(main).contains("Aguardando o estabelecimento"));
    }

    /** From the menu, "Eu" then "Meus Pedidos"; waits for an order with the given status. */
    private ListView myOrders(final String status) {
        // Each click waits for its target view first, because the next fragment is attached
        // asynchronously and findViewById returns null until then.
        idleUntil(() -> main.findViewById(R.id.iv_places_eu) != null);
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> main.findViewById(R.id.ll_meu_perfil_meus_pedidos) != null);
        main.findViewById(R.id.ll_meu_perfil_meus_pedidos).performClick();
        // The wait covers both the list and the status text, so a list that exists but is still
        // loading from the server is never returned.
        idleUntil(() -> main.findViewById(R.id.list_meus_pedidos) != null && texts(main.findViewById(R.id.list_meus_pedidos)).contains(status));
        return main.findViewById(R.id.list_meus_pedidos);
    }

    @Test
    public void timerFollowsTheRestaurant() {
        orderOnDelivery();
        // Status 1 with no reason moves the order to accepted, and the timer then shows "Pedido
        // aceito"; status 3 below shows "Saiu para entrega".
        restaurantSets(1, "");
        idleUntil(() -> texts(main).contains("Pedido aceito"));
        restaurantSets(3, "");
        idleUntil(() -> texts(main).contains("Saiu para entrega"));
        // The order-tracking button is expected to be visible only once the order is out for
        // delivery.
        assertTrue(main.findViewById(R.id.btn_acompanhar_pedido).isShown());
    }

    @Test
    public void refusedOrderShowsWhyAndOffersACall() {
        orderOnDelivery();
        // Status 0 refuses the order; the timer prefixes the reason it was given with "Motivo: ",
        // as the next assertion checks.
        restaurantSets(0, "Sem entregador no momento");
        idleUntil(() -> texts(main).contains("Pedido não aceito"));
        assertTrue(texts(main).contains("Motivo: Sem entregador no momento"));
        // The call button asks for confirmation ("Deseja ligar") before doing anything.
        main.findViewById(R.id.btn_ligar).performClick();
        answer("Deseja ligar", "Sim");
    }

    @Test
    public void unansweredOrderExpiresAfterFiveMinutes() {
        orderOnDelivery();
        // Moves the server clock forward five minutes with no restaurant answer, which is enough
        // for the timer to give up.
        call("POST", "/stub/clock", "{\"minutes\":5}");
        idleUntil(() -> texts(main).contains("Tempo esgotado"));
    }

    @Test
    public void leavingThePaymentScreenCancelsTheOrderItHolds() {
        addBrigadeiros(R.id.llChoseCaseDelivery);
        openCart(R.id.fragment_cardapio_fab_carrinho);
        Activity pay = pay("Pagar na Entrega");
        // Filling in change of 50 means the no-change confirmation never appears, so the order
        // button sends the order straight away.
        type(pay, R.id.et_fragment_fechar_conta_delivery_2_troco, "50");
        pay.findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir).performClick();
        // Leaves the payment screen right after ordering, while that screen still holds the order.
        pay.onBackPressed();
        // Waits until an order id exists; without this wait the cancel result could arrive before
        // there is any order to cancel.
        idleUntil(() -> orderId() != null);
        // Feeds RESULT_CANCELED back to main, which the framework would otherwise do when the
        // payment screen closes.
        shadowOf(main).receiveResult(payIntent, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta).performClick();
        // A second back press on the reopened payment screen is the one that cancels the held
        // order, so orderId returns to null.
        pay("Pagar na Entrega").onBackPressed();
        idleUntil(() -> orderId() == null);
        main.findViewById(R.id.btnAdicionarItens).performClick();
        // The cancelled order still shows in the order list, with the expired status and the R$
        // 41,00 total.
        assertTrue(texts(myOrders("Tempo expirado")).contains("R$ 41,00"));
    }

    @Test
    public void myOrdersShowOneOrdersDetailAndCallTheRestaurant() {
        orderOnDelivery();
        restaurantSets(1, "");
        // Leaves the timer so that the profile icon on the menu can be reached.
        main.onBackPressed();
        final ListView list = myOrders("Aceito");
        assertTrue(texts(list), texts(list).contains("G Doces") && texts(list).contains("R$ 41,00"));
        // Opens the first row. The list was loaded only after the accepted order appeared, so this
        // row is that order.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity detail = follow();
        assertTrue(detail instanceof ActivityPedido);
        idleUntil(() -> texts(detail).contains("A PAGAR"));
        assertTrue(texts(detail), texts(detail).contains("Seu pedido deverá ser entregue em "));
        ((android.view.View) detail.findViewById(R.id.produtosTextView).getParent()).performClick();
        Activity products = follow();
        assertTrue(products instanceof ActivityProdutosDoPedido);
        assertTrue(texts(products), texts(products).contains("R$ 41,00"));
        detail.findViewById(R.id.callPlaceButton).performClick();
        // The first confirmation comes before CALL_PHONE is granted. The test then grants it,
        // replays the permission callback with request code 101 and confirms again; only after
        // that does it read the ACTION_CALL intent.
        answer("Deseja ligar", "Sim");
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        answer("Deseja ligar", "Sim");
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dialled number comes from the restaurant's data on the server, written in the tel:
        // URI form.
        assertEquals("tel:(11) 3256-1500", dial.getDataString());
    }
}
