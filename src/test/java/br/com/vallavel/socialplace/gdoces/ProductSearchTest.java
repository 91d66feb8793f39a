/*
 * Tests searching inside a category with no subcategories: the category opens on its product
 * carousel, going back shows the flat product list, and the search box filters that list. The
 * filter applies only after the clock moves forward, and it matches "cafe" to "Café Espresso"
 * while hiding other products. The OK button then brings back the full list.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfProducts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProductSearchTest extends AppTestBase {

    @Test
    public void searchingACategoryWithoutSubcategories() {
        final Activity main = launch();
        idleUntil(() -> texts(main).contains("Brigadeiros, bolos e tortas"));
        // tapRow reports whether a row with the given text was found and tapped.
        assertTrue(tapRow(main.findViewById(R.id.lv_fragment_chats), "Bebidas"));
        idleUntil(() -> !(topFragment(main) instanceof FragmentListOfProducts) && texts(main).contains("Café Espresso"));
        main.onBackPressed(); // the first category opens on its carousel
        idleUntil(() -> topFragment(main) instanceof FragmentListOfProducts && texts(main).contains("Refrigerante Lata"));

        EditText search = main.findViewById(R.id.edt_pesquisa);
        search.setText("cafe");
        // The filter is applied only after simulated time passes, so text is read after a
        // one-second advance.
        advance(1000);
        String shown = texts(main);
        // The unaccented query still matches the accented product name.
        assertTrue(shown, shown.contains("Café Espresso"));
        assertFalse(shown, shown.contains("Refrigerante Lata"));

        // After the OK button and another second, the product that the filter had hidden is listed
        // again.
        main.findViewById(R.id.btn_ok_pesquisa).performClick();
        advance(1000);
        assertTrue(texts(main), texts(main).contains("Refrigerante Lata"));
    }
}
