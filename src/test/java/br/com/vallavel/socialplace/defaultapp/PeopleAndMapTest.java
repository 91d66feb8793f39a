/*
 * Drives the default build through the people, map, chat and favourites screens by tapping views
 * and waiting on the top fragment's type and the shown text. Every test first starts from the
 * places list that appears after the tutorial is skipped. map() and chats() call logIn() before
 * placesList(), so the screens they reach run as a logged-in user. pins() collects marker titles
 * from any SupportMapFragment the activity holds. The favourites test adds João through
 * FavoriteService and waits for success before it opens the people screen, so the favourite
 * already exists when the list loads.
 */
package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.chat.FragmentMeusChats;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentListOfPeople;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentListOfPeopleNear;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentMapaPlaces;
import br.com.vallavel.socialplace.services.api.FavoriteService;

import static org.junit.Assert.assertFalse;

public class PeopleAndMapTest extends AppTestBase {

    /**
     * User id passed to FavoriteService.addUserFavorite; the favourites screen is then expected to
     * list this user as "João Silva".
     */
    static final String JOAO = "5d1a00000000000000000002";

    /** The places list after the tutorial, as a first start shows it. */
    Activity placesList() {
        // On a first start launch() yields the tutorial; tapping btn_pular skips it, and follow()
        // returns the activity that the skip starts.
        Activity tutorial = launch();
        tutorial.findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        // Waiting for both the fragment type and a known place name means the list has loaded, so
        // callers can tap its bar icons at once.
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPlaces && texts(main).contains("Cantina Bella Napoli"));
        return main;
    }

    /**
     * Returns the titles of every marker on the activity's support map fragments; the list stays
     * empty when no SupportMapFragment is attached.
     */
    static List<String> pins(Activity main) {
        final List<String> titles = new ArrayList<>();
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            // getMapAsync hands the map to a callback instead of returning it, so the titles are
            // added only when that callback runs.
            if (f instanceof SupportMapFragment) ((SupportMapFragment) f).getMapAsync(map -> {
                for (Marker m : map.getMarkers()) titles.add(m.getTitle());
            });
        }
        // Moves the clock so the pending map callbacks run before the list is returned; without
        // this step, callers would read an empty list.
        advance(10);
        return titles;
    }

    Activity map() {
        logIn();
        final Activity main = placesList();
        main.findViewById(R.id.iv_places_mapa).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMapaPlaces);
        return main;
    }

    @Test
    public void theMapFromThePlacesListPinsThePlacesNearMe() {
        final Activity main = map();
        // Each pins call builds a fresh list, so the condition re-reads the markers on every poll
        // until both places are pinned.
        idleUntil(() -> pins(main).contains("Cantina Bella Napoli") && pins(main).contains("Sushi Paulista"));
        assertFalse(pins(main).contains("Churrascaria Campinas"));
    }

    @Test
    public void peopleNearFromTheMapsBar() {
        final Activity main = map();
        // The people icon in the map's action bar switches to FragmentListOfPeopleNear.
        main.findViewById(R.id.iv_actionbar_mapa_locais_pessoas).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPeopleNear && texts(main).contains("João Silva"));
        // Ana's profile is hidden
        assertFalse(texts(main).contains("Ana Souza"));
    }

    Activity chats() {
        logIn();
        final Activity main = placesList();
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        main.findViewById(R.id.ll_meu_perfil_chat).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeusChats);
        return main;
    }

    @Test
    public void searchPeopleByNameFromTheChats() {
        final Activity main = chats();
        main.findViewById(R.id.iv_actionbar_cadastro_rightIcon).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPeople);
        ((EditText) main.findViewById(R.id.edt_pesquisa)).setText("joao");
        main.findViewById(R.id.btn_ok_pesquisa).performClick();
        idleUntil(() -> texts(main).contains("João Silva"));
    }

    @Test
    public void favouritePeopleFromThePeopleScreensHeart() {
        // A one-element array lets the anonymous callback set the flag. onError leaves it false,
        // so the wait below is never satisfied on a server error.
        final boolean[] done = new boolean[1];
        final Activity main = chats();
        FavoriteService.addUserFavorite(JOAO, new FavoriteService.OnFavoritar() {
            @Override
            public void onSucess() {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
            }
        });
        // Waits until the server has stored the favourite before navigating, so the favourites
        // screen loads a list that already contains João.
        idleUntil(() -> done[0]);
        main.findViewById(R.id.iv_actionbar_cadastro_rightIcon).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPeople);
        // The left icon of the people list's bar opens FavoritosFragment.
        main.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft).performClick();
        idleUntil(() -> topFragment(main) instanceof FavoritosFragment && texts(main).contains("João Silva"));
    }
}
