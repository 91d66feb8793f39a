/*
 * Shows the live status of one delivery order or one promotion request while the user waits,
 * polling the server and drawing a five-minute countdown bar. onResume checks the login and starts
 * two java.util.Timer loops whose tasks post onto Handlers: one calls updateContadorProgress every
 * second, the other calls statusOrderOrGuide every ten seconds, and onPause stops both. Each
 * status response reaches onStatusDelivery or onStatusPromotion through callbackTimer. There it
 * pins the tracked id, switches the screen to the matching state and resyncs secondsRemaining from
 * the server's elapsed time. While no place is loaded, each response also asks recoverPlace for
 * the restaurant, whose phone and name then feed atualizarTela.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.delivery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityPedido;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.interfaces.OnTimerDelivery;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State lives in instance fields shared by the timer runnables and the status callbacks, while the
 * static fields guardaPedidoId and abriuPopupPrimeiravez outlive any single instance within the
 * process.
 */
public class FragmentTemporizadorDelivery extends FragmentBase implements View.OnClickListener {

    /**
     * Argument keys read in onViewCreated: an order id, a place id for the rating dialog and a
     * promotion id. The two ids decide what statusOrderOrGuide polls, ahead of the globally stored
     * delivery.
     */
    public static final String BUNDLE_PUSH_DELIVERY_ORDER_ID = "bundle_push_delivery_order_id";
    public static final String BUNDLE_PUSH_PLACE_ID_AVALIAR = "bundle_push_place_avaliar";
    public static final String BUNDLE_PUSH_PROMOGUIDE_ID =  "bundle_push_PROMOGUIDE_id";

    /**
     * Set to true by checkPopup on the first awaiting status. Being static, it stays true for
     * later instances in the same process, and this class never sets it back to false.
     */
    public static boolean abriuPopupPrimeiravez = false;
    public static final String BUNLDE_ID_ORDER = "bundle_id_order";

    View containerAcompanharPedido, containerLigar;
    /**
     * Order number taken from the global delivery user, backed by guardaPedidoId. See
     * atualizarTela.
     */
    private int pedidoId;
    private Button btnAcompanharPedido, btnLigar, btnIndique;
    private TextView txtPedidoId, tvLigar, tvComanda, tvRazaoCancelamento;
    ProgressBar progressBar;
    TextView tvPedidoStatus;
    /**
     * Each loop uses a Timer whose task fires on the timer's own thread and only posts the
     * matching Runnable to a Handler. So updateContadorProgress and statusOrderOrGuide run on the
     * thread that created the Handler in startTimers.
     */
    Runnable runnableContadorProgress, runnableStatusOrderOrGuide;
    private Timer timerContadorProgress, timerStatusOrderOrGuide;
    private Handler handleContadorProgress, handlerStatusOrderOrGuide;
    private TimerTask taskContadorProgress, taskStatusOrderOrGuide;
    ConsumedPromotionGuideModel consumed;
    /**
     * Countdown value fed to the progress bar. It drops by one each second and is overwritten from
     * the server's elapsed time. It goes negative when more than SECONDS_COUNTDOWN seconds have
     * elapsed.
     */
    private int secondsRemaining = SECONDS_COUNTDOWN;
    private int SECONDS_BETWEEN_VERIFY_ORDER_STATUS = 10; // Verificar status do pedido, consultando o servidor, apenas a cada 10 segundos
    private ImageView ivStatusIcone;

    /**
     * Static, so the last nonzero order number survives this instance. atualizarTela falls back to
     * it when the global delivery user reports 0.
     */
    private static int guardaPedidoId;
    /**
     * Request code that identifies the return from ActivityPedido in onActivityResult.
     */
    private static final int REQUEST_ACOMPANHAR_PEDIDO = 0x1d4;
    /**
     * Values for orderOrPromotionCurrentType, set by whichever status handler last accepted a
     * response. onPause uses them to choose which awaiting status keeps the stored delivery.
     */
    private static final int CURRENT_TYPE_UNDEFINED = 0;
    private static final int CURRENT_TYPE_ORDER = 1;
    private static final int CURRENT_TYPE_PROMOTION = 2;
    private LinearLayout llComanda, llRazaoCancelamento;
    /**
     * Restaurant id and order or promotion id adopted from accepted responses. Once the id is
     * non-empty, responses that carry a different id are dropped, which pins the screen to one
     * order or promotion.
     */
    private String placeIdOnStatus, orderOrPromotionIdOnStatus;
    /**
     * Restaurant read by recoverPlace or taken from the global delivery user. While it is null,
     * every accepted status starts another recoverPlace call.
     */
    private PlaceModel place;
    private View vContainerMaster, viewIndiqueEGanhe;
    /**
     * Funnels timer ticks and server responses into the three private handlers below. The two
     * onStatus overloads are picked by model type, so order and promotion responses go to separate
     * handlers.
     */
    private OnTimerDelivery callbackTimer = new OnTimerDelivery() {
        @Override
        public void onSeconds(int seconds) {
            // Chamado a cada segundo
            FragmentTemporizadorDelivery.this.onStatusSeconds(seconds);
        }

        @Override
        public void onStatus(int status, MyDeliveryModel myDelivery) {
            // Chamado a cada 10 segundos
            FragmentTemporizadorDelivery.this.onStatusDelivery(status, myDelivery);
        }

        @Override
        public void onStatus(int status, ConsumedPromotionGuideModel consumedPromotionGuideModel) {
            // Chamado a cada 10 segundos
            FragmentTemporizadorDelivery.this.onStatusPromotion(status, consumedPromotionGuideModel);
        }
    };
    /**
     * The type is UNDEFINED and the status is -1 until the first accepted response arrives.
     * onPause treats -1 as no order state received yet.
     */
    private int orderOrPromotionCurrentType = CURRENT_TYPE_UNDEFINED, orderOrPromotionCurrentStatus = -1;
    private String placeId;
    /**
     * Ids from the fragment arguments. In statusOrderOrGuide they take priority over the global
     * delivery.
     */
    String orderId, promoguideId;
    /**
     * Last restaurant phone seen. It is written into every incoming delivery or promotion model
     * before that model is shown.
     */
    String restaurantPhoneTemp = null;
    /**
     * When set, the rating dialog opens once, on a confirmed promotion or a delivered order, and
     * the field is then cleared so later polls do not reopen it.
     */
    String placeIdAvaliar = null;
    /**
     * Countdown length in seconds, five minutes. It is also the value that maps to 100 % on the
     * progress bar.
     */
    public static final int SECONDS_COUNTDOWN = 300;

    /**
     * Public no-argument constructor, which the Android framework needs in order to recreate the
     * fragment.
     */
    public FragmentTemporizadorDelivery() {
    }

    /**
     * Creates an instance with no arguments. The ids from a push are read only if a caller
     * attaches arguments before the fragment is shown.
     */
    public static FragmentTemporizadorDelivery newInstance(){
        FragmentTemporizadorDelivery fragment = new FragmentTemporizadorDelivery();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temporizador, container, false);
        // Views are bound here, before onViewCreated and onResume, so the status handlers and
        // atualizarTela can use them.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onResume, so any ids from the arguments are in place before the first poll
        // fires.
        Bundle bundle = getArguments();
        if (bundle != null){
            if (bundle.getString(BUNDLE_PUSH_DELIVERY_ORDER_ID) != null){
                orderId = bundle.getString(BUNDLE_PUSH_DELIVERY_ORDER_ID);
            }
            if (bundle.getString(BUNDLE_PUSH_PLACE_ID_AVALIAR) != null){
                placeIdAvaliar = bundle.getString(BUNDLE_PUSH_PLACE_ID_AVALIAR);
            }
            if (bundle.getString(BUNDLE_PUSH_PROMOGUIDE_ID) != null){
                promoguideId = bundle.getString(BUNDLE_PUSH_PROMOGUIDE_ID);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpActionBar();
        // Without a logged-in user it opens ActivityLogin and finishes the host activity instead
        // of starting the polling.
        if (!SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
            myGetActivity().finish();
        }else{
            // startTimers stops any running loops first, so repeated resumes do not stack timers.
            startTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For an order, 2 is the awaiting status and -1 means nothing arrived yet, so any other
        // status clears the stored delivery when it matches the tracked id. For a promotion the
        // awaiting status is 0. The type only becomes PROMOTION together with a real status, so -1
        // never reaches that branch.
        if(orderOrPromotionCurrentType == CURRENT_TYPE_ORDER && orderOrPromotionCurrentStatus != 2 && orderOrPromotionCurrentStatus != -1) {
            cancelarPedidoSeForMesmoOrderId();
        }
        if(orderOrPromotionCurrentType == CURRENT_TYPE_PROMOTION && orderOrPromotionCurrentStatus != 0){
            cancelarPedidoSeForMesmoOrderId();
        }
        // Stopping also resets secondsRemaining to SECONDS_COUNTDOWN.
        stopTimers();
    }

    /**
     * Posts the bar update to the main thread and skips it when progressBar is not bound.
     */
    private void onStatusSeconds(final int seconds) {
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FragmentTemporizadorDelivery.this.progressBar != null) {
                    // Converts seconds remaining into percent elapsed. 300 gives |300 - 300| = 0
                    // %, 150 gives 150 * 100 / 300 = 50 %, and 0 gives 300 * 100 / 300 = 100 %.
                    int secondsShow = Math.abs(seconds - SECONDS_COUNTDOWN);
                    progressBar.setProgress((secondsShow * 100) / SECONDS_COUNTDOWN);
                }
            }
        });
    }

    /**
     * Applies one promotion status to the screen. The phone is patched into the model first,
     * outside the runnable. The id check, tracking fields, place lookup, table number, cancel
     * reason and status views then follow on the main thread.
     */
    private void onStatusPromotion(final int status, final ConsumedPromotionGuideModel consumedPromotionGuideModel) {
        if (restaurantPhoneTemp != null) {
            consumedPromotionGuideModel.getPromoguide_info().getRestaurant_details().setPhone(restaurantPhoneTemp);
        }
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean todosIdsCorretos = true;
                // Drops the response only when a tracked id exists and the response carries a
                // different non-null id. A response with a null id passes.
                if(orderOrPromotionIdOnStatus != null && !orderOrPromotionIdOnStatus.equals("") && consumedPromotionGuideModel.get_id() != null && !consumedPromotionGuideModel.get_id().equals(orderOrPromotionIdOnStatus)){
                    todosIdsCorretos = false;
                }
                if(!todosIdsCorretos){
                    return;
                }
                // Type and status are recorded before the switch, so onPause sees the latest
                // accepted status even for values the switch does not handle.
                orderOrPromotionCurrentType = CURRENT_TYPE_PROMOTION;
                orderOrPromotionCurrentStatus = status;
                // Ids are adopted only when non-empty, so an empty id never overwrites one already
                // known.
                if (consumedPromotionGuideModel.getPromoguide_info().getRestaurant_details() != null && !consumedPromotionGuideModel.getPromoguide_info().getRestaurant_details().get_id().isEmpty()) {
                    placeIdOnStatus = consumedPromotionGuideModel.getPromoguide_info().getRestaurant_details().get_id();
                }
                if (consumedPromotionGuideModel.get_id() != null && !consumedPromotionGuideModel.get_id().isEmpty()) {
                    orderOrPromotionIdOnStatus = consumedPromotionGuideModel.get_id();
                }
                // Recuperar local
                if (place == null && placeIdOnStatus != null && !placeIdOnStatus.isEmpty()) {
                    // Chamada depois de recuperar o placeId
                    placeId = placeIdOnStatus;
                    recoverPlace(placeId);
                }
                // Heading for statuses the switch does not handle. Cases 0, 1, 3, 4 and 5 each
                // overwrite it with their own text.
                txtPedidoId.setText(Html.fromHtml("Desconto solicitado."));

                // A non-empty table number shows its row. Otherwise the row is hidden and its text
                // reset, so a value from an earlier poll does not linger.
                if (!TextUtils.isEmpty(consumedPromotionGuideModel.getComanda())) {
                    tvComanda.setText("Mesa/Comanda: " + consumedPromotionGuideModel.getComanda());
                    llComanda.setVisibility(View.VISIBLE);
                }else {
                    tvComanda.setText("Mesa/Comanda: ");
                    llComanda.setVisibility(View.GONE);
                }

                // Same pattern for the cancellation reason, which is shown with a "Motivo:"
                // prefix.
                if (!TextUtils.isEmpty(consumedPromotionGuideModel.getReason_cancel())) {
                    String reasonCancel = !TextUtils.isEmpty(consumedPromotionGuideModel.getReason_cancel()) ? "Motivo: " + consumedPromotionGuideModel.getReason_cancel() : "";
                    tvRazaoCancelamento.setText(reasonCancel);
                    llRazaoCancelamento.setVisibility(View.VISIBLE);
                }else {
                    tvRazaoCancelamento.setText("");
                    llRazaoCancelamento.setVisibility(View.GONE);
                }

                // Promotion codes: 0 waiting, 1 confirmed, 3 and 4 not confirmed with different
                // texts, and 5 not confirmed with the stored delivery cleared. The call and follow
                // containers stay hidden in every case.
                switch (status) {
                    case 0:
                        // Records the first awaiting status in the static flag.
                        checkPopup();
                        // Solicitado
                        // Mostrar progressbar, texto aguardando e ícone vazio
                        txtPedidoId.setText("Promoção solicitada.");
                        progressBar.setVisibility(View.VISIBLE);
                        ivStatusIcone.setVisibility(View.GONE);
                        tvPedidoStatus.setText("Aguarde um instante enquanto solicitamos sua promoção.");
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Aceito
                        // Esconder progressbar, icone check/verde e texto aceito
                        txtPedidoId.setText("Parabéns, promoção confirmada.");
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_check_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.green_aceito_bg));
                        tvPedidoStatus.setText(R.string.temporizador_aceito);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        // Shows the rating dialog once for the place named in the arguments.
                        if (placeIdAvaliar != null) {
                            FragmentPlaceCardapioBase.showDialogAvaliar(myGetActivity(), placeIdAvaliar);
                            placeIdAvaliar = null;
                        }
                        break;
                    case 3:
                        // Negado
                        // Esconder progressbar, icone negado/vermelho e texto não entregue
                        txtPedidoId.setText("Promoção não confirmada.");
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText(R.string.temporizador_esgotado_negado);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    case 4:
                        // Recusado
                        // Esconder progressbar, icone negado/vermelho e texto não entregue
                        txtPedidoId.setText("Promoção não confirmada.");
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText("A solicitação foi recusada pelo estabelecimento.");
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    case 5:
                        txtPedidoId.setText("Promoção não confirmada.");
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText(R.string.temporizador_esgotado_negado);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        // Only this promotion case clears the global delivery state at once. The
                        // other cases leave it to onPause.
                        SocialPlaceApp.getGlobalContext().cleanDelivery();
                        break;
                }

                // The master container becomes visible after every accepted response, whatever the
                // status.
                vContainerMaster.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Applies one order status to the screen. The flow matches onStatusPromotion, but the
     * restaurant id comes from getRestaurant and the heading shows the order number.
     */
    private void onStatusDelivery(final int status, final MyDeliveryModel myDeliveryModel) {
        if (restaurantPhoneTemp != null) {
            myDeliveryModel.setRestaurant_phone(restaurantPhoneTemp);
        }
        myGetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean todosIdsCorretos = true;
                // Same id pinning as the promotion path: a different non-null id means the
                // response belongs to another order and is dropped.
                if(orderOrPromotionIdOnStatus != null && !orderOrPromotionIdOnStatus.equals("") && myDeliveryModel.get_id() != null && !myDeliveryModel.get_id().equals(orderOrPromotionIdOnStatus)){
                    todosIdsCorretos = false;
                }
                if(!todosIdsCorretos){
                    return;
                }
                orderOrPromotionCurrentType = CURRENT_TYPE_ORDER;
                orderOrPromotionCurrentStatus = status;
                // Empty restaurant ids are skipped, so the known one is kept.
                if (myDeliveryModel.getRestaurant() != null && !myDeliveryModel.getRestaurant().isEmpty()) {
                    placeIdOnStatus = myDeliveryModel.getRestaurant();
                }
                if (myDeliveryModel.get_id() != null && !myDeliveryModel.get_id().isEmpty()) {
                    orderOrPromotionIdOnStatus = myDeliveryModel.get_id();
                }
                // Recuperar local
                if (place == null && placeIdOnStatus != null && !placeIdOnStatus.isEmpty()) {
                    // Chamada depois de recuperar o placeId
                    placeId = placeIdOnStatus;
                    // Passes placeIdOnStatus, which equals placeId after the assignment above.
                    recoverPlace(placeIdOnStatus);
                }
                // Pads the sequence number to five digits inside bold markup, so an idseq of 42
                // shows as 00042.
                txtPedidoId.setText(Html.fromHtml("Pedido Nº <b>" + String.format("%05d", myDeliveryModel.getIdseq()) + "</b>"));
                if (!TextUtils.isEmpty(myDeliveryModel.getComanda())) {
                    tvComanda.setText("Mesa/Comanda: " + myDeliveryModel.getComanda());
                    llComanda.setVisibility(View.VISIBLE);
                }else {
                    tvComanda.setText("Mesa/Comanda: ");
                    llComanda.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(myDeliveryModel.getReason_cancel())) {
                    String reasonCancel = !TextUtils.isEmpty(myDeliveryModel.getReason_cancel()) ? "Motivo: " + myDeliveryModel.getReason_cancel() : "";
                    tvRazaoCancelamento.setText(reasonCancel);
                    llRazaoCancelamento.setVisibility(View.VISIBLE);
                }else {
                    tvRazaoCancelamento.setText("");
                    llRazaoCancelamento.setVisibility(View.GONE);
                }

                // Order codes: 2 waiting, 1 accepted, 3 out for delivery, 4 delivered, 0 denied, 5
                // timed out. Only 0 shows the call container and hides the follow button. Every
                // other handled status keeps the follow button visible.
                switch (status) {
                    case 2:
                        // Records the first awaiting status. Unlike the promotion path, the
                        // heading keeps the order number here.
                        checkPopup();
                        // Solicitado
                        // Mostrar progressbar, texto aguardando e ícone vazio
                        progressBar.setVisibility(View.VISIBLE);
                        ivStatusIcone.setVisibility(View.GONE);
                        tvPedidoStatus.setText(R.string.temporizador_aguardando);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // Aceito
                        // Esconder progressbar, icone check/verde e texto aceito
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_check_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.green_aceito_bg));
                        tvPedidoStatus.setText(R.string.temporizador_aceito);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // Saiu para entrega
                        // Esconder progressbar, icone check/verde e texto saiu para entrega
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_check_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.green_aceito_bg));
                        tvPedidoStatus.setText(R.string.temporizador_saiu_para_entrega);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // Entregue
                        // Esconder progressbar, icone check/verde e texto entregue
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_check_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.green_aceito_bg));
                        tvPedidoStatus.setText(R.string.temporizador_entregue);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        // Rating dialog shown once on delivery, then cleared.
                        if (placeIdAvaliar != null) {
                            FragmentPlaceCardapioBase.showDialogAvaliar(myGetActivity(), placeIdAvaliar);
                            placeIdAvaliar = null;
                        }
                        break;
                    case 0:
                        // Negado
                        // Esconder progressbar, icone negado/vermelho e texto não entregue
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText(R.string.temporizador_esgotado_negado);
                        containerLigar.setVisibility(View.VISIBLE);
                        containerAcompanharPedido.setVisibility(View.GONE);
                        break;
                    // Timed out: warning icon and time-out text. The stored delivery is left for
                    // onPause, where status 5 differs from 2 and is cleared.
                    case 5:
                        progressBar.setVisibility(View.GONE);
                        ivStatusIcone.setVisibility(View.VISIBLE);
                        ivStatusIcone.setImageResource(R.drawable.ic_warning_black_36dp);
                        ivStatusIcone.setColorFilter(getResources().getColor(R.color.red_cancelado));
                        tvPedidoStatus.setText(R.string.tempo_esgotado);
                        containerLigar.setVisibility(View.GONE);
                        containerAcompanharPedido.setVisibility(View.VISIBLE);
                        break;
                }

                // Shown after every accepted response.
                vContainerMaster.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Refreshes the order number and the restaurant phone and name, wires the buttons and takes
     * over the back key. It is called only from recoverPlace, after a place with a phone arrives.
     */
    private void atualizarTela() {
        pedidoId = SocialPlaceApp.getGlobalContext().getDeliveryUser().getPedidoId();
        if (place == null) {
            // Falls back to the place stored with the global delivery user when none has been read
            // from the server.
            place = SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel();
        }

        if (place != null && place.getPhone() != null){
            restaurantPhoneTemp = place.getPhone();
        }
        if (place != null && place.getRestaurantname() != null){
            // Inserts the restaurant name into the thank-you text above the call button.
            tvLigar.setText(getResources().getString(R.string.obrigado_pelo_pedido_nome, place.getRestaurantname()));
        }
        // Example: a pedidoId of 0 with a saved 17 reuses 17, while a pedidoId of 23 saves 23 for
        // later instances.
        if (pedidoId == 0 && guardaPedidoId != 0) {
            pedidoId = guardaPedidoId;
        } else {
            guardaPedidoId = pedidoId;
        }

        // Button listeners are attached only here, so the buttons react only after the first
        // recoverPlace that returns a phone.
        btnAcompanharPedido.setOnClickListener(this);
        btnLigar.setOnClickListener(this);
        btnIndique.setOnClickListener(this);

        // The container must be focusable in touch mode and hold focus to receive the back key
        // through its key listener.
        vContainerMaster.setFocusableInTouchMode(true);
        vContainerMaster.requestFocus();
        vContainerMaster.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed here after onBackPressed is called; other keys propagate.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // onBackPressed fires on key down only, so one press triggers it once even
                    // though both down and up are consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        myGetActivity().onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears the global delivery state only when the tracked id equals the stored delivery's order
     * id or the stored promotion's id. With no tracked id nothing is cleared.
     */
    private void cancelarPedidoSeForMesmoOrderId() {
        boolean cancelarTudo = false;
        if(orderOrPromotionIdOnStatus != null) {
            if (orderOrPromotionIdOnStatus.equals(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId()) || orderOrPromotionIdOnStatus.equals(SocialPlaceApp.getGlobalContext().getConsumedPromotionGuideModel().get_id())){
                cancelarTudo = true;
            }
        }
        if(cancelarTudo){
            SocialPlaceApp.getGlobalContext().cleanDelivery();
        }
    }

    /**
     * Binds every view and starts the table-number and cancel-reason rows hidden and empty. The
     * status handlers show them only when values are present.
     */
    private void initViews(View view) {
        setUpActionBar();
        llComanda = (LinearLayout) view.findViewById(R.id.ll_comanda);
        tvComanda = (TextView) view.findViewById(R.id.tv_comanda);
        llRazaoCancelamento = (LinearLayout) view.findViewById(R.id.ll_razao_cancelamento);
        tvRazaoCancelamento = (TextView) view.findViewById(R.id.tv_razao_cancelamento);
        llComanda.setVisibility(View.GONE);
        llRazaoCancelamento.setVisibility(View.GONE);
        tvComanda.setText("");
        tvRazaoCancelamento.setText("");
        txtPedidoId = (TextView) view.findViewById(R.id.txt_pedidoId);
        containerAcompanharPedido = view.findViewById(R.id.container_acompanhe_pedido);
        containerLigar = view.findViewById(R.id.container_ligar);
        ivStatusIcone = (ImageView) view.findViewById(R.id.view_temporizador_icone_status);
        tvPedidoStatus = (TextView) view.findViewById(R.id.txt_pedido_status);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_pedido);
        tvLigar = (TextView) view.findViewById(R.id.tv_ligar_pedido);
        vContainerMaster = view.findViewById(R.id.temporizador_container_master);
        btnAcompanharPedido = (Button) view.findViewById(R.id.btn_acompanhar_pedido);
        btnLigar = (Button) view.findViewById(R.id.btn_ligar);
        btnIndique = (Button) view.findViewById(R.id.btn_indique_amigo);
        viewIndiqueEGanhe = view.findViewById(R.id.view_indique_e_ganhe);
        // The refer-a-friend block is made visible only when isDefaultApp is true. Otherwise it
        // keeps the visibility set in the layout.
        if (SocialPlaceApp.getGlobalContext().isDefaultApp()){
            viewIndiqueEGanhe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the shared custom action bar with an empty title, a back button that forwards to
     * onBackPressed, and only the shop icon among the right-side icons. It runs from initViews and
     * again on every resume.
     */
    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        tv.setText("");
        ImageButton ibVoltar = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setVisibility(View.VISIBLE);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGetActivity().onBackPressed();
            }
        });
        actionBar.getCustomView().findViewById(R.id.icone_fav).setVisibility(View.GONE);
        actionBar.getCustomView().findViewById(R.id.iv_actionbar_cadastro_rightIcon).setVisibility(View.GONE);
        actionBar.getCustomView().findViewById(R.id.icone_shop).setVisibility(View.VISIBLE);
    }

    /**
     * Only flips the static flag. No popup is shown here.
     */
    private void checkPopup() {
        if (!abriuPopupPrimeiravez) {
            abriuPopupPrimeiravez = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the three buttons by view id.
        switch (v.getId()){
            case R.id.btn_acompanhar_pedido:
                // Passes the tracked ids, so following an order needs at least one accepted status
                // response.
                clickAcompanharPedido(orderOrPromotionIdOnStatus, placeIdOnStatus);
                break;
            case R.id.btn_ligar:
                fazerLigacao();
                break;
            case R.id.btn_indique_amigo:
                // Sharing happens only when isDefaultApp is true and the user has a non-empty
                // share link.
                if (SocialPlaceApp.getGlobalContext().isDefaultApp()) {
                    // Mostrar tela de compartilhar
                    String url = SocialPlaceApp.getGlobalContext().getUser_2().getShare_cupom();
                    if (url != null && !url.isEmpty()) {
                        SocialPlaceApp.getGlobalContext().shareTextUrl(myGetActivity(), "SocialPlace", url);
                    }
                }
                break;
        }
    }

    /**
     * With a known phone, it asks for confirmation before SocialUtils.call dials it. Otherwise it
     * shows an error dialog where either button re-reads the place, so a later tap can find the
     * phone.
     */
    private void fazerLigacao() {
        if (place != null && place.getPhone() != null && !place.getPhone().isEmpty()){
            new MaterialDialog.Builder(myGetActivity())
                    .content(R.string.msg_ligação)
                    .positiveText(R.string.sim)
                    .negativeText(R.string.nao)
                    .backgroundColor(getResources().getColor(R.color.white))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            SocialUtils.call(myGetActivity(), place.getPhone());
                        }
                    })
                    .show();
        }else{
            new MaterialDialog.Builder(myGetActivity())
                    .content(R.string.msg_ligação_erro)
                    .backgroundColor(getResources().getColor(R.color.white))
                    .positiveText(R.string.ok)
                    .negativeText(R.string.nao)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (placeId != null && !placeId.isEmpty()) {
                                recoverPlace(placeId);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Opens ActivityPedido only when an id is given, clearing activities above it and setting the
     * notification-detail extra. The place phone goes along when known. The return is handled in
     * onActivityResult.
     */
    private void clickAcompanharPedido(String orderId, String restaurantId) {
        Intent i = new Intent(myGetActivity(), ActivityPedido.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("bundle_detalhe_notification", true);
        if (orderId != null) {
            i.putExtra("order_id", orderId);
            if (place != null && place.getPhone() != null){
                i.putExtra("place_phone", place.getPhone());
            }
            startActivityForResult(i, REQUEST_ACOMPANHAR_PEDIDO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from ActivityPedido, whatever its result code, asks the host through
        // fragmentCallback to remove this fragment.
        if(requestCode == REQUEST_ACOMPANHAR_PEDIDO){
            fragmentCallback.requestSuicide();
        }
    }

    /**
     * Reads the restaurant from the web service. place is replaced even by a null result, and the
     * phone and screen refresh only when the result has a phone. Errors are ignored, so the next
     * accepted status retries while place is null.
     */
    private void recoverPlace(String placeIdOnStatus) {
        WebServiceInterface.getReadRestaurant(myGetActivity(), placeIdOnStatus, new WebServiceInterface.OnGetReadRestaurant() {
            @Override
            public void onSuccess(PlaceModel placeModel) {
                place = placeModel;
                if (placeModel != null && placeModel.getPhone() != null) {
                    restaurantPhoneTemp = placeModel.getPhone();
                    atualizarTela();
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Polls one order's status, and a null or empty id sends no request. On success the model goes
     * to the status handler and the server's elapsed time then resyncs the countdown. Errors are
     * only logged.
     */
    public void verifyStatusDelivery(String orderId) {
        if (orderId != null && !orderId.isEmpty()) {
            UserService.verifyStatusDelivery(orderId, new UserService.OnGetDelivery() {
                @Override
                public void onSucess(MyDeliveryModel myDelivery) {
                    int status = myDelivery.getStatus();
                    // When the callback or the model is missing, any status other than the
                    // awaiting 2 clears the stored delivery directly.
                    if(callbackTimer != null && myDelivery != null){
                        callbackTimer.onStatus(status, myDelivery);
                    }else {
                        if(status != 2){
                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                        }
                    }
                    try {
                        // Elapsed time is parsed as HH:mm:ss and turned into seconds. For example,
                        // 00:01:40 gives 100, so secondsRemaining becomes 200 and the next tick
                        // draws 100 * 100 / 300 = 33 %. A parse failure, including a null elapsed
                        // value, is caught and leaves the countdown unchanged.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        Date date = simpleDateFormat.parse(myDelivery.getElapsed());
                        int seconds = ((date.getHours() * 60) * 60) + (date.getMinutes() * 60) + date.getSeconds();
                        secondsRemaining = SECONDS_COUNTDOWN - seconds;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Log.i("SPLACE", "Erro ignorado ao verificar status do delivery verifyStatusDelivery()");
                }
            });
        }
    }

    /**
     * Reports the current value and then decrements, so a fresh countdown sends 300, 299 and so on
     * down to 0. Once the value is below zero, every tick reports 0 and the bar stays full.
     */
    private void updateContadorProgress() {
        if (secondsRemaining >= 0) {
            if (callbackTimer != null) {
                callbackTimer.onSeconds(secondsRemaining);
            }
            secondsRemaining--;
            System.out.println("TIME: " + secondsRemaining);
        }else{
            callbackTimer.onSeconds(0);
        }
    }

    private void statusOrderOrGuide(){
        // Picks one id to poll, in this order: the order id from the arguments, the promotion id
        // from the arguments, the global delivery user's order id, then the global promotion's id.
        // With none of them set, nothing is polled.
        if(!TextUtils.isEmpty(orderId)){
            verifyStatusDelivery(orderId);
        }else if(!TextUtils.isEmpty(promoguideId)){
            verifyStatusGuide(promoguideId);
        }else if(SocialPlaceApp.getGlobalContext().getDeliveryUser() != null && !TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId())){
            verifyStatusDelivery(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId());
        }else if(SocialPlaceApp.getGlobalContext().getConsumedPromotionGuideModel() != null && !TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getConsumedPromotionGuideModel().get_id())){
            verifyStatusGuide(SocialPlaceApp.getGlobalContext().getConsumedPromotionGuideModel().get_id());
        }
    }

    /**
     * Promotion counterpart of verifyStatusDelivery. Here the handler call and the countdown
     * resync both need a non-null model and callback, and errors are dropped without logging.
     */
    private void verifyStatusGuide(String promoguideId) {
        UserService.verifyStatusGuide(promoguideId, new UserService.OnGetGuide() {
            @Override
            public void onSucess(ConsumedPromotionGuideModel consumedPromotionGuide) {
                if(consumedPromotionGuide != null && callbackTimer != null){
                    callbackTimer.onStatus(consumedPromotionGuide.getStatus(), consumedPromotionGuide);
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        Date date = simpleDateFormat.parse(consumedPromotionGuide.getElapsed());
                        int seconds = ((date.getHours() * 60) * 60) + (date.getMinutes() * 60) + date.getSeconds();
                        secondsRemaining = SECONDS_COUNTDOWN - seconds;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Starts both loops with no initial delay: the countdown every 1000 ms and the status poll
     * every SECONDS_BETWEEN_VERIFY_ORDER_STATUS * 1000 = 10000 ms. So the first status request
     * goes out as soon as the screen resumes.
     */
    public void startTimers(){
        stopTimers();
        runnableContadorProgress = new Runnable() {
            @Override
            public void run() {
                updateContadorProgress();
            }
        };

        timerContadorProgress = new Timer();
        // A no-argument Handler binds to the calling thread's Looper. When started from onResume,
        // that is the main thread.
        handleContadorProgress = new Handler();
        taskContadorProgress = new TimerTask() {
            @Override
            public void run() {
                handleContadorProgress.post(runnableContadorProgress);

            }
        };
        timerContadorProgress.schedule(taskContadorProgress, 0, 1000);

        runnableStatusOrderOrGuide = new Runnable() {
            @Override
            public void run() {
                statusOrderOrGuide();
            }
        };

        timerStatusOrderOrGuide = new Timer();
        handlerStatusOrderOrGuide = new Handler();
        taskStatusOrderOrGuide = new TimerTask() {
            @Override
            public void run() {
                handlerStatusOrderOrGuide.post(runnableStatusOrderOrGuide);

            }
        };
        timerStatusOrderOrGuide.schedule(taskStatusOrderOrGuide, 0, SECONDS_BETWEEN_VERIFY_ORDER_STATUS * 1000);

    }

    /**
     * Removes runnables that are posted but not yet run, then cancels both tasks and timers and
     * nulls them. A cancelled Timer cannot schedule again, so startTimers always builds fresh
     * ones.
     */
    public void stopTimers(){
        if(handleContadorProgress != null && runnableContadorProgress != null) {
            handleContadorProgress.removeCallbacks(runnableContadorProgress);
        }
        if(handlerStatusOrderOrGuide != null && runnableStatusOrderOrGuide != null) {
            handlerStatusOrderOrGuide.removeCallbacks(runnableStatusOrderOrGuide);
        }
        if(taskContadorProgress != null){
            taskContadorProgress.cancel();
            taskContadorProgress = null;
        }
        if(timerContadorProgress != null){
            timerContadorProgress.cancel();
            timerContadorProgress.purge();
            timerContadorProgress = null;
        }
        if(taskStatusOrderOrGuide != null){
            taskStatusOrderOrGuide.cancel();
            taskStatusOrderOrGuide = null;
        }
        if(timerStatusOrderOrGuide != null){
            timerStatusOrderOrGuide.cancel();
            timerStatusOrderOrGuide.purge();
            timerStatusOrderOrGuide = null;
        }
        // The next start counts down from SECONDS_COUNTDOWN until the first response resyncs the
        // value.
        secondsRemaining = SECONDS_COUNTDOWN;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When request 101 comes back with its first permission granted, the call flow runs again.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fazerLigacao();
            }
        }
    }
}
