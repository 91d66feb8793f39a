/*
 * Lets the user edit the combo choices of one ordered product and write them back into the
 * delivery user's global order list. onCreate reads the order item and its list position from the
 * arguments. onCreateView builds the views, then setData flattens the product's combo sections
 * into one list of header and product rows for a sticky-header RecyclerView. Click callbacks from
 * the adapter mutate that shared list, refresh the adapter and may scroll to the next section.
 * saveCombo checks each section's minimum, then rebuilds the order's combo models from the
 * selected rows and goes back.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewAdapterCombosGeralSectionedSticky;
import br.com.vallavel.socialplace.adapter.listadapter.StickHeaderItemDecoration;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.ComboList;
import br.com.vallavel.socialplace.models.place.ComboProduct;
import br.com.vallavel.socialplace.models.place.ProductSingleCombo;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentUpdateComboMenuItem extends FragmentBaseCarrinho {

    private LinearLayout llFragmentComboSave;
    private LinearLayout btFragmentComboSave;

    private View containerSnack;
    private RecyclerView rvComboItem;
    private RecyclerViewAdapterCombosGeralSectionedSticky adapterMenuCombos;
    private LinearLayoutManager mRvLayoutManager;

    /**
     * Flat row list shared with the adapter: each section is one header row (view type 1, product
     * null) followed directly by its product rows; every handler and the save logic rely on that
     * contiguous header-then-rows order.
     */
    private List<ComboList> comboLists = new ArrayList<>();

    /**
     * Order item being edited, read from the arguments; its combo sections supply the rows and its
     * saved combos supply the initial selection.
     */
    private TableOrderedModel tableOrderedModel;

    /**
     * The delivery user's order list; saveCombo writes the result into the entry at positionList,
     * so that index must still point at this order.
     */
    private List<TableOrderedModel> orders;
    private int positionList;


    public static FragmentUpdateComboMenuItem newInstance(){
        return new FragmentUpdateComboMenuItem();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure reading the arguments, including a missing bundle, asks the callback to
        // remove this fragment, since nothing can be shown without the order item.
        carrinhoEnabledOnThisFragment = false;
        orders = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        try {
            Bundle bundle = getArguments();
                tableOrderedModel = (TableOrderedModel) bundle.getSerializable("table_order_bundle");
                positionList = bundle.getInt("table_order_position_bundle");
                comboLists = new ArrayList<>();
        }catch (Exception e){fragmentCallback.requestSuicide();}
    }

    @Override
    protected void setUpActionBar() {
        // Title is the edited product's name; the back button just triggers the activity's normal
        // back handling and the custom icon is hidden.
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_back_icon_text);
        ((TextView)actionBar.getCustomView().findViewById(R.id.tv_text))
                .setText(tableOrderedModel.getProduct_id().getProductname());


        ((ImageButton)actionBar.getCustomView().findViewById(R.id.ib_voltar))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myGetActivity().onBackPressed();
                    }
                });

        ((ImageView)actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon)).setVisibility(View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before setData, because setData attaches the adapter and layout
        // manager to the RecyclerView found there.
        View view = inflater.inflate(R.layout.fragment_update_combo_menu_item, container, false);
        initView(view);
        setData();
        return view;
    }


    private void initView(View view){
        setUpActionBar();
        rvComboItem           = (RecyclerView) view.findViewById(R.id.rv_fragment_combo_menu);
        llFragmentComboSave   = (LinearLayout)view.findViewById(R.id.ll_fragment_combo_save);
        btFragmentComboSave   = (LinearLayout)view.findViewById(R.id.bt_fragment_combo_save);

        // Tap and long press both run the same validation and save.
        btFragmentComboSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCombo();
            }
        });

        btFragmentComboSave.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveCombo();
                return true;
            }
        });
        containerSnack = view.findViewById(R.id.container_snack);
    }




    /**
     * One pass checks section minimums: cbFind is the current section's header and compareQtd
     * counts its selected rows; when the next header arrives, the finished section is compared
     * with its min_itens and the first failing section stops the loop. Example: min 2 with one
     * selected row gives 1 < 2, so that section's title becomes the error and posHeaderError keeps
     * its header index.
     */
    private void saveCombo(){
        String titleHeaderError = null;
        ComboList cbFind = null;
        int posHeaderError = 0, compareQtd = 0;

        for (int i = 0; i < comboLists.size(); i++) {
            if (comboLists.get(i).getViewType() == 1) {
                if (cbFind == null ) {
                    cbFind = comboLists.get(i);
                    posHeaderError = i;
                } else {
                    if (compareQtd < cbFind.getComboProduct().getMin_itens()) {
                        titleHeaderError = cbFind.getComboProduct().getTitle();
                        break;
                    } else {
                        cbFind = comboLists.get(i);
                        compareQtd = 0;
                        posHeaderError = i;
                    }
                }
            } else {
                // Relies on the list starting with a header, as setData builds it, so cbFind is
                // already set for every product row.
                if (comboLists.get(i).getComboProduct().get_id().equals(cbFind.getComboProduct().get_id())) {
                    if (comboLists.get(i).getProduct() != null && comboLists.get(i).getProduct().isSelected()) {
                        compareQtd = compareQtd + 1;
                    }
                }
            }
        }

        // o último grupo também precisa atingir o mínimo
        if (titleHeaderError == null && cbFind != null && compareQtd < cbFind.getComboProduct().getMin_itens()) {
            // The loop only checks a section when the next header appears, so the final section is
            // checked here.
            titleHeaderError = cbFind.getComboProduct().getTitle();
        }


        // The error dialog shows the failing section's title and its OK button scrolls back to
        // that header.
        if (titleHeaderError != null && !titleHeaderError.isEmpty()) {
            msgErroButtonAdd(titleHeaderError, posHeaderError);
        } else {
            final List<ComboModel> comboModels = new ArrayList<>();
            List<ComboProduct> comboProductList = new ArrayList<>();

            // Collects each distinct section once, in list order; header rows carry the same
            // section as their product rows, so they add nothing new.
            for (ComboList aux : comboLists) {
                boolean verify = true;
                for (ComboProduct item : comboProductList)
                    if (item.get_id().equals(aux.getComboProduct().get_id()))
                        verify = false;
                if (verify) comboProductList.add(aux.getComboProduct());
            }


            for (ComboProduct item : comboProductList) {
                ComboModel aux = new ComboModel();
                aux.setCombosession_id(item.get_id());
                List<ProductSingleCombo> productSingleCombo = new ArrayList<>();

                // Header rows have a null product and are skipped; only selected product rows go
                // into the section's model.
                for (ComboList auxProducts : comboLists) {
                    if (auxProducts.getComboProduct().get_id().equals(item.get_id())) {
                        if (auxProducts.getProduct() != null && auxProducts.getProduct().isSelected()) {

                            ProductSingleCombo productSingleCombo1 = auxProducts.getProduct();
                            int qtd = productSingleCombo1.getQtdItem();
                            // A selected row with no item quantity is saved with quantity 1;
                            // otherwise its item count becomes the quantity.
                            productSingleCombo1.setQtd(qtd > 0 ? qtd : 1);
                            productSingleCombo.add(productSingleCombo1);
                        }
                    }
                }

                aux.setProduct_list(productSingleCombo);
                comboModels.add(aux);
            }

            // The order entry is replaced with one combo model per shown section, including
            // sections with no selection, which get an empty product list.
            orders.get(positionList).setCombo(comboModels);
            myGetActivity().onBackPressed();
        }
    }


    /**
     * Rebuilds the rows from the product's combo sections; sections whose product list is null or
     * empty get no header and no rows.
     */
    private void setData(){
        comboLists = new ArrayList<>();
        for(ComboProduct item : tableOrderedModel.getProduct_id().getCombosession_list()) {
            if (item.getProduct_list_data() != null && !item.getProduct_list_data().isEmpty()){
                ComboList obj = new ComboList();
                obj.setViewType(1);
                obj.setTitle_header(item.getTitle());
                obj.setProduct(null);
                obj.setComboProduct(item);
                comboLists.add(obj);

                for (ProductSingleCombo item2 : item.getProduct_list_data()){
                    boolean select = false;
                    int qtd = 0, qtdTotal = 0;
                    // Restores state from the order's saved combos by matching section id and
                    // product id; a product with no match is reset to unselected with both
                    // quantities 0, and if several saved entries match, the last one wins.
                    for (ComboModel cb : tableOrderedModel.getCombo()){

                        if (cb.getCombosession_id().equals(item.get_id()))
                            for(ProductSingleCombo item3 : cb.getProduct_list())
                                if (item3.getProduct_id().equals(item2.getProduct_id())){
                                    qtd       = item3.getQtdItem();
                                    qtdTotal  = item3.getQtd();
                                    select = true;
                                }
                    }

                    item2.setSelected(select);
                    item2.setQtdItem(qtd);
                    item2.setQtd(qtdTotal);


                    ComboList obj1 = new ComboList();
                    int viewType;
                    // Row view type follows the section's selection type: 2 for UNIQUE_SELECT, 3
                    // for MANY_SELECT and 4 for any other value, which tells the adapter how to
                    // draw and handle the row.
                    if (item.getSelection_type().equals("UNIQUE_SELECT"))
                        viewType = 2;
                    else if (item.getSelection_type().equals("MANY_SELECT"))
                        viewType = 3;
                    else
                        viewType = 4;

                    obj1.setViewType(viewType);
                    obj1.setTitle_header(null);
                    obj1.setProduct(item2);
                    obj1.setComboProduct(item);
                    comboLists.add(obj1);

                }
            }
        }


        // Adapter clicks are routed to the three handlers below, each of which mutates comboLists
        // and then pushes it back to the adapter.
        adapterMenuCombos = new RecyclerViewAdapterCombosGeralSectionedSticky(myGetActivity(), comboLists,
                new RecyclerViewAdapterCombosGeralSectionedSticky.Callback() {
                    @Override
                    public void onClickComboUnique(int pos) {
                        FragmentUpdateComboMenuItem.this.onClickComboUnique(pos);

                    }

                    @Override
                    public void onClickComboMany(int pos) {
                        FragmentUpdateComboMenuItem.this.onClickComboMany(pos);

                    }

                    @Override
                    public void onClickComboManyQtd(int pos, String sinal) {
                        FragmentUpdateComboMenuItem.this.onClickComboManyQtd(pos, sinal);
                    }
                });
        mRvLayoutManager = new LinearLayoutManager(myGetActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

                // calculateSpeedPerPixel returns milliseconds per pixel, so 40 / densityDpi at 160
                // dpi gives 0.25 ms per pixel and about 250 ms for 1000 px. SNAP_TO_START puts the
                // target row, a section header, at the top of the list.
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(myGetActivity()) {
                    private static final float SPEED = 40f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);

            }

        };

        // add header item decoration to list
        rvComboItem.setAdapter(adapterMenuCombos);
        rvComboItem.setLayoutManager(mRvLayoutManager);
        // The sticky-header decoration reads header information from the same adapter that holds
        // the rows.
        rvComboItem.addItemDecoration(new StickHeaderItemDecoration(adapterMenuCombos));

    }

    /**
     * Handles single-choice rows: the clicked product becomes selected and every other product in
     * the same section is cleared, like a radio group. Clicking an already selected product keeps
     * it selected.
     */
    public void onClickComboUnique(int pos){

        int rolaPara = -1;
        ComboList obj = comboLists.get(pos);
        boolean passouGrupo = false;

        // verifica qual o outro item ficará verdadeiro
        for (int i = 0; i < comboLists.size(); i++) {
            // verifica o objeto que foi clicado para distinguir os outros items
            if (comboLists.get(i).getProduct() != null && obj.getComboProduct().get_id().equals(comboLists.get(i).getComboProduct().get_id())) {
                if (comboLists.get(i).getProduct().getProduct_id().equals(obj.getProduct().getProduct_id())) {
                    comboLists.get(i).getProduct().setSelected(true);
                } else {
                    comboLists.get(i).getProduct().setSelected(false);
                }
            }
        }



        // rola para o próximo header depois do grupo clicado
        for (int i = 0; i <comboLists.size(); i++) {
            if (obj.getComboProduct().get_id().equals(comboLists.get(i).getComboProduct().get_id())) {
                passouGrupo = true;
            } else {
                if (rolaPara == -1 && passouGrupo) {
                    if (comboLists.get(i).getViewType() == 1)
                        rolaPara = i;
                }
            }
        }

        if (rolaPara >= 0 )
            rolarPara(rolaPara);

        adapterMenuCombos.setComboLists(comboLists);
    }


    /**
     * Handles multi-choice rows: total counts selected rows in the clicked section before the
     * change. An unselected row is selected only while total is below max_itens, a selected row is
     * always cleared, and a click at the limit changes nothing.
     */
    public void onClickComboMany(int pos){

        int rolaPara = -1;
        ComboList obj = comboLists.get(pos);

        // faz a verificação do total que foi selecionado dentro daquele panel
        int total = 0;
        for (int i = 0; i < comboLists.size(); i++)
            if (comboLists.get(i).getProduct() != null && obj.getComboProduct().get_id().equals(comboLists.get(i).getComboProduct().get_id())
                    && comboLists.get(i).getProduct().isSelected())
                total = total + 1;

        if (!obj.getProduct().isSelected() && total < obj.getComboProduct().getMax_itens()) {
            obj.getProduct().setSelected(true);
            comboLists.set(pos, obj);
        } else if (obj.getProduct().isSelected()){
            obj.getProduct().setSelected(false);
            comboLists.set(pos, obj);
        }

        // se o grupo atingiu o mínimo (ou todos foram selecionados), rola até o próximo grupo
        boolean passouGrupo = false;
        // total2 counts the section's product rows and total3 its selected ones; both are complete
        // when the first row after the section is reached. The view scrolls to the next header
        // when the selection equals min_itens or every product is selected, e.g. min 2 and a
        // second pick gives total3 = 2.
        int total2 = 0, total3 = 0;
        for (int i = 0; i  < comboLists.size(); i++) {
            if (obj.getComboProduct().get_id().equals(comboLists.get(i).getComboProduct().get_id())) {
                if (comboLists.get(i).getProduct() != null)
                    total2 = total2 + 1;

                if (comboLists.get(i).getProduct() != null && comboLists.get(i).getProduct().isSelected())
                    total3 = total3 + 1;

                passouGrupo = true;
            } else {
                if (rolaPara == -1 && (total3 == obj.getComboProduct().getMin_itens() || total2 == total3) && passouGrupo) {
                    if (comboLists.get(i).getViewType() == 1)
                        rolaPara = i;
                }
            }
        }

        if (rolaPara >= 0 ) rolarPara(rolaPara);

        adapterMenuCombos.setComboLists(comboLists);

    }

    /**
     * Handles quantity rows. "plus" on an unselected row needs room under max_itens and a positive
     * max_itens_additions, then starts at quantity 1. "plus" on a selected row adds one up to
     * max_itens_additions, e.g. a limit of 3 stops at 3. "less" subtracts one and clears the
     * selection at 0. Any other value changes nothing but still runs the scroll check.
     */
    public void onClickComboManyQtd(int pos, String sinal){

        int rolaPara = -1;
        ComboList obj = comboLists.get(pos);

        // faz a verificação do total que foi selecionado dentro daquele panel
        int total = 0;
        for (int i = 0; i < comboLists.size(); i++)
            if (comboLists.get(i).getProduct() != null && obj.getComboProduct().get_id().equals(comboLists.get(i).getComboProduct().get_id())
                    && comboLists.get(i).getProduct().isSelected())
                total = total + 1;

        // aqui faz o calculo se o panel aumentou a quantidade ou não
        if (sinal.equals("plus") && !obj.getProduct().isSelected() && total < obj.getComboProduct().getMax_itens() && obj.getComboProduct().getMax_itens_additions() > 0) {
            obj.getProduct().setQtdItem(1);
            obj.getProduct().setSelected(true);
            comboLists.set(pos, obj);
        } else if (sinal.equals("plus") && obj.getProduct().isSelected()){
            if (obj.getProduct().getQtdItem() < obj.getComboProduct().getMax_itens_additions()) {
                obj.getProduct().setQtdItem(obj.getProduct().getQtdItem() + 1);
                comboLists.set(pos, obj);
            }
        } else if (sinal.equals("less") && obj.getProduct().getQtdItem() > 0) {
            obj.getProduct().setQtdItem(obj.getProduct().getQtdItem() - 1);
            if (obj.getProduct().getQtdItem() == 0)
                obj.getProduct().setSelected(false);
            comboLists.set(pos, obj);
        }

        // se o grupo atingiu o mínimo (ou todos foram selecionados), rola até o próximo grupo
        boolean passouGrupo = false;
        // Same scroll rule as onClickComboMany: move to the next header once the section's
        // selected count equals min_itens or all its products are selected.
        int total2 = 0, total3 = 0;
        for (int i = 0; i < comboLists.size(); i++) {
            if (obj.getComboProduct().get_id().equals(comboLists.get(i).getComboProduct().get_id())) {
                if (comboLists.get(i).getProduct() != null)
                    total2 = total2 + 1;

                if (comboLists.get(i).getProduct() != null && comboLists.get(i).getProduct().isSelected())
                    total3 = total3 + 1;
                passouGrupo = true;
            } else {
                if (rolaPara == -1 && (total3 == obj.getComboProduct().getMin_itens() || total2 == total3) && passouGrupo) {
                    if (comboLists.get(i).getViewType() == 1) {
                        rolaPara = i;
                    }
                }
            }
        }
        if (rolaPara >= 0 ) rolarPara(rolaPara);
        adapterMenuCombos.setComboLists(comboLists);
    }

    private void rolarPara(final int pos){

        // The scroll runs 300 ms later on the looper of the thread that created the Handler, after
        // the current click and adapter update have returned. Any exception from the scroll is
        // ignored.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    rvComboItem.smoothScrollToPosition(pos);
                }catch (Exception e){}
            }
        }, 300);

    }

    /**
     * desc is the title of the section that failed its minimum, and posHeader is that section's
     * header row, scrolled to once OK is pressed.
     */
    private void msgErroButtonAdd(String desc, final int posHeader){
        new MaterialDialog.Builder(myGetActivity())
                .content(desc)
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        rolarPara(posHeader);

                    }
                })
                .show();
    }
}
