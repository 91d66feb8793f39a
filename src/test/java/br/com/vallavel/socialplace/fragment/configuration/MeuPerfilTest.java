/*
 * Tests logout, an expired session and account edits from the profile screen, checking the app's
 * stored user and the server's copy. readUserInfo reads the server's state with a token. profile()
 * opens the profile from home and waits for the fragment's view, because find searches only that
 * view. Each edit on the details screen is confirmed first in the app's user and then on the
 * server.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.app.HelpfullTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MeuPerfilTest extends AppTestBase {

    /** GET api/readuserinfo with a token, as the app asks it. */
    private static JsonObject readUserInfo(String token) throws Exception {
        // The response is parsed as one JSON object, whether it carries data or an error field.
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/api/readuserinfo").openConnection();
        c.setRequestProperty("x-auth-token", token);
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    private Activity profile() {
        final Activity main = home();
        eu(main).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil && topFragment(main).getView() != null);
        return main;
    }

    /**
     * Looks only inside the top fragment's view, so a matching id in a fragment beneath it is not
     * picked.
     */
    private static View find(Activity main, int id) {
        return topFragment(main).getView().findViewById(id);
    }

    @Test
    public void logsOut() throws Exception {
        String token = logIn().getToken();
        Activity main = profile();
        find(main, R.id.bt_fragment_configurations_sair).performClick();
        // The confirmation is the latest dialog, and its text is checked before it is accepted.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getView()).contains("Deseja sair do aplicativo?"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the app records the logout, then expects the server to refuse the old token.
        idleUntil(() -> !app().isUserLoggedIn());
        assertEquals("Token Invalido!", readUserInfo(token).get("error").getAsString());
        // Waits until eu(main) returns a view before tapping it.
        idleUntil(() -> eu(main) != null);
        eu(main).performClick();
        // When logged out, tapping the profile leads to the login screen.
        assertTrue(follow() instanceof ActivityLogin);
    }

    @Test
    public void anExpiredSessionLogsTheUserOut() {
        logIn();
        // After the stub reset the stored token is expected to be refused, and home() then is
        // expected to end the session.
        call("POST", "/stub/reset", "{}");
        Activity main = home();
        idleUntil(() -> !app().isUserLoggedIn());
        eu(main).performClick();
        assertTrue(follow() instanceof ActivityLogin);
    }

    @Test
    public void editsMyAccount() throws Exception {
        String token = logIn().getToken();
        final Activity main = profile();
        find(main, R.id.ll_meu_perfil_meu_perfil).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilDetalhes && topFragment(main).getView() != null);
        ((EditText) find(main, R.id.et_fragment_configurations_nome)).setText("Maria Souza");
        ((EditText) find(main, R.id.et_fragment_configurations_email)).setText("maria@exemplo.com.br");
        ((EditText) find(main, R.id.edt_cpf)).setText("52998224725");
        ((EditText) find(main, R.id.et_fragment_configurations_senha)).setText("outraSenha1");
        find(main, R.id.bt_fragment_configurations_cadastrar).performClick();
        // Waits until the app's user carries the new name, then checks the fields the server
        // saved.
        idleUntil(() -> "Maria Souza".equals(app().getUser_2().getUsername()));
        JsonObject saved = readUserInfo(token).getAsJsonObject("data");
        assertEquals("maria@exemplo.com.br", saved.get("email").getAsString());
        assertEquals("52998224725", saved.get("cpf").getAsString());
        // The CPF is sent as plain digits but shown formatted after saving.
        assertEquals("529.982.247-25", ((EditText) find(main, R.id.edt_cpf)).getText().toString());
        // The new password, hashed with computeSha256, is sent to login, and a response with a
        // status field counts as success.
        assertTrue(call("POST", "/api/login", "{\"phone\":\"+55" + PHONE + "\",\"password\":\""
                + HelpfullTools.computeSha256("outraSenha1") + "\"}").has("status"));

        // The switch turns profile_enabled off both in the app's user and on the server.
        find(main, R.id.switch_fragment_configurations_mostrar_meu_status).performClick();
        idleUntil(() -> !app().getUser_2().isProfile_enabled());
        assertFalse(readUserInfo(token).getAsJsonObject("data").get("profile_enabled").getAsBoolean());

        ((EditText) find(main, R.id.et_fragment_configurations_nome)).setText("  ");
        // A whitespace-only name is rejected at once with a toast, so no wait is needed.
        find(main, R.id.bt_fragment_configurations_cadastrar).performClick();
        assertEquals("Favor preencher o seu nome completo", ShadowToast.getTextOfLatestToast());
    }
}
