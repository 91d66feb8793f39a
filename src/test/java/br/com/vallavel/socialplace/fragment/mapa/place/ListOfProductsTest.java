/*
 * Checks that a search with no match in a category offers a whole-menu search that keeps the typed
 * term. It first enters the category's carousel and returns to the list, then backs out and lets
 * 600 ms of frames be drawn before typing.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import br.com.vallavel.socialplace.R;

import static org.junit.Assert.assertEquals;

/** A category's product list (both builds). */
public class ListOfProductsTest extends MenuTestBase {

    @Test
    public void anEmptySearchOffersToSearchTheWholeMenu() {
        final Activity main = openMenu();
        openCategory(main, "Brigadeiros, bolos e tortas", FragmentCarrosselProdutos.class);
        main.findViewById(R.id.ib_voltar).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfProducts && texts(main).contains("Torta de Limão"));
        main.onBackPressed();
        // Any slide, which only advances as frames are drawn, must settle before the search field
        // is used.
        draw(main, 600);

        type((EditText) topFragment(main).getView().findViewById(R.id.edt_pesquisa), "pudim");
        idleUntil(() -> texts(main).contains("Não encontramos nenhum resultado para pudim na categoria Doces"));
        tap(main.findViewById(R.id.btn_buscar_outra_categoria));
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && texts(main).contains("G Doces"));
        // The whole-menu screen opens with the same search term already in its field.
        assertEquals("pudim", ((EditText) topFragment(main).getView().findViewById(R.id.edt_pesquisa)).getText().toString());
    }
}
