/*
 * Runs the sign-in screen: phone and password login, Facebook login, and links to registration and
 * password recovery, all ending in an SMS phone check before the screen closes with RESULT_OK.
 * Each successful server login stores the user through SocialPlaceApp.updateUser, then
 * smsValidado() chooses between logar(), which finishes with RESULT_OK, and an SMS step. The SMS
 * step is enviar(), which opens ActivitySmsConfirmar, or ActivitySmsEnviar for Facebook,
 * registration and recovery flows. Results from registration, recovery and SMS confirmation come
 * back through onActivityResult, which also forwards every result to the Facebook callback
 * manager.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONObject;

public class ActivityLogin extends ActivityBase {

	private CallbackManager callbackManager;
	private LoginButton loginButton;


	/**
	 * Static, so it is shared by every instance; the only write in this class is the reset to null
	 * in onResume.
	 */
	static public String facebookToken;
	
	private EditText  et_phone, et_password;
	public static final String BUNDLE_ESQUECI_SENHA_USUARIO = "bundle_esqueci_senha_usuario";
	public static final String BUNDLE_ESQUECI_SENHA_PIN = "bundle__esqueci_senha_pin";
	/**
	 * Extra read from the registration result to get the phone that still needs SMS validation.
	 */
	public static final String BUNDLE_ESQUECI_SENHA_PHONE = "bundle_phone";
	public static final int REQUEST_ESQUECI_SENHA = 978;
	private Button bt_entrar, bt_cadastrar;
	private View btesqueciSenha;
	private View btnVoltar;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		SocialPlaceApp.getGlobalContext().initSmsReceiver();
		
		// finish() inside logar() does not return from onCreate, so the views below are still set
		// up even when the screen is already closing.
		if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
			
			if (smsValidado()) {
				logar();
			} else 
				enviar(getSmsValidationNumber());
			
			
		} 


		et_phone = (EditText) findViewById(R.id.et_activity_login_phone);





		
		// The mask shapes the input as "(##)#####-####", so an 11-digit number becomes 14
		// characters and a 10-digit one becomes 13; verifyInputs and telefoneValido compare
		// against that masked length.
		et_phone.addTextChangedListener(Mask.insert("(##)#####-####", et_phone));
		
		
		et_password = (EditText) findViewById(R.id.et_activity_login_password);
		et_password.setHint("Senha");
		
		bt_entrar = (Button) findViewById(R.id.bt_activity_login_entrar);
		btesqueciSenha = findViewById(R.id.bt_activity_login_esqueci_senha);
		bt_cadastrar = (Button) findViewById(R.id.bt_activity_login_cadastrar);
		
		bt_entrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(verifyInputs()){
					sendLogin();
				}else{
					Toast.makeText(ActivityLogin.this, getString(R.string.verifique_os_campos), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btesqueciSenha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The result returns under REQUEST_ESQUECI_SENHA and is handled in
				// onActivityResult.
				startActivityForResult(new Intent(ActivityLogin.this, ActivityEsqueciSenhaEnviarSms.class),REQUEST_ESQUECI_SENHA);
				
			}
		});
		bt_cadastrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				openActivity(ActivityLogin.this, ActivityCadastro.class, ActivityCadastro.REQUEST_CADASTRO);
			}
		});


		loginButton = (LoginButton) findViewById(R.id.login_facebook_button);
		// Only the public profile is requested, with no email, which is why onLoginWithFacebook
		// builds an email from the Facebook id.
		loginButton.setReadPermissions(Arrays.asList("public_profile"));
		// This manager only fires the callback below if onActivityResult forwards results to it.
		callbackManager = CallbackManager.Factory.create();

		// Register a callback to respond to the user
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// After the SDK login succeeds, a Graph "me" request fetches the profile and hands
				// the JSON to onLoginWithFacebook on completion.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						Log.v("LoginActivity", response.toString());
						onLoginWithFacebook(object);
					}
				});

				Bundle parameters = new Bundle();
				// picture.type(large) makes the response carry picture.data.url, which is read as
				// the photo later.
				parameters.putString("fields", "id,name,gender,birthday,cover,picture.type(large)");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				Crashlytics.logException(exception);
				// Passes an empty message; the user sees the generic failure toast and the
				// Facebook session is logged out.
				onLoginFacebookError("");
			}
		});

		btnVoltar = findViewById(R.id.btn_voltar);
		btnVoltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	/**
	 * Reports success to the caller, then closes; every completed login path ends here.
	 */
	private void logar() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		facebookToken = null;
		
		
		// Re-checked on each resume so that returning to this screen with a logged-in,
		// SMS-validated user closes it at once.
		if (SocialPlaceApp.getGlobalContext().isUserLoggedIn() && smsValidado()) {
			
			logar();
			
		}
	}

	private void onLoginWithFacebook(JSONObject object) {
		try {
			showProgressDialog(true, "Concluindo Login...");
			String fbName = "";
			String fbId = "";
			String email = "";
			if (object.has("name")) {
				try {
					fbName = object.getString("name");
				}catch (Exception e){
					Crashlytics.logException(e);
				}
			}

			if (object.has("id")) {
				try {
					fbId = object.getString("id");
					email = fbId + "@facebook.com";
				}catch (Exception e){
					Crashlytics.logException(e);
				}
			}
			else {
				Crashlytics.logException(new SocialPlaceException("Facebook nao retornou id do usuario"));
				onLoginFacebookError("");
				return;
			}


			String cover = "";
			if (object.has("cover")) {
				try {
					cover = object.getJSONObject("cover").getString("source");
				}catch (Exception e){
					Crashlytics.logException(e);
				}
			}

			String photo = "";

			if (object.has("picture")) {
				try {
					photo = object.getJSONObject("picture").getJSONObject("data").getString("url");
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}

			if(TextUtils.isEmpty(email) && !TextUtils.isEmpty(email)){
				onLoginFacebookError("");
				return;
			}

			// Final copies let the anonymous callback below capture these values.
			final String id = fbId;
			final String name = fbName;
			final String email_ = email;
			final String cover_ = cover;
			final String photo_ = photo;

			// Logs in with the synthesized email and the Facebook id, with no phone or password.
			WebServiceInterface.postLogin(this, null, email, null,
					2, fbId,
					new WebServiceInterface.OnPostLogin() {

				@Override
				public void onSucess(JsonObject response) {
					try {
						// Status 206 leads to creating the account from the Facebook data; 200
						// carries the user in "data"; any other status is treated as a failure.
						if (response.has("status") && response.get("status").getAsInt() == 206) {
							sendCadastro(id, name, email_);
						} else if (response.has("status") && response.get("status").getAsInt() == 200) {
							User user = SocialUtils.jsonToObject(response.get("data").toString(), User.class);
							// The Facebook cover and photo overwrite the server's values before
							// the user is stored.
							user.setCover(cover_);
							user.setPhoto(photo_);
							SocialPlaceApp.getGlobalContext().updateUser(user);
							showProgressDialog(false, null);

							if (smsValidado()) {
								logar();
							} else
								openActivity(ActivityLogin.this, ActivitySmsEnviar.class);

							// In the SMS branch nothing has called setResult, so the caller
							// receives RESULT_CANCELED when this screen closes.
							finish();
						} else {
							onLoginFacebookError("");
						}

					} catch (Exception e) {
						// Any parse failure, such as a missing "data" field, ends as a Facebook
						// failure, which also logs out of Facebook.
						e.printStackTrace();
						onLoginFacebookError("");
						Crashlytics.logException(e);
					}
				}

				@Override
				public void onError(String error) {
					showProgressDialog(false, null);
					onLoginFacebookError(error);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			onLoginFacebookError("");
			return;
		}
	}


	/**
	 * Closes the progress dialog, logs out of Facebook so the button can start a fresh login, and
	 * shows a generic failure toast.
	 */
	private void onLoginFacebookError(String erro){
		showProgressDialog(false, null);

		// Guarded so that a failed logout still lets the toast appear.
		try {
			LoginManager.getInstance().logOut();
		}catch (Exception e){
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		Toast.makeText(ActivityLogin.this, "Falha ao realizar o login :(", Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ActivityCadastro.REQUEST_CADASTRO){
			if (resultCode == Activity.RESULT_OK) {
				if (smsValidado()) {
					logar();
				} else {
					// The phone is prefixed with "55" before sending, the same way sendLogin does
					// it.
					if (data!= null && data.hasExtra(BUNDLE_ESQUECI_SENHA_PHONE))
						enviar("55" + data.getStringExtra(BUNDLE_ESQUECI_SENHA_PHONE));
				}
			}
		}

		if (requestCode == REQUEST_ESQUECI_SENHA){

			if (resultCode == Activity.RESULT_OK) {

				if (smsValidado()) {
					logar();
				} else
					openActivity(ActivityLogin.this, ActivitySmsEnviar.class);
				
				finish();
			}
		}

		// A RESULT_OK that still fails smsValidado() leaves this screen open.
		if (requestCode == ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS) {
			if (resultCode == Activity.RESULT_OK && smsValidado()) {
				logar();
			}

		}
		// Forwarded for every request code, not only Facebook's, so the SDK can pick out its own
		// result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Fails on an empty phone, a masked phone under 13 characters, or an empty password. For
	 * example "(11)8765-4321" (13) passes and "(11)8765-432" (12) fails.
	 */
	private boolean verifyInputs() {
		boolean retorno = true;
		
		if(SocialUtils.isEmptyEdit(et_phone) || et_phone.getText().length() < 13)
			retorno = false;
		else if(SocialUtils.isEmptyEdit(et_password))
			retorno = false;
		
		return retorno;
	}
	
	private void sendLogin(){
		showProgressDialog(true,getString(R.string.entrando));
		WebServiceInterface.postLogin(this, et_phone.getText().toString(), null, et_password.getText().toString(), 
				2, null, new WebServiceInterface.OnPostLogin() {
					
					@Override
					public void onSucess(JsonObject json) {
						showProgressDialog(false,null);
						try {
							// If "data" is missing, get() yields null and toString() throws, which
							// lands in the catch and shows the retry toast.
							User user = SocialUtils.jsonToObject(json.get("data").toString(), User.class);
							
							SocialPlaceApp.getGlobalContext().updateUser(user);
							
							if (smsValidado()) {
								logar();
							} else  
								enviar("55" + et_phone.getText().toString());
							
							
						}catch (Exception e) {
							Toast.makeText(ActivityLogin.this, "Falha ao tentar entrar :(\nPor favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onError(String error) {
						
						showProgressDialog(false,null);
						showDialogErro(error);
					}
				});
		
	}
	
	
	/**
	 * Registers a new account from the Facebook data. On success it takes the same route as a
	 * Facebook login: it finishes, or opens ActivitySmsEnviar and then closes.
	 */
	private void sendCadastro(String idFacebook, String fbName, String email) {
		showProgressDialog(true, "Cadastrando...");
		
		WebServiceInterface.postCreateUser(this, createCadastroModel(idFacebook, fbName ,email), new WebServiceInterface.OnPostCreateUser() {

			@Override
			public void onSucess(JsonObject response) {

				showProgressDialog(false,null);
				
				if (smsValidado()) {
					logar();
				} else 
					openActivity(ActivityLogin.this, ActivitySmsEnviar.class);
				
				
				finish();
				
			}
			
			@Override
			public void onError(String error) {

				showProgressDialog(false, null);
				showDialogErro(error);
				// Shows the server error dialog and then also the generic toast, logging out of
				// Facebook.
				onLoginFacebookError(error);
			}
		});
	}
	
	private CadastroModel createCadastroModel(String idFacebook, String fbName ,String email){
		
		CadastroModel mCadastroModel = new CadastroModel();
		
		mCadastroModel.setUsername(fbName);

		if(email == null)
			email = String.format("%s@facebook.com", idFacebook);

		mCadastroModel.setEmail(email);
		mCadastroModel.setSocial_id(idFacebook);
		// Builds the photo URL from the Facebook id rather than from the picture URL in the Graph
		// response.
		mCadastroModel.setPhoto(String.format("http://graph.facebook.com/%s/picture?type=large", idFacebook));

		return mCadastroModel;
	}
	
	/**
	 * Shows the progress dialog before validating, so telefoneValido must close it when it rejects
	 * the number.
	 */
	private void enviar(String phone) {
		showProgressDialog(true,"Enviando código por SMS...");
		
		if (telefoneValido(phone)) {
			
			UserService.sendSms(ActivityLogin.this, phone, new UserService.OnSmsSend() {
				
				@Override
				public void onSucess(SmsDataResponseUserInside dataUser) {
					
					showProgressDialog(false,null);
					
					// Only an SMS status of "MESSAGE_SENT", compared ignoring case, counts as
					// sent. The validation data, without its user part, is then stored on the
					// current user before the confirmation screen opens.
					if (dataUser != null && dataUser.getInfobip_return() != null && dataUser.getInfobip_return().getSmsStatus().equalsIgnoreCase("MESSAGE_SENT")) {
						
						User userSocialPlace = SocialPlaceApp.getGlobalContext().getUser_2();
						userSocialPlace.setPhone_validation(dataUser.cloneDataWithoutUser());

						SocialPlaceApp.getGlobalContext().updateUser(userSocialPlace);

						startActivityForResult(new Intent(ActivityLogin.this, ActivitySmsConfirmar.class), ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS);
					}
					else {
						showDialogErro(getResources().getString(R.string.msg_erro_sms_send));
					}
				}
				
				@Override
				public void onError(String message) {

					// When the server reports that this phone is already linked to another
					// account, the local session is logged out before the error is shown.
					if (message.equalsIgnoreCase("Este telefone já está vinculado a uma conta no app.")) {
						SocialPlaceApp.getGlobalContext().doLogout();
					}

					showProgressDialog(false,null);
					showDialogErro(message);
				}
			});
		}
	}
	
	/**
	 * Returns false and shows an error only for a non-null phone under 13 characters; a prefixed
	 * masked number such as "55(11)8765-4321" (15) passes.
	 */
	private boolean telefoneValido(String phone) {
		
		if (phone != null && phone.length() < 13) {
			showProgressDialog(false,null);
			showDialogErro("Telefone inválido.");
			return false;
		}
		return true;
	}
}
