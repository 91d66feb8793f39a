/*
 * Checks the place's heart icon against the server. Favoriting selects the heart and adds the
 * place id to the user's fav_places. Unfavoriting asks for confirmation, then clears both.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavoritePlaceTest extends AppTestBase {

    @Test
    public void thePlaceIsFavoritedAndUnfavoritedFromItsHeart() {
        final Activity main = launchLoggedIn();
        idleUntil(() -> texts(main).contains("Brigadeiros, bolos e tortas"));
        final View heart = main.findViewById(R.id.icone_fav);
        assertTrue(heart.isShown() && !heart.isSelected());

        heart.performClick();
        idleUntil(heart::isSelected);
        assertTrue(favoritePlaces().contains("5c0f1a2b3d4e5f6071829304"));

        // Removal goes through a confirmation dialog, and only its positive button clears the
        // heart.
        heart.performClick();
        ((MaterialDialog) dialog("Deseja remover este favorito?")).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> !heart.isSelected());
        assertFalse(favoritePlaces().contains("5c0f1a2b3d4e5f6071829304"));
    }

    private String favoritePlaces() {
        // Reads the user's record with the id and token the app holds. fav_places is returned as
        // raw JSON text, so contains matches the quoted id string.
        return call("GET", "/api/readuser?user_id=" + app().getUser_2().get_id(), null, app().getUser_2().getToken())
                .getAsJsonObject("data").get("fav_places").toString();
    }
}
