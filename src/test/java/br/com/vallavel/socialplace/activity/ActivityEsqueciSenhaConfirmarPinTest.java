/*
 * Tests the reset-code screen of the forgotten-password flow against the test server. `requestSms`
 * drives the previous screen until it asks for the PIN screen for a result. The PIN is read from
 * the server's stub, typed or passed in as if read from the SMS, and the outcome is checked by
 * logging in through the API with the new and old passwords. The second test checks that a code
 * arriving with no pending request closes the screen at once, and that one arriving after a
 * request is checked for the phone saved then.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityEsqueciSenhaConfirmarPinTest extends AppTestBase {

    /**
     * Bare digits of the test account's phone; the API login adds `+55` before them.
     */
    private static final String MARIA = "11987654321";

    /** The step before: the user asks for the SMS with her phone; returns that screen. */
    private Activity requestSms() {
        Activity enviar = start(ActivityEsqueciSenhaEnviarSms.class, new Intent());
        ((EditText) enviar.findViewById(R.id.edt_sms_phone)).setText(MARIA);
        enviar.findViewById(R.id.sms_btn_enviar_codigo).performClick();
        // The click starts a request, and the next screen is started for a result only after the
        // server answers, so the looper is run until that happens.
        idleUntil(() -> shadowOf(enviar).peekNextStartedActivityForResult() != null);
        return enviar;
    }

    private static String pin() {
        // The stub returns the last PIN it generated for this phone.
        return call("GET", "/stub/pin?phone=" + MARIA, null).getAsJsonObject("data").get("pin").getAsString();
    }

    private static void type(Activity pin, String code, String senha) {
        ((EditText) pin.findViewById(R.id.edt_pin_codigo)).setText(code);
        ((EditText) pin.findViewById(R.id.edt_pin_nova_senha)).setText(senha);
    }

    private static boolean logsIn(String password) throws Exception {
        // Answers only whether the server accepts this password, hashed as the app hashes it; the
        // app's own session is left untouched.
        return call("POST", "/api/login", "{\"phone\":\"+55" + MARIA + "\",\"password\":\""
                + HelpfullTools.computeSha256(password) + "\"}").get("ok").getAsBoolean();
    }

    @Test
    public void theSmsPinResetsThePasswordOnTheServer() throws Exception {
        Activity enviar = requestSms();
        ShadowActivity.IntentForResult asked = shadowOf(enviar).getNextStartedActivityForResult();
        // The PIN screen must be started with this request code for the previous screen's result
        // handling to apply.
        assertEquals(978, asked.requestCode);
        final Activity pin = start(ActivityEsqueciSenhaConfirmarPin.class, asked.intent);
        // The screen shows the typed digits formatted with the country code, e.g. `11987654321` is
        // shown as `55(11)98765-4321`.
        assertTrue(texts(pin).contains("55(11)98765-4321"));

        String right = pin();
        // Builds a four-digit code sure to be wrong: the right PIN plus one, wrapped at 10000 and
        // zero-padded, so `0041` becomes `0042` and `9999` becomes `0000`.
        type(pin, String.format("%04d", (Integer.parseInt(right) + 1) % 10000), "nova123");
        pin.findViewById(R.id.btn_pin_confirmar).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Código inválido"));
        // A wrong code leaves the screen open for another try.
        assertFalse(pin.isFinishing());

        type(pin, right, "nova123");
        pin.findViewById(R.id.btn_pin_confirmar).performClick();
        idleUntil(pin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Feeding `RESULT_OK` back to the SMS screen makes it finish too, closing the whole reset
        // flow.
        shadowOf(enviar).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(enviar.isFinishing());

        assertTrue(logsIn("nova123"));
        // After the reset, the old password is rejected.
        assertFalse(logsIn(PASSWORD));
        assertTrue(app().isUserLoggedIn());
        assertEquals("Maria Teste", app().getUser_2().getUsername());
    }

    @Test
    public void theCodeReadFromTheSmsIsCheckedForThePhoneSavedWhenItWasSent() throws Exception {
        // the SMS receiver's intent carries only the code: with no request made here, nothing to finish
        Intent fromSms = new Intent().putExtra("bundle_auto_verify_sms_code", "1234").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The code alone, with no request made earlier on this device, gives the screen nothing to
        // check, so it finishes at once.
        assertTrue(start(ActivityEsqueciSenhaConfirmarPin.class, fromSms).isFinishing());

        requestSms();
        // The same intent is reused with the real PIN, now that a request has saved the phone.
        fromSms.putExtra("bundle_auto_verify_sms_code", pin());
        final Activity pin = start(ActivityEsqueciSenhaConfirmarPin.class, fromSms);
        ((EditText) pin.findViewById(R.id.edt_pin_nova_senha)).setText("outra456");
        // There is no confirm click: with the code taken from the extra, typing the new password
        // is enough for the screen to finish.
        idleUntil(pin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(logsIn("outra456"));
    }
}
