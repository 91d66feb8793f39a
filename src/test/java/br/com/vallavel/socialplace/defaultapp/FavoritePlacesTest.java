package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

import static org.junit.Assert.assertTrue;

/**
 * Runs the favourites screen end to end for a logged-in user. Two places are made favourites
 * straight on the server with the user's token, so the list has known content. Tapping one opens
 * its menu, and going back returns to the list. The two places are then removed one at a time
 * through the confirmation dialog until the empty-list message shows.
 */
public class FavoritePlacesTest extends AppTestBase {

    @Test
    public void myFavoritePlacesOpenAPlaceAndAreRemoved() {
        final Activity main = launchLoggedIn();
        String token = app().getUser_2().getToken();
        call("POST", "/api/addfavorite", "{\"restaurant_id\":\"5c0f1a2b3d4e5f6071829304\"}", token);
        call("POST", "/api/addfavorite", "{\"restaurant_id\":\"5c0f1a2b3d4e5f6071829311\"}", token);

        // The left icon of the action bar opens the favourites.
        main.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft).performClick();
        idleUntil(() -> topFragment(main) instanceof FavoritosFragment && texts(main).contains("Cantina Bella Napoli"));
        // Tapping the cell of one row opens that place's menu, recognised by its description.
        row((ListView) main.findViewById(R.id.list_favoritos), "G Doces").findViewById(R.id.container_cell_favoritos).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && texts(main).contains("Brigadeiros, bolos e tortas"));

        main.onBackPressed();
        idleUntil(() -> topFragment(main) instanceof FavoritosFragment && texts(main).contains("Cantina Bella Napoli"));
        // After the first removal the other place must still be listed; after the last, the empty
        // message appears.
        remove(main, "Cantina Bella Napoli");
        idleUntil(() -> !texts(main).contains("Cantina Bella Napoli"));
        assertTrue(texts(main).contains("G Doces"));
        remove(main, "G Doces");
        idleUntil(() -> texts(main).contains("Você ainda não possui\nestabelecimentos favoritos."));
    }

    /**
     * Taps the row's heart icon and confirms the removal dialog with its positive button.
     */
    private static void remove(Activity main, String place) {
        row((ListView) main.findViewById(R.id.list_favoritos), place).findViewById(R.id.btn_icon_fav).performClick();
        ((MaterialDialog) dialog("Deseja remover este favorito?")).getActionButton(DialogAction.POSITIVE).performClick();
    }
}
