/*
 * Runs checkout for a delivery order: it shows the total, takes the phone number, the payment
 * method (cash with optional change, or a card brand) and, in scheduled mode, a booking chosen in
 * ActivityBooking. A press on the order button validates the inputs and first saves the phone
 * through a profile update. It then creates the order, unless the shared delivery state already
 * holds an order id, and posts its payment. The shared DeliveryModel from SocialPlaceApp supplies
 * the cart, the address and the mode (getCurrentChoose), and it is updated and saved once payment
 * succeeds. The inherited flag semaforoIgnorarBotaoPagamento blocks repeat presses while requests
 * run, and the failure and cancel paths shown here reset it.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryPaymentModel;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.Mask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityPagarContaDelivery2 extends ActivityPagarContaBase {

    /**
     * Order total from the "bill" intent extra, 0.0 when absent; it is shown as-is unless a pickup
     * place is chosen.
     */
    private double bill = 0.0;
    /**
     * Fee from the "fee" extra; setData subtracts it from the shown total only in mode 3 with a
     * pickup location.
     */
    private double delivery_fee = 0.0;
    private TextView tvTotal;
    private EditText edtTelefone, edtTroco;
    private LinearLayout btnPedir;
    private LinearLayout llRadioPagamentoDinheiro;
    private LinearLayout llRadioPagamentoCartao;
    private RadioButton rbPagamentoDinheiro;
    private RadioButton rbPagamentoCartao;
    private EditText etBandeira;
    private PlaceModel place;
    /**
     * Card brand picked in showDialogList. Selecting cash empties it, and verifyInputs rejects an
     * empty brand when cash is not checked.
     */
    private String bandeiraCartao;
    private Button btnBooking;

    /**
     * These three booking values arrive only through a RESULT_OK from ActivityBooking. A null
     * deliveryDate in mode 3 makes onResume and verifyInputs open the booking screen.
     */
    private DeliveryDate deliveryDate;
    private DeliveryTime deliveryTime;
    private PickUpLocation pickUpLocation;
    /**
     * Set from a cancelled booking result; while it is true, onResume stops reopening the booking
     * screen automatically.
     */
    private boolean abriuDepoisDoCarrinho = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The begin-checkout event is logged with an empty bundle each time the screen is created.
        Bundle bundle = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

        // If reading the extras throws, place becomes an empty PlaceModel, while bill and fee keep
        // any value read before the throw.
        try {
            bill = getIntent().getDoubleExtra("bill", 0.0);
            delivery_fee = getIntent().getDoubleExtra("fee", 0.0);
            place = (PlaceModel) getIntent().getSerializableExtra("bundle_mesa");
        } catch (Exception e) {
            place = new PlaceModel();
        }

        setContentView(R.layout.fragment_fechar_conta_delivery_2);

        setUpToolBar("Fechar conta");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init must run first: it binds the views and adds the phone mask watcher, so the phone
        // that setEndereco writes is masked. The phone is also filled before the empty check
        // below.
        init();
        setEndereco();
        onClicks();

        // The manual booking button is visible only in mode 3, the scheduled mode.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
            btnBooking.setVisibility(View.VISIBLE);
        } else {
            btnBooking.setVisibility(View.GONE);
        }

        if(edtTelefone.getText().toString().isEmpty()){
            edtTelefone.requestFocus();
        }

        // Keeps the keyboard hidden on entry, even when focus was just moved to an empty phone
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only finishes the screen; unlike the back key it does not call
        // sendCancelar.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Android delivers this before onResume, so after a successful booking onResume sees
        // deliveryDate set and calls setData, which recomputes the total with or without the
        // pickup discount.
        if (requestCode == ActivityBooking.BOOKING_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                pickUpLocation = (PickUpLocation) data.getSerializableExtra("extra_pickup_location");
                deliveryDate = (DeliveryDate) data.getSerializableExtra("extra_delivery_date");
                deliveryTime = (DeliveryTime) data.getSerializableExtra("extra_delivery_time");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // data may be null on a cancel. The extra is true only when onResume launched the
                // booking, so cancelling that required step closes checkout too.
                if (data != null) {
                    abriuDepoisDoCarrinho = data.getBooleanExtra("extra_abriu_depois_do_carrinho", false);
                    if (abriuDepoisDoCarrinho) {
                        finish();
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // In mode 3 with no booking yet, the booking screen opens automatically on every resume,
        // tagged so that a cancel there also closes this screen. Otherwise only the total is
        // refreshed.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3 &&
                deliveryDate == null && abriuDepoisDoCarrinho == false) {
            Intent intent = new Intent(this, ActivityBooking.class);
            intent.putExtra("extra_abriu_depois_do_carrinho", true);
            startActivityForResult(intent, ActivityBooking.BOOKING_REQUEST_CODE);
        } else {
            setData();
        }
    }

    private void init() {
        this.tvTotal = (TextView) findViewById(R.id.tv_item_produto_contador);
        this.etBandeira = (EditText) findViewById(R.id.et_bandeira_cartao_label);
        this.edtTelefone = (EditText) findViewById(R.id.edt_telefone);
        this.edtTroco = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_2_troco);
        this.llRadioPagamentoDinheiro = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_dinheiro);
        this.llRadioPagamentoCartao = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_cartao);
        this.rbPagamentoDinheiro = (RadioButton) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_2_dinheiro);
        this.rbPagamentoCartao = (RadioButton) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_2_cartao);
        this.btnPedir = (LinearLayout) findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir);
        this.btnBooking = (Button) findViewById(R.id.bt_fragment_fechar_conta_2_delivery_booking);
        // Cash starts selected, so the change field is usable and no card brand is required until
        // the user switches to card.
        this.rbPagamentoDinheiro.setChecked(true);
        this.rbPagamentoCartao.setChecked(false);

        initListeners();

        // Formats digits as the phone is typed, e.g. eleven digits become "(##)#####-####" with
        // the digits in place.
        this.edtTelefone.addTextChangedListener(Mask.insert("(##)#####-####", edtTelefone));

        setData();
    }


    private void setData() {
        // With a pickup place chosen for a scheduled order, the shown total leaves out the
        // delivery fee, e.g. bill 50.00 with fee 5.00 shows 45.00.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3 && pickUpLocation != null) {
            double bill_ = this.bill - this.delivery_fee;
            tvTotal.setText(HelpfullTools.getFormatedStringToCurrencyStandard(bill_));
        } else {
            // Every other case, including mode 3 with home delivery, shows the full bill with the
            // fee included.
            tvTotal.setText(HelpfullTools.getFormatedStringToCurrencyStandard(this.bill));
        }
    }

    private void initListeners() {
        // Clicks on the whole row are forwarded to the radio button's click listener, so the row
        // and the button behave the same.
        llRadioPagamentoDinheiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbPagamentoDinheiro.performClick();
            }
        });

        llRadioPagamentoCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbPagamentoCartao.performClick();
            }
        });

        // Each radio listener sets both buttons itself, so exactly one payment method stays
        // checked.
        rbPagamentoDinheiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbPagamentoDinheiro.setChecked(true);
                rbPagamentoCartao.setChecked(false);
                edtTroco.setEnabled(true);
                // Switching back to cash drops any chosen brand, so a later switch to card needs a
                // new choice before verifyInputs passes.
                bandeiraCartao = "";
                etBandeira.setText("");
                etBandeira.setClickable(false);
                edtTroco.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus has just moved to the change field, so the keyboard is asked for so the
                // user can type the amount.
                inputMethodManager.showSoftInput(edtTroco, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        rbPagamentoCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbPagamentoDinheiro.setChecked(false);
                rbPagamentoCartao.setChecked(true);
                etBandeira.setClickable(true);
                // The change field is disabled and emptied for card payments, so
                // createPagamentoDelivery sends a change of 0.0.
                edtTroco.setEnabled(false);
                edtTroco.getText().clear();

                // The brand list opens straight away, because a card order cannot pass
                // verifyInputs without a brand.
                showDialogList();
            }
        });

        // Keeps the change field prefixed with "R$ ". Typing "5" in the empty field sets "R$ 5".
        // Deleting back to "R$ " (3 characters) empties the field.
        edtTroco.addTextChangedListener(new TextWatcher() {
            private NumberFormat nf = NumberFormat.getCurrencyInstance();
            private boolean isUpdating = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setText calls below call this method again synchronously. The flag makes
                // that nested call skip itself once and clears the flag for the next real edit.
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }
                // Recomputed from the current text on every real edit, so pasted or deleted
                // prefixes are detected again.
                statusCifrao = s.toString().startsWith("R$ ");
                if (s.length() == 0) {
                    return;
                }
                isUpdating = true;
                String str = s.toString();
                try {
                    // Trace: s is "5" with no prefix, so the text becomes "R$ 5". The nested call
                    // is skipped, the cursor moves to the end, and statusCifrao becomes true.
                    edtTroco.setText((statusCifrao ? "" : "R$ ") + str);
                    edtTroco.setSelection(edtTroco.getText().length());

                    if (!statusCifrao) {
                        statusCifrao = true;
                    }

                    // Trace: s is "R$ " after a deletion. It is set again unchanged (nested call
                    // skipped), its length is 3, so the field is cleared. That clear runs this
                    // method again with an empty string, which sets statusCifrao to false and
                    // returns.
                    if (statusCifrao && edtTroco.getText().toString().length() == 3) {
                        edtTroco.setText("");
                        statusCifrao = false;
                    }
                } catch (NumberFormatException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Records whether the change text already starts with "R$ "; only the watcher in initListeners
     * reads and writes it.
     */
    private boolean statusCifrao = false;

    private void setEndereco() {
        // Pre-fills the phone field from the stored user profile; the mask watcher added in init
        // formats the text.
        edtTelefone.setText(SocialPlaceApp.getGlobalContext().getUser_2().getPhone());
    }

    private void onClicks() {
        btnPedir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A valid press sets the flag to true, and only a later failure or cancel resets
                // it. An invalid press leaves it false, so the user can fix the input and press
                // again.
                if (!semaforoIgnorarBotaoPagamento) {
                    semaforoIgnorarBotaoPagamento = verifyInputs();
                    if (semaforoIgnorarBotaoPagamento) {
                        saveUserInf();
                    }
                }
            }
        });

        etBandeira.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user change the card brand after the first choice by tapping the brand
                // field.
                showDialogList();
            }
        });
    }

    /**
     * Saves the profile with the edited phone before any order call. Success refreshes the stored
     * user and its address list and then continues to clickPedir. An error shows the message and
     * frees the button.
     */
    private void saveUserInf() {
        showProgressDialog(true, "Atualizando dados do usuario...");
        WebServiceInterface.putEditUser(this.getApplication().getApplicationContext(), createCadastroModel(), new WebServiceInterface.OnPutEditUser() {
            @Override
            public void onError(String error) {
                dismissProgressDialog();
                showDialogErro(error);
                semaforoIgnorarBotaoPagamento = false;
            }

            @Override
            public void onSuccess(User user) {
                dismissProgressDialog();
                SocialPlaceApp.getGlobalContext().updateUser(user);
                AddressUtil.updateUserAddressListBdAndReturnLastAddressAdded(user);
                clickPedir();
            }
        });
    }


    /**
     * Rebuilds the profile payload from the stored user, taking only the phone from the screen.
     * The password is sent empty, the CPF (when present) passes through Mask.unmask, and the
     * address list is copied over.
     */
    private CadastroModel createCadastroModel() {
        CadastroModel cadastroModel = new CadastroModel();
        cadastroModel.setUsername(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
        cadastroModel.setPassword("");
        cadastroModel.setEmail(SocialPlaceApp.getGlobalContext().getUser_2().getEmail());
        cadastroModel.setPhone(edtTelefone.getText().toString());

        if (SocialPlaceApp.getGlobalContext().getUser_2().getCpf() != null) {
            cadastroModel.setCpf(Mask.unmask(SocialPlaceApp.getGlobalContext().getUser_2().getCpf()));
        }

        cadastroModel.setAddress_list(SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list());

        return cadastroModel;
    }

    /**
     * Reads the change amount as a number. When the text has "R$", dots are thousands separators
     * and the comma is the decimal, e.g. "R$ 1.234,50" -> 1234.5. Otherwise "$" and commas are
     * dropped, e.g. "$1,234.50" -> 1234.5. Empty input gives 0.0. Other text that does not parse
     * also gives 0.0.
     */
    private double getDoubleToString(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0.0;
        }

        try {
            return Double.parseDouble(str.contains("R$") ? str.replace("R$", "").replace(".", "").replace(",", ".") :
                    str.replace("$", "").replace(",", ""));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private void clickPedir() {
        // Cash goes through verifyTroco, which may ask for confirmation first; card orders are
        // placed at once.
        if (rbPagamentoDinheiro.isChecked()) {
            verifyTroco();
            return;
        }
        makerOrder();
    }

    /**
     * Checks run in order (address, booking, card brand, phone), and the first failure returns
     * false. In mode 3 with no date, the booking screen opens instead of an error, without the
     * flag extra, so cancelling there keeps this screen open.
     */
    private boolean verifyInputs() {
        if (TextUtils.isEmpty(createEndereco())) {
            showDialogErro(getString(R.string.endereco_deliver_empty_2));
            return false;
        } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3 && deliveryDate == null) {
            Intent intent = new Intent(this, ActivityBooking.class);
            startActivityForResult(intent, ActivityBooking.BOOKING_REQUEST_CODE);
            return false;
        } else if (rbPagamentoDinheiro.isChecked() == false && TextUtils.isEmpty(bandeiraCartao)) {
            showDialogErro(getString(R.string.bandeira_delivery_empty));
            return false;
        } else if (TextUtils.isEmpty(edtTelefone.getText().toString())) {
            showDialogErro(getString(R.string.endereco_deliver_empty_2));
            return false;
        }
        return true;
    }

    private void verifyTroco() {
        // An empty field or a zero amount counts as no change given. The user is then asked to confirm
        // paying the exact total.
        if (!TextUtils.isEmpty(edtTroco.getText().toString()) && getDoubleToString(edtTroco.getText().toString()) != 0.0) {
            makerOrder();
        } else {
            // The confirmation message is filled with the total exactly as displayed. "Sim" places
            // the order with a change of 0.0, and a cancel or "Não" frees the button.
            new MaterialDialog.Builder(ActivityPagarContaDelivery2.this)
                    .content(String.format(getString(R.string.msg_troco_delivery), tvTotal.getText()))
                    .backgroundColor(getResources().getColor(R.color.white))
                    .positiveText("Sim")
                    .negativeText("Não")
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            semaforoIgnorarBotaoPagamento = false;
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            makerOrder();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Puts the user back on the change field so an amount can be typed
                            // before pressing again.
                            edtTroco.requestFocus();
                            semaforoIgnorarBotaoPagamento = false;
                        }
                    }).show();
        }
    }

    private void makerOrder() {
        // With no stored order id, the chain is: create order, then startCouponProccess from the
        // base class, then payment. With a stored id, creation and coupons are skipped and that
        // order's payment is posted with no coupon.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId() == null) {
            showProgressDialog(true, "Confirmando...");
            PagamentoService.makerOrderDelivery(createOrderDelivery(), new PagamentoService.OnOrderDelivery() {
                @Override
                public void onSucess(String orderId, final int pedidoId) {
                    startCouponProccess(orderId, pedidoId, new OnCuponFinishCallback() {
                        @Override
                        public void onCouponProccessFinish(String orderId, final int pedidoId, boolean cupomAplicado, String coupon, Double desconto,
                                                           String urlCompartilhar, String dataFim) {
                            orderPayment(orderId, pedidoId, cupomAplicado, coupon, desconto, urlCompartilhar, dataFim);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    Log.e("SPLACE", error);
                    // Hides the progress dialog opened above before the error is shown.
                    showProgressDialog(false, null);
                    showDialogErro(error);
                    semaforoIgnorarBotaoPagamento = false;
                }
            });
        } else {
            // An exception while reading the stored ids is printed and the button is freed.
            try {
                String orderId = SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId();
                int pedidoId = SocialPlaceApp.getGlobalContext().getDeliveryUser().getPedidoId();
                showProgressDialog(true, "Confirmando...");
                orderPayment(orderId, pedidoId, false, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                semaforoIgnorarBotaoPagamento = false;
            }
        }
    }

    private void orderPayment(final String orderId, final int pedidoId, final boolean cupomAplicado, final String coupon, final Double desconto,
                              final String urlCompartilhar, final String dataFim) {
        // On success the shared delivery state records the order as requested, with its ids, place
        // and coupon result, and is saved. The order id is then returned to the caller as
        // RESULT_OK and the screen closes.
        PagamentoService.orderDeliveryPayment(this, createPagamentoDelivery(orderId), new PagamentoService.OnOrderDeliveryPayment() {
            @Override
            public void onSucess(String orderId) {

                showProgressDialog(false, null);

                SocialPlaceApp.getGlobalContext().getDeliveryUser().setRequested(true);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setOrderId(orderId);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setPedidoId(pedidoId);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setCupomAplicado(cupomAplicado);

                // A coupon is stored only when one was applied; otherwise the stored coupon is set
                // to null, so none from an earlier order remains.
                if (cupomAplicado) {

                    CouponModel couponModel = new CouponModel();
                    couponModel.setCode(coupon);
                    couponModel.setValor(desconto);
                    couponModel.setUrlCompartilhamento(urlCompartilhar);
                    couponModel.setDataFim(dataFim);

                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(couponModel);
                } else {
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                }

                SocialPlaceApp.getGlobalContext().saveDelivery();

                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                mFirebaseAnalytics.logEvent("finish_checkout", bundle);

                // putExtra returns the same launch intent, which then serves as the result data
                // holding "bundle_id_order".
                setResult(RESULT_OK, getIntent().putExtra("bundle_id_order", orderId));
                finish();
            }

            @Override
            public void onError(String error) {
                showProgressDialog(false, null);
                showDialogErro(error);
                semaforoIgnorarBotaoPagamento = false;
            }
        });
    }

    private OrderDeliveryModel createOrderDelivery() {
        OrderDeliveryModel orderDeliveryModel = new OrderDeliveryModel();

        // This screen's place is stored only if the shared model has none; the restaurant id
        // always comes from the shared model's place.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() == null) {
            SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
        }

        orderDeliveryModel.setRestaurant_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id());

        // Mode 4 sends delivery type 2 and attaches the comanda when one exists. Every other mode
        // sends type 1 with no comanda.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 4) {
            orderDeliveryModel.setDelivery_type(2);

            if (SocialPlaceApp.getGlobalContext().getComanda() != null) {
                orderDeliveryModel.setComanda(SocialPlaceApp.getGlobalContext().getComanda());
            }
        } else {
            orderDeliveryModel.setDelivery_type(1);
            orderDeliveryModel.setComanda(null);
        }

        orderDeliveryModel.setProducts(createListProductsOrder());
        orderDeliveryModel.setPizzas(createListPizzasOrder());
        orderDeliveryModel.setAddress(createEndereco());
        orderDeliveryModel.setAddress_id(createDeliveryAddresId());
        orderDeliveryModel.setObservacao(createListObservacoes());
        orderDeliveryModel.setPromoguide_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPromoguide_id());

        // Mode 3 reads the booking: verifyInputs ensures deliveryDate is set, and deliveryTime
        // arrives in the same booking result. A pickup place is added only when one was chosen.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
            orderDeliveryModel.setDeliveryagenda_date(deliveryDate.getDay_server());
            orderDeliveryModel.setDeliveryagenda_id(deliveryTime.getDeliveryagenda_id());
            if (pickUpLocation != null) {
                orderDeliveryModel.setPickupplace(pickUpLocation.getPlace());
            }
        }
        return orderDeliveryModel;
    }

    private String createDeliveryAddresId() {
        // Modes 2 and 3 send the id of the address selected in the shared model. Other modes send
        // null and rely on the text address from createEndereco.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2 ||
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
            return SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id();
        }
        return null;
    }

    private List<OrderDeliveryModel.ProductsDeliveryModel> createListProductsOrder() {
        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        List<OrderDeliveryModel.ProductsDeliveryModel> listProductos = new ArrayList<OrderDeliveryModel.ProductsDeliveryModel>();

        List<TableOrderedModel> aux;

        // The cart list is mirrored in ActivityPagarContaDelivery.listOderAux. When the shared
        // model has lost its list, it is restored from that copy, and createListPizzasOrder then
        // reads the restored list.
        aux = deliveryModel.getListOrder();


        if(aux!=null) {
            ActivityPagarContaDelivery.listOderAux = aux;
        }else{
            deliveryModel.setListOrder(ActivityPagarContaDelivery.listOderAux);
        }



        if (deliveryModel != null) {
            if (deliveryModel.getListOrder() != null) {
                for (int i = 0; i < deliveryModel.getListOrder().size(); i++) {
                    // Only items without a pizza become product entries, and pizzas are collected
                    // separately. Each entry takes the item's order_id as its product id, along
                    // with its quantity, promotion flag and combo.
                    if (deliveryModel.getListOrder().get(i).getPizzaModel_() == null) {
                        OrderDeliveryModel.ProductsDeliveryModel productsDeliveryModel = new OrderDeliveryModel.ProductsDeliveryModel();
                        productsDeliveryModel.setProduct_id(deliveryModel.getListOrder().get(i).getOrder_id());
                        productsDeliveryModel.setQuantity(deliveryModel.getListOrder().get(i).getQuantity());

                        List<String> additionalList = new ArrayList<>();

                        for (AdditionalModel additionalModel : deliveryModel.getListOrder().get(i).getAdditionals()) {
                            // Only the additionals the user checked are sent, by id; an item with
                            // none checked sends an empty list.
                            if (additionalModel.isCheck()) {
                                additionalList.add(additionalModel.get_id());
                            }
                        }

                        productsDeliveryModel.setAdditionals(additionalList);

                        productsDeliveryModel.setPromoguide(deliveryModel.getListOrder().get(i).isPromotion_item());
                        productsDeliveryModel.setCombo(deliveryModel.getListOrder().get(i).getCombo());

                        listProductos.add(productsDeliveryModel);
                    }
                }
            }
        }
        return listProductos;
    }

    private List<PizzaModel.PizzaModel_> createListPizzasOrder() {
        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        List<PizzaModel.PizzaModel_> listPizzas = new ArrayList<PizzaModel.PizzaModel_>();

        if (deliveryModel != null) {
            if (deliveryModel.getListOrder() != null) {
                for (int i = 0; i < deliveryModel.getListOrder().size(); i++) {
                    // Each cart item that carries a pizza model is sent as that model itself, in
                    // cart order.
                    if (deliveryModel.getListOrder().get(i).getPizzaModel_() != null) {
                        listPizzas.add(deliveryModel.getListOrder().get(i).getPizzaModel_());
                    }
                }
            }
        }
        return listPizzas;
    }

    private List<DeliveryModel.ObservacaoModel> createListObservacoes() {
        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        List<DeliveryModel.ObservacaoModel> listObservacoes = new ArrayList<DeliveryModel.ObservacaoModel>();

        // The single stored observation is wrapped in a list; with none, an empty list is sent.
        if (deliveryModel.getObservacao() != null)
            listObservacoes.add(deliveryModel.getObservacao());
        return listObservacoes;
    }

    private OrderDeliveryPaymentModel createPagamentoDelivery(String orderID) {
        OrderDeliveryPaymentModel orderDeliveryPaymentModel = new OrderDeliveryPaymentModel();

        // pay_bill is always 0. The card number, holder, expiry and CVV fields below are sent as
        // single spaces, since this screen never collects card details.
        orderDeliveryPaymentModel.setPay_bill(0);

        // Card sends payment type 1 with the chosen brand. Cash sends type 0 with a single-space
        // brand.
        if (this.rbPagamentoCartao.isChecked()) {
            orderDeliveryPaymentModel.setPayment_type(1);
            orderDeliveryPaymentModel.setCc_brand(bandeiraCartao);
        } else {
            orderDeliveryPaymentModel.setPayment_type(0);
            orderDeliveryPaymentModel.setCc_brand(" ");
        }

        // Parsed with getDoubleToString: "R$ 20,00" gives 20.0, and an empty field (the card case)
        // gives 0.0.
        orderDeliveryPaymentModel.setChange(getDoubleToString(edtTroco.getText().toString()));
        orderDeliveryPaymentModel.setCc_number(" ");
        orderDeliveryPaymentModel.setCc_holder(" ");
        orderDeliveryPaymentModel.setCc_exp_month(" ");
        orderDeliveryPaymentModel.setCc_exp_year(" ");
        orderDeliveryPaymentModel.setCc_cvv(" ");
        orderDeliveryPaymentModel.setOrder_id(orderID);

        return orderDeliveryPaymentModel;
    }

    @Override
    public void onBackPressed() {
        // The screen is finished first; the order cancel request is then sent in the background.
        super.onBackPressed();
        sendCancelar();
    }

    private void sendCancelar() {
        // Runs only when an order id is stored. Success marks the delivery as not requested,
        // clears the id and saves; an error leaves the stored state unchanged.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId() != null) {
            UserService.cancelarDelivery(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId(), new UserService.OnCancelarDelivery() {
                @Override
                public void onSucess() {
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setRequested(false);
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setOrderId(null);
                    SocialPlaceApp.getGlobalContext().saveDelivery();
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    private String createEndereco() {
        StringBuilder builder = new StringBuilder();

        UserAddress userAddress = null;

        // Modes 2 and 3 use the address selected in the shared model. Other modes take the first
        // address marked default in the user's list. With none found, "" is returned, and
        // verifyInputs rejects that.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2 ||
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
            userAddress = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress();
        } else {
            List<UserAddress> userAddressList = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();

            if (userAddressList != null) {
                if (!userAddressList.isEmpty()) {
                    for (UserAddress userAddress_k : userAddressList) {
                        if (userAddress_k.isAddress_default()) {
                            userAddress = userAddress_k;
                            break;
                        }
                    }
                }
            }
        }

        if (userAddress == null) {
            return "";
        }

        // Non-empty parts are joined with ", " in the order street, number, complement, CEP,
        // district, city, state.
        if (!TextUtils.isEmpty(userAddress.getAddress_street())) {
            builder.append(userAddress.getAddress_street() + ", ");
        }

        if (!TextUtils.isEmpty(userAddress.getAddress_number())) {
            builder.append(userAddress.getAddress_number() + ", ");
        }

        if (!TextUtils.isEmpty(userAddress.getAddress_cmplt())) {
            builder.append(userAddress.getAddress_cmplt() + ", ");
        }

        if (!TextUtils.isEmpty(userAddress.getAddress_cep())) {
            builder.append(userAddress.getAddress_cep() + ", ");
        }

        if (!TextUtils.isEmpty(userAddress.getAddress_district())) {
            builder.append(userAddress.getAddress_district() + ", ");
        }

        if (!TextUtils.isEmpty(userAddress.getAddress_city())) {
            builder.append(userAddress.getAddress_city() + ", ");
        }

        if (!TextUtils.isEmpty(userAddress.getAddress_state())) {
            builder.append(userAddress.getAddress_state());
        }

        // Drops the trailing separator left when the state is empty, e.g. "Rua A, 10, " becomes
        // "Rua A, 10".
        if (builder.toString().endsWith(", ")) {
            builder.setLength(builder.length() - 2);
        }

        return builder.toString();
    }

    private void showDialogList() {
        // Lists the card brands of the place from the launch intent. Dismissing the dialog without
        // picking keeps the previous brand, which may still be empty.
        ArrayList<String> nomes = (ArrayList<String>) place.getCard_brands();
        new MaterialDialog.Builder(this)
                .items(nomes.toArray(new CharSequence[nomes.size()]))
                .backgroundColor(getResources().getColor(R.color.white))
                .titleColor(getResources().getColor(R.color.blue_default))
                .itemsColor(getResources().getColor(R.color.blue_default))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The chosen brand is both stored for the payment and shown in the field.
                        bandeiraCartao = charSequence.toString();
                        etBandeira.setText(charSequence.toString());
                    }
                })
                .show();
    }

    public void bookingOnClick(View view) {
        // Opens the booking screen without the flag extra, so a cancel keeps this screen open, and
        // a new OK result replaces the stored booking values.
        Intent intent = new Intent(this, ActivityBooking.class);
        startActivityForResult(intent, ActivityBooking.BOOKING_REQUEST_CODE);
    }

}
