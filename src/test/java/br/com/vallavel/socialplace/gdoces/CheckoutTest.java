/*
 * Covers paying for a cart built with the CartPath helpers: by card online, in cash on delivery
 * with change, and by card machine on a tab. It also covers the checks each payment form makes
 * before an order is placed. Each test adds a brigadeiro box with delivery or tab chosen, opens
 * the cart, opens a payment screen, fills it, and returns to the cart. detail then opens the order
 * tracking screen. refusal taps a button, reads the dialog's text and dismisses the dialog, so
 * successive refusals can walk the form one field at a time.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;

import org.junit.Test;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityPedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckoutTest extends CartPath {

    /**
     * Only meaningful once an order exists, after backToCart. It checks that tracking opens
     * ActivityPedido and waits until either status word is shown.
     */
    private Activity detail() {
        main.findViewById(R.id.btn_acompanhar_pedido).performClick();
        final Activity detail = follow();
        assertTrue(detail instanceof ActivityPedido);
        idleUntil(() -> texts(detail).contains("PAGAR") || texts(detail).contains("PAGO"));
        return detail;
    }

    private static void fillCard(Activity pay, String name, String number, String expiry, String cvv) {
        type(pay, R.id.et_fragment_fechar_conta_delivery_cardOwnerName, name);
        type(pay, R.id.et_fragment_fechar_conta_delivery_cardNumber, number);
        type(pay, R.id.et_fragment_fechar_conta_delivery_cc_validade, expiry);
        type(pay, R.id.et_fragment_fechar_conta_delivery_cc_codigo_seguranca, cvv);
    }

    /**
     * Waits 200 ms for the validation dialog before reading its text. It dismisses the dialog only
     * if one is showing, so the next refusal reads a fresh one.
     */
    private static String refusal(Activity pay, int button) {
        pay.findViewById(button).performClick();
        advance(200);
        String said = dialogText();
        if (dialog() != null) dialog().dismiss();
        return said;
    }

    @Test
    public void paysOnlineByCard() {
        addBrigadeiros(R.id.llChoseCaseDelivery);
        // R$ 41,00 is the cart total for one box. The same amount later appears on the paid order.
        assertTrue(openCart(R.id.fragment_cardapio_fab_carrinho).contains("R$ 41,00"));
        Activity pay = pay("Pagar Online");
        fillCard(pay, "MARIA TESTE", "4111111111111111", "1230", "123");
        pay.findViewById(R.id.ll_radio_button_pagamento_visa).performClick();
        pay.findViewById(R.id.bt_fragment_fechar_conta_delivery_pagar).performClick();
        backToCart(pay);
        String shown = texts(detail());
        assertTrue(shown, shown.contains("PAGO") && shown.contains("Cartão de crédito - Visa\nR$ 41,00") && shown.contains("Caixa de Brigadeiros"));
    }

    @Test
    public void paysOnDeliveryInCashWithChange() {
        addBrigadeiros(R.id.llChoseCaseDelivery);
        openCart(R.id.fragment_cardapio_fab_carrinho);
        Activity pay = pay("Pagar na Entrega");
        // a change of zero is no change: the total is confirmed first
        type(pay, R.id.et_fragment_fechar_conta_delivery_2_troco, "0");
        pay.findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir).performClick();
        // Answering no to the total confirmation keeps the form open, so a real change amount can
        // be typed next.
        answer("não informou troco", "Não");
        type(pay, R.id.et_fragment_fechar_conta_delivery_2_troco, "50");
        // The change field reformats the typed 50 as a currency amount.
        assertEquals("R$ 50", ((android.widget.TextView) pay.findViewById(R.id.et_fragment_fechar_conta_delivery_2_troco)).getText().toString());
        pay.findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir).performClick();
        backToCart(pay);
        // Back on the cart the order shows as waiting. Its detail shows it unpaid, in cash, for
        // the 41.00 total.
        assertTrue(texts(main).contains("Aguardando"));
        String shown = texts(detail());
        assertTrue(shown, shown.contains("A PAGAR") && shown.contains("Dinheiro\nR$ 41,00"));
    }

    @Test
    public void ordersOnATabPayingTheCardMachine() {
        addBrigadeiros(R.id.llChoseCaseComanda);
        // In tab mode the cart opens from the tab button, and its header carries tab 42. The order
        // keeps that number on the cart and in its detail.
        assertTrue(openCart(R.id.fragment_cardapio_fab_comanda).contains("Conta - Comanda: 42"));
        Activity pay = pay("Pagar na Entrega");
        pay.findViewById(R.id.ll_radio_button_pagamento_cartao).performClick();
        // Choosing card on delivery asks for the brand. Elo is picked, and it is later shown on
        // the order.
        answer("Elo", "Elo");
        pay.findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir).performClick();
        backToCart(pay);
        assertTrue(texts(main), texts(main).contains("Mesa/Comanda: 42"));
        String shown = texts(detail());
        assertTrue(shown, shown.contains("Comanda: 42") && shown.contains("Cartão de crédito - Elo"));
    }

    @Test
    public void onlinePaymentChecksEachField() {
        addBrigadeiros(R.id.llChoseCaseDelivery);
        openCart(R.id.fragment_cardapio_fab_carrinho);
        Activity pay = pay("Pagar Online");
        int button = R.id.bt_fragment_fechar_conta_delivery_pagar;
        // Each refusal names the first field still wrong, in this order: holder name, card number,
        // expiry, security code, brand, then CPF. The short spaced number is refused, while the
        // 16-digit one passes the number check.
        assertTrue(refusal(pay, button).contains("nome do titular"));
        fillCard(pay, "MARIA TESTE", "4111 1111", "", "");
        assertTrue(refusal(pay, button).contains("número de cartão válido"));
        type(pay, R.id.et_fragment_fechar_conta_delivery_cardNumber, "4111111111111112");
        assertTrue(refusal(pay, button).contains("validade"));
        type(pay, R.id.et_fragment_fechar_conta_delivery_cc_validade, "1230");
        assertTrue(refusal(pay, button).contains("código de segurança"));
        type(pay, R.id.et_fragment_fechar_conta_delivery_cc_codigo_seguranca, "123");
        assertTrue(refusal(pay, button).contains("bandeira"));
        pay.findViewById(R.id.ll_radio_button_pagamento_visa).performClick();
        type(pay, R.id.et_cpf, "11111111111");
        assertTrue(refusal(pay, button).contains("CPF Inválido"));
        type(pay, R.id.et_cpf, "52998224725");
        // With every field accepted, the server still refuses this payment. The pay screen stays
        // open with the card number cleared, and a second card then goes through.
        pay.findViewById(button).performClick();
        answer("Não foi possível concluir o pedido", "OK");
        assertFalse(pay.isFinishing());
        assertEquals("", ((android.widget.TextView) pay.findViewById(R.id.et_fragment_fechar_conta_delivery_cardNumber)).getText().toString());
        fillCard(pay, "MARIA TESTE", "5555555555554444", "1230", "123");
        type(pay, R.id.et_cpf, "52998224725");
        pay.findViewById(R.id.ll_radio_button_pagamento_mastercard).performClick();
        pay.findViewById(button).performClick();
        backToCart(pay);
    }

    @Test
    public void payOnDeliveryChecksBrandAndChange() {
        addBrigadeiros(R.id.llChoseCaseDelivery);
        openCart(R.id.fragment_cardapio_fab_carrinho);
        Activity pay = pay("Pagar na Entrega");
        int button = R.id.bt_fragment_fechar_conta_delivery_2_pedir;
        pay.findViewById(R.id.ll_radio_button_pagamento_cartao).performClick();
        // The brand dialog is answered with no choice and dismissed, so no brand is kept and
        // ordering is refused.
        answer("Visa", null);
        dialog().dismiss();
        assertTrue(refusal(pay, button).contains("bandeira do cartão para pagar na entrega"));
        pay.findViewById(R.id.ll_radio_button_pagamento_dinheiro).performClick();
        pay.findViewById(button).performClick();
        // Declining the cash total confirmation moves focus to the change field and places no
        // order.
        answer("Você não informou troco. O total é R$ 41,00", "Não");
        assertTrue(pay.findViewById(R.id.et_fragment_fechar_conta_delivery_2_troco).hasFocus());
        assertTrue(orderId() == null && !pay.isFinishing());
    }

    @Test
    public void tabOrderNeedsASavedAddress() {
        // Switches to the second test account before the cart is built. For this account the tab
        // order is refused for lacking an address and phone.
        phone = "(11)91234-5678";
        password = "654321";
        addBrigadeiros(R.id.llChoseCaseComanda);
        openCart(R.id.fragment_cardapio_fab_comanda);
        Activity pay = pay("Pagar na Entrega");
        assertTrue(refusal(pay, R.id.bt_fragment_fechar_conta_delivery_2_pedir).contains("Informe o endereço e o telefone"));
    }
}
