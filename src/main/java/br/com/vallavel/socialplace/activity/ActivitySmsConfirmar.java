/*
 * Screen where the user enters the SMS code sent to their phone; the code is either typed or
 * received in the launching intent for automatic validation. onCreateOrNewIntent runs both on
 * creation and on a new intent, reading the code extra and wiring the views. onResume waits one
 * second, then validates an auto code or opens the keyboard. A valid code stores the updated user
 * in the app's global context and finishes with RESULT_OK. Resending is limited to once every 30
 * seconds, counted from opening the screen or from the last successful resend.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.SmsDataResponse;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.TimeUnit;

public class ActivitySmsConfirmar extends ActivityBase {

    private static final long DELAY_MS = 1000 * 30; // 30 seconds.
    public static final String BUNDLE_AUTO_VERIFY_SMS_CODE = "bundle_auto_verify_sms_code";

    /**
     * Start of the current wait; set when the screen is created and after each successful resend,
     * so the first resend is also blocked for 30 seconds.
     */
    private long lastTimeStamp = 0;

    /**
     * Code delivered through the intent for automatic validation; cleared once used so that a
     * later resume does not submit it again.
     */
    String codeAutoVerifySms = null;


    TextView tvDigite;
    EditText edtCodigo;
    Button btnConfirmar;
    Button btnReenviar;
    View btnVoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_confirmar);
        onCreateOrNewIntent(getIntent());

        lastTimeStamp = System.currentTimeMillis();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onCreateOrNewIntent(intent);
    }

    /**
     * True while a validation request is in flight; keeps onResume from starting a second
     * validation of the auto code.
     */
    private boolean validando = false;

    /**
     * Sends the code to the service behind a progress dialog. Success requires both a validated
     * phone and a non-empty validation number. The returned user then gets the validation data and
     * that number as default phone before it replaces the global user. Exceptions in either
     * callback are logged to Crashlytics instead of crashing.
     */
    private void validarCodigo(String code) {

        validando = true;

        showProgressDialog(true, "Validando código...");

        UserService.smsPinValidation(ActivitySmsConfirmar.this, code, new UserService.OnSmsSend() {
            @Override
            public void onSucess(SmsDataResponseUserInside smsDataResponse) {
                validando = false;
                try {
                    showProgressDialog(false, null);
                    if (smsDataResponse.isValidated_phone() && smsDataResponse.getValidation_number() != null && !smsDataResponse.getValidation_number().isEmpty()) {

                        User user = smsDataResponse.getUser_data();

                        user.setPhone_validation(smsDataResponse.cloneDataWithoutUser());
                        user.setDefault_phone(smsDataResponse.getValidation_number());

                        SocialPlaceApp.getGlobalContext().updateUser(user);

                        ActivitySmsConfirmar.this.setResult(RESULT_OK);
                        ActivitySmsConfirmar.this.finish();

                    } else {

                        showDialogErro("Não foi possível verificar o código.");

                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onError(String erro) {
                try {
                    validando = false;

                    showProgressDialog(false, null);

                    showDialogErro(erro);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The one-second delay runs on each resume. An auto code is used only if it has exactly 4
        // characters and no validation is running; otherwise the keyboard is shown for typing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!validando && codeAutoVerifySms != null && codeAutoVerifySms.length() == 4) {
                    edtCodigo.setText(codeAutoVerifySms);
                    validarCodigo(codeAutoVerifySms);
                    codeAutoVerifySms = null;

                } else {

                    SocialUtils.showSoftKeyboard(ActivitySmsConfirmar.this, edtCodigo);

                }

            }
        }, 1000);

    }

    /**
     * Can run more than once for the same activity; a new intent without the extra keeps any
     * earlier code.
     */
    public void onCreateOrNewIntent(Intent intent) {

        if (intent != null) {
            if (intent.hasExtra(BUNDLE_AUTO_VERIFY_SMS_CODE)) {

                codeAutoVerifySms = intent.getStringExtra(BUNDLE_AUTO_VERIFY_SMS_CODE);

            }
        }


        tvDigite = (TextView) findViewById(R.id.tv_sms_digite_codigo);
        btnConfirmar = (Button) findViewById(R.id.sms_btn_enviar_codigo);
        edtCodigo = (EditText) findViewById(R.id.edt_sms_enviar_codigo);
        btnReenviar = (Button) findViewById(R.id.sms_btn_reenviar_codigo);

        // SMS data is read once here from the stored user, and the resend button keeps using this
        // snapshot.
        final SmsDataResponse dadosSms = SocialPlaceApp.getGlobalContext().getUser_2().getPhone_validation();

        // Shows the destination number when the SMS data has it; otherwise the message is
        // formatted with an empty string.
        if (dadosSms.getInfobip_return() != null && dadosSms.getInfobip_return().getTo() != null) {
            tvDigite.setText(getResources().getString(R.string.sms_digite_o_codigo_info, dadosSms.getInfobip_return().getTo()));
        } else {
            tvDigite.setText(getResources().getString(R.string.sms_digite_o_codigo_info, ""));
        }

        btnVoltar = findViewById(R.id.btn_voltar_sms);


        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than 4 characters is rejected locally; 4 or more characters are sent as
                // typed.
                if (edtCodigo.getText().toString().length() < 4) {
                    showDialogErro("O código deve conter 4 caracteres");
                } else {
                    validarCodigo(edtCodigo.getText().toString());
                }
            }
        });

        btnReenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long diff = System.currentTimeMillis() - lastTimeStamp;


                // Example: a click 12 000 ms after lastTimeStamp makes the toast say to wait
                // toSeconds(18 000) = 18 seconds, with the seconds truncated. A diff of zero or
                // less, as when the clock moved back, skips the wait.
                if (diff < DELAY_MS && diff > 0) {

                    Toast.makeText(ActivitySmsConfirmar.this, "Aguarde " + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(DELAY_MS - diff)) + " segundos para reenviar.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Resending needs the destination number from the stored SMS data.
                if (dadosSms.getInfobip_return() == null) {
                    showDialogErro("Não foi possível reenviar o código.");
                    return;
                }

                showProgressDialog(true, "Reenviando código por SMS...");
                UserService.resendSms(ActivitySmsConfirmar.this, dadosSms.getInfobip_return().getTo(), new UserService.OnSmsSend() {
                    @Override
                    public void onSucess(SmsDataResponseUserInside smsDataResponse) {
                        // Only a successful resend restarts the 30-second wait; after a failed one
                        // the user can retry at once.
                        lastTimeStamp = System.currentTimeMillis();
                        showProgressDialog(false, null);
                        showDialogConfirmation("Um novo código foi enviado para " + smsDataResponse.getInfobip_return().getTo());
                    }

                    @Override
                    public void onError(String erro) {
                        showProgressDialog(false, null);
                        showDialogErro(erro);
                    }
                });

            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

}
