/*
 * Shows the options of one combo product as a sectioned list and turns the user's picks into a
 * cart entry. setData flattens each combo section of the product from the arguments into a header
 * row followed by one row per option, and gives that flat list to a sticky-header adapter whose
 * callbacks call the three click handlers. The handlers change the selection flag and quantity of
 * the option objects in place, apply the section's limits, pick the header after the section as a
 * scroll target and hand the list back to the adapter. finishCombo reads the same list, checks
 * each section's minimum and, when all pass, groups the selected options per section into
 * ComboModel objects and adds them to the cart. onCreate must run before onCreateView, because the
 * view setup reads the product loaded from the arguments.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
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
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.models.place.ComboList;
import br.com.vallavel.socialplace.models.place.ComboProduct;
import br.com.vallavel.socialplace.models.place.ProductSingleCombo;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentComboMenuItem extends FragmentBaseEscolherTipoDoPedido {

    //views
    private RecyclerView rvComboItem;
    private LinearLayout llFragmentComboAdicionar, btFragmentComboAdicionar;

    //objects
    private List<ComboList> comboLists = new ArrayList<>();
    private LinearLayoutManager mRvLayoutManager;
    /**
     * Built in setData over the same comboLists instance; the click handlers change rows of that
     * list and then pass it back through setComboLists so the rows redraw.
     */
    private RecyclerViewAdapterCombosGeralSectionedSticky adapterMenuCombos;

    //vars
    private PlaceModel place;
    private SpecificProduct specificProduct;
    private View containerSnack;


    public static FragmentComboMenuItem newInstance(){
        return new FragmentComboMenuItem();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carrinhoEnabledOnThisFragment = false;
        // Any failure while reading the arguments, such as missing arguments or a value that fails
        // its cast, goes to requestSuicide rather than leaving place or specificProduct unset.
        try {
            Bundle args = getArguments();
            place          = (PlaceModel) args.getSerializable("place_model");
            // currentCase and menuModel are fields of the base class; currentCase is later passed
            // to the cart call in finishCombo.
            currentCase     =      args.getInt("current_case");
            menuModel       = (MenuModel) args.getSerializable("menu_model");
            specificProduct = (SpecificProduct) args.getSerializable("product_model");

            comboLists = new ArrayList<>();

        }catch (Exception e){
            fragmentCallback.requestSuicide();
        }
    }

    /**
     * Rebuilds the action bar with a back-button layout titled with the product name, so
     * specificProduct must already be loaded. The back button delegates to the activity's back
     * handling, and the layout's icon is hidden.
     */
    protected void setUpActionBar(){
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_back_icon_text);

        TextView tvActionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tv_text);
        tvActionBarTitle.setText(specificProduct.getProductname());

        ImageButton ibVoltar = (ImageButton)  actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myGetActivity().onBackPressed();
            }
        });

        ImageView imageView = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        imageView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_combo_menu_item, container, false);

        // Define os parâmetros iniciais
        initView(view);
        // setData runs after initView because it attaches the adapter to rvComboItem, which
        // initView looks up.
        setData();

        return view;
    }

    private void initView(View view) {
        //initializing views
        setUpActionBar();

        rvComboItem = (RecyclerView) view.findViewById(R.id.rv_fragment_combo_menu);
        llFragmentComboAdicionar = (LinearLayout) view.findViewById(R.id.ll_fragment_combo_adicionar);
        btFragmentComboAdicionar = (LinearLayout) view.findViewById(R.id.bt_fragment_combo_adicionar);
        btFragmentComboAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishCombo();

            }
        });
        // A long press finishes the combo the same way as a tap; returning true consumes the long
        // press so no click is delivered after it.
        btFragmentComboAdicionar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                finishCombo();
                return true;
            }
        });

        containerSnack = view.findViewById(R.id.container_snack);

    }

    /**
     * Validates every section's minimum and either shows an error naming the first section that
     * falls short or builds the per-section choices and adds the product to the cart.
     */
    private void finishCombo() {
        String namePLUS = null;
        int positionPLUS = 0;
        ComboList comboProductBase = null;
        int count = 0;
        // Walks the flat list section by section: each header after the first closes the previous
        // section, whose summed quantity of selected options is compared with its min_itens.
        // Example: a section with min_itens 2 and one selected option of quantity 1 gives count 1,
        // so its title and header position are kept and the loop stops.
        for(int position = 0; position < comboLists.size(); position++) {
            if(comboLists.get(position).getViewType() == 1){
                if(comboProductBase == null){
                    comboProductBase = comboLists.get(position);
                    positionPLUS = position;
                }else{
                    if(count < comboProductBase.getComboProduct().getMin_itens()){
                        Log.e("FAIL", "ERROR 01: " + count + " / " + comboProductBase.getComboProduct().getMin_itens());
                        namePLUS = comboProductBase.getComboProduct().getTitle();
                        break;
                    }
                    count = 0;
                    comboProductBase = comboLists.get(position);
                    positionPLUS = position;
                }
            }else{
                // Relies on the list starting with a header, as setData builds it, so
                // comboProductBase is set before any option row is compared.
                if(comboLists.get(position).getComboProduct().get_id().equals(comboProductBase.getComboProduct().get_id())) {
                    if (comboLists.get(position).getProduct() != null && comboLists.get(position).getProduct().isSelected()) {
                        count = count + comboLists.get(position).getProduct().getQtdItem();
                    }
                }
            }
        }
        // a última sessão não é seguida por outro cabeçalho, então é validada aqui
        if(namePLUS == null && comboProductBase != null && count < comboProductBase.getComboProduct().getMin_itens()){
            namePLUS = comboProductBase.getComboProduct().getTitle();
        }
        // A section whose title is empty does not block the cart; the flow then falls through to
        // building the order.
        if(namePLUS != null && !namePLUS.isEmpty()){
            msgErroButtonAdd(namePLUS, positionPLUS);
            return;
        }else{

            List<ComboModel> comboModels = new ArrayList<>();

            //Recupera todos Combos
            List<ComboProduct> comboProducts = new ArrayList<>();
            // Collects each distinct section once, in list order, by comparing ids against those
            // already gathered; headers and option rows share the same ComboProduct, so either
            // adds it.
            for (ComboList combolist: comboLists) {
                boolean adicionar = true;
                for (ComboProduct comboProduct: comboProducts) {
                    if(comboProduct.get_id().equals(combolist.getComboProduct().get_id())){
                        adicionar = false;
                    }
                }
                if(adicionar){
                    comboProducts.add(combolist.getComboProduct());
                }
            }
            // Every distinct section gets a ComboModel, including sections with no selected
            // options, which get an empty product list.
            for (ComboProduct comboProduct: comboProducts) {

                ComboModel comboModel = new ComboModel();
                comboModel.setCombosession_id(comboProduct.get_id());

                List<ProductSingleCombo> productSingleCombos = new ArrayList<>();
                for (ComboList itemCombo: comboLists) {
                    if(itemCombo.getComboProduct().get_id().equals(comboProduct.get_id())){
                        if(itemCombo.getProduct() != null && itemCombo.getProduct().isSelected()){
                            ProductSingleCombo produto = itemCombo.getProduct();
                            // A selected option whose quantity is 0 is sent with quantity 1;
                            // otherwise its current quantity is used.
                            produto.setQtd(produto.getQtdItem() > 0 ? produto.getQtdItem() : 1);
                            productSingleCombos.add(produto);
                        }
                    }
                }
                comboModel.setProduct_list(productSingleCombos );
                comboModels.add(comboModel);
            }

            //lanca no carrinho
            specificProduct.setAdditionals(new ArrayList<>());
            // Additionals are cleared and the promotion flag turned off before the product goes to
            // the cart; the combo choices travel only in comboModels.
            specificProduct.setPromotion_item(false);
            // Once the cart call reports its action, the fragment leaves through the activity's
            // back handling.
            SearchLocalUtils.addOrIncreaseItemTableCombo(myGetActivity(), place, specificProduct, comboModels, currentCase, new CallbackCarrinho() {
                @Override
                public void onAction() {

                    myGetActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Rebuilds comboLists from the product's sections and wires the adapter, layout manager and
     * sticky header decoration onto rvComboItem.
     */
    private void setData(){

        // viewType: 1 = cabeçalho da sessão; 2, 3 e 4 = itens conforme o tipo de seleção
        comboLists = new ArrayList<>();
        // Sections with a null or empty option list add no rows at all, not even a header.
        for(ComboProduct item  : specificProduct.getCombosession_list()){
            if(item.getProduct_list_data() != null && !item.getProduct_list_data().isEmpty()){
                ComboList comboList = new ComboList();
                comboList.setViewType(1);
                comboList.setTitle_header(item.getTitle());
                comboList.setProduct(null);
                comboList.setComboProduct(item);
                comboLists.add(comboList);
                for(ProductSingleCombo product  : item.getProduct_list_data()){
                    ComboList comboList2 = new ComboList();

                    // UNIQUE_SELECT maps to 2, MANY_SELECT to 3 and any other selection type to 4;
                    // the selection type must be non-null for these equals calls.
                    comboList2.setViewType(item.getSelection_type().equals("UNIQUE_SELECT") ? 2 : item.getSelection_type().equals("MANY_SELECT") ? 3 : 4);
                    comboList2.setTitle_header(null);
                    comboList2.setProduct(product);
                    comboList2.setComboProduct(item);
                    comboLists.add(comboList2);
                }
            }
        }

        // Each adapter callback forwards the tapped row's position to the fragment's handler of
        // the same name.
        adapterMenuCombos = new RecyclerViewAdapterCombosGeralSectionedSticky(myGetActivity(), comboLists, new RecyclerViewAdapterCombosGeralSectionedSticky.Callback() {
            @Override
            public void onClickComboUnique(int position) {

                FragmentComboMenuItem.this.onClickComboUnique(position);
            }

            @Override
            public void onClickComboMany(int position) {

                FragmentComboMenuItem.this.onClickComboMany(position);
            }

            @Override
            public void onClickComboManyQtd(int position, String action) {

                FragmentComboMenuItem.this.onClickComboManyQtd(position, action);
            }
        });
        // Overrides smooth scrolling so a target row is brought to the top of the list at a fixed
        // pace.
        mRvLayoutManager = new LinearLayoutManager(myGetActivity(), LinearLayoutManager.VERTICAL, false) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               final int position) {

                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(myGetActivity()) {

                    private static final float SPEED = 40f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel scale inversely with screen density: at 480 dpi,
                        // 40 / 480 gives about 0.083 ms per pixel, so 1200 pixels take about 100
                        // ms.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        // Aligns the target row's top with the top of the list instead of
                        // scrolling only until it is visible.
                        return LinearSmoothScroller.SNAP_TO_START;
                    }

                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        rvComboItem.setAdapter(adapterMenuCombos);
        rvComboItem.setLayoutManager(mRvLayoutManager);
        rvComboItem.addItemDecoration(new StickHeaderItemDecoration(adapterMenuCombos));
    }

    /**
     * Radio-style choice: within the tapped row's section every option gets quantity 1, and only
     * options whose product id matches the tapped one are selected.
     */
    public void onClickComboUnique(int position){
        ComboList comboList = comboLists.get(position);

        boolean passouGrupo = false;
        int rolaPara = -1;
        for(int position2 = 0; position2 < comboLists.size(); position2++) {

            // Header rows carry a null product and are skipped here.
            if(comboLists.get(position2).getProduct() != null) {
                if (comboList.getComboProduct().get_id().equals(comboLists.get(position2).getComboProduct().get_id())) {
                    if (comboLists.get(position2).getProduct().getProduct_id().equals(comboList.getProduct().getProduct_id())) {
                        comboLists.get(position2).getProduct().setQtdItem(1);
                        comboLists.get(position2).getProduct().setSelected(true);
                    } else {
                        comboLists.get(position2).getProduct().setQtdItem(1);
                        comboLists.get(position2).getProduct().setSelected(false);
                    }
                }
            }
        }
        // Finds the first header after the tapped section, so the list moves on to the next
        // section. If the tapped section is the last one, rolaPara stays -1 and no scroll happens.
        for(int position2 = 0; position2 < comboLists.size(); position2++) {

            // The section's own header also matches its id, so passouGrupo turns true on it and
            // the first header of another section found later becomes rolaPara.
            if(comboList.getComboProduct().get_id().equals(comboLists.get(position2).getComboProduct().get_id())){
                passouGrupo = true;
            }else{
                if(rolaPara == -1 && passouGrupo && comboLists.get(position2).getViewType() == 1){
                    rolaPara = position2;
                    break;
                }
            }
        }
        if(rolaPara >= 0){
            rolarPara(rolaPara);
        }

        adapterMenuCombos.setComboLists(comboLists);
    }

    /**
     * Toggles one option in a multi-select section, then looks for the next section's header once
     * this section is complete.
     */
    public void onClickComboMany(int position){
        ComboList comboList = comboLists.get(position);
        int count = 0;
        for(int position2 = 0; position2 < comboLists.size(); position2++) {

            if(comboList.getComboProduct().get_id().equals(comboLists.get(position2).getComboProduct().get_id())){
                if(comboLists.get(position2).getProduct() != null && comboLists.get(position2).getProduct().isSelected()){
                    count++;
                }
            }
        }

        // Selecting is allowed only while the section's selected count, taken before the toggle,
        // is under max_itens; with max_itens 3 and three already selected, tapping a fourth does
        // nothing. Deselecting is always allowed and resets the quantity to 1.
        if(!comboList.getProduct().isSelected()){
            if(count < comboList.getComboProduct().getMax_itens()) {
                comboList.getProduct().setQtdItem(1);
                comboList.getProduct().setSelected(true);
                comboLists.set(position, comboList);
            }
        }else{
            comboList.getProduct().setQtdItem(1);
            comboList.getProduct().setSelected(false);
            comboLists.set(position, comboList);
        }

        boolean passouGrupo = false;
        int rolaPara = -1;
        int count2 = 0;
        int count3 = 0;
        // count3 counts the section's option rows and count2 its selected ones; since a section's
        // rows are contiguous, both are final by the time the first later header is reached.
        for(int position2 = 0; position2 < comboLists.size(); position2++) {

            if(comboList.getComboProduct().get_id().equals(comboLists.get(position2).getComboProduct().get_id())){
                if(comboLists.get(position2).getProduct() != null){
                    count3++;
                }
                if(comboLists.get(position2).getProduct() != null && comboLists.get(position2).getProduct().isSelected()){
                    count2++;
                }
                passouGrupo = true;
            }else{
                // The later header becomes the target only when exactly min_itens options are
                // selected or every option is. Example: min_itens 2 with five options gives a
                // target at two selected but none at three.
                if(rolaPara == -1 && (count2 == comboList.getComboProduct().getMin_itens() || count3 == count2) && passouGrupo && comboLists.get(position2).getViewType() == 1){
                    rolaPara = position2;
                }
            }
        }
        if(rolaPara >= 0){
            rolarPara(rolaPara);
        }
        adapterMenuCombos.setComboLists(comboLists);
    }

    /**
     * Handles the plus and less buttons of a quantity row; actionPlus is compared with "plus" and
     * "less", and any other value changes nothing.
     */
    public void onClickComboManyQtd(int position, String actionPlus){
        ComboList comboList = comboLists.get(position);
        int count = 0;
        int countQtd = 0;
        for(int position2 = 0; position2 < comboLists.size(); position2++) {

            if(comboList.getComboProduct().get_id().equals(comboLists.get(position2).getComboProduct().get_id())) {
                if (comboLists.get(position2).getProduct() != null && comboLists.get(position2).getProduct().isSelected()) {
                    count++;
                    countQtd = countQtd + comboLists.get(position2).getProduct().getQtdItem();
                }
            }
        }

        // Decreases always pass this gate; increases pass when max_total_products is 0 or the
        // section's summed quantity is below it. Example: cap 4 with quantities 2 and 2 blocks
        // every plus.
        if(actionPlus.equals("less") || comboList.getComboProduct().getMax_total_products() == 0 || countQtd < comboList.getComboProduct().getMax_total_products()) {
            if (actionPlus.equals("plus") && !comboList.getProduct().isSelected()) {
                // A first plus selects the option with quantity 1, only while fewer than max_itens
                // options are selected and max_itens_additions is positive.
                if (count < comboList.getComboProduct().getMax_itens() && comboList.getComboProduct().getMax_itens_additions() > 0) {
                    comboList.getProduct().setQtdItem(1);
                    comboList.getProduct().setSelected(true);
                    comboLists.set(position, comboList);
                }
            } else if (actionPlus.equals("plus") && comboList.getProduct().isSelected()) {
                // Further plus presses raise one option's quantity up to max_itens_additions.
                if (comboList.getProduct().getQtdItem() < comboList.getComboProduct().getMax_itens_additions()) {
                    comboList.getProduct().setQtdItem(comboList.getProduct().getQtdItem() + 1);
                    comboLists.set(position, comboList);
                }
            } else if (actionPlus.equals("less") && comboList.getProduct().getQtdItem() > 0) {
                // Lowering the quantity to 0 also deselects the option, so it no longer counts
                // toward the section's minimum or its item limits.
                comboList.getProduct().setQtdItem(comboList.getProduct().getQtdItem() - 1);
                if (comboList.getProduct().getQtdItem() == 0) {
                    comboList.getProduct().setSelected(false);
                }
                comboLists.set(position, comboList);
            }
        }
        boolean passouGrupo = false;
        int rolaPara = -1;
        int count2 = 0;
        int count3 = 0;
        // Same next-section target search as in onClickComboMany, using the selection state after
        // this change.
        for(int position2 = 0; position2 < comboLists.size(); position2++) {

            if(comboList.getComboProduct().get_id().equals(comboLists.get(position2).getComboProduct().get_id())){
                if(comboLists.get(position2).getProduct() != null){
                    count3++;
                }
                if(comboLists.get(position2).getProduct() != null && comboLists.get(position2).getProduct().isSelected()){
                    count2++;
                }
                passouGrupo = true;
            }else{
                if(rolaPara == -1 && (count2 == comboList.getComboProduct().getMin_itens() || count3 == count2) && passouGrupo && comboLists.get(position2).getViewType() == 1){
                    rolaPara = position2;
                }
            }
        }
        if(rolaPara >= 0){
            rolarPara(rolaPara);
        }
        adapterMenuCombos.setComboLists(comboLists);
    }

    /**
     * Shows the failing section's title in a dialog; pressing OK passes the section's header
     * position to rolarPara.
     */
    private void msgErroButtonAdd(String content, int position){
        new MaterialDialog.Builder(myGetActivity())
                .content(content)
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        rolarPara(position);
                    }
                })
                .show();
    }

    private void rolarPara(int position){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }
}
