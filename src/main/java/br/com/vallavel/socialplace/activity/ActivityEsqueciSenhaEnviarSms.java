/*
 * Collects a phone number and asks the user service to send a password-reset code by SMS; on
 * success it stores the number and opens the PIN confirmation screen. The send button and the
 * keyboard's done action both call enviar, which checks the length before any request is made. The
 * PIN screen is started with request code 978. When it comes back with RESULT_OK, this screen also
 * returns RESULT_OK and closes, so the caller sees success only after the PIN step. The back
 * button returns RESULT_CANCELED.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

/**
 * Activity destinada para o envio de código de alteração de senha por sms.
 */
public class ActivityEsqueciSenhaEnviarSms extends ActivityBase {

    private Button btnEnviar;
    private TextWatcher phoneMask;
    private EditText edtPhone;
    private View btnVoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueci_senha_enviar);

        btnEnviar = (Button) findViewById(R.id.sms_btn_enviar_codigo);
        edtPhone = (EditText) findViewById(R.id.edt_sms_phone);

        // The mask watcher formats the field as the user types, so the length check in
        // telefoneValido runs on the formatted text.
        phoneMask = Mask.insert("(##)#####-####", edtPhone);
        edtPhone.addTextChangedListener(phoneMask);
        edtPhone.requestFocus();

        btnVoltar = findViewById(R.id.btn_voltar_sms);

        edtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes the done action; any other action returns false so the
                // keyboard's default handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    enviar();
                    return true;
                }
                return false;
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar();
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltar();
            }
        });

    }

    /**
     * Fecha a activity sem recuperar os dados.
     */
    private void voltar() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Envia o código por sms
     */
    private void enviar() {

        if (telefoneValido()) {
            showProgressDialog(true, "Enviando código por SMS...");

            // The country code "55" is prepended to the field's text as it stands, and that same
            // string is sent, saved and passed to the PIN screen.
            final String phone = "55" + edtPhone.getText().toString();

            UserService.esqueciSenhaSms(phone, "", "SEND", new UserService.OnEsqueciSenhaSendSms() {
                                            @Override
                                            public void onSucess(User user) {
                                                showProgressDialog(false, null);
                                                // The number is saved globally before navigating, so
                                                // it is kept even if the PIN screen is left and
                                                // reopened.
                                                SocialPlaceApp.getGlobalContext().saveLastPhoneEsqueciSenha(phone);
                                                Intent goToCheckPin = new Intent(ActivityEsqueciSenhaEnviarSms.this, ActivityEsqueciSenhaConfirmarPin.class);
                                                goToCheckPin.putExtra("bundle_phone", phone);
                                                // Request code 978 must match the check in
                                                // onActivityResult, or a successful PIN step would
                                                // not close this screen.
                                                startActivityForResult(goToCheckPin, 978);
                                            }

                                            @Override
                                            public void onError(String msg) {
                                                showProgressDialog(false, null);
                                                showDialogErro(msg);
                                            }
                                        }

            );
        }
    }

    /**
     * @return retorna se é válido o número de telefone, caso contrário, exibe uma mensagem.
     */
    private boolean telefoneValido() {
        String phone = edtPhone.getText().toString();
        // The threshold of 13 is one character short of the 14-character mask pattern. Anything
        // shorter shows an error dialog, and enviar then sends nothing.
        if ((phone).length() >= 13) {
            return true;
        } else {
            showDialogErro("Telefone inválido.");
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keyboard is shown after a 1000 ms delay on the UI thread, posted again on every
        // resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //mostra soft Keyboard
                SocialUtils.showSoftKeyboard(ActivityEsqueciSenhaEnviarSms.this, edtPhone);
            }
        }, 1000);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancelled PIN screen, leaves this screen open so the user
        // can edit the number and resend.
        if (requestCode == 978 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
