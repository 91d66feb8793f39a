/*
 * Shows promotions near a location in a RecyclerView, with a server-side text search, a right-side
 * filter drawer and login-gated navigation to profile, favorites, addresses and promotion details.
 * filterModel carries the coordinates and filter criteria. findPromotions sends it to
 * PromotionService, using the token call when logged in, and a successful reply goes to
 * loadPromotions, which refills the adapter and records the fetch time. showViewErro switches
 * between the loading, empty, error and normal states. Coordinates come from a LocationTracker
 * that exists from onResume to onStop. Filter choices are read only in onFilterClosed, when the
 * drawer closes, and login results resume the blocked action in onActivityResult.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterPromotions;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewPromotionsClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.component.SmoothCheckBox;
import br.com.vallavel.socialplace.component.SocialPlaceMultiChoicePopup;
import br.com.vallavel.socialplace.component.SocialPlaceSingleChoicePopup;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.interfaces.EscolhaPopup;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.api.PromotionService;
import br.com.vallavel.socialplace.services.model.BairroFiltro;
import br.com.vallavel.socialplace.services.model.CidadeFiltro;
import br.com.vallavel.socialplace.services.model.FilterModelPromotion;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PromotionModel;
import br.com.vallavel.socialplace.utils.GeocodeUtil;
import br.com.vallavel.socialplace.utils.LocationTracker;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;
import br.com.vallavel.socialplace.activity.ActivityFiltro;
import br.com.vallavel.socialplace.utils.AddressUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.polyak.iconswitch.IconSwitch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FragmentListOfPromotions extends FragmentBaseCarrinho implements RecyclerViewPromotionsClickListener<PromotionModel> , OnLocationGivenCallback {

    /**
     * Argument key read in onCreate: its JSON list of PromotionModel becomes the cached list,
     * which loadOrFindPromotions may show without a network call.
     */
    public static final String BUNDLE_JSON_LIST_PROMOTIONS = "bundle_json_list_promotions";
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches each one to resume
     * the action that needed a login: refetch, profile, favorites or address change.
     */
    private static final int REQUEST_LOGIN = 780;
    private static final int REQUEST_LOGIN_PERFIL = 601;
    private static final int REQUEST_LOGIN_FAVORITOS = 602;
    private static final int REQUEST_LOGIN_TROCAR_ENDERECO = 415;
    /**
     * Age limit, in seconds, for the cached list. loadOrFindPromotions multiplies it by 1000 to
     * compare it with the millisecond gap since updateRestaurantsTimeStamp.
     */
    private final static int SEGUNDOS_ENTRE_FINDPROMOTIONS = 60; //A cada 1 minuto
    /**
     * Static, so every instance shares it. Both success callbacks in findPromotions set it to the
     * current time. While it is 0, loadOrFindPromotions shows the cached list instead of checking
     * its age.
     */
    public static long updateRestaurantsTimeStamp = 0;

    ImageView iv_iconOfCenter;
    TextView tv_iconOfCenter;
    TextView tvPlaces;
    TextView tvPromotions;
    /**
     * Message returned by the last successful list fetch. onItemClick passes it on to
     * FragmentPromotion. It stays null until a fetch succeeds.
     */
    private String nearRestaurantErrorMsg = null;

    /**
     * Codes handled by showViewErro, each choosing a message, a button label and a button action.
     * STATUS_CARREGANDO is private and shows the loading overlay.
     */
    public static final int STATUS_LOCALIZACAO_INDEFINIDA = 1;
    public static final int STATUS_LISTA_VAZIA_PARA_REGIAO = 2;
    public static final int STATUS_BUSCA_VAZIA = 3;
    public static final int STATUS_OK = 4;
    public static final int STATUS_ERRO_CONEXAO = 5;
    private static final int STATUS_CARREGANDO = 6;
    /**
     * One-shot static flag. When it is true, the next loadOrFindPromotions clears it and forces a
     * fetch, ignoring both the cached list and its age.
     */
    public static boolean forceReloadConsumed = false;

    LocationTracker locationTracker;
    IconSwitch iconSwitch;
    /**
     * Stops overlapping non-forced fetches. findPromotions sets it when a request starts, and
     * clears it in both callbacks or right away when there is no location.
     */
    boolean encontrandoPromotions = false;
    private LinearLayout layoutMyLocation;
    LinearLayoutManager layoutManager;
    private View viewMensagemErro;
    private View progress;
    private ListAdapterPromotions listAdapter;
    /**
     * Latest non-empty result. Only loadPromotions replaces it, and only with a non-empty list, so
     * an empty reply leaves the previous results here.
     */
    private List<PromotionModel> listOfPromotions = new ArrayList<>();
    private List<PromotionModel> listOfPromotionsSearch = new ArrayList<>();
    private EditText edtSearchPlaces;
    private ImageButton btnPesquisarLimpar;
    private ImageView icFiltro;
    private String searchText;
    /**
     * Text sent as search_restaurant on each fetch; empty means no text search. A non-empty term
     * with no results gives STATUS_BUSCA_VAZIA instead of the region-empty message.
     */
    private String termSearch = "";
    ImageView icFavActionBar;
    private RecyclerView lv_promotions;
    private TextView tvErroMsg;
    private ImageButton btnLimparPesquisa;
    private SearchLocalUtils searchLocalUtils;
    private View vContainerListProgressPromotions;
    private TextView tvMyLocationAddress;
    View ibEu;
    SwipeRefreshLayout swipeRefresh;
    private Button btnTentarDenovo;
    /**
     * Request body for every fetch: coordinates plus filter fields. limparBusca, resetFilterModel
     * and configFilterModel replace it with a new instance, so old filter fields never carry over.
     */
    private FilterModelPromotion filterModel;
    /**
     * True while drawer filters are in force. An empty result then shows the empty-search state,
     * and closing the drawer with nothing selected refetches without filters.
     */
    private boolean filtroAplicado = false;
    private DrawerLayout drawer;

    private CoordinatorLayout fragment_promotion_cardapio_coordinator_layout;

    private boolean isSearch = false;
    /**
     * mHandler and mRunnable open the places list 500 ms after the icon switch changes. Each
     * change removes any pending run first, and onPause removes it so no navigation happens after
     * the fragment pauses.
     */
    Handler mHandler = new Handler();

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(),null);
        }
    };
    private NavigationView navigationItem;
    /**
     * Set after a login that opened profile or favorites. The next onResume then forces one
     * refetch and clears it.
     */
    private boolean refreshOnResume = false;
    private View btnVoltarFiltro;
    private View btnLimparFiltro;
    private View btnAplicarFiltro;
    /**
     * Weekday boxes, Seg to Dom. makeListOfDays maps them to 0 to 6.
     */
    private SmoothCheckBox cbSeg;
    private SmoothCheckBox cbTer;
    private SmoothCheckBox cbQua;
    private SmoothCheckBox cbQui;
    private SmoothCheckBox cbSex;
    private SmoothCheckBox cbSab;
    private SmoothCheckBox cbDom;
    private SmoothCheckBox cbDelivery;
    private SmoothCheckBox cbBalcao;
    private View containerCidade;
    TextView tvCidade;
    /**
     * Cities from getpromoguidesearchdata, requested again on every resume.
     */
    private List<CidadeFiltro> cidadeList;
    /**
     * Chosen city. Null means no city filter, and it blocks the district and category popups.
     */
    private EscolhaPopup cidadeEscolhida;
    private View containerTags;
    private View containerBairros;
    /**
     * bairroFiltroList and tagList are replaced by getcitydistrict for the chosen city. The
     * checked flag on each item is the selection that onFilterClosed reads.
     */
    private List<BairroFiltro> bairroFiltroList;
    private List<Carousel> tagList;
    TextView tvBairros;
    TextView tvCategorias;
    private View containerCbDelivery;
    private View containerCbBalcao;

    /**
     * Sets showActionBar to false on the new instance before it is returned.
     */
    public static FragmentListOfPromotions newInstance(){
        FragmentListOfPromotions fragment = new FragmentListOfPromotions();
        fragment.showActionBar = false;
        return fragment;
    }

    public FragmentListOfPromotions() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        usarAnimacaoCarrinho = true;

        // Built before the arguments are read, so coordinates are in place when onCreateView
        // triggers the first fetch.
        configFilterModel();

        if(getArguments() != null) {
            if(!getArguments().isEmpty()){
                if(getArguments().get(FragmentListOfPromotions.BUNDLE_JSON_LIST_PROMOTIONS)!=null){
                    // A Gson TypeToken keeps the List<PromotionModel> element type, which plain
                    // generics lose at runtime, so the JSON parses into PromotionModel items.
                    Type type = new TypeToken<List<PromotionModel>>() {
                    }.getType();
                    listOfPromotions = (List<PromotionModel>) SocialUtils.jsonToObject(getArguments().getString(FragmentListOfPromotions.BUNDLE_JSON_LIST_PROMOTIONS),type);
                }
            }
        }
    }

    /**
     * Starts a fresh filter at the last location stored in the app context. A latitude or
     * longitude of exactly 0 counts as unknown and leaves the coordinates unset, and
     * findPromotions later shows STATUS_LOCALIZACAO_INDEFINIDA.
     */
    private void configFilterModel(){
        filterModel = new FilterModelPromotion();
        LocationModel loc = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
        if(loc!=null && loc.getLat()!=0 && loc.getLng()!=0){
            filterModel.setLat(loc.getLat());
            filterModel.setLng(loc.getLng());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_of_promotions, container, false);
        initViews(view);

        // Runs after initViews, because loading needs the adapter, the swipe layout and the status
        // views to exist.
        loadOrFindPromotions(false);

        return view;
    }

    /**
     * Order of checks: the one-shot flag first, then a non-empty cache, then an empty cache. Here
     * force=true means show the cached list without a network call. An empty or null cache calls
     * findPromotions(false), which starts a request only if none is running.
     */
    private void loadOrFindPromotions(boolean force){
        if(forceReloadConsumed){
            forceReloadConsumed = false;
            findPromotions(true);
        }else {
            long timeStamp = 0;
            try {
                timeStamp = System.currentTimeMillis();
            } catch (Exception e){
                Crashlytics.logException(e);
            }
            if((listOfPromotions!=null && !listOfPromotions.isEmpty())){
                if(force){
                    loadPromotions(listOfPromotions);
                }else {
                    // Reuses the cached list when no fetch time was ever recorded and refetches
                    // when the last fetch is older than SEGUNDOS_ENTRE_FINDPROMOTIONS seconds;
                    // e.g. last fetch at 100000 ms and now 150000 ms gives 50000, not above 60000,
                    // so nothing is reloaded and the adapter keeps its current rows.
                    if(updateRestaurantsTimeStamp == 0 || timeStamp == 0){
                        loadPromotions(listOfPromotions);
                    }else if((timeStamp - updateRestaurantsTimeStamp)> (1000 * SEGUNDOS_ENTRE_FINDPROMOTIONS)){
                        findPromotions(true);
                    }
                }
            }else {
                findPromotions(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Filters apply only when the drawer closes, whether by the apply button, the back arrow,
        // the clear button, the back key or a swipe.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                onFilterClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Unlocked so the drawer can be opened by swiping as well as by toggleFilterDrawer.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        showCarrinhoIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.showActionBar = false;

        reloadActionBar();

        // A new tracker is made on every resume, releasing any previous one, and released in
        // onStop, so location callbacks only arrive while the fragment is visible.
        if (locationTracker != null) {
            LocationTracker.disconnect(locationTracker);
        }
        locationTracker = new LocationTracker(myGetActivity(), true, true, this);
        LocationTracker.connect(locationTracker);

        // Refreshes the city list on every resume, so the city picker reflects current server
        // data.
        requestFilterData();

        // Forces the refetch that was queued by a login-driven navigation, then clears the request
        // so it happens once.
        if (refreshOnResume) {
            findPromotions(true);
            refreshOnResume = false;
        }
    }

    /**
     * A failure is ignored, so the city row keeps its earlier state and stays hidden if no list
     * ever arrived.
     */
    private void requestFilterData() {
        PlaceService.getpromoguidesearchdata(new PlaceService.OnGetpromoguidesearchdata() {
            @Override
            public void onSuccess(List<CidadeFiltro> cidadeList) {
                FragmentListOfPromotions.this.cidadeList = cidadeList;
                // The city filter row appears only in the default app, even though the list is
                // always stored.
                if (SocialPlaceApp.getGlobalContext().isDefaultApp()) {
                    loadCity();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Only shows the row and attaches its click handler when tags exist. It never hides the row,
     * so an empty list leaves the previous visibility.
     */
    private void loadTags() {
        if (tagList != null && !tagList.isEmpty()) {
            containerTags.setVisibility(View.VISIBLE);
            containerTags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickContainerTags();
                }
            });
        }
    }
    /**
     * Label rules: with none or all checked the label is "Todas"; otherwise it joins the checked
     * values and trims the final ", ". Example: A, B, C with A and C checked builds "A, C, " and
     * shows "A, C". A null or empty list gives an empty label.
     */
    private void setTagsEscolhidas(){
        String text = "";
        if (tagList != null && !tagList.isEmpty()) {
            String t = "";
            boolean algumChecked = false;
            boolean algumNaoChecked = false;
            for (EscolhaPopup tp : tagList) {
                if (tp.isSpCheckBoxChecked()) {
                    t = t + tp.getValue() + ", ";
                    algumChecked = true;
                } else {
                    algumNaoChecked = true;
                }
            }
            if (algumChecked && algumNaoChecked) {
                text = t.substring(0, t.length() - 2);
            } else {
                text = "Todas";
            }
        }
        tvCategorias.setText(text);
    }
    /**
     * Same visibility rule as loadTags, applied to the city row.
     */
    private void loadCity() {
        if (cidadeList != null && !cidadeList.isEmpty()) {
            containerCidade.setVisibility(View.VISIBLE);
            containerCidade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickContainerCidade();
                }
            });
        }
    }
    /**
     * Single-choice popup over cidadeList. The chosen entry becomes cidadeEscolhida and triggers
     * the district and tag request.
     */
    private void onClickContainerCidade(){
        new SocialPlaceSingleChoicePopup(myGetActivity().getLayoutInflater(), myGetActivity(), "Cidade", null, cidadeList, new SocialPlaceSingleChoicePopup.OnChosed() {
            @Override
            public void onChosed(EscolhaPopup chose) {
                setCidadeEscolhida(chose);
            }
        });
    }
    /**
     * Districts depend on a chosen city. Without one, a dialog offers to open the city picker,
     * which only happens once cities are loaded.
     */
    private void onClickContainerBairros(){
        if (cidadeEscolhida == null) {
            new MaterialDialog.Builder(myGetActivity())
                    .title("Ops..")
                    .backgroundColor(getResources().getColor(R.color.white))
                    .titleColorRes(R.color.blue_default)
                    .content("Primeiro escolha a cidade")
                    .positiveText("ESCOLHER CIDADE").negativeText("VOLTAR")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (cidadeList != null && !cidadeList.isEmpty()) {
                                onClickContainerCidade();
                            }
                        }
                    })
                    .show();
            return;
        }
        // The chosen argument is not read. The label is rebuilt from the checked flags on the
        // bairroFiltroList items.
        new SocialPlaceMultiChoicePopup(myGetActivity().getLayoutInflater(), myGetActivity(), "Bairros", "Todos", bairroFiltroList, new SocialPlaceMultiChoicePopup.OnChosed() {
            @Override
            public void onChosed(List<? extends EscolhaPopup> chose) {
                setBairrosEscolhidos();
            }
        });
    }
    /**
     * Same city guard as the district picker. The category label is rebuilt from the checked flags
     * in tagList.
     */
    void onClickContainerTags(){
        if (cidadeEscolhida == null) {
            new MaterialDialog.Builder(myGetActivity())
                    .title("Ops..")
                    .content("Primeiro escolha a cidade")
                    .backgroundColor(getResources().getColor(R.color.white))
                    .titleColorRes(R.color.blue_default)
                    .positiveText("ESCOLHER CIDADE").negativeText("VOLTAR")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (cidadeList != null && !cidadeList.isEmpty()) {
                                onClickContainerCidade();
                            }
                        }
                    })
                    .show();
            return;
        }
        new SocialPlaceMultiChoicePopup(myGetActivity().getLayoutInflater(), myGetActivity(), "Categorias", "Todas", tagList, new SocialPlaceMultiChoicePopup.OnChosed() {
            @Override
            public void onChosed(List<? extends EscolhaPopup> chose) {
                setTagsEscolhidas();
            }
        });
    }
    /**
     * Sets the city label at once, then asks for that city's districts and tags.
     */
    private void setCidadeEscolhida(EscolhaPopup cidade) {
        cidadeEscolhida = cidade;
        tvCidade.setText(cidadeEscolhida.getValue());
        requestBairrosAndTags(cidadeEscolhida);
    }

    /**
     * On success both lists are replaced and their rows shown, districts first. On error the
     * previous lists stay.
     */
    private void requestBairrosAndTags(EscolhaPopup cidadeEscolhida) {
        PlaceService.getcitydistrict(cidadeEscolhida.getKey(), new PlaceService.OnGetcitydisctrict() {
            @Override
            public void onSuccess(List<BairroFiltro> bairroFiltroList, List<Carousel> tagList) {
                FragmentListOfPromotions.this.bairroFiltroList = bairroFiltroList;
                loadBairros();
                FragmentListOfPromotions.this.tagList = tagList;
                loadTags();
            }
            @Override
            public void onError(String msg) {

            }
        });
    }

    private void loadBairros() {
        if (bairroFiltroList != null && !bairroFiltroList.isEmpty()) {
            containerBairros.setVisibility(View.VISIBLE);
            containerBairros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickContainerBairros();
                }
            });
        }
    }

    private void setBairrosEscolhidos() {
        String text = "";
        if (bairroFiltroList != null && !bairroFiltroList.isEmpty()) {
            String b = "";
            boolean algumChecked = false;
            boolean algumNaoChecked = false;
            for (EscolhaPopup bp : bairroFiltroList) {
                if (bp.isSpCheckBoxChecked()) {
                    b = b + bp.getValue() + ", ";
                    algumChecked = true;
                } else {
                    algumNaoChecked = true;
                }
            }
            if (algumChecked && algumNaoChecked) {
                text = b.substring(0, b.length() - 2);
            } else {
                text = "Todos";
            }
        }
        tvBairros.setText(text);
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cancels a pending switch to the places list, so it cannot run after the fragment
            // pauses.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the connect in onResume, so no location callbacks arrive while stopped.
        LocationTracker.disconnect(locationTracker);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission answer to the tracker so it can go on after the user grants or
        // denies location access.
        LocationTracker.onRequestResult(locationTracker, requestCode, permissions, grantResults);
    }

    /**
     * Binds views, attaches listeners and builds the adapter over the current listOfPromotions.
     * The city, tag and district rows are hidden at the end until their data arrives.
     */
    private void initViews(View view) {
        showActionBar = false;

        reloadActionBar();

        setUpActionBar();

        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);

        btnVoltarFiltro = view.findViewById(R.id.ib_voltar_filtro);
        btnVoltarFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer's back arrow only closes it; onFilterClosed then applies whatever is
                // checked.
                toggleFilterDrawer();
            }
        });
        btnLimparFiltro = view.findViewById(R.id.btn_filtro_promocoes_limpar);
        btnLimparFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close starts first, then limparBusca clears every choice and sets
                // filtroAplicado false. When the close finishes, onFilterClosed finds nothing
                // checked and no applied filter, so it does not fetch again.
                toggleFilterDrawer();
                limparBusca();
            }
        });
        btnAplicarFiltro = view.findViewById(R.id.filter_applyButton);
        btnAplicarFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the drawer; the filters are applied by onFilterClosed through the
                // drawer listener.
                toggleFilterDrawer();
            }
        });

        // Bound before setAddressByLocation writes the geocoded city and district into it.
        tvMyLocationAddress = (TextView) view.findViewById(R.id.tv_my_location_address);
        setAddressByLocation(filterModel);

        fragment_promotion_cardapio_coordinator_layout = (CoordinatorLayout) view.findViewById(R.id.fragment_promotion_cardaio_coordinator_layout);

        icFiltro = (ImageView) view.findViewById(R.id.ic_filtro);
        icFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterDrawer();
            }
        });

        layoutMyLocation = (LinearLayout) view.findViewById(R.id.layout_my_location);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.blue_default);
        // Pull-to-refresh drops the search term and all filters, keeps the coordinates, then
        // forces a fetch.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                limparBusca();
                findPromotions(true);
            }
        });

        layoutMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChangeLocation();
            }
        });

        progress = view.findViewById(R.id.fragment_list_promotions_progress);
        viewMensagemErro = view.findViewById(R.id.tv_fragment_list_promotions_no_results);
        btnTentarDenovo = (Button) view.findViewById(R.id.btn_fragment_list_promotions_tentar_denovo);
        tvErroMsg = (TextView) view.findViewById(R.id.tv_fragment_list_promotions_erro);
        vContainerListProgressPromotions = view.findViewById(R.id.container_list_progress_promotions);
        lv_promotions = (RecyclerView) view.findViewById(R.id.lv_fragment_chats);

        edtSearchPlaces = (EditText) view.findViewById(R.id.edt_pesquisa);
        btnPesquisarLimpar = (ImageButton) view.findViewById(R.id.btn_ok_pesquisa);
        edtSearchPlaces.setHint(getResources().getString(R.string.hint_search_places));

        // Disabled until loadPromotions runs, which enables it at its end.
        edtSearchPlaces.setEnabled(false);
        edtSearchPlaces.clearFocus();
        // Submitting text runs a server-side search through buscarPromotions, and clearing it
        // resets everything through limparBusca.
        searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtSearchPlaces, btnPesquisarLimpar, new CallbackSearch() {
            @Override
            public void onSearchText(String text) {
                buscarPromotions(text);
            }

            @Override
            public void onClearText(String text) {
                limparBusca();
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        lv_promotions.setLayoutManager(layoutManager);

        // The adapter is built once. Later results reach it through cleanList and addAllList, not
        // by replacing the adapter.
        listAdapter = new ListAdapterPromotions(getActivity(), listOfPromotions, this);
        lv_promotions.setAdapter(listAdapter);

        ibEu = view.findViewById(R.id.iv_places_eu);
        icFavActionBar = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft);
        iconSwitch = (IconSwitch) view.findViewById(R.id.icon_switch);
        tvPlaces = (TextView) view.findViewById(R.id.tv_places);
        tvPromotions = (TextView) view.findViewById(R.id.tv_promo_guide);
        iv_iconOfCenter = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfCenter);
        tv_iconOfCenter = (TextView) view.findViewById(R.id.tv_actionbar_mapa_locais_iconOfCenter);

        ibEu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPerfil();
            }
        });

        // The favorites icon is shown and clickable only in the default app; otherwise it stays
        // invisible but still takes up space.
        if(SocialPlaceApp.getGlobalContext().isDefaultApp()){
            icFavActionBar.setVisibility(View.VISIBLE);
            icFavActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFavoritos();
                }
            });
        }else {
            icFavActionBar.setVisibility(View.INVISIBLE);
        }

        iv_iconOfCenter.setImageResource(R.drawable.ic_action_bar_locais);
        tv_iconOfCenter.setText("");
        tv_iconOfCenter.setTextColor(getResources().getColor(R.color.blue_default));

        // Direct interaction is disabled. Tapping tvPlaces toggles it in code, and any change
        // schedules the switch to the places list.
        iconSwitch.setEnabled(false);

        // Set before the listener below is attached, so this first state does not schedule
        // navigation.
        iconSwitch.setChecked(IconSwitch.Checked.RIGHT);

        iconSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener() {
            @Override
            public void onCheckChanged(IconSwitch.Checked current) {
                mHandler.removeCallbacks(mRunnable);
                // Delay before navigating. A new change within 500 ms replaces the pending run.
                mHandler.postDelayed(mRunnable, 500);
            }
        });

        // The current tab gets the bold font and full color; the places tab gets the regular font
        // and the transparent color.
        CalligraphyUtils.applyFontToTextView(tvPromotions, TypefaceUtils.load(myGetActivity().getAssets(), myGetActivity().getResources().getString(R.string.font_bold)));
        tvPromotions.setTextColor(getResources().getColor(R.color.blue_default));
        tvPromotions.setBackgroundResource(R.color.transparent);

        CalligraphyUtils.applyFontToTextView(tvPlaces, TypefaceUtils.load(myGetActivity().getAssets(), myGetActivity().getResources().getString(R.string.font_regular)));
        tvPlaces.setTextColor(getResources().getColor(R.color.blue_default_transparent));
        tvPlaces.setBackgroundResource(R.color.transparent);

        tvPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconSwitch.toggle();
            }
        });

        cbSeg = (SmoothCheckBox) view.findViewById(R.id.cb_seg);
        cbTer = (SmoothCheckBox) view.findViewById(R.id.cb_ter);
        cbQua = (SmoothCheckBox) view.findViewById(R.id.cb_qua);
        cbQui = (SmoothCheckBox) view.findViewById(R.id.cb_qui);
        cbSex = (SmoothCheckBox) view.findViewById(R.id.cb_sex);
        cbSab = (SmoothCheckBox) view.findViewById(R.id.cb_sab);
        cbDom = (SmoothCheckBox) view.findViewById(R.id.cb_dom);
        cbDelivery = (SmoothCheckBox) view.findViewById(R.id.cb_delivery);
        cbBalcao = (SmoothCheckBox) view.findViewById(R.id.cb_balcao);

        containerCidade = view.findViewById(R.id.container_minha_cidade);
        containerTags = view.findViewById(R.id.container_tags);
        containerBairros = view.findViewById(R.id.container_bairros);
        containerCbDelivery = view.findViewById(R.id.container_cb_delivery);
        containerCbBalcao = view.findViewById(R.id.container_cb_balcao);

        // Tapping the whole row flips the checkbox, not just the box.
        containerCbBalcao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbBalcao.setChecked(!cbBalcao.isChecked(), true);
            }
        });

        containerCbDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbDelivery.setChecked(!cbDelivery.isChecked(), true);
            }
        });

        tvCategorias = (TextView) view.findViewById(R.id.tv_categorias);
        tvCidade = (TextView) view.findViewById(R.id.tv_cidade);
        tvBairros = (TextView) view.findViewById(R.id.tv_bairros);


        // Hidden until loadCity, loadBairros or loadTags finds data.
        containerCidade.setVisibility(View.GONE);
        containerTags.setVisibility(View.GONE);
        containerBairros.setVisibility(View.GONE);
    }

    /**
     * Search is done on the server: the term is kept, and findPromotions copies it into
     * filterModel before the forced request.
     */
    private void buscarPromotions(String text){
        termSearch = text;
        findPromotions(true);
    }

    /**
     * A logged-out tap opens login. A successful REQUEST_LOGIN_PERFIL result calls this again and
     * queues a refetch for the next resume.
     */
    private void openPerfil() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            fragmentCallback.requestFragment(FragmentMeuPerfil.newInstance(), null);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_PERFIL);
        }
    }

    /**
     * ActivityMeusEnderecos gets request_from and usar_localizacao. Its result comes back under
     * AddressUtil.REQUEST_CHANGE_ADDRESS with an optional address_selected extra.
     */
    private void openChangeLocation() {
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
            intent.putExtra("request_from", 1);
            intent.putExtra("usar_localizacao", true);
            startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_TROCAR_ENDERECO);
        }
    }

    private void showSnack(String texto){
        Snackbar snackbar = Snackbar.make(fragment_promotion_cardapio_coordinator_layout,texto, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.color.blue_default_dark);
        snackbar.show();
    }

    private boolean enderecoAindaExiste(){
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            List<UserAddress> user_address_list = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if(user_address_list!=null){
                for(UserAddress ad : user_address_list){
                    if(ad.getAddress_id().equalsIgnoreCase(SocialPlaceApp.getGlobalContext().getUserAddressSearch().getAddress_id())){
                        return true;
                    }
                }
            }
        }
        SocialPlaceApp.getGlobalContext().cleanUserAddressSearch();
        return false;
    }

    /**
     * Geocodes the filter's coordinates into a city and district label. If geocoding returns
     * nothing, the previous label stays.
     */
    private void setAddressByLocation(FilterModelPromotion filterModel) {
        UserAddress ua = GeocodeUtil.getUserAddressByLocation(myGetActivity(), filterModel.getLat(), filterModel.getLng());
        if (ua != null && ua.getCidadeEBairro() != null) {
            tvMyLocationAddress.setText(ua.getCidadeEBairro());
        }
    }

    /**
     * Clears the search text, every filter checkbox and the city, tag and district selections, and
     * restores the default labels. filterModel is rebuilt with the same coordinates, the cached
     * list is put back into the adapter, and a forced fetch follows. The fetch happens only if the
     * adapter exists.
     */
    private void limparBusca(){
        filtroAplicado = false;
        termSearch = "";
        edtSearchPlaces.setText("");
        edtSearchPlaces.clearFocus();

        cbSeg.setChecked(false);
        cbTer.setChecked(false);
        cbQua.setChecked(false);
        cbQui.setChecked(false);
        cbSex.setChecked(false);
        cbSab.setChecked(false);
        cbDom.setChecked(false);
        cbDelivery.setChecked(false);
        cbBalcao.setChecked(false);

        // Saved before filterModel is replaced, since the new instance would otherwise lose the
        // location.
        double lat = filterModel.getLat();
        double lng = filterModel.getLng();
        cidadeEscolhida = null;

        if (cidadeList!=null && !cidadeList.isEmpty()){
            for(EscolhaPopup c : cidadeList){
                c.setSpCheckBoxChecked(false);
            }
        }
        if (tagList!=null && !tagList.isEmpty()){
            for(EscolhaPopup t : tagList){
                t.setSpCheckBoxChecked(false);
            }
        }
        if (bairroFiltroList!=null && !bairroFiltroList.isEmpty()){
            for(EscolhaPopup b : bairroFiltroList){
                b.setSpCheckBoxChecked(false);
            }
        }

        tvBairros.setText("Todos");
        tvCategorias.setText("Todas");
        tvCidade.setText("Escolher cidade");

        filterModel = new FilterModelPromotion();
        filterModel.setLat(lat);
        filterModel.setLng(lng);

        if(listAdapter!=null){
            listAdapter.cleanList();
            listAdapter.addAllList(listOfPromotions);

            findPromotions(true);
        }
    }

    /**
     * If a delivery request is pending, the delivery timer opens instead. Logged-in users get the
     * full promotion by token, and it opens with a shared-element transition. Logged-out users go
     * to login with REQUEST_LOGIN; after it the list is refetched, but this item does not open.
     */
    @Override
    public void onItemClick(PromotionModel promotionModel, int position, View ivTransition) {

        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested()) {
            fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
            return;
        }

        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            showViewErro(STATUS_CARREGANDO);
            PromotionService.getPromotionToken(myGetActivity(),promotionModel.get_id(), new PromotionService.OnGetPromotion() {
                @Override
                public void onSucess(PromotionModel promotion) {
                    FragmentListOfPromotions.this.showViewErro(STATUS_OK);
                    // A null promotion ends the loading state and opens nothing.
                    if(promotion!=null){
                        // The fetched promotion takes the calculated value from the list item's
                        // restaurant details before it is shown.
                        promotion.getRestaurant_details().setCalculated(promotionModel.getRestaurant_details().getCalculated());
                        fragmentCallback.requestFragmentWithTransition(FragmentListOfPromotions.this, FragmentPromotion.newInstance(promotion,nearRestaurantErrorMsg),null, ivTransition);
                    }
                }

                @Override
                public void onError(String msgErro) {
                    // Only fades the progress view. The container stays visible from the loading
                    // state, so the list remains under the error dialog.
                    FragmentListOfPromotions.this.showProgress(false);
                    String msg = msgErro;
                    if(TextUtils.isEmpty(msg)) msg = "Ocorreu um problema na conexão. Tente mais tarde.";
                    showDialogErro(msg);
                }
            });
        }else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the tracker first, so its own requests are handled whatever the
        // code.
        LocationTracker.onActivityResult(locationTracker,requestCode,resultCode,data);

        // a successful result for request 167 needs no further handling here
        if (requestCode != ActivityFiltro.REQUEST_FILTRO || resultCode != Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK && (requestCode==REQUEST_LOGIN)) {
                // After login the default saved address becomes the search address, and the list
                // is refetched for the logged-in endpoint.
                cleanUserAddressSearchAfterLogin();
                findPromotions(true);
            } else if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_LOGIN_FAVORITOS)) {
                cleanUserAddressSearchAfterLogin();
                openFavoritos();
                refreshOnResume = true;
            } else if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_LOGIN_PERFIL)) {
                cleanUserAddressSearchAfterLogin();
                openPerfil();
                refreshOnResume = true;
            } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN_TROCAR_ENDERECO) {
                cleanUserAddressSearchAfterLogin();
                openChangeLocation();
            } else if (resultCode == Activity.RESULT_OK && requestCode == AddressUtil.REQUEST_CHANGE_ADDRESS) {
                // A returned address moves the filter to its coordinates. Without one,
                // configFilterModel falls back to the last tracked location and builds a new
                // filterModel, which drops the current filter fields.
                if (data != null && data.hasExtra("address_selected")) {
                    UserAddress address = SocialUtils.jsonToObject(data.getStringExtra("address_selected"), UserAddress.class);
                    filterModel.setLat(address.getAddress_location().getLat());
                    filterModel.setLng(address.getAddress_location().getLng());
                } else {
                    configFilterModel();
                }
                setAddressByLocation(filterModel);
                findPromotions(true);
            }
        }
    }

    /**
     * Saves the user's default address as the search address. It starts from the first entry, and
     * the last one flagged default wins: for [A, B*, C*] it saves C. It returns true whenever
     * logged in, even with no addresses and nothing saved.
     */
    private boolean cleanUserAddressSearchAfterLogin(){
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            List<UserAddress> address_list = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if(address_list!=null && !address_list.isEmpty()){
                UserAddress addressDefault = address_list.get(0);
                for(UserAddress ua : address_list){
                    if(ua.isAddress_default()){
                        addressDefault = ua;
                    }
                }
                SocialPlaceApp.getGlobalContext().saveUserAddressSearch(addressDefault);
            }

            return true;
        }

        return false;
    }

    /**
     * Same login gate as openPerfil; REQUEST_LOGIN_FAVORITOS reopens favorites and queues a
     * refetch.
     */
    private void openFavoritos() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            fragmentCallback.requestFragment(FavoritosFragment.newInstance(FavoritosFragment.TP_FAVORITOS.LOCAIS), null);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_FAVORITOS);
        }
    }

    /**
     * With known coordinates it copies termSearch into filterModel, shows loading and calls the
     * token or the anonymous endpoint by login state. The two callback pairs do the same thing:
     * record the time, stop the pull spinner, clear the guard, then load the result or show the
     * connection error.
     */
    private void findPromotions(boolean force){

        showViewErro(STATUS_OK);

        // A null or empty list starts a request only when none is already running; force always
        // starts a new request.
        if(!encontrandoPromotions && (listOfPromotions==null || listOfPromotions.isEmpty()) || force){
            encontrandoPromotions = true;
            // A coordinate of exactly 0 means the location is unknown, so nothing is requested and
            // the location message is shown.
            if(filterModel.getLat()!=0 && filterModel.getLng()!=0){
                filterModel.setSearch_restaurant(termSearch);
                if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
                    showViewErro(STATUS_CARREGANDO);
                    PromotionService.getListOfPromotionsByLocationToken(myGetActivity(),filterModel, new PromotionService.OnGetListPromotions() {
                        @Override
                        public void onSucess(List<PromotionModel> listOfPromotions, String nearRestaurantErrorMsg) {
                            FragmentListOfPromotions.this.nearRestaurantErrorMsg = nearRestaurantErrorMsg;
                            try {
                                updateRestaurantsTimeStamp = System.currentTimeMillis();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            FragmentListOfPromotions.this.swipeRefresh.setRefreshing(false);
                            FragmentListOfPromotions.this.encontrandoPromotions = false;
                            FragmentListOfPromotions.this.loadPromotions(listOfPromotions);
                        }

                        @Override
                        public void onError(String msgErro) {
                            FragmentListOfPromotions.this.swipeRefresh.setRefreshing(false);
                            FragmentListOfPromotions.this.encontrandoPromotions = false;
                            showViewErro(STATUS_ERRO_CONEXAO);
                        }
                    });

                }else{
                    showViewErro(STATUS_CARREGANDO);
                    PromotionService.getListOfPromotionsByLocation(myGetActivity(),filterModel, new PromotionService.OnGetListPromotions() {
                        @Override
                        public void onSucess(List<PromotionModel> listOfPromotions, String nearRestaurantErrorMsg) {
                            FragmentListOfPromotions.this.nearRestaurantErrorMsg = nearRestaurantErrorMsg;
                            try {
                                updateRestaurantsTimeStamp = System.currentTimeMillis();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            FragmentListOfPromotions.this.swipeRefresh.setRefreshing(false);
                            FragmentListOfPromotions.this.encontrandoPromotions = false;
                            FragmentListOfPromotions.this.loadPromotions(listOfPromotions);
                        }

                        @Override
                        public void onError(String msgErro) {
                            FragmentListOfPromotions.this.swipeRefresh.setRefreshing(false);
                            FragmentListOfPromotions.this.encontrandoPromotions = false;
                            showViewErro(STATUS_ERRO_CONEXAO);
                        }
                    });
                }
            }else {
                encontrandoPromotions = false;
                SocialPlaceApp.getGlobalContext().getUser_2();
                showViewErro(STATUS_LOCALIZACAO_INDEFINIDA);
            }
        }else {
            // When no request starts, for example a non-forced call with a cached list, this still
            // stops the pull spinner.
            swipeRefresh.setRefreshing(false);
            showViewErro(STATUS_OK);
        }
    }

    /**
     * A non-empty list replaces the cache and the adapter rows. An empty or null list keeps both
     * and shows an empty state, which hides the list container.
     */
    private void loadPromotions(List<PromotionModel> promotions){
        if(promotions!=null && promotions.size()>0){
            listOfPromotions = promotions;
            listOfPromotionsSearch = new ArrayList<PromotionModel>();
            listOfPromotionsSearch.addAll(promotions);

            if(listAdapter!=null && listAdapter.getItemCount()>0){
                listAdapter.cleanList();
                listAdapter.addAllList(promotions);
            }else if(listAdapter!=null){
                listAdapter.addAllList(promotions);
            }else{
                fragmentCallback.requestFragment(newInstance(), null);
            }
            showViewErro(STATUS_OK);
        }else {
            // Parsed as (non-empty term) || filtroAplicado. Example: term "" and no filter shows
            // the region-empty message; term "pizza" with nothing found shows the empty-search
            // message with a clear button.
            if(termSearch!=null && !termSearch.isEmpty() && !"".equalsIgnoreCase(termSearch) || filtroAplicado){
                showViewErro(STATUS_BUSCA_VAZIA);
            }else {
                showViewErro(STATUS_LISTA_VAZIA_PARA_REGIAO);
            }
        }

        // Runs after every load, even an empty one, so search is possible after the first
        // completed fetch.
        edtSearchPlaces.setEnabled(true);
    }

    /**
     * Always makes the container visible. Showing fades the progress overlay to 0.4 alpha at once;
     * hiding fades it to 0 after 50 ms, both over 100 ms.
     */
    private void showProgress(boolean show){
        vContainerListProgressPromotions.setVisibility(View.VISIBLE);
        if(show) {
            progress.animate().alpha(.4F).setStartDelay(0).setDuration(100).start();
        }else {
            progress.animate().alpha(0F).setStartDelay(50).setDuration(100).start();
        }
    }

    /**
     * Each message state hides the list container, shows the message and replaces the button's
     * text and listener, so the button always matches the last state. STATUS_OK shows the list and
     * fades the progress out.
     */
    private void showViewErro(int status){
        switch (status){
            case STATUS_LOCALIZACAO_INDEFINIDA:

                showProgress(false);
                vContainerListProgressPromotions.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);

                tvErroMsg.setText("Ainda não conseguimos identificar sua localização.");
                btnTentarDenovo.setText("Tente novamente.");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retries with force, since a non-forced call would do nothing while an
                        // old list is cached.
                        findPromotions(true);
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_LISTA_VAZIA_PARA_REGIAO:

                showProgress(false);
                vContainerListProgressPromotions.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);

                tvErroMsg.setText("Desculpe, estamos cadastrando promoções em sua região.");
                btnTentarDenovo.setText("Ir para locais.");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same place as the icon switch, opened without its delay.
                        fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_BUSCA_VAZIA:

                showProgress(false);
                vContainerListProgressPromotions.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);

                tvErroMsg.setText("Nenhuma promoção encontrada para a busca.");
                btnTentarDenovo.setText("Limpar busca");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the search resets filters too and refetches.
                        limparBusca();
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_OK:

                showStatusOK(true);

                break;
            case STATUS_ERRO_CONEXAO:

                showProgress(false);
                vContainerListProgressPromotions.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);

                tvErroMsg.setText("Ocorreu um problema de conexão. Verifique sua conexão e tente novamente em alguns instantes.");
                btnTentarDenovo.setText("Tentar novamente");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows loading at once, before findPromotions repeats it.
                        showViewErro(STATUS_CARREGANDO);
                        findPromotions(true);
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_CARREGANDO:

                showProgress(true);
                vContainerListProgressPromotions.setVisibility(View.VISIBLE);
                viewMensagemErro.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * With animate false the overlay is hidden by setting alpha directly; the only caller passes
     * true.
     */
    private void showStatusOK(boolean animate){
        vContainerListProgressPromotions.setVisibility(View.VISIBLE);
        viewMensagemErro.setVisibility(View.GONE);
        if(animate) {
            showProgress(false);
        }else {
            progress.setAlpha(0F);
        }
    }

    /**
     * Ignores zero coordinates and a disabled tracker. The fix is stored app-wide as a Location
     * with an empty provider name. The local named locationTracker is that Location, not the
     * tracker field. The label is updated, and findPromotions(false) fetches only if the cache is
     * empty and no request is running.
     */
    @Override
    public void onLocationGiven(double latitude, double longitude) {
        if(latitude!=0 && longitude!=0 && LocationTracker.isEnabled(locationTracker)){
            Location locationTracker = new Location("");
            locationTracker.setLatitude(latitude);
            locationTracker.setLongitude(longitude);
            SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(locationTracker);
            showViewErro(STATUS_OK);
            if(filterModel == null) filterModel = new FilterModelPromotion();
            filterModel.setLat(latitude);
            filterModel.setLng(longitude);
            setAddressByLocation(filterModel);
            findPromotions(false);
        }
    }

    /**
     * Opens or closes the right-side drawer. Any exception is logged to Crashlytics instead of
     * being thrown.
     */
    public void toggleFilterDrawer() {
        try {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Keeps only the coordinates from the old model; a null model gives a fresh one with no
     * coordinates.
     */
    private void resetFilterModel() {
        FilterModelPromotion novo = new FilterModelPromotion();
        if (filterModel != null) {
            novo.setLat(filterModel.getLat());
            novo.setLng(filterModel.getLng());
        }
        filterModel = novo;
    }

    /**
     * Example: Seg, Ter and delivery checked gives days [0, 1] and place "delivery". With both
     * delivery and balcão checked, place stays null. A city adds its key, plus districts only when
     * some are checked. The search term still applies, since findPromotions sets it again on each
     * fetch.
     */
    private void onFilterClosed() {
        if (dayChecked() || deliveryBalcaoChecked() || tagChecked() || cityChecked()) {
            filtroAplicado = true;
            resetFilterModel();
            filterModel.setDays(makeListOfDays());
            filterModel.setPlace(null);
            if (deliveryBalcaoChecked()) {
                if (cbBalcao.isChecked()) {
                    filterModel.setPlace("balcao");
                }
                if (cbDelivery.isChecked()) {
                    filterModel.setPlace("delivery");
                }
            }
            if (tagChecked()) {
                List<String> tgs = new ArrayList<>();
                for (EscolhaPopup tp : tagList) {
                    if (tp.isSpCheckBoxChecked()) {
                        tgs.add(new String(tp.getValue()));
                    }
                }
                filterModel.setTags(tgs);
            }
            if (cityChecked()) {
                filterModel.setCity_id(cidadeEscolhida.getKey());
                if (districtChecked()) {
                    List<String> bfs = new ArrayList<>();
                    for (EscolhaPopup bp : bairroFiltroList) {
                        if (bp.isSpCheckBoxChecked()) {
                            bfs.add(new String(bp.getValue()));
                        }
                    }
                    filterModel.setDistrict(bfs);
                }
            }
            findPromotions(true);
        } else {
            // With nothing selected, an earlier filter is dropped by refetching with only the
            // coordinates; if no filter was in force, nothing is fetched.
            if (filtroAplicado) {
                resetFilterModel();
                findPromotions(true);
            }
            filtroAplicado = false;
        }
    }

    /**
     * Checked boxes are added in order Seg to Dom, so the list is ascending: Qua and Sab give [2,
     * 5].
     */
    private List<Integer> makeListOfDays() {
        List<Integer> days = new ArrayList<>();
        if (cbSeg.isChecked()) {
            days.add(0);
        }
        if (cbTer.isChecked()) {
            days.add(1);
        }
        if (cbQua.isChecked()) {
            days.add(2);
        }
        if (cbQui.isChecked()) {
            days.add(3);
        }
        if (cbSex.isChecked()) {
            days.add(4);
        }
        if (cbSab.isChecked()) {
            days.add(5);
        }
        if (cbDom.isChecked()) {
            days.add(6);
        }
        return days;
    }

    /**
     * True when exactly one of delivery and balcão is checked; both or neither means no place
     * restriction.
     */
    private boolean deliveryBalcaoChecked() {
        if (cbDelivery.isChecked() != cbBalcao.isChecked()) {
            return true;
        }
        return false;
    }

    /**
     * Compares every box with Seg. All seven checked, like none checked, is not a day filter; any
     * mix is.
     */
    private boolean dayChecked() {
        boolean o = cbSeg.isChecked();
        if (cbTer.isChecked() != o
                || cbQua.isChecked() != o
                || cbQui.isChecked() != o
                || cbSex.isChecked() != o
                || cbSab.isChecked() != o
                || cbDom.isChecked() != o) {
            return true;
        }
        return false;
    }

    /**
     * Districts count only while a city is chosen and at least one district item is checked.
     */
    private boolean districtChecked() {
        if (cityChecked() && bairroFiltroList != null && !bairroFiltroList.isEmpty()) {
            for (EscolhaPopup bp : bairroFiltroList) {
                if (bp.isSpCheckBoxChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean cityChecked() {
        if (cidadeEscolhida != null) {
            return true;
        }
        return false;
    }

    /**
     * Unlike districts, this does not require a chosen city; any checked item in tagList counts.
     */
    private boolean tagChecked() {
        if (tagList != null && !tagList.isEmpty()) {
            for (EscolhaPopup tp : tagList) {
                if (tp.isSpCheckBoxChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An open filter drawer takes the back press and closes; otherwise false lets the host handle
     * it.
     */
    @Override
    public boolean onBackPressedFragment() {
        if (drawer != null && drawer.isDrawerOpen(Gravity.RIGHT)) {
            toggleFilterDrawer();
            return true;
        }

        return false;
    }

    /**
     * Left empty; initViews still calls it.
     */
    @Override
    public void setUpActionBar() {
    }
}
