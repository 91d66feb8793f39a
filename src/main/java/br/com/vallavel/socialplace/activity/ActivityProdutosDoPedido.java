/*
 * Shows the products and price breakdown of one order passed in through the intent. onCreate binds
 * its views and reads the serialized MyDeliveryModel through getBundle. It then gives that order
 * to the product list adapter and shows or hides the delivery fee, notes and coupon rows. Last it
 * fills the subtotal and the total labels. getBundle has to run before the adapter is built,
 * because the adapter and every later step read myDeliveryModel.
 */
package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterProdutosDoPedido;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;

public class ActivityProdutosDoPedido extends ActivityBase {

    /**
     * Intent key under which the caller must put the serializable MyDeliveryModel; getBundle reads
     * it back with getSerializableExtra.
     */
    public static final String EXTRA_ORDER = "extra_order";
    private MyDeliveryModel myDeliveryModel;
    private ListAdapterProdutosDoPedido produtosAdapter;

    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayout llTaxaDeEntrega;
    TextView tvTaxaDeEntrega;
    TextView tempoEsperado;
    LinearLayout llCupomDesconto;
    TextView tvValorCupom;
    LinearLayout llObservacao;
    EditText etObservacao;
    TextView tv_price;
    TextView tvSubtotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtos_do_pedido);
        toolbar = (Toolbar) findViewById(R.id.activity_pedido_toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        llTaxaDeEntrega = (LinearLayout) findViewById(R.id.ll_taxa_de_entrega);
        tvTaxaDeEntrega = (TextView) findViewById(R.id.txt_taxa_de_entrega);
        tempoEsperado = (TextView) findViewById(R.id.txt_tempo_esperado);
        llCupomDesconto = (LinearLayout) findViewById(R.id.ll_cupom_desconto);
        tvValorCupom = (TextView) findViewById(R.id.txt_total_desconto);
        llObservacao = (LinearLayout) findViewById(R.id.ll_observacao);
        etObservacao = (EditText) findViewById(R.id.txt_observacao);
        tv_price = (TextView) findViewById(R.id.tv_item_produto_contador);
        tvSubtotal = (TextView) findViewById(R.id.txt_valor_subtotal);
        // Sets myDeliveryModel, which the adapter creation and every view update below read, so it
        // must stay ahead of them.
        getBundle();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        produtosAdapter = new ListAdapterProdutosDoPedido(this, myDeliveryModel);
        produtosAdapter.shouldShowFooters(true);
        recyclerView.setAdapter(produtosAdapter);


        // Only the first coupon of the order is displayed; the value stays null when the coupon
        // list is null or empty, and that hides the coupon row further down.
        CouponModel couponModel = null;

        if (myDeliveryModel.getCupons() != null && !myDeliveryModel.getCupons().isEmpty()) {
            couponModel = myDeliveryModel.getCupons().get(0);
        }
        // Delivery type 2 hides the fee row. Any other type shows the fee in currency format and
        // puts the delivery time into the taxa_entrega format string.
        if (myDeliveryModel.getDelivery_type() == 2) {
            llTaxaDeEntrega.setVisibility(View.GONE);
        } else {
            llTaxaDeEntrega.setVisibility(View.VISIBLE);
            tvTaxaDeEntrega.setText(HelpfullTools.getFormatedStringToCurrencyStandard(myDeliveryModel.getDelivery_fee()));
            tempoEsperado.setText(String.format(getString(R.string.taxa_entrega), String.valueOf(myDeliveryModel.getDelivery_time())));
        }

        // The notes row appears only for non-null, non-empty notes, so an empty string is treated
        // the same as no notes.
        if (myDeliveryModel.getObs() != null && !myDeliveryModel.getObs().isEmpty()) {
            llObservacao.setVisibility(View.VISIBLE);
            etObservacao.setText(myDeliveryModel.getObs());
        } else {
            llObservacao.setVisibility(View.GONE);
        }

        // The subtotal adds the product total and the pizza total before formatting, e.g. 30.00 +
        // 45.00 is shown as the currency form of 75.00.
        tvSubtotal.setText(HelpfullTools.getFormatedStringToCurrencyStandard((myDeliveryModel.getProduct_total() + myDeliveryModel.getPizzas_total())));


        // With a coupon, the discount row shows the coupon value with a leading "-" and the total
        // shows getTotal_payable as received, with nothing subtracted here. Without a coupon,
        // types 1, 2 and 3 also show getTotal_payable, and any other type leaves tv_price unset.
        if (couponModel != null) {
            llCupomDesconto.setVisibility(View.VISIBLE);
            tvValorCupom.setText("-" + HelpfullTools.getFormatedStringToCurrencyStandard(couponModel.getValor()));
            tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(myDeliveryModel.getTotal_payable()));
        } else {
            llCupomDesconto.setVisibility(View.GONE);
            if (myDeliveryModel.getDelivery_type() == 1 || myDeliveryModel.getDelivery_type() == 3) {
                tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(myDeliveryModel.getTotal_payable()));
            } else if (myDeliveryModel.getDelivery_type() == 2) {
                tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(myDeliveryModel.getTotal_payable()));
            }
        }

    }

    /**
     * Every menu item, the toolbar's up button included, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the extra is missing, finish() only marks the activity to close and returns, so
     * onCreate carries on with myDeliveryModel still null.
     */
    private void getBundle() {
        if (getIntent().hasExtra(EXTRA_ORDER)) {
            myDeliveryModel = (MyDeliveryModel) getIntent().getSerializableExtra(EXTRA_ORDER);
        } else {
            finish();
        }
    }

}
