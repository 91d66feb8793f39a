/*
 * Lets the user pick how an order at a place will be handled: delivery (case 2), scheduled
 * delivery (case 3) or an in-house tab (case 4). It also shows the pop-ups around that choice and
 * keeps the result in the inherited currentCase field. chooseCase is the entry point: it first
 * offers to discard an order held for another place, then either restores a saved choice,
 * auto-selects the only mode the place offers, or opens a chooser whose texts come from a prelogin
 * request. Every path ends by calling the caller's OnCaseChoosedListener, or else by stopping
 * quietly when the user declines a prompt. verificarOutrosPedidos does a similar other-place check
 * before an item is added.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

public class FragmentBaseEscolherTipoDoPedido extends FragmentBaseCarrinho {

    /**
     * Chooser layout, inflated again each time the chooser opens; its three rows and texts are
     * reached through this view.
     */
    private View mDialogChooseCase;
    /**
     * The delivery, tab and booking rows start hidden. Each is shown only when the place supports
     * that mode, so the chooser lists only the options the place has.
     */
    private View llDelivery;
    private View llComanda;
    private View llBooking;
    /**
     * Place being handled, set by chooseCase or verificarOutrosPedidos. The dialog callbacks read
     * it later, so it must stay set until the user answers.
     */
    private PlaceModel place;
    /**
     * Shared by the chooser and the first-time pop-up. verificaPopupPrimeiraVezSelecaoAutomatica
     * reassigns it to its own layout's title view.
     */
    private TextView tvTitle;
    protected int atendeBairro;
    /**
     * When true, titles say "Promoção" instead of "Pedido", and descriptions use the voucher
     * wording. It is also part of the key for the "don't show again" preference.
     */
    protected boolean isPromoGuide;

    /**
     * True only when all of these hold: a place is set, the delivery user has a stored place, that
     * user's order list is non-empty, and the stored place id differs from this place's id. For
     * example, with 2 items stored for another place it returns true. With an empty list, or a
     * null list, it returns false.
     */
    private boolean haveOrderInOtherPlace() {
        return place != null && SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null &&
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder() != null &&
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().size() > 0 &&
                !SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(place.get_id());
    }

    /**
     * Stores the place, the mode flag and the snackbar host before anything else, because the
     * nested callbacks and showSnack read these fields rather than the arguments.
     */
    protected void chooseCase(PlaceModel place, boolean isPromoGuide, final CoordinatorLayout coordinatorLayout, final OnCaseChoosedListener mListener) {
        this.isPromoGuide = isPromoGuide;
        this.place = place;
        this.coordinatorLayout = coordinatorLayout;
        // verifica se o usuário já possuí pedidos
        if (haveOrderInOtherPlace()) {
            // Asks whether to drop the order held for another place. Only "Sim" continues the
            // flow; "Não" closes the dialog and the listener is never called.
            new MaterialDialog.Builder(myGetActivity())
                    .content(myGetActivity().getResources().getString(R.string.msg_erro_existe_pedido))
                    .backgroundColor(getResources().getColor(R.color.white))
                    .titleColor(getResources().getColor(R.color.blue_default))
                    .positiveText("Sim")
                    .negativeText("Não")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Clears the stored delivery data and resets currentCase to 1, so the
                            // switch below treats this as a fresh choice. Then it calls
                            // showCarrinhoIfNeed before the mode selection starts.
                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                            currentCase = 1;

                            showCarrinhoIfNeed();

                            chooseCaseDeliveryComandaBooking(mListener);
                        }
                    })
                    .show();
            // Returns here so the selection runs only from the positive callback, not right away.
            return;
        }

        chooseCaseDeliveryComandaBooking(mListener);
    }

    /**
     * Decides the order mode for the current place and calls mListener once currentCase holds it.
     * A saved choice for the same place wins. Otherwise cases 0 and 1 auto-select the single mode
     * the place offers, or open the chooser.
     */
    private void chooseCaseDeliveryComandaBooking(final OnCaseChoosedListener mListener) {
        // With no place there is nothing to choose; requestSuicide is called on the fragment
        // callback and the listener is never called.
        if (place == null) {
            fragmentCallback.requestSuicide();
            return;
        }

        // Restores an earlier choice only if all of these hold: a choice was made (non-zero), the
        // order has not been requested yet, and it belongs to this same place. For example, a
        // saved 3 for this place skips the chooser and goes straight to case 3.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() != 0
                && !SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested()
                && SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null
                && place.get_id().equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id())) {
            currentCase = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose();
        }

        // 2: delivery, 3: agendamento, 4: comanda fácil
        switch (currentCase) {
            // 0 and 1 both mean no mode chosen yet; 1 is also what the other-place prompts set
            // after clearing.
            case 0:
            case 1:
                // local possuí só delivery
                if (place.isDelivery() && !place.isComanda_facil() && !place.isDelivery_agenda()) {
                    // Each of these three checks needs exactly one of the three flags to be true.
                    // A place with two or more modes, or with none, falls through to the chooser.
                    // The first-time pop-up runs before the choice is saved and the listener is
                    // notified.
                    verificaPopupPrimeiraVezSelecaoAutomatica(2, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            currentCase = 2;
                            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                            mListener.onCaseChoosed();
                        }
                    });
                    return;
                }

                // local possuí só comanda_facil
                if ((place.isComanda_facil() && !place.isDelivery()) && !place.isDelivery_agenda()) {
                    verificaPopupPrimeiraVezSelecaoAutomatica(4, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            // A tab-only place still needs a tab number, so an empty or missing
                            // one opens the input dialog instead of finishing here.
                            if (SocialPlaceApp.getGlobalContext().getComanda() == null || SocialPlaceApp.getGlobalContext().getComanda().isEmpty()) {
                                showDialogComandaFacil(mListener);
                                return;
                            }

                            currentCase = 4;
                            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                            mListener.onCaseChoosed();
                        }
                    });
                    return;
                }

                // local possuí só agendamento de delivery
                if ((place.isDelivery_agenda() && !place.isDelivery()) && !place.isComanda_facil()) {
                    verificaPopupPrimeiraVezSelecaoAutomatica(3, new OnPopupFirstTimeDone() {
                        @Override
                        public void onPopupFirstTimeDone() {
                            currentCase = 3;
                            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                            mListener.onCaseChoosed();
                        }
                    });
                    return;
                }

                // caso contrário mostra o popup de escolha do tipo do pedido
                mDialogChooseCase = myGetActivity().getLayoutInflater().inflate(R.layout.dialog_choose_case_delivery_comanda, null);
                llDelivery = mDialogChooseCase.findViewById(R.id.llChoseCaseDelivery);
                llComanda = mDialogChooseCase.findViewById(R.id.llChoseCaseComanda);
                llBooking = mDialogChooseCase.findViewById(R.id.llChoseCaseBooking);
                tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_choose_case_title_popup);
                // The title is set here for the chooser. The tvTitle field is later reassigned by
                // the first-time pop-up, which is why the callbacks below look up their own local
                // title views.
                if (isPromoGuide) tvTitle.setText("Qual é o tipo da promoção?");
                else tvTitle.setText("Qual é o tipo do pedido?");
                // Rows are hidden first and revealed in the prelogin callback, so a mode the place
                // lacks never appears. If the place has none of the three modes, the dialog opens
                // with only its title.
                llDelivery.setVisibility(View.GONE);
                llComanda.setVisibility(View.GONE);
                llBooking.setVisibility(View.GONE);

                // The dialog is built now but shown only inside the prelogin callback, so nothing
                // is displayed until that request answers, either way.
                final Dialog dialogChooseCase = new MaterialDialog.Builder(myGetActivity())
                        .backgroundColor(getResources().getColor(R.color.white))
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .customView(mDialogChooseCase, false)
                        .build();

                // Both callbacks fill the same three rows. onError uses only the built-in texts,
                // while onSucess can pass server text into the descriptions.
                UserService.prelogin(new UserService.OnPreLogin() {
                    @Override
                    public void onError(String msgError) {
                        // The booking row (case 3) closes the chooser with a direct dismiss rather
                        // than dismissChooseCase.
                        if (place.isDelivery_agenda()) {
                            TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_booking_title);
                            TextView tvDesc = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_booking_desc);
                            tvTitle.setText(Html.fromHtml(getCaseTitle(3, isPromoGuide)));
                            tvDesc.setText(Html.fromHtml(getCaseDescription(3, isPromoGuide, null)));
                            llBooking.setVisibility(View.VISIBLE);
                            llBooking.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    currentCase = 3;
                                    mListener.onCaseChoosed();
                                    dialogChooseCase.dismiss();
                                }
                            });
                        }

                        if (place.isDelivery()) {
                            TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_delivery_title);
                            TextView tvDesc = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_delivery_description);
                            tvTitle.setText(Html.fromHtml(getCaseTitle(2, isPromoGuide)));
                            tvDesc.setText(Html.fromHtml(getCaseDescription(2, isPromoGuide, null)));
                            llDelivery.setVisibility(View.VISIBLE);
                            llDelivery.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An open place goes straight to delivery. When closed, a
                                    // place that also schedules deliveries is offered booking
                                    // instead, and a place that does not still proceeds with
                                    // delivery.
                                    if (place.isAberto()) {
                                        currentCase = 2;
                                        mListener.onCaseChoosed();
                                        dismissChooseCase(dialogChooseCase);
                                    } else {
                                        if (place.isDelivery_agenda()) {
                                            new MaterialDialog.Builder(myGetActivity())
                                                    .title("Delivery Indisponível Agora")
                                                    .content("O local encontra-se indisponível para pedidos delivery no momento. Você quer agendar a entrega do seu pedido?")
                                                    .backgroundColor(getResources().getColor(R.color.white))
                                                    .titleColor(getResources().getColor(R.color.blue_default))
                                                    .positiveText("Sim")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            currentCase = 3;
                                                            mListener.onCaseChoosed();
                                                            dismissChooseCase(dialogChooseCase);
                                                        }
                                                    })
                                                    .negativeText("Não")
                                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            // Declining the booking offer closes the chooser
                                                            // without choosing a mode and without calling the
                                                            // listener.
                                                            dismissChooseCase(dialogChooseCase);
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            currentCase = 2;
                                            mListener.onCaseChoosed();
                                            dismissChooseCase(dialogChooseCase);
                                        }

                                    }
                                }
                            });
                        }

                        if (place.isComanda_facil()) {
                            TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_comanda_title);
                            TextView tvDesc = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_comanda_desc);
                            tvTitle.setText(Html.fromHtml(getCaseTitle(4, isPromoGuide)));
                            tvDesc.setText(Html.fromHtml(getCaseDescription(4, isPromoGuide, null)));
                            llComanda.setVisibility(View.VISIBLE);
                            llComanda.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tab question is shown first and the chooser is closed
                                    // afterwards; the chosen case is set later, from that
                                    // question's answers.
                                    perguntarSeTemComanda(mListener);
                                    dismissChooseCase(dialogChooseCase);
                                }
                            });
                        }

                        // Shown only after the rows for the place's modes have been revealed and
                        // wired.
                        dialogChooseCase.show();
                    }

                    @Override
                    public void onSucess(PreLogin preLogin) {

                        // Server text is optional: a null text block, or the value "#", leaves
                        // prime_text_android null, so getCaseDescription uses its built-in
                        // sentence. popup_delivery_3 feeds booking, popup_delivery_1 feeds
                        // delivery and popup_delivery_2 feeds the tab row.
                        if (place.isDelivery_agenda()) {
                            String prime_text_android = null;
                            if (preLogin.getRestaurant_data().getPrime_text_android() != null)
                                if (!preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_3().equals("#"))
                                    prime_text_android = preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_3();

                            TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_booking_title);
                            TextView tvDesc = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_booking_desc);
                            tvTitle.setText(Html.fromHtml(getCaseTitle(3, isPromoGuide)));
                            // Passing a non-null server text replaces the default sentence for
                            // non-promo mode. In promo mode the voucher text still takes over (see
                            // getCaseDescription).
                            tvDesc.setText(Html.fromHtml(getCaseDescription(3, isPromoGuide, prime_text_android)));
                            llBooking.setVisibility(View.VISIBLE);
                            llBooking.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    currentCase = 3;
                                    mListener.onCaseChoosed();
                                    dialogChooseCase.dismiss();
                                }
                            });
                        }

                        if (place.isDelivery()) {
                            String prime_text_android = null;
                            if (preLogin.getRestaurant_data().getPrime_text_android() != null)
                                if (!preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_1().equals("#"))
                                    prime_text_android = preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_1();


                            TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_delivery_title);
                            TextView tvDesc = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_delivery_description);
                            tvTitle.setText(Html.fromHtml(getCaseTitle(2, isPromoGuide)));
                            tvDesc.setText(Html.fromHtml(getCaseDescription(2, isPromoGuide, prime_text_android)));
                            llDelivery.setVisibility(View.VISIBLE);
                            // Same open/closed handling as the error path: a closed place with
                            // scheduling offers case 3, and a closed place without it still takes
                            // case 2.
                            llDelivery.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (place.isAberto()) {
                                        currentCase = 2;
                                        mListener.onCaseChoosed();
                                        dismissChooseCase(dialogChooseCase);
                                    } else {
                                        if (place.isDelivery_agenda()) {
                                            new MaterialDialog.Builder(myGetActivity())
                                                    .title("Delivery Indisponível Agora")
                                                    .content("O local encontra-se indisponível para pedidos delivery no momento. Você quer agendar a entrega do seu pedido?")
                                                    .backgroundColor(getResources().getColor(R.color.white))
                                                    .titleColor(getResources().getColor(R.color.blue_default))
                                                    .positiveText("Sim")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            currentCase = 3;
                                                            mListener.onCaseChoosed();
                                                            dismissChooseCase(dialogChooseCase);
                                                        }
                                                    })
                                                    .negativeText("Não")
                                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                            dismissChooseCase(dialogChooseCase);
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            currentCase = 2;
                                            mListener.onCaseChoosed();
                                            dismissChooseCase(dialogChooseCase);
                                        }
                                    }
                                }
                            });
                        }


                        if (place.isComanda_facil()) {
                            String prime_text_android = null;
                            if (preLogin.getRestaurant_data().getPrime_text_android() != null)
                                if (!preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_2().equals("#"))
                                    prime_text_android = preLogin.getRestaurant_data().getPrime_text_android().getPopup_delivery_2();


                            TextView tvTitle = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_comanda_title);
                            TextView tvDesc = (TextView) mDialogChooseCase.findViewById(R.id.tv_popup_promoguide_comanda_desc);
                            tvTitle.setText(Html.fromHtml(getCaseTitle(4, isPromoGuide)));
                            tvDesc.setText(Html.fromHtml(getCaseDescription(4, isPromoGuide, prime_text_android)));
                            llComanda.setVisibility(View.VISIBLE);
                            llComanda.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    perguntarSeTemComanda(mListener);
                                    dismissChooseCase(dialogChooseCase);
                                }
                            });
                        }
                        // Same ending as onError: the dialog appears once the relevant rows are
                        // ready.
                        dialogChooseCase.show();
                    }
                });
                break;
            // A restored or preset delivery or booking needs no further input, so the listener is
            // called at once.
            case 2:
                mListener.onCaseChoosed();
                break;
            case 3:
                mListener.onCaseChoosed();
                break;
            case 4:

                // Tab mode needs a stored tab string. Null or empty opens the input dialog, which
                // sets currentCase and notifies the listener itself.
                if (SocialPlaceApp.getGlobalContext().getComanda() == null || SocialPlaceApp.getGlobalContext().getComanda().isEmpty()) {
                    showDialogComandaFacil(mListener);
                    return;
                }

                mListener.onCaseChoosed();
                break;
        }
    }

    /**
     * Closes the chooser only if it is still showing. Any exception from dismiss is printed and
     * logged to Crashlytics instead of being thrown to the click handler.
     */
    private void dismissChooseCase(Dialog dialogChooseCase) {
        if (dialogChooseCase != null && dialogChooseCase.isShowing())
            try {
                dialogChooseCase.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

    }

    /**
     * Called once currentCase holds the chosen mode. Every call site sets the field, or keeps a
     * restored value, before calling it.
     */
    public interface OnCaseChoosedListener {
        void onCaseChoosed();
    }

    /**
     * Mirrors the first-time pop-up's checkbox. It is reset on each pop-up and read when the
     * pop-up is dismissed.
     */
    boolean checkBoxDontShowAgainPopupFirstTime = false;
    private View dialogCustomView;
    private TextView tvDesc;
    private ImageView ivIcone;
    private View btnOk;

    /**
     * Shows an explanation of the auto-selected mode, unless the user opted out for this case and
     * mode flag. mPopupCallback runs right away when skipped, or when OK is pressed.
     */
    protected void verificaPopupPrimeiraVezSelecaoAutomatica(final int mCurrentCase, final OnPopupFirstTimeDone mPopupCallback) {
        // The opt-out is stored per pair of (case, isPromoGuide), so skipping it for delivery
        // orders does not skip it for delivery promotions.
        if (SocialPlaceApp.getGlobalContext().isChooseCaseAutoSelectionDontShowAgain(mCurrentCase, isPromoGuide)) {
            mPopupCallback.onPopupFirstTimeDone();
            return;
        }

        // Reset so a tick left from an earlier pop-up is not saved for this one.
        checkBoxDontShowAgainPopupFirstTime = false;

        // These views are kept in fields because the prelogin callbacks below fill them after this
        // method returns.
        dialogCustomView = myGetActivity().getLayoutInflater().inflate(R.layout.dialog_info_promoguide_dont_show_again, null);
        ivIcone = (ImageView) dialogCustomView.findViewById(R.id.iv_popup_promoguide);
        tvDesc = (TextView) dialogCustomView.findViewById(R.id.tv_popup_promoguide);
        tvTitle = (TextView) dialogCustomView.findViewById(R.id.tv_popup_promoguide_title);
        AppCompatCheckBox cb = (AppCompatCheckBox) dialogCustomView.findViewById(R.id.cb_dsa);
        btnOk = dialogCustomView.findViewById(R.id.btn_continuar);

        // Only records the state; the preference is written when the pop-up is dismissed.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkBoxDontShowAgainPopupFirstTime = isChecked;
            }
        });

        // Both branches build the same dialog. The success branch can swap the description for
        // server text.
        UserService.prelogin(new UserService.OnPreLogin() {
            @Override
            public void onSucess(final PreLogin preLogin) {
                String title = getCaseTitle(mCurrentCase, isPromoGuide);
                String desc = getCaseDescription(mCurrentCase, isPromoGuide, null);

                // Here the server text replaces the whole description even in promo mode, unlike
                // the chooser. agenda_delivery_1 goes with case 2, _2 with case 4 and _3 with case
                // 3. A value of "#" keeps the built-in text.
                if (preLogin.getRestaurant_data().getPrime_text_android() != null) {

                    if (mCurrentCase == 2) {
                        if (!preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_1().equals("#")) {
                            desc = preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_1();
                        }
                    }

                    if (mCurrentCase == 4) {
                        if (!preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_2().equals("#")) {
                            desc = preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_2();
                        }
                    }

                    if (mCurrentCase == 3) {
                        if (!preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_3().equals("#")) {
                            desc = preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_3();
                        }
                    }
                }

                tvTitle.setText(Html.fromHtml(title));
                tvDesc.setText(Html.fromHtml(desc));

                // Icon by case: 2 gets the delivery icon, 4 or 5 the tab icon, 3 the clock icon.
                // Any other case keeps the layout's default image.
                if (mCurrentCase == 2)
                    ivIcone.setImageResource(R.drawable.ic_new_delivery);

                if (mCurrentCase == 4 || mCurrentCase == 5)
                    ivIcone.setImageResource(R.drawable.ic_new_comanda_facil);

                if (mCurrentCase == 3)
                    ivIcone.setImageResource(R.drawable.baseline_access_time_black_48);

                // Cancelable by back press or an outside touch. Those close the pop-up and still
                // save a ticked checkbox, but they do not call mPopupCallback, so the flow stops
                // there.
                final Dialog mDialog = new MaterialDialog.Builder(myGetActivity())
                        .customView(dialogCustomView, false)
                        .backgroundColor(getResources().getColor(R.color.white))
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .autoDismiss(true)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Only a ticked box is saved, so unticking never clears an earlier
                                // opt-out from here.
                                if (checkBoxDontShowAgainPopupFirstTime)
                                    SocialPlaceApp.getGlobalContext().saveChooseCaseAutoSelectionDontShowAgain(checkBoxDontShowAgainPopupFirstTime, mCurrentCase, isPromoGuide);
                            }
                        })
                        .show();

                // The listener is attached after show because mDialog only exists once the builder
                // has shown it.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mDialog != null && mDialog.isShowing())
                                mDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // Runs even if dismiss threw; the empty catch discards that exception so
                        // the flow continues.
                        mPopupCallback.onPopupFirstTimeDone();
                    }
                });
            }

            @Override
            public void onError(String msgError) {
                // Without the prelogin data only the built-in title and description are used; the
                // rest matches the success branch.
                String title = getCaseTitle(mCurrentCase, isPromoGuide);
                String desc = getCaseDescription(mCurrentCase, isPromoGuide, null);

                tvTitle.setText(Html.fromHtml(title));
                tvDesc.setText(Html.fromHtml(desc));

                if (mCurrentCase == 2)
                    ivIcone.setImageResource(R.drawable.ic_new_delivery);

                if (mCurrentCase == 4 || mCurrentCase == 5)
                    ivIcone.setImageResource(R.drawable.ic_new_comanda_facil);

                if (mCurrentCase == 3)
                    ivIcone.setImageResource(R.drawable.baseline_access_time_black_48);

                final Dialog mDialog = new MaterialDialog.Builder(myGetActivity())
                        .customView(dialogCustomView, false)
                        .backgroundColor(getResources().getColor(R.color.white))
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .autoDismiss(true)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (checkBoxDontShowAgainPopupFirstTime)
                                    SocialPlaceApp.getGlobalContext().saveChooseCaseAutoSelectionDontShowAgain(checkBoxDontShowAgainPopupFirstTime, mCurrentCase, isPromoGuide);
                            }
                        })
                        .show();

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mDialog != null && mDialog.isShowing())
                                mDialog.dismiss();
                        } catch (Exception e) {
                        }
                        mPopupCallback.onPopupFirstTimeDone();
                    }
                });
            }
        });
    }

    /**
     * Called when the first-time pop-up is skipped, or closed with its OK button.
     */
    public interface OnPopupFirstTimeDone {
        void onPopupFirstTimeDone();
    }

    /**
     * "Sim" leads to the tab number input. "Não" picks case 4 with tab "0", meaning no tab number,
     * and notifies at once.
     */
    private void perguntarSeTemComanda(final OnCaseChoosedListener mListener) {
        new MaterialDialog.Builder(myGetActivity())
                .content("Você está em alguma mesa ou tem alguma comanda?")
                .backgroundColor(getResources().getColor(R.color.white))
                .titleColor(getResources().getColor(R.color.blue_default))
                .positiveText("Sim")
                .negativeText("Não")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        showDialogComandaFacil(mListener);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // Here saveDelivery is called without the case argument, while the
                        // number-confirm path passes currentCase.
                        currentCase = 4;
                        SocialPlaceApp.getGlobalContext().setComanda("0");
                        SocialPlaceApp.getGlobalContext().saveDelivery();
                        mListener.onCaseChoosed();
                    }
                })
                .show();
    }

    /**
     * The dialog is shown first, because getCustomView is read only after show, to reach its
     * fields. It ends in case 4 either with "0" through the no-tab button, or with the typed
     * number after confirmation.
     */
    private void showDialogComandaFacil(final OnCaseChoosedListener mListener) {
        final MaterialDialog mDialogComandaFacil = new MaterialDialog.Builder(myGetActivity())
                .customView(R.layout.custom_comanda_facil, false)
                .backgroundColor(getResources().getColor(R.color.white))
                .titleColorRes(R.color.blue_default)
                .show();

        View view = mDialogComandaFacil.getCustomView();

        final EditText comanda = (EditText) view.findViewById(R.id.ed_comanda_facil);
        // Forces the soft keyboard open whenever the number field gains focus. The requestFocus
        // below triggers this as the dialog opens.
        comanda.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isShow) {
                if (isShow) {
                    mDialogComandaFacil.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        comanda.setFocusable(true);
        comanda.requestFocus();

        Button bt = (Button) view.findViewById(R.id.bt_sem_informde_comanda_facil);
        Button btConfirme = (Button) view.findViewById(R.id.bt_confirme_comanda_facil);

        ImageView mIvInfoComandaFacil = (ImageView) view.findViewById(R.id.iv_comanda_facil_info);

        TextView tvTitle = (TextView) view.findViewById(R.id.nome_comanda);
        tvTitle.setText(Html.fromHtml(getCaseTitle(4, isPromoGuide)));

        mIvInfoComandaFacil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(myGetActivity(), getString(R.string.qual_eh_minha_comanda), Toast.LENGTH_SHORT).show();
            }
        });

        // The no-tab button uses the same result as answering "Não": tab "0", case 4, listener
        // notified.
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogComandaFacil.dismiss();
                currentCase = 4;
                SocialPlaceApp.getGlobalContext().setComanda("0");
                SocialPlaceApp.getGlobalContext().saveDelivery();
                mListener.onCaseChoosed();
            }
        });
        btConfirme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field keeps the dialog open and shows a hint. Any non-empty text,
                // including spaces, is accepted as given.
                if (!TextUtils.isEmpty(comanda.getText().toString())) {
                    mDialogComandaFacil.dismiss();
                    currentCase = 4;
                    SocialPlaceApp.getGlobalContext().setComanda(comanda.getText().toString());
                    SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                    mListener.onCaseChoosed();

                } else {
                    showSnack("Informe o número da Comanda");
                }


            }
        });
    }

    /**
     * Snackbar host passed to chooseCase; null makes showSnack fall back to a Toast.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * showKO becomes true only after the snackbar was shown. A missing host, or an exception while
     * building or showing it, leads to a long Toast with the same message instead.
     */
    private void showSnack(String msg) {
        boolean showKO = false;
        if (coordinatorLayout != null) {
            try {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT);
                View rootView = snackbar.getView();
                rootView.setBackgroundResource(R.color.blue_default_dark);
                snackbar.show();
                showKO = true;
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        if (!showKO)
            Toast.makeText(myGetActivity(), msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Checks before adding the item at position. Case 5 as the saved choice goes straight to
     * onAbrirTemporizador. A stored place different from this one needs confirmation. Otherwise
     * the item may be added. The place argument must be non-null whenever a stored place exists,
     * since its id is compared.
     */
    public void verificarOutrosPedidos(final int position, PlaceModel place, final CallbackVerificarOutrosPedidos callbackVerificarOutrosPedidos) {
        this.place = place;
        // This check comes before any place comparison, so with a saved 5 no other-place prompt is
        // shown.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 5) {
            callbackVerificarOutrosPedidos.onAbrirTemporizador();

        } else {

            // Unlike haveOrderInOtherPlace, this does not look at the order list. A stored place
            // with a different id triggers the prompt even when no orders are held.
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null
                    && !place.get_id().equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id())) {
                new MaterialDialog.Builder(myGetActivity())
                        .content(myGetActivity().getResources().getString(R.string.msg_erro_existe_pedido))
                        .backgroundColor(getResources().getColor(R.color.white))
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .positiveText("Sim")
                        .negativeText("Não")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Accepting clears the stored delivery, resets currentCase to 1
                                // and then allows the addition. "Não" does nothing, so neither
                                // callback method is called.
                                super.onPositive(dialog);
                                SocialPlaceApp.getGlobalContext().cleanDelivery();
                                currentCase = 1;
                                showCarrinhoIfNeed();
                                callbackVerificarOutrosPedidos.onNovoItemPodeSerAdicionado(position);
                            }
                        })
                        .show();
            } else {
                // No stored place, or the same place: the item can be added without asking.
                callbackVerificarOutrosPedidos.onNovoItemPodeSerAdicionado(position);
            }
        }
    }

    /**
     * Builds a singular or plural message. For example, 1 gives "Quantidade máxima 1 unidade", and
     * 3 gives "Quantidade máxima 3 unidades". Zero or negative values also use the singular, since
     * only values above 1 switch to "unidades". Toast failures are logged instead of thrown.
     */
    public static void makeToastQntLimit(Context mContext, int qnt_max) {

        String msg_qnt = " unidade";
        if (qnt_max > 1) msg_qnt = " unidades";

        try {
            Toast.makeText(mContext, "Quantidade máxima " + String.valueOf(qnt_max) + msg_qnt, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns HTML, shown with Html.fromHtml. For example, case 2 in promo mode gives "Promoção
     * <b>Delivery</b>", and case 4 or 5 otherwise gives "Pedido <b>Local</b>". Case 3 ignores the
     * mode, and any other case gives an empty string.
     */
    private String getCaseTitle(int _case, boolean isPromoGuide) {
        String tpPedido = "Pedido ";
        if (isPromoGuide)
            tpPedido = "Promoção ";

        if (_case == 2) return tpPedido + "<b>Delivery</b>";
        if (_case == 4 || _case == 5) return tpPedido + "<b>Local</b>";
        if (_case == 3) return "<b>Agendamento</b>";

        return "";
    }

    /**
     * Builds the HTML description. Server text, when given, is the starting value. The default
     * sentence replaces it only when server text is null, while promo mode always uses its voucher
     * sentence. For example, case 4 with text "X" gives "X" for orders but the voucher text for
     * promotions. An unknown case returns "X", or "" when the text is null.
     */
    private String getCaseDescription(int _case, boolean isPromoGuide, String prime_text_android) {
        String desc = "";

        // The empty-string prefix only turns the text into a String concatenation; the result
        // equals prime_text_android.
        if (prime_text_android != null)
            desc += "" + prime_text_android;

        if (_case == 2) {
            if (isPromoGuide)
                desc = "Voucher para consumir a promoção delivery nos dias e horários informados. <b>Receba em casa</b>.";
            else
                if (prime_text_android == null) desc = "Receba em casa.";
        }

        if (_case == 4 || _case == 5) {
            if (isPromoGuide)
                desc = "Voucher para consumir a promoção no estabelecimento físico nos dias e horários informados. <b>Não é delivery</b>.";
            else
                if (prime_text_android == null) desc = "Consumir no estabelecimento físico. <b>Não é delivery</b>.";
        }


        // Booking follows the same rule as cases 2 and 4.
        if (_case == 3) {
            if (isPromoGuide)
                desc = "Voucher para agendar a promoção para entrega ou retirada nos dias e horários informados. <b>Receba em casa</b>.";
            else
                if (prime_text_android == null) desc = "Agendamento de entrega. <b>Receba em casa ou retire</b> no dia e horário informados.";
        }

        // For cases 2 to 5 this is never empty when prime_text_android is null; it is empty only
        // for other cases without server text.
        return desc;
    }

}
