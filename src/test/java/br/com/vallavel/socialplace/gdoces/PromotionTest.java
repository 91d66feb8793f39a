/*
 * Tests promotion guides from the menu's promotion link. In the first test a counter promotion is
 * used at a table through the type chooser and tab-number dialog. It is then followed on the order
 * timer until the server confirms it, and afterwards it shows as used in the list. In the second
 * test the promotion is consumed through the API before the list opens, and the detail screen says
 * so and hides its use button. Rows are found by their "50%" text, and clicks go to the row's
 * inner container view.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPromotions;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPromotion;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PromotionTest extends AppTestBase {

    @Test
    public void aCounterPromotionIsAskedForAtTheTableAndFollowedOnTheTimer() {
        logIn();
        final Activity main = launch();
        idleUntil(() -> texts(main).contains("Brigadeiros, bolos e tortas"));
        main.findViewById(R.id.tv_promo_guide).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPromotions && texts(main).contains("G Doces"));

        RecyclerView list = main.findViewById(R.id.lv_fragment_chats);
        // The click goes to the row's container view, not to the row itself.
        row(list, "50%").findViewById(R.id.container_dad_adapter_user).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentPromotion && texts(main).contains("50%"));
        main.findViewById(R.id.btn_promotion_usar).performClick();

        // The same type chooser, table question and tab-number dialog used for orders appear here
        // when a promotion is used.
        dialog("Qual é o tipo da promoção?").findViewById(R.id.llChoseCaseComanda).performClick();
        ((MaterialDialog) dialog("Você está em alguma mesa")).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog table = (MaterialDialog) dialog("Confirmar");
        ((EditText) table.getView().findViewById(R.id.ed_comanda_facil)).setText("12");
        table.getView().findViewById(R.id.bt_confirme_comanda_facil).performClick();

        // The promotion is followed on the same delivery timer fragment used for orders, and it
        // shows the tab number given.
        idleUntil(() -> topFragment(main) instanceof FragmentTemporizadorDelivery && texts(main).contains("Promoção solicitada."));
        assertTrue(texts(main).contains("Mesa/Comanda: 12"));

        // The consumed promotion's id is also the order id that the status endpoint takes.
        String id = app().getConsumedPromotionGuideModel().get_id();
        // Status 1 confirms the promotion. The clock is then moved forward ten seconds so the
        // timer can pick up the change before the wait.
        call("POST", "/stub/orderstatus", "{\"order_id\":\"" + id + "\",\"status\":1}");
        advance(10000);
        idleUntil(() -> texts(main).contains("Parabéns, promoção confirmada."));

        // the back key leaves the timer alone; back on the list, the promotion shows as used
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key-up completes the back key press; the timer stays on the stack and the promotion
        // detail shows again.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleUntil(() -> topFragment(main) instanceof FragmentPromotion);
        main.onBackPressed();
        // Waits for the "consumed" label itself instead of asserting at once, because the list
        // reloads from the server after returning.
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPromotions && texts(main).contains(app().getString(R.string.adp_consumido)));
        View used = row((RecyclerView) main.findViewById(R.id.lv_fragment_chats), "50%");
        assertTrue(texts(used), texts(used).contains(app().getString(R.string.adp_consumido)));
    }

    @Test
    public void aPromotionAlreadyUsedShowsSoAndCannotBeUsedAgain() {
        final Activity main = launchLoggedIn();
        // Consumes the promotion with tab 4, using the logged-in user's token, so the list already
        // shows it as used when it opens.
        call("POST", "/api/consumepromoguide", "{\"promoguide_id\":\"promo-gd-balcao\",\"comanda\":\"4\"}", app().getUser_2().getToken());
        main.findViewById(R.id.tv_promo_guide).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPromotions && texts(main).contains("G Doces"));
        View used = row((RecyclerView) main.findViewById(R.id.lv_fragment_chats), "50%");
        assertTrue(texts(used), texts(used).contains(app().getString(R.string.adp_consumido)));

        used.findViewById(R.id.container_dad_adapter_user).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentPromotion && texts(main).contains("Você já utilizou esta promoção."));
        // A promotion already used keeps its detail screen but hides the use button.
        assertFalse(main.findViewById(R.id.btn_promotion_usar).isShown());
    }
}
