/*
 * Supplies shared behaviour for activities that extend it. Its lifecycle overrides keep
 * runningBackground in step with whether the screen is in the foreground, and register the
 * activity in SocialPlaceApp.currentActivity while it is resumed. It wraps the base context with
 * Calligraphy. It also offers helpers: one lazily built progress dialog that respects the
 * foreground flag, two message dialogs, shortcuts that build explicit intents, toolbar title
 * setup, and checks of the global user's phone validation.
 */
package br.com.vallavel.socialplace.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Classe base para todas outras Activitys do projeto
 */
public class ActivityBase extends AppCompatActivity{

    /**
     * Built on first use by showProgressDialog and then reused for every later show or hide, so at
     * most one progress dialog exists per activity; transient keeps it out of Java serialization.
     */
    private transient MaterialDialog progressDialog;

    /**
     * True between onPause and the next onResume; showProgressDialog reads it so a dialog is never
     * shown on an activity that is not in the foreground.
     */
    public boolean runningBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before publishing this activity as the app-wide current one, so code elsewhere
        // in the app can reach the visible screen.
        runningBackground = false;
        SocialPlaceApp.currentActivity = this;
    }

    @Override
    protected void onPause() {
        // Set before super.onPause and followed by clearing currentActivity, so a paused activity
        // is no longer reachable through SocialPlaceApp.
        runningBackground = true;
        super.onPause();
        SocialPlaceApp.currentActivity = null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // =============================================================================================
    //  MaterialDialog básico
    // =============================================================================================
    private void createProgressDialog()
    {
        // progress(true, 0) makes an indeterminate spinner, and cancelable(false) stops back
        // presses or outside taps from closing it; only dismissProgressDialog or
        // showProgressDialog(false, ...) hides it.
        progressDialog = new MaterialDialog.Builder(this)
                .backgroundColor(getResources().getColor(R.color.white))
                .content("Aguarde...")
                .cancelable(false)
                .progress(true, 0)
                .build();
    }

    public void showProgressDialog()
    {
        showProgressDialog(true, null);
    }

    public void dismissProgressDialog()
    {
        this.showProgressDialog(false, null);
    }

    /**
     * @param isEnable para exibir ou esconder.
     * @param contenMessage, para customizar a mensagem
     */
    public void showProgressDialog(boolean isEnable, String contenMessage)
    {
        // Any exception from building, updating or showing the dialog is printed and reported to
        // Crashlytics instead of reaching the caller.
        try
        {
            if(progressDialog == null)
                createProgressDialog();

            // The content is set on every call, so a custom message from an earlier call does not
            // stick; null or empty falls back to the default waiting text.
            if(!TextUtils.isEmpty(contenMessage))
            {
                progressDialog.setContent(contenMessage);
            }
            else
            {
                progressDialog.setContent("Aguarde...");
            }

            // Showing needs both a request and a foreground activity; otherwise an open dialog is
            // dismissed. For example, showProgressDialog(true, null) after onPause closes the
            // dialog instead of showing it.
            if(isEnable && !runningBackground)
                progressDialog.show();
            else if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void openActivity(Context mContext, Class<?> cls) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, cls);
        startActivity(mIntent);
    }

    public void openActivity(Context mContext, Class<?> cls, int result) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, cls);
        startActivityForResult(mIntent, result);
    }

    /**
     * value must be Serializable; the cast throws ClassCastException otherwise, and nothing here
     * catches it.
     */
    public void openActivity(Context mContext, Class<?> cls, String key, Object value) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, cls);
        mIntent.putExtra(key, (Serializable) value);
        startActivity(mIntent);
    }

    public void openActivity(Context mContext, Class<?> cls, Intent intentParams)
    {
        Intent mNewIntent = new Intent();
        mNewIntent.setClass(mContext, cls);
        // Only the extras of intentParams are copied, not its action, data or flags; a null intent
        // or one without extras launches the target with no extras.
        if (intentParams != null && intentParams.getExtras() != null) {
            mNewIntent.putExtras(intentParams.getExtras());
        }
        startActivity(mNewIntent);
    }

    /**
     * Uses this activity as the context; the request code comes back in onActivityResult.
     */
    public void openActivityForResult(Class<?> cls, int result) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, cls);
        startActivityForResult(mIntent, result);
    }

    public void openActivityForResult(Class<?> cls, String key, Object value, int result) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, cls);
        mIntent.putExtra(key, (Serializable) value);
        startActivityForResult(mIntent, result);
    }

    /**
     * Does nothing when the layout has no R.id.toolbar; when it has one, that toolbar is expected
     * to contain the title_toolbar TextView.
     */
    public void setUpToolBar(String text) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null)
        {
            TextView tv = (TextView) toolbar.findViewById(R.id.title_toolbar);
            tv.setText(text);
            setSupportActionBar(toolbar);
        }
    }


    public void showDialogConfirmation(String message)
    {
        try
        {
            // Null or empty messages show nothing; build or show failures are only sent to
            // Crashlytics.
            if(message != null && !message.isEmpty())
            {
                new MaterialDialog.Builder(this)
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .backgroundColor(getResources().getColor(R.color.white))
                        .title(R.string.app_name)
                        .content(message)
                        .positiveText("OK")
                        .show();
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }


    public void showDialogErro(String message)
    {
        try
        {
            // Same guard as showDialogConfirmation; the dialog differs only in having a fixed
            // title instead of the app name.
            if(message != null && !message.isEmpty())
            {
                new MaterialDialog.Builder(this)
                        .title("Aten\u00e7\u00e3o")
                        .backgroundColor(getResources().getColor(R.color.white))
                        .content(message)
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .positiveText("OK")
                        .show();
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }
    /**
     * @return true se o número do celular do usuario foi validado via SMS
     */
    protected boolean smsValidado() {
        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        // A non-empty default phone counts as validated without looking at the validation record.
        if(user != null && user.getDefault_phone() != null && !user.getDefault_phone().isEmpty())
            return true;

        // Otherwise the record's validated flag decides, but only when it has a non-empty number.
        // For example, an empty default phone with a number on file and the flag false gives
        // false.
        if(user != null && user.getPhone_validation() != null && user.getPhone_validation().getValidation_number() != null && !user.getPhone_validation().getValidation_number().isEmpty())
            return user.getPhone_validation().isValidated_phone();

        return false;
    }

    /**
     * @return o número de telefone do usuario
     */
    protected String getSmsValidationNumber() {

        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        // Checks the validation number before the default phone, the reverse of smsValidado's
        // order; returns null when neither is present.
        if(user != null && user.getPhone_validation() != null && user.getPhone_validation().getValidation_number() != null && !user.getPhone_validation().getValidation_number().isEmpty())
            return user.getPhone_validation().getValidation_number();

        if(user != null && user.getDefault_phone() != null && !user.getDefault_phone().isEmpty())
            return user.getDefault_phone();

        return null;
    }
}
