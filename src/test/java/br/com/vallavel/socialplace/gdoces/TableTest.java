/*
 * Tests the table flow that starts from the restaurant's side. Server endpoints check users in at
 * Mesa 1 and put a brigadeiro on the bill before the app launches. myTable runs that setup, logs
 * in and opens the table screen, and each test starts from the activity it returns. rate answers
 * the rating dialog by star count. The tests cover authorizing another user at the table, paying
 * the bill by card, and leaving the table and then rating the place.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityPagarConta;
import br.com.vallavel.socialplace.activity.ActivityParabensContaPaga;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentMeusPedidosMesa;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPessoasNaSuaMesa;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TableTest extends AppTestBase {

    /**
     * Ids of the restaurant and of the two users as the server knows them; checkIn and the table
     * order refer to them.
     */
    static final String GDOCES = "5c0f1a2b3d4e5f6071829304", MARIA = "5d1a00000000000000000001", JOAO = "5d1a00000000000000000002";

    /**
     * Seats the given user at the table named Mesa 1 of the restaurant.
     */
    static void checkIn(String user) {
        call("POST", "/stub/checkin", "{\"user_id\":\"" + user + "\",\"restaurant_id\":\"" + GDOCES + "\",\"table\":\"Mesa 1\"}");
    }

    /** The restaurant seats Maria (and João) at Mesa 1 and puts a brigadeiro on the bill; Maria opens her table from the menu. */
    Activity myTable(boolean withJoao) {
        // The check-ins and the order come before login, so the menu already shows the table
        // button with its head count.
        checkIn(MARIA);
        if (withJoao) checkIn(JOAO);
        call("POST", "/stub/tableorder", "{\"table_id\":\"gd-mesa-1\",\"product_id\":\"gd-p-brigadeiro\",\"quantity\":1,\"user_id\":\"" + MARIA + "\"}");
        logIn();
        final Activity main = launch();
        // The button label carries the number of people seated: 2 when the second user was checked
        // in, 1 otherwise.
        idleUntil(() -> texts(main).contains("Minha mesa (" + (withJoao ? 2 : 1) + ")"));
        main.findViewById(R.id.bt_minha_mesa).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeusPedidosMesa && texts(main).contains("CONTA (MESA Mesa 1)"));
        return main;
    }

    static void rate(int stars) {
        View rating = ((MaterialDialog) ShadowDialog.getLatestDialog()).getView();
        // The star count picks a button by index stars - 1; for example, rate(4) picks index 3,
        // bt_avaliacao_quatro. Counts outside 1 to 5 throw ArrayIndexOutOfBoundsException.
        rating.findViewById(new int[]{R.id.bt_avaliacao_um, R.id.bt_avaliacao_dois, R.id.bt_avaliacao_tres, R.id.bt_avaliacao_quatro, R.id.bt_avaliacao_cinco}[stars - 1]).performClick();
        rating.findViewById(R.id.bt_avaliar).performClick();
        // Waits for the thank-you toast, which appears once the rating has been handled.
        idleUntil(() -> "Obrigado por avaliar!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myTableFromTheMenuAndAuthorizingSomeoneAtIt() {
        final Activity main = myTable(true);
        // R$ 36,00 is the bill total the server reports for this table.
        assertTrue(texts(main), texts(main).contains("R$ 36,00"));
        main.findViewById(R.id.bt_activity_meus_pedidos_mesa_pessoas_na_mesa).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentPessoasNaSuaMesa && texts(main).contains("2 USUÁRIOS NA MESA"));
        ListView people = main.findViewById(R.id.lv_fragment_pessoas_na_mesa_people);
        // getChildCount only counts the rows that have been laid out, so the loop checks the
        // visible rows of the list.
        for (int i = 0; i < people.getChildCount(); i++) {
            if (texts(people.getChildAt(i)).contains("João Silva")) people.getChildAt(i).findViewById(R.id.btn_autorizar).performClick();
        }
        idleUntil(() -> "Usuário liberado".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payingTheBill() {
        final Activity main = myTable(false);
        // The pay button starts the payment screen for a result, which the test starts by hand
        // from the recorded intent.
        main.findViewById(R.id.bt_activity_meus_pedidos_mesa_pagar_conta).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        final Activity pay = start(ActivityPagarConta.class, asked.intent);
        ((EditText) pay.findViewById(R.id.et_fragment_fechar_conta_cardOwnerName)).setText("MARIA TESTE");
        ((EditText) pay.findViewById(R.id.et_fragment_fechar_conta_cardNumber)).setText("4111-1111-1111-1111");
        ((EditText) pay.findViewById(R.id.et_fragment_fechar_conta_cc_validade)).setText("12/30");
        ((EditText) pay.findViewById(R.id.et_fragment_fechar_conta_cc_codigo_seguranca)).setText("123");
        // The Visa icon selects the card brand before payment.
        pay.findViewById(R.id.iv_fragment_fechar_conta_iconVisa).performClick();
        pay.findViewById(R.id.bt_fragment_fechar_conta_pagar).performClick();
        idleUntil(pay::isFinishing);
        // Passes the payment screen's result code and data back to main, which then opens the
        // success screen.
        shadowOf(main).receiveResult(asked.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Activity paid = follow();
        assertTrue(paid instanceof ActivityParabensContaPaga);
        assertTrue(texts(paid).contains("Sua conta foi paga com sucesso. Obrigado pela visita!"));
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio);
        // After payment the user's table is reset to the empty string.
        assertEquals("", app().getUser_2().getTable());
    }

    @Test
    public void leavingTheTableThenRatingThePlace() {
        final Activity main = myTable(true);
        main.findViewById(R.id.tv_actionbar_cadastro_rightIcon).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        ((MaterialDialog) leave).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // Waits for a dialog other than the leave confirmation, which is the rating dialog that
        // rate then answers.
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && ShadowDialog.getLatestDialog() != leave);
        rate(4);
        // After rating, isSaiuMesa is expected to be false.
        assertTrue(!app().getUser_2().isSaiuMesa());
    }
}
