/*
 * Collects a phone number, asks the server to text a verification code to it, and once the server
 * reports the message as sent, stores the returned phone-validation data on the saved user and
 * opens the confirmation screen for a result. The keyboard's Done action and the send button both
 * call enviar, which checks the length, shows a progress dialog and hides it in both service
 * callbacks. When the confirmation screen returns RESULT_OK and smsValidado agrees, the main
 * screen opens. The back button logs out of the app and of Facebook, then returns to the login
 * screen.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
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
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentMapaPlaces;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.facebook.login.LoginManager;

public class ActivitySmsEnviar extends ActivityBase {

	/**
	 * Request code given to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CONFIRMAR_SMS = 901;

	private EditText edtPhone;
	private TextWatcher phoneMask;
	private Button btnEnviar;
	private View btnVoltar;

	/* Methods */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sms_enviar);

		btnEnviar = (Button) findViewById(R.id.sms_btn_enviar_codigo);
		edtPhone = (EditText) findViewById(R.id.edt_sms_phone);

		phoneMask = Mask.insert("(##)#####-####", edtPhone);

		edtPhone.addTextChangedListener(phoneMask);
		edtPhone.requestFocus();

		btnVoltar = findViewById(R.id.btn_voltar_sms);

		edtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the Done action so the keyboard does not also run its
				// default handling; any other action returns false and falls through.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					enviar();
					return true;
				}else{
					return false;
				}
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
			public void onClick(View v) {
				voltar();
			}
		});
	}

	/**
	 * Clears the app session and the Facebook session, and resets the map's first-zoom flag so the
	 * map zooms again on its next load, before replacing this screen with login.
	 */
	private void voltar() {
		SocialPlaceApp.getGlobalContext().doLogout();
		LoginManager.getInstance().logOut();
		FragmentMapaPlaces.isFirstZoom = true;
		finish();
		startActivity(new Intent(this, ActivityLogin.class));
	}

	private void enviar() {

		// An invalid number stops here; telefoneValido has already shown the error dialog.
		if(telefoneValido()) {
			showProgressDialog(true, "Enviando código por SMS...");

			// The country code 55 is prefixed to the field text exactly as it stands, with any
			// mask characters left in.
			UserService.sendSms(ActivitySmsEnviar.this, "55" + edtPhone.getText().toString(), new UserService.OnSmsSend() {
				@Override
				public void onSucess(SmsDataResponseUserInside data) {

					showProgressDialog(false, null);

					// Only a status equal to MESSAGE_SENT, ignoring case, counts as success; null
					// data or a null return object shows the generic send-error message.
					if(data != null && data.getInfobip_return() != null && data.getInfobip_return().getSmsStatus().equalsIgnoreCase("MESSAGE_SENT")) {

						// The user is updated and saved before the confirmation screen starts, so
						// that screen can read the new validation data.
						User user = SocialPlaceApp.getGlobalContext().getUser_2();
						user.setPhone_validation(data.cloneDataWithoutUser());
						SocialPlaceApp.getGlobalContext().updateUser(user);

						startActivityForResult(new Intent(ActivitySmsEnviar.this, ActivitySmsConfirmar.class), REQUEST_CONFIRMAR_SMS);

					}else{
						showDialogErro(getResources().getString(R.string.msg_erro_sms_send));
					}

				}

				@Override
				public void onError(String message) {
					showProgressDialog(false, null);
					showDialogErro(message);
				}
			});

		}

	}

	/**
	 * Counts the characters in the field as displayed, including any the mask inserted; fewer than
	 * 13 is rejected with a dialog.
	 */
	private boolean telefoneValido() {

		if(edtPhone.getText().toString().length() < 13) {
			showDialogErro("Telefone inválido.");
			return false;
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the keyboard one second after each resume, posted through a Handler on the main
		// thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				SocialUtils.showSoftKeyboard(ActivitySmsEnviar.this, edtPhone);
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result, such as a cancel, leaves the user on this screen to send again.
		if(requestCode == REQUEST_CONFIRMAR_SMS && resultCode == Activity.RESULT_OK) {
			if(smsValidado()) {
				startActivity(new Intent(ActivitySmsEnviar.this, ActivityMain.class));
			}
		}
	}

}
