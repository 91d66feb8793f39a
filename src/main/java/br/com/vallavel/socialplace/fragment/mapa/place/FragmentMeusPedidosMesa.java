/*
 * Shows the bill of the user's current table: the orders (the table's ordered items plus one extra
 * row per pizza), a subtotal, the server's total bill and, when there are payments, who has paid
 * and how much. The TableModel comes from the arguments built by newInstance. Each successful
 * refresh replaces it and redraws the screen through setData. A refresh can come from
 * pull-to-refresh, from onResume, or from a Runnable that reschedules itself every 30 seconds.
 * Paying opens ActivityPagarConta for a result. Leaving without paying sends a zero-value payment
 * and then checks out.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityPagarConta;
import br.com.vallavel.socialplace.activity.ActivityParabensContaPaga;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMeusPedidos;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.PagamentoModel;
import br.com.vallavel.socialplace.services.model.Payments;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.ExpandableList;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentMeusPedidosMesa extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Argument key shared by newInstance and onCreate; both must use the same string.
     */
    private static final String BUNDLE_TABLE_MEUS_PEDIDOS = "bundle_table_meus_pedidos";

    /**
     * Delay in milliseconds between automatic refreshes, so 30000 is 30 seconds.
     */
    private static final int TIME_HANDLER = 30000;

    private TableModel table;

    /**
     * A copy of the table's ordered list with pizza rows appended; it stays null when the table
     * has neither ordered items nor pizzas.
     */
    private List<TableOrderedModel> orders;

    private TextView tv_tableTitle, tv_totalPrice, txtEmptyList, txtSubTotal;

    private ExpandableList lv_pedidos;

    private Button btnPessoasNaMesa, btnPagarConta;

    private LinearLayout containerInflateItensPagantes;

    private ListAdapterMeusPedidos listAdapter;

    private SwipeRefreshLayout swipeConta;

    private RelativeLayout containerSubTotal;

    private LayoutInflater layoutInflater;

    /**
     * Sum of the values of every payment on the table, reset to zero each time the payer rows are
     * rebuilt.
     */
    private double valorPagante = 0.00;

    private Handler handler = new Handler();

    private Runnable runnable;

    /**
     * Cleared at the end of onCreateView; onResume refreshes only once it is false.
     */
    private boolean isFirstOpen = true;

    public static FragmentMeusPedidosMesa newInstance(TableModel table) {

        FragmentMeusPedidosMesa fragment = new FragmentMeusPedidosMesa();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_TABLE_MEUS_PEDIDOS, table);
        fragment.setArguments(args);

        return fragment;
    }

    public FragmentMeusPedidosMesa() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().get(BUNDLE_TABLE_MEUS_PEDIDOS) != null) {
            table = (TableModel) getArguments().get(BUNDLE_TABLE_MEUS_PEDIDOS);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (!isFirstOpen) {
            refreshTable();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the pay-bill request is handled here; every result still reaches super afterwards.
        if (requestCode == ActivityPagarConta.REQUEST_PAGAR) {

            if (resultCode == Activity.RESULT_OK) {
                // On a successful payment this fragment is removed first, and then the
                // congratulations screen is opened.
                fragmentCallback.requestSuicide();
                ((ActivityBase) myGetActivity()).openActivity(myGetActivity(), ActivityParabensContaPaga.class);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void setUpActionBar() {

        reloadActionBar();

        // With no action bar there is no custom title and no exit icon, so showDialogSair cannot
        // be reached from here.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_cadastro);
            TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
            tv.setText("Minha mesa");
            TextView rightIcon = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro_rightIcon);
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogSair();
                }
            });
        }

    }

    /**
     * Asks for confirmation before leaving; only the positive button calls makeCheckout, and the
     * negative one just closes the dialog.
     */
    private void showDialogSair() {

        new MaterialDialog.Builder(myGetActivity())
                .content("A conta da mesa ainda não foi paga, sair sem pagar nada?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        makeCheckout();
                    }
                })
                .show();

    }

    /**
     * Shows a progress dialog and sends a zero-value payment. On success it clears the checkout
     * state in the app context and removes this fragment. On error it only shows the server's
     * message, so the user stays at the table.
     */
    private void makeCheckout() {

        ((ActivityBase) myGetActivity()).showProgressDialog();

        PagamentoService.pagamento(createPagamento(), new PagamentoService.OnPagamento() {
            @Override
            public void onSucess() {
                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                SocialPlaceApp.getGlobalContext().makeCheckout();
                Toast.makeText(myGetActivity(), "Você saiu da mesa", Toast.LENGTH_LONG).show();
                fragmentCallback.requestSuicide();
            }

            @Override
            public void onError(String message) {
                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                Toast.makeText(myGetActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds a payment that charges nothing: the card fields are empty, the value and tip are
     * zero, and only the payleven id and the table id come from the table.
     */
    private PagamentoModel createPagamento() {

        PagamentoModel pagamento = new PagamentoModel();

        pagamento.setCc_brand("");
        pagamento.setCc_cvv("");
        pagamento.setCc_exp_month("");
        pagamento.setCc_exp_year("");
        pagamento.setCc_number("");
        pagamento.setCc_holder("");
        pagamento.setPayleven_id(table.getPayleven_id());
        pagamento.setTip(0d);
        pagamento.setTable_id(table.get_id());
        pagamento.setValue(0d);

        return pagamento;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initListeners and setData, because both use the views it looks
        // up.
        View view = inflater.inflate(R.layout.activity_meus_pedidos_mesa, container, false);

        initViews(view);
        initListeners();
        setUpActionBar();
        setData();
        isFirstOpen = false;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the pending auto-refresh, so the 30-second loop does not keep running against a
        // destroyed view.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

    }

    private void initViews(View view) {

        txtEmptyList = (TextView) view.findViewById(R.id.txt_list_empty);
        tv_tableTitle = (TextView) view.findViewById(R.id.tv_activity_meus_pedidos_mesa_title);
        tv_totalPrice = (TextView) view.findViewById(R.id.tv_activity_meus_pedidos_mesa_total);
        lv_pedidos = (ExpandableList) view.findViewById(R.id.lv_activity_meus_pedidos_mesa_pedidos);

        lv_pedidos.setExpanded(true);

        btnPessoasNaMesa = (Button) view.findViewById(R.id.bt_activity_meus_pedidos_mesa_pessoas_na_mesa);
        btnPagarConta = (Button) view.findViewById(R.id.bt_activity_meus_pedidos_mesa_pagar_conta);

        containerSubTotal = (RelativeLayout) view.findViewById(R.id.rl_container_subtotal);
        txtSubTotal = (TextView) view.findViewById(R.id.txt_val_subtotal);
        containerInflateItensPagantes = (LinearLayout) view.findViewById(R.id.container_inflate_pagamentes);

        swipeConta = (SwipeRefreshLayout) view.findViewById(R.id.swipe_conta);
        swipeConta.setColorSchemeResources(
                R.color.blue_default,
                R.color.orange_default,
                R.color.blue_default);

        // Kept for inflateItensPagantes, which inflates one row per payer.
        layoutInflater = myGetActivity().getLayoutInflater();

    }

    private void initListeners() {

        swipeConta.setOnRefreshListener(this);

        btnPessoasNaMesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPessoasNaMesa();
            }
        });

        btnPagarConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A bill of zero or less cannot be paid; the user gets a dialog instead of the
                // payment screen.
                if (table.getBill() > 0.00) {

                    Intent intent = new Intent(myGetActivity(), ActivityPagarConta.class);

                    // ActivityPagarConta reads the table under the key "bundle_table", which is
                    // not this fragment's own argument key.
                    intent.putExtra("bundle_table", table);

                    startActivityForResult(intent, ActivityPagarConta.REQUEST_PAGAR);

                } else {

                    new MaterialDialog.Builder(myGetActivity())
                            .content("Não é possivel pagar conta sem nenhum pedido.")
                            .positiveText("OK")
                            .show();

                }

            }
        });

        // Each run shows the spinner, starts a refresh and posts itself again 30 seconds later.
        // Removing itself before posting keeps at most one copy of this Runnable pending.
        runnable = new Runnable() {
            @Override
            public void run() {

                // Request refresh
                swipeConta.setRefreshing(true);
                refreshTable();

                // Remove previous callback
                handler.removeCallbacks(this);

                // Schedule next callback
                handler.postDelayed(this, TIME_HANDLER);
            }
        };

        // The first automatic refresh comes 30 seconds after the view is created; each later
        // onCreateView builds and schedules a new Runnable.
        handler.postDelayed(runnable, TIME_HANDLER);

    }

    private void setData() {

        // The subtotal and payer section appears only when the table has at least one payment.
        if (table.getPayments() != null && table.getPayments().size() > 0) {
            containerSubTotal.setVisibility(View.VISIBLE);
            inflateItensPagantes();
        } else {
            containerSubTotal.setVisibility(View.GONE);
        }

        // Pizzas are appended to a copy of the table's order list, so drawing the same table
        // again does not add them twice.
        orders = table.getOrdered() != null ? new ArrayList<TableOrderedModel>(table.getOrdered()) : null;

        if (table.getPizzas() != null && table.getPizzas().size() > 0) {

            if (orders == null) {
                orders = new ArrayList<>();
            }

            // Each pizza becomes a TableOrderedModel that holds only the pizza, which is how
            // getSubTotalValue and the adapter tell pizza rows apart.
            for (PizzaModel.PizzaModel_ pizzaModel_ : table.getPizzas()) {
                TableOrderedModel model = new TableOrderedModel();
                model.setPizzaModel_(pizzaModel_);
                orders.add(model);
            }

        }

        tv_tableTitle.setText("CONTA (MESA " + table.getTablename() + ")");
        // The subtotal is the sum over the rows; for example, an order priced 10.00 plus a pizza
        // priced 25.00 gives 35.00. The total at the bottom is instead the server's getBill.
        txtSubTotal.setText(HelpfullTools.getFormatedStringToCurrencyStandard(getSubTotalValue(orders)));

        if (orders != null && orders.size() > 0) {

            // The adapter takes a List<Object>, so the orders are copied into one.
            List<Object> values = new ArrayList<>();
            values.addAll(orders);

            listAdapter = new ListAdapterMeusPedidos(myGetActivity(), values);
            lv_pedidos.setAdapter(listAdapter);

            txtEmptyList.setVisibility(View.GONE);
            lv_pedidos.setVisibility(View.VISIBLE);

        } else {
            txtEmptyList.setVisibility(View.VISIBLE);
            lv_pedidos.setVisibility(View.GONE);
        }

        tv_totalPrice.setText(HelpfullTools.getFormatedStringToCurrencyStandard(table.getBill()));
    }

    /**
     * A pizza row counts its pizza's price and any other row counts its own price; a null list
     * gives 0.00.
     */
    private double getSubTotalValue(List<TableOrderedModel> orders) {

        double valor = 0.00;

        if (orders == null) {
            return valor;
        }

        for (TableOrderedModel tableOrderedModel : orders) {
            if (tableOrderedModel.getPizzaModel_() != null) {
                valor += tableOrderedModel.getPizzaModel_().getPrice();
            } else {
                valor += tableOrderedModel.getPrice();
            }
        }

        return valor;

    }

    private void inflateItensPagantes() {

        // The container is cleared first so that repeated refreshes do not stack duplicate payer
        // rows.
        containerInflateItensPagantes.removeAllViews();

        valorPagante = 0.00;

        for (int i = 0; i < table.getPayments().size(); i++) {

            View view = layoutInflater.inflate(R.layout.layout_itens_pagantes, null);

            TextView txtNome = (TextView) view.findViewById(R.id.txt_nome_pagante);
            TextView txtValor = (TextView) view.findViewById(R.id.txt_valor_pagante);

            txtNome.setText(table.getPayments().get(i).getUsername());
            txtValor.setText(HelpfullTools.getFormatedStringToCurrencyStandard(table.getPayments().get(i).getValue()));

            valorPagante += table.getPayments().get(i).getValue();

            containerInflateItensPagantes.addView(view);

        }

    }

    @Override
    public void onRefresh() {
        refreshTable();
    }

    private void refreshTable() {

        // The swipe gesture and the Runnable may already have started the spinner, so it is only
        // turned on when it is off.
        if (!swipeConta.isRefreshing())
            swipeConta.setRefreshing(true);

        PlaceService.readTable(table.get_id(), new PlaceService.OnGetTable() {
            @Override
            public void onSuccess(TableModel table) {

                // When isShowFragment is false the response is dropped, so nothing is redrawn.
                if (!isShowFragment) {
                    return;
                }

                swipeConta.setRefreshing(false);

                // A table that is still busy replaces the stored one and redraws the screen.
                // Otherwise the screen is closed through a back press.
                if (table.isBusy()) {
                    FragmentMeusPedidosMesa.this.table = table;
                    setData();
                } else {
                    myGetActivity().onBackPressed();
                }

            }

            @Override
            public void onError(String message) {
                // On error only the spinner stops; the last table and list stay on screen.
                swipeConta.setRefreshing(false);
            }
        });

    }

    private void clickPessoasNaMesa() {
        // Hands the next screen the table as it was last loaded here.
        fragmentCallback.requestFragment(FragmentPessoasNaSuaMesa.newInstance(table), null);
    }



}
