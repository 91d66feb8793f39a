/*
 * Finishes a password reset that started with an SMS: the user types or receives the 4-character
 * PIN and types a new password of at least 6 characters, the server checks the PIN, and the user
 * it returns supplies the token that authorizes saving the password. onCreate and onNewIntent both
 * go through onCreateOrNewIntent, which keeps the phone and any auto-read code in fields, and
 * onResume later uses that code. The validando flag stops a second check from starting while one
 * runs, and lastTimeStamp paces the resends.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

/**
 * Password reset after the SMS: the PIN is validated, the new password saved with the returned
 * user's token, and that user stored; RESULT_OK only then. The phone comes from "bundle_phone" or,
 * on the auto-read path, from the one saved when the SMS was sent.
 */
public class ActivityEsqueciSenhaConfirmarPin extends ActivityBase {

    /**
     * Resends are refused until this much time has passed since the screen opened or since the
     * last successful send.
     */
    private static final long DELAY_MS = 1000 * 30; // 30 seconds.
    public static final String BUNDLE_AUTO_VERIFY_SMS_CODE = "bundle_auto_verify_sms_code";
    public static final String BUNDLE_PHONE = "bundle_phone";

    /**
     * Start of the resend wait; it is set in onCreate, so even the first resend is held back for
     * the full delay.
     */
    private long lastTimeStamp = 0;
    /**
     * True from the start of a PIN check until its last callback, so neither a tap nor an
     * auto-read code can start a second check.
     */
    private boolean validando = false;

    /**
     * Auto-read code waiting for onResume; it is cleared once it has been put into the PIN field.
     */
    String codeAutoVerifySms = null;
    String phone = null;

    TextView tvDigite;
    EditText edtCodigo;
    EditText edtSenha;
    Button btnConfirmar;
    Button btnReenviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueci_senha_confirmar_pin);
        setUpToolBar("Nova senha");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvDigite = (TextView) findViewById(R.id.tv_pin_digite_codigo);
        edtCodigo = (EditText) findViewById(R.id.edt_pin_codigo);
        edtSenha = (EditText) findViewById(R.id.edt_pin_nova_senha);
        btnConfirmar = (Button) findViewById(R.id.btn_pin_confirmar);
        btnReenviar = (Button) findViewById(R.id.btn_pin_reenviar);

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar();
            }
        });

        btnReenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reenviar();
            }
        });

        lastTimeStamp = System.currentTimeMillis();
        onCreateOrNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onCreateOrNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new intent with a code replaces the pending one; the phone is kept unless the intent
     * brings one.
     */
    public void onCreateOrNewIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(BUNDLE_AUTO_VERIFY_SMS_CODE))
                codeAutoVerifySms = intent.getStringExtra(BUNDLE_AUTO_VERIFY_SMS_CODE);
            if (intent.hasExtra(BUNDLE_PHONE))
                phone = intent.getStringExtra(BUNDLE_PHONE);
        }

        if (phone == null)
            phone = SocialPlaceApp.getGlobalContext().getLastPhoneEsqueciSenha();

        // Without any phone there is no reset request to finish on this device.
        if (phone == null) {
            Toast.makeText(this, "Informe seu telefone para receber o código.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        tvDigite.setText(getString(R.string.esqueci_senha_pin_info, phone));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same one-second settle as ActivitySmsConfirmar. An auto-read code fills the PIN and is
        // checked at once when the new password is already typed; otherwise the password field
        // gets the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a code of exactly 4 characters is used. It is cleared before use, so a
                // later resume does not apply it again.
                if (!validando && codeAutoVerifySms != null && codeAutoVerifySms.length() == 4) {
                    edtCodigo.setText(codeAutoVerifySms);
                    codeAutoVerifySms = null;
                    if (edtSenha.getText().length() >= 6)
                        confirmar();
                    else
                        SocialUtils.showSoftKeyboard(ActivityEsqueciSenhaConfirmarPin.this, edtSenha);
                } else {
                    // Focus stays on the PIN field until it holds 4 characters, then moves to the
                    // password.
                    SocialUtils.showSoftKeyboard(ActivityEsqueciSenhaConfirmarPin.this, edtCodigo.getText().length() < 4 ? edtCodigo : edtSenha);
                }
            }
        }, 1000);
    }

    private void confirmar() {
        if (validando)
            return;

        final String code = edtCodigo.getText().toString();
        final String senha = edtSenha.getText().toString();

        // Same password rule as the sign-up screen.
        if (code.length() < 4) {
            showDialogErro("O código deve conter 4 caracteres");
        } else if (senha.length() < 6) {
            showDialogErro("A senha deve ter no mínimo 6 caracteres");
        } else {
            validarCodigo(code, senha);
        }
    }

    private void validarCodigo(String code, final String senha) {
        // Cleared in each of the three callbacks below, so checking is possible again after any
        // outcome.
        validando = true;
        showProgressDialog(true, "Validando código...");

        // VALIDATE checks the PIN for this phone; on success the server returns the user whose
        // token the next request needs.
        UserService.esqueciSenhaSms(phone, code, "VALIDATE", new UserService.OnEsqueciSenhaSendSms() {
            @Override
            public void onSucess(final User user) {
                // The dialog stays open and only its text changes between the two requests.
                showProgressDialog(true, "Salvando nova senha...");

                // The plain password goes in; putEditUserEsqueciSenha sends its SHA-256.
                CadastroModel cadastroModel = new CadastroModel();
                cadastroModel.setPassword(senha);

                WebServiceInterface.putEditUserEsqueciSenha(ActivityEsqueciSenhaConfirmarPin.this, cadastroModel, user.getToken(), new WebServiceInterface.OnPutEditUserEsqueciSenha() {
                    @Override
                    public void onSuccess(JsonObject json) {
                        validando = false;
                        showProgressDialog(false, null);

                        // The user is stored only after the password was saved, so a failed save
                        // does not reach this call.
                        SocialPlaceApp.getGlobalContext().updateUser(user);

                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String erro) {
                        validando = false;
                        showProgressDialog(false, null);
                        showDialogErro(erro);
                    }
                });
            }

            @Override
            public void onError(String erro) {
                validando = false;
                showProgressDialog(false, null);
                showDialogErro(erro);
            }
        });
    }

    /**
     * Sends the code again, at most once every 30 seconds.
     */
    private void reenviar() {
        // Example: a tap 12 s after the last send gives diff 12000, so the toast says 18 seconds.
        // toSeconds truncates, so 17500 ms left shows 17. A diff of zero or less, as when the
        // clock was set back, lets the resend through.
        long diff = System.currentTimeMillis() - lastTimeStamp;

        if (diff < DELAY_MS && diff > 0) {
            Toast.makeText(this, "Aguarde " + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(DELAY_MS - diff)) + " segundos para reenviar.", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog(true, "Reenviando código por SMS...");
        // SEND asks for a new code, so no code is passed.
        UserService.esqueciSenhaSms(phone, "", "SEND", new UserService.OnEsqueciSenhaSendSms() {
            @Override
            public void onSucess(User u) {
                // The wait restarts only on success, so a failed send can be tried again at once.
                lastTimeStamp = System.currentTimeMillis();
                showProgressDialog(false, null);
                showDialogConfirmation("Um novo código foi enviado para " + phone);
            }

            @Override
            public void onError(String erro) {
                showProgressDialog(false, null);
                showDialogErro(erro);
            }
        });
    }
}
