/*
 * Covers the send-code screens. In one test, the PIN of a password reset is read from an SMS
 * broadcast and typed into the next screen by itself. In the other, a malformed phone leaves no
 * "sending code" dialog open. The PIN is read from the server stub, and the broadcast mimics the
 * SMS Retriever result. `assertNoSendingDialog` checks every dialog shown during the test.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsCodeTest extends AppTestBase {

    private static void sendCode(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.edt_sms_phone)).setText(phone);
        screen.findViewById(R.id.sms_btn_enviar_codigo).performClick();
    }

    @Test
    public void theResetCodeSmsIsReadByItself() {
        launch();
        Activity login = start(ActivityLogin.class, new Intent());
        login.findViewById(R.id.bt_activity_login_esqueci_senha).performClick();
        sendCode(follow(), PHONE);
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The screen started by the send is dropped from the queue, so the next `follow` returns
        // the one the SMS broadcast starts.
        shadowOf(app()).clearNextStartedActivities();
        String pin = call("GET", "/stub/pin?phone=11987654321", null).getAsJsonObject("data").get("pin").getAsString();

        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Social Place: seu código é " + pin);
        app().sendBroadcast(sms);
        // Gives the broadcast's handling time to start the PIN screen.
        advance(1500);

        Activity confirm = follow();
        assertTrue(confirm instanceof ActivityEsqueciSenhaConfirmarPin);
        // The code reaches the field after a further delay, so the clock moves on again before
        // reading it.
        advance(1500);
        assertEquals(pin, ((EditText) confirm.findViewById(R.id.edt_pin_codigo)).getText().toString());
    }

    @Test
    public void anInvalidPhoneLeavesNoSendingDialogOpen() {
        sendCode(start(ActivityEsqueciSenhaEnviarSms.class, new Intent()), "(11)9876");
        assertNoSendingDialog();
        // `ActivitySmsEnviar` is opened with a user logged in, as it is after a Facebook sign-up.
        logIn();
        sendCode(start(ActivitySmsEnviar.class, new Intent()), "(11)9876");
        assertNoSendingDialog();
    }

    private static void assertNoSendingDialog() {
        advance(100);
        // The latest dialog must be the invalid-phone error.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Telefone inválido."));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // No dialog that says it is sending a code may still be showing, whatever the order
            // the dialogs were shown in.
            assertFalse(d.isShowing() && texts(d.getWindow().getDecorView()).contains("Enviando código"));
        }
    }
}
