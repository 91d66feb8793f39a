/*
 * Walks the login screens under Robolectric against the test server, starting from the home
 * screen's profile button. The flows covered are phone and password login, sign-up confirmed by an
 * SMS PIN, resending the PIN, reading the PIN from an SMS broadcast, resetting a forgotten
 * password, and Facebook login followed by phone confirmation. The field checks are covered too.
 * Each screen is reached with `follow`, and results are handed back with `giveResult` in the order
 * the screens were stacked. PINs come from the server stub, and `loginError` checks credentials
 * through the same API call the login screen makes.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void waitForScreen() {
        // The next screen starts only after the server answers, so the looper runs until the
        // application records a started activity.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    private static String dialogText() {
        // Reads the text of the most recent dialog, which must be a `MaterialDialog`, or the cast
        // fails.
        return texts(((MaterialDialog) ShadowDialog.getLatestDialog()).getView());
    }

    /** The last PIN the server "sent" by SMS to that phone. */
    private static String pin(String phone) {
        return call("GET", "/stub/pin?phone=" + phone, null).getAsJsonObject("data").get("pin").getAsString();
    }

    private ActivityLogin openLogin() {
        // The profile button on the home screen leads to login when no one is logged in.
        eu(home()).performClick();
        return follow();
    }

    /** An account whose phone isn't confirmed yet, made on the server as the sign-up screen makes it. */
    private static void signedUp(String phone, String password) throws Exception {
        // The account is made through the API, so the SMS confirmation step is never done and its
        // phone stays unconfirmed.
        call("POST", "/api/createuser", "{\"username\":\"Beto\",\"phone\":\"" + phone + "\",\"password\":\""
                + HelpfullTools.computeSha256(password) + "\"}");
    }

    /**
     * Logging in with an unconfirmed account sends the user to the SMS confirmation screen, which
     * is returned here.
     */
    private ActivitySmsConfirmar logInUnconfirmed() throws Exception {
        signedUp("(11)94444-3333", "senha12");
        ActivityLogin login = openLogin();
        type(login, R.id.et_activity_login_phone, "11944443333");
        type(login, R.id.et_activity_login_password, "senha12");
        login.findViewById(R.id.bt_activity_login_entrar).performClick();
        waitForScreen();
        return follow();
    }

    /** What api/login answers, as the login screen calls it: null when it lets the user in, else the error. */
    private String loginError(String phone, String password) {
        final String[] answer = new String[1];
        // The callback is asynchronous; a success sets an empty string so it can be told apart
        // from no answer yet, and the method then turns it into null.
        WebServiceInterface.postLogin(app(), phone, null, password, 2, null, new WebServiceInterface.OnPostLogin() {
            @Override
            public void onSucess(JsonObject json) {
                answer[0] = "";
            }

            @Override
            public void onError(String message) {
                answer[0] = message;
            }
        });
        idleUntil(() -> answer[0] != null);
        return answer[0].isEmpty() ? null : answer[0];
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        final Activity main = home();
        eu(main).performClick();
        final ActivityLogin login = follow();
        type(login, R.id.et_activity_login_phone, "11987654321");
        type(login, R.id.et_activity_login_password, PASSWORD);
        login.findViewById(R.id.bt_activity_login_entrar).performClick();
        // A successful login finishes the login screen; pressing the profile button again then
        // shows the user's profile instead.
        idleUntil(login::isFinishing);
        assertTrue(app().isUserLoggedIn());
        eu(main).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil && texts(main).contains("Maria Teste"));
    }

    @Test
    public void signsUpAndConfirmsThePhoneBySms() {
        ActivityLogin login = openLogin();
        login.findViewById(R.id.bt_activity_login_cadastrar).performClick();
        final ActivityCadastro cadastro = follow();
        type(cadastro, R.id.et_activity_cadastro_nome, "Carla Nova");
        type(cadastro, R.id.et_activity_cadastro_phone, "11933332222");
        type(cadastro, R.id.et_activity_cadastro_senha, "segredo1");
        cadastro.findViewById(R.id.bt_activity_cadastro_cadastrar).performClick();
        idleUntil(cadastro::isFinishing);
        // The sign-up result goes back to the login screen, which then opens the SMS confirmation
        // screen.
        giveResult(login, cadastro);
        waitForScreen();
        final ActivitySmsConfirmar confirmar = follow();
        assertTrue(texts(confirmar), texts(confirmar).contains("5511933332222"));
        // The user is not logged in until the phone is confirmed.
        assertFalse(app().isUserLoggedIn());
        type(confirmar, R.id.edt_sms_enviar_codigo, pin("11933332222"));
        confirmar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        idleUntil(confirmar::isFinishing);
        // The confirmation result reaches the login screen, which finishes with the user logged
        // in.
        giveResult(login, confirmar);
        assertTrue(login.isFinishing());
        assertTrue(app().isUserLoggedIn());
        assertEquals("Carla Nova", app().getUser_2().getUsername());
        // The new account's credentials are accepted by the server with the phone in its formatted
        // form.
        assertNull(loginError("(11)93333-2222", "segredo1"));
    }

    @Test
    @Config(instrumentedPackages = "br.com.vallavel.socialplace.activity.ActivitySmsConfirmar")
    public void theSmsScreenChecksTheCodeAndResendsAfter30Seconds() throws Exception {
        final ActivitySmsConfirmar confirmar = logInUnconfirmed();
        type(confirmar, R.id.edt_sms_enviar_codigo, "12");
        confirmar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        // A code that is not four characters long is rejected on the device, before any request is
        // made.
        assertTrue(dialogText().contains("O código deve conter 4 caracteres"));
        // Picks a four-digit code that differs from the real PIN.
        String wrong = pin("11944443333").equals("0000") ? "1111" : "0000";
        type(confirmar, R.id.edt_sms_enviar_codigo, wrong);
        confirmar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        idleUntil(() -> dialogText().contains("Código inválido. Confira o SMS recebido."));

        confirmar.findViewById(R.id.sms_btn_reenviar_codigo).performClick();
        // The wait runs from when the last code was sent, so a second may already have passed;
        // both values are accepted.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Aguarde (29|30) segundos para reenviar."));
        // After 30 seconds of clock time the resend is allowed and a new code is sent to the
        // number with its country code.
        advance(30000);
        confirmar.findViewById(R.id.sms_btn_reenviar_codigo).performClick();
        idleUntil(() -> dialogText().contains("Um novo código foi enviado para 5511944443333"));
    }

    @Test
    public void readsTheCodeFromTheSms() throws Exception {
        logInUnconfirmed();
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The broadcast mimics the SMS Retriever result: a success status and a message that ends
        // with the PIN.
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Social Place: seu código de verificação é " + pin("11944443333"));
        app().sendBroadcast(sms);
        waitForScreen();
        final ActivitySmsConfirmar read = follow();
        // The screen opened by the broadcast confirms the read code by itself and finishes without
        // a click.
        idleUntil(read::isFinishing);
        assertTrue(app().isUserLoggedIn());
    }

    @Test
    public void resetsAForgottenPassword() {
        ActivityLogin login = openLogin();
        login.findViewById(R.id.bt_activity_login_esqueci_senha).performClick();
        ActivityEsqueciSenhaEnviarSms enviar = follow();
        type(enviar, R.id.edt_sms_phone, "11987654321");
        enviar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        waitForScreen();
        final ActivityEsqueciSenhaConfirmarPin confirmar = follow();
        type(confirmar, R.id.edt_pin_codigo, pin("11987654321"));
        type(confirmar, R.id.edt_pin_nova_senha, "novaSenha9");
        confirmar.findViewById(R.id.btn_pin_confirmar).performClick();
        idleUntil(confirmar::isFinishing);
        // Results go back down the stack: from the PIN screen to the SMS screen, then from there
        // to login, which then finishes.
        giveResult(enviar, confirmar);
        giveResult(login, enviar);
        assertTrue(login.isFinishing());
        assertTrue(app().isUserLoggedIn());
        assertNull(loginError(PHONE, "novaSenha9"));
        // Once reset, the old password gets the same error as any wrong password.
        assertEquals("Telefone ou senha inválidos.", loginError(PHONE, PASSWORD));
    }

    @Test
    public void facebookLoginSignsUpAnUnknownUser() throws Exception {
        ActivityLogin login = openLogin();
        // the SDK's failed login lands in the Facebook button's callback
        login.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, null);
        assertEquals("Falha ao realizar o login :(", ShadowToast.getTextOfLatestToast());

        // what the Graph "me" request hands over after a successful Facebook login
        Method onFacebook = ActivityLogin.class.getDeclaredMethod("onLoginWithFacebook", JSONObject.class);
        onFacebook.setAccessible(true);
        onFacebook.invoke(login, new JSONObject("{\"id\":\"1000000000000042\",\"name\":\"Paulo Face\"}"));
        waitForScreen();
        ActivitySmsEnviar enviar = follow();
        // An unknown Facebook user is signed up, keeping the name and the id as `social_id`, and
        // is sent to type a phone.
        assertTrue(login.isFinishing());
        assertEquals("Paulo Face", app().getUser_2().getUsername());
        assertEquals("1000000000000042", app().getUser_2().getSocial_id());

        // a Facebook account gives no phone: the user types it to get the code
        type(enviar, R.id.edt_sms_phone, "11977776666");
        enviar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        waitForScreen();
        final ActivitySmsConfirmar confirmar = follow();
        type(confirmar, R.id.edt_sms_enviar_codigo, pin("11977776666"));
        confirmar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        idleUntil(confirmar::isFinishing);
        giveResult(enviar, confirmar);
        // Confirming the phone of a Facebook sign-up ends on the home screen.
        assertTrue(follow() instanceof ActivityMain);
        assertTrue(app().isUserLoggedIn());
    }

    @Test
    public void checksWhatIsTyped() {
        ActivityLogin login = openLogin();
        // Both fields empty: rejected on the device with a toast.
        login.findViewById(R.id.bt_activity_login_entrar).performClick();
        assertEquals("Verifique os campos.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_activity_login_phone, "11987654321");
        type(login, R.id.et_activity_login_password, "errada");
        login.findViewById(R.id.bt_activity_login_entrar).performClick();
        idleUntil(() -> dialogText().contains("Telefone ou senha inválidos."));

        login.findViewById(R.id.bt_activity_login_cadastrar).performClick();
        ActivityCadastro cadastro = follow();
        type(cadastro, R.id.et_activity_cadastro_nome, "Carla Nova");
        // Seven digits are too few for a phone, so sign-up stops before the password is checked.
        type(cadastro, R.id.et_activity_cadastro_phone, "1193333");
        cadastro.findViewById(R.id.bt_activity_cadastro_cadastrar).performClick();
        assertEquals("Favor preencher o telefone corretamente", ShadowToast.getTextOfLatestToast());
        type(cadastro, R.id.et_activity_cadastro_phone, "11933332222");
        // Five characters are one short of the minimum of six.
        type(cadastro, R.id.et_activity_cadastro_senha, "12345");
        cadastro.findViewById(R.id.bt_activity_cadastro_cadastrar).performClick();
        assertEquals("A senha deve ter no mínimo 6 caracteres", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.bt_activity_login_esqueci_senha).performClick();
        ActivityEsqueciSenhaEnviarSms enviar = follow();
        // A short phone is rejected on the device; a well-formed one with no account is rejected
        // by the server.
        type(enviar, R.id.edt_sms_phone, "1198765");
        enviar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        assertTrue(dialogText().contains("Telefone inválido."));
        type(enviar, R.id.edt_sms_phone, "11900001111");
        enviar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        idleUntil(() -> dialogText().contains("Não há conta cadastrada com este telefone."));
    }
}
