/*
 * Shows one menu category's products for a place as a list, with text search, a subtype filter
 * drawer and sorting, and sends add, remove, favourite and additional actions on each product to
 * the cart helpers. onCreate reads the place, menu, case and a JSON product list from the
 * arguments. onViewCreated checks that a delivery user exists, starts the neighbourhood check and
 * builds the views. The category icon load then sets up the search helper and the first adapter.
 * search, filterSubcategory and sort run in that order and share listOfProducts,
 * listOfProductsFiltered and the isSearch and isFiltering flags, which together decide which list
 * the adapter shows and what a row position indexes. An add passes through the login, place-open,
 * other-orders, case and address checks before it reaches the cart.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.adapter.listadapter.FiltroAdapter;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterSpecificProduct;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterAdicionais;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewSpecificProductClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackAdicional;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackOnEnderecoAtendeAdicionarItem;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of ListAdapterSpecificProduct call back into the listener methods below with a product and
 * its position. The position indexes whichever list the adapter was built on:
 * listOfProductsFiltered while a search or filter is active, listOfProducts otherwise.
 */
public class FragmentListOfProducts extends FragmentBaseEscolherTipoDoPedido implements RecyclerViewSpecificProductClickListener<SpecificProduct> {

    /**
     * Passed to every product adapter, so sections with no products get no header; the filter
     * adapter is given true instead.
     */
    private static final boolean SHOULD_SHOW_EMPTY_SECTIONS = false;
    /**
     * Argument key for the category's products as a JSON string, which onCreate decodes with a
     * TypeToken into a List of SpecificProduct.
     */
    public static final String BUNDLE_LIST_PRODUCTS = "bundle_list_products";
    //publics TAGS
    public static final String PLACE_MODEL = "place_model";
    public static final String TABLE = "table_model";
    public static final String MENU_MODEL = "menu_model";
    public static final String PRODUCT_MODEL = "product_model";
    /**
     * Key under which the current case is put in the bundle handed to the combo screen from
     * onItemAdded.
     */
    public static final String BUNDLE_CURRENT_CASE = "current_case";
    public static final String BUNDLE_VERIFICACAO_BAIRRO_ATENDIMENTO = "verificacao_bairro";
    public static final String SEARCH_TEXT = "search_text";
    /**
     * Request code checked in onActivityResult, which then reads the updated product list from the
     * "PRODUCT_LIST" extra.
     */
    private static final int REQUEST_CARROSSEL = 801;
    //Nav View
    private DrawerLayout drawer;
    private NavigationView navigationItem;
    private RecyclerView rv_specificProduct;
    private ListAdapterSpecificProduct listAdapter;
    /**
     * The whole category as decoded from the arguments. sort reorders it in place when no search
     * or filter is active, and onActivityResult replaces it with the returned list in that state.
     */
    private List<SpecificProduct> listOfProducts = new ArrayList<>();
    /**
     * Current subset for the search text and/or subtype. It is rebuilt by search and
     * filterSubcategory and sorted in place by sort; row positions refer to it whenever isSearch
     * or isFiltering is true.
     */
    private List<SpecificProduct> listOfProductsFiltered = new ArrayList<>();
    private EditText edtSearch;
    private LinearLayout llEmpty;
    private TextView msgEmpty;
    private Button btnEmpty;
    /**
     * Set when initial search text is given or when search finds matches, and cleared when the
     * search field is empty; a search with no matches leaves it as it was.
     */
    private boolean isSearch = false;
    /**
     * Set only when the filter drawer closes with a subtype id other than "0", and reset to false
     * in onViewCreated.
     */
    private boolean isFiltering = false;
    private RecyclerView filtroRecyclerView;
    private FiltroAdapter filtroAdapter;
    /**
     * Initial search text from the arguments; it is nulled once it has been copied into the search
     * field, so it is applied only once.
     */
    private String searchText;
    private ImageButton btnLimparPesquisa;
    private SearchLocalUtils searchLocalUtils;
    private PlaceModel placeModel;
    /**
     * Neighbourhood status. verificaAtendimentoBairro stores the service result here, a successful
     * address check sets 1, and a cancel or address change sets 0. In cases 2 and 3, a value of 0
     * or 2 makes an add run the address check first. The value is also passed to the carousel.
     */
    private int atendeBairro = 0;
    /**
     * Category icon handed to each adapter. It stays null until the download finishes; for the
     * favourites category it is a local drawable.
     */
    private Bitmap bitmapCat;
    private ImageButton filtrosButton;

    TextView tv_actionBarMessage;
    View btnVoltar;
    ImageView ivActionBar;
    String json;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure here (no arguments, bad JSON, null menu model when logging) closes the
        // fragment through requestSuicide, so the later methods can assume placeModel and
        // menuModel were read.
        try {
            Bundle bundle = getArguments();
            this.placeModel = (PlaceModel) bundle.getSerializable(FragmentListOfProducts.PLACE_MODEL);
            this.menuModel = (MenuModel) bundle.getSerializable(FragmentListOfProducts.MENU_MODEL);
            this.currentCase = bundle.getInt("CASE");
            this.searchText = bundle.getString(FragmentListOfProducts.SEARCH_TEXT, "");
            json = bundle.getString(FragmentListOfProducts.BUNDLE_LIST_PRODUCTS);
            Type fooType = new TypeToken<List<SpecificProduct>>() {
            }.getType();
            // Decodes the JSON list with the generic type above, so each element is a
            // SpecificProduct and not a raw map.
            this.listOfProducts = (List<SpecificProduct>) SocialUtils.jsonToObject(json, fooType);

            // Logs an "open_category" analytics event carrying the category name.
            Bundle pp = new Bundle();
            pp.putString(FirebaseAnalytics.Param.ITEM_NAME, menuModel.getCategoria());
            FirebaseAnalytics.getInstance(myGetActivity()).logEvent("open_category", pp);

        } catch (Exception e) {
            fragmentCallback.requestSuicide();
        }
    }

    @Override
    protected void setUpActionBar() {
        // Resets the action bar and installs the list layout, then looks up the title, back
        // button, icon and filter button in the new custom view. It runs from onViewCreated and
        // again from initAndSetViews, so these fields point at the latest view.
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_list_products);
        tv_actionBarMessage = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        btnVoltar = actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ivActionBar = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        filtrosButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.filtrosButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The one-time flags live on the app-wide object, so each hint runs once. The first
        // category opened with products launches the carousel at index 0. Otherwise the first
        // visit of this kind opens the filter drawer.
        if (listOfProducts != null && !listOfProducts.isEmpty() && SocialPlaceApp.getGlobalContext().isFirstTimeCategoriaOpened()) {
            SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaOpened(false);

            openCarrossel(listOfProducts, 0);

        } else if (SocialPlaceApp.getGlobalContext().isFirstTimeCategoriaFilterOpened()) {
            SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaFilterOpened(false);

            toggleFilterDrawer();
            SocialPlaceApp.getGlobalContext().saveFirstFilterOpened(false);

        }
    }

    /**
     * Fetches the neighbourhood status asynchronously and only stores it. If the user taps add
     * before the result arrives, atendeBairro is still 0 and the add goes through the address
     * check. Case 4 needs no check.
     */
    private void verificaAtendimentoBairro() {
        if (currentCase == 4) return;

        // With no place id the user is sent back to the place list, and the check below is
        // skipped.
        if (placeModel.get_id() == null) {
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            return;
        }

        AddressUtil.verificaAtendimentoBairro(this.myGetActivity(), placeModel.get_id(), new UserService.OnVerificaAtendimentoBairro() {
            @Override
            public void onResult(int status) {
                atendeBairro = status;
            }
        });
    }

    /**
     * Builds the rest of the screen after the views are bound; the drawer, filter adapter,
     * empty-state button, hints and back button are set before the category icon is loaded.
     */
    void initAndSetViews() {
        setUpActionBar();
        // The filter drawer exists only when the menu has subtypes; otherwise its navigation view
        // is removed and the filter button hidden.
        if (menuModel.getSubtype() != null) {
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View view, float v) {

                }

                @Override
                public void onDrawerOpened(View view) {

                }

                @Override
                public void onDrawerClosed(View view) {
                    // Subtype id "0" counts as no filter. Copying the full list and calling search
                    // recomputes the text match and the subtype from scratch each time the drawer
                    // closes, so an earlier filter cannot narrow the new one.
                    isFiltering = !filtroAdapter.selectedSubtype.getSubtype_id().equals("0");
                    listOfProductsFiltered = new ArrayList<SpecificProduct>(listOfProducts);
                    search();
                }

                @Override
                public void onDrawerStateChanged(int i) {

                }
            });
            // The filter adapter shows the menu's subtypes in a one-column grid and keeps headers
            // even for empty sections.
            filtroAdapter = new FiltroAdapter(getContext(), menuModel.getSubtype());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
            filtroAdapter.setLayoutManager(gridLayoutManager);
            filtroAdapter.shouldShowHeadersForEmptySections(true);
            filtroRecyclerView.setAdapter(filtroAdapter);
            filtroRecyclerView.setLayoutManager(gridLayoutManager);
            // Unlocked so the user can swipe the filter drawer open as well as use the button.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawer.removeView(navigationItem);
            filtrosButton.setVisibility(View.INVISIBLE);
        }

        if (searchText != null && !searchText.isEmpty()) {
            edtSearch.setText(searchText);
            searchText = null;
            isSearch = true;
            String cat = "";
            if (menuModel != null && menuModel.getCategoria() != null) {
                cat = menuModel.getCategoria();
            }
            final String msg = "Não encontramos nenhum resultado para " + searchText + " na categoria " + cat;
            msgEmpty.setText(msg);
        }
        // Takes the current search text to the place menu screen. If a menu fragment is already
        // open, it is reused with "placeID" and "new_search" put in its arguments; otherwise a new
        // one is made from the place and text.
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = edtSearch.getText().toString();
                FragmentPlaceCardapio fragment = fragmentCallback.getFragmentPlaceCardapioOpened();
                if (fragment != null) {
                    boolean createNovoFragmentPlace = false;
                    try {
                        Bundle bundle = fragment.getArguments();
                        bundle.putSerializable("placeID", placeModel);
                        bundle.putString("new_search", text);
                        fragmentCallback.requestFragment(fragment, bundle);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        createNovoFragmentPlace = true;
                    }

                    if (createNovoFragmentPlace) {
                        fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(placeModel, text), null);
                    }
                } else {
                    fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(placeModel, text), null);
                }
            }
        });

        // The hint names the menu type when there is one, for example "<buscar_um_item_em>
        // Pizzas", and falls back to a generic hint otherwise.
        if (menuModel != null && menuModel.getType() != null) {
            edtSearch.setHint(getResources().getString(R.string.buscar_um_item_em) + " " + menuModel.getType());
        } else {
            edtSearch.setHint(getResources().getString(R.string.hint_search_an_item));
        }

        if (btnVoltar != null) {
            btnVoltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myGetActivity().onBackPressed();
                }
            });
        }


        // The favourites category uses a local drawable as its icon and shows the full list at
        // once. It returns before the icon download, so onLoadMiniaturaCategoria and its search
        // helper are not set up in this branch.
        if (menuModel != null && menuModel.getCategoria_id().equalsIgnoreCase("menu_favorito")) {
            tv_actionBarMessage.setText("Meus Produtos Favoritos");
            ivActionBar.setImageResource(R.drawable.navbar_favoritos_on);
            bitmapCat = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.navbar_favoritos_on)).getBitmap();

            listAdapter = null;
            listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProducts, bitmapCat);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rv_specificProduct.setLayoutManager(layoutManager);
            listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
            rv_specificProduct.setAdapter(listAdapter);
            rv_specificProduct.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            isSearch = false;
            return;
        }

        if (tv_actionBarMessage != null && menuModel != null && menuModel.getType() != null)
            tv_actionBarMessage.setText(menuModel.getType());
        // With a category photo, the list setup waits for the icon download. Success and failure
        // both continue in onLoadMiniaturaCategoria. Without a photo the fragment closes itself.
        if (ivActionBar != null && menuModel != null && menuModel.getCategoria_photo() != null && !menuModel.getCategoria_photo().isEmpty()) {
            RequestOptions options = new RequestOptions()
                    .priority(Priority.IMMEDIATE);
            Glide.with(this.myGetActivity())
                    .asBitmap()
                    .load("https://api.catalog.example:443/" + menuModel.getCategoria_photo())
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            onLoadMiniaturaCategoria(null);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            onLoadMiniaturaCategoria(resource);
                            // Returning true tells Glide not to put the bitmap into the target
                            // itself; onLoadMiniaturaCategoria sets it on ivActionBar. On failure,
                            // false lets Glide handle the target as usual.
                            return true;
                        }
                    }).into(ivActionBar);
        } else {
            fragmentCallback.requestSuicide();
        }
    }

    /**
     * Continues initAndSetViews once the icon request ends; resource is null on failure, and the
     * previous icon is then kept.
     */
    private void onLoadMiniaturaCategoria(Bitmap resource) {
        if (resource != null) {
            bitmapCat = resource;
            ivActionBar.setImageBitmap(bitmapCat);
        }

        // The search helper watches the search field and clear button. Typing and clearing both
        // re-run search; clearing also drops focus and hides the keyboard.
        searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtSearch, btnLimparPesquisa, new CallbackSearch() {
            @Override
            public void onSearchText(String text) {
                search();
            }

            @Override
            public void onClearText(String text) {
                edtSearch.clearFocus();
                SocialUtils.hideKeyboard(myGetActivity(), edtSearch);
                search();
            }
        });

        // If onCreateView put initial text in the field, search applies it. Otherwise the full
        // list is shown. An empty category shows the empty-state message with the current field
        // text.
        if (listOfProducts.size() > 0) {
            if (isSearch) {
                search();
            } else {
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProducts, bitmapCat);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rv_specificProduct.setLayoutManager(layoutManager);
                listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
                rv_specificProduct.setAdapter(listAdapter);
                llEmpty.setVisibility(View.GONE);
            }
        } else {
            llEmpty.setVisibility(View.VISIBLE);
            String cat = "";
            if (menuModel != null && menuModel.getCategoria() != null) {
                cat = menuModel.getCategoria();
            }
            final String msg = "Não encontramos nenhum resultado para " + edtSearch.getText().toString() + " na categoria " + cat;
            msgEmpty.setText(msg);
        }

    }

    @Override
    public void onPause() {
        // Stops the helper's pending search before pausing, so no search runs against the list
        // while the fragment is paused.
        if (searchLocalUtils != null) searchLocalUtils.onPauseStopSearch();
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views and fills the search field; the adapters and drawer are set up later
        // from onViewCreated, after setUpActionBar.
        View view = inflater.inflate(R.layout.fragment_list_of_products, container, false);
        rv_specificProduct = (RecyclerView) view.findViewById(R.id.lv_fragment_chats);
        filtroRecyclerView = (RecyclerView) view.findViewById(R.id.filtro_recyclerView);
        btnLimparPesquisa = (ImageButton) view.findViewById(R.id.btn_ok_pesquisa);
        msgEmpty = (TextView) view.findViewById(R.id.tv_fragment_meus_chats_noresult);
        llEmpty = (LinearLayout) view.findViewById(R.id.ll_busca_vazia);
        btnEmpty = (Button) view.findViewById(R.id.btn_buscar_outra_categoria);
        edtSearch = (EditText) view.findViewById(R.id.edt_pesquisa);
        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        navigationItem = (NavigationView) view.findViewById(R.id.nav_view);

        // Moves the initial search text into the field and sets isSearch, so the later icon
        // callback runs search on it. The empty-state message is prepared with the same text.
        if (searchText != null && !searchText.isEmpty()) {
            String cat = "";
            if (menuModel != null && menuModel.getCategoria() != null) {
                cat = menuModel.getCategoria();
            }
            final String msg = "Não encontramos nenhum resultado para " + searchText + " na categoria " + cat;
            msgEmpty.setText(msg);
            edtSearch.setText(searchText);
            searchText = null;
            isSearch = true;
        }

        if (menuModel != null && menuModel.getType() != null) {
            edtSearch.setHint(getResources().getString(R.string.buscar_um_item_em) + " " + menuModel.getType());
        } else {
            edtSearch.setHint(getResources().getString(R.string.hint_search_an_item));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpActionBar();

        // Each new view starts unfiltered; only closing the drawer turns filtering on.
        this.isFiltering = false;

        // Without a delivery user the screen goes back to the place list and no view setup or
        // neighbourhood check runs.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser() == null) {
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            return;
        }

        if (currentCase != 4) {
            // Runs in parallel with the view setup below; atendeBairro is updated whenever the
            // result arrives.
            verificaAtendimentoBairro();
        }

        initAndSetViews();
    }

    /**
     * Rebuilds the visible list from the search field, then applies the subtype filter and the
     * chosen order. It is called from the search helper, the drawer close and the initial setup.
     */
    public void search() {
        // TextUtils.isEmpty is false for text made only of spaces, so "   " goes through the word
        // search below.
        if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
            String filter = edtSearch.getText().toString();

            this.listOfProductsFiltered.clear();
            String[] arrayText = new String[0];
            try {
                // Splitting drops trailing empty strings, so text made only of spaces gives an
                // empty array; the fallback then searches for the whole text, "   " included.
                arrayText = filter.split(" ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (arrayText.length == 0) {
                arrayText = new String[]{filter};
            }
            // For each word, each product whose description, name or type contains it, ignoring
            // case and accents, is added once. A product matching k of the words therefore appears
            // k times.
            for (int i = 0; i < arrayText.length; i++) {
                for (SpecificProduct item : listOfProducts) {
                    if (SearchLocalUtils.removeAccent(item.getDescription().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayText[i].toLowerCase()))
                            || SearchLocalUtils.removeAccent(item.getProductname().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayText[i].toLowerCase()))
                            || SearchLocalUtils.removeAccent(item.getType().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayText[i].toLowerCase()))) {
                        listOfProductsFiltered.add(item);
                    }
                }
            }

            // Keeps only the products that matched every word of the search
            List<SpecificProduct> listOfProductsNoDuplicates = new ArrayList<>();
            // Counts entries with the same id and promotion flag. Example: for "pizza grande" (2
            // words), a product matching both words appears twice and is kept; one matching only
            // "pizza" appears once and is dropped. The contains check keeps a single entry per
            // product.
            int countDuplicados;
            for (SpecificProduct item : listOfProductsFiltered) {
                countDuplicados = 0;
                for (SpecificProduct itemI : listOfProductsFiltered) {
                    if (item.get_id().equalsIgnoreCase(itemI.get_id())
                            && item.isPromotion_item() == itemI.isPromotion_item()) {
                        countDuplicados++;
                    }
                }

                if (countDuplicados == arrayText.length && !listOfProductsNoDuplicates.contains(item)) {
                    listOfProductsNoDuplicates.add(item);
                }
            }
            listOfProductsFiltered = listOfProductsNoDuplicates;

            // Matches replace the adapter, and filterSubcategory then narrows them to the selected
            // subtype when a filter is active.
            if (listOfProductsFiltered.size() > 0) {
                isSearch = true;
                listAdapter = null;
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProductsFiltered, bitmapCat);
                listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rv_specificProduct.setLayoutManager(layoutManager);
                rv_specificProduct.setAdapter(listAdapter);
                rv_specificProduct.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);
                filterSubcategory();
            } else {
                // No matches: the list is hidden and the empty state shows the text and category
                // name. filterSubcategory is not called, and isSearch keeps its earlier value.
                rv_specificProduct.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
                String cat = "";
                if (menuModel != null && menuModel.getCategoria() != null) {
                    cat = menuModel.getCategoria();
                }
                final String ss = edtSearch != null ? edtSearch.getText().toString() : "";
                final String msg = "Não encontramos nenhum resultado para " + (ss != null ? ss : "") + " na categoria " + cat;
                if (msgEmpty != null) msgEmpty.setText(msg);
            }

        } else {
            // An empty field shows the whole category again and clears isSearch, so
            // filterSubcategory filters from the full list.
            listAdapter = null;
            listAdapter = new ListAdapterSpecificProduct(myGetActivity(), FragmentListOfProducts.this, listOfProducts, bitmapCat);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rv_specificProduct.setLayoutManager(layoutManager);
            listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
            rv_specificProduct.setAdapter(listAdapter);
            rv_specificProduct.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            isSearch = false;
            filterSubcategory();
        }
        // Sort runs last so the chosen order also applies to the lists search and
        // filterSubcategory just built.
        sort();
    }

    /**
     * Maps the order chosen in the filter adapter to a code and sorts in place the list the rows
     * currently index. The adapter is set and refreshed even when no order matches.
     */
    public void sort() {
        int sortBool = -1;
        // With no filter adapter (a menu without subtypes) the order is "", so no case matches,
        // sortBool stays -1 and the lists keep their order.
        switch (filtroAdapter == null ? "" : filtroAdapter.selectedOrder) {
            case "Nome A-Z":
                sortBool = 0;
                break;
            case "Nome Z-A":
                sortBool = 1;
                break;
            case "Maior preço":
                sortBool = 2;
                break;
            case "Menor preço":
                sortBool = 3;
                break;
        }
        switch (sortBool) {
            case (0): // Nome A-Z
                // Sorting listOfProducts in place keeps that order for later searches too, since
                // search and filterSubcategory build their results by walking it.
                if (!isSearch && !isFiltering) {
                    Collections.sort(listOfProducts, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct o1, SpecificProduct o2) {
                            // Compares the productname_search field, not productname, ignoring
                            // case.
                            return o1.getProductname_search().compareToIgnoreCase(o2.getProductname_search());
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProducts, bitmapCat);
                } else {
                    Collections.sort(listOfProductsFiltered, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct o1, SpecificProduct o2) {
                            return o1.getProductname_search().compareToIgnoreCase(o2.getProductname_search());
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProductsFiltered, bitmapCat);
                }
                break;
            case (1): // Nome Z-A
                if (!isSearch && !isFiltering) {
                    Collections.sort(listOfProducts, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct o1, SpecificProduct o2) {
                            return o2.getProductname_search().compareToIgnoreCase(o1.getProductname_search());
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProducts, bitmapCat);
                } else {
                    Collections.sort(listOfProductsFiltered, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct o1, SpecificProduct o2) {
                            return o2.getProductname_search().compareToIgnoreCase(o1.getProductname_search());
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProductsFiltered, bitmapCat);
                }

                break;
            case (2): // Maior preço
                if (!isSearch && !isFiltering) {
                    Collections.sort(listOfProducts, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct compareItem, SpecificProduct otherItem) {
                            // Descending price: for prices 10, 25, 5 the result is 25, 10, 5;
                            // equal prices keep their relative order, since Collections.sort is
                            // stable.
                            if (compareItem.getPrice() > otherItem.getPrice()) {
                                return -1;
                            } else if (compareItem.getPrice() < otherItem.getPrice()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProducts, bitmapCat);
                } else {
                    Collections.sort(listOfProductsFiltered, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct compareItem, SpecificProduct otherItem) {
                            if (compareItem.getPrice() > otherItem.getPrice()) {
                                return -1;
                            } else if (compareItem.getPrice() < otherItem.getPrice()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProductsFiltered, bitmapCat);
                }
                break;
            case (3): // Menor preço
                if (!isSearch && !isFiltering) {
                    Collections.sort(listOfProducts, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct x, SpecificProduct y) {
                            // Ascending price: for prices 10, 25, 5 the result is 5, 10, 25.
                            if (x.getPrice() < y.getPrice()) {
                                return -1;
                            }
                            if (x.getPrice() > y.getPrice()) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProducts, bitmapCat);
                } else {
                    Collections.sort(listOfProductsFiltered, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct x, SpecificProduct y) {
                            if (x.getPrice() < y.getPrice()) {
                                return -1;
                            }
                            if (x.getPrice() > y.getPrice()) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProductsFiltered, bitmapCat);
                }

                break;
        }
        // listAdapter is the adapter built in the chosen case, or the previous one when no order
        // applied; notifyDataSetChanged redraws it.
        rv_specificProduct.setAdapter(listAdapter);
        refreshRecyclerView();
    }

    /**
     * Applies the selected subtype. With both search and filter active, it narrows the text
     * result. With filter only, it starts again from the full category. Otherwise it only rebuilds
     * the adapter. With no subtype selected and no search active, the filtered list is reset to a
     * copy of the full category.
     */
    private void filterSubcategory() {
        // A null filter adapter also enters this branch. isFiltering can only become true in the
        // drawer listener, which exists only with a filter adapter, so in that case only the last
        // two branches run and filtroAdapter is never read.
        if (this.filtroAdapter == null || this.filtroAdapter.selectedSubtype != null) {
            if (isFiltering && isSearch) {
                List<SpecificProduct> list = new ArrayList<>();

                for (SpecificProduct item : listOfProductsFiltered) {
                    // Filtering within listOfProductsFiltered narrows the text matches to the
                    // selected subtype, for example matches for "pizza" reduced to subtype "2".
                    if (item.getSubtype_id().equals(filtroAdapter.selectedSubtype.getSubtype_id())) {
                        list.add(item);
                    }
                }

                listOfProductsFiltered = new ArrayList<>(list);
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProductsFiltered, bitmapCat);

            } else if (isFiltering) {
                List<SpecificProduct> list = new ArrayList<>();

                for (SpecificProduct item : listOfProducts) {
                    if (item.getSubtype_id().equals(filtroAdapter.selectedSubtype.getSubtype_id())) {
                        list.add(item);
                    }
                }

                listOfProductsFiltered = new ArrayList<>(list);
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProductsFiltered, bitmapCat);

            } else if (isSearch) {
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProductsFiltered, bitmapCat);

            } else {
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), this, listOfProducts, bitmapCat);

            }
        } else if (!isSearch) {
            listOfProductsFiltered = new ArrayList<SpecificProduct>(listOfProducts);
        }
        // Whichever listAdapter is current is set and redrawn, which is also the adapter sort
        // starts from.
        rv_specificProduct.setAdapter(listAdapter);
        refreshRecyclerView();
    }

    /**
     * Opens a dialog to toggle a product's additionals. position indexes the list chosen by the
     * same isSearch and isFiltering rule used by the rows.
     */
    private void showDialogAdicionais(final int position, boolean forceReset, final CallbackAdicional callbackAdicional) {
        SpecificProduct item;
        List<AdditionalModel> list;
        if (!isSearch && !isFiltering) {
            item = listOfProducts.get(position);
            list = listOfProducts.get(position).getAdditionals();
        } else {
            item = listOfProductsFiltered.get(position);
            list = listOfProductsFiltered.get(position).getAdditionals();
        }

        // Clears every check mark before showing; the calls in this class pass false, so earlier
        // choices are kept.
        if (forceReset) {
            if (list != null && !list.isEmpty()) {
                for (AdditionalModel additional : list) {
                    additional.setCheck(false);
                }
            }
        }

        // CASO JA TENHA UM NA LISTA DE PEDIDOS ADICIONADO CARREGA SEUS ADICIONAIS
        List<TableOrderedModel> tableOrderedList = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        List<AdditionalModel> listAdditionalSelected = null;
        boolean achouSimilar = false;
        if (tableOrderedList != null && !tableOrderedList.isEmpty()) {
            for (TableOrderedModel tableOrdered : tableOrderedList) {
                if (item != null && item.get_id().equalsIgnoreCase(tableOrdered.getOrder_id()) && item.isPromotion_item() == tableOrdered.isPromotion_item()) {
                    listAdditionalSelected = tableOrdered.getAdditionals();
                    achouSimilar = true;
                    break;
                }
            }
        }

        if (achouSimilar && listAdditionalSelected != null) {
            list = listAdditionalSelected;
        }

        RecyclerAdapterAdicionais adapter = new RecyclerAdapterAdicionais(list);
        // Each tap flips the check flag on the AdditionalModel object itself; the dialog keeps no
        // selection of its own.
        adapter.setCallback(new RecyclerAdapterAdicionais.Callback() {
            @Override
            public void onItemClicked(final int position, final AdditionalModel data) {
                if (!data.isCheck()) {
                    data.setCheck(true);
                } else {
                    data.setCheck(false);
                }
            }
        });

        new MaterialDialog.Builder(myGetActivity())
                .title("Adicionais")
                .backgroundColor(getResources().getColor(R.color.white))
                .titleColorRes(R.color.blue_default)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .adapter(adapter, null)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The callback, and with it the cart save in onAdicional, runs only for
                        // cases 2, 3 and 4.
                        if (currentCase == 2 || currentCase == 3 || currentCase == 4) {
                            callbackAdicional.onAdicional(position);
                        }
                    }
                }).show();

    }

    /**
     * Redraws whatever adapter is attached; it does nothing before an adapter has been set.
     */
    private void refreshRecyclerView() {
        if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
            rv_specificProduct.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(final SpecificProduct item, final int position) {
        List<SpecificProduct> list;
        if (!(!isSearch && !isFiltering)) {
            list = listOfProductsFiltered;
        } else {
            list = listOfProducts;
        }
        Log.e("FAIL","ANSODANIS");
        openCarrossel(list, list.indexOf(item));
    }

    /**
     * Serialises the given list to JSON and opens the carousel fragment with the neighbourhood
     * status, start index, case, and the menu and place as JSON.
     */
    private void openCarrossel(final List<SpecificProduct> list, final int indexOf) {
        Type listType = new TypeToken<ArrayList<GridLayout.Spec>>() {
        }.getType();
        final String json = new Gson().toJson(list, listType);
        try {
            boolean fechouTeclado;
            InputMethodManager imm = (InputMethodManager) this.myGetActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The receiver runs on the main looper after the keyboard request finishes and opens
            // the carousel from there, so the keyboard is hidden before the screen changes.
            ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    fragmentCallback.requestFragment(FragmentCarrosselProdutos.newInstance(atendeBairro, indexOf, currentCase, json, new Gson().toJson(menuModel), new Gson().toJson(placeModel)), null);

                }
            };

            // When this call returns false, the receiver is not relied on and the carousel is
            // requested right away below.
            fechouTeclado = imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0, resultReceiver);

            if (!fechouTeclado) {
                fragmentCallback.requestFragment(FragmentCarrosselProdutos.newInstance(atendeBairro, indexOf, currentCase, json, new Gson().toJson(menuModel), new Gson().toJson(placeModel)), null);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onMyRecyclerViewError(SpecificProduct item, int position) {
    }

    /**
     * Adds one unit of a product. The add goes through login, the place-open check,
     * verificarOutrosPedidos, chooseCase and, for cases 2 and 3, the address check, and only then
     * changes the cart.
     */
    @Override
    public void onItemAdded(final SpecificProduct item, final int position) {
        //if is login
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            //if is open
            if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                // verificarOutrosPedidos either allows the new item or asks for the delivery timer
                // screen instead.
                verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                    @Override
                    public void onNovoItemPodeSerAdicionado(int oldDelivery) {
                        chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                            @Override
                            public void onCaseChoosed() {
                                // Once the address is confirmed, this re-runs onCaseChoosed, so
                                // the add resumes with the same position. atendeBairro is now 1,
                                // so the check passes.
                                CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                    @Override
                                    public void onEnderecoAtendeAdicionarItem() {
                                        onCaseChoosed();
                                    }
                                };

                                // The list is chosen again when the callback runs, because the
                                // flags may have changed since the tap; the product is read again
                                // from that list at the same position.
                                List<SpecificProduct> list;
                                if (!(!isSearch && !isFiltering)) {
                                    list = listOfProductsFiltered;
                                } else {
                                    list = listOfProducts;
                                }
                                SpecificProduct item = list.get(position);

                                // Cases 2 and 3 with status 0 (unknown or refused) or 2 first run
                                // the address check, which resumes through the callback above.
                                if ((currentCase == 2 || currentCase == 3)) {
                                    if (atendeBairro == 0) {
                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                        return;
                                    } else if (atendeBairro == 2) {
                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                        return;
                                    }
                                }
                                //SE ESTIVER COM COMBO É PRA ABRIR A TELA DE COMBOS
                                if (item.getCombosession_list() != null && !item.getCombosession_list().isEmpty()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(FragmentListOfProducts.PLACE_MODEL, placeModel);
                                    bundle.putSerializable(FragmentListOfProducts.MENU_MODEL, menuModel);
                                    bundle.putSerializable(FragmentListOfProducts.PRODUCT_MODEL, item);
                                    bundle.putInt(FragmentListOfProducts.BUNDLE_CURRENT_CASE, currentCase);
                                    FragmentComboMenuItem productFrag = new FragmentComboMenuItem();
                                    fragmentCallback.requestFragment(productFrag, bundle);
                                } else {
                                    //SE NÃO PROSSEGUE E ADICIONA O ITEM NORMALMENTE
                                    SearchLocalUtils.addOrIncreaseItemTable(myGetActivity(), placeModel, item, list, position, currentCase, null, new CallbackCarrinho() {
                                        @Override
                                        public void onAction() {
                                            refreshRecyclerView();
                                            showCarrinhoIfNeed();
                                        }
                                    });
                                }

                            }
                        });
                    }

                    @Override
                    public void onAbrirTemporizador() {
                        fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                    }
                });

            } else {
                // The place is not open for delivery, scheduling or table orders, so an error
                // dialog is shown and nothing is added.
                showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
            }

        } else {
            // Users who are not logged in are sent to the login screen, and the add is dropped.
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
        }
    }

    @Override
    public void onItemRemoved(SpecificProduct item, final int position) {
        SearchLocalUtils.removeItemTable(item, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                refreshRecyclerView();
                showCarrinhoIfNeed();
            }
        });
    }

    @Override
    public void onAdicional(SpecificProduct item, final int position) {
        showDialogAdicionais(position, false, new CallbackAdicional() {
            @Override
            public void onAdicional(int oldDelivery) {
                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                refreshRecyclerView();
                showCarrinhoIfNeed();

            }
        });
    }

    @Override
    public void onFavorite(SpecificProduct item, final int position) {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            SearchLocalUtils.onItemFavorite(item, new CallbackCarrinho() {
                @Override
                public void onAction() {
                    notifySectionChanged();
                }
            });
        } else {
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
        }
    }

    /**
     * Both casts hold because only ListAdapterSpecificProduct instances are set on this
     * RecyclerView. sectionChanged runs before the redraw so the new section layout is drawn.
     */
    private void notifySectionChanged() {
        if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
            ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged();
            ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAddedLongClick(final SpecificProduct item, final int position) {
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            if (item.getCombosession_list() == null || item.getCombosession_list().isEmpty()) {

                if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                    // The popup reports the quantity chosen for the item.
                    SearchLocalUtils.longClickPopup(item, menuModel, this.myGetActivity(), this.myGetActivity().getLayoutInflater(), new SearchLocalUtils.PopupQuantCallback() {
                        @Override
                        public void OnQuantidadeEscolhida(int quantidade) {
                            // Zero removes every unit of the product from the cart; a positive
                            // quantity goes through the same checks as onItemAdded; any other
                            // value does nothing.
                            if (quantidade == 0) {
                                try {
                                    SearchLocalUtils.removeAllItemTable(item, currentCase, new CallbackCarrinho() {
                                        @Override
                                        public void onAction() {
                                            refreshRecyclerView();
                                            showCarrinhoIfNeed();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            } else if (quantidade > 0) {
                                verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                                    @Override
                                    public void onNovoItemPodeSerAdicionado(int oldDelivery) {
                                        chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                                            @Override
                                            public void onCaseChoosed() {

                                                // Re-runs onCaseChoosed after the address is
                                                // confirmed, so the quantity is applied with the
                                                // same position.
                                                final CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                                    @Override
                                                    public void onEnderecoAtendeAdicionarItem() {
                                                        onCaseChoosed();
                                                    }
                                                };

                                                // Same rule as onItemAdded: cases 2 and 3 with
                                                // status 0 or 2 need the address check before the
                                                // cart is changed.
                                                if ((currentCase == 2 || currentCase == 3)) {
                                                    if (atendeBairro == 0) {
                                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                                        return;
                                                    } else if (atendeBairro == 2) {
                                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                                        return;
                                                    }
                                                }

                                                //SE NÃO PROSSEGUE E ADICIONA O ITEM NORMALMENTE
                                                List<SpecificProduct> lista;
                                                if (!(!isSearch && !isFiltering)) {
                                                    lista = listOfProductsFiltered;
                                                } else {
                                                    lista = listOfProducts;
                                                }
                                                // The product is taken from the list chosen when the
                                                // callback runs, at the long-pressed position, and
                                                // the helper sets or adds the chosen quantity.
                                                SearchLocalUtils.addOrIncreaseItemTableQuant(myGetActivity(), placeModel, lista.get(position), quantidade, lista, position, currentCase, null, new CallbackCarrinho() {
                                                    @Override
                                                    public void onAction() {
                                                        refreshRecyclerView();
                                                        showCarrinhoIfNeed();
                                                    }
                                                });

                                            }
                                        });
                                    }

                                    @Override
                                    public void onAbrirTemporizador() {
                                        fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                                    }
                                });
                            }
                        }
                    });

                } else {
                    showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
                }
            }
        } else {
            startActivity(new Intent(myGetActivity(), ActivityLogin.class));
        }

    }

    @Override
    public void onItemRemovedLongClick(SpecificProduct item, final int position) {
        SearchLocalUtils.removeAllItemTable(item, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                refreshRecyclerView();
                showCarrinhoIfNeed();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CARROSSEL && resultCode == Activity.RESULT_OK) {
            String json = data.getStringExtra("PRODUCT_LIST");
            if (json != null && !json.isEmpty()) {
                // With a search or filter active, only the filtered list is replaced. Favourite
                // flags are copied to products in the full list with the same id and promotion
                // flag, so the full list stays in step when the search is cleared.
                if (isSearch || isFiltering) {
                    Type fooType = new TypeToken<List<SpecificProduct>>() {
                    }.getType();
                    listOfProductsFiltered = (List<SpecificProduct>) SocialUtils.jsonToObject(json, fooType);

                    for (SpecificProduct item : listOfProducts) {
                        for (SpecificProduct itemFiltred : listOfProductsFiltered) {
                            if (item.get_id().equals(itemFiltred.get_id()) && item.isPromotion_item() == itemFiltred.isPromotion_item()) {
                                item.setFavorite(itemFiltred.isFavorite());
                            }
                        }
                    }

                    if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
                        ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged(listOfProductsFiltered);
                        rv_specificProduct.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    Type fooType = new TypeToken<List<SpecificProduct>>() {
                    }.getType();
                    // With no search or filter, the returned list replaces the full category and
                    // the adapter's sections are rebuilt from it.
                    listOfProducts = (List<SpecificProduct>) SocialUtils.jsonToObject(json, fooType);
                    if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
                        ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged(listOfProducts);
                        rv_specificProduct.getAdapter().notifyDataSetChanged();
                    }
                }
            }
            // Runs on each OK result from the carousel, even when no list came back, since the
            // cart may have changed there.
            showCarrinhoIfNeed();
        } else if (requestCode == AddressUtil.REQUEST_CHANGE_ADDRESS && resultCode == Activity.RESULT_OK) {
            verificaAtendimentoComOpcoesDeEndereco(null);
        }
    }

    /**
     * Checks that the place serves the user's address while a progress dialog is shown. Each
     * outcome hides the dialog and sets atendeBairro or leaves the screen.
     */
    void verificaAtendimentoComOpcoesDeEndereco(final CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem) {
        showProgressDialog(true, "Verificando área de atendimento...");

        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(this.myGetActivity(), placeModel, new CallbackVerificarEndereco() {
            // Marks the address as served and resumes the add that asked for the check, if there
            // was one.
            @Override
            public void onSucess() {
                showProgressDialog(false, null);
                atendeBairro = 1;
                if (callbackOnEnderecoAtendeAdicionarItem != null) {
                    callbackOnEnderecoAtendeAdicionarItem.onEnderecoAtendeAdicionarItem();
                }
            }

            @Override
            public void onChangeAddress() {
                showProgressDialog(false, null);
                atendeBairro = 0;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onChangeAddressFirstTime() {
                showProgressDialog(false, null);
                atendeBairro = 0;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                intent.putExtra("ir_para_cadastro", true);
                startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onCanceled() {
                showProgressDialog(false, null);
                atendeBairro = 0;
            }

            @Override
            public void onError(String msg) {
                showProgressDialog(false, null);
                fragmentCallback.requestSuicide();
            }
        });
    }

    /**
     * Opens or closes the right-side filter drawer. When the navigation view was removed,
     * DrawerLayout finds no drawer at that gravity and throws; the exception is logged instead.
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

    @Override
    public boolean onBackPressedFragment() {
        if (drawer != null && drawer.isDrawerOpen(Gravity.RIGHT)) {
            toggleFilterDrawer();
            return true;
        }

        return false;
    }

}
