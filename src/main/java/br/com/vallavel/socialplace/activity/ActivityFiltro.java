/*
 * Shows the search filter screen and returns a filter with its matching place list to the caller.
 * It reads an incoming filter as JSON and a location from the intent, then checks the sort and
 * service controls to match. It loads the cuisine and payment tag lists, which are cached in
 * static fields across instances, and tracks which tags the user selects. Radio clicks write the
 * sort into filterModel at once, while checkboxes and tag selections are copied in by initFilter
 * when apply is pressed. The apply step then fetches places and puts both the list and the filter
 * JSON in the result intent.
 */
package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterTags;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TagsModel;
import br.com.vallavel.socialplace.utils.ExpandableList;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity destinada para exibição da tela de filtros.
 */
public class ActivityFiltro extends ActivityBase implements View.OnClickListener {

    /**
     * BUNDLE_FILTER is used both to read the incoming filter and to return the applied one.
     */
    public static final String BUNDLE_FILTER = "bundle_filter";
    public static final String BUNDLE_LOCATION = "bundle_location";

    public static final int REQUEST_FILTRO = 167;

    /**
     * Static cache shared by every instance. It is filled only with non-empty lists, and the cache
     * path needs both lists, so if either was empty the tags are fetched again on the next open.
     */
    private static List<String> listItensCozinha;
    private static List<String> listItensPagamento;

    ExpandableList listCozinha, listPagamento;
    AppCompatCheckBox checkLocal, checkDelivery;
    LinearLayout containerCozinha, containerPagamento, containerDad;

    AppCompatRadioButton radioOrdemAlfabetica, radioDistancia, radioTempoEntrega, radioAvaliacao;
    Button btnAplicar;


    /**
     * Selected items. They stay null until the matching list is shown, which tells initFilter to
     * keep the incoming values.
     */
    private List<String> itensCozinha;
    private List<String> itensPagamento;

    /**
     * Starts as an empty filter and is replaced when the intent carries a parseable one.
     */
    private FilterModel filterModel = new FilterModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtros);

        listCozinha = (ExpandableList) findViewById(R.id.list_cozinha);
        listPagamento = (ExpandableList) findViewById(R.id.list_pagamento);
        checkLocal = (AppCompatCheckBox) findViewById(R.id.check_local);
        checkDelivery = (AppCompatCheckBox) findViewById(R.id.check_delivery);
        containerCozinha = (LinearLayout) findViewById(R.id.container_cozinha);
        containerPagamento = (LinearLayout) findViewById(R.id.container_pagamento);
        containerDad = (LinearLayout) findViewById(R.id.container_dad);

        radioOrdemAlfabetica = (AppCompatRadioButton) findViewById(R.id.radio_ordem_alfabetica);
        radioDistancia = (AppCompatRadioButton) findViewById(R.id.radio_distancia);
        radioTempoEntrega = (AppCompatRadioButton) findViewById(R.id.radio_tempo_entrega);
        radioAvaliacao = (AppCompatRadioButton) findViewById(R.id.radio_avaliacao);

        btnAplicar = (Button) findViewById(R.id.btn_aplicar);

        onClickListeners();

        setUpToolBar(getString(R.string.filtros));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getBundle must run before getTags, because the tag adapters read filterModel's tags and
        // card brands to pre-select items.
        getBundle();
        getTags();

    }

    private void onClickListeners() {

        checkLocal.setOnClickListener(this);
        checkDelivery.setOnClickListener(this);

        radioOrdemAlfabetica.setOnClickListener(this);
        radioDistancia.setOnClickListener(this);
        radioTempoEntrega.setOnClickListener(this);
        radioAvaliacao.setOnClickListener(this);
        btnAplicar.setOnClickListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the home button sets no result, so the caller gets Android's default
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Recupera os dados passados via bundle.
     */
    private void getBundle() {
        if (getIntent().hasExtra(BUNDLE_FILTER)) {
            // jsonToObject may yield null, in which case the empty filterModel is kept.
            FilterModel parsed = SocialUtils.jsonToObject(getIntent().getStringExtra(BUNDLE_FILTER), FilterModel.class);
            if (parsed != null)
                filterModel = parsed;
            setFilter();
        }
        if (getIntent().hasExtra(BUNDLE_LOCATION)) {
            // The location is applied after the filter is parsed, so its lat and lng override any
            // coordinates in the incoming filter.
            LocationModel locationModel = (LocationModel) getIntent().getSerializableExtra(BUNDLE_LOCATION);
            filterModel.setLat(locationModel.getLat());
            filterModel.setLng(locationModel.getLng());
        }
    }

    /**
     * Marca os campos da tela conforme o filtro recuperado.
     */
    private void setFilter() {
        if (filterModel == null)
            return;

        if (filterModel.getSort() != null) {
            // Sort codes 0 to 3 map to alphabetical, distance, delivery time and rating; any other
            // value leaves every radio unchecked.
            switch (filterModel.getSort()) {
                case 0:
                    radioOrdemAlfabetica.setChecked(true);
                    break;
                case 1:
                    radioDistancia.setChecked(true);
                    break;
                case 2:
                    radioTempoEntrega.setChecked(true);
                    break;
                case 3:
                    radioAvaliacao.setChecked(true);
                    break;
            }
        }
        // Delivery and local are stored as Integer flags; only the value 1 checks the box, while
        // null or other values leave it unchecked.
        if (filterModel.getDelivery() != null && filterModel.getDelivery() == 1) {
            checkDelivery.setChecked(true);
        }
        if (filterModel.getLocal() != null && filterModel.getLocal() == 1) {
            checkLocal.setChecked(true);
        }
    }

    /**
     * Recupera as tags caso seja null.
     * Se não for null, adiciona-se os valores.
     */
    private void getTags() {

        // Cache hit: the lists are rebuilt from the static copies without a request or a progress
        // dialog.
        if (listItensCozinha != null && listItensPagamento != null) {
            setListCozinhas(listItensCozinha);
            setListPagamento(listItensPagamento);
            containerDad.setVisibility(View.VISIBLE);
            return;
        }

        showProgressDialog(true, "Carregando categorias...");

        UserService.getTags(new UserService.OnGetTags() {
            @Override
            public void onSuccess(TagsModel tagsModel) {
                showProgressDialog(false, null);

                // A null response shows the screen without the tag sections.
                if (tagsModel == null) {
                    containerDad.setVisibility(View.VISIBLE);
                    setListPagamento(null);
                    setListCozinhas(null);
                    return;
                }
                containerDad.setVisibility(View.VISIBLE);
                setListPagamento(tagsModel.getCard_brands());
                setListCozinhas(tagsModel.getSearch_tags());
            }

            @Override
            public void onError(String s) {
                showProgressDialog(false, null);
                // On error the progress dialog closes, a non-empty message is shown in a dialog,
                // and containerDad's visibility is left unchanged.
                if (!TextUtils.isEmpty(s)) showDialogConfirmation(s);
            }
        });
    }

    /**
     * Seta na lista o adapter de formas de pagamento.
     */
    private void setListPagamento(List<String> list) {
        // A null or empty list hides the payment section, and itensPagamento stays null, so
        // initFilter keeps the incoming card brands.
        if (list != null && list.size() > 0) {
            listItensPagamento = list;
            if (itensPagamento == null)
                itensPagamento = new ArrayList<>();
            if (filterModel != null) {
                // Items already in the filter's card_brands are passed in for pre-selection.
                // itensPagamento starts with those items and then follows toggles on this screen.
                if (itensPagamento.isEmpty() && filterModel.getCard_brands() != null)
                    itensPagamento.addAll(filterModel.getCard_brands());
                ListAdapterTags adapterTags = new ListAdapterTags(this, filterModel.getCard_brands(), list, new ListAdapterTags.OnSelectedItem() {
                    @Override
                    public void onSelected(boolean selected, String item) {
                        if (selected) {
                            // add does not check for duplicates. remove on an ArrayList drops only
                            // the first equal entry.
                            itensPagamento.add(item);
                        } else {
                            // Unchecking an item, including a pre-selected one, removes it.
                            itensPagamento.remove(item);
                        }
                    }
                });
                listPagamento.setAdapter(adapterTags);
                listPagamento.setExpanded(true);
            }
        } else {
            containerPagamento.setVisibility(View.GONE);
        }
    }

    /**
     * Seta na lista o adapter de cozinhas.
     */
    private void setListCozinhas(List<String> list) {
        // Works the same way as setListPagamento, but for cuisine tags, filterModel.getTags() and
        // itensCozinha.
        if (list != null && list.size() > 0) {
            listItensCozinha = list;
            if (itensCozinha == null)
                itensCozinha = new ArrayList<>();
            if (filterModel != null) {
                // Same rule as payments: filterModel.getTags() feeds pre-selection, and
                // itensCozinha starts with those items and follows changes made here.
                if (itensCozinha.isEmpty() && filterModel.getTags() != null)
                    itensCozinha.addAll(filterModel.getTags());
                ListAdapterTags listAdapter = new ListAdapterTags(this, filterModel.getTags(), list, new ListAdapterTags.OnSelectedItem() {
                    @Override
                    public void onSelected(boolean selected, String item) {
                        if (selected) {
                            itensCozinha.add(item);
                        } else {
                            itensCozinha.remove(item);
                        }
                    }
                });
                listCozinha.setAdapter(listAdapter);
                listCozinha.setExpanded(true);
            }

        } else {
            containerCozinha.setVisibility(View.GONE);
        }
    }

    /**
     * Each radio click writes its sort code straight into filterModel, and setFilter reads the
     * same codes back.
     */
    private void clickOrdemAlfabetica() {
        filterModel.setSort(0);
    }

    private void clickDistancia() {
        filterModel.setSort(1);
    }

    private void clickTempoEntrega() {
        filterModel.setSort(2);
    }

    private void clickAvaliacao() {
        filterModel.setSort(3);
    }

    /**
     * Realiza o click em aplicar.
     * Cria o filtro.
     */
    private void clickAplicar() {
        // initFilter must run before the request, so the service and the returned JSON both
        // reflect the current checkboxes and selections.
        initFilter();
        showProgressDialog(true, getString(R.string.aguarde));
        // The service receives filterModel.clone() rather than the field itself, and the JSON
        // returned to the caller is built from the field.
        PlaceService.getListOfPlacesByLocation(this, (FilterModel) filterModel.clone(), new PlaceService.OnGetListPlaces() {
            @Override
            public void onSucess(String title, List<PlaceModel> list, List<Carousel> listCarousel) {
                dismissProgressDialog();
                // The results are written into this activity's own launch intent, which is then
                // handed back as the result data under "bundle_json_list_places" and
                // BUNDLE_FILTER.
                getIntent().putExtra("bundle_json_list_places", new Gson().toJson(list));
                getIntent().putExtra(BUNDLE_FILTER, new Gson().toJson(filterModel));
                setResult(RESULT_OK, getIntent());
                finish();
            }

            @Override
            public void onError(String s) {
                dismissProgressDialog();
                // On error only a toast appears and the screen stays open, so the user can adjust
                // the filter and apply again.
                Toast.makeText(ActivityFiltro.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inicializa o filter model.
     */
    private void initFilter() {
        if (filterModel != null) {
            // Lists that were never shown keep the tags and card brands from the incoming filter.
            if (itensCozinha != null)
                filterModel.setTags(itensCozinha);
            if (itensPagamento != null)
                filterModel.setCard_brands(itensPagamento);
            // The checkbox state is read only here, so it becomes 1 when checked and 0 otherwise,
            // whatever the incoming filter held.
            filterModel.setLocal(checkLocal.isChecked() ? 1 : 0);
            filterModel.setDelivery(checkDelivery.isChecked() ? 1 : 0);
            // Distance is set to 50000 on every apply, replacing any distance in the incoming
            // filter.
            filterModel.setDistance(50000);
        }
    }

    @Override
    public void onClick(View v) {
        // Checkbox clicks reach this method but match no case, because their state is collected
        // later in initFilter.
        switch (v.getId()) {

            case R.id.btn_aplicar:
                clickAplicar();
                break;

            case R.id.radio_ordem_alfabetica:
                clickOrdemAlfabetica();
                break;

            case R.id.radio_distancia:
                clickDistancia();
                break;

            case R.id.radio_tempo_entrega:
                clickTempoEntrega();
                break;

            case R.id.radio_avaliacao:
                clickAvaliacao();
                break;
        }
    }
}
