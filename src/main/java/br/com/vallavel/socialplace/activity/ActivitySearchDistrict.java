/*
 * Lets the user pick a district (bairro) of a city for an address form, filtering the city's
 * districts by the typed text while ignoring case and common Portuguese accents. onCreate reads
 * the address fields passed in by the calling screen, wires the views and loads the full list.
 * Each text change calls listDistrict, which asks UserService for the city's districts and
 * rebuilds the adapter with the matches. Choosing a district or pressing back both start
 * ActivityNovoEndereco with the address fields as extras and finish this screen.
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
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterDistrict;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.UfLocal;
import br.com.vallavel.socialplace.services.api.UserService;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchDistrict extends ActivityBase {
    /**
     * Filtered districts shown by the adapter; listDistrict replaces it with a new list on each
     * successful response before filling it.
     */
    List<String> districtList = new ArrayList<>();

    EditText edtSearch;

    /**
     * Selected city; listDistrict queries by its id, and while it is null no list is loaded and
     * typing has no effect.
     */
    CidadeLocal cidadeModel;
    PreLogin preLogin;
    RecyclerView rvDate;
    ImageButton imgVoltar;
    LinearLayoutManager mRvLayoutManager;
    UfLocal ufModel;

    /**
     * Address fields received from the form; each stays null when its extra is absent and is then
     * left out of the intent sent back.
     */
    String cep;
    String endereco;
    String complemento;
    String numero;
    String bairro;

    ProgressBar pbContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_district);

        // Each extra is optional; a missing one leaves its field null so that the navigation code
        // can skip it.
        if(getIntent().hasExtra("cep_bundle"))
            cep = getIntent().getStringExtra("cep_bundle");
        else
            cep = null;

        if(getIntent().hasExtra("estado_bundle"))
            ufModel = (UfLocal) getIntent().getSerializableExtra("estado_bundle");
        else
            ufModel= null;


        if(getIntent().hasExtra("cidade_bundle"))
            cidadeModel = (CidadeLocal) getIntent().getSerializableExtra("cidade_bundle");
        else
            cidadeModel= null;

        if(getIntent().hasExtra("bairro_bundle"))
            bairro = getIntent().getStringExtra("bairro_bundle");
        else
            bairro= null;

        if(getIntent().hasExtra("endereco_bundle"))
            endereco = getIntent().getStringExtra("endereco_bundle");
        else
            endereco= null;

        if(getIntent().hasExtra("numero_bundle"))
            numero = getIntent().getStringExtra("numero_bundle");
        else
            numero= null;

        if(getIntent().hasExtra("complemento_bundle"))
            complemento = getIntent().getStringExtra("complemento_bundle");
        else
            complemento= null;



        pbContainer = (ProgressBar)findViewById(R.id.pb_container_endereco);
        imgVoltar = (ImageButton) findViewById(R.id.btn_voltar);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        rvDate = (RecyclerView) findViewById(R.id.rv_fragment_date);

        // Loads the full list once before any typing, since the text watcher only refreshes after
        // the text changes. Does nothing when no city was passed.
        listDistrict();

        // Back returns to the form with every non-null field received, including the original
        // bairro, so nothing done on this screen changes the address.
        imgVoltar.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent activity = new Intent(ActivitySearchDistrict.this, ActivityNovoEndereco.class);

                                             if(cep != null)
                                                 activity.putExtra("cep_actual", cep);
                                             if(ufModel != null)
                                                 activity.putExtra("estado_actual", ufModel);

                                             if(bairro != null)
                                                 activity.putExtra("bairro_actual", bairro);

                                             if(endereco != null)
                                                 activity.putExtra("endereco_actual", endereco);

                                             if(numero != null)
                                                 activity.putExtra("numero_actual", numero);

                                             if(complemento != null)
                                                 activity.putExtra("complemento_actual", complemento);

                                             if(cidadeModel != null)
                                                 activity.putExtra("cidade_actual", cidadeModel);

                                             ActivitySearchDistrict.this.startActivity(activity);
                                             ActivitySearchDistrict.this.finish();

                                         }
                                     });

        //basta inicializar o linear layout desta forma
        mRvLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false) {
            // Only calls to smoothScrollToPosition use this custom scroller; plain display and
            // manual scrolling of the list are unaffected.
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(ActivitySearchDistrict.this) {

                    private static final float SPEED = 40f;// Change this value

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel is SPEED divided by screen density, so scroll
                        // time stays similar across screens: at 480 dpi each pixel takes 40/480 ≈
                        // 0.083 ms, so 1200 px scroll in about 100 ms.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        // Ends with the target item's top aligned to the list's top, instead of
                        // scrolling only until the item becomes visible.
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        // Filtering is done in afterTextChanged, once the Editable holds the final text.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A cleared search field reloads the full list through the branch below.
                if(cidadeModel != null && edtSearch.getText().toString() !=null && !edtSearch.getText().toString().isEmpty()) {

                    // The progress bar is hidden again by either callback of listDistrict.
                    pbContainer.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(s.toString()) && s.toString().length() > 0){
                        listDistrict();

                    }
                } else if (cidadeModel != null) {
                    pbContainer.setVisibility(View.VISIBLE);
                    listDistrict();
                }
            }
        });
    }


    /**
     * Fetches all districts of the selected city and keeps those whose name contains the search
     * text, compared after uppercasing and replacing accented vowels and Ç with plain letters.
     * Filtering happens in the success callback, and each response builds a new adapter that
     * replaces the previous one. An empty search field keeps every district.
     */
    private void listDistrict(){
        if(cidadeModel != null) {
            UserService.getDistricts(cidadeModel.get_id(), new UserService.OnFindDistrict() {
                @Override
                public void onSucess(List<String> list) {

                    // A null response is treated as an empty list, which empties the shown list.
                    if (list == null) list = new ArrayList<>();
                    districtList = new ArrayList<>();

                    // Accented letters to be replaced; built once per response and reused for
                    // every district.
                    List<String> listCaract = listCaracteres();
                    List<String> results=list;
                    // Read when the response arrives, so the filter uses the text in the field at
                    // that moment even if it changed after the request was sent.
                    String teste = edtSearch.getText().toString();

                    for (String district: results){

                        String acentoNovaStringDis="";

                        // Normalises the district name character by character: each character is
                        // uppercased only for the lookup; a listed accented letter is replaced by
                        // its plain letter from converter, and all others are kept as written. For
                        // "São" this gives "SAo", which becomes "SAO" after the final uppercasing.
                        for(int i = 0; i < district.length(); i++) {
                            boolean temAcento = false;
                            String ch = "" + district.charAt(i);
                            ch = ch.toUpperCase();
                            for (String caractere : listCaract) {
                                if (caractere.equals(ch)) {
                                    temAcento = true;
                                }
                            }

                            if (!temAcento) {
                                acentoNovaStringDis += district.charAt(i);
                            } else {
                                String conv = converter(ch);
                                conv = conv.toUpperCase();
                                acentoNovaStringDis += conv;
                            }
                        }

                        String acentoNovaStringSearch="";

                        // Same normalisation for the search text, so typing "sao", "SÃO" or "são"
                        // each gives "SAO".
                        for(int i = 0; i < teste.length(); i++) {
                            boolean temAcento = false;
                            String ch = "" + teste.charAt(i);
                            ch = ch.toUpperCase();
                            for (String caractere : listCaract) {
                                if (caractere.equals(ch)) {
                                    temAcento = true;
                                }
                            }

                            if (!temAcento) {
                                acentoNovaStringSearch += teste.charAt(i);
                            } else {
                                String conv = converter(ch);
                                conv = conv.toUpperCase();
                                acentoNovaStringSearch += conv;
                            }
                        }

                        acentoNovaStringDis = acentoNovaStringDis.toUpperCase();
                        acentoNovaStringSearch = acentoNovaStringSearch.toUpperCase();

                        // Matching is by containment, not prefix. District "São João" becomes "SAO
                        // JOAO" and search "joa" becomes "JOA", so indexOf returns 4 and the
                        // district is kept. A search of "JOX" returns -1 and the district is
                        // dropped.
                        int index = acentoNovaStringDis.indexOf(acentoNovaStringSearch);

                        // A non-empty search keeps only matches; an empty one keeps every
                        // district.
                        if (teste!=null && !teste.isEmpty() && index>-1)
                            districtList.add(district);
                        else if (teste.isEmpty() || teste == null)
                            districtList.add(district);
                    }

                    // A tap on a row passes that district's name to onClickDistrict.
                    ListAdapterDistrict adapter = new ListAdapterDistrict(ActivitySearchDistrict.this, districtList, new ListAdapterDistrict.Callback() {
                        @Override
                        public void onClickDistrict(String model) {
                            ActivitySearchDistrict.this.onClickDistrict(model);

                        }
                    });

                    rvDate.setAdapter(adapter);
                    // The same layout manager instance is set again on each response.
                    rvDate.setLayoutManager(mRvLayoutManager);

                    pbContainer.setVisibility(View.GONE);

                }

                // Errors hide the progress bar and show the message received.
                @Override
                public void onError(String erro) {
                    pbContainer.setVisibility(View.GONE);
                    Toast.makeText(ActivitySearchDistrict.this, erro, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Sends the chosen district back to the form as bairro_actual in place of the received bairro,
     * together with the other non-null fields, then closes this screen.
     */
    private void onClickDistrict(String model){
        Intent activity = new Intent(ActivitySearchDistrict.this, ActivityNovoEndereco.class);

        if(cep != null)
            activity.putExtra("cep_actual", cep);
        if(ufModel != null)
            activity.putExtra("estado_actual", ufModel);

        if(endereco != null)
            activity.putExtra("endereco_actual", endereco);

        if(numero != null)
            activity.putExtra("numero_actual", numero);

        if(complemento != null)
            activity.putExtra("complemento_actual", complemento);

        if(cidadeModel != null)
            activity.putExtra("cidade_actual", cidadeModel);

        activity.putExtra("bairro_actual", model);

        ActivitySearchDistrict.this.startActivity(activity);
        ActivitySearchDistrict.this.finish();

    }

    /**
     * Uppercase accented letters that the search replaces; each has a plain letter in converter.
     * Lowercase input also matches because callers uppercase each character before comparing.
     */
    private List<String> listCaracteres() {
        List<String> listCaracteres = new ArrayList<>();
        listCaracteres.add("À");
        listCaracteres.add("Á");
        listCaracteres.add("Â");
        listCaracteres.add("Ã");
        listCaracteres.add("È");
        listCaracteres.add("É");
        listCaracteres.add("Ê");
        listCaracteres.add("Ẽ");
        listCaracteres.add("Ì");
        listCaracteres.add("Í");
        listCaracteres.add("Î");
        listCaracteres.add("Ĩ");
        listCaracteres.add("Ò");
        listCaracteres.add("Ó");
        listCaracteres.add("Ô");
        listCaracteres.add("Õ");
        listCaracteres.add("Ù");
        listCaracteres.add("Ú");
        listCaracteres.add("Û");
        listCaracteres.add("Ũ");


        listCaracteres.add("Ç");

        return listCaracteres;
    }



    /**
     * Maps one uppercase accented letter to its base letter by checking the groups in order A, E,
     * I, O, U, C. For example, "Õ" returns "O" and "Ç" returns "C". A string in no group returns
     * an empty string, but callers only pass letters already found in listCaracteres.
     */
    private String converter(String stringAComparar){
        boolean temA = false;
        List<String> A = new ArrayList<>();
        A.add("À");
        A.add("Á");
        A.add("Â");
        A.add("Ã");
        for(String cA : A){
            if(cA.equals(stringAComparar)) {
                temA = true;
            }
        }
        if(temA){
            return "A";
        }

        boolean temE = false;
        List<String> E = new ArrayList<>();
        E.add("È");
        E.add("É");
        E.add("Ê");
        E.add("Ẽ");
        for(String cE : E){
            if(cE.equals(stringAComparar)) {
                temE = true;
            }
        }
        if(temE){
            return "E";
        }

        boolean temI = false;
        List<String> I = new ArrayList<>();
        I.add("Ì");
        I.add("Í");
        I.add("Î");
        I.add("Ĩ");
        for(String cI : I){
            if(cI.equals(stringAComparar)) {
                temI = true;
            }
        }
        if(temI){
            return "I";
        }

        boolean temO = false;
        List<String> O = new ArrayList<>();
        O.add("Ò");
        O.add("Ó");
        O.add("Ô");
        O.add("Õ");
        for(String cO : O){
            if(cO.equals(stringAComparar)) {
                temO = true;
            }
        }
        if(temO){
            return "O";
        }

        boolean temU = false;
        List<String> U = new ArrayList<>();
        U.add("Ù");
        U.add("Ú");
        U.add("Û");
        U.add("Ũ");
        for(String cU : U){
            if(cU.equals(stringAComparar)) {
                temU = true;
            }
        }
        if(temU){
            return "U";
        }

        boolean temC = false;
        List<String> C = new ArrayList<>();
        C.add("Ç");
        for(String cC : C){
            if(cC.equals(stringAComparar)) {
                temC = true;
            }
        }
        if(temC){
            return "C";
        }
        return "";

    }
}
