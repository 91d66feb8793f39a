/*
 * Shows the live status of one order. getBundle takes either a serialized order or an order id
 * (with an optional place phone) from the launching Intent and calls verifyStatusDelivery, which
 * fetches the order through UserService behind a progress dialog. On success the kept phone is
 * copied onto the fetched model and updateUI draws the status timeline, payment details, product
 * list and call button from it, also storing it in myDeliveryModel. Later clicks (products card,
 * call button) and the permission callback read that stored model. A failed fetch opens a dialog
 * offering a retry or leaving the screen.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;
import br.com.vallavel.socialplace.services.model.ProductsModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Screen for one order; the main content stays hidden until the first successful fetch reaches
 * updateUI.
 */
public class ActivityPedido extends ActivityBase {

    /**
     * Intent extra keys. getBundle checks EXTRA_ORDER first, so when both are present
     * EXTRA_ORDER_ID and EXTRA_PLACE_PHONE are ignored; EXTRA_PLACE_PHONE is read only together
     * with EXTRA_ORDER_ID.
     */
    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_PLACE_PHONE = "place_phone";

    Toolbar toolbar;
    ImageView statusImageViewTop;
    ImageView statusImageViewMid1;
    ImageView statusImageViewMid2;
    ImageView statusImageViewBottom;

    TextView statusTextViewTop;
    TextView statusTextViewMid1;
    TextView statusTextViewMid2;
    TextView statusTextViewBottom;

    TextView establishmentName;
    TextView paidTextView;
    TextView infoTextView;
    TextView productsTextView;
    Button callPlaceButton;

    /**
     * Holds the order from the Intent, if one was passed, and is replaced by the fetched order in
     * updateUI. When the screen is opened with only an id, it stays null until updateUI runs, and
     * productsCardOnClick and call read it.
     */
    MyDeliveryModel myDeliveryModel;
    /**
     * Id of the order being shown; the retry button in the error dialog refetches with this field.
     */
    String orderId;

    LinearLayout statusLayoutMid1;
    LinearLayout statusLayoutMid2;
    LinearLayout statusBottom;
    LinearLayout linearLayout;

    /**
     * Phone kept across the fetch: it comes from EXTRA_PLACE_PHONE or from the Intent order, and
     * is written onto every fetched model, even when it is null.
     */
    String tempRestaurantPhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or each lookup returns
        // null.
        setContentView(R.layout.activity_pedido);
        statusImageViewTop = (ImageView) findViewById(R.id.activity_pedido_statusImageViewTop);
        statusImageViewMid1 = (ImageView) findViewById(R.id.activity_pedido_statusImageViewMid1);
        statusImageViewMid2 = (ImageView) findViewById(R.id.activity_pedido_statusImageViewMid2);
        statusImageViewBottom = (ImageView) findViewById(R.id.activity_pedido_statusImageViewBottom);
        statusTextViewTop = (TextView) findViewById(R.id.activity_pedido_statusTextViewTop);
        statusTextViewMid1 = (TextView) findViewById(R.id.activity_pedido_statusTextViewMid1);
        statusTextViewMid2 = (TextView) findViewById(R.id.activity_pedido_statusTextViewMid2);
        statusTextViewBottom = (TextView) findViewById(R.id.activity_pedido_statusTextViewBottom);

        statusLayoutMid1 = (LinearLayout) findViewById(R.id.activity_pedido_statusLayoutMid1);
        statusLayoutMid2 = (LinearLayout) findViewById(R.id.activity_pedido_statusLayoutMid2);
        statusBottom = (LinearLayout) findViewById(R.id.activity_pedido_statusBottom);
        linearLayout = (LinearLayout) findViewById(R.id.activity_pedido_linearLayout);

        toolbar = (Toolbar) findViewById(R.id.activity_pedido_toolbar);
        establishmentName = (TextView) findViewById(R.id.nomeEstabelecimentoTextView);
        paidTextView = (TextView) findViewById(R.id.pagoTextView);
        infoTextView = (TextView) findViewById(R.id.infoTextView);
        productsTextView = (TextView) findViewById(R.id.produtosTextView);
        callPlaceButton = (Button) findViewById(R.id.callPlaceButton);

        // Starts the fetch before the toolbar is set up; if no usable extra is present, getBundle
        // calls finish but onCreate still completes.
        getBundle();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses where the order id comes from: the full serialized order, then a bare id, otherwise
     * the screen closes without fetching.
     */
    private void getBundle() {
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            myDeliveryModel = (MyDeliveryModel) getIntent().getSerializableExtra(EXTRA_ORDER);
            orderId = myDeliveryModel.get_id();
            verifyStatusDelivery(orderId);
        } else if (getIntent().hasExtra(EXTRA_ORDER_ID)) {
            orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
            tempRestaurantPhone = getIntent().getStringExtra(EXTRA_PLACE_PHONE);
            verifyStatusDelivery(orderId);
        } else {
            finish();
        }
    }

    /**
     * Opens the product list for the current order, passing the stored model under the key
     * "extra_order", which differs from EXTRA_ORDER.
     */
    public void productsCardOnClick(View v) {
        Intent intent = new Intent(this, ActivityProdutosDoPedido.class);
        intent.putExtra("extra_order", myDeliveryModel);
        startActivity(intent);
    }

    /**
     * The orderId parameter shadows the field; the retry path passes the field explicitly so it
     * refetches the same order.
     */
    void verifyStatusDelivery(String orderId) {

        // Takes the phone from the Intent order so it survives the fetch, since the fetched model
        // gets tempRestaurantPhone written over its own value.
        if (myDeliveryModel != null && myDeliveryModel.getRestaurant_phone() != null) {
            tempRestaurantPhone = myDeliveryModel.getRestaurant_phone();
        }

        showProgressDialog(true, getString(R.string.loadingOrder));
        UserService.verifyStatusDelivery(orderId, new UserService.OnGetDelivery() {
            @Override
            public void onSucess(MyDeliveryModel myDeliveryModel) {
                dismissProgressDialog();
                // Overwrites the fetched phone with the kept one; when nothing was kept this sets
                // it to null, and updateUI and call then fall back to getPhone.
                myDeliveryModel.setRestaurant_phone(tempRestaurantPhone);
                updateUI(myDeliveryModel);
            }

            @Override
            public void onError(String msg) {
                dismissProgressDialog();
                // The dialog cannot be dismissed by tapping outside, so the user has to choose
                // between retrying and leaving.
                new MaterialDialog.Builder(ActivityPedido.this)
                        .content(msg)
                        .positiveText("Tentar novamente")
                        .negativeText("Voltar")
                        .cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Each retry runs the whole fetch again with a new progress
                                // dialog; another failure opens another of these dialogs.
                                verifyStatusDelivery(ActivityPedido.this.orderId);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * Renders a fetched order: first the status card according to delivery type and status, then
     * the place name, then the info text (payment, total, notes), the product summary and the call
     * button.
     */
    private void updateUI(MyDeliveryModel entity) {
        // Stored first so that the click handlers use the fresh data; because of this, the
        // myDeliveryModel != null checks in the delivery branch always pass, and the address they
        // read is entity's own.
        this.myDeliveryModel = entity;
        linearLayout.setVisibility(View.VISIBLE);
        toolbar.setTitle("Pedido Nº" + entity.getIdseq());

        // Delivery type 1 is delivery, 2 is comanda and 3 is scheduled, going by the case
        // comments. Any other value leaves infoTextView and the status card as they were; the
        // payment lines below are then appended to whatever text infoTextView already holds.
        switch (entity.getDelivery_type()) {
            // Delivery
            case 1:
                infoTextView.setText("Pedido Delivery");
                // Statuses 1 to 4 move through the timeline by turning rows green. For example,
                // status 3 gives a green first middle row, a green second middle row and a gray
                // bottom row. Statuses 0 and 5 hide both middle rows and show only a red bottom
                // row.
                switch (entity.getStatus()) {
                    case 0: // Recusado
                        // Passing null texts hides both middle rows, so their null tints are never
                        // read.
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_recusado));
                        break;
                    case 1: // Aceito
                        // The expected time is the order's updated timestamp plus delivery_time,
                        // formatted by SocialUtils, followed by the address and a prompt to
                        // contact the place.
                        updateStatusCard(R.color.green_aceito_bg, "Seu pedido deverá ser entregue em "
                                + SocialUtils.addMinutesToDateAndGetFormated(entity.getUpdated(), entity.getDelivery_time())
                                + ((myDeliveryModel != null) ? " em " + myDeliveryModel.getAddress() + ". Se necessário entre em contato com a loja." : ". Se necessário entre em contato com a loja.")
                                , R.color.gray, getString(R.string.saiu_para_entrega)
                                , R.color.gray, getString(R.string.entregue));
                        break;
                    case 2: // Processo
                        // Same text as status 1, but with the first middle row tinted gray instead
                        // of green.
                        updateStatusCard(R.color.gray, "Seu pedido deverá ser entregue em "
                                + SocialUtils.addMinutesToDateAndGetFormated(entity.getUpdated(), entity.getDelivery_time())
                                + ((myDeliveryModel != null) ? " em " + myDeliveryModel.getAddress() + ". Se necessário entre em contato com a loja." : ". Se necessário entre em contato com a loja.")
                                , R.color.gray, getString(R.string.saiu_para_entrega)
                                , R.color.gray, getString(R.string.entregue));
                        break;
                    case 3: // Entrega
                        updateStatusCard(R.color.green_aceito_bg, "Seu pedido deverá ser entregue em "
                                + SocialUtils.addMinutesToDateAndGetFormated(entity.getUpdated(), entity.getDelivery_time())
                                + ((myDeliveryModel != null) ? " em " + myDeliveryModel.getAddress() + ". Se necessário entre em contato com a loja." : ". Se necessário entre em contato com a loja.")
                                , R.color.green_aceito_bg, getString(R.string.saiu_para_entrega)
                                , R.color.gray, getString(R.string.entregue));
                        break;
                    case 4: // Entregue
                        updateStatusCard(R.color.green_aceito_bg, "Seu pedido deverá ser entregue em "
                                + SocialUtils.addMinutesToDateAndGetFormated(entity.getUpdated(), entity.getDelivery_time())
                                + ((myDeliveryModel != null) ? " em " + myDeliveryModel.getAddress() + ". Se necessário entre em contato com a loja." : ". Se necessário entre em contato com a loja.")
                                , R.color.green_aceito_bg, getString(R.string.saiu_para_entrega)
                                , R.color.green_aceito_bg, getString(R.string.entregue));
                        break;
                    case 5: // Cancelado
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_cancelado));
                        break;
                }
                break;
            // Comanda
            case 2:
                // For comanda orders the info text starts with the comanda number and password,
                // each on its own line.
                String s = "Pedido Comanda Fácil";
                s += "\nComanda: " + entity.getComanda();
                s += "\nSenha: " + entity.getSenha();
                infoTextView.setText(s);

                // There is no case 3 here, so a comanda order with status 3 leaves the status card
                // untouched. Every comanda case passes null for the second middle row, so the
                // timeline shows at most the top row, one middle row and the bottom row.
                switch (entity.getStatus()) {
                    case 0: // Recusado
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_recusado));
                        break;
                    case 1: // Aceito
                        // The acceptance time shown is the order's updated timestamp formatted by
                        // SocialUtils.
                        String txt = "Seu pedido foi aceito em " + SocialUtils.getDateTimeFormated(entity.getUpdated());
                        updateStatusCard(R.color.green_aceito_bg, txt
                                , null, null, R.color.gray, getString(R.string.entregue));
                        break;
                    case 2: // Processo
                        // Status 2 shows the accepted string with a gray tint; status 4 below
                        // shows the same string in green and also turns the bottom row green.
                        updateStatusCard(R.color.gray, getString(R.string.pedido_aceito)
                                , null, null, R.color.gray, getString(R.string.entregue));
                        break;
                    case 4: // Entregue
                        updateStatusCard(R.color.green_aceito_bg, getString(R.string.pedido_aceito)
                                , null, null, R.color.green_aceito_bg, getString(R.string.entregue));
                        break;
                    case 5: // Cancelado
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_cancelado));
                        break;
                }

                break;
            // Agendado
            case 3:
                infoTextView.setText("Pedido Agendado");
                // For scheduled orders the first middle row is always green with the booked day,
                // time and address. The second row reads pick-up available or out for delivery
                // depending on the booking kind; if neither isPickUpBooking nor isDeliveryBooking
                // is true, statuses 1 to 4 leave the card unchanged.
                switch (entity.getStatus()) {
                    case 0: // Recusado
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_recusado));
                        break;
                    case 1: // Aceito
                        // The first row's text and the second row's label depend on the booking
                        // kind; the tints follow the same progression as in the delivery branch.
                        if (entity.isPickUpBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Retirada agendada para " + entity.getDeliveryDate().getDay() + " das " + entity.getDeliveryTime().getTimeString() + " em " + entity.getAddress()
                                    , R.color.gray, getString(R.string.retirada_disponivel)
                                    , R.color.gray, getString(R.string.entregue));
                        } else if (entity.isDeliveryBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Entrega agendada para " + entity.getDeliveryDate().getDay() + " das " + entity.getDeliveryTime().getTimeString() + " em " + entity.getAddress()
                                    , R.color.gray, getString(R.string.saiu_para_entrega)
                                    , R.color.gray, getString(R.string.entregue));
                        }
                        break;
                    case 2: // Processo
                        if (entity.isPickUpBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Retirada agendada para " + entity.getDeliveryDate().getDay() + " das " + entity.getDeliveryTime().getTimeString() + " em " + entity.getAddress()
                                    , R.color.gray, getString(R.string.retirada_disponivel)
                                    , R.color.gray, getString(R.string.entregue));
                        } else if (entity.isDeliveryBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Entrega agendada para " + entity.getDeliveryDate().getDay() + " das " + entity.getDeliveryTime().getTimeString() + " em " + entity.getAddress()
                                    , R.color.gray, getString(R.string.saiu_para_entrega)
                                    , R.color.gray, getString(R.string.entregue));
                        }
                        break;
                    case 3: // Entrega
                        if (entity.isPickUpBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Retirada agendada para " + entity.getDeliveryDate().getDay() + " das " + entity.getDeliveryTime().getTimeString() + " em " + entity.getAddress()
                                    , R.color.green_aceito_bg, getString(R.string.retirada_disponivel)
                                    , R.color.gray, getString(R.string.entregue));
                        } else if (entity.isDeliveryBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Entrega agendada para " + entity.getDeliveryDate().getDay() + " das " + entity.getDeliveryTime().getTimeString() + " em " + entity.getAddress()
                                    , R.color.green_aceito_bg, getString(R.string.saiu_para_entrega)
                                    , R.color.gray, getString(R.string.entregue));
                        }
                        break;
                    case 4: // Entregue
                        if (entity.isPickUpBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Retirada agendada para " + entity.getDeliveryDate().getDay() + " das " + entity.getDeliveryTime().getTimeString() + " em " + entity.getAddress()
                                    , R.color.green_aceito_bg, getString(R.string.retirada_disponivel)
                                    , R.color.green_aceito_bg, getString(R.string.entregue));
                        } else if (entity.isDeliveryBooking()) {
                            updateStatusCard(R.color.green_aceito_bg, "Entrega agendada para " + entity.getDeliveryDate().getDay() + " das " + entity.getDeliveryTime().getTimeString() + " em " + entity.getAddress()
                                    , R.color.green_aceito_bg, getString(R.string.saiu_para_entrega)
                                    , R.color.green_aceito_bg, getString(R.string.entregue));
                        }
                        break;
                    case 5: // Cancelado
                        updateStatusCard(null, null, null, null, R.color.red_cancelado, getString(R.string.pedido_cancelado));
                        break;
                }

                break;
        }


        // The place name is set after the type switch, whatever the type or status.
        establishmentName.setText(entity.getRestaurantname());

        // Adds a payment line only for the strings "Card" (with the card brand) and "Money"; any
        // other value adds nothing.
        switch (entity.getPayment_type()) {
            case "Card":
                infoTextView.setText(infoTextView.getText() + "\nCartão de crédito - " + entity.getCard_brand());
                break;
            case "Money":
                infoTextView.setText(infoTextView.getText() + "\nDinheiro");
                break;
        }
        // The formatted total is always appended, after the payment line if there is one.
        infoTextView.setText(infoTextView.getText() + "\n" + HelpfullTools.getFormatedStringToCurrencyStandard(entity.getTotal_payable()));


        // The paid badge sets its text, rounded background and text color together, so each state
        // replaces all three set by the other.
        if (entity.isPayed()) {
            paidTextView.setText("  PAGO  ");
            paidTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_shape_green));
            paidTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green_aceito_bg));
        } else {
            paidTextView.setText("  A PAGAR  ");
            paidTextView.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.round_shape_gray));
            paidTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
        }
        // Notes are appended last, after a blank line, only when present.
        if (entity.getObs() != null) {
            infoTextView.setText(infoTextView.getText() + "\n\nObs: " + entity.getObs());
        }
        // Each pizza and each product adds ", " plus its name, and substring(2) then removes the
        // leading separator. For example, one pizza with filling Calabresa and one product Coca
        // build ", Pizza: Calabresa, Coca", which becomes "Pizza: Calabresa, Coca". At least one
        // item must have been appended so that there is a separator to strip.
        String products = "";
        for (PizzaModel.PizzaModel_ pizza : entity.getPizzas()) {
            products += ", Pizza: " + pizza.getRecheio();
        }
        for (ProductsModel products1 : entity.getProducts()) {
            products += ", " + products1.getName();
        }
        products = products.substring(2, products.length());

        productsTextView.setText(products);

        // The button is shown when either phone is present, which is the same order that call uses
        // to pick the number.
        if (entity.getRestaurant_phone() != null) {
            callPlaceButton.setVisibility(View.VISIBLE);
        } else if (entity.getPhone() != null) {
            callPlaceButton.setVisibility(View.VISIBLE);
        } else {
            callPlaceButton.setVisibility(View.GONE);
        }
    }

    /**
     * The top row is always green and marked as sent. Each of the three lower rows is shown only
     * when its text is non-null, and its tint is then read as a color resource id, so a row passed
     * with text must also get a non-null tint. A null text hides the row with GONE, so it takes no
     * space.
     */
    private void updateStatusCard(Integer mid1ImgTint, String mid1Text, Integer mid2ImgTint, String mid2Text
            , Integer bottomImgTint, String bottomText) {
        statusImageViewTop.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.green_aceito_bg));
        statusTextViewTop.setText(getString(R.string.pedido_enviado));

        if (mid1Text != null) {
            statusLayoutMid1.setVisibility(View.VISIBLE);
            statusImageViewMid1.setColorFilter(ContextCompat.getColor(getApplicationContext(), mid1ImgTint));
            statusTextViewMid1.setText(mid1Text);
        } else {
            statusLayoutMid1.setVisibility(View.GONE);
        }

        if (mid2Text != null) {
            statusLayoutMid2.setVisibility(View.VISIBLE);
            statusImageViewMid2.setColorFilter(ContextCompat.getColor(getApplicationContext(), mid2ImgTint));
            statusTextViewMid2.setText(mid2Text);
        } else {
            statusLayoutMid2.setVisibility(View.GONE);
        }

        if (bottomText != null) {
            statusBottom.setVisibility(View.VISIBLE);
            statusImageViewBottom.setColorFilter(ContextCompat.getColor(getApplicationContext(), bottomImgTint));
            statusTextViewBottom.setText(bottomText);
        } else {
            statusBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Button click handler; it only forwards to call.
     */
    public void callPlaceOnClick(View v) {
        call();
    }

    /**
     * Picks the restaurant phone, or else the order's phone, or else an empty string, and asks for
     * confirmation before handing the number to SocialUtils.call.
     */
    private void call() {
        String phoneNumber = "";

        if (myDeliveryModel.getRestaurant_phone() != null) {
            phoneNumber = myDeliveryModel.getRestaurant_phone();
        } else if (myDeliveryModel.getPhone() != null) {
            phoneNumber = myDeliveryModel.getPhone();
        }

        // Copied into a final local so the anonymous dialog callback can capture it.
        final String finalPhoneNumber = phoneNumber;
        new MaterialDialog.Builder(this)
                .content(R.string.msg_ligação)
                .positiveText(R.string.sim)
                .negativeText(R.string.nao)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        SocialUtils.call(ActivityPedido.this, finalPhoneNumber);
                    }
                }).show();
    }

    /**
     * For request code 101, a granted first permission runs call again, which shows the
     * confirmation dialog once more rather than dialing at once; denial and other codes do nothing
     * here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                }
                break;
        }
    }
}
