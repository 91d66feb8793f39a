/*
 * Shows the list of places near a location, with a text search, tag chips from a carousel, a
 * separate filter screen and a switch to the promotions screen. The location comes from the saved
 * search address while it is still among the logged-in user's addresses, and otherwise from the
 * GPS tracker, whose fixes arrive through onLocationGiven; both paths write latitude and longitude
 * into filterModel. findPlaces adds the selected chip tags and the search term to filterModel,
 * asks PlaceService for places and carousels, and hands the result to loadPlaces, which fills the
 * adapter and picks the status view through showViewErro. The static updateRestaurantsTimeStamp
 * lets loadOrFindPlaces reuse a list fetched less than 60 seconds earlier instead of sending
 * another request. Actions that need a login start ActivityLogin and are repeated from
 * onActivityResult once it returns RESULT_OK.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import br.com.vallavel.socialplace.activity.ActivityFiltro;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterPlaces;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListener;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListenerCarouselFilter;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.GeocodeUtil;
import br.com.vallavel.socialplace.utils.LocationTracker;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;
import br.com.vallavel.socialplace.utils.AddressUtil;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.polyak.iconswitch.IconSwitch;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FragmentListOfPlaces extends FragmentBaseCarrinho implements RecyclerViewClickListener<PlaceModel>, OnLocationGivenCallback {

    /**
     * Key for a JSON list of PlaceModel, read from the fragment arguments in onCreate and from the
     * filter screen's result Intent in onActivityResult.
     */
    public static final String BUNDLE_JSON_LIST_PLACES = "bundle_json_list_places";
    /**
     * Status codes for showViewErro; each one decides whether the list container or the message
     * panel is visible and what the retry button says and does.
     */
    public static final int STATUS_LOCALIZACAO_INDEFINIDA = 1;
    public static final int STATUS_LISTA_VAZIA_PARA_REGIAO = 2;
    public static final int STATUS_BUSCA_VAZIA = 3;
    public static final int STATUS_OK = 4;
    public static final int STATUS_ERRO_CONEXAO = 5;
    private static final int STATUS_CARREGANDO = 6;
    /**
     * Request codes for ActivityLogin; onActivityResult maps each one back to the action the user
     * tried before logging in: profile, favorites, address change or map.
     */
    public static final int REQUEST_LOGIN_PERFIL = 601;
    public static final int REQUEST_LOGIN_FAVORITOS = 602;
    public static final int REQUEST_LOGIN_TROCAR_ENDERECO = 603;
    public static final int REQUEST_LOGIN_MAPA = 604;
    /**
     * Age limit of the cached list; loadOrFindPlaces multiplies it by 1000 to compare it with
     * millisecond timestamps.
     */
    private static final int SEGUNDOS_ENTRE_FINDPLACES = 60;


    SwipeRefreshLayout swipeRefresh;

    View ibEu;

    ImageView icFavActionBar;

    TextView tvPlaces;
    TextView tvPromotions;
    ImageView iv_iconOfCenter;
    TextView tv_iconOfCenter;
    IconSwitch iconSwitch;
    Handler mHandler = new Handler();

    /**
     * Opens the promotions list; it is posted with a delay by the icon switch listener.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            fragmentCallback.requestFragment(FragmentListOfPromotions.newInstance(), null);
        }
    };

    /**
     * Variaveis para configuração de localiização
     */
    LocationTracker locationTracker;

    LinearLayoutManager layoutManager;

    /**
     * Data mais recente /de ultima atualização dos restaurantes
     */
    public static long updateRestaurantsTimeStamp;

    /**
     * True while a request from findPlaces is in flight, and cleared by both of its callbacks.
     * Calls with disparado false return early while it is set, so the loads started from
     * onCreateView, onResume and onLocationGiven do not stack up.
     */
    boolean encontrandoPlaces = false;


    private RecyclerView lv_places;
    /**
     * Built once in initViews; later results reach it through cleanList and addAllList.
     */
    private ListAdapterPlaces listAdapter;

    /**
     * Last non-empty place list, taken from the server, the arguments or the filter screen;
     * loadOrFindPlaces reuses it and limparBusca refills the adapter from it.
     */
    private List<PlaceModel> listOfPlaces = new ArrayList<>();
    private List<PlaceModel> listOfPlacesSearch = new ArrayList<>();
    /**
     * Carousel chips with their selection state; replaced by each server response and by the
     * adapter's list on a chip click. findPlaces turns the selected ones into tags.
     */
    private List<Carousel> carouselList = new ArrayList<>();

    private ImageButton btnPesquisarLimpar;
    private EditText edtSearchPlaces;
    private SearchLocalUtils searchLocalUtils;
    /**
     * Search term sent with every request; emptied by initViews and limparBusca.
     */
    private String termSearch = "";
    private View vContainerListProgressPlaces;
    private TextView tvMyLocationAddress;


    private CoordinatorLayout fragment_place_cardapio_coordinator_layout;

    /**
     * Progress overlay; its alpha also serves as a busy flag for the location header click.
     */
    private View progress;
    private View viewMensagemErro;

    private TextView tvErroMsg;
    private Button btnTentarDenovo;

    private LinearLayout layoutMyLocation;

    private ImageView icFiltro;
    /**
     * Location, tags and search term for the request; findPlaces refuses to send it unless both
     * coordinates are non-zero.
     */
    private FilterModel filterModel;
    /**
     * Set by the filter screen result or by any selected chip, and cleared only by limparBusca; it
     * makes an empty result show the empty-search message instead of the empty-region one.
     */
    private boolean filtroAplicado = false;

    /**
     * Read in onResume and never reset, so a fragment built with true reloads on each resume.
     */
    private boolean forceReloadOnResume = false;


    /**
     * Both factories hide the action bar; this one leaves forceReloadOnResume false.
     */
    public static FragmentListOfPlaces newInstance() {
        FragmentListOfPlaces atualMapaFragment = new FragmentListOfPlaces();
        atualMapaFragment.showActionBar = false;
        return atualMapaFragment;
    }

    public static FragmentListOfPlaces newInstance(boolean forceReloadOnResume) {
        FragmentListOfPlaces atualMapaFragment = new FragmentListOfPlaces();
        // The flag follows the argument, so only true forces a reload on resume.
        atualMapaFragment.forceReloadOnResume = forceReloadOnResume;
        atualMapaFragment.showActionBar = false;
        return atualMapaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.usarAnimacaoCarrinho = true;

        //inicializa o filtro pelo endereço salvo ou pelo GPS.
        configFilterModel();

        // Arguments are read after configFilterModel, so a filter passed under bundle_filter
        // replaces the one built from the address or GPS. The tracker started there stays
        // connected, and its fixes write into this replacement filter when no search address is
        // saved.
        if (getArguments() != null && !getArguments().isEmpty()) {
            if (getArguments().get(BUNDLE_JSON_LIST_PLACES) != null) {
                Type listType = new TypeToken<List<PlaceModel>>() {
                }.getType();
                // A list passed here lets loadOrFindPlaces skip the request when the shared
                // timestamp is at most 60 seconds old, for example 30 seconds.
                listOfPlaces = SocialUtils.jsonToObject(getArguments().getString(BUNDLE_JSON_LIST_PLACES), listType);
            }

            if (getArguments().get("bundle_filter") != null) {
                filterModel = SocialUtils.jsonToObject(getArguments().getString("bundle_filter"), FilterModel.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_of_places, container, false);
        // initViews must run first, because loading writes into the views it looks up and into the
        // adapter it creates.
        initViews(v);
        loadOrFindPlaces();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCarrinhoIfNeed();
    }

    @Override
    public void setUpActionBar() {

    }


    @Override
    public void onResume() {
        super.onResume();
        showActionBar = false;
        reloadActionBar();
        showFirstTimePopupIfNeeded();


        // Forcing rebuilds the filter and zeroes the timestamp so the cache check fails. The
        // unconditional call below then reaches findPlaces(false) and returns at once if the first
        // request is still in flight.
        if (forceReloadOnResume) {
            //reinicializa o filtro pelo endereço salvo ou pelo GPS.
            configFilterModel();
            updateRestaurantsTimeStamp = 0;
            loadOrFindPlaces();
        }
        // Without forcing, this shows the cached list when it is fresh; if the request started in
        // onCreateView is still in flight, the guard in findPlaces drops this call.
        loadOrFindPlaces();

    }


    @Override
    public void onPause() {
        // Pending work of the search helper is stopped before the fragment pauses.
        if (null != searchLocalUtils)
            searchLocalUtils.onPauseStopSearch();
        super.onPause();

        try {
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The tracker connects again only when configFilterModelByGps runs, that is in onCreate or
        // on a forced resume.
        LocationTracker.disconnect(locationTracker);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the tracker receives the answer to its location permission request.
        LocationTracker.onRequestResult(locationTracker, requestCode, permissions, grantResults);
    }


    @Override
    public void onLocationGiven(double v, double v1) {
        // Fixes are ignored unless isDefaultApp is true, both coordinates are non-zero and the
        // tracker is enabled; configFilterModelWithUserAddressSearch disables it when a saved
        // address is in use.
        if (SocialPlaceApp.getGlobalContext().isDefaultApp() && v != 0 && v1 != 0 && LocationTracker.isEnabled(locationTracker)) {
            Location location = new Location("");
            location.setLatitude(v);
            location.setLongitude(v1);
            // Stored app-wide so the next configFilterModelByGps can seed the filter before the
            // tracker reports again.
            SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(location);
            // Only when no search address is saved does the fix change the list.
            if (SocialPlaceApp.getGlobalContext().getUserAddressSearch() == null) {
                showViewErro(STATUS_CARREGANDO);
                //sem endereço escolhido, usa a posição do GPS no filtro.
                if (filterModel == null)
                    filterModel = new FilterModel();
                filterModel.setLat(v);
                filterModel.setLng(v1);
                // The geocoded label is set before the request so the header shows the new area
                // while loading. The list is requested for the new coordinates, bypassing the cache.
                setAddressTextByGeocodingFilterModel(filterModel);
                // If a request is already in flight, findPlaces(false) returns without sending a
                // new one.
                findPlaces(false);
            }
        }
    }


    private void loadOrFindPlaces() {
        // now stays 0 if reading the clock throws, which makes the cache check below fail and
        // forces a request.
        long now = 0;
        try {
            now = System.currentTimeMillis();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // With the last fetch at time T, now = T + 45 000 ms passes (≤ 60 000) and the list is
        // reused; T + 61 000 ms fails and a request is sent. An empty or null list always leads to
        // a request.
        if (FragmentListOfPlaces.updateRestaurantsTimeStamp != 0
                && now != 0
                && (now - FragmentListOfPlaces.updateRestaurantsTimeStamp <= (SEGUNDOS_ENTRE_FINDPLACES * 1000))
                && listOfPlaces != null
                && !listOfPlaces.isEmpty()) {
            //utiliza a lista já carregada, atualizada há menos de SEGUNDOS_ENTRE_FINDPLACES segundos
            showProgress(false);
            // loadPlaces also refreshes the address label and the status view.
            loadPlaces(listOfPlaces, carouselList);
        } else {
            //nunca atualizaram ou a lista está vazia ou desatualizada
            findPlaces(false);
        }
    }

    private void configFilterModel() {
        // Starts each time from an empty FilterModel, which drops tags and search; a saved search
        // address with non-zero coordinates wins over GPS.
        filterModel = new FilterModel();

        if (isValidUserAddressSearch()) {
            configFilterModelWithUserAddressSearch();
        } else {
            configFilterModelByGps();
        }
    }

    private void configFilterModelByGps() {
        // A new tracker replaces the earlier reference each time, so the earlier one is
        // disconnected first. onStop disconnects the one held in the field.
        LocationTracker.disconnect(locationTracker);
        locationTracker = new LocationTracker(myGetActivity(), true, true, this);
        LocationTracker.setEnabled(locationTracker, true);
        LocationTracker.connect(locationTracker);

        // Seeds the filter with the last stored fix so the list can load at once. Without one, the
        // coordinates stay 0 and findPlaces shows STATUS_LOCALIZACAO_INDEFINIDA until
        // onLocationGiven fills them.
        LocationModel locationModel = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
        if (locationModel != null && locationModel.getLat() != 0 && locationModel.getLng() != 0) {
            filterModel.setLat(locationModel.getLat());
            filterModel.setLng(locationModel.getLng());
        }
    }

    private void configFilterModelWithUserAddressSearch() {
        //limpou ação de localização, visto que o usuário excolheu endereço cadastrado.
        LocationTracker.setEnabled(locationTracker, false);
        LocationTracker.disconnect(locationTracker);

        // The saved address is kept only if its id still appears in the logged-in user's list; a
        // logged-out user always fails this check.
        if (verificaAddressSearchUserAddresses()) {
            filterModel.setLat(SocialPlaceApp.getGlobalContext().getUserAddressSearch().getAddress_location().getLat());
            filterModel.setLng(SocialPlaceApp.getGlobalContext().getUserAddressSearch().getAddress_location().getLng());
        } else {
            //se a cache do usuário não estiver na lista de cadastrados, remove-o
            SocialPlaceApp.getGlobalContext().cleanUserAddressSearch();
            // After cleanUserAddressSearch, isValidUserAddressSearch is false, so this recursive
            // call takes the GPS branch and goes only one level deep.
            configFilterModel();
        }
    }

    private void initViews(View v) {
        termSearch = "";

        showActionBar = false;
        reloadActionBar();
        setUpActionBar();

        tvMyLocationAddress = v.findViewById(R.id.tv_my_location_address);
        // Depends on filterModel, which onCreate has already built.
        setAddressText();
        fragment_place_cardapio_coordinator_layout = v.findViewById(R.id.fragment_place_cardaio_coordinator_layout);
        icFiltro = v.findViewById(R.id.ic_filtro);
        icFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current filter travels to the filter screen as JSON under bundle_filter.
                openActivityForResult(ActivityFiltro.class, "bundle_filter", SocialUtils.objectToString(filterModel), 167);
            }
        });

        layoutMyLocation = v.findViewById(R.id.layout_my_location);

        /**
         * Criação da lógica de refresh (restaurantes)
         */
        swipeRefresh = v.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.blue_default);
        // Pull to refresh drops the search term, tags and chip selection before fetching again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                limparBusca();
                findPlaces(true);
            }
        });


        layoutMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address picker opens only when the overlay is fully faded to alpha 0, so
                // taps during a load or during the fade-out are ignored.
                if (null != progress && progress.getAlpha() == 0.0f)
                    openChangeLocation();
            }
        });

        progress = v.findViewById(R.id.fragment_list_places_progress);
        viewMensagemErro = v.findViewById(R.id.tv_fragment_list_places_no_results);
        btnTentarDenovo = v.findViewById(R.id.btn_fragment_list_places_tentar_denovo); //limpar busca | tentar atualizar
        tvErroMsg = v.findViewById(R.id.tv_fragment_list_places_erro); //nenhum resultado para busca | ocorreu problema de conexão


        vContainerListProgressPlaces = v.findViewById(R.id.container_list_progress_places);

        lv_places = v.findViewById(R.id.lv_fragment_chats);
        edtSearchPlaces = v.findViewById(R.id.edt_pesquisa);
        btnPesquisarLimpar = v.findViewById(R.id.btn_ok_pesquisa);


        edtSearchPlaces.setHint(getResources().getString(R.string.hint_search_places));
        // Search stays disabled until loadPlaces has run once.
        edtSearchPlaces.setEnabled(false);
        edtSearchPlaces.clearFocus();

        // The submitted text passed to onSearchText is not used; buscarRestaurantes reads the
        // field directly.
        searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtSearchPlaces, btnPesquisarLimpar, new CallbackSearch() {
            @Override
            public void onSearchText(String textSeach) {
                buscarRestaurantes();
            }

            @Override
            public void onClearText(String texToRestore) {
                limparBusca();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        lv_places.setLayoutManager(layoutManager);

        // The adapter gets the lists this fragment holds at this moment, plus the chip listener
        // declared further down.
        listAdapter = new ListAdapterPlaces(getActivity(), listOfPlaces, this, carouselList, carouselRecyclerViewCarrinhoListener);
        lv_places.setAdapter(listAdapter);

        ibEu = v.findViewById(R.id.iv_places_eu);
        icFavActionBar = v.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft);

        iconSwitch = v.findViewById(R.id.icon_switch);
        tvPlaces = v.findViewById(R.id.tv_places);
        tvPromotions = v.findViewById(R.id.tv_promo_guide);
        iv_iconOfCenter = v.findViewById(R.id.iv_actionbar_mapa_locais_iconOfCenter);
        tv_iconOfCenter = v.findViewById(R.id.tv_actionbar_mapa_locais_iconOfCenter);

        ibEu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPerfil();
            }
        });

        // In other app variants the favorites icon is INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (SocialPlaceApp.getGlobalContext().isDefaultApp()) {
            icFavActionBar.setVisibility(View.VISIBLE);
            icFavActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFavoritos();
                }
            });
        } else {
            icFavActionBar.setVisibility(View.INVISIBLE);
        }

        v.findViewById(R.id.iv_places_mapa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMapa();
            }
        });

        iv_iconOfCenter.setImageResource(R.drawable.ic_action_bar_promotion);
        tv_iconOfCenter.setText("PROMOÇÕES");
        tv_iconOfCenter.setTextColor(getResources().getColor(R.color.blue_default));

        // The switch starts on LEFT, the places side; a change in either direction schedules the
        // promotions screen.
        iconSwitch.setChecked(IconSwitch.Checked.LEFT);
        iconSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener() {
            @Override
            public void onCheckChanged(IconSwitch.Checked current) {
                // Switching to promotions waits 500 ms, likely so the switch animation can finish.
                // onPause removes the pending runnable so it cannot navigate after the fragment
                // has left. A new toggle replaces any run still pending.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 500);
            }
        });

        // Bold text and full color on the places label, regular text and transparent color on
        // promotions, mark places as the current side.
        CalligraphyUtils.applyFontToTextView(tvPlaces, TypefaceUtils.load(myGetActivity().getAssets(), myGetActivity().getResources().getString(R.string.font_bold)));
        tvPlaces.setTextColor(getResources().getColor(R.color.blue_default));
        tvPlaces.setBackgroundResource(R.color.transparent);
        CalligraphyUtils.applyFontToTextView(tvPromotions, TypefaceUtils.load(myGetActivity().getAssets(), myGetActivity().getResources().getString(R.string.font_regular)));
        tvPromotions.setTextColor(getResources().getColor(R.color.blue_default_transparent));
        tvPromotions.setBackgroundResource(R.color.transparent);
        tvPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the promotions label flips the switch, which triggers the same delayed
                // navigation.
                iconSwitch.toggle();
            }
        });

    }


    /**
     * Logged-in users go straight to the map; others log in first and onActivityResult calls this
     * again after REQUEST_LOGIN_MAPA succeeds. openPerfil and openFavoritos follow the same
     * pattern.
     */
    private void openMapa() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            fragmentCallback.requestFragment(new FragmentMapaPlaces(), null);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_MAPA);
        }
    }

    private void openPerfil() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            fragmentCallback.requestFragment(FragmentMeuPerfil.newInstance(), null);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_PERFIL);
        }
    }

    private void showSnack(String mensagem) {
        Snackbar snackbar = Snackbar.make(fragment_place_cardapio_coordinator_layout, mensagem, Snackbar.LENGTH_SHORT);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundResource(R.color.blue_default_dark);

        snackbar.show();
    }


    /**
     * Expects a saved search address, since its id is read without a null check; ids are compared
     * ignoring case.
     */
    private boolean verificaAddressSearchUserAddresses() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            List<UserAddress> listEnderecos = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if (listEnderecos != null) {
                //verifica se endereço usado pelo usuário ainda tá cadastrado
                for (UserAddress userAddress : listEnderecos) {
                    if (userAddress.getAddress_id().equalsIgnoreCase(SocialPlaceApp.getGlobalContext().getUserAddressSearch().getAddress_id()))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * When no address is saved and both coordinates are 0, neither branch runs and the label keeps
     * its previous text.
     */
    private void setAddressText() {

        //configura texto de endereço, conforme usado na busca
        if (usandoGps()) {
            setAddressTextByGeocodingFilterModel(filterModel);
        } else if (usandoEndereco()) {
            setAddressTextByUserAddress(SocialPlaceApp.getGlobalContext().getUserAddressSearch());
        }
    }

    private boolean usandoEndereco() {
        return SocialPlaceApp.getGlobalContext().getUserAddressSearch() != null;
    }

    private boolean usandoGps() {
        // GPS counts as in use when at least one coordinate is non-zero, a looser rule than
        // findPlaces, which needs both.
        return SocialPlaceApp.getGlobalContext().getUserAddressSearch() == null && filterModel != null && (filterModel.getLat() != 0 || filterModel.getLng() != 0);
    }

    private void setAddressTextByGeocodingFilterModel(FilterModel filterModel) {
        // The label changes only when reverse geocoding returns an address with city and district
        // text.
        UserAddress userAddress = GeocodeUtil.getUserAddressByLocation(myGetActivity(), filterModel.getLat(), filterModel.getLng());
        if (userAddress != null && userAddress.getCidadeEBairro() != null)
            tvMyLocationAddress.setText(userAddress.getCidadeEBairro());
    }

    private void setAddressTextByUserAddress(UserAddress address) {
        if (address != null)
            tvMyLocationAddress.setText(address.getEnderecoReduzidoFormatado());
    }


    private void buscarRestaurantes() {
        // The term is taken from the field at submit time.
        this.termSearch = edtSearchPlaces.getText().toString();
        findPlaces(true);
    }

    private void limparBusca() {
        // Clears the search and filter, then shows the cached list before fetching again.
        SocialUtils.hideKeyboard(myGetActivity(), edtSearchPlaces);
        edtSearchPlaces.clearFocus();
        this.termSearch = "";
        edtSearchPlaces.setText("");
        filtroAplicado = false;

        /**
         * Limpar os filtros
         */
        double lat = filterModel.getLat();
        double lng = filterModel.getLng();
        filterModel  = new FilterModel();
        filterModel.setLat(lat);
        filterModel.setLng(lng);

        // Deselecting every chip means the next findPlaces sends no tags.
        for(Carousel c: carouselList)
            c.setSelected(false);

        /**
         * Resetando a lista antes dos filtros
         */
        if (this.listAdapter != null) {
            this.listAdapter.cleanList();
            this.listAdapter.addAllList(listOfPlaces, carouselList);
            findPlaces(true);
        }
    }

    /**
     * Picks the first address, then each one flagged default replaces it; the loop does not stop,
     * so for [A, B*, C*] C wins. An invalid choice leaves the filter and the saved address
     * unchanged. Returns true for any logged-in user, even when nothing was applied.
     */
    private boolean configFilterModelByDefaultAddress() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {

            List<UserAddress> listEnderecos = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if (listEnderecos != null && !listEnderecos.isEmpty()) {
                UserAddress userAddressSelected = listEnderecos.get(0);

                //captura o endereço padrão.
                for (UserAddress userAddress : listEnderecos) {
                    if (userAddress.isAddress_default()) {
                        userAddressSelected = userAddress;
                    }
                }

                if (isValidUserAddress(userAddressSelected)) {
                    SocialPlaceApp.getGlobalContext().saveUserAddressSearch(userAddressSelected);
                    filterModel.setLat(userAddressSelected.getAddress_location().getLat());
                    filterModel.setLng(userAddressSelected.getAddress_location().getLng());
                }
            }
            return true;
        } else {
            return false;
        }
    }


    private void openChangeLocation() {
        // Logged-in users open the address list, and its answer comes back in onActivityResult
        // under REQUEST_CHANGE_ADDRESS; others log in first and return here through
        // REQUEST_LOGIN_TROCAR_ENDERECO.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
            intent.putExtra("request_from", 1);
            intent.putExtra("usar_localizacao", true);
            startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_TROCAR_ENDERECO);
        }
    }

    @Override
    public void onItemClick(PlaceModel object, int position) {

        // While the user has a delivery requested, tapping any place opens the delivery timer
        // instead of that place's menu.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested()) {
            fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
            return;
        }

        fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(object), null);
    }


    /**
     * Takes over the adapter's chip list, so the selection just changed is what findPlaces turns
     * into tags; passing true bypasses the in-flight guard.
     */
    private RecyclerViewClickListenerCarouselFilter<Carousel> carouselRecyclerViewCarrinhoListener = new RecyclerViewClickListenerCarouselFilter<Carousel>() {
        @Override
        public void onItemClick(Carousel model, int position, List<Carousel> listCarousels) {
            carouselList = listCarousels;
            onCarrouselClick(model, position);
            findPlaces(true);
        }
    };

    private void onCarrouselClick(Carousel model, int position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the tracker first, whatever its request code.
        LocationTracker.onActivityResult(locationTracker, requestCode, resultCode, data);
        // The filter screen sends back the place list itself as JSON, so it is shown without a
        // request and without refreshing the cache timestamp. It is used only when both
        // coordinates are non-zero.
        if (requestCode == ActivityFiltro.REQUEST_FILTRO && resultCode == Activity.RESULT_OK) {
            filtroAplicado = true;
            Type listType = new TypeToken<List<PlaceModel>>() {
            }.getType();
            if (filterModel.getLat() != 0 && filterModel.getLng() != 0) {
                listOfPlaces = SocialUtils.jsonToObject(data.getStringExtra(BUNDLE_JSON_LIST_PLACES), listType);

                if (listAdapter != null)
                    listAdapter.cleanList();

                // Because filtroAplicado is now true, an empty list means STATUS_BUSCA_VAZIA here.
                if (listOfPlaces.size() > 0) {
                    showViewErro(STATUS_OK);
                    listAdapter.addAllList(listOfPlaces, carouselList);
                } else {
                    showViewErro(STATUS_BUSCA_VAZIA);
                }
            } else {
                showViewErro(STATUS_LOCALIZACAO_INDEFINIDA);
            }
        } else if (requestCode == AddressUtil.REQUEST_CHANGE_ADDRESS) {

            // This branch runs whatever the result code. Without a selected address a new instance
            // is requested, and its onCreate rebuilds the filter from the saved address or GPS.
            if (data == null || !data.hasExtra("address_selected")) {
                fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                return;
            }
            UserAddress address = SocialUtils.jsonToObject(data.getStringExtra("address_selected"), UserAddress.class);
            // An address with no location or with a zero coordinate is ignored, and the filter
            // stays as it was.
            if (isValidUserAddress(address)) {

                //seta user address search com endereço selecionado.
                SocialPlaceApp.getGlobalContext().saveUserAddressSearch(address);

                filterModel.setLat(address.getAddress_location().getLat());
                filterModel.setLng(address.getAddress_location().getLng());
                setAddressTextByUserAddress(address);
                findPlaces(true);
            }
        } else if (requestCode == REQUEST_LOGIN_TROCAR_ENDERECO && resultCode == Activity.RESULT_OK) {
            // After login the default address becomes the search address before the action is
            // repeated; no list request is sent from here.
            configFilterModelAfterLogin();
            openChangeLocation();
        } else if (requestCode == REQUEST_LOGIN_FAVORITOS && resultCode == Activity.RESULT_OK) {
            configFilterModelAfterLogin();
            openFavoritos();
        } else if (requestCode == REQUEST_LOGIN_PERFIL && resultCode == Activity.RESULT_OK) {
            configFilterModelAfterLogin();
            openPerfil();
        } else if (requestCode == REQUEST_LOGIN_MAPA && resultCode == Activity.RESULT_OK) {
            configFilterModelAfterLogin();
            openMapa();
        }
    }

    private void configFilterModelAfterLogin() {
        // The boolean result is not used.
        configFilterModelByDefaultAddress();
    }

    private void openFavoritos() {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            fragmentCallback.requestFragment(FavoritosFragment.newInstance(FavoritosFragment.TP_FAVORITOS.LOCAIS), null);
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_FAVORITOS);
        }
    }


    /**
     * disparado true marks a user-triggered load (search, refresh, chip, retry, address change)
     * that is sent even while another request is running; false yields to one in flight.
     */
    private void findPlaces(boolean disparado) {

        if (encontrandoPlaces && !disparado)
            return;


        // Either coordinate at 0 counts as an unknown location; for lat -23.5 and lng 0 the
        // message panel appears, no request is sent and encontrandoPlaces is left unchanged.
        if (filterModel.getLat() == 0 || filterModel.getLng() == 0) {
            showViewErro(STATUS_LOCALIZACAO_INDEFINIDA);
            return;
        }

        showProgress(true);
        encontrandoPlaces = true;

        List<String> tags = new ArrayList<>();


        // Tags are rebuilt from the selected chips. With no chips at all, tags from an earlier
        // call stay in filterModel.
        if (carouselList != null && !carouselList.isEmpty()) {
            for (Carousel c : carouselList) {
                if (c.isSelected()) {
                    filtroAplicado = true;
                    tags.add(c.getTag());
                }
            }

            filterModel.setTags(tags);
        }

        filterModel.setSearch(this.termSearch);

        PlaceService.getListOfPlacesByLocation(myGetActivity(), filterModel, new PlaceService.OnGetListPlaces() {
            @Override
            public void onSucess(String textoSucesso, List<PlaceModel> listOfPlaces, List<Carousel> listOfCarousel) {
                try {
                    // Only success refreshes the timestamp; after an error the old timestamp and
                    // list stay, so loadOrFindPlaces can still reuse them within 60 seconds.
                    updateRestaurantsTimeStamp = System.currentTimeMillis();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                showProgress(false);
                swipeRefresh.setRefreshing(false);
                encontrandoPlaces = false;
                // These parameters shadow the fields; loadPlaces copies them into the fields when
                // they are non-empty.
                loadPlaces(listOfPlaces, listOfCarousel);
            }

            @Override
            public void onError(String textoErro) {
                showProgress(false);
                swipeRefresh.setRefreshing(false);
                encontrandoPlaces = false;
                // The last list stays in the adapter, but showViewErro hides its container.
                showViewErro(STATUS_ERRO_CONEXAO);
            }
        });
    }

    private void loadPlaces(List<PlaceModel> listOfPlaces, List<Carousel> listOfCarousel) {
        // The label is refreshed first, so it matches the coordinates of the results.
        setAddressText();

        /**
         * Populando carousel se não estiver vazio ou nulo
         */
        if (listOfCarousel != null && listOfCarousel.size() > 0) {

            /**
             * Mantém a seleção dos filtros já marcados
             */
            if (carouselList != null && !carouselList.isEmpty()) {
                // Selection carries over by _id: if the old chip with id X was selected, the new
                // chip with id X is selected too; chips without an old match keep the state the
                // server sent.
                for (Carousel oldCarousel : carouselList) {
                    for (Carousel novoCarousel : listOfCarousel) {
                        if (novoCarousel.get_id().equals(oldCarousel.get_id())) {
                            novoCarousel.setSelected(oldCarousel.isSelected());
                        }
                    }
                }
            }


            this.carouselList = listOfCarousel;

            // Ordenando Lista
            Collections.sort(carouselList, new Comparator<Carousel>() {
                public int compare(Carousel one, Carousel another) {
                    return (one.getOrder() - another.getOrder());
                }
            });
        }

        /**
         * Populando restaurente se não estiver vazio ou nulo
         */
        if (listOfPlaces != null && listOfPlaces.size() > 0) {
            this.listOfPlaces = listOfPlaces;
            this.listOfPlacesSearch = new ArrayList<>();
            this.listOfPlacesSearch.addAll(listOfPlaces);
            // cleanList runs only when the adapter has items; a null adapter means initViews has
            // not run, and a new instance is requested instead.
            if (listAdapter != null && listAdapter.getItemCount() > 0) {
                listAdapter.cleanList();
                this.listAdapter.addAllList(listOfPlaces, carouselList);
            } else if (listAdapter != null) {
                this.listAdapter.addAllList(listOfPlaces, carouselList);
            } else {
                fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            }

            showViewErro(STATUS_OK);
        } else {
            // && binds tighter than ||, so this reads (term non-empty) or filtroAplicado; with no
            // term but one chip selected, the empty-search message is shown.
            if (termSearch != null && !termSearch.isEmpty() && !"".equalsIgnoreCase(termSearch) || filtroAplicado) {
                showViewErro(STATUS_BUSCA_VAZIA);
            } else {
                showViewErro(STATUS_LISTA_VAZIA_PARA_REGIAO);
            }
        }

        // The first loadPlaces unlocks the search field that initViews disabled.
        edtSearchPlaces.setEnabled(true);
    }

    private void showProgress(boolean isInProgress) {
        if (isInProgress) {
            // Fades in to 0.6 over 200 ms at once; hiding waits 50 ms and fades to 0 over 200 ms,
            // the end value the header click checks.
            progress.animate().alpha(0.6f).setStartDelay(0).setDuration(200).start();
        } else {
            progress.animate().alpha(0f).setDuration(200).setStartDelay(50).start();
        }
    }


    private void showViewErro(int idStatusErro) {
        // Each message case sets a new listener on the same retry button, so the button always
        // does what its current text says; unknown codes change nothing.
        switch (idStatusErro) {
            case STATUS_OK:
                vContainerListProgressPlaces.setVisibility(View.VISIBLE);
                viewMensagemErro.setVisibility(View.GONE);
                break;
            case STATUS_BUSCA_VAZIA:
                vContainerListProgressPlaces.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);

                tvErroMsg.setText("Nenhum estabelecimento encontrado para busca.");
                btnTentarDenovo.setText("Limpar busca");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        limparBusca();
                    }
                });

                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_ERRO_CONEXAO:
                vContainerListProgressPlaces.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);

                tvErroMsg.setText("Ocorreu um problema de conexão. Verifique sua conexão e tente novamente em alguns instantes.");
                btnTentarDenovo.setText("Tentar novamente");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showViewErro(STATUS_CARREGANDO);
                        findPlaces(true);
                    }
                });

                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_LOCALIZACAO_INDEFINIDA:
                vContainerListProgressPlaces.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);

                tvErroMsg.setText("Ainda não conseguimos identificar sua localização.");

                btnTentarDenovo.setText("Selecionar endereço.");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChangeLocation();
                    }
                });
                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            case STATUS_LISTA_VAZIA_PARA_REGIAO:
                vContainerListProgressPlaces.setVisibility(View.GONE);
                viewMensagemErro.setVisibility(View.VISIBLE);

                tvErroMsg.setText("Desculpe, estamos cadastrando estabelecimentos em sua região. Indique um estabelecimento para o SocialPlace! Entre em contato em Configurações > Fale Conosco.");
                btnTentarDenovo.setText("Alterar endereço de entrega");
                btnTentarDenovo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChangeLocation();
                    }
                });

                btnTentarDenovo.setVisibility(View.VISIBLE);
                break;
            // Undoes an error panel before a retry or a GPS load, without touching the progress
            // overlay.
            case STATUS_CARREGANDO:
                vContainerListProgressPlaces.setVisibility(View.VISIBLE);
                viewMensagemErro.setVisibility(View.GONE);
                vContainerListProgressPlaces.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void showFirstTimePopupIfNeeded() {
        try {
            // Only writes flags: when the user is logged in, newly registered and has not seen the
            // popup, both flags flip so this runs once; any exception is logged and swallowed.
            if (!SocialPlaceApp.getGlobalContext().hasSeenFirstTimePopup() && SocialPlaceApp.getGlobalContext().isNovoCadastro() && SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
                SocialPlaceApp.getGlobalContext().saveFirstTimePopup(true);
                SocialPlaceApp.getGlobalContext().saveNovoCadastro(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private boolean isValidUserAddressSearch() {
        return isValidUserAddress(SocialPlaceApp.getGlobalContext().getUserAddressSearch());
    }

    private boolean isValidUserAddress(UserAddress userAddress) {
        // A usable address needs a location with both coordinates non-zero, the same rule
        // findPlaces applies to the filter.
        return userAddress != null && userAddress.getAddress_location() != null && userAddress.getAddress_location().getLat() != 0 && userAddress.getAddress_location().getLng() != 0;
    }

}
