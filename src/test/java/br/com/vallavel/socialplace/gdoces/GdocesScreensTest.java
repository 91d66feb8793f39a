/*
 * Opens the screens that need the restaurant's pre-login data and registers each one with
 * ScreensTestBase; assertAllOpened then checks that all of them opened. The city and district
 * searches are reached from a new address form filled by a CEP. The order type dialog and the tab
 * number dialog are reached by adding a product from the Doces category and choosing tab.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.ScreensTestBase;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;

/** What only the restaurant's own app reaches: its pre-login data fills the new address form and shows the order type choice. */
public class GdocesScreensTest extends ScreensTestBase {

    @Test
    public void theScreensNeedingThePreLoginOpen() {
        // The app is launched and logged in once, and each screen lambda starts from that state.
        launch();
        logIn();
        screen("ActivitySearchCidade", () -> fromNewAddress(R.id.et_cidade));
        screen("ActivitySearchDistrict", () -> fromNewAddress(R.id.et_bairro));
        screen("dialog_choose_case_delivery_comanda, custom_comanda_facil", () -> {
            // The product's plus button raises the delivery or tab choice. Picking tab and
            // confirming the next dialog leads to the tab number dialog, which is returned as the
            // opened screen.
            row(category(main(), "Doces").getView().findViewById(R.id.lv_fragment_chats), "Torta de Limão").findViewById(R.id.btn_mais).performClick();
            settle();
            dialogWith(R.id.llChoseCaseComanda).findViewById(R.id.llChoseCaseComanda).performClick();
            settle();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            settle();
            return dialogWith(R.id.ed_comanda_facil);
        });
        assertAllOpened();
    }

    /** ActivityNovoEndereco opens the city and district searches once the CEP has filled the address. */
    private Activity fromNewAddress(int field) {
        // Each call opens a fresh form. The CEP lookup is given time to settle before the chosen
        // field opens its search, which follow returns.
        Activity form = open(ActivityNovoEndereco.class, new Intent());
        ((EditText) form.findViewById(R.id.et_cep)).setText("01310100");
        settle();
        form.findViewById(field).performClick();
        settle();
        return follow();
    }
}
