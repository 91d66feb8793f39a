/*
 * Base for the app's support fragments. On attach it keeps the host activity both as the fragments
 * callback interface and as a FragmentActivity. On create it matches the shared action bar to
 * showActionBar and then marks the fragment as shown. The progress, confirmation and
 * activity-launch helpers forward to the host cast as ActivityBase and swallow any exception, so
 * they only have an effect when the host extends ActivityBase. isShowFragment is true from
 * onCreate until onDestroyView.
 */
package br.com.vallavel.socialplace.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceInterface;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class FragmentBase extends Fragment {

    protected SocialPlaceInterface.FragmentsInterface fragmentCallback;
    protected ActionBar actionBar;
    protected FragmentActivity mActivity;

    public boolean isShowFragment = false;

    /**
     * Subclasses set this to false before onCreate runs, or before calling reloadActionBar again,
     * to have the bar hidden; true keeps it visible.
     */
    public boolean showActionBar = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the host does not implement FragmentsInterface or
        // is not a FragmentActivity.
        fragmentCallback = (SocialPlaceInterface.FragmentsInterface) activity;
        mActivity = (FragmentActivity) activity;
    }

    public FragmentActivity myGetActivity() {
        return mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadActionBar();
        isShowFragment = true;
    }

    protected abstract void setUpActionBar();

    /**
     * Takes the static bar held by ActivityMain the first time, then shows or hides it to match
     * showActionBar. Animation is turned off so the change is immediate, and a null bar is left
     * alone.
     */
    protected void reloadActionBar() {
        if (actionBar == null)
            actionBar = ActivityMain.actionBar;
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false);
            if (showActionBar && !actionBar.isShowing()) {
                actionBar.show();
            }
            if (!showActionBar && actionBar.isShowing()) {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShowFragment = false;
    }

    public ActivityBase getBaseActivity() {
        // Throws ClassCastException when the host is not an ActivityBase; the helpers below catch
        // that and do nothing.
        return ((ActivityBase) myGetActivity());
    }


    public void showProgressDialog(boolean isVisible, String message) {
        try {
            getBaseActivity().showProgressDialog(isVisible, message);
        } catch (Exception ex) {

        }
    }

    public void openActivity(Class<?> activityClass, String extra_key, Object extra_value) {

        try {
            getBaseActivity().openActivity(myGetActivity(), activityClass, extra_key, extra_value);
        } catch (Exception ex) {

        }

    }
    /**
     * Default returns false; subclasses override it.
     */
    public boolean onBackPressedFragment(){
        return false;
    }

    public void showDialogConfirmation(String msg) {

        try {
            // A null or empty message shows no dialog.
            if (msg != null && !msg.isEmpty()) {
                getBaseActivity().showDialogConfirmation(msg);
            }
        } catch (Exception ex) {

        }
    }

    public void openActivity(Class<?> activityClass) {
        try {
            getBaseActivity().openActivity(myGetActivity(), activityClass);
        } catch (Exception ex) {

        }
    }

    public void openActivityForResult(Class<?> activityClass, int requestCode) {
        try {
            getBaseActivity().openActivityForResult(activityClass, requestCode);
        } catch (Exception ex) {

        }
    }

    public void openActivityForResult(Class<?> activityClass, String extra_key, Object extra_value, int requestCode) {
        try {
            getBaseActivity().openActivityForResult(activityClass, extra_key, extra_value, requestCode);
        } catch (Exception ex) {

        }
    }

    /**
     * Empty by default; subclasses override it to show their own dialog.
     */
    protected void showDialogNoInternet() {
    }

    protected void showDialogErro(String msg) {

        try {
            if (msg != null && !msg.isEmpty()) {
                // Builds the error dialog directly with a fixed title and a single OK button. If
                // the fragment is detached, getActivity or getResources fails and the exception is
                // swallowed.
                new MaterialDialog.Builder(getActivity())
                        .backgroundColor(getResources().getColor(R.color.white))
                        .title("Ops")
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .content(msg)
                        .positiveText("OK")
                        .show();
            }
        } catch (Exception ex) {

        }
    }
}
