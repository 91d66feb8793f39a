/*
 * Adds a coupon step that payment screens can run. The coupon code of the delivery user in the app
 * context is first simulated and then applied through PagamentoService, and the caller learns the
 * outcome through OnCuponFinishCallback. Each failure shows a dialog that closes only through its
 * Ok button, which then reports a result without a coupon. The semaforoIgnorarBotaoPagamento flag
 * is cleared each time the activity resumes.
 */
package br.com.vallavel.socialplace.activity;

import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.model.CouponModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ActivityPagarContaBase extends ActivityBase {
    /**
     * Protected flag for subclasses; onResume sets it back to false before the superclass resume
     * runs.
     */
    protected boolean semaforoIgnorarBotaoPagamento = false;
    /**
     * Coupon code kept between the simulate callback and the use call, since the nested callbacks
     * read it from this field.
     */
    private String cupom;

    @Override
    protected void onResume() {
        semaforoIgnorarBotaoPagamento = false;
        super.onResume();
    }

    protected interface OnCuponFinishCallback {
        void onCouponProccessFinish(String _order, int pedido_id, boolean houveCupom, String cupomUsado, Double valor, String url_share, String data_fim);
    }

    /**
     * Without a non-empty coupon code, the callback fires at once with houveCupom false and no
     * network call. Otherwise completion arrives later from the service callbacks.
     */
    public void startCouponProccess(final String _order, final int pedido_id, final OnCuponFinishCallback callback) {
        String cupomId = null, url_share = null, data_fim = null;
        CouponModel card = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel();
        if (card != null) {
            cupomId = card.getCode();
            url_share = card.getUrlCompartilhamento();
            data_fim = card.getDataFim();
        }
        if (cupomId != null && !cupomId.isEmpty()) {
            cupom = cupomId;
            PagamentoService.postCupomSimulate(this, cupomId, _order, url_share, data_fim, new PagamentoService.OnCupomSimulate() {
                @Override
                public void onSucess(double discount, double b, double desconto, double valor_descontado, String _order, String url_share, String data_fim) {
                    PagamentoService.postUseCupom(ActivityPagarContaBase.this, _order, cupom, pedido_id, url_share, data_fim, new PagamentoService.OnCupomUsed() {
                        @Override
                        public void onSucess(double a, double b, double descontoUsado, double valorDescontadoUsado, String _order, int pedido_id, String url_share, String data_fim) {
                            // Reports the discount returned by the use step as the valor argument.
                            callback.onCouponProccessFinish(_order, pedido_id, true, cupom, descontoUsado, url_share, data_fim);
                        }

                        @Override
                        public void onError(String error) {
                            // autoDismiss is off and cancelling is blocked, so the dialog closes
                            // only through the Ok handler, which then reports the failure to the
                            // callback.
                            new MaterialDialog.Builder(ActivityPagarContaBase.this)
                                    .content(error)
                                    .positiveText("Ok")
                                    .autoDismiss(false)
                                    .canceledOnTouchOutside(false)
                                    .cancelable(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            callback.onCouponProccessFinish(_order, pedido_id, false, null, null, null, null);
                                        }
                                    })
                                    .show();
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    // Same blocking dialog for a failed simulation; the coupon is never applied,
                    // and Ok reports the outcome without a coupon.
                    new MaterialDialog.Builder(ActivityPagarContaBase.this)
                            .content(msg)
                            .positiveText("Ok")
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    callback.onCouponProccessFinish(_order, pedido_id, false, null, null, null, null);
                                }
                            })
                            .show();
                }
            });
        } else if (callback != null)
            callback.onCouponProccessFinish(_order, pedido_id, false, null, null, null, data_fim);
    }
}
