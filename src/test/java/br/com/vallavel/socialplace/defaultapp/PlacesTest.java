/*
 * UI tests for the places list in the default build: tutorial paging, nearest-first order, a new
 * location fix, name search, the filter screen, tag chips and choosing where to search. Most tests
 * open the list with openPlaces on a name known to appear, then assert on the concatenated text
 * that texts(main) returns. Screens started for a result are caught with startForResult and
 * answered with returnResult, so the list screen receives their result as if they had returned
 * normally.
 */
package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityFiltro;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.TutorialActivity;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.MenuTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1-B5 and the tutorial (default build). */
public class PlacesTest extends MenuTestBase {

    /**
     * Checks each adjacent pair of names by the index of its first occurrence in shown. A missing
     * earlier name gives -1 and passes, and a missing later name fails. For example, in "A B C"
     * with names A and C, the check is 0 < 4.
     */
    private static void assertOrder(String shown, String... names) {
        for (int i = 1; i < names.length; i++)
            assertTrue(names[i - 1] + " before " + names[i] + "\n" + shown, shown.indexOf(names[i - 1]) < shown.indexOf(names[i]));
    }

    @Test
    public void tutorialPagesForwardAndBackThenEndsOnThePlaces() {
        Activity tutorial = launch();
        android.support.v4.view.ViewPager pager = tutorial.findViewById(R.id.vpPager);
        tutorial.findViewById(R.id.btn_proximo).performClick();
        tutorial.findViewById(R.id.btn_proximo).performClick();
        // Two taps on next from page 0 reach page 2, and one tap back returns to page 1.
        assertEquals(2, pager.getCurrentItem());
        tutorial.findViewById(R.id.btn_anterior).performClick();
        assertEquals(1, pager.getCurrentItem());
        tutorial.findViewById(R.id.btn_proximo).performClick();
        // From page 1, the first next reaches page 2; the second, on that page, ends the tutorial
        // instead of paging.
        tutorial.findViewById(R.id.btn_proximo).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(follow() instanceof ActivityMain);
        // Ending the tutorial clears the first-time flag, so the next launch skips the tutorial.
        assertFalse(app().isUserFirstTime());
    }

    @Test
    public void placesNearMeComeNearestFirstAndOpenTheirMenu() {
        final Activity main = openPlaces("Padaria Pinheiros");
        // Closest to farthest from the device fix; the Campinas place is expected to be out of
        // range.
        assertOrder(texts(main), "Burger da Consolação", "Verde Vida Saudável", "Sushi Paulista", "Padaria Pinheiros");
        assertFalse(texts(main).contains("Churrascaria Campinas"));

        tap(row(main, "G Doces").findViewById(R.id.container_dad_adapter_user));
        // Tapping a row opens that place's menu, here recognised by one of its categories.
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && texts(main).contains("Brigadeiros, bolos e tortas"));
    }

    @Test
    public void aNewFixListsThePlacesNearIt() {
        final Activity main = openPlaces("Padaria Pinheiros");
        advance(6000);
        // A fix near Churrascaria Campinas: the list is expected to reload around it, so the São
        // Paulo places drop out.
        setLocation(-22.8960, -47.0510);
        idleUntil(() -> texts(main).contains("Churrascaria Campinas"));
        assertFalse(texts(main).contains("Padaria Pinheiros"));
    }

    @Test
    public void searchByNameAndAnEmptyResultClearsBack() {
        final Activity main = openPlaces("Padaria Pinheiros");
        EditText search = main.findViewById(R.id.edt_pesquisa);
        type(search, "napoli");
        // Waits for a non-matching place to disappear, then checks that the matching one stayed.
        idleUntil(() -> !texts(main).contains("G Doces"));
        assertTrue(texts(main).contains("Cantina Bella Napoli"));

        type(search, "rodizio");
        // A term with no match shows the empty message with a "Limpar busca" action, which is
        // expected to restore the unfiltered list.
        idleUntil(() -> texts(main).contains("Nenhum estabelecimento encontrado para busca."));
        tap(find(main, "Limpar busca"));
        idleUntil(() -> texts(main).contains("Padaria Pinheiros") && texts(main).contains("G Doces"));
    }

    @Test
    public void filterScreenKeepsTheChosenKitchensInTheChosenOrder() {
        final Activity main = openPlaces("Padaria Pinheiros");
        tap(main.findViewById(R.id.ic_filtro));
        // Tapping ic_filtro started ActivityFiltro; startForResult hands back that activity so the
        // test can drive it.
        final ActivityFiltro filtro = startForResult(main, ActivityFiltro.class);
        idleUntil(() -> texts(filtro).contains("Japonesa"));
        tap(find(filtro, "Pizza"));
        tap(find(filtro, "Ordem alfabética"));
        tap(filtro.findViewById(R.id.btn_aplicar));
        idleUntil(filtro::isFinishing);
        returnResult(main, filtro);

        // Waits for the filtered list to replace the unfiltered one before asserting that the
        // matching places appear in alphabetical order and the unchosen kitchens are absent.
        idleUntil(() -> !texts(main).contains("Padaria Pinheiros"));
        String shown = texts(main);
        assertOrder(shown, "Cantina Bella Napoli", "G Doces");
        assertFalse(shown, shown.contains("Sushi Paulista") || shown.contains("Burger da Consolação"));
    }

    @Test
    public void aTagChipNarrowsThePlaces() {
        final Activity main = openPlaces("Padaria Pinheiros");
        // row finds the chip labelled Japonesa; tapping its container narrows the list to that
        // kitchen.
        tap(row(main, "Japonesa").findViewById(R.id.container));
        idleUntil(() -> !texts(main).contains("G Doces"));
        assertTrue(texts(main).contains("Sushi Paulista"));
    }

    @Test
    public void aSavedAddressOrMyLocationSetsWhereToSearch() {
        logIn();
        // Starting near Campinas makes the first list show the Campinas place, so the later
        // switches can be seen.
        setLocation(-22.8960, -47.0510);
        final Activity main = openPlaces("Churrascaria Campinas");

        tap(main.findViewById(R.id.layout_my_location));
        ActivityMeusEnderecos addresses = startForResult(main, ActivityMeusEnderecos.class);
        // Picking the saved Avenida Paulista address moves the search there, and the list then
        // shows São Paulo places instead of Campinas.
        tap(row(addresses, "Avenida Paulista").findViewById(R.id.container_user_address));
        idleUntil(addresses::isFinishing);
        returnResult(main, addresses);
        idleUntil(() -> texts(main).contains("G Doces"));
        assertFalse(texts(main).contains("Churrascaria Campinas"));

        tap(main.findViewById(R.id.layout_my_location));
        addresses = startForResult(main, ActivityMeusEnderecos.class);
        // The "use my location" option goes back to the device fix, so the Campinas list is
        // expected to return.
        tap(addresses.findViewById(R.id.ll_container_opcao_usar_localizacao));
        returnResult(main, addresses);
        idleUntil(() -> texts(main).contains("Churrascaria Campinas"));
        assertFalse(texts(main).contains("G Doces"));
    }
}
