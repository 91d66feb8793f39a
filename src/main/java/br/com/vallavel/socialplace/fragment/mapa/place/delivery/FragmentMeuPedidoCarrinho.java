/*
 * Shows the cart for a delivery, scheduled or comanda order and keeps its prices in step with the
 * server before the user may pay. Every resume, address change, coupon change or pause in cart
 * edits locks the payment controls and runs atualizarDados. That method checks address coverage,
 * refreshes the user, chooses a coupon code and calls orderCartProductValidate. A successful
 * validation stores the totals and calls atualizarTela, which asks the server for per-item prices,
 * rebuilds the list and unlocks payment. Order state (items, coupon, observation, address, current
 * choice) lives in the delivery user of SocialPlaceApp's global context and is shared with other
 * screens. The processandoPedido flag makes buttons ignore taps while a request is in flight.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery2;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterCarrinho;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewCarrinhoListener;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewComboListener;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentUpdateComboMenuItem;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.ProductValidate;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.GeocodeUtil;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the cart list's change listener and as its combo-edit listener, so the adapter calls
 * back into this fragment for both kinds of event.
 */
public class FragmentMeuPedidoCarrinho extends FragmentBase implements RecyclerViewCarrinhoListener, RecyclerViewComboListener<TableOrderedModel> {

    /**
     * Key for the PlaceModel, used both in the fragment arguments and as an extra on the payment
     * intents.
     */
    public static final String BUNDLE_MESA = "bundle_mesa";
    /**
     * Request code for both payment activities, matched in onActivityResult.
     */
    public static final int REQUEST_DELIVERY_PAGAMENTO = 164;
    /**
     * Read after each successful per-item price refresh in atualizarTela; when true,
     * requestMassSuicide(99) is called.
     */
    public static boolean massSuicideDelivery;
    public static String paylevenID;
    /**
     * Quiet period for onListChanged, in seconds; multiplied by 1000 for postDelayed, so 2 gives a
     * 2000 ms delay.
     */
    private static final int SEGUNDOS_SEM_ALTERAR = 2;
    /**
     * Coupon id whose "Cupom confirmado" dialog was last shown, so revalidating with the same
     * coupon does not show it again; an empty string means none has been shown yet.
     */
    private String cupomIdLastPopup = "";
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    Handler parouDeAlterarPedidoHandler = new Handler();
    /**
     * Fires once the user stops editing the cart. onListChanged removes and re-posts it on every
     * change, and onPause removes it.
     */
    Runnable parouDeAlterarPedidoRunnable = new Runnable() {
        @Override
        public void run() {
            usuarioParouDeAlterarPedido();
        }
    };
    private RecyclerView lv_pedidos;
    private ListAdapterCarrinho listAdapter;
    private TextView tv_price;
    /**
     * Total sent to the payment screen as "bill". Set from totalWithDiscount on validation, then
     * replaced by the coupon's stored total in updateTotalPrice when a coupon exists.
     */
    private double totalPrice;
    private TextView tvNomeRestaurante;
    /**
     * Read once in onCreate. onListChanged only sees later edits if getListOrder keeps returning
     * the same list instance the adapter changes.
     */
    private List<TableOrderedModel> listOfOrders;
    private PlaceModel place;
    private View bt_pagar_conta;
    private LinearLayout btCupom;
    private TextView tvCupomTexto;
    private ImageView ivCupomImagem;
    private EditText etObservacao;
    private LinearLayout llObservacao;
    private TextView tempoEsperado;
    private LinearLayout llTaxaDeEntrega;
    /**
     * Sent to the payment screen as "fee". Taken from the validation for choices 2 and 3, and
     * forced to 0 for choice 4.
     */
    private double delivery_fee;
    private LinearLayout containerMaiorPagamento;
    private View pagamentoProgressContainer;
    private TextView tvLabelValorTotal;
    private LinearLayout llCupomDesconto;
    private TextView tvTaxaDeEntrega;
    private TextView tvValorCupom;
    /**
     * The coupon dialog now in use, either the one for entering a code or the one for removing a
     * coupon. It is dismissed before a replacement is built and before validation, and shown again
     * after a coupon error so the user can retry.
     */
    protected MaterialDialog mDialogCupom;
    private View btnAdicionarItens;
    /**
     * Starts true, so taps on coupon, observation and pay are ignored until the first successful
     * refresh. disablePagamento sets it to true and enablePagamento sets it to false.
     */
    private boolean processandoPedido = true;
    /**
     * Checked by the pay button; when false, the button opens the address screen instead of the
     * payment choice.
     */
    private boolean availableDelivery = true;
    private View containerMainProgress;
    private View containerMain;
    /**
     * Set to 1 when the address check succeeds and to 0 whenever an address change is requested.
     */
    private int atendeBairro = 0;
    private LinearLayout llAddress;
    private TextView tvMyLocationAddress;
    /**
     * Once the user removes a coupon, atualizarDados stops filling in the invite or credit coupon
     * automatically for the life of this fragment instance.
     */
    private boolean removeuCupomManualmente = false;

    /**
     * Only sanctioned way to build this fragment, because onCreate reads getArguments() without a
     * null check.
     */
    public static FragmentMeuPedidoCarrinho newInstance(PlaceModel placeModel) {
        FragmentMeuPedidoCarrinho fragment = new FragmentMeuPedidoCarrinho();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_MESA, placeModel);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list comes from the global delivery state, not from the arguments. Only the place is
        // passed in the bundle.
        listOfOrders = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();

        // getArguments() must not be null here, which holds when the fragment came from
        // newInstance.
        if (getArguments().get(BUNDLE_MESA) != null) {
            place = (PlaceModel) getArguments().getSerializable(BUNDLE_MESA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views. Content is filled later by atualizarTela, once the server has
        // answered.
        View view = inflater.inflate(R.layout.activity_meus_pedidos_delivery, container, false);
        // The action bar is set up before the view is returned, so the title shows while data is
        // still loading.
        setUpActionBar();
        tvNomeRestaurante = (TextView) view.findViewById(R.id.txt_nome_restaurante);
        tv_price = (TextView) view.findViewById(R.id.tv_valor_preco_total);
        lv_pedidos = (RecyclerView) view.findViewById(R.id.lv_activity_meus_pedidos_delivery_pedidos);
        etObservacao = (EditText) view.findViewById(R.id.txt_observacao);
        llObservacao = (LinearLayout) view.findViewById(R.id.ll_observacao);
        bt_pagar_conta = view.findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta);
        btCupom = (LinearLayout) view.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom);
        tvCupomTexto = (TextView) view.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom_texto);
        ivCupomImagem = (ImageView) view.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom_icone);
        tempoEsperado = (TextView) view.findViewById(R.id.txt_tempo_esperado);
        llTaxaDeEntrega = (LinearLayout) view.findViewById(R.id.ll_taxa_de_entrega);
        tvLabelValorTotal = (TextView) view.findViewById(R.id.tvLabelValorTotal);
        containerMaiorPagamento = (LinearLayout) view.findViewById(R.id.container_maior_pagamento);
        llCupomDesconto = (LinearLayout) view.findViewById(R.id.ll_cupom_desconto);
        tvTaxaDeEntrega = (TextView) view.findViewById(R.id.txt_taxa_de_entrega);
        pagamentoProgressContainer = view.findViewById(R.id.pagamento_progress_container);
        tvValorCupom = (TextView) view.findViewById(R.id.txt_total_desconto);
        btnAdicionarItens = (Button) view.findViewById(R.id.btnAdicionarItens);
        containerMainProgress = view.findViewById(R.id.container_main_progress);
        containerMain = view.findViewById(R.id.container_main);
        llAddress = (LinearLayout) view.findViewById(R.id.layout_my_location);
        tvMyLocationAddress = (TextView) view.findViewById(R.id.tv_my_location_address);
        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Payment finished successfully: the cart screens are cleared with requestMassSuicide(3)
        // and the delivery timer screen is opened.
        if (requestCode == REQUEST_DELIVERY_PAGAMENTO) {
            final Activity activity = myGetActivity();
            if (resultCode == Activity.RESULT_OK) {

                fragmentCallback.requestMassSuicide(3);
                final FragmentTemporizadorDelivery fm = FragmentTemporizadorDelivery.newInstance();
                fragmentCallback.requestFragment(fm, null);
                // Reset so the timer screen treats its next popup as the first one.
                FragmentTemporizadorDelivery.abriuPopupPrimeiravez = false;
                // Returns right after calling super so the shared super call below does not run
                // twice.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // On a confirmed address change the screen is redrawn at once. Android delivers activity
        // results before onResume, which then locks payment and runs the full atualizarDados
        // refresh.
        if (requestCode == AddressUtil.REQUEST_CHANGE_ADDRESS) {
            final Activity activity = myGetActivity();
            if (resultCode == Activity.RESULT_OK) {
                atualizarTela();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending debounced refresh from firing while the screen is not visible. onResume
        // runs a full refresh anyway.
        parouDeAlterarPedidoHandler.removeCallbacks(parouDeAlterarPedidoRunnable);
        // Pauses image loading tied to this fragment while it is paused.
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen locks payment first, so no stale total can be paid while
        // revalidation runs.
        disablePagamento();
        atualizarDados();

    }

    @Override
    protected void setUpActionBar() {
        // The title depends on the current choice. Choice 4 counts only when a comanda is set; for
        // any other case the layout's default title stays.
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        TextView tvTitulo = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        ImageView ivIcone = (ImageView) actionBar.getCustomView().findViewById(R.id.ivActionBarCadastro);

        // currentChoose: 2 = delivery, 3 = agendamento, 4 = comanda
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 4 && SocialPlaceApp.getGlobalContext().getComanda() != null) {
            tvTitulo.setText("Conta - Comanda: " + SocialPlaceApp.getGlobalContext().getComanda());
            ivIcone.setImageResource(R.drawable.ic_new_comanda_facil);
            ivIcone.setVisibility(View.VISIBLE);
        } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2) {
            tvTitulo.setText("Conta - Delivery");
            ivIcone.setImageResource(R.drawable.ic_new_delivery);
            ivIcone.setVisibility(View.VISIBLE);
        } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
            tvTitulo.setText("Conta - Agendamento");
            ivIcone.setImageResource(R.drawable.baseline_access_time_black_24);
            ivIcone.setColorFilter(ContextCompat.getColor(myGetActivity(), R.color.orange_default), PorterDuff.Mode.SRC_ATOP);
            ivIcone.setVisibility(View.VISIBLE);
        }

        TextView tvRightIcon = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro_rightIcon);
        // The right-hand action bar text works as a cancel-order button that asks for confirmation
        // first.
        tvRightIcon.setText("Cancelar\npedido");
        tvRightIcon.setVisibility(View.VISIBLE);
        tvRightIcon.setTextColor(ContextCompat.getColor(myGetActivity(), R.color.red_cancelado));
        tvRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogSair();
            }
        });

        View ibVoltar = actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setVisibility(View.VISIBLE);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defers to the activity's back handling; the order is not cleared.
                myGetActivity().onBackPressed();
            }
        });

    }

    /**
     * Full refresh entry point. Address coverage is checked first, and only on success is the user
     * refreshed and the cart validated with a coupon. The other callbacks send the user to pick an
     * address, offer cancellation, or leave for the place list.
     */
    private void atualizarDados() {
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(myGetActivity(), place, new CallbackVerificarEndereco() {
            @Override
            public void onSucess() {
                atendeBairro = 1;
                // Runs before validation, so a coupon that cannot combine with promotion items is
                // dropped before it is sent.
                checaItensPromoguide();
                UserService.atualizaUserInfo(myGetActivity(), new UserService.OnGetUser() {
                    @Override
                    public void onSucess(User user) {
                        // The server copy of the user replaces the cached one before its invite
                        // and credit coupons are read below.
                        SocialPlaceApp.getGlobalContext().updateUser(user);
                        User user2 = SocialPlaceApp.getGlobalContext().getUser_2();
                        CouponModel couponModelPopulaCupom = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel();
                        String cupom;
                        // A coupon already stored on the order wins. An empty string means no
                        // coupon, and it triggers the automatic choice below.
                        if (couponModelPopulaCupom != null && couponModelPopulaCupom.getCode() != null) {
                            cupom = couponModelPopulaCupom.getCode();
                        } else {
                            cupom = "";
                        }

                        // Marks that the code came from the user's credits.
                        // orderCartProductValidate then reports a failure through the generic
                        // error dialog instead of clearing the stored coupon.
                        boolean cupomIndiqueEGanhe = false;
                        OrderDeliveryModel orderDeliveryModel = OrderDeliveryModel.createOrderDelivery(place, cupom);
                        // Automatic coupon only when none is stored, the user has not removed one
                        // by hand, and the app is the default app. The invite coupon is taken
                        // first, and a credit coupon overrides it: a user with invite "A" and a
                        // non-empty credit list ends up with the credit's code and the flag set to
                        // true.
                        if (!removeuCupomManualmente && SocialPlaceApp.getGlobalContext().isDefaultApp()) {
                            if ("".equals(cupom)) {
                                if (user2.getInvite_cupom() != null && !user2.getInvite_cupom().isEmpty()) {
                                    cupom = SocialPlaceApp.getGlobalContext().getUser_2().getInvite_cupom();
                                }
                                if (user2.getUser_credit() != null && user2.getUser_credit().getCredits() != null && !user2.getUser_credit().getCredits().isEmpty()) {
                                    cupom = user2.getUser_credit().getCupom();
                                    cupomIndiqueEGanhe = true;
                                }
                            }
                        }
                        // The model was built with the earlier code, so the possibly replaced code
                        // is set again before sending.
                        orderDeliveryModel.setCupom(cupom);
                        orderCartProductValidate(orderDeliveryModel, cupom, cupomIndiqueEGanhe);
                    }

                    @Override
                    public void onError(String error) {
                        showProgressDialog(false, null);
                        showDialogErro(error);
                    }
                });

            }

            @Override
            public void onChangeAddress() {
                // The address screen's result comes back through onActivityResult under
                // REQUEST_CHANGE_ADDRESS.
                atendeBairro = 0;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onChangeAddressFirstTime() {
                atendeBairro = 0;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                // Extra asking the address screen to open straight into registering a new address.
                intent.putExtra("ir_para_cadastro", true);
                startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onCanceled() {
                // Hides any progress and asks the user to choose. autoDismiss(false) and no
                // dismissal on outside touch mean only the two buttons can close it.
                showProgressDialog(false, null);
                new MaterialDialog
                        .Builder(myGetActivity())
                        .content("Deseja realmente cancelar o pedido?")
                        .positiveText("Trocar ou cadastrar endereço")
                        .negativeText("Cancelar pedido e voltar")
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                atendeBairro = 0;
                                // Opens the address list without the registration extra.
                                onClickTrocarEndereco();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "Pedido cancelado.", Toast.LENGTH_LONG).show();
                                // Clears the whole order before leaving, so returning to the place
                                // does not restore this cart.
                                SocialPlaceApp.getGlobalContext().cleanDelivery();
                                myGetActivity().onBackPressed();
                            }
                        })
                        .show();
            }

            @Override
            public void onError(String erro) {
                // Any address-check error leaves the cart for the place list.
                fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            }
        });
    }

    /**
     * If any cart item is a promotion item, a stored coupon is removed with a notice and
     * promoguide_id is kept. If there are no items or no promotion items, promoguide_id is
     * cleared. For example, a cart with one promotion item and coupon "X" loses "X" but keeps its
     * promoguide id.
     */
    private void checaItensPromoguide() {
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder() != null && !SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().isEmpty()) {
            boolean finalizar = false;
            for (TableOrderedModel tableOrderedModel : SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder()) {
                if (tableOrderedModel.isPromotion_item()) {
                    finalizar = true;
                    break;
                }
            }
            if (finalizar) {
                if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel() != null) {
                    new MaterialDialog.Builder(myGetActivity())
                            .title("Atenção")
                            .titleColor(getResources().getColor(R.color.blue_default))
                            .backgroundColor(getResources().getColor(R.color.white))
                            .content("Cupom foi removido do pedido pois não pode ser usado em promoções. Você pode continuar com a promoção ou remover a promoção para usar o cupom de desconto/indique e ganhe.")
                            .positiveText("OK")
                            .show();

                    // Only the coupon flag and model are cleared here. saveDelivery runs later,
                    // when validation succeeds.
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setCupomAplicado(false);
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                }
                // Returns early so promoguide_id survives while promotion items remain.
                return;
            }
        }
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(null);
    }

    /**
     * Redraws the screen from the global order state, then asks the server for per-item prices
     * before unlocking payment. Any exception thrown while building the screen is caught at the
     * end.
     */
    private void atualizarTela() {
        try {

            // The address line is only shown for choices 2 and 3. If the saved address is missing
            // or has a zero latitude or longitude, the user's own location is used.
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2 ||
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
                double latitude;
                double longitude;

                User user2 = SocialPlaceApp.getGlobalContext().getUser_2();
                final UserAddress userAddress = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress();

                // A saved address with a null address_location throws here, and the catch at the
                // end of this method handles it.
                if (userAddress == null || userAddress.getAddress_location().getLat() == 0 || userAddress.getAddress_location().getLng() == 0) {
                    latitude = user2.getLocation().getLat();
                    longitude = user2.getLocation().getLng();
                } else {
                    latitude = userAddress.getAddress_location().getLat();
                    longitude = userAddress.getAddress_location().getLng();
                }

                // With no saved address, a reverse geocode supplies city and neighbourhood. If it
                // yields nothing, the text is left as it was.
                if (userAddress == null) {
                    UserAddress addressToDisplay = GeocodeUtil.getUserAddressByLocation(myGetActivity(), latitude, longitude);
                    if (addressToDisplay != null &&
                            addressToDisplay.getCidadeEBairro() != null &&
                            !addressToDisplay.getCidadeEBairro().isEmpty()) {
                        tvMyLocationAddress.setText(addressToDisplay.getCidadeEBairro());
                    }
                } else {
                    tvMyLocationAddress.setText(userAddress.getEnderecoCompletoSemCEP());
                }
            } else {
                llAddress.setVisibility(View.GONE);
            }

            // Listeners are set again on every redraw; each setOnClickListener replaces the
            // previous one.
            setListeners();

            tvNomeRestaurante.setText(place.getRestaurantname());

            LayoutInflater inflater = (LayoutInflater) myGetActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // For choice 4 the delivery fee row is removed and the expected-time text is hidden
            // but keeps its space.
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 4) {
                llTaxaDeEntrega.setVisibility(View.GONE);
                tempoEsperado.setVisibility(View.INVISIBLE);
            } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2 ||
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
                tempoEsperado.setVisibility(View.VISIBLE);
            }

            List<Object> listaAdapter = new ArrayList<>();
            List<TableOrderedModel> listaInterna = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
            if (listaInterna != null && !listaInterna.isEmpty()) {
                listaAdapter.addAll(SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder());
            }

            // The coupon button only shows when no promotion guide is active. checaItensPromoguide
            // clears the id once no promotion items remain.
            if (TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPromoguide_id())) {
                btCupom.setVisibility(View.VISIBLE);
                btCupom.setEnabled(true);
                btCupom.setClickable(true);
                btCupom.setFocusable(true);

                if (btCupom != null && btCupom.getVisibility() != View.VISIBLE) {
                    btCupom.setVisibility(View.VISIBLE);
                }

                // Two button states: with a coupon applied the button turns blue and a tap offers
                // removal; without one it stays outlined and a tap asks for a code.
                final CouponModel cupom = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel();
                if (cupom != null) {
                    listaAdapter.add(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel());
                    tvCupomTexto.setText(cupom.getCode());
                    ivCupomImagem.setColorFilter(ContextCompat.getColor(myGetActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    tvCupomTexto.setTextColor(ContextCompat.getColor(myGetActivity(), R.color.white));
                    btCupom.setBackgroundResource(R.drawable.container_rounded_ripple_selector_blue);
                    // The end date is formatted once, when the listener is built; an empty result
                    // leaves the date out of the removal message.
                    final String dataFimFormatada = SocialUtils.getDateFormated(cupom.getDataFim());
                    btCupom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!processandoPedido) {
                                if (mDialogCupom != null) {
                                    mDialogCupom.dismiss();
                                }

                                String msg = "";
                                String code = cupom.getCode();
                                // The user's own invite coupon gets a message naming only the
                                // restaurant. Other coupons add "até <date> em <restaurant>" when
                                // an end date is known, and nothing otherwise.
                                if (SocialPlaceApp.getGlobalContext().getUser_2().getInvite_cupom() != null && !SocialPlaceApp.getGlobalContext().getUser_2().getInvite_cupom().isEmpty() && SocialPlaceApp.getGlobalContext().getUser_2().getInvite_cupom().equalsIgnoreCase(code)) {
                                    msg = getResources().getString(R.string.remover_cupom_msg_html, " <b>" + code + "</b>", " em " + place.getRestaurantname() + "</b>");
                                } else {
                                    msg = getResources().getString(R.string.remover_cupom_msg_html, " <b>" + code + "</b>", !"".equals(dataFimFormatada) ? " <b>até " + dataFimFormatada + " em " + place.getRestaurantname() + "</b>" : "");
                                }
                                mDialogCupom = new MaterialDialog.Builder(myGetActivity())
                                        .autoDismiss(true)
                                        .title(getResources().getString(R.string.remover_cupom_dialog_title))
                                        .backgroundColor(getResources().getColor(R.color.white))
                                        .positiveColorRes(R.color.blue_default)
                                        .content(Html.fromHtml(msg))
                                        .negativeColorRes(R.color.blue_default)
                                        .positiveText(R.string.remover_cupom)
                                        .negativeText(R.string.nao_remover_cupom)
                                        .titleColorRes(android.R.color.black)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The manual-removal flag stops atualizarDados from
                                                // reapplying an invite or credit coupon. The change
                                                // is saved and payment is locked before the full
                                                // refresh runs.
                                                removeuCupomManualmente = true;
                                                SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                                                SocialPlaceApp.getGlobalContext().saveDelivery();
                                                disablePagamento();
                                                atualizarDados();
                                            }
                                        }).show();
                            }
                        }
                    });
                } else {
                    tvCupomTexto.setText(getResources().getString(R.string.cupom));
                    ivCupomImagem.setColorFilter(ContextCompat.getColor(myGetActivity(), R.color.blue_default), PorterDuff.Mode.SRC_ATOP);
                    tvCupomTexto.setTextColor(ContextCompat.getColor(myGetActivity(), R.color.blue_default));
                    btCupom.setBackgroundResource(R.drawable.container_rounded_ripple_selector);

                    btCupom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!processandoPedido) {
                                if (mDialogCupom != null) {
                                    mDialogCupom.dismiss();
                                }
                                // Inflated without a parent because MaterialDialog adds the view
                                // as its custom content.
                                View customLayoutCupom = myGetActivity().getLayoutInflater().inflate(R.layout.custom_layout_dialog_cupom, null);

                                // autoDismiss(false) keeps the dialog open when "use" is pressed
                                // with an empty code. A non-empty code is dismissed by
                                // orderCartProductValidate itself.
                                mDialogCupom = new MaterialDialog.Builder(myGetActivity())
                                        .autoDismiss(false)
                                        .customView(customLayoutCupom, false)
                                        .backgroundColor(getResources().getColor(R.color.white))
                                        .positiveColorRes(R.color.blue_default)
                                        .negativeColorRes(R.color.blue_default)
                                        .positiveText(R.string.usar_cupom)
                                        .negativeText(R.string.cancelar_usar_cupom)
                                        .title(R.string.insira_cupom_desconto)
                                        .titleColorRes(android.R.color.black)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                View dialogClick = dialog.getCustomView();
                                                if (dialogClick != null) {
                                                    EditText etCodigoCupom = (EditText) dialogClick.findViewById(R.id.etCodigoCupom);
                                                    if (etCodigoCupom != null) {
                                                        String codigoCupom = etCodigoCupom.getText().toString();
                                                        if (codigoCupom != null && !codigoCupom.isEmpty()) {
                                                            // Entered codes are validated with the credit flag
                                                            // false, so a rejected code clears the coupon and
                                                            // the error dialog reopens this one.
                                                            orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(place, codigoCupom), codigoCupom, false);
                                                        }
                                                    }
                                                }
                                            }
                                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        })
                                        .show();


                                View dialogView = mDialogCupom.getView();

                                if (dialogView != null) {
                                    EditText etCodigoCupom = (EditText) dialogView.findViewById(R.id.etCodigoCupom);
                                    // deixa o campo em maiusculas e abre o teclado depois que o dialogo aparece
                                    dialogView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The view is fetched again inside the delayed task,
                                            // because the dialog may have changed in the 200 ms
                                            // since posting.
                                            View dialogView = mDialogCupom.getView();
                                            if (dialogView != null) {
                                                EditText etCodigoCupom = (EditText) dialogView.findViewById(R.id.etCodigoCupom);
                                                if (etCodigoCupom != null) {
                                                    try {
                                                        // AllCaps is added to the existing filters instead
                                                        // of replacing them, so any filters set in the
                                                        // layout stay. One existing filter gives a new array
                                                        // of two.
                                                        InputFilter[] currentFilters = etCodigoCupom.getFilters();
                                                        InputFilter[] newFilters = new InputFilter[currentFilters.length + 1];
                                                        System.arraycopy(currentFilters, 0, newFilters, 0, currentFilters.length);
                                                        newFilters[currentFilters.length] = new InputFilter.AllCaps();
                                                        etCodigoCupom.setFilters(newFilters);

                                                        etCodigoCupom.requestFocus();
                                                        etCodigoCupom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                            @Override
                                                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                                                                // Pressing Done with text validates the code the
                                                                // same way as the positive button. Returning false
                                                                // lets the keyboard's default action still run.
                                                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                                    if (v != null && v.getText().toString() != null && !v.getText().toString().isEmpty()) {
                                                                        orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(place, v.getText().toString()), v.getText().toString(), false);
                                                                    }
                                                                }
                                                                return false;
                                                            }
                                                        });
                                                        InputMethodManager imm = (InputMethodManager) myGetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.showSoftInput(etCodigoCupom, InputMethodManager.SHOW_IMPLICIT);
                                                    } catch (Exception e) {
                                                        // Failures while adding the filter or showing the
                                                        // keyboard are only logged; the dialog stays usable.
                                                        Log.i("SPLACE", "Erro ao adicionar filtro no EDT cupom e subir o teclado: " + e.getMessage());
                                                    }
                                                }
                                            }
                                        }
                                    }, 200);


                                }
                            }
                        }
                    });
                }
            } else {
                // While a promotion guide is active the coupon button is removed entirely.
                btCupom.setVisibility(View.GONE);
            }

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(myGetActivity());
            lv_pedidos.setLayoutManager(layoutManager);

            // Sends no coupon and uses the delivery user's place, to get the current price of each
            // cart item.
            OrderDeliveryModel orderDeliveryModel = OrderDeliveryModel.createOrderDelivery(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel(), null);
            PagamentoService.orderCartProductValidate(orderDeliveryModel, new PagamentoService.OnOrderCartProductValidateLIST() {
                @Override
                public void onSucess(List<ProductValidate> productValidates) {
                    List<TableOrderedModel> orders = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
                    // Prices are paired by position: order i takes the price and combo price of
                    // validation i. With 3 orders and 2 results, orders 0 and 1 are updated and
                    // order 2 keeps its old price.
                    for (int i = 0; i < orders.size(); i++) {
                        for (int ii = 0; ii < productValidates.size(); ii++) {
                            if (i == ii) {
                                TableOrderedModel order = orders.get(i);
                                order.setPrice(productValidates.get(ii).getPrice());
                                order.setCombo_price(productValidates.get(ii).getCombo_price());
                                orders.set(i, order);
                            }
                        }
                    }
                    // A new adapter is built on every refresh, with this fragment as both the cart
                    // listener and the combo listener.
                    listAdapter = new ListAdapterCarrinho(myGetActivity(), orders, FragmentMeuPedidoCarrinho.this, FragmentMeuPedidoCarrinho.this);
                    lv_pedidos.setAdapter(listAdapter);

                    if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getObservacao() != null) {
                        etObservacao.setText(SocialPlaceApp.getGlobalContext().getDeliveryUser().getObservacao().getObservacao());
                    }
                    // Shows the totalPrice and delivery_fee stored by the last
                    // orderCartProductValidate. When reached straight from an address result, the
                    // previous values are shown.
                    updateTotalPrice();

                    if (massSuicideDelivery) {
                        fragmentCallback.requestMassSuicide(99);
                    }
                    // The place's delivery time is put into the taxa_entrega format string.
                    tempoEsperado.setText(String.format(getString(R.string.taxa_entrega), String.valueOf(place.getDelivery_time())));
                    // updateTotalPrice already unlocked payment; this call and the flag below
                    // repeat it after the remaining fields are filled.
                    enablePagamento();
                    processandoPedido = false;
                }

                @Override
                public void onError(String error) {
                    // enablePagamento is not reached on this path, so controls locked earlier stay
                    // locked.
                    Log.e("FAIL", "ERROR PRODUCTVALIDATE: " + error);
                    showDialogErro(error);
                }
            });
        } catch (Exception erro) {
            // Any failure while building the screen closes this fragment, but only if it is
            // currently shown.
            if (isShowFragment) {
                fragmentCallback.requestSuicide();
            }
        }
    }

    private void setListeners() {

        // Closes the cart and reopens the menu for the delivery user's place, so items can be
        // added to the same global order.
        btnAdicionarItens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentCallback.requestSuicide();
                fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel()), null);
            }
        });

        llObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!processandoPedido) {
                    showDialogObservacao();
                }
            }
        });

        bt_pagar_conta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!processandoPedido) {
                    // Because && binds tighter than ||, this means: (choice 2 or 3 with no saved
                    // address) or availableDelivery is false. In either case the address screen
                    // opens instead of the payment choice.
                    if ((SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2 ||
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3)
                            && SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress() == null ||
                            !availableDelivery) {
                        // Goes through the address row's click listener, which opens the address
                        // list.
                        llAddress.performClick();
                    } else {
                        escolherFormaDePagamento();
                    }
                }

            }
        });

        etObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!processandoPedido) {
                    showDialogObservacao();
                }
            }
        });

        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentMeuPedidoCarrinho.this.onClickTrocarEndereco();
            }
        });
    }

    /**
     * Opens the address list. On RESULT_OK the screen is redrawn by onActivityResult and then
     * refreshed again by onResume.
     */
    private void onClickTrocarEndereco() {
        Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
        startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
    }

    /**
     * Chooses which payment screens to offer. Pay-on-delivery only (ActivityPagarContaDelivery2)
     * is offered when the place has app payment off, the user is blocked from app payment, or it
     * is the user's first purchase. Otherwise online (ActivityPagarContaDelivery) and on-delivery
     * are both offered. For example, first_purchase true gives only "Pagar na Entrega". Each
     * screen gets the bill, fee and place, and reports back under REQUEST_DELIVERY_PAGAMENTO.
     */
    private void escolherFormaDePagamento() {
        boolean payment_by_app_enable = false;
        if (place != null) {
            // True when the place does NOT allow app payment. It stays false when place is null.
            payment_by_app_enable = !place.isEnable_app_payment();
        }
        boolean block_app_payment = SocialPlaceApp.getGlobalContext().getUser_2().isBlock_app_payment();
        boolean first_purchase = SocialPlaceApp.getGlobalContext().getUser_2().isFirst_purchase();
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2 || SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
            // Any one of the three conditions limits the choice to paying on delivery; "Cancelar"
            // only closes the dialog.
            if (payment_by_app_enable || block_app_payment || first_purchase) {
                new MaterialDialog
                        .Builder(myGetActivity())
                        .content(Html.fromHtml("Pagamento <b>Delivery</b>. Escolha a forma de pagamento"))
                        .positiveText("Pagar na Entrega")
                        .backgroundColor(getResources().getColor(R.color.white))
                        .neutralText("Cancelar")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent i = new Intent(myGetActivity(), ActivityPagarContaDelivery2.class);
                                i.putExtra("bill", totalPrice);
                                i.putExtra("fee", delivery_fee);
                                i.putExtra(BUNDLE_MESA, place);
                                startActivityForResult(i, REQUEST_DELIVERY_PAGAMENTO);
                            }
                        }).show();
            } else {
                // Both methods are offered: positive pays online and negative pays on delivery.
                new MaterialDialog
                        .Builder(myGetActivity())
                        .content(Html.fromHtml("Escolha a forma de pagamento"))
                        .backgroundColor(getResources().getColor(R.color.white))
                        .positiveText("Pagar Online")
                        .negativeText("Pagar na Entrega")
                        .neutralText("Cancelar")
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                Intent i = new Intent(myGetActivity(), ActivityPagarContaDelivery.class);
                                i.putExtra("bill", totalPrice);
                                i.putExtra("fee", delivery_fee);
                                i.putExtra(BUNDLE_MESA, place);
                                startActivityForResult(i, REQUEST_DELIVERY_PAGAMENTO);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                Intent i = new Intent(myGetActivity(), ActivityPagarContaDelivery2.class);
                                i.putExtra("bill", totalPrice);
                                i.putExtra("fee", delivery_fee);
                                i.putExtra(BUNDLE_MESA, place);
                                startActivityForResult(i, REQUEST_DELIVERY_PAGAMENTO);
                            }
                        }).show();
            }
        } else {

            // Choices other than 2 and 3 get the same decision and the same dialogs as the branch
            // above.
            if (payment_by_app_enable || block_app_payment || first_purchase) {

                new MaterialDialog
                        .Builder(myGetActivity())
                        .content(Html.fromHtml("Pagamento <b>Delivery</b>. Escolha a forma de pagamento"))
                        .positiveText("Pagar na Entrega")
                        .backgroundColor(getResources().getColor(R.color.white))
                        .neutralText("Cancelar")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent i = new Intent(myGetActivity(), ActivityPagarContaDelivery2.class);
                                i.putExtra("bill", totalPrice);
                                i.putExtra("fee", delivery_fee);
                                i.putExtra(BUNDLE_MESA, place);
                                startActivityForResult(i, REQUEST_DELIVERY_PAGAMENTO);
                            }
                        })
                        .show();
            } else {
                new MaterialDialog
                        .Builder(myGetActivity())
                        .content(Html.fromHtml("Escolha a forma de pagamento"))
                        .backgroundColor(getResources().getColor(R.color.white))
                        .positiveText("Pagar Online")
                        .negativeText("Pagar na Entrega")
                        .neutralText("Cancelar")
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                Intent i = new Intent(myGetActivity(), ActivityPagarContaDelivery.class);
                                i.putExtra("bill", totalPrice);
                                i.putExtra("fee", delivery_fee);
                                i.putExtra(BUNDLE_MESA, place);
                                startActivityForResult(i, REQUEST_DELIVERY_PAGAMENTO);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                Intent i = new Intent(myGetActivity(), ActivityPagarContaDelivery2.class);
                                i.putExtra("bill", totalPrice);
                                i.putExtra("fee", delivery_fee);
                                i.putExtra(BUNDLE_MESA, place);
                                startActivityForResult(i, REQUEST_DELIVERY_PAGAMENTO);
                            }
                        }).

                        show();
            }
        }

    }

    /**
     * Validates the cart with the given coupon code. Success stores totals, fee and an accepted
     * coupon, saves, and redraws. Coupon errors, unavailable promotions and other errors each
     * clear or repair state and leave payment locked. Any open coupon dialog is dismissed first.
     */
    private void orderCartProductValidate(OrderDeliveryModel orderDeliveryModel, final String cupom, final boolean indiqueEGanhe) {
        if (mDialogCupom != null && mDialogCupom.isShowing()) {
            mDialogCupom.dismiss();
        }
        PagamentoService.orderCartProductValidate(orderDeliveryModel, new PagamentoService.OnOrderCartProductValidate() {
            @Override
            public void onSucess(double originalPrice, double totalWithDiscount, double couponDiscount, double deliveryFee, String cupom_id, String sharelink, String fim) {
                // Stored before the coupon check, so a validation without a coupon still updates
                // the total.
                totalPrice = totalWithDiscount;

                // A non-empty cupom_id means the server accepted the coupon; the result view shows
                // the formatted discount.
                if (cupom_id != null && !cupom_id.isEmpty()) {
                    View customView = myGetActivity().getLayoutInflater().inflate(R.layout.custom_layout_dialog_cupom_resultado, null);
                    if (customView != null) {
                        TextView tvCupomParabens = (TextView) customView.findViewById(R.id.tvCupomParabens);
                        if (tvCupomParabens != null) {
                            tvCupomParabens.setText(Html.fromHtml(getResources().getString(R.string.msg_cupom_parabens, HelpfullTools.getFormatedStringToCurrencyStandard(couponDiscount))));
                        }
                    }
                    // Shows the confirmation only for a new coupon id. A later revalidation with
                    // the same id, such as after a quantity change, skips it.
                    if (!cupomIdLastPopup.equals(cupom_id)) {
                        MaterialDialog materialDialog = new MaterialDialog.Builder(myGetActivity())
                                .titleColorRes(R.color.white)
                                .positiveColorRes(R.color.white)
                                .backgroundColorRes(R.color.orange_default)
                                .title("Cupom confirmado")
                                .positiveText("Ok")
                                .backgroundColorRes(R.color.blue_default)
                                .autoDismiss(false)
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .customView(customView, false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .show();
                        cupomIdLastPopup = cupom_id;
                    }
                    // The coupon record is built from the response. Its code is the string that
                    // was sent, not a value returned by the server.
                    CouponModel couponModel = new CouponModel();
                    couponModel.setValor(couponDiscount);
                    couponModel.setCupom_id(cupom_id);
                    couponModel.setCode(cupom);
                    couponModel.setTotalComDesconto(totalWithDiscount);
                    couponModel.setUrlCompartilhamento(sharelink);
                    couponModel.setDataFim(fim);
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(couponModel);
                }

                // The fee only counts for choices 2 and 3. Choice 4 forces it to zero, and other
                // choices keep the previous value.
                if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2 ||
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
                    delivery_fee = deliveryFee;
                } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 4) {
                    delivery_fee = 0.0;
                }

                // The new coupon and state are saved before the redraw, so leaving the screen
                // keeps them.
                SocialPlaceApp.getGlobalContext().saveDelivery();

                // The redraw runs the per-item price validation, which finally unlocks payment.
                atualizarTela();
            }

            @Override
            public void onErrorCupom(int erro, String msg) {
                disablePagamento();
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                SocialPlaceApp.getGlobalContext().saveDelivery();
                if (erro != 1007) {
                    new MaterialDialog.Builder(myGetActivity())
                            .title("Ops")
                            .content(msg)
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Reopens the coupon dialog after the error so the user can
                                    // try another code.
                                    if (mDialogCupom != null) {
                                        mDialogCupom.show();
                                    }
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onPromocaoIndisponivel(String er) {
                if (!TextUtils.isEmpty(er)) {
                    new MaterialDialog.Builder(myGetActivity())
                            .title("Ops")
                            .content(er)
                            .positiveText("OK")
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    disablePagamento();
                                    removerItensPromocao();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onError(String erro) {
                // This error string means no address is set, so the address list opens and the
                // coupon is left untouched.
                if (erro.equals("address_id_vazio")) {
                    onClickTrocarEndereco();
                } else {
                    disablePagamento();
                    // A user-entered or stored coupon is cleared and its dialog reopened. An
                    // automatic credit coupon is kept and only a generic error is shown.
                    if (!indiqueEGanhe) {
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                        SocialPlaceApp.getGlobalContext().saveDelivery();
                        new MaterialDialog.Builder(myGetActivity())
                                .title("Ops")
                                .content(erro)
                                .positiveText("OK")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (mDialogCupom != null) {
                                            mDialogCupom.show();
                                        }
                                    }
                                })
                                .show();
                    } else {
                        showProgressDialog(false, null);
                        showDialogErro(erro);
                    }
                }
            }
        });
    }

    /**
     * Removes promotion items in place with the iterator, which avoids a concurrent modification
     * error. An emptied cart clears the order and closes this fragment; otherwise the full refresh
     * runs. Two items, one of them a promotion, leave one item and refresh.
     */
    private void removerItensPromocao() {
        List<TableOrderedModel> lista = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (lista != null && !lista.isEmpty()) {
            Iterator<TableOrderedModel> iterator = lista.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isPromotion_item()) {
                    iterator.remove();
                }
            }
            if (lista.size() == 0) {
                SocialPlaceApp.getGlobalContext().cleanDelivery();
                fragmentCallback.requestSuicide();
            } else {
                atualizarDados();
            }
        }

    }

    /**
     * Shows the fee row and the coupon discount. When a coupon exists, its stored total replaces
     * totalPrice, so the bill sent to payment is the discounted amount. Payment is unlocked even
     * when the price view is missing.
     */
    private void updateTotalPrice() {
        if (tv_price != null) {
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2 ||
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
                llTaxaDeEntrega.setVisibility(View.VISIBLE);
                tvTaxaDeEntrega.setText(HelpfullTools.getFormatedStringToCurrencyStandard(delivery_fee));
            } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 4) {
                llTaxaDeEntrega.setVisibility(View.GONE);
                // Choice 4 has no delivery fee, so the field is reset here too and the fee extra
                // sends zero.
                delivery_fee = 0.0;
                tvTaxaDeEntrega.setText("");
            }
            CouponModel couponModel = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel();
            if (couponModel != null) {
                llCupomDesconto.setVisibility(View.VISIBLE);
                totalPrice = couponModel.getTotalComDesconto();
                tvValorCupom.setText("-" + HelpfullTools.getFormatedStringToCurrencyStandard(couponModel.getValor()));
                tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(totalPrice));
            } else {
                llCupomDesconto.setVisibility(View.GONE);
                tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(totalPrice));
            }
        }
        enablePagamento();
    }

    /**
     * Opens a dialog for the order note. After 200 ms it focuses the field, wires Done, shows the
     * keyboard and fills in any saved note.
     */
    private void showDialogObservacao() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(myGetActivity())
                .title(R.string.observacao)
                .titleColorRes(R.color.blue_default)
                .customView(R.layout.custom_add_observacao, false)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onObservacaoAdicionada(dialog);
                    }
                })
                .show();

        View dialogView = materialDialog.getView();

        if (dialogView != null) {
            dialogView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Assumes the dialog view still exists 200 ms later. Errors while focusing or
                    // showing the keyboard are logged; filling in the note runs outside the try.
                    EditText edtObservacao = (EditText) materialDialog.getView().findViewById(R.id.ed_custom_observacao_texto);
                    try {
                        edtObservacao.requestFocus();
                        edtObservacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    // Done only saves non-empty text, while the OK button also
                                    // saves empty text, which clears the note.
                                    if (v != null && v.getText().toString() != null && !v.getText().toString().isEmpty()) {
                                        onObservacaoAdicionada(materialDialog);
                                    }
                                }
                                return false;
                            }
                        });
                        InputMethodManager imm = (InputMethodManager) myGetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edtObservacao, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        Log.i("SPLACE", "Erro ao subir o teclado ao adicionar observacao: " + e.getMessage());
                    }

                    if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getObservacao() != null) {
                        edtObservacao.setText(SocialPlaceApp.getGlobalContext().getDeliveryUser().getObservacao().getObservacao());
                    }
                }
            }, 200);
        }

    }

    /**
     * Non-empty text is shown in the screen's note field and stored with the user's username as
     * author. Empty text removes the stored note but leaves the field on screen unchanged. Nothing
     * is saved to storage here.
     */
    private void onObservacaoAdicionada(MaterialDialog dialog) {
        EditText edtObservacao = (EditText) dialog.getView().findViewById(R.id.ed_custom_observacao_texto);
        String observacao = edtObservacao.getText().toString();
        if (!TextUtils.isEmpty(observacao)) {
            etObservacao.setText(edtObservacao.getText().toString());
            DeliveryModel.ObservacaoModel observacaoModel = new DeliveryModel.ObservacaoModel();
            observacaoModel.setAutor(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
            observacaoModel.setObservacao(observacao);
            SocialPlaceApp.getGlobalContext().getDeliveryUser().setObservacao(observacaoModel);
        } else {
            SocialPlaceApp.getGlobalContext().getDeliveryUser().setObservacao(null);
        }

        dialog.dismiss();
    }

    /**
     * Locks the coupon and pay buttons, shows the progress view in place of the total and fades
     * controls to 20%. The flag makes the listeners ignore taps even if a tap slips through.
     */
    private void disablePagamento() {
        processandoPedido = true;
        containerMaiorPagamento.setBackgroundResource(R.color.orange_default_white_strong);
        pagamentoProgressContainer.setVisibility(View.VISIBLE);
        tv_price.setVisibility(View.INVISIBLE);
        btCupom.setClickable(false);
        btCupom.setEnabled(false);
        btCupom.setFocusable(false);
        btCupom.animate().alpha(0.2f).setDuration(150).start();
        bt_pagar_conta.setClickable(false);
        bt_pagar_conta.setEnabled(false);
        bt_pagar_conta.setFocusable(false);
        bt_pagar_conta.animate().alpha(0.2f).setDuration(150).start();
        tvLabelValorTotal.animate().alpha(0.2f).setDuration(150).start();
    }

    /**
     * Undoes disablePagamento. The alpha checks mean the first-load fade runs only once: the
     * progress view fades out over 500 ms while the main content fades in after a 500 ms delay.
     */
    private void enablePagamento() {

        if (containerMainProgress.getAlpha() != 0) {
            containerMainProgress.animate().alpha(0f).setDuration(500);
        }
        if (containerMain.getAlpha() != 1) {
            final int delay = 500;
            containerMain.animate().alpha(1f).setDuration(delay).setStartDelay(delay);
        }

        processandoPedido = false;
        pagamentoProgressContainer.setVisibility(View.INVISIBLE);
        tv_price.setVisibility(View.VISIBLE);
        containerMaiorPagamento.setBackgroundResource(R.color.orange_default_white);
        btCupom.setClickable(true);
        btCupom.setEnabled(true);
        btCupom.setFocusable(true);
        btCupom.animate().alpha(1.0f).setDuration(150).start();
        bt_pagar_conta.setClickable(true);
        bt_pagar_conta.setEnabled(true);
        bt_pagar_conta.setFocusable(true);
        bt_pagar_conta.animate().alpha(1.0f).setDuration(150).start();
        tvLabelValorTotal.animate().alpha(1.0f).setDuration(150).start();
    }

    /**
     * Debounces cart edits. Each change cancels the pending refresh, locks payment and schedules a
     * new refresh 2 s later, so three edits within a second cause one refresh 2 s after the last.
     * An empty list clears the order and closes the fragment.
     */
    @Override
    public void onListChanged(Object item, int pos) {
        parouDeAlterarPedidoHandler.removeCallbacks(parouDeAlterarPedidoRunnable);
        disablePagamento();
        if (listOfOrders == null || listOfOrders.isEmpty()) {
            SocialPlaceApp.getGlobalContext().cleanDelivery();
            fragmentCallback.requestSuicide();
        }
        parouDeAlterarPedidoHandler.postDelayed(parouDeAlterarPedidoRunnable, SEGUNDOS_SEM_ALTERAR * 1000);
    }


    /**
     * Runs the full refresh, including address check and coupon, after the quiet period.
     */
    private void usuarioParouDeAlterarPedido() {
        atualizarDados();
    }

    /**
     * After confirmation the whole order is cleared and the place list opens. "Não" only closes
     * the dialog.
     */
    private void showDialogSair() {
        new MaterialDialog.Builder(myGetActivity())
                .content("Deseja realmente cancelar pedido ?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        SocialPlaceApp.getGlobalContext().cleanDelivery();
                        fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                    }
                })
                .show();
    }

    /**
     * Opens the combo editor with the order and its list position under the bundle keys
     * "table_order_bundle" and "table_order_position_bundle".
     */
    @Override
    public void onComboChange(TableOrderedModel obj, int position) {

        Bundle args = new Bundle();
        args.putSerializable("table_order_bundle", obj);
        args.putInt("table_order_position_bundle", position);

        FragmentUpdateComboMenuItem fragmentUpdateComboMenuItem = new FragmentUpdateComboMenuItem();
        fragmentCallback.requestFragment(fragmentUpdateComboMenuItem, args);
    }


}
