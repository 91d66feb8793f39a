package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery2;

import static org.robolectric.Shadows.shadowOf;

/** The way from the app's start to a filled cart and its payment screens, through G Doces' own screens. */
abstract class CartPath extends AppTestBase {

    protected Activity main;
    protected Intent payIntent;
    protected String phone = PHONE, password = PASSWORD, tab = "42";

    /** Launches, logs in and adds a box of brigadeiros from "Doces", choosing the order type by its row in the chooser. */
    protected void addBrigadeiros(int typeRow) {
        main = launch();
        logIn(phone, password);
        idleUntil(() -> texts(main).contains("Brigadeiros, bolos e tortas"));
        rowWith(R.id.lv_fragment_chats, "Brigadeiros, bolos e tortas").findViewById(R.id.adapter_container_recycler_view_click).performClick();
        idleUntil(() -> texts(main).contains("Caixa de Brigadeiros"));
        rowWith(R.id.picker, "Caixa de Brigadeiros").findViewById(R.id.btn_mais).performClick();
        answer("tipo do pedido", null);
        ShadowDialog.getLatestDialog().findViewById(typeRow).performClick();
        if (typeRow == R.id.llChoseCaseComanda) {
            answer("alguma comanda", "Sim");
            idleUntil(() -> dialog() != null && dialog().findViewById(R.id.ed_comanda_facil) != null);
            ((EditText) dialog().findViewById(R.id.ed_comanda_facil)).setText(tab);
            dialog().findViewById(R.id.bt_confirme_comanda_facil).performClick();
        }
        answer("Adicionais", "OK");
        idleUntil(() -> app().getDeliveryUser().getListOrder() != null && app().getDeliveryUser().getListOrder().size() == 1);
    }

    /** Opens the cart from its floating button, waits for its totals and taps the pay button. */
    protected String openCart(int fab) {
        advance(1000);
        main.findViewById(fab).performClick();
        idleUntil(() -> main.findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta) != null);
        final View pay = main.findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta);
        idleUntil(pay::isEnabled);
        advance(1500);
        String shown = texts(main);
        pay.performClick();
        return shown;
    }

    /** Picks a way to pay in the cart's dialog and opens the payment screen the cart asked for. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T pay(String button) {
        answer("forma de pagamento", button);
        payIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(app()).getNextStartedActivity();
        return (T) start("Pagar Online".equals(button) ? (Class<T>) ActivityPagarContaDelivery.class : (Class<T>) ActivityPagarContaDelivery2.class, payIntent);
    }

    /** Hands the payment screen's result back to the cart, which opens the order timer. */
    protected void backToCart(Activity payment) {
        idleUntil(payment::isFinishing);
        shadowOf(main).receiveResult(payIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        idleUntil(() -> texts(main).contains("Pedido Nº") && texts(main).contains("Obrigado pelo pedido"));
    }

    protected String orderId() {
        return app().getDeliveryUser().getOrderId();
    }

    protected void restaurantSets(int status, String reason) {
        call("POST", "/stub/orderstatus", "{\"order_id\":\"" + orderId() + "\",\"status\":" + status + ",\"reason_cancel\":\"" + reason + "\"}");
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected View rowWith(int listId, String text) {
        RecyclerView list = main.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in\n" + texts(list));
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    protected static String dialogText() {
        return dialog() == null ? "" : texts(dialog().getWindow().getDecorView());
    }

    /** Waits for a dialog saying the given text and taps its button (none: just waits). */
    protected static void answer(String says, String button) {
        idleUntil(() -> dialogText().contains(says));
        if (button == null) return;
        View v = withText(dialog().getWindow().getDecorView(), button);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    protected static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
