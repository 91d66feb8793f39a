/*
 * Shows a pushed promotion as a borderless dialog with a transparent background, whose body is
 * built from the promotion when the dialog is created. Only promotions with push type "in_app" get
 * the in-app layout, which has up to two labeled buttons and an optional image loaded by Glide.
 * Each button click runs that button's action and then dismisses the dialog. The promotion is
 * written to the saved state and read back in onCreateDialog, so it survives recreation.
 */
package br.com.vallavel.socialplace.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.model.Promotion;
import br.com.vallavel.socialplace.services.model.PromotionButton;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

/**
 * Dialog for a pushed promotion. setPromotion must be called before the dialog is created; the
 * view only reads the promotion at that point, and a recreated dialog reads the saved one.
 */
public class FragmentDialogSocialPlacePush extends DialogFragment {

    private Promotion promotion;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated by the system, e.g. after a rotation, gets its promotion back.
        if (savedInstanceState != null) {
            promotion = (Promotion) savedInstanceState.getSerializable("promotion");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(initView());

        Dialog dlg = builder.create();
        // Removes the title bar so only the custom view appears. The decor view and the window
        // both get transparent backgrounds so the layout's own shape shows, and the
        // DialogAnimation style sets the enter and exit animations.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(0));
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dlg;
    }

    private View initView() {
        // Push type is compared ignoring case, so "IN_APP" also qualifies. Any other type, or no
        // promotion, returns null and the builder gets no custom view.
        if (promotion != null && promotion.getPush_type() != null && promotion.getPush_type().equalsIgnoreCase("in_app")) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_push_in_app, null);
            Button buttonOne = (Button) view.findViewById(R.id.btn_push_one);
            Button buttonTwo = (Button) view.findViewById(R.id.btn_push_two);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_push);

            // Button two and the image are set up only inside this check. When button one is
            // missing or disabled, the inflated layout is returned with none of its controls
            // filled in.
            if (promotion.getButton_1() != null && promotion.getButton_1().isEnabled()) {
                // An enabled button one with empty text is not made visible and gets no click
                // handler.
                if (!TextUtils.isEmpty(promotion.getButton_1().getText())) {
                    buttonOne.setVisibility(View.VISIBLE);
                    buttonOne.setText(promotion.getButton_1().getText());
                    buttonOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            proccessButton(promotion.getButton_1());
                            dismiss();
                        }
                    });
                }
                // Button two needs only non-empty text; its enabled flag is not checked.
                if (promotion.getButton_2() != null && !TextUtils.isEmpty(promotion.getButton_2().getText())) {
                    buttonTwo.setVisibility(View.VISIBLE);
                    buttonTwo.setText(promotion.getButton_2().getText());
                    buttonTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            proccessButton(promotion.getButton_2());
                            dismiss();
                        }
                    });
                }


                if (!TextUtils.isEmpty(promotion.getIn_app_notification_image())) {
                    // The image field is a relative path appended to a fixed API base. Glide is
                    // given the application context, so the load is not bound to this dialog's
                    // lifecycle.
                    Glide.with(SocialPlaceApp.getGlobalContext()).load("https://api.delivery.example:443/" + promotion.getIn_app_notification_image()).into(imageView);
                }
            }
            return view;
        }
        return null;
    }

    /**
     * Only the "deep_link" action with a non-empty link does anything: it fires an ACTION_VIEW
     * intent for the link. A failure, such as no app handling the URI, is logged to Crashlytics
     * instead of crashing. Other actions are ignored.
     */
    private void proccessButton(PromotionButton button) {
        if (!TextUtils.isEmpty(button.getAction())
                && button.getAction().equals("deep_link")
                && !TextUtils.isEmpty(button.getLink())) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(button.getLink())));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Promotion has to be Serializable for this call; this is the value onCreateDialog reads
        // back after recreation.
        outState.putSerializable("promotion", promotion);
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }
}
