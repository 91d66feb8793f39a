/*
 * Launch screen that chooses the next screen, copies the launch intent's extras into it, and
 * starts it either at once or after a delay. Deep links in the launch intent and Facebook deferred
 * app links are parsed into an action saved for after login, and a recognised action sets the
 * shared splashOpened flag, which makes the splash skip its delay. Push extras are copied onto the
 * next intent, and a push for a returning user starts that screen at once. Otherwise loadPreLogin
 * shows a cached promo banner and refreshes the cache from the server. Then splashOpened decides
 * between starting immediately and waiting five seconds, after which the flag is set.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.chat.MessageModel;
import br.com.vallavel.socialplace.models.user.DeepLinkOrReferrerInstallActionDoAfterLogin;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.utils.AppSignatureHelper;
import br.com.vallavel.socialplace.utils.SharedPreferencesUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Splash extends AppCompatActivity {

	/**
	 * Delay in milliseconds, applied only while splashOpened is false.
	 */
	private static final int TIME_SPLASH = 5000;
	/**
	 * Built once in onCreate; processBackgroundPushIntent writes extras into it, so it must exist
	 * before that call.
	 */
	Intent it;
	ImageView mImgSplash;
	ImageView mImgSplashPromo;
	ImageView mImgIcon;
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		configFacebookDeepLink();
		configGoogleDeepLinkInstallReferrer();
		progress = findViewById(R.id.meuprogress);

		mImgSplash = (ImageView) findViewById(R.id.splash);
		mImgSplashPromo = (ImageView) findViewById(R.id.splash_banner_promo);
		mImgIcon = (ImageView) findViewById(R.id.iv_icon);

		// The default app shows the splash image and the others show the icon; the progress view
		// is visible in both cases.
		if (SocialPlaceApp.getGlobalContext().isDefaultApp()) {
			mImgIcon.setVisibility(View.GONE);
			mImgSplash.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);

			// A failure to load the drawable is only printed, and the splash continues.
			try {
				mImgSplash.setImageDrawable(getImg());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mImgIcon.setVisibility(View.VISIBLE);
			mImgSplash.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}

		// The tutorial is chosen only for a first-time user of the default app; every other case
		// goes straight to the main screen.
		if (SocialPlaceApp.getGlobalContext().isUserFirstTime() && SocialPlaceApp.getGlobalContext().isDefaultApp()) {
			it = new Intent(Splash.this, TutorialActivity.class);
		} else {
			it = new Intent(Splash.this, ActivityMain.class);
		}
		// Forwards every launch extra so the next screen receives the same payload.
		it.putExtras(getIntent());
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A push for a returning user skips the pre-login load and the delay. A first-time user
		// with a push still takes the normal path below.
		if (processBackgroundPushIntent() && !SocialPlaceApp.getGlobalContext().isUserFirstTime()) {
			startActivity(it);
			finish();
			return;
		}

		loadPreLogin();

		// splashOpened may already be true from an earlier splash or from the launch-intent deep
		// link parsed above. The Facebook callback runs asynchronously, so it may set the flag
		// only after this check has run.
		if (SocialPlaceApp.getGlobalContext().splashOpened) {
			startActivity(it);
			finish();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Set before starting, so a later pass through the splash starts its
						// target without waiting.
						SocialPlaceApp.getGlobalContext().splashOpened = true;
						startActivity(it);
						finish();
					} catch (Exception error) {
						error.printStackTrace();
						Crashlytics.logException(error);
					}
				}
			}, TIME_SPLASH);
		}
	}

	/**
	 * Builds the app's SMS signature through AppSignatureHelper, then logs a Base64 SHA digest of
	 * each signing certificate of the package. Lookup and algorithm failures are ignored.
	 */
	private void getBase64Hash() {

		//Recuperando código atualizado para SMS
		new AppSignatureHelper(this).getAppSignatures();

		//Hash da assinatura do app, usado na configuração do Facebook
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"br.com.vallavel.socialplace",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * The banner comes from the pre-login data cached by an earlier call. The fresh response
	 * fetched here is only saved, so it shows on a later launch, and errors leave the cache
	 * unchanged.
	 */
	private void loadPreLogin() {
		PreLogin preLogin = SocialPlaceApp.getGlobalContext().getPreLogin();

		if(preLogin != null && preLogin.getRestaurant_data() != null && !TextUtils.isEmpty(preLogin.getRestaurant_data().getPrime_banner_image())) {
			RequestOptions options = new RequestOptions().dontAnimate().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);
			// The stored image path is appended to the fixed API base URL and cached on disk at
			// every level.
			Glide.with(Splash.this).load("https://api.sample-host.example:443/" + preLogin.getRestaurant_data().getPrime_banner_image()).apply(options).into(mImgSplashPromo);
		}
		
		UserService.prelogin(new UserService.OnPreLogin() {
			@Override
			public void onSucess(PreLogin preLogin) {
				SocialPlaceApp.getGlobalContext().savePreLogin(preLogin);
			}

			@Override
			public void onError(String message) {

			}
		});
	}

	/**
	 * Only VIEW intents whose data string contains "socialplace" are parsed. An action value of 0
	 * means no action, so nothing is saved and splashOpened is left as it is. Parse errors go to
	 * Crashlytics.
	 */
	private void configGoogleDeepLinkInstallReferrer() {

		Intent appLinkIntent = getIntent();
		String appLinkAction = appLinkIntent.getAction();
		String appLinkData = appLinkIntent.getDataString();

		if (Intent.ACTION_VIEW.equals(appLinkAction) && (appLinkData != null) && (appLinkData.contains("socialplace"))) {
			try {
				DeepLinkOrReferrerInstallActionDoAfterLogin deepLinkOrReferrerInstallActionDoAfterLogin = new DeepLinkOrReferrerInstallActionDoAfterLogin(appLinkData);
				if (deepLinkOrReferrerInstallActionDoAfterLogin.getAction() != 0) {
					SocialPlaceApp.getGlobalContext().splashOpened = true;
					SocialPlaceApp.getGlobalContext().saveDeepLinkOrReferrerInstallActionDoAfterLogin(deepLinkOrReferrerInstallActionDoAfterLogin);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	private Drawable getImg() {
		if (Math.random() < 0.50) return ContextCompat.getDrawable(this, R.drawable.ic_splash_devassa);
		else return ContextCompat.getDrawable(this, R.drawable.ic_splash_devassa);
	}

	/**
	 * Returns the stored counter when it is nonzero, otherwise a random number from 1 to 4, and
	 * advances the counter either way. Example: stored 0 gives a random pick and stores 1; the
	 * next call returns 1 and stores 2.
	 */
	private int pickImg() {
		long order = SharedPreferencesUtil.read(this, "order_of_img_in_splash", "order_of_img_in_splash_key", 0L);
		if (order != 0) {
			incrementImgNumber();
			return (int) order;
		}
		incrementImgNumber();
		return new Random().nextInt(4) + 1;
	}

	/**
	 * Cycles the stored counter 0, 1, 2, 3, 4 and then back to 0.
	 */
	private void incrementImgNumber() {
		long orderOfImgInSplash = SharedPreferencesUtil.read(this, "order_of_img_in_splash", "order_of_img_in_splash_key", 0L);
		if (orderOfImgInSplash >= 4) {
			SharedPreferencesUtil.write(this, "order_of_img_in_splash", "order_of_img_in_splash_key", 0L);
		} else {
			SharedPreferencesUtil.write(this, "order_of_img_in_splash", "order_of_img_in_splash_key", orderOfImgInSplash + 1);
		}
	}

	/*
	 * Copia os dados de push recebidos com o app em background para o intent da próxima tela.
	 * Retorna true quando há um push (promoção, delivery ou chat) a ser tratado.
	 */
	private boolean processBackgroundPushIntent() {

		// Becomes true for any kind of push found, not only promotions.
		boolean pushpromotion = false;
		Intent intent_in_splash = getIntent();
		if (intent_in_splash != null) {

			if (intent_in_splash.hasExtra("pushpromotion_id")) {
				it.putExtra("bundle_push_promotion_id", intent_in_splash.getStringExtra("pushpromotion_id"));
				pushpromotion = true;
			}

			// A delivery push marks the notification and passes on the restaurant and order ids
			// when they are present.
			if (intent_in_splash.hasExtra("type") && intent_in_splash.getStringExtra("type").equalsIgnoreCase("delivery")) {
				it.putExtra("bundle_push_notification", true);
				if (intent_in_splash.hasExtra("restaurant_id")) {
					it.putExtra("bundle_push_place_avaliar", intent_in_splash.getStringExtra("restaurant_id"));
				}
				if (intent_in_splash.hasExtra("order_id")) {
					it.putExtra("bundle_push_delivery_order_id", intent_in_splash.getStringExtra("order_id"));
				}
				pushpromotion = true;
			}

			// Fields whose extras are missing keep their default values; an empty message means
			// the intent is not treated as a chat push.
			MessageModel messageModel = new MessageModel();
			if (intent_in_splash.hasExtra("sender")) {
				messageModel.setSender(intent_in_splash.getStringExtra("sender"));
			}
			if (intent_in_splash.hasExtra("created")) {
				messageModel.setCreated(intent_in_splash.getStringExtra("created"));
			}
			if (intent_in_splash.hasExtra("sender_id")) {
				messageModel.setSender_id(intent_in_splash.getStringExtra("sender_id"));
			}
			if (intent_in_splash.hasExtra("chat_id")) {
				messageModel.setChat_id(intent_in_splash.getStringExtra("chat_id"));
			}
			if (intent_in_splash.hasExtra("message")) {
				messageModel.setMessage(intent_in_splash.getStringExtra("message"));
			}
			if (intent_in_splash.hasExtra("_id")) {
				messageModel.set_id(intent_in_splash.getStringExtra("_id"));
			}
			if (intent_in_splash.hasExtra("photo")) {
				messageModel.setPhoto(intent_in_splash.getStringExtra("photo"));
			}

			// Mensagem de chat: abre o chat quando a lista de chats não tratou a mensagem
			if (!TextUtils.isEmpty(messageModel.getMessage()) && !SocialPlaceApp.getGlobalContext().updateListOfChats(messageModel)) {
				it.putExtra("fromNotification", true);
				it.putExtra("bundle_chat", messageModel);
				pushpromotion = true;
			}
		}

		return pushpromotion;
	}

	/**
	 * The SDK is initialised before the fetch. The callback gets null when there is no deferred
	 * link, and then it only logs.
	 */
	private void configFacebookDeepLink() {
		FacebookSdk.sdkInitialize(getApplicationContext());

		AppLinkData.fetchDeferredAppLinkData(SocialPlaceApp.getGlobalContext(), new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				try {
					if (appLinkData == null) {
						Log.v("SPLACE", "fetchDeferredAppLinkData null appLinkData");
						return;
					} else {
						Log.v("SPLACE", "fetchDeferredAppLinkData: " + appLinkData.getTargetUri().toString());
					}

					// Uses the same rules as the launch-intent path: the URI must contain
					// "socialplace", and action 0 saves nothing.
					if (appLinkData != null && appLinkData.getTargetUri() != null && appLinkData.getTargetUri().toString() != null && appLinkData.getTargetUri().toString().contains("socialplace")) {
						DeepLinkOrReferrerInstallActionDoAfterLogin deepLinkOrReferrerInstallActionDoAfterLogin = new DeepLinkOrReferrerInstallActionDoAfterLogin(appLinkData.getTargetUri().toString());
						if (deepLinkOrReferrerInstallActionDoAfterLogin.getAction() != 0) {
							SocialPlaceApp.getGlobalContext().splashOpened = true;
							SocialPlaceApp.getGlobalContext().saveDeepLinkOrReferrerInstallActionDoAfterLogin(deepLinkOrReferrerInstallActionDoAfterLogin);
						}
					}

				} catch (Exception error) {
					error.printStackTrace();
				}

			}
		});
	}

}
