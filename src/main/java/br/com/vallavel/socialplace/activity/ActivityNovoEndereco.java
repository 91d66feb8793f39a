/*
 * Screen for entering one new delivery address and saving it to the signed-in user's profile. The
 * fields can be filled in several ways: intent extras, pre-login defaults (a UF list and a default
 * city), a CEP lookup, a place autocomplete pick, or a device location fix. Shared fields
 * ufActual, cidadeActual, preLogin and mLocationUserAddress carry choices between those paths. The
 * state picker needs preLogin, the city screen needs ufActual, and the district lookup needs
 * cidadeActual. Saving appends the address to the global user's list and sends the whole list to
 * the server, then opens ActivityMeusEnderecos.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;
import br.com.vallavel.socialplace.models.user.AddressLocation;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.UfLocal;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.GeocodeUtil;
import br.com.vallavel.socialplace.utils.LocationTracker;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnLocationGivenCallback so that LocationTracker can hand a location fix to
 * onLocationGiven.
 */
public class ActivityNovoEndereco extends ActivityBase implements OnLocationGivenCallback {

    /**
     * onActivityResult compares against this code to pick out the autocomplete result, after first
     * forwarding every result to the location tracker.
     */
    private static final int REQUEST_AUTO_COMPLETE_ADDRESS = 345;
    EditText edtCep;
    EditText edtAddress;
    EditText edtNumero;
    EditText edtBairro;
    EditText edtCidade;
    EditText edtEstado;
    EditText edtComplemento;
    Button btnSalvar;
    View containerEndereco;
    View pbEndereco;
    View containerNpUf;
    Button btnNpUf;
    NumberPicker npUf;
    View containerUsarLocalizacao;
    View containerBuscarAutoCompletarEndereco;
    View btnVoltar;

    /**
     * Set in addAddress to the user's current addresses plus the new one; createCadastroModel
     * reads it, so it must be filled before the model is built.
     */
    private List<UserAddress> listUserAddress;
    /**
     * The mask watcher from Mask.insert; it is attached in setListeners only after the fields have
     * been prefilled.
     */
    TextWatcher textWatcherCep;
    /**
     * Flipped on every click of the state field to show or hide the UF picker container.
     */
    boolean openNpUf = false;
    /**
     * The chosen UF. The city field refuses to open the city screen while this is null, and its
     * sigla is compared with a new picker choice to decide whether the city must be cleared.
     */
    UfLocal ufActual = null;
    /**
     * The chosen city. Its id is sent to getDistricts, and the district field refuses to act while
     * this is null.
     */
    CidadeLocal cidadeActual = null;
    List<CidadeLocal> cidades = new ArrayList<>();
    /**
     * Stays null until the pre-login call succeeds; the picker's confirm button does nothing until
     * then, because picker indexes map into its UF list.
     */
    private PreLogin preLogin = null;
    /**
     * Turned off while code writes into the CEP field itself, so that setText does not start a CEP
     * lookup; each path that turns it off turns it back on afterwards.
     */
    private boolean shouldSearchUsingCEP = true;
    /**
     * Addresses reverse-geocoded around the last known position in onLocationGiven; only the first
     * is used.
     */
    private List<UserAddress> locationsNear;
    /**
     * Created disabled. Only the use-my-location button enables and connects it, and
     * onLocationGiven disables it again.
     */
    LocationTracker locationTracker;
    /**
     * The last address from a CEP lookup or autocomplete. addAddress copies its coordinates into
     * the saved address when both are non-zero.
     */
    UserAddress mLocationUserAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novo_endereco);
        // The tracker is built before the views are wired because onResume reads its enabled flag.
        locationTracker = new LocationTracker(ActivityNovoEndereco.this, false, true, this);
        // Disabled at once so that onResume does not connect and ask for location until the user
        // taps the location option.
        LocationTracker.setEnabled(locationTracker, false);
        // Keeps the keyboard closed when the screen opens, even though the CEP field may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Views must be looked up before setListeners, which reads and writes all of them.
        initViews();
        setListeners();
    }

    private void initViews() {
        edtCep = (EditText) findViewById(R.id.et_cep);
        // The mask pattern puts the dash after five digits; the returned watcher is attached
        // later, at the same point as the lookup watcher.
        textWatcherCep = Mask.insert("#####-###", edtCep);
        edtAddress = (EditText) findViewById(R.id.et_address);
        edtNumero = (EditText) findViewById(R.id.et_numero);
        edtBairro = (EditText) findViewById(R.id.et_bairro);
        edtCidade = (EditText) findViewById(R.id.et_cidade);
        edtEstado = (EditText) findViewById(R.id.et_uf);
        edtComplemento = (EditText) findViewById(R.id.et_complemento);
        btnSalvar = (Button) findViewById(R.id.btn_salvar);
        containerEndereco = findViewById(R.id.ll_container_endereco);
        pbEndereco = findViewById(R.id.pb_container_endereco);
        containerNpUf = findViewById(R.id.container_np_uf);
        btnNpUf = (Button) findViewById(R.id.btn_np_uf);
        npUf = (NumberPicker) findViewById(R.id.np_uf);
        containerUsarLocalizacao = findViewById(R.id.container_usar_minha_localizacao);
        containerBuscarAutoCompletarEndereco = findViewById(R.id.container_search_address);
        btnVoltar = findViewById(R.id.btn_voltar_sms);
    }

    private void setListeners() {
        // TYPE_NULL stops the keyboard on state, city and district, which are filled by the
        // picker, other screens or lookups; click listeners still fire.
        edtEstado.setInputType(InputType.TYPE_NULL);
        edtCidade.setInputType(InputType.TYPE_NULL);
        edtBairro.setInputType(InputType.TYPE_NULL);

        // Every field starts empty, and intent extras then fill the ones that were passed.
        edtCep.setText("");
        edtAddress.setText("");
        edtBairro.setText("");
        edtCidade.setText("");
        edtEstado.setText("");
        edtComplemento.setText("");
        edtNumero.setText("");

        // The CEP extra is set before the watchers are attached, so a prefilled CEP neither starts
        // a lookup nor passes through the mask watcher.
        if (getIntent().hasExtra("cep_actual")) {
            String cepActual = getIntent().getStringExtra("cep_actual");
            edtCep.setText(cepActual);
        }
        // The callback checks the intent extras rather than the field contents. Because the extra
        // handlers below also overwrite state and city, extras win over pre-login defaults
        // whichever runs first.
        UserService.prelogin(new UserService.OnPreLogin() {
            @Override
            public void onSucess(PreLogin preLogin) {
                Log.e("FAIL", "PRELOGIN: " + (preLogin != null ? preLogin.getRestaurant_data().get_id() : null));
                ActivityNovoEndereco.this.preLogin = preLogin;
                if (preLogin != null) {

                    // With no city extra, the default city comes from getRestaurant_data, and the
                    // city list is searched for the entry with the same id. With several matches,
                    // the last one wins; with none, cidadeActual keeps its prior value.
                    if (!getIntent().hasExtra("cidade_actual")) {
                        edtCidade.setText(preLogin.getRestaurant_data().getCidade_string());
                        for (CidadeLocal cidadeLocal : preLogin.getCidade_list()) {
                            if (cidadeLocal.get_id().equals(preLogin.getRestaurant_data().getCidade_id())) {
                                cidadeActual = cidadeLocal;
                            }
                        }
                    }
                    if (!getIntent().hasExtra("estado_actual")) {
                        edtEstado.setText(preLogin.getRestaurant_data().getUf_sigla_string());
                    }

                    // displayedValues is index-aligned with getUf_list, so picker value i later
                    // maps back to getUf_list().get(i) in the confirm handler.
                    if (preLogin.getUf_list() != null && !preLogin.getUf_list().isEmpty()) {
                        String[] displayedValues = new String[preLogin.getUf_list().size()];
                        // -1 marks "no UF with this sigla", which leaves the picker at its default
                        // and ufActual unchanged.
                        int indexActual = -1;
                        for (int i = 0; i < preLogin.getUf_list().size(); i++) {
                            displayedValues[i] = preLogin.getUf_list().get(i).getNome();
                        }
                        npUf.setMinValue(0);
                        npUf.setMaxValue(preLogin.getUf_list().size() - 1);
                        npUf.setDisplayedValues(displayedValues);
                        // The picker is preselected from the state field's sigla. Example: a list
                        // of three UFs whose second sigla equals the field text gives indexActual
                        // 1, so the picker shows index 1 and ufActual becomes that UF.
                        if ((edtEstado.getText().toString() != null && !edtEstado.getText().toString().isEmpty())) {
                            for (int i = 0; i < preLogin.getUf_list().size(); i++) {
                                if (preLogin.getUf_list().get(i).getSigla().equals(edtEstado.getText().toString())) {
                                    indexActual = i;
                                }
                            }
                            if (indexActual > -1) {
                                npUf.setValue(indexActual);
                                ufActual = preLogin.getUf_list().get(indexActual);
                            }
                        }
                        // On success, the loading view is hidden only when a non-empty UF list arrives.
                        pbEndereco.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // The loader is hidden on failure too; otherwise it would stay over the form.
                pbEndereco.setVisibility(View.GONE);
                // The default build has no pre-login and answers with a null error.
                if (error != null)
                    Toast.makeText(ActivityNovoEndereco.this, error, Toast.LENGTH_LONG).show();
            }
        });


        // The state extra is a serialized UfLocal. Setting ufActual here lets the city screen open
        // even before pre-login returns.
        if (getIntent().hasExtra("estado_actual")) {
            ufActual = (UfLocal) getIntent().getSerializableExtra("estado_actual");
            edtEstado.setText(ufActual.getSigla());
        }

        if (getIntent().hasExtra("bairro_actual")) {
            String bairroActual = getIntent().getStringExtra("bairro_actual");
            edtBairro.setText(bairroActual);
        }

        if (getIntent().hasExtra("endereco_actual")) {
            String endActual = getIntent().getStringExtra("endereco_actual");
            edtAddress.setText(endActual);
        }

        if (getIntent().hasExtra("numero_actual")) {
            String numeroActual = getIntent().getStringExtra("numero_actual");
            edtNumero.setText(numeroActual);
        }

        if (getIntent().hasExtra("complemento_actual")) {
            String cmpltActual = getIntent().getStringExtra("complemento_actual");
            edtComplemento.setText(cmpltActual);
        }


        // The city extra is a serialized CidadeLocal, so cidadeActual, and with it the district
        // lookup, is ready without a server call.
        if (getIntent().hasExtra("cidade_actual")) {
            cidadeActual = (CidadeLocal) getIntent().getSerializableExtra("cidade_actual");
            edtCidade.setText(cidadeActual.getNome());
        }

        // Both watchers are attached only after all the setText calls above. The mask watcher is
        // added first, so it runs before the lookup watcher on each change.
        edtCep.addTextChangedListener(textWatcherCep);
        edtCep.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The flag lets code-driven writes (autocomplete, location) fill the CEP field
                // without a server lookup that would overwrite their street and district.
                if (shouldSearchUsingCEP) {
                    // a masked CEP (#####-###) is complete at 9 characters
                    if (!TextUtils.isEmpty(editable.toString()) && editable.toString().length() >= 9) {
                        findEndereco();
                    }
                }
            }
        });

        edtEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain toggle. The picker is confirmed through btnNpUf, which hides the
                // container without resetting this flag.
                if (!openNpUf) {
                    containerNpUf.setVisibility(View.VISIBLE);
                    npUf.requestFocus();
                } else {
                    containerNpUf.setVisibility(View.GONE);
                }
                openNpUf = !openNpUf;
            }
        });

        btnNpUf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without preLogin there is no UF list to index with the picker value, so the
                // click is ignored.
                if (preLogin != null) {
                    int value = npUf.getValue();
                    UfLocal uf = preLogin.getUf_list().get(value);
                    // The city is cleared only when a UF was already chosen and the new sigla
                    // differs. Picking the same UF again, or a first UF, keeps the city. Example:
                    // ufActual with sigla X and a new pick with sigla Y empties the city field and
                    // nulls cidadeActual.
                    if (ufActual != null && !ufActual.getSigla().equals(uf.getSigla())) {
                        cidadeActual = null;
                        edtCidade.setText("");
                    }
                    ufActual = uf;
                    containerNpUf.setVisibility(View.GONE);
                    edtEstado.setText(uf.getSigla());
                }
            }
        });

        edtCidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city screen needs the UF. Every non-empty field is passed as a *_bundle
                // extra, and this screen finishes, so the form's values survive only through those
                // extras.
                if (ufActual != null) {
                    Intent intent = new Intent(ActivityNovoEndereco.this, ActivitySearchCidade.class);
                    intent.putExtra("estado_bundle", ufActual);
                    if (!edtCep.getText().toString().isEmpty()) {
                        intent.putExtra("cep_bundle", edtCep.getText().toString());
                    }
                    if (!edtBairro.getText().toString().isEmpty()) {
                        intent.putExtra("bairro_bundle", edtBairro.getText().toString());
                    }
                    if (!edtAddress.getText().toString().isEmpty()) {
                        intent.putExtra("endereco_bundle", edtAddress.getText().toString());
                    }
                    if (!edtNumero.getText().toString().isEmpty()) {
                        intent.putExtra("numero_bundle", edtNumero.getText().toString());
                    }
                    if (!edtComplemento.getText().toString().isEmpty()) {
                        intent.putExtra("complemento_bundle", edtComplemento.getText().toString());
                    }
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ActivityNovoEndereco.this, "Selecione um estado.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        edtBairro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The district screen opens only when the server returns at least one district for
                // the city id. An empty or null list shows a toast and keeps this screen.
                if (cidadeActual != null) {
                    UserService.getDistricts(cidadeActual.get_id(), new UserService.OnFindDistrict() {
                        @Override
                        public void onSucess(List<String> listBairros) {
                            if (listBairros != null && listBairros.size() > 0) {
                                Intent intent = new Intent(ActivityNovoEndereco.this, ActivitySearchDistrict.class);
                                if (ufActual != null) {
                                    intent.putExtra("estado_bundle", ufActual);
                                }
                                if (!edtCep.getText().toString().isEmpty()) {
                                    intent.putExtra("cep_bundle", edtCep.getText().toString());
                                }
                                if (!edtBairro.getText().toString().isEmpty()) {
                                    intent.putExtra("bairro_bundle", edtBairro.getText().toString());
                                }
                                if (!edtAddress.getText().toString().isEmpty()) {
                                    intent.putExtra("endereco_bundle", edtAddress.getText().toString());
                                }
                                if (!edtNumero.getText().toString().isEmpty()) {
                                    intent.putExtra("numero_bundle", edtNumero.getText().toString());
                                }
                                if (!edtComplemento.getText().toString().isEmpty()) {
                                    intent.putExtra("complemento_bundle", edtComplemento.getText().toString());
                                }
                                if(cidadeActual != null) {
                                    intent.putExtra("cidade_bundle", cidadeActual);
                                }
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(ActivityNovoEndereco.this, "Não possui bairro registrado entre em contato com o administrador.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Toast.makeText(ActivityNovoEndereco.this, "FAIL", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(ActivityNovoEndereco.this, "Selecione uma cidade.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // All validation and the server call happen in addAddress.
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress();
            }
        });

        // Fades the form container to full opacity over 400 ms, starting after 600 ms.
        containerEndereco.animate().alpha(1f).setDuration(400).setStartDelay(600).start();

        containerUsarLocalizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabling before connecting matters: onResume reconnects only enabled trackers,
                // and onLocationGiven disables and disconnects it once a fix arrives.
                LocationTracker.setEnabled(locationTracker, true);
                LocationTracker.connect(locationTracker);
            }
        });

        containerBuscarAutoCompletarEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    // Results are limited to country "BR". The two fixed points form a bounds
                    // rectangle that only biases the ranking and does not restrict results.
                    AutocompleteFilter.Builder b = new AutocompleteFilter.Builder();
                    b.setTypeFilter(2);
                    b.setCountry("BR");
                    AutocompleteFilter filter = b.build();
                    LatLng neBound = new LatLng(-23.297955, -51.337368);
                    LatLng swBound = new LatLng(-14.564989, -41.260214);
                    LatLngBounds bounds = new LatLngBounds(neBound, swBound);
                    Intent i = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(filter)
                            .setBoundsBias(bounds).build(ActivityNovoEndereco.this);
                    // The picked place comes back to onActivityResult under
                    // REQUEST_AUTO_COMPLETE_ADDRESS.
                    startActivityForResult(i, REQUEST_AUTO_COMPLETE_ADDRESS);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(ActivityNovoEndereco.this, "Não foi possível abrir a busca de endereço.", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog appears only when address, district, CEP, city and state
                // are all filled; a partly filled form returns without asking. Both paths open
                // ActivityMeusEnderecos and finish.
                if (validateFieldsAddressVoltar()) {
                    new MaterialDialog.Builder(ActivityNovoEndereco.this)
                            .content("Ao voltar as alterações serão perdidas. Deseja voltar sem salvar?")
                            .positiveText("Sim")
                            .negativeText("Não")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent = new Intent(ActivityNovoEndereco.this, ActivityMeusEnderecos.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                } else {
                    Intent intent = new Intent(ActivityNovoEndereco.this, ActivityMeusEnderecos.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    /**
     * The first failing check wins: its toast shows, the field gets focus, and the rest are not
     * checked. Complement is required here. CEP is optional, but if present it must be a full
     * masked value of 9 characters; "12345-6" (length 7) fails, while an empty CEP passes.
     */
    private boolean validateFieldsAddress() {
        if (TextUtils.isEmpty(edtAddress.getText().toString())) {
            showFieldInvalid(edtAddress, "Por favor preencha o endereço.");
            return false;

        }
        if (TextUtils.isEmpty(edtBairro.getText().toString())) {
            showFieldInvalid(edtBairro, "Por favor, preencha o bairro");
            return false;

        }
        if (TextUtils.isEmpty(edtCidade.getText().toString())) {
            showFieldInvalid(edtCidade, "Por favor, preencha a cidade");
            return false;

        }
        if (TextUtils.isEmpty(edtEstado.getText().toString())) {
            showFieldInvalid(edtEstado, "Por favor, preencha o estado (UF)");
            return false;

        }
        if (TextUtils.isEmpty(edtNumero.getText().toString())) {
            showFieldInvalid(edtNumero, "Por favor, preencha o número do endereço.");
            return false;

        }
        if (TextUtils.isEmpty(edtComplemento.getText().toString())) {
            showFieldInvalid(edtComplemento, "Por favor, escreva um complemento ou ponto de referência.");
            return false;
        }

        if ((edtCep.getText().toString().length() < 9) && edtCep.getText().toString().length() > 0) {
            showFieldInvalid(edtCep, "CEP inválido.");
            return false;
        }

        return true;
    }

    /**
     * The keyboard is shown one second after focus, posted on a Handler bound to the UI thread's
     * looper where this is called. If it were raised at once, the toast and focus change could get
     * in the way.
     */
    private void showFieldInvalid(final EditText field, String msg) {
        Toast.makeText(ActivityNovoEndereco.this, msg, Toast.LENGTH_LONG).show();
        field.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SocialUtils.showSoftKeyboard(ActivityNovoEndereco.this, field);
            }
        }, 1000);
    }

    /**
     * Starts from the address check, and each later empty field forces false. The result is true
     * only when address, district, CEP, city and state are all non-empty; number and complement
     * are not looked at.
     */
    private boolean validateFieldsAddressVoltar() {

        boolean result;
        result = !TextUtils.isEmpty(edtAddress.getText().toString());
        result = TextUtils.isEmpty(edtBairro.getText().toString()) ? false : result;
        result = TextUtils.isEmpty(edtCep.getText().toString()) ? false : result;
        result = TextUtils.isEmpty(edtCidade.getText().toString()) ? false : result;
        result = TextUtils.isEmpty(edtEstado.getText().toString()) ? false : result;
        return result;
    }


    /**
     * The mask is stripped before sending. On success the progress dialog stays open through
     * openCidadeAtual, which closes it on each of its paths; a null address or an error closes it
     * here.
     */
    private void findEndereco() {
        showProgressDialog(true, "Buscando CEP...");
        UserService.findEndereco(Mask.unmask(edtCep.getText().toString()), new UserService.OnFindEndereco() {
            @Override
            public void onSucess(final UserAddress userAddress) {
                if (userAddress != null) {
                    // Kept so that addAddress can save this lookup's coordinates with the new
                    // address.
                    mLocationUserAddress = userAddress;
                    edtAddress.setText(userAddress.getAddress_street());
                    edtBairro.setText(userAddress.getAddress_district());
                    edtEstado.setText(userAddress.getAddress_state());
                    // The state sigla from the lookup is mapped to a UfLocal so that
                    // openCidadeAtual can fetch that UF's cities. With no match, ufActual keeps
                    // its earlier value.
                    if (preLogin != null && preLogin.getUf_list() != null && !preLogin.getUf_list().isEmpty()) {
                        UfLocal ufLocal = null;
                        for (UfLocal uf : preLogin.getUf_list()) {
                            if (uf.getSigla().equals(userAddress.getAddress_state())) {
                                ufLocal = uf;
                            }
                        }
                        if (ufLocal != null) {
                            ufActual = ufLocal;
                        }
                    }
                    openCidadeAtual(userAddress);
                } else {
                    showProgressDialog(false, null);
                }
            }

            @Override
            public void onError(String error) {
                showProgressDialog(false, null);
                Toast.makeText(ActivityNovoEndereco.this, error, Toast.LENGTH_LONG).show();
                // Clearing the CEP fires the watchers, but an empty text is under 9 characters, so
                // no new lookup starts.
                edtCep.setText("");
            }
        });
    }

    /**
     * Without a UF, only city and complement text are filled and cidadeActual is left as it was.
     * With a UF, its cities are fetched and matched by exact name equality. City and complement
     * text are filled whether or not a match is found, and on error as well.
     */
    private void openCidadeAtual(final UserAddress userAddress) {
        if (this.ufActual == null) {
            edtCidade.setText(userAddress.getAddress_city());
            edtComplemento.setText(userAddress.getAddress_cmplt());
            showProgressDialog(false, null);
            return;
        }
        UserService.getCidades(this.ufActual.get_id(), new UserService.OnFindCidade() {
            @Override
            public void onSucess(List<CidadeLocal> listCidades) {
                for (CidadeLocal cidadeLocal : listCidades) {
                    if (cidadeLocal.getNome().equals(userAddress.getAddress_city())) {
                        cidadeActual = cidadeLocal;
                    }
                }
                edtCidade.setText(userAddress.getAddress_city());
                edtComplemento.setText(userAddress.getAddress_cmplt());
                showProgressDialog(false, null);
            }

            @Override
            public void onError(String error) {
                edtCidade.setText(userAddress.getAddress_city());
                edtComplemento.setText(userAddress.getAddress_cmplt());
                showProgressDialog(false, null);
            }
        });
    }

    private void addAddress() {
        // A failed validation has already shown its toast, so nothing is sent.
        if (validateFieldsAddress()) {
            Log.e("FAIL", "VALIDATE");
            listUserAddress = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if (listUserAddress == null) {
                listUserAddress = new ArrayList<>();
            }
            // Each existing address loses its default flag, and the new one is marked default
            // below, so exactly one entry is default in the list that is sent.
            for (UserAddress userAddress : listUserAddress) {
                userAddress.setAddress_default(false);
            }
            final UserAddress userAddress = new UserAddress();
            // The address and street fields of the saved entry both come from the same input.
            userAddress.setAddress(edtAddress.getText().toString());

            userAddress.setAddress_number(edtNumero.getText().toString());
            userAddress.setAddress_street(edtAddress.getText().toString());
            userAddress.setAddress_district(edtBairro.getText().toString());
            userAddress.setAddress_cep(edtCep.getText().toString());
            userAddress.setAddress_city(edtCidade.getText().toString());
            userAddress.setAddress_state(edtEstado.getText().toString());
            userAddress.setAddress_cmplt(edtComplemento.getText().toString());
            userAddress.setAddress_default(true);
            // Coordinates are copied only when both are non-zero; otherwise 0,0 is stored.
            // Example: a lookup with lat -23.5 and lng 0 is saved as 0,0.
            AddressLocation location = new AddressLocation();
            if (mLocationUserAddress != null && mLocationUserAddress.getAddress_location() != null && mLocationUserAddress.getAddress_location().getLat() != 0 && mLocationUserAddress.getAddress_location().getLng() != 0) {
                location.setLat(mLocationUserAddress.getAddress_location().getLat());
                location.setLng(mLocationUserAddress.getAddress_location().getLng());
            } else {
                location.setLat(0);
                location.setLng(0);
            }
            userAddress.setAddress_location(location);
            listUserAddress.add(userAddress);
            showProgressDialog(true, "Cadastrando endereço...");
            // The server receives the full address list built above, not only the new entry.
            WebServiceInterface.putEditUser(this, createCadastroModel(), new WebServiceInterface.OnPutEditUser() {
                @Override
                public void onError(String error) {
                    showProgressDialog(false, null);
                    showDialogErro(error);
                }

                @Override
                public void onSuccess(User user) {
                    showProgressDialog(false, null);
                    // The global user is replaced with the server's copy before AddressUtil reads
                    // the last added address from it.
                    SocialPlaceApp.getGlobalContext().updateUser(user);
                    UserAddress newUserAddress = AddressUtil.updateUserAddressListBdAndReturnLastAddressAdded(user);
                    // Analytics gets the city from the server's copy when it has one. Otherwise
                    // the local city is trimmed, lowercased and stripped of spaces, so " Sao Paulo
                    // " becomes "saopaulo". Failures there are only sent to Crashlytics.
                    if (newUserAddress != null && newUserAddress.getAddress_city() != null && !newUserAddress.getAddress_city().isEmpty()) {
                        FirebaseAnalytics.getInstance(ActivityNovoEndereco.this).setUserProperty("city", newUserAddress.getAddress_city());
                    } else if (userAddress != null && userAddress.getAddress_city() != null && !userAddress.getAddress_city().isEmpty()) {
                        try {
                            FirebaseAnalytics.getInstance(ActivityNovoEndereco.this).setUserProperty("city", userAddress.getAddress_city().trim().toLowerCase().replace(" ", ""));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                    // A null result from AddressUtil keeps the user on this screen with a toast.
                    // Only a returned address leads to the address list.
                    if (newUserAddress == null) {
                        Toast.makeText(ActivityNovoEndereco.this, "Falha ao atualizar os dados :(\nPor favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(ActivityNovoEndereco.this, ActivityMeusEnderecos.class);
                        startActivity(i);
                        finish();
                    }
                }
            });
        } else {
            Log.e("FAIL", "ASD");
        }
    }

    /**
     * Builds the profile update from the global user plus listUserAddress. The CPF is sent
     * unmasked and left out when the user has none.
     */
    private CadastroModel createCadastroModel() {
        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        CadastroModel model = new CadastroModel();
        model.setUsername(user.getUsername());
        model.setEmail(user.getEmail());
        model.setPhone(user.getPhone());
        if (user.getCpf() != null) {
            model.setCpf(Mask.unmask(user.getCpf()));
        }
        model.setAddress_list(listUserAddress);
        return model;
    }

    /**
     * System back always goes to the address list and finishes, with no confirmation, unlike the
     * on-screen back button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ActivityMeusEnderecos.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the tracker first, so location-settings and similar results reach
        // it whatever their code.
        LocationTracker.onActivityResult(locationTracker, requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTO_COMPLETE_ADDRESS) {
            if (resultCode == RESULT_OK) {
                showProgressDialog(true, "Carregando informações...");
                // The place is turned into a UserAddress. Null means the place could not be read.
                // Missing required fields lead to a reverse-geocode at the place's coordinates,
                // when it has some. A complete address fills the form directly.
                Place place = PlaceAutocomplete.getPlace(ActivityNovoEndereco.this, data);
                UserAddress userAddress = GeocodeUtil.getAddressDetails(place);
                if (userAddress == null) {
                    // The progress dialog opened above is closed at the end of this branch, after
                    // the dialog is shown.
                    SocialUtils.showOkDialog(ActivityNovoEndereco.this, R.string.endereco_incorreto, R.string.endereco_incorreto_descricao);
                } else if (!UserAddress.verificaCamposObrigatorios(userAddress)) {
                    if (userAddress.getAddress_location() == null) {
                        showProgressDialog(false, null);
                        new MaterialDialog.Builder(ActivityNovoEndereco.this)
                                .title("Ops...")
                                .content("Não foi possível carregar o endereço, por favor, digite o CEP ou use a localização.")
                                .positiveText("OK")
                                .autoDismiss(true)
                                .show();
                    } else {
                        // The reverse-geocoded address only fills gaps in the place's address, and
                        // the result must pass the required-field check before it reaches the
                        // form.
                        UserAddress userAddress1 = completeFields(GeocodeUtil.getUserAddressByLocation(this, userAddress.getAddress_location().getLat(), userAddress.getAddress_location().getLng()), userAddress);
                        if (UserAddress.verificaCamposObrigatorios(userAddress1)) {
                            setDataWithUserAddress(userAddress1);
                        } else {
                            new MaterialDialog.Builder(ActivityNovoEndereco.this)
                                    .title("Ops...")
                                    .content("Não foi possível carregar o endereço, por favor, digite o CEP ou use a localização.")
                                    .positiveText("OK")
                                    .autoDismiss(true)
                                    .show();
                        }
                    }
                } else {
                    setDataWithUserAddress(userAddress);
                }
                showProgressDialog(false, null);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i("SPLACE", status.getStatusMessage());
            }
        }
    }

    /**
     * Copies street, district, state and city from o only into fields that are null or empty in
     * userAddress, and never overwrites. CEP and complement are not touched. If either argument is
     * null, userAddress is returned unchanged.
     */
    private UserAddress completeFields(UserAddress o, UserAddress userAddress) {
        if (userAddress != null && o != null) {
            if (userAddress.getAddress_street() == null || userAddress.getAddress_street().isEmpty()) {
                if (o.getAddress_street() != null) userAddress.setAddress_street(o.getAddress_street());
            }
            if (userAddress.getAddress_district() == null || userAddress.getAddress_district().isEmpty()) {
                if (o.getAddress_district() != null) userAddress.setAddress_district(o.getAddress_district());
            }
            if (userAddress.getAddress_state() == null || userAddress.getAddress_state().isEmpty()) {
                if (o.getAddress_state() != null) userAddress.setAddress_state(o.getAddress_state());
            }
            if (userAddress.getAddress_city() == null || userAddress.getAddress_city().isEmpty()) {
                if (o.getAddress_city() != null) userAddress.setAddress_city(o.getAddress_city());
            }
        }
        return userAddress;
    }

    /**
     * Null address fields leave the form's text as it was, except CEP, which is cleared. Number
     * and complement are never changed here.
     */
    public void setDataWithUserAddress(UserAddress userAddress) {
        if(userAddress != null) {
            // Off for the whole update, so setting the CEP does not start a lookup; it is restored
            // at the end.
            shouldSearchUsingCEP = false;
            // Stored so that the place's coordinates are saved with the new address.
            mLocationUserAddress = userAddress;
            if (userAddress.getAddress_cep() != null) {
                edtCep.setText("");
                edtCep.setText(userAddress.getAddress_cep());
            } else {
                edtCep.setText("");
            }
            if (userAddress.getAddress_street() != null) {
                edtAddress.setText(userAddress.getAddress_street());
            }
            if (userAddress.getAddress_city() != null) {
                edtCidade.setText(userAddress.getAddress_city());
            }
            if (userAddress.getAddress_state() != null) {
                edtEstado.setText(userAddress.getAddress_state());
                // Same sigla-to-UfLocal mapping as after a CEP lookup; cidadeActual is not matched
                // here.
                if (preLogin != null && preLogin.getUf_list() != null && !preLogin.getUf_list().isEmpty()) {
                    UfLocal ufLocal = null;
                    for (UfLocal uf : preLogin.getUf_list()) {
                        if (uf.getSigla().equals(userAddress.getAddress_state())) {
                            ufLocal = uf;
                        }
                    }
                    if (ufLocal != null) {
                        ufActual = ufLocal;
                    }
                }
            }

            if (userAddress.getAddress_district() != null) {
                edtBairro.setText(userAddress.getAddress_district());
            }
            shouldSearchUsingCEP = true;
        }
    }

    @Override
    public void onLocationGiven(double lat, double lng) {
        // Stops tracking after a single fix, so later location updates don't overwrite the form.
        LocationTracker.setEnabled(locationTracker, false);
        LocationTracker.disconnect(locationTracker);

        Location location = new Location("");
        // A zero in either coordinate counts as no fix, and the stored last location is left
        // unchanged.
        if (lat != 0 && lng != 0) {
            location.setLatitude(lat);
            location.setLongitude(lng);
            SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(location);
        }
        // The open dialog is closed first, so only the "Buscando..." dialog is left.
        showProgressDialog(false, null);
        showProgressDialog(true, "Buscando...");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored last location is used first, and then the user's saved location.
                // Example: a stored last location with lat 0 falls back to
                // getUser_2().getLocation().
                LocationModel model = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
                if (model == null || model.getLng() == 0 || model.getLat() == 0) {
                    model = SocialPlaceApp.getGlobalContext().getUser_2().getLocation();
                }
                if (model != null && model.getLng() != 0 && model.getLat() != 0) {
                    double la = model.getLat();
                    double ln = model.getLng();
                    // Up to 10 nearby addresses are requested, and only the first is used.
                    locationsNear = GeocodeUtil.getUserAddressesByLocation(ActivityNovoEndereco.this, la, ln, 10);
                    if (locationsNear != null && !locationsNear.isEmpty()) {
                        UserAddress userAddress = locationsNear.get(0);
                        // The flag goes off only for a complete first result. For an incomplete
                        // one, writing a full 9-character CEP below starts a CEP lookup that can
                        // fill the rest.
                        if (UserAddress.verificaCamposObrigatorios(userAddress)) {
                            shouldSearchUsingCEP = false;
                        }
                        // All fields are cleared first, so number and complement end up empty and
                        // old values do not mix with the new address.
                        edtCep.setText("");
                        edtAddress.setText("");
                        edtBairro.setText("");
                        edtCidade.setText("");
                        edtEstado.setText("");
                        edtComplemento.setText("");
                        edtNumero.setText("");
                        if (userAddress != null) {
                            edtCep.setText(userAddress.getAddress_cep());
                            edtAddress.setText(userAddress.getAddress_street());
                            edtBairro.setText(userAddress.getAddress_district());
                            edtCidade.setText(userAddress.getAddress_city());
                            edtEstado.setText(userAddress.getAddress_state());
                            // Maps the result's state sigla to a UfLocal from the pre-login list,
                            // leaving ufActual unchanged when there is no match.
                            if (preLogin != null && preLogin.getUf_list() != null && !preLogin.getUf_list().isEmpty()) {
                                UfLocal ufLocal = null;
                                for (UfLocal uf : preLogin.getUf_list()) {
                                    if (uf.getSigla().equals(userAddress.getAddress_state())) {
                                        ufLocal = uf;
                                    }
                                }
                                if (ufLocal != null) {
                                    ufActual = ufLocal;
                                }
                            }
                        }
                        shouldSearchUsingCEP = true;
                    }
                } else {
                    // Shown when neither the last fix nor the user's saved location has two
                    // non-zero coordinates.
                    showDialogErro("Não conseguimos buscar por localização. Verifique o GPS. Você também pode digitar o CEP ou pesquisar o endereço.");
                }
                // Closes the dialog on every path of the delayed task.
                showProgressDialog(false, null);
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting on stop is matched by onResume, which reconnects only while the tracker is
        // enabled, that is, after the user asked for location and before a fix arrived.
        LocationTracker.disconnect(locationTracker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationTracker.isEnabled()) LocationTracker.connect(locationTracker);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the tracker so it can go on connecting once location access is
        // granted.
        LocationTracker.onRequestResult(locationTracker, requestCode, permissions, grantResults);
    }
}
