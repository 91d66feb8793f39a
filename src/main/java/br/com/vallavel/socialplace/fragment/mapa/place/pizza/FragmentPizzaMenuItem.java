/*
 * Lets the user build one pizza of a given size by choosing a dough (massa), a crust (borda) and a
 * fixed number of fillings (recheios), shows the running price, and adds the finished pizza to the
 * stored order. onCreate reads the arguments into my_pizza and menuPizzaModel. onCreateView then
 * builds a sectioned adapter whose item clicks come back to the three onClick handlers. Each
 * handler updates the selection flags on the shared menu objects and the matching fields of
 * my_pizza, then calls dataUpdated, which recomputes derived fields, the total and the add
 * button's look. Tapping add validates the pizza, then runs the login, place-open, other-order,
 * case and delivery-address checks before saveTable stores the pizza and the place menu opens.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.pizza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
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
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMenuPizzasBordas;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMenuPizzasMassas;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMenuPizzasRecheios;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewAdapterMenuPizzasGeralSectionedSticky;
import br.com.vallavel.socialplace.adapter.listadapter.StickHeaderItemDecoration;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentBaseEscolherTipoDoPedido;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackOnEnderecoAtendeAdicionarItem;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.pizza.BordaModel;
import br.com.vallavel.socialplace.models.place.pizza.MassaModel;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.RecheioModel;
import br.com.vallavel.socialplace.models.place.pizza.TamanhoModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentPizzaMenuItem#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentPizzaMenuItem extends FragmentBaseEscolherTipoDoPedido
        implements ListAdapterMenuPizzasMassas.Callback,
            ListAdapterMenuPizzasBordas.Callback,
            ListAdapterMenuPizzasRecheios.Callback{
    /**
     * Bundle keys read in onCreate. The caller must put the pizza menu as a JSON string under
     * MENU_PIZZA, an int under CASE and the other values as Serializable objects; the menu model
     * uses the literal key "menu_model".
     */
    public static final String PLACE_MODEL = "place";
    public static final String MENU_PIZZA = "menu_pizza";
    public static final String MY_PIZZA = "my_pizza";
    public static final String TAMANHO_MODEL = "tamanho_model";
    public static final String IS_DOCE = "is_doce";
    public static final String CASE           = "CASE";

    public static final String TYPE_MASSA = "Massa";
    public static final String TYPE_BORDA = "Borda";

    private PlaceModel place;
    private MenuPizzaModel menuPizzaModel;
    /**
     * The pizza being assembled. Every selection handler copies the chosen option's name, id and
     * price into it, and saveTable stores this same object.
     */
    private PizzaModel.PizzaModel_ my_pizza;
    private MenuModel menuModel;

    /**
     * Passed to every menu list getter, so the fragment works on either the sweet or the savory
     * lists, never a mix.
     */
    private boolean isPizzaDoce = false;
    /**
     * Size from the arguments, used for the action bar title and the adapter. dataUpdated instead
     * looks up its own size by my_pizza's size id.
     */
    TamanhoModel tamanhoModel;

    private RecyclerViewAdapterMenuPizzasGeralSectionedSticky adapterMenuPizzas;
    private LinearLayoutManager                               mRvLayoutManager;
    private RecyclerView                                      rvMenuPizza;
    private ImageView ivFragmentPizzaAdd;
    private TextView tvFragmentPizzaTotalPrice;
    private LinearLayout llFragmentPizzaAdicionar;
    private LinearLayout                                         btFragmentPizzaAdicionar;

    private View containerSnack;

    //Lists
    private List<RecheioModel> recheioModels;

    public FragmentPizzaMenuItem() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragmentPizzaMenuItem.
     */
    public static FragmentPizzaMenuItem newInstance() {
        // No arguments are set here, so the caller must add them before onCreate. Otherwise
        // getArguments returns null and onCreate's catch asks the host to remove the fragment.
        final FragmentPizzaMenuItem fragment = new FragmentPizzaMenuItem();
        return fragment;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carrinhoEnabledOnThisFragment = false;
        // Any exception while reading the arguments, such as a null bundle or a value of the wrong
        // type, ends in requestSuicide instead of a crash.
        try {
            Bundle mArgs = getArguments();
            place = (PlaceModel) mArgs.getSerializable( PLACE_MODEL );
            currentCase = mArgs.getInt( CASE );
            menuModel = (MenuModel) mArgs.getSerializable( "menu_model" );
            // The menu arrives as JSON and is parsed, unlike the other values; a missing key
            // yields an empty string.
            menuPizzaModel = SocialUtils.jsonToObject(mArgs.getString(MENU_PIZZA, ""), MenuPizzaModel.class);
            my_pizza = (PizzaModel.PizzaModel_) mArgs.getSerializable(MY_PIZZA);
            isPizzaDoce = mArgs.getBoolean(IS_DOCE);
            tamanhoModel = (TamanhoModel) mArgs.getSerializable(TAMANHO_MODEL);
        } catch (Exception e) {fragmentCallback.requestSuicide();}
    }

    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_back_icon_text);
        TextView tvTextActionBar = (TextView) actionBar.getCustomView().findViewById(R.id.tv_text);
        // The title is the size name from the arguments, so TAMANHO_MODEL must be present or this
        // line fails.
        tvTextActionBar.setText(tamanhoModel.getTamanho());
        final ImageButton ibVoltar = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, so the arrow behaves like the system
                // back key.
                myGetActivity().onBackPressed();
            }
        });

        ImageView ivIconActionBar = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        ivIconActionBar.setImageResource(R.drawable._pizza);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_fragment_pizza_menu_item, container, false);

        // These guards run before initView and setData because both read these lists. A null list
        // is replaced through the setter with an empty one.
        if(menuPizzaModel.getBordas(isPizzaDoce) == null) menuPizzaModel.setBordas(new ArrayList<BordaModel>());
        if(menuPizzaModel.getMassas(isPizzaDoce) == null)  menuPizzaModel.setMassas(new ArrayList<MassaModel>());
        if(menuPizzaModel.getRecheios(isPizzaDoce) == null)  menuPizzaModel.setRecheios(new ArrayList<RecheioModel>());

        // initView must come first because setData uses rvMenuPizza and ivFragmentPizzaAdd, which
        // are only found there.
        initView(v);

        setData();
        return v;
    }

    private void initView(View v){
        setUpActionBar();

        rvMenuPizza = (RecyclerView) v.findViewById(R.id.rv_fragment_pizza_menu);
        llFragmentPizzaAdicionar = (LinearLayout) v.findViewById(R.id.ll_fragment_pizza_adicionar);
        ivFragmentPizzaAdd = (ImageView) v.findViewById(R.id.iv_fragment_pizza_add);
        btFragmentPizzaAdicionar = (LinearLayout) v.findViewById(R.id.bt_fragment_pizza_adicionar);
        tvFragmentPizzaTotalPrice = (TextView) v.findViewById(R.id.fragment_pizza_menu_item_total_price);


        // The button starts dimmed because nothing is selected yet.
        enableAdicionarButton(false);

        btFragmentPizzaAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are always accepted. With fromAction true, validation shows a message
                // naming the missing part, and only a complete pizza reaches addItem.
                if(verifyIfAllIsChecked(true)) addItem();
            }
        });

        containerSnack = v.findViewById(R.id.container_snack);
    }

    private void setData(){
        // Runs first because it builds recheioModels, which the adapter constructor needs. Passing
        // true skips the total text and the validation scroll.
        dataUpdated(true);

        /*
         * RecyclerView
         * */

        adapterMenuPizzas = new RecyclerViewAdapterMenuPizzasGeralSectionedSticky( myGetActivity(),tamanhoModel, recheioModels, menuPizzaModel.getBordas(isPizzaDoce), menuPizzaModel.getMassas(isPizzaDoce), my_pizza, menuModel, new RecyclerViewAdapterMenuPizzasGeralSectionedSticky.Callback() {
            @Override
            public void onClickRecheioItem( final int posicao ) {
                FragmentPizzaMenuItem.this.onClickRecheioItem(posicao);
            }
            @Override
            public void onClickBordasItem( final int posicao ) {
                FragmentPizzaMenuItem.this.onClickBordasItem(posicao);
            }

            @Override
            public void onClickMassaItem( final int posicao ) {
                FragmentPizzaMenuItem.this.onClickMassaItem( posicao );
            }

            @Override
            public void onVoltar(int posicao) {
                fragmentCallback.requestSuicide();
            }
        } );
        // Overrides only smooth scrolling, so programmatic scrolls from rolarPara use the slower
        // speed and top alignment below.
        mRvLayoutManager = new LinearLayoutManager( myGetActivity(), LinearLayoutManager.VERTICAL, false ) {
            @Override
            public void smoothScrollToPosition( final RecyclerView recyclerView, final RecyclerView.State state, final int position ) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller( myGetActivity() ) {
                    private static final float SPEED = 40f;// Change this value (default=25f)

                    @Override
                    protected float calculateSpeedPerPixel( final DisplayMetrics displayMetrics ) {
                        // Milliseconds per pixel grow with this constant. For example, at 480 dpi
                        // the value is 40/480, about 0.083 ms per pixel, so a 1000 px scroll takes
                        // roughly 83 ms.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        // Puts the target item at the top, so a section header scrolled to ends up
                        // at the top of the list.
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition( position );
                startSmoothScroll( smoothScroller );
            }
        };

        rvMenuPizza.setAdapter(adapterMenuPizzas);
        rvMenuPizza.setLayoutManager(mRvLayoutManager);
        // The sticky header decoration reads its header information from the same adapter
        // instance.
        rvMenuPizza.addItemDecoration(new StickHeaderItemDecoration(adapterMenuPizzas));

        // The add button icon follows the order case; any other value keeps the icon from the
        // layout.
        if(currentCase == 2) {
            ivFragmentPizzaAdd.setImageResource(R.drawable.ic_new_delivery);
        }else if(currentCase == 4){
            ivFragmentPizzaAdd.setImageResource(R.drawable.ic_new_comanda_facil);
        }else if(currentCase == 3){
            ivFragmentPizzaAdd.setImageResource(R.drawable.baseline_access_time_black_48);
        }
    }

    //region recycler view item's clicks
    @Override
    public void onClickMassaItem( final int position ) {

        // Tapping the already chosen dough does nothing, so once a dough is picked it can be
        // changed but never cleared.
        if(menuPizzaModel.getMassas(isPizzaDoce).get(position).isSelected()){
            return;
        }

        // Selection works like a radio group: only the tapped index stays selected.
        for(int i = 0; i < menuPizzaModel.getMassas(isPizzaDoce).size(); i++){
            if(i == position){
                menuPizzaModel.getMassas(isPizzaDoce).get(i).setSelected(true);
            }else{
                menuPizzaModel.getMassas(isPizzaDoce).get(i).setSelected(false);
            }
        }

        //set massa selecionada
        final MassaModel massa = menuPizzaModel.getMassas(isPizzaDoce).get(position);
        // dataUpdated then adds this price into the total.
        my_pizza.setMassa(massa.getMassa());
        my_pizza.setMassaId(massa.getId());
        my_pizza.setMassaPrice(massa.getPrice());

        dataUpdated(false);
    }

    @Override
    public void onClickBordasItem( final int position ) {

        // Same early return and radio-style selection as for the dough.
        if(menuPizzaModel.getBordas(isPizzaDoce).get(position).isSelected()){
            return;
        }

        for(int i = 0; i < menuPizzaModel.getBordas(isPizzaDoce).size(); i++){
            if(i == position){
                menuPizzaModel.getBordas(isPizzaDoce).get(i).setSelected(true);
            }else{
                menuPizzaModel.getBordas(isPizzaDoce).get(i).setSelected(false);
            }
        }

        //set borda selecionada
        final BordaModel borda = menuPizzaModel.getBordas(isPizzaDoce).get(position);
        my_pizza.setBorda(borda.getBorda());
        my_pizza.setBordaId(borda.getId());
        my_pizza.setBordaPrice(borda.getPrice());

        dataUpdated(false);
    }

    @Override
    public void onClickRecheioItem( final int position ) {
        //verifica se o item está selecionado a fim de desselecioná-lo
        if(recheioModels.get(position).isSelected()){
            recheioModels.get(position).setSelected(false);

            //retira o recheio da lista de selecionados
            if(my_pizza.getRecheioId() != null && !my_pizza.getRecheioId().isEmpty()) {
                // Only the first id that matches, ignoring case, is removed.
                for (int j = 0; j < my_pizza.getRecheioId().size(); j++) {
                    if (my_pizza.getRecheioId().get(j).equalsIgnoreCase(recheioModels.get(position).getId())) {
                        my_pizza.getRecheioId().remove(j);
                        break;
                    }
                }
            }
        //caso contrário seleciona
        }else{
            //verifica se a quantidade de sabores permitido já atingiu o limite
            if(my_pizza.getRecheioId() != null && my_pizza.getRecheioId().size() == my_pizza.getRecheios()){
                //se atingiu o limite de sabores mostra uma mensagem e sai da função
                if(my_pizza.getRecheios() == 2) {
                    showSnack("Remova um sabor para escolher outro.");
                    return;
                }
                //caso contrário desseleciona todos os itens e os retira da lista de selecionados
                for(RecheioModel recheio: recheioModels){
                    recheio.setSelected(false);

                    if(my_pizza.getRecheioId() != null && !my_pizza.getRecheioId().isEmpty()) {
                        for (int j = 0; j < my_pizza.getRecheioId().size(); j++) {
                            if (my_pizza.getRecheioId().get(j).equalsIgnoreCase(recheio.getId())) {
                                my_pizza.getRecheioId().remove(j);
                                break;
                            }
                        }
                    }
                }
            }

            // Reached both when there was room and after the clearing loop, so the tapped filling
            // is always selected here.
            recheioModels.get(position).setSelected(true); //seleciona somente o item que foi clicado (evita erros)

            //seleciona o item clicado
            if(my_pizza.getRecheioId() == null){
                final List<String> list = new ArrayList<>();
                list.add(recheioModels.get(position).getId());
                my_pizza.setRecheioId(list);
            }else{
                my_pizza.getRecheioId().add(recheioModels.get(position).getId());
            }
        }

        //seta o preço do recheio (varia de acordo a quantidade de sabores selecionados)
        final RecheioModel recheio = recheioModels.get(position);
        // Two-flavour pizzas cost the sum of each chosen filling's half price at this size. For
        // example, half prices of 20 and 25 give 45. The sum is recomputed from zero on every tap.
        if(my_pizza.getRecheios() == 2){

            my_pizza.setRecheioPrice(0d);

            if(menuPizzaModel.getRecheios(isPizzaDoce) != null) {
                for (String recheioId : my_pizza.getRecheioId()) {
                    for (RecheioModel recheioApi : menuPizzaModel.getRecheios(isPizzaDoce)) {
                        // Only ids whose menu entry is currently selected are counted, and each
                        // contributes the first price entry for my_pizza's size.
                        if (recheioId.equals(recheioApi.getId()) && recheioApi.isSelected()) {
                            for (RecheioModel.PrecoModel precoModel : recheioApi.getPrecos()) {
                                if (precoModel.getTamanhoId().equals(my_pizza.getTamanhoId()) && recheioId.equals(recheioApi.getId())) {
                                    my_pizza.setRecheioPrice(my_pizza.getRecheioPrice() + precoModel.getPrecoMetade());
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

        }else{
            // For other counts, the tapped filling's full price at this size is used. The loop has
            // no break, so the last matching price entry wins.
            for(RecheioModel.PrecoModel preco: recheio.getPrecos()){
                if(preco.getTamanhoId().equals(my_pizza.getTamanhoId())){
                    my_pizza.setRecheioPrice(preco.getPreco());
                }
            }
        }

        dataUpdated(false);
    }
    //endregion

    private void dataUpdated(boolean firstInitialize){
        // A blank TamanhoModel is used unless a menu size has my_pizza's size id. The last match
        // wins when several share it.
        TamanhoModel tamanhoModel = new TamanhoModel();

        for(TamanhoModel tamanhoModelSearch: menuPizzaModel.getTamanhos()) {
            if (tamanhoModelSearch.getId().equals(my_pizza.getTamanhoId())) {
                tamanhoModel = tamanhoModelSearch;
            }
        }


        // A single crust or dough is auto-selected on every call, including the first, so the user
        // never has to tap it.
        if(menuPizzaModel.getBordas(isPizzaDoce) != null &&  menuPizzaModel.getBordas(isPizzaDoce).size() == 1){
            final BordaModel borda = menuPizzaModel.getBordas(isPizzaDoce).get( 0 );
            borda.setSelected(true);
            my_pizza.setBorda(borda.getBorda());
            my_pizza.setBordaId(borda.getId());
            my_pizza.setBordaPrice(borda.getPrice());
        }

        if(menuPizzaModel.getMassas(isPizzaDoce) != null && menuPizzaModel.getMassas(isPizzaDoce).size() == 1){
            final MassaModel massa = menuPizzaModel.getMassas(isPizzaDoce).get( 0 );
            massa.setSelected(true);
            my_pizza.setMassa(massa.getMassa());
            my_pizza.setMassaId(massa.getId());
            my_pizza.setMassaPrice(massa.getPrice());
        }

        // Rebuilt from the same source list in the same order on each call, so positions stay
        // stable while the menu is unchanged. contains keeps a filling with several prices for the
        // same size from being added twice.
        recheioModels = new ArrayList<>();
        for(RecheioModel recheio: menuPizzaModel.getRecheios(isPizzaDoce)){
            for(RecheioModel.PrecoModel preco: recheio.getPrecos()){
                if(preco.getTamanhoId().equals(tamanhoModel.getId()) && !recheioModels.contains(recheio)){
                    recheioModels.add(recheio);
                }
            }
        }

        // Builds the filling description from the chosen ids. For example, names X and Y become "X
        // / Y" once the trailing separator is cut. If no id matches the menu, the previous text is
        // left as it was.
        if(my_pizza.getRecheioId() != null && !my_pizza.getRecheioId().isEmpty()
                && menuPizzaModel.getRecheios(isPizzaDoce) != null && !menuPizzaModel.getRecheios(isPizzaDoce).isEmpty()){
            String recheio = "";

            boolean recheioExiste = false;
            for (String id : my_pizza.getRecheioId()) {
                for (RecheioModel recheioObj : menuPizzaModel.getRecheios(isPizzaDoce)) {
                    if (recheioObj.getId().equals(id)) {
                        recheio += recheioObj.getRecheio() + " / ";
                        recheioExiste = true;
                    }
                }
            }

            if (recheioExiste) {
                recheio = recheio.substring(0, recheio.lastIndexOf(" / "));
                my_pizza.setRecheio(recheio);
            }
        }else{
            // With no chosen ids or no menu fillings, the description is cleared.
            my_pizza.setRecheio(null);
        }

        // Total = dough + crust + filling price. For example, 5 + 3 + 45 shows 53 in the standard
        // currency format.
        if(!firstInitialize) {
            tvFragmentPizzaTotalPrice.setText(HelpfullTools.getFormatedStringToCurrencyStandard(my_pizza.getMassaPrice() + my_pizza.getBordaPrice() + my_pizza.getRecheioPrice()));
            verifyIfAllIsChecked(false);
        }
    }

    private void enableAdicionarButton(boolean enable){
        // The button stays clickable and enabled in both states; only the background and alpha
        // change. Blocking an incomplete pizza therefore relies on the click handler's validation.
        btFragmentPizzaAdicionar.setClickable(true);
        btFragmentPizzaAdicionar.setEnabled(true);
        btFragmentPizzaAdicionar.setFocusable(true);

        if(enable){
            llFragmentPizzaAdicionar.setBackgroundResource(R.color.orange_default_white);
            btFragmentPizzaAdicionar.animate().alpha(1).setDuration(150L).start();
        }else{
            llFragmentPizzaAdicionar.setBackgroundResource(R.color.white);
            btFragmentPizzaAdicionar.animate().alpha(0.2f).setDuration(150L).start();
        }
    }

    /**
     * Verifies whether all items are checked; if so, enables the button
     * @return true when massa, borda and all sabores are chosen
     */
    private boolean verifyIfAllIsChecked(boolean fromAction){
        // Checks run in the order dough, crust, fillings, and the first failure returns. This way
        // the message and scroll always point at the earliest missing section.
        if(my_pizza.getMassaId() == null || my_pizza.getMassa().isEmpty()){
            if(fromAction) {
                showSnack("Escolha a massa");
            }

            enableAdicionarButton( false );

            rolarPara(adapterMenuPizzas.getHeaderMassaPosition());

            return false;
        }

        if(my_pizza.getBorda() == null || my_pizza.getBorda().isEmpty()){
            if(fromAction) {
                showSnack("Escolha a borda");
            }

            enableAdicionarButton( false );

            rolarPara(adapterMenuPizzas.getHeaderBordaPosition());

            return false;
        }

        // The filling count must equal the allowed count exactly. The list scrolls to the fillings
        // header only when none are chosen. For example, one of two chosen shows "Escolha 2
        // sabores" without scrolling.
        if(my_pizza.getRecheioId() == null || my_pizza.getRecheioId().isEmpty() || my_pizza.getRecheioId().size() != my_pizza.getRecheios()){
            if(my_pizza.getRecheioId() == null || my_pizza.getRecheioId().isEmpty()) {
                rolarPara(adapterMenuPizzas.getHeaderRecheioPosition());
            }

            if(fromAction) {
                showSnack("Escolha " + my_pizza.getRecheios() + (my_pizza.getRecheios() >= 2 ? " sabores" : " sabor"));
            }

            enableAdicionarButton( false );

            return false;
        }


        enableAdicionarButton( true );

        // On success the list scrolls toward its end, using the adapter's data size as the target.
        rolarPara(adapterMenuPizzas.getMData().size());

        return true;
    }

    private void rolarPara(final int pos){
        // The scroll runs 300 ms later through a Handler on the calling thread's looper, giving
        // the list time to settle after data changes. Any exception from the scroll is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    rvMenuPizza.smoothScrollToPosition(pos);
                }catch (Exception e){

                }
            }
        }, 300);

    }

    private void showSnack(String message){
        // The Snackbar needs the container view from the layout; without it a Toast shows the same
        // text.
        if(containerSnack != null) {
            final Snackbar snack = Snackbar.make( containerSnack, message, Snackbar.LENGTH_SHORT );
            snack.getView().setBackgroundResource( R.color.red_cancelado );
            snack.show();
        }else{
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT ).show();
        }
    }

    private void addItem(){
        // Users who are not logged in are sent to the login screen and nothing is saved.
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda( place )) {
                verificarOutrosPedidos( 0, place, new CallbackVerificarOutrosPedidos() {
                    @Override
                    public void onNovoItemPodeSerAdicionado(int position) {
                        // Runs only when the other-order check allows a new item; chooseCase then
                        // settles the order case before the listener runs.
                        chooseCase(place, false, null, new OnCaseChoosedListener() {
                            @Override
                            public void onCaseChoosed() {
                                //Check Event Of Delivery and its related
                                CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                    @Override
                                    public void onEnderecoAtendeAdicionarItem() {
                                        onCaseChoosed();
                                    }
                                };

                                if(currentCase == 2 || currentCase == 3) {
                                    // Values 0 and 2 require an address check and stop here; any
                                    // other value goes straight to saving.
                                    switch (atendeBairro) {
                                        case 0:
                                            verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                            return;
                                        case 2:
                                            verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                            return;
                                        default:
                                            break;
                                    }
                                }

                                // The pizza is stored before navigating, so the menu fragment sees
                                // the updated order.
                                saveTable();

                                fragmentCallback.requestFragment( FragmentPlaceCardapio.newInstance( place ), null );
                            }
                        });
                    }

                    @Override
                    public void onAbrirTemporizador() {
                        // Opened when the other-order check calls for the timer instead of adding
                        // the item.
                        fragmentCallback.requestFragment( FragmentTemporizadorDelivery.newInstance(), null );
                    }
                } );
            } else {
                // A place that is not open shows an error dialog with the app name, and nothing is
                // added.
                showDialogErro( getResources().getString( R.string.estabelecimento_indisponivel_momento, getResources().getString( R.string.app_name ) ) );
            }
        }else{
            Intent intent = new Intent(myGetActivity(), ActivityLogin.class);
            startActivity(intent);
        }
    }

    private void saveTable(){
        TableOrderedModel tableOrderedModel = new TableOrderedModel();
        // Each call stores one pizza, with the dough id as its order id.
        my_pizza.setQuantity(1);
        my_pizza.setOrderId(my_pizza.getMassaId());
        tableOrderedModel.setPizzaModel_(my_pizza);
        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(tableOrderedModel);
        // The place is set before saving so the persisted delivery is tied to it;
        // voltarMenuPrincipal later compares against this place.
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
        SocialPlaceApp.getGlobalContext().saveDelivery( currentCase);
    }

    protected void voltarMenuPrincipal() {
        // Only cases 2, 3 and 4 are handled; any other case does nothing.
        if (currentCase == 2 || currentCase == 3 || currentCase == 4) {
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null) {
                if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().size() > 0) {
                    // Compares place ids. The same place goes straight back to its menu; a
                    // different one asks first.
                    if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(place.get_id())) {
                        fragmentCallback.requestFragment( FragmentPlaceCardapio.newInstance( place ), null );
                    } else {
                        new MaterialDialog.Builder( myGetActivity() )
                                .content( myGetActivity().getResources().getString( R.string.msg_erro_existe_pedido ) )
                                .positiveText( "Sim" )
                                .negativeText( "Não" )
                                .callback( new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive( MaterialDialog dialog ) {
                                        super.onPositive( dialog );

                                        // Confirming wipes the stored delivery before opening this
                                        // place's menu; "Não" only closes the dialog.
                                        SocialPlaceApp.getGlobalContext().cleanDelivery();
                                        fragmentCallback.requestFragment( FragmentPlaceCardapio.newInstance( place ), null );
                                    }
                                } )
                                .show();
                    }
                } else {
                    // A stored place without orders shows the same message as no stored place.
                    new MaterialDialog.Builder( myGetActivity() )
                            .content( "Não existe itens na sua conta." )
                            .positiveText( "OK" )
                            .show();
                }

            } else {
                new MaterialDialog.Builder( myGetActivity() )
                        .content( "Não existe itens na sua conta." )
                        .positiveText( "OK" )
                        .show();
            }
        }
    }


    void verificaAtendimentoComOpcoesDeEndereco(final CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem) {
        // The progress dialog is hidden in every callback branch before anything else runs.
        showProgressDialog(true, "Verificando área de atendimento...");
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco( myGetActivity(), place, new CallbackVerificarEndereco() {
            @Override public void onSucess() {
                showProgressDialog(false, null);

                // Marks the address as served, so addItem's retry through the callback passes the
                // switch.
                atendeBairro = 1;

                if (callbackOnEnderecoAtendeAdicionarItem != null) {
                    callbackOnEnderecoAtendeAdicionarItem.onEnderecoAtendeAdicionarItem();
                }
            }

            @Override
            public void onChangeAddress() {
                showProgressDialog(false, null);
                // Resets the flag so the next add verifies again. The result of the address screen
                // arrives in onActivityResult.
                atendeBairro = 0;

                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onChangeAddressFirstTime() {
                showProgressDialog(false, null);
                atendeBairro = 0;

                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                // This extra asks the address screen to open its registration flow.
                intent.putExtra("ir_para_cadastro", true);
                startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onCanceled() {
                showProgressDialog(false, null);
                atendeBairro = 0;
            }

            @Override
            public void onError( String message ) {
                showProgressDialog(false, null);
                // A verification error removes this fragment.
                fragmentCallback.requestSuicide();
            }
        } );
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AddressUtil.REQUEST_CHANGE_ADDRESS:
                if(resultCode == Activity.RESULT_OK){
                    // Re-verifies with no callback, so success only sets atendeBairro to 1. The
                    // pizza is not saved until the user taps add again.
                    verificaAtendimentoComOpcoesDeEndereco(null);
                }
                break;
        }
    }


}
