/*
 * Checks the profile screen's contact choice: the positive answer starts an ACTION_VIEW on a
 * WhatsApp link, and the negative answer starts a chooser whose wrapped intent holds a mailto
 * address. The expected link and address depend on isDefaultApp.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FragmentMeuPerfilTest extends AppTestBase {

    @Test
    public void supportIsReachedByWhatsappOrEmail() {
        final Activity main = launchLoggedIn();
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        // a single restaurant's build uses its own links (prelogin data); the default one the app's
        String whatsapp = app().isDefaultApp() ? "https://wa.me/5511999990000" : "https://wa.me/551132561500";
        String email = app().isDefaultApp() ? app().getString(R.string.emailcontato) : "contato@gdoces.example";

        main.findViewById(R.id.bt_fragment_configurations_fale_conosco).performClick();
        ((MaterialDialog) dialog("Como você deseja entrar em contato?")).getActionButton(DialogAction.POSITIVE).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second read sees the email
        // intent and not this one.
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(whatsapp, view.getDataString());

        main.findViewById(R.id.bt_fragment_configurations_fale_conosco).performClick();
        ((MaterialDialog) dialog("Como você deseja entrar em contato?")).getActionButton(DialogAction.NEGATIVE).performClick();
        // The email route wraps the mailto intent, so the test reads it from EXTRA_INTENT.
        Intent mail = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + email, mail.getDataString());
    }
}
