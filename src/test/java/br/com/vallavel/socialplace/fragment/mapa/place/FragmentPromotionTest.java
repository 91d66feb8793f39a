/*
 * Follows a promotion deep link from the splash screen to the promotion screen, then uses the
 * promotion at a table. The counter-type promotion must show its own product, and the Instagram
 * screen must open and return. Choosing the tab path with tab 12 must end on the delivery timer.
 * The last checks read the stored order choice and consumed promotion, then ask the server whether
 * the promotion is consumed and what status its consumption record has.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.Splash;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FragmentPromotionTest extends AppTestBase {

    /**
     * Waits until the latest dialog is showing and holds the given view, because an earlier dialog
     * may still be the latest right after a click; then returns it.
     */
    private static Dialog dialogWith(final int id) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPromotionLinkShowsItAndUsingItAtTheTableConsumesItAndOpensTheTimer() {
        logIn();
        app().saveFirstTimeAppOpened(false);
        start(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("socialplace://app/promoguide/promo-gd-balcao")));
        // Moves the clock 5000 ms so the splash screen can move on to the main activity, which
        // follow() then picks up.
        advance(5000);
        final Activity main = follow();
        // Waiting for "50%" as well as the fragment makes sure the promotion's data is on screen
        // before its text is read.
        idleUntil(() -> topFragment(main) instanceof FragmentPromotion && texts(main).contains("50%"));
        String shown = texts(main);
        assertTrue(shown, shown.contains("G Doces") && shown.contains(main.getString(R.string.promocao_tipo_balcao)));
        // its own product, not the items of the restaurant's delivery promotion
        assertTrue(shown, shown.contains("Bolo de Cenoura (fatia)") && !shown.contains("Brigadeiros"));

        main.findViewById(R.id.btn_promotion_instagram).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentPromotionInstagram);
        // Back from the Instagram screen must return to the same promotion with its content still
        // shown.
        main.onBackPressed();
        idleUntil(() -> topFragment(main) instanceof FragmentPromotion && texts(main).contains("50%"));

        main.findViewById(R.id.btn_promotion_usar).performClick();
        // Picks the tab option in the usage chooser; the MaterialDialog that follows asks about a
        // tab, and its positive button answers yes.
        dialogWith(R.id.llChoseCaseComanda).findViewById(R.id.llChoseCaseComanda).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("alguma comanda"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The tab-number dialog; the 12 typed here is checked against the stored consumed
        // promotion below.
        Dialog comanda = dialogWith(R.id.ed_comanda_facil);
        ((EditText) comanda.findViewById(R.id.ed_comanda_facil)).setText("12");
        comanda.findViewById(R.id.bt_confirme_comanda_facil).performClick();

        idleUntil(() -> topFragment(main) instanceof FragmentTemporizadorDelivery);
        // The current choice records that this order came from a counter-type promotion.
        assertEquals(FragmentPlaceCardapioBase.CASE_PROMOGUIDE_BALCAO, app().getDeliveryUser().getCurrentChoose());
        assertEquals("12", app().getConsumedPromotionGuideModel().getComanda());
        String token = app().getUser_2().getToken();
        // Both server reads use the signed-in user's token: the promotion reports consumed, and
        // its consumption record has status 0 right after use.
        assertTrue(call("POST", "/api/readpromoguide", "{\"promoguide_id\":\"promo-gd-balcao\"}", token)
                .getAsJsonObject("data").get("consumed").getAsBoolean());
        assertEquals(0, call("GET", "/api/readpromoguideconsumed?promoguideconsumed_id="
                + app().getConsumedPromotionGuideModel().get_id(), null, token).getAsJsonObject("data").get("status").getAsInt());
    }
}
