/*
 * Shows one restaurant's menu screen: a collapsing banner with the place's photo, name, address,
 * hours, open indicator and star rating, a list of menu categories headed by a favourites entry,
 * and a local text search over all of the place's products. onCreate picks the place from
 * pre-login data or from the arguments (a bare id, a PlaceModel or a RecentPlacesModel).
 * onViewCreated fills the banner from that base data and then requests the full restaurant; on
 * success place is replaced, everything is redrawn and the product list used by search is loaded.
 * executeSearch derives matching categories into listMenuModelsSearch, and setPlaceDetailData
 * picks that list or the full menu by isSearch. The fields place, isSearch, newSearch and
 * shouldClearSearch carry state between these steps, across onResume and into the fragments opened
 * from a category tap.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterGeneralProduct;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentMeuPedidoCarrinho;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenu;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.FavoriteService;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.FavoriteModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.RecentPlacesModel;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.services.model.UserModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

/**
 * The class is both the click listener for the category adapter and the app bar offset listener,
 * so category taps arrive through onItemClick and scroll offsets through onOffsetChanged.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FragmentPlaceCardapioBase extends FragmentBaseEscolherTipoDoPedido implements RecyclerViewClickListener<MenuModel>, AppBarLayout.OnOffsetChangedListener {

    /**
     * Marker categoria id for the synthetic first list entry; loadProductsAndGoToPizzaOrProducts
     * compares it case-insensitively to send that entry to the favourites list.
     */
    public static final String CATEGORIA_FAVORITO = "menu_favorito";
    /**
     * Argument key for a bare restaurant id; when it is present and non-empty, place holds only
     * that id until the full restaurant is read.
     */
    public static final String BUNDLE_RESTAURANT_ID = "restaurantId";
    /**
     * Argument key for search text to prefill; executeSearch removes it from the arguments after
     * running, so it is applied once.
     */
    public static final String BUNDLE_NEW_SEARCH = "new_search";
    /**
     * Collapse percentage of the app bar at which the large banner logo and the small profile
     * image swap.
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 10;
    private static final int DURATION_ANIMATION_LOGO = 120;

    public ImageButton icBackActionBar;
    public View vActionBar;
    /**
     * Whether the large banner logo is currently shown; onOffsetChanged animates only when this
     * flag changes, so each swap runs once per crossing of the threshold.
     */
    private boolean mIsAvatarShown = false;
    /**
     * Total scroll range of the app bar; read in initViews and read again in onOffsetChanged while
     * it is still zero.
     */
    private int mMaxScrollSize;
    /**
     * The place on screen; set in onCreate and replaced by the server's full copy when
     * getPlaceCompleteData succeeds with a menu.
     */
    private PlaceModel place;
    /**
     * Set instead of place when the arguments carry a RecentPlacesModel; only its restaurant id is
     * used here, to request the full place.
     */
    private RecentPlacesModel recentPlace;
    /**
     * Every product of the place, fetched by loadAllProductsForSearch; it stays null until that
     * request succeeds, and onSearchText defers searching while it is null.
     */
    List<SpecificProduct> allSpecificProductsForSearch = null;
    /**
     * True while the list should show search results; setPlaceDetailData reads it to choose
     * listMenuModelsSearch over the full menu.
     */
    private boolean isSearch = false;
    /**
     * Set when a product list was opened from a search, so onResume empties the search field when
     * the user comes back.
     */
    private boolean shouldClearSearch = false;

    //Views

    //TinyBanner
    private ImageView ivBannerBg, ivBannerLogo, ivSearchLupa, ivBolinha;
    private FrameLayout progressBarContainer;
    private ProgressBar pbSearch;
    private AppBarLayout appbarLayout;
    private LinearLayout container_buttons_top_bg, container_buttons_bottom_bg, container_buttons_bottom, lv_avaliacoes, llContainerPesquisaRv;

    //Card de Cardapio
    private ImageView imgPerfilRestaurante;
    private ImageButton icFavActionBar
                        ,icEventos;
    private Button btnMinhaMesa;
    private EditText edtSearch;
    private ImageButton ibClearSearch;
    /**
     * The five rating star images in order, first to fifth; the index decides which ones light up
     * in setPlaceDetailData.
     */
    private ArrayList<ImageView> iv_rate_star;

    //Lista de Products
    private RecyclerView rv_generalProduct;
    private TextView txtNome, txtAddress, txtCartoesAceitos, txtHorarioFuncionamento, tvNaoPossuiCardapio;
    private ListAdapterGeneralProduct listAdapterProdutos;
    private CoordinatorLayout fragment_place_cardapio_coordinator_layout;
    private SwipeRefreshLayout swipeRefreshLayout;

    //region Overrides
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        usarAnimacaoCarrinho = true;

        PreLogin preLoginModel = SocialPlaceApp.getGlobalContext().getPreLogin();
        // Pre-login restaurant data is used only when the app is not the default app and that data
        // holds a restaurant; in every other case the place comes from the arguments.
        if(SocialPlaceApp.getGlobalContext().isDefaultApp() || preLoginModel == null || preLoginModel.getRestaurant_data() == null) {
            String restaurantId = getArguments().getString(BUNDLE_RESTAURANT_ID, null);
            Log.v("SPLACE", "CARDAPIO restaurantid deep link: " + restaurantId);
            // A non-empty restaurant id wins over any serialized place; in that branch newSearch
            // is not read, so no prefilled search applies.
            if (restaurantId != null && !restaurantId.isEmpty()) {
                place = new PlaceModel();
                place.set_id(restaurantId);
            } else {
                try {
                    // The placeID argument may hold either model; any other type leaves both place
                    // and recentPlace null.
                    if (getArguments().getSerializable("placeID") != null) {
                        Serializable serializable = getArguments().getSerializable("placeID");
                        if (serializable instanceof PlaceModel) {
                            place = (PlaceModel) serializable;
                        } else if (serializable instanceof RecentPlacesModel) {
                            recentPlace = (RecentPlacesModel) serializable;
                        }
                    }

                    newSearch = getArguments().getString(BUNDLE_NEW_SEARCH, null);
                } catch (Exception exp) {
                    place = null;
                    recentPlace = null;
                    fragmentCallback.requestSuicide();
                }
            }
        }else{
            // The pre-login restaurant object is marked closed; the full read later replaces place
            // with the server's copy.
            place = preLoginModel.getRestaurant_data();
            place.setAberto(false);
            newSearch = getArguments().getString(BUNDLE_NEW_SEARCH, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Starts as hidden; onResume sets it back to shown before the user can scroll.
        mIsAvatarShown = false;
        //noinspection ConstantConditions
        View parentView = inflater.inflate(R.layout.fragment_cardapio, container, false);
        // The views must exist before onViewCreated, because setPlaceBaseData writes straight into
        // them.
        initViews(parentView);
        return parentView;
    }


    /**
     * Shows a one-time tip about favourite products to a stored user who has not seen it; any
     * button sets the user's abriu_popup flag and saves the user, so the tip does not show again.
     */
    private void checkPopupPrimeiraVez(){

        User user = SocialPlaceApp.getGlobalContext().getUser_2();

        if(user != null && !user.isAbriu_popup()){
            new MaterialDialog.Builder(myGetActivity())
                    .title("Dica Importante")
                    .icon(getResources().getDrawable(R.drawable.navbar_favoritos_on))
                    .content("Marque seus produtos favoritos e ganhe mais agilidade nos seus próximos pedidos")
                    .positiveText("OK")
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The user is read again at click time, so the flag is set on the
                            // currently stored user rather than on the one read when the dialog
                            // opened.
                            User user = SocialPlaceApp.getGlobalContext().getUser_2();
                            if(user != null){
                                user.setAbriu_popup(true);
                                SocialPlaceApp.getGlobalContext().updateUser(user);
                            }
                        }
                    })
                    .show();
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Order matters: the banner is filled from the data already known before the full
        // restaurant request goes out, so the header shows at once and is redrawn when the
        // response arrives.
        initListeners();
        setPlaceBaseData();
        getPlaceCompleteData();
        checkPopupPrimeiraVez();
        showCarrinhoIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadActionBar();

        // Marks the banner logo as shown, so the next offset past the threshold hides it again.
        mIsAvatarShown = true;

        // On return from a product list that was opened during a search, the field is emptied and
        // the keyboard opened for a new query; the flag is then reset so this happens once.
        if (shouldClearSearch) {
            edtSearch.setText("");

            // Abrir o teclado
            SocialUtils.showSoftKeyboard(myGetActivity(), edtSearch);
            shouldClearSearch = false;
        }

    }

    @Override
    public void onPause() {
        // searchLocalUtils exists only after initViews has run, hence the null check before
        // stopping its search.
        if (searchLocalUtils != null) {
            searchLocalUtils.onPauseStopSearch();
        }
        super.onPause();
    }

    /**
     * Order-case codes one to five; this class itself only forwards the inherited currentCase
     * under the CASE argument key.
     */
    public static final int CASE_CHOOSE_YOUR_CASE = 1;
    public static final int CASE_DELIVERY = 2;
    public static final int CASE_BOOKING = 3;
    public static final int CASE_COMANDA = 4;
    public static final int CASE_PROMOGUIDE_BALCAO = 5;
    //endregion
    //region Views


    private void loadAllProductsForSearch() {
        // The full product list is fetched only while none is held, so after one success a refresh
        // or a re-fill makes no new request.
        if (allSpecificProductsForSearch == null || allSpecificProductsForSearch.isEmpty()) {
            WebServiceInterface.getListOfAllProductsForSearch(myGetActivity(), place.get_id(), new WebServiceInterface.OnGetListOfAllProductsForSearch() {
                @Override
                public void onError(String errorMessage) {
                    ((ActivityBase) myGetActivity()).dismissProgressDialog();
                    showSnack(errorMessage);
                }

                @Override
                public void onSuccess(List<SpecificProduct> listOfProducts) {
                    ((ActivityBase) myGetActivity()).dismissProgressDialog();

                    // A list object is created first so there is something to lock on; the field
                    // is then pointed at the received list inside that lock.
                    if (allSpecificProductsForSearch == null) {
                        allSpecificProductsForSearch = new ArrayList<>();
                    }
                    synchronized (allSpecificProductsForSearch) {
                        allSpecificProductsForSearch = listOfProducts;
                    }
                    
                    // If the user typed while products were loading, onSearchText only showed the
                    // spinner; that pending text is searched now that products exist.
                    if (edtSearch != null && edtSearch.getText().toString() != null && !edtSearch.getText().toString().isEmpty()) {
                        isSearch = true;
                        executeSearch(edtSearch.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Search text to prefill, read from the arguments in onCreate; executeSearch sets it to empty
     * once a search has run.
     */
    private String newSearch = null;

    private void setPlaceBaseData() {
        // Puts the prefilled text in the field with the cursor at the end; the search itself runs
        // when products arrive in loadAllProductsForSearch.
        if (newSearch != null && !newSearch.isEmpty()) {
            edtSearch.setText(newSearch);
            edtSearch.setSelection(edtSearch.getText().length());
        }

        if (place != null) {
            setUpActionBar();


            // When the delivery cart belongs to this same place, the place's payment id is copied
            // into the cart screen's static field.
            if( (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null) && (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(place.get_id()))){
                FragmentMeuPedidoCarrinho.paylevenID = place.getPayleven_id();
            }

            txtNome.setText(place.getRestaurantname());
            txtAddress.setText(place.getAddress());
            txtCartoesAceitos.setText(place.getCard_brands_as_string());

            // Hours are hidden when empty; otherwise they are shown, with the contact label and
            // phone on a second line when a phone exists.
            if (TextUtils.isEmpty(place.getBusiness_hours())) {
                txtHorarioFuncionamento.setVisibility(View.GONE);
            } else {
                try {
                    if (TextUtils.isEmpty(place.getPhone())) {
                        txtHorarioFuncionamento.setText(place.getBusiness_hours());
                    } else {
                        txtHorarioFuncionamento.setText(place.getBusiness_hours() + "\n" + getResources().getText(R.string.contact) + " " + place.getPhone());
                    }
                } catch (Exception exp) {
                    txtHorarioFuncionamento.setText("-");
                }
            }

            // The dot's selected state shows whether the place is open for delivery, booking or
            // comanda.
            if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(place)) {
                ivBolinha.setSelected(true);
            } else {
                ivBolinha.setSelected(false);
            }

            // A relative photo path is joined to the API host; a value already holding http or
            // https is used as given. With no photo an empty URL is passed to Glide.
            String urlBase = "";
            if (place.getPhoto() != null) {
                urlBase = place.getPhoto();
                if(!urlBase.contains("http://") && !urlBase.contains("https://")){
                    urlBase = "https://api.menuhost.example:443/" + place.getPhoto();
                }
            }

            // The photo is loaded once as a bitmap for a blurred banner background: radius 10 with
            // sampling 8 on Lollipop and later, radius 15 with no sampling setting before that.
            Glide.with(this).asBitmap().load(urlBase).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Blurry.with(getActivity())
                                .radius(10)
                                .sampling(8)
                                .from(resource)
                                .into(ivBannerBg);
                    } else {
                        Blurry.with(getActivity())
                                .radius(15)
                                .from(resource)
                                .into(ivBannerBg);
                    }
                }
            });

            // The same photo goes unblurred into the large banner logo and the small profile image
            // that onOffsetChanged swaps between.
            Glide.with(this).load(urlBase).into(ivBannerLogo);
            Glide.with(this).load(urlBase).into(imgPerfilRestaurante);
        }
    }

    private void setPlaceCompleteData() {
        // Runs after a successful full read: redraws the header, builds the category list and
        // starts the product fetch for search.
        Log.v("SPLACE", "START setPlaceCompleteData");
        setPlaceBaseData();
        setPlaceDetailData();
        loadAllProductsForSearch();
    }

    private void setPlaceDetailData() {

        // The favourite icon's selected state mirrors the server's flag; clickFav uses that state
        // to pick add or remove.
        icFavActionBar.setSelected(place.is_fav());

        List<UserModel> usersOfPlace = new ArrayList<>();
        for (int i = 0; i < place.getUsers().size(); i++) {
            if (place.getUsers().get(i).isProfile_enabled()) {
                usersOfPlace.add(place.getUsers().get(i));
            }
        }

        // With no menu the search and list area is hidden; the rating and button fade-ins below
        // still run.
        if (place.getMenu() != null && place.getMenu().size() > 0) {


            // The first category whose type is Pizza, ignoring case, is moved to the top of
            // place's own menu; e.g. Drinks, Pizza, Desserts becomes Pizza, Drinks, Desserts, and
            // the change stays for later calls.
            MenuModel pizzaItem = null;
            for (MenuModel item_menu : place.getMenu()) {
                if (item_menu != null && "Pizza".equalsIgnoreCase(item_menu.getType())) {
                    pizzaItem = item_menu;
                    break;
                }
            }

            if (pizzaItem != null) {
                place.getMenu().remove(pizzaItem);
                List<MenuModel> oldList = place.getMenu();
                List<MenuModel> newList = new ArrayList<>();
                newList.add(pizzaItem);
                newList.addAll(oldList);
                place.setMenu(newList);
            }


            // Synthetic favourites entry holding only the marker categoria id; it heads the full
            // list but is not added to search results.
            MenuModel item = new MenuModel();
            item.setCategoria_id(CATEGORIA_FAVORITO);

            if (!isSearch) {
                // A copy is made so the favourites entry is not inserted into place's own menu.
                List<MenuModel> listaCompleta = new ArrayList<>(place.getMenu());
                listaCompleta.add(0, item);
                listAdapterProdutos = new ListAdapterGeneralProduct(myGetActivity(), this, listaCompleta);
            } else {
                listAdapterProdutos = new ListAdapterGeneralProduct(myGetActivity(), this, listMenuModelsSearch);
            }

            // A new adapter and layout manager are set on every call, so the list is rebuilt
            // whenever a search starts, changes or is cleared.
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            rv_generalProduct.setLayoutManager(linearLayoutManager);
            rv_generalProduct.setAdapter(listAdapterProdutos);

            // Fades the loading overlay out over 160 ms and the list area in over 200 ms after a
            // 350 ms delay.
            progressBarContainer.animate().alpha(0).setDuration(160).start();
            llContainerPesquisaRv.animate().alpha(1).setDuration(200).setStartDelay(350).start();
        } else {
            llContainerPesquisaRv.setVisibility(View.GONE);
        }


        // Ratings under 1 hide the star row; otherwise the rating is cut to an int, e.g. 3.8
        // lights three stars and 1.0 lights one.
        if (place.getRate() < 1) {
            lv_avaliacoes.setVisibility(View.GONE);
        } else {
            lv_avaliacoes.setVisibility(View.VISIBLE);
            int rate = (int) place.getRate();

            // The first rate stars are lit and the remaining ones are turned off.
            for (int i = 0; i < iv_rate_star.size(); i++) {
                iv_rate_star.get(i).setBackgroundResource(i < rate ? R.drawable._star_on : R.drawable._star_off);
            }
        }


        // The button rows fade in with staggered delays of 220 and 280 ms.
        container_buttons_top_bg.animate().alpha(1).setDuration(200).setStartDelay(220).start();
        container_buttons_bottom.animate().alpha(1).setDuration(200).setStartDelay(280).start();

    }

    private void getPlaceCompleteData() {
        // The id comes from place, else from recentPlace; with neither, an empty string is sent.
        String idPlace = new String();
        if (place != null) {
            idPlace = place.get_id();
        } else if (recentPlace != null) {
            idPlace = recentPlace.getRestaurant_id();
        }

        Log.v("SPLACE", "START GETPLACECOMPLETEDATA idPlace: " + idPlace);
        // Called from onViewCreated and on each pull-to-refresh.
        WebServiceInterface.getReadRestaurant(myGetActivity(), idPlace, new WebServiceInterface.OnGetReadRestaurant() {
            @Override
            public void onError(String errorMessage) {
                // An answer for a menu already replaced (e.g. by a push's screen) is dropped.
                if (!isAdded())
                    return;
                // On failure the refresh spinner stops, the error dialog is shown and the screen
                // is closed through back navigation.
                swipeRefreshLayout.setRefreshing(false);
                showDialogErro(errorMessage);
                myGetActivity().onBackPressed();
            }

            @Override
            public void onSuccess(PlaceModel response) {
                // Same guard as onError: a response for a fragment no longer attached is ignored.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                // A null response is treated as a connection failure and leaves the screen.
                if (response == null) {
                    showDialogErro("Falha de conexão... Tente novamente mais tarde.");
                    myGetActivity().onBackPressed();
                } else {
                    // A response without menu items does not replace place; the overlay fades out,
                    // the no-menu text fades in and the earlier header data stays.
                    if (response.getMenu() == null || response.getMenu().isEmpty()) {
                        progressBarContainer.animate().alpha(0).setDuration(160).start();
                        tvNaoPossuiCardapio.animate().alpha(1).setDuration(200).setStartDelay(350).start();
                    } else {
                        // Only a place with a menu replaces the current one, triggers the full
                        // redraw and logs the open_store event.
                        place = response;
                        setPlaceCompleteData();
                        sendEventToFirebase();
                        User user = SocialPlaceApp.getGlobalContext().getUser_2();
                        // The table is read only for a logged-in user whose stored table is set
                        // and whose stored restaurant is this place.
                        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn() && !TextUtils.isEmpty(user.getTable()) && place.get_id().equals(user.getRestaurant())) {
                            readTable();
                        }
                        // A user flagged as having left a table is asked to rate this place; both
                        // dialog buttons clear the flag.
                        if (user != null && user.isSaiuMesa()) {
                            showDialogAvaliar(myGetActivity(), place.get_id());
                        }
                    }
                }
            }
        });
    }

    private void initViews(View parentView) {
        vActionBar = parentView.findViewById(R.id.container_action_bar);
        // The custom action bar container is hidden on this screen; its back button is still wired
        // in setUpActionBar.
        vActionBar.setVisibility(View.GONE);

        appbarLayout = ((AppBarLayout) parentView.findViewById(R.id.materialup_appbar));
        appbarLayout.addOnOffsetChangedListener(this);
        // Before layout the scroll range may still be zero; onOffsetChanged reads it again in that
        // case.
        mMaxScrollSize = appbarLayout.getTotalScrollRange();
        progressBarContainer = ((FrameLayout) parentView.findViewById(R.id.fragment_place_cardapio_progress));
        pbSearch = ((ProgressBar) parentView.findViewById(R.id.pb_search_loading));

        //Search para pesquisa
        ivSearchLupa = ((ImageView) parentView.findViewById(R.id.iv_search_search));
        edtSearch = (EditText) parentView.findViewById(R.id.edt_pesquisa);
        ibClearSearch = (ImageButton) parentView.findViewById(R.id.btn_ok_pesquisa);
        // The helper reports typed text to onSearchText and the clear button to onClearText.
        searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtSearch, ibClearSearch, new CallbackSearch() {
            @Override
            public void onSearchText(String text) {
                // Search runs only once the product list exists; before that isSearch is set and
                // the spinner shown, and loadAllProductsForSearch searches the field's text when
                // the list arrives.
                if (allSpecificProductsForSearch != null) {
                    synchronized (allSpecificProductsForSearch) {
                        if (allSpecificProductsForSearch != null) {
                            executeSearch(text);
                        }
                    }
                } else {
                    isSearch = true;
                    showProgressLoading(true);
                }
            }

            @Override
            public void onClearText(String text) {
                // Clearing drops focus, hides the keyboard, leaves search mode and rebuilds the
                // full list with the favourites entry.
                edtSearch.clearFocus();
                SocialUtils.hideKeyboard(myGetActivity(), edtSearch);
                isSearch = false;
                setPlaceDetailData();
            }
        });

        edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the search field collapses the app bar with animation.
                if (hasFocus) {
                    appbarLayout.setExpanded(false, true);
                }
            }
        });

        //Include Menu Restaurante
        ivBannerBg = (ImageView) parentView.findViewById(R.id.fragment_cardapio_iv_banner_bg);
        ivBannerLogo = (ImageView) parentView.findViewById(R.id.fragment_cardapio_iv_banner_logo);
        imgPerfilRestaurante = (ImageView) parentView.findViewById(R.id.iv_fragment_place_basic_info_screen_photo);
        container_buttons_top_bg = (LinearLayout) parentView.findViewById(R.id.container_buttons_top_bg);
        container_buttons_bottom_bg = (LinearLayout) parentView.findViewById(R.id.container_buttons_bottom_bg);
        container_buttons_bottom = (LinearLayout) parentView.findViewById(R.id.container_buttons_bottom);
        llContainerPesquisaRv = (LinearLayout) parentView.findViewById(R.id.container_cardapio_pesquisa_rv);
        rv_generalProduct = (RecyclerView) parentView.findViewById(R.id.lv_fragment_chats);
        swipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_refresh);
        fragment_place_cardapio_coordinator_layout = (CoordinatorLayout) parentView.findViewById(R.id.fragment_place_cardaio_coordinator_layout);

        imgPerfilRestaurante = (ImageView) parentView.findViewById(R.id.iv_fragment_place_basic_info_screen_photo);
        txtNome = (TextView) parentView.findViewById(R.id.tv_fragment_place_basic_info_screen_nome);
        ivBolinha = (ImageView) parentView.findViewById(R.id.bolinha);
        txtAddress = (TextView) parentView.findViewById(R.id.tv_fragment_place_basic_info_screen_address);
        txtCartoesAceitos = (TextView) parentView.findViewById(R.id.txt_cartoes);
        txtHorarioFuncionamento = (TextView) parentView.findViewById(R.id.tv_fragment_place_basic_info_screen_horario_de_funcionamento);
        tvNaoPossuiCardapio = (TextView) parentView.findViewById(R.id.tv_fragment_place_cardapio_nao_possui_cardapio);
        lv_avaliacoes = (LinearLayout) parentView.findViewById(R.id.lv_fragment_place_basic_info_screen_people_avalicoes);

        iv_rate_star = new ArrayList<>();
        iv_rate_star.add((ImageView) parentView.findViewById(R.id.iv_fragment_place_basic_info_screen_um));
        iv_rate_star.add((ImageView) parentView.findViewById(R.id.iv_fragment_place_basic_info_screen_dois));
        iv_rate_star.add((ImageView) parentView.findViewById(R.id.iv_fragment_place_basic_info_screen_tres));
        iv_rate_star.add((ImageView) parentView.findViewById(R.id.iv_fragment_place_basic_info_screen_quatro));
        iv_rate_star.add((ImageView) parentView.findViewById(R.id.iv_fragment_place_basic_info_screen_cinco));

        //Actionbar
        icFavActionBar = (ImageButton) parentView.findViewById(R.id.icone_fav);
        icBackActionBar = (ImageButton) parentView.findViewById(R.id.ib_voltar);
        icBackActionBar.setVisibility(View.VISIBLE);
        icEventos = (ImageButton) parentView.findViewById(R.id.iv_icone_eventos);
        btnMinhaMesa = (Button) parentView.findViewById(R.id.bt_minha_mesa);

        Log.v("SPLACE", "END OF CARDAPIO INIT VIEWS");

        // Pull-to-refresh reads the restaurant again; the product list for search is not fetched
        // again because it is already held.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPlaceCompleteData();
            }
        });

    }

    private void initListeners() {
    }

    //endregion
    //region Business Logic

    private List<MenuModel> listMenuModelsSearch;

    private void executeSearch(String text) {
        // A single character does nothing and keeps the current mode; an empty string leaves
        // search mode; two or more characters enter it.
        if (text != null) {
            if (text.length() == 1) {
                return;
            }
            if (text.length() == 0) {

                isSearch = false;
                return;
            }

            if (text.length() > 1) {

                isSearch = true;
            }
        }
        List<SpecificProduct> listaProdutosAtual = new ArrayList<>();
        // The text is split on single spaces into words, e.g. "pizza calabresa" gives two. When
        // splitting yields nothing, as with text of only spaces, the whole text is used as one
        // word.
        String[] arrayTextoSeparado = new String[0];
        try {
            arrayTextoSeparado = text.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (arrayTextoSeparado.length == 0) {
            arrayTextoSeparado = new String[1];
            arrayTextoSeparado[0] = text;
        }

        // Each word is matched against every product's description, name and type, lowercased and
        // with accents removed; a product is added once per word it matches, so one matching both
        // of two words appears twice.
        for (int i = 0; i < arrayTextoSeparado.length; i++) {
            for (SpecificProduct sp : allSpecificProductsForSearch) {
                if (SearchLocalUtils.removeAccent(sp.getDescription().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayTextoSeparado[i].toLowerCase()))
                        || SearchLocalUtils.removeAccent(sp.getProductname().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayTextoSeparado[i].toLowerCase()))
                        || SearchLocalUtils.removeAccent(sp.getType().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayTextoSeparado[i].toLowerCase()))) {
                    listaProdutosAtual.add(sp);
                }
            }
        }

        // A product type is kept when one of its products appears as often as there are words,
        // counting entries with the same id and the same promotion flag; e.g. with "pizza
        // calabresa", a product matching both words reaches a count of 2 and its type is kept.
        List<String> listaCategoriaAtual = new ArrayList<>();
        List<MenuModel> listaTeste = new ArrayList<>();
        for (SpecificProduct product : listaProdutosAtual) {
            if (!listaCategoriaAtual.contains(product.getType())) {
                int count = 0;
                for (SpecificProduct product2 : listaProdutosAtual) {
                    if (product.get_id().equals(product2.get_id()) && product.isPromotion_item() == product2.isPromotion_item()) {
                        count++;
                        if (count == arrayTextoSeparado.length) {
                            listaCategoriaAtual.add(product.getType());
                            // The first menu entry with that type is added, and each type only
                            // once, so results follow the order in which products matched, not
                            // menu order.
                            for(MenuModel menuModel : place.getMenu()){
                                if(menuModel.getType().equals(product.getType())){
                                    listaTeste.add(menuModel);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The results are shown, the spinner hidden and the prefilled search consumed, so it is
        // not applied again on the next fill.
        listMenuModelsSearch = listaTeste;
        setPlaceDetailData();
        showProgressLoading(false);
        newSearch = "";
        getArguments().remove(BUNDLE_NEW_SEARCH);
    }

    /**
     * Created in initViews; binds the search field and its clear button to the callbacks there.
     */
    private SearchLocalUtils searchLocalUtils;

    /**
     * True when the category's type equals one of the given strings; false for a null category or
     * a null or empty list.
     */
    private boolean existeNaLista(MenuModel product, List<String> listaEventos) {
        if (product == null || listaEventos == null || listaEventos.isEmpty()) {
            return false;
        }
        for (String itemEvento : listaEventos) {
            if (itemEvento.equals(product.getType())) {
                return true;
            }
        }
        return false;
    }

    //region User Actions
    @Override
    public void setUpActionBar() {
        // For a place flagged socialplace the favourite icon is shown, otherwise its layout
        // visibility stays; a click always goes to clickFav. A recent place shows the icon with no
        // click handler, and with neither model it is hidden.
        if (place != null) {
            if (place.isSocialplace()) {
                icFavActionBar.setVisibility(View.VISIBLE);
            }
            icFavActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickFav();
                }
            });
        } else if (recentPlace != null) {
            icFavActionBar.setVisibility(View.VISIBLE);
        } else {
            icFavActionBar.setVisibility(View.GONE);
        }
        if (icBackActionBar != null) {
            icBackActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myGetActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Static, so the last table read remains after this fragment instance and is seen by the next
     * one.
     */
    private static TableModel table;

    /**
     * The my-table button appears only for a table with at least one user, labelled with that user
     * count, and opens that table's orders.
     */
    private void setTable() {
        if (table != null && table.getUsers().size() > 0) {
            int tamanho = table.getUsers().size();
            btnMinhaMesa.setText(getString(R.string.minha_mesa, tamanho));
            btnMinhaMesa.setVisibility(View.VISIBLE);
            btnMinhaMesa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragmentCallback.requestFragment(FragmentMeusPedidosMesa.newInstance(table), null);
                }
            });
        }
    }

    /**
     * Errors are ignored, which leaves the my-table button as it was.
     */
    private void readTable() {
        if (SocialPlaceApp.getGlobalContext().getUser_2().getTable() != null) {
            PlaceService.readTable(SocialPlaceApp.getGlobalContext().getUser_2().getTable(), new PlaceService.OnGetTable() {

                @Override
                public void onSuccess(TableModel model) {
                    table = model;
                    setTable();
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * Shows a non-cancelable five-star rating dialog for the given place; the vote starts at 5, so
     * pressing rate without touching a star sends 5.
     */
    public static void showDialogAvaliar(final FragmentActivity act, final String placeId) {
        final MaterialDialog dialog = new MaterialDialog.Builder(act)
                .customView(R.layout.custom_avaliacao, false)
                .cancelable(false)
                .show();
        View view = dialog.getView();
        // A one-element array lets the separate click listeners share and change the vote.
        final int[] rateVote = new int[]{5};

        ((Button) view.findViewById(R.id.bt_avaliar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
                if (rateVote[0] != 0) {

                    User user = SocialPlaceApp.getGlobalContext().getUser_2();
                    // The left-table flag is cleared before the request, so the prompt does not
                    // return even when sending the rating fails.
                    user.setSaiuMesa(false);
                    SocialPlaceApp.getGlobalContext().updateUser(user);
                    PlaceService.avaliarEstabelicimento(placeId, rateVote[0], new PlaceService.OnRatePlace() {
                        @Override
                        public void onSucess(JsonObject food) {
                            dialog.dismiss();
                            Toast.makeText(act, "Obrigado por avaliar!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String erro) {
                            dialog.dismiss();
                            Toast.makeText(act, erro, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    Toast.makeText(act, "Defina sua avaliação.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((Button) view.findViewById(R.id.bt_nao_avaliar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
                // Skipping also clears the flag and saves the user, so the prompt is not shown
                // again.
                User user = SocialPlaceApp.getGlobalContext().getUser_2();
                user.setSaiuMesa(false);
                SocialPlaceApp.getGlobalContext().updateUser(user);
                dialog.dismiss();
            }
        });
        final ArrayList<ImageButton> rate_buttons = new ArrayList<>();
        rate_buttons.add((ImageButton) view.findViewById(R.id.bt_avaliacao_um));
        rate_buttons.add((ImageButton) view.findViewById(R.id.bt_avaliacao_dois));
        rate_buttons.add((ImageButton) view.findViewById(R.id.bt_avaliacao_tres));
        rate_buttons.add((ImageButton) view.findViewById(R.id.bt_avaliacao_quatro));
        rate_buttons.add((ImageButton) view.findViewById(R.id.bt_avaliacao_cinco));

        for (int i = 0; i < rate_buttons.size(); i++) {
            final ImageButton bt_rate = rate_buttons.get(i);
            bt_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // The star's position gives the vote, e.g. the third star sets 3 and lights
                    // stars one to three while turning the rest off.
                    final int rate = rate_buttons.indexOf(bt_rate);
                    rateVote[0] = rate + 1;
                    for (int y = 0; y < rate_buttons.size(); y++) {
                        if (y <= rate) {
                            rate_buttons.get(y).setBackgroundResource(R.drawable._star_on);
                        } else {
                            rate_buttons.get(y).setBackgroundResource(R.drawable._star_off);
                        }
                    }
                }
            });
        }
    }
    //endregion
    //region Navigation

    private static final int REQUEST_LOGIN_ADD_FAVORITE = 601;


    /**
     * The icon's selected state is the favourite state; a selected icon leads to the remove
     * dialog, an unselected one to the add request.
     */
    private void clickFav() {
        if (icFavActionBar.isSelected()) {
            removeFavorite();
        } else {
            addFavorite();
        }
    }

    private void removeFavorite() {

        // Removal asks for confirmation first; the icon is unselected only after the server
        // confirms.
        new MaterialDialog.Builder(myGetActivity())
                .content("Deseja remover este favorito?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        FavoriteService.removePlaceFavorite(place.get_id(), new FavoriteService.OnFavoritar() {
                            @Override
                            public void onSucess() {
                                showSnack("Removido com sucesso");
                                icFavActionBar.setSelected(false);
                            }

                            @Override
                            public void onError(String error) {
                                showSnack(error);
                            }
                        });
                    }
                }).show();
    }

    private void addFavorite() {
        // A user who is not logged in is sent to the login screen with the add-favourite request
        // code instead of adding.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            FavoriteService.addPlaceFavorite(createFavoriteModel(), new FavoriteService.OnFavoritar() {
                @Override
                public void onSucess() {
                    showSnack("Adicionado com sucesso");
                    icFavActionBar.setSelected(true);
                }

                @Override
                public void onError(String error) {
                    showSnack(error);
                }
            });
        } else {
            startActivityForResult(new Intent(myGetActivity(), ActivityLogin.class), REQUEST_LOGIN_ADD_FAVORITE);
        }
    }

    private FavoriteModel createFavoriteModel() {
        FavoriteModel favoriteModel = new FavoriteModel();
        // The restaurant id comes from _id, else from place_id; when both are empty no id is set.
        if (!TextUtils.isEmpty(place.get_id())) {
            favoriteModel.setRestaurant_id(place.get_id());
        } else if (!TextUtils.isEmpty(place.getPlace_id())) {
            favoriteModel.setRestaurant_id(place.getPlace_id());
        }
        favoriteModel.setName(place.getRestaurantname());
        favoriteModel.setAddress(place.getAddress());
        favoriteModel.setCard_brands(place.getCard_brands_s());
        return favoriteModel;
    }

    private void clickCardapioDelivery() {
        // An empty menu gives a toast; a user already at a restaurant gets the
        // delivery-with-check-in message; otherwise the menu fragment for this place opens.
        if (place.getMenu().size() == 0) {
            Toast.makeText(myGetActivity(), "Nenhum item no Menu", Toast.LENGTH_SHORT).show();
        } else {
            if (!TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getUser_2().getRestaurant())) {
                new MaterialDialog.Builder(myGetActivity()).content(R.string.msg_delivery_com_check_in)
                        .positiveText("OK")
                        .show();
            } else {
                fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(place), null);
            }
        }
    }

    @Override
    public void onItemClick(MenuModel product, int position) {
        loadProductsAndGoToPizzaOrProducts(product, position);
    }

    private void loadProductsAndGoToPizzaOrProducts(final MenuModel item, int position) {
        ((ActivityBase) myGetActivity()).showProgressDialog();

        // Routing: the favourites marker goes to goToFavoriteFragment, a category whose categoria
        // and type are both Pizza goes to the pizza builder with the place, case and category, and
        // any other fetches that type's products.
        if (CATEGORIA_FAVORITO.equalsIgnoreCase(item.getCategoria_id())) {
            goToFavoriteFragment(item);
        } else if (item.getCategoria().equals("Pizza") && item.getType().equals("Pizza")) {
            Bundle args = new Bundle();
            args.putSerializable("place_model", place);
            args.putInt("CASE", currentCase);
            args.putSerializable("menu_model", item);
            FragmentPizzaMenu dialogNavigation = new FragmentPizzaMenu();
            fragmentCallback.requestFragment(dialogNavigation, args);
        } else {
            WebServiceInterface.getListOfProducts(myGetActivity(), place.get_id(), item.getType(), new WebServiceInterface.OnGetListOfProducts() {
                @Override
                public void onError(String errorMessage) {
                    ((ActivityBase) myGetActivity()).dismissProgressDialog();
                    showDialogErro(errorMessage);
                    myGetActivity().onBackPressed();
                }

                @Override
                public void onSuccess(List<SpecificProduct> listOfProducts) {
                    ((ActivityBase) myGetActivity()).dismissProgressDialog();
                    Bundle args = new Bundle();
                    // The products travel to the next fragment as a Gson JSON string under
                    // bundle_list_products.
                    args.putString("bundle_list_products", new Gson().toJson(listOfProducts));
                    args.putInt("CASE", currentCase);
                    // When opened from a search the query is passed on, and shouldClearSearch
                    // makes onResume clear the field on return.
                    if (isSearch) {
                        args.putString("search_text", edtSearch.getText().toString());
                        shouldClearSearch = true;
                    } else {
                        shouldClearSearch = false;
                    }
                    args.putSerializable("place_model", place);
                    args.putSerializable("menu_model", item);
                    FragmentListOfProducts fragmentListOfProducts = new FragmentListOfProducts();
                    fragmentCallback.requestFragment(fragmentListOfProducts, args);
                }
            });
        }
    }

    public void goToFavoriteFragment(final MenuModel item) {
        // A logged-in user gets the favourite products of this place; an empty result only shows a
        // snackbar, otherwise the product list opens with the marker category. Anyone else is sent
        // to login.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {

            WebServiceInterface.getListOfProductsFavorite(myGetActivity(), place.get_id(), "product", new WebServiceInterface.OnGetListOfProductsFavorite() {
                @Override
                public void onSuccess(List<SpecificProduct> listOfProducts) {

                    showProgressDialog(false,null);
                    if(listOfProducts == null || listOfProducts.isEmpty()){
                        showSnack("Nenhum favorito adicionado");
                    }else{
                        Bundle args = new Bundle();
                        args.putString("bundle_list_products", new Gson().toJson(listOfProducts));
                        args.putInt("CASE", currentCase);
                        args.putSerializable("place_model", place);
                        args.putSerializable("menu_model", item);
                        FragmentListOfProducts fragmentListOfProducts = new FragmentListOfProducts();
                        fragmentCallback.requestFragment(fragmentListOfProducts, args);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    showProgressDialog(false,null);
                    showDialogErro(errorMessage);
                }
            });
        } else {
            showProgressDialog(false, null);
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.getTotalScrollRange();
        }

        // Collapse percentage, e.g. an offset of -30 with a 200 px range gives 15, which is at
        // least 10 and hides the logo if it is shown.
        int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

        if (percentage >= PERCENTAGE_TO_ANIMATE_AVATAR && mIsAvatarShown) {
            mIsAvatarShown = false;
            ivBannerLogo.animate().scaleY(0).scaleX(0).setDuration(DURATION_ANIMATION_LOGO).start();
            imgPerfilRestaurante.animate().alpha(1).setDuration(DURATION_ANIMATION_LOGO).start();
            container_buttons_bottom_bg.setVisibility(View.VISIBLE);
            container_buttons_top_bg.setVisibility(View.GONE);
        }

        // At or below the threshold the logo is brought to the front and scaled back in, the small
        // profile image fades out and the top button background returns.
        if (percentage <= PERCENTAGE_TO_ANIMATE_AVATAR && !mIsAvatarShown) {
            mIsAvatarShown = true;
            ivBannerLogo.bringToFront();
            ivBannerLogo.animate()
                    .scaleY(1).scaleX(1)
                    .setDuration(DURATION_ANIMATION_LOGO)
                    .start();
            imgPerfilRestaurante.animate().setDuration(DURATION_ANIMATION_LOGO).alpha(0).start();
            container_buttons_bottom_bg.setVisibility(View.GONE);
            container_buttons_top_bg.setVisibility(View.VISIBLE);
        }
    }

    private void showSnack(String text) {
        // Snackbars attach to this screen's coordinator layout with a dark blue background.
        Snackbar snackbar = Snackbar.make(fragment_place_cardapio_coordinator_layout, text, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.color.blue_default_dark);
        snackbar.show();
    }

    /**
     * Swaps the magnifier icon for the spinner and back; nothing happens before initViews has
     * found both views.
     */
    public void showProgressLoading(boolean show) {
        if (ivSearchLupa != null && pbSearch != null) {
            if (show) {
                ivSearchLupa.setVisibility(View.GONE);
                pbSearch.setVisibility(View.VISIBLE);
            } else {
                ivSearchLupa.setVisibility(View.VISIBLE);
                pbSearch.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Logs an open_store analytics event with the restaurant name; place must already be set.
     */
    public void sendEventToFirebase(){
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, place.getRestaurantname());
        FirebaseAnalytics.getInstance(myGetActivity()).logEvent("open_store", b);
    }
//endregion
}
