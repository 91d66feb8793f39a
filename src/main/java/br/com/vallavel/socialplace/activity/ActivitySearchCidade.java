/*
 * Lets the user pick a city for an address, filtering the cities of a chosen state by typed text
 * while ignoring accents. The address values (cep, state, bairro, endereco, numero, complemento)
 * arrive as "*_bundle" extras. They go back to ActivityNovoEndereco as "*_actual" extras, either
 * from the back button or from a city click, and the click also adds "cidade_actual". listCidade
 * requests the state's cities from UserService again at start and after each edit, and its success
 * callback filters them against the field's current text. No city request is ever made when no
 * state was passed.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterCidade;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.UfLocal;
import br.com.vallavel.socialplace.services.api.UserService;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchCidade extends ActivityBase {


    ProgressBar pbContainer;
    ImageButton imgVoltar;
    EditText edtSearch;
    RecyclerView rvDate;

    /**
     * Address values that are only carried through from the caller to ActivityNovoEndereco; each
     * is null when its extra was absent, and null values are not sent back.
     */
    String cep;
    UfLocal ufModel;
    String bairro;
    String endereco;
    String numero;
    String complemento;
    PreLogin preLogin;

    /**
     * Cities currently shown. A new list is built on each non-empty response, while a null or
     * empty response keeps the previous list and shows it again.
     */
    List<CidadeLocal> cidadesList = new ArrayList<>();
    /**
     * Set on the RecyclerView together with each new adapter in the success callback; its smooth
     * scrolling is customised below.
     */
    LinearLayoutManager mRvLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_cidade);

        // Each extra is copied when present and set to null otherwise, which decides what the back
        // button and a city click pass on.
        if (getIntent().hasExtra("cep_bundle")) {
            cep = getIntent().getStringExtra("cep_bundle");
        }else {
            cep = null;
        }

        if (getIntent().hasExtra("estado_bundle")) {
            ufModel = (UfLocal) getIntent().getSerializableExtra("estado_bundle");
        }else {
            ufModel = null;
        }

        if (getIntent().hasExtra("bairro_bundle")) {
            bairro = getIntent().getStringExtra("bairro_bundle");
        }else {
            bairro = null;
        }

        if (getIntent().hasExtra("endereco_bundle")) {
            endereco = getIntent().getStringExtra("endereco_bundle");
        }else {
            endereco = null;
        }

        if (getIntent().hasExtra("numero_bundle")) {
            numero = getIntent().getStringExtra("numero_bundle");
        }else {
            numero = null;
        }

        if (getIntent().hasExtra("complemento_bundle")) {
            complemento = getIntent().getStringExtra("complemento_bundle");
        }else {
            complemento = null;
        }

        pbContainer = (ProgressBar) findViewById(R.id.pb_container_endereco);
        imgVoltar = (ImageButton) findViewById(R.id.btn_voltar);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        rvDate = (RecyclerView) findViewById(R.id.rv_fragment_date);

        // First load, with an empty search field, so every city of the state is listed.
        if (ufModel != null) {
            listCidade();
        }

        // Returns to the address form without a city, passing only the non-null address values,
        // and closes this picker so it does not stay on the back stack.
        imgVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iActivity = new Intent(ActivitySearchCidade.this, ActivityNovoEndereco.class);

                if (cep != null) {
                    iActivity.putExtra("cep_actual", cep);
                }

                if (ufModel != null) {
                    iActivity.putExtra("estado_actual", ufModel);
                }

                if (bairro != null) {
                    iActivity.putExtra("bairro_actual", bairro);
                }

                if (endereco != null) {
                    iActivity.putExtra("endereco_actual", endereco);
                }

                if (numero != null) {
                    iActivity.putExtra("numero_actual", numero);
                }

                if (complemento != null) {
                    iActivity.putExtra("complemento_actual", complemento);
                }

                startActivity(iActivity);
                finish();

            }
        });


        // Smooth scrolling here runs at a fixed physical speed and snaps the target item to the
        // top of the list.
        mRvLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               final int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(
                        ActivitySearchCidade.this) {
                    private static final float SPEED = 40f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The result is milliseconds per pixel, e.g. 40 / 160 dpi = 0.25 ms per
                        // pixel; denser screens get a smaller value per pixel, so the physical
                        // speed stays the same.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    // SNAP_TO_START aligns the target item with the top edge instead of the
                    // nearest edge.
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // The full city list is fetched again on every edit; clearing the field lists
                // every city again.
                if (ufModel != null) {

                    // Both branches show the spinner and call listCidade; the non-empty branch
                    // only tests the same text again before fetching.
                    if (edtSearch.getText().toString() != null && !edtSearch.getText().toString().isEmpty()) {

                        pbContainer.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(s.toString())) {

                            if (s.toString().length() > 0) {
                                listCidade();
                            }

                        }
                    } else {
                        pbContainer.setVisibility(View.VISIBLE);
                        listCidade();
                    }
                }
            }
        });

    }

    /**
     * Asks UserService for the cities of ufModel.get_id(). On success it keeps each city whose
     * accent-free, upper-case name contains the accent-free, upper-case search text. It then
     * builds a new adapter over the result.
     */
    private void listCidade() {

        if (ufModel != null) {
            UserService.getCidades(ufModel.get_id(), new UserService.OnFindCidade() {
                @Override
                public void onSucess(List<CidadeLocal> list) {

                    // The accented capitals that converter can map to a plain letter; any
                    // character outside this list is kept as typed.
                    List<String> listCaracteres = listCaracteres();


                    if (list != null && list.isEmpty() == false) {

                        // Read when the response arrives, not when the request was sent, so the
                        // filter uses whatever the field holds at that moment.
                        String pesquisar = edtSearch.getText().toString();

                        cidadesList = new ArrayList<>();

                        int encontrou = -1;

                        // Each character is upper-cased only to look it up; a match is replaced by
                        // its plain capital, and anything else is appended in its original case.
                        // E.g. "São" becomes "SAo", which the upper-casing below turns into "SAO".
                        for (CidadeLocal cidadeLocal : list) {

                            String localConvertido = "";

                            //CONVERTENDO OS CARACTERES ASSENTUAIS PARA COMUNS PARA PESQUISAR
                            for (int j = 0; j < cidadeLocal.getNome().length(); j++) {
                                String c = "" + cidadeLocal.getNome().charAt(j);
                                String c1 = c.toUpperCase();

                                boolean continua = false;

                                for (String s : listCaracteres) {

                                    if (s.equals(c1)) {
                                        continua = true;
                                    }

                                }

                                if (continua == false){
                                    localConvertido = localConvertido + cidadeLocal.getNome().charAt(j);
                                }else {
                                    localConvertido = localConvertido + converter((""+cidadeLocal.getNome().charAt(j)).toUpperCase());
                                }

                            }

                            String pesquisarConvertido = "";

                            //CONVERTENDO OS CARACTERES ASSENTUAIS PARA COMUNS PARA PESQUISAR
                            for (int l = 0; l < pesquisar.length(); l++) {
                                String c = "" + pesquisar.charAt(l);
                                String c1 = c.toUpperCase();

                                boolean continua = false;

                                for (String s : listCaracteres) {

                                    if (s.equals(c1)) {
                                        continua = true;
                                    }

                                }

                                if (continua == false){
                                    pesquisarConvertido = pesquisarConvertido + pesquisar.charAt(l);
                                }else {
                                    pesquisarConvertido = pesquisarConvertido + converter((""+pesquisar.charAt(l)).toUpperCase());
                                }

                            }


                            // A result of 0 or more means the search text appears anywhere in the
                            // name, e.g. "PAULO" in "SAO PAULO" gives 4, so matches are not
                            // limited to prefixes.
                            encontrou = localConvertido.toUpperCase().indexOf(pesquisarConvertido.toUpperCase());

                            //ENCONTRANDO NA POSIÇÃO ZERO OU MAIOR
                            if (pesquisar != null && pesquisar.isEmpty() == false) {
                                if (encontrou > -1) {
                                    cidadesList.add(cidadeLocal);
                                }
                            }else {
                                cidadesList.add(cidadeLocal);
                            }

                        }

                    }

                    // A new adapter is created on every response; a click on a row goes to
                    // onClickCidade.
                    ListAdapterCidade adapterCidade = new ListAdapterCidade(ActivitySearchCidade.this, cidadesList, new ListAdapterCidade.Callback() {

                        @Override
                        public void onClickCidade(CidadeLocal model) {
                            ActivitySearchCidade.this.onClickCidade(model);
                        }
                    });

                    rvDate.setAdapter(adapterCidade);
                    rvDate.setLayoutManager(mRvLayoutManager);
                    // The spinner is hidden on success and on error.
                    pbContainer.setVisibility(View.GONE);
                }

                @Override
                public void onError(String msg) {
                    // On error the spinner is hidden and the message is shown, and the list on
                    // screen stays as it was.
                    pbContainer.setVisibility(View.GONE);
                    Toast.makeText(ActivitySearchCidade.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 21 entries: grave, acute, circumflex and tilde capitals of A, E, I, O and U, plus Ç. It must
     * match converter's groups, because a letter listed here but missing there would be turned
     * into "".
     */
    private List<String> listCaracteres (){

        List<String> list = new ArrayList<>();
        list.add("À");
        list.add("Á");
        list.add("Â");
        list.add("Ã");
        list.add("È");
        list.add("É");
        list.add("Ê");
        list.add("Ẽ");
        list.add("Ì");
        list.add("Í");
        list.add("Î");
        list.add("Ĩ");
        list.add("Ò");
        list.add("Ó");
        list.add("Ô");
        list.add("Õ");
        list.add("Ù");
        list.add("Ú");
        list.add("Û");
        list.add("Ũ");
        list.add("Ç");

        return list;
    }

    /**
     * Checks the A, E, I, O, U and C groups in turn and returns the plain capital of the first
     * group holding s, e.g. "Õ" gives "O". It expects one upper-case character.
     */
    private String converter (String s){

        List<String> listA = new ArrayList<>();
        listA.add("À");
        listA.add("Á");
        listA.add("Â");
        listA.add("Ã");

        boolean localizou = false;

        for (String a : listA) {

            if (a.equals(s)) {
                localizou = true;
            }

        }

        if (localizou == true) {
            return "A";
        }

        boolean localizouE = false;

        List<String> listE = new ArrayList<>();
        listE.add("È");
        listE.add("É");
        listE.add("Ê");
        listE.add("Ẽ");

        for (String e : listE) {

            if (e.equals(s)) {
                localizouE = true;
            }

        }

        if (localizouE == true) {
            return "E";
        }

        boolean localizouI = false;

        List<String> listI = new ArrayList<>();
        listI.add("Ì");
        listI.add("Í");
        listI.add("Î");
        listI.add("Ĩ");

        for (String i : listI) {

            if (i.equals(s)) {
                localizouI = true;
            }

        }

        if (localizouI == true) {
            return "I";
        }

        boolean localizouO = false;

        List<String> listO = new ArrayList<>();
        listO.add("Ò");
        listO.add("Ó");
        listO.add("Ô");
        listO.add("Õ");

        for (String o : listO) {

            if (o.equals(s)) {
                localizouO = true;
            }

        }

        if (localizouO == true) {
            return "O";
        }

        boolean localizouU = false;

        List<String> listU = new ArrayList<>();
        listU.add("Ù");
        listU.add("Ú");
        listU.add("Û");
        listU.add("Ũ");

        for (String u : listU) {

            if (u.equals(s)) {
                localizouU = true;
            }

        }

        if (localizouU == true) {
            return "U";
        }

        boolean localizouC = false;

        List<String> listC = new ArrayList<>();
        listC.add("Ç");

        for (String c : listC) {

            if (c.equals(s)) {
                localizouC = true;
            }

        }

        if (localizouC == true) {
            return "C";
        }

        // Any other input gives an empty string, so the character would be dropped from the
        // normalized text.
        return "";

    }

    /**
     * Sends the same address extras as the back button, plus the chosen city under
     * "cidade_actual", and finishes so that returning from the form does not reopen the picker.
     */
    private void onClickCidade (CidadeLocal model){

        Intent iActivity = new Intent(ActivitySearchCidade.this, ActivityNovoEndereco.class);

        if (cep != null) {
            iActivity.putExtra("cep_actual", cep);
        }

        if (ufModel != null) {
            iActivity.putExtra("estado_actual", ufModel);
        }

        if (bairro != null) {
            iActivity.putExtra("bairro_actual", bairro);
        }

        if (endereco != null) {
            iActivity.putExtra("endereco_actual", endereco);
        }

        if (numero != null) {
            iActivity.putExtra("numero_actual", numero);
        }

        if (complemento != null) {
            iActivity.putExtra("complemento_actual", complemento);
        }

        iActivity.putExtra("cidade_actual", model);

        startActivity(iActivity);
        finish();
    }
}
