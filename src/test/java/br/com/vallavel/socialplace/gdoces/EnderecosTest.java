/*
 * Exercises the address list and the new address form, checking both the screens and what the
 * server saved. Tests log in, open the profile and its address list, and follow each started
 * activity. The form is filled from a CEP lookup, from a place search result, or by picking state,
 * city and district from search lists. send calls the API directly with the stored token, so
 * savedAddresses reads address_list as the server holds it. token must therefore be set before any
 * send.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address screens; the UF list they need comes from the prelogin data of a single-restaurant build. */
public class EnderecosTest extends AppTestBase {

    /**
     * Auth token of the logged-in user. It is set by profile, or directly by a test, before any
     * send.
     */
    private String token;

    /** A request with the user's token, as the app sends it. */
    private JsonObject send(String method, String path, String json) throws Exception {
        // server is the base address from the test base, and the path is appended as is.
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("x-auth-token", token);
        // Output is enabled and a body written only when JSON is given, so GET requests go out
        // with no body.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Parses the whole response as one JSON object. An error status makes getInputStream
        // throw, which fails the test.
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    private JsonArray savedAddresses() throws Exception {
        return send("GET", "/api/readuserinfo", null).getAsJsonObject("data").getAsJsonArray("address_list");
    }

    /** Maria's profile, logged in. */
    private Activity profile() {
        // Keeps the token so send acts as the same user the app shows. It waits until the profile
        // fragment has a view, because addresses reads a row from it.
        token = logIn().getToken();
        final Activity main = home();
        eu(main).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil && topFragment(main).getView() != null);
        return main;
    }

    /** Profile → "Endereços". */
    private ActivityMeusEnderecos addresses(Activity main) {
        topFragment(main).getView().findViewById(R.id.ll_meu_perfil_enderecos).performClick();
        return follow();
    }

    private static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Advances the clock 100 ms before returning, so pending adapter updates reach the
     * RecyclerView's children.
     */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        advance(100);
        return rv;
    }

    /** Taps the row of a search screen's list holding that text. */
    private static void pick(final Activity search, String text) {
        // First waits until the list shows the text anywhere. It then clicks the first row whose
        // whole text equals it; if no row matches exactly, nothing is clicked.
        idleUntil(() -> texts(list(search, R.id.rv_fragment_date)).contains(text));
        RecyclerView rv = list(search, R.id.rv_fragment_date);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).equals(text)) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void addsAnAddressFromItsCep() throws Exception {
        ActivityMeusEnderecos enderecos = addresses(profile());
        enderecos.findViewById(R.id.btn_novo_endereco).performClick();
        final ActivityNovoEndereco novo = follow();
        // An 8-digit CEP starts the lookup. The wait covers city and street, and the district and
        // state filled by the same lookup are checked after it.
        type(novo, R.id.et_cep, "01305000");
        idleUntil(() -> field(novo, R.id.et_cidade).equals("São Paulo") && field(novo, R.id.et_address).equals("Rua Augusta"));
        assertEquals("Consolação", field(novo, R.id.et_bairro));
        assertEquals("SP", field(novo, R.id.et_uf));
        type(novo, R.id.et_numero, "500");
        type(novo, R.id.et_complemento, "Casa 2");
        novo.findViewById(R.id.btn_salvar).performClick();
        // Saving finishes the form and returns to the list. The list shows the full formatted
        // address with the CEP hyphenated.
        idleUntil(novo::isFinishing);
        final ActivityMeusEnderecos lista = follow();
        idleUntil(() -> texts(list(lista, R.id.rv_meus_enderecos)).contains("Rua Augusta 500 - Consolação, São Paulo - SP, Casa 2 - 01305-000"));
        JsonArray saved = savedAddresses();
        // The server now holds two addresses, the account's existing one and the new one. The new
        // one, at index 1, became the default.
        assertEquals(2, saved.size());
        assertTrue(saved.get(1).getAsJsonObject().get("address_default").getAsBoolean());
    }

    @Test
    public void fillsTheFormFromAnAddressSearch() {
        ActivityMeusEnderecos enderecos = addresses(profile());
        enderecos.findViewById(R.id.btn_novo_endereco).performClick();
        final ActivityNovoEndereco novo = follow();
        novo.findViewById(R.id.container_search_address).performClick();
        // The place search is captured as started for a result and answered with a single address
        // string. The form splits it into street, district, city, state and CEP, keeping neither
        // the number nor the country.
        Intent search = shadowOf(novo).getNextStartedActivityForResult().intent;
        shadowOf(novo).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, "Rua Augusta, 500 - Consolação, São Paulo - SP, 01305-000, Brasil"));
        assertEquals("Rua Augusta", field(novo, R.id.et_address));
        assertEquals("Consolação", field(novo, R.id.et_bairro));
        assertEquals("São Paulo", field(novo, R.id.et_cidade));
        assertEquals("SP", field(novo, R.id.et_uf));
        assertEquals("01305-000", field(novo, R.id.et_cep));
    }

    @Test
    public void picksTheStateCityAndDistrict() throws Exception {
        ActivityMeusEnderecos enderecos = addresses(profile());
        enderecos.findViewById(R.id.btn_novo_endereco).performClick();
        final ActivityNovoEndereco novo = follow();
        // The state picker's values are loaded asynchronously, so the test waits for them before
        // tapping the field.
        idleUntil(() -> ((NumberPicker) novo.findViewById(R.id.np_uf)).getDisplayedValues() != null);
        novo.findViewById(R.id.et_uf).performClick();
        NumberPicker uf = novo.findViewById(R.id.np_uf);
        // The picker value is set to the index of the state's display name. The confirm button
        // then writes its two-letter code into the field.
        uf.setValue(java.util.Arrays.asList(uf.getDisplayedValues()).indexOf("Minas Gerais"));
        novo.findViewById(R.id.btn_np_uf).performClick();
        assertEquals("MG", field(novo, R.id.et_uf));
        // Changing the state clears any city already entered.
        assertEquals("", field(novo, R.id.et_cidade));
        // The street is typed before the city search opens and checked after both searches return,
        // so it must survive both round trips.
        type(novo, R.id.et_address, "Rua Pernambuco");
        novo.findViewById(R.id.et_cidade).performClick();
        Activity cidades = follow();
        type(cidades, R.id.edt_search, "belo");
        pick(cidades, "Belo Horizonte");
        final ActivityNovoEndereco comCidade = follow();
        assertEquals("Belo Horizonte", field(comCidade, R.id.et_cidade));
        comCidade.findViewById(R.id.et_bairro).performClick();
        // The district search is started through the application, so the wait watches the app's
        // started activities rather than the form's.
        idleUntil(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Activity bairros = follow();
        type(bairros, R.id.edt_search, "sava");
        pick(bairros, "Savassi");
        final ActivityNovoEndereco completo = follow();
        assertEquals("Rua Pernambuco", field(completo, R.id.et_address));
        type(completo, R.id.et_numero, "1000");
        type(completo, R.id.et_complemento, "Loja 1");
        completo.findViewById(R.id.btn_salvar).performClick();
        idleUntil(completo::isFinishing);
        // The added address is the second in the server's list. Its district, city and state come
        // from the pick screens.
        JsonObject added = savedAddresses().get(1).getAsJsonObject();
        assertEquals("Savassi", added.get("address_district").getAsString());
        assertEquals("Belo Horizonte", added.get("address_city").getAsString());
        assertEquals("MG", added.get("address_state").getAsString());
    }

    @Test
    public void choosesTheDefaultAddressAndDeletesOne() throws Exception {
        token = logIn().getToken();
        // Seeds a second address through the API before the app opens, so the list starts with two
        // rows.
        send("POST", "/api/updateuser", "{\"address_list\":[{\"address_street\":\"Rua Augusta\",\"address_number\":\"500\","
                + "\"address_district\":\"Consolação\",\"address_city\":\"São Paulo\",\"address_state\":\"SP\",\"address_cep\":\"01305-000\",\"address_cmplt\":\"Casa 2\"}]}");
        Activity main = profile();
        final ActivityMeusEnderecos lista = addresses(main);
        RecyclerView rv = list(lista, R.id.rv_meus_enderecos);
        assertEquals(2, rv.getChildCount());
        // Tapping a row's body makes that address the default and closes the list. The seeded
        // address at index 1 is then marked default on the server.
        rv.getChildAt(1).findViewById(R.id.container_user_address).performClick();
        idleUntil(lista::isFinishing);
        assertTrue(savedAddresses().get(1).getAsJsonObject().get("address_default").getAsBoolean());

        final ActivityMeusEnderecos again = addresses(main);
        // The delete icon asks for confirmation, naming the address. Confirming leaves one row on
        // screen and one address on the server.
        list(again, R.id.rv_meus_enderecos).getChildAt(0).findViewById(R.id.iv_user_address_delete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getView()).contains("Deseja excluir o endereço: Avenida Paulista 1578 - Bela Vista, São Paulo?"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> list(again, R.id.rv_meus_enderecos).getChildCount() == 1);
        assertTrue(texts(list(again, R.id.rv_meus_enderecos)).contains("Rua Augusta 500"));
        assertEquals(1, savedAddresses().size());
    }

    @Test
    public void checksTheAddressForm() {
        ActivityMeusEnderecos enderecos = addresses(profile());
        enderecos.findViewById(R.id.btn_novo_endereco).performClick();
        final ActivityNovoEndereco novo = follow();
        // An unknown CEP clears the field and shows a toast. Saving with no street is then refused
        // with its own toast.
        type(novo, R.id.et_cep, "99999999");
        idleUntil(() -> field(novo, R.id.et_cep).isEmpty());
        assertEquals("CEP não encontrado. Por favor, tente outro CEP ou busque por endereço.", ShadowToast.getTextOfLatestToast());
        novo.findViewById(R.id.btn_salvar).performClick();
        assertEquals("Por favor preencha o endereço.", ShadowToast.getTextOfLatestToast());
    }
}
