/*
 * Covers the menu: category order and search, a category's product cards and filter drawer, adding
 * products with add-ons or a typed quantity, a promotional item's limit, and favorite products.
 * Tests open the menu through MenuTestBase, find rows by their visible text, and count cart units
 * on the app's delivery user. One test also reads back the cart saved as JSON in shared
 * preferences.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfProducts;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.MenuTestBase;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.SharedPreferencesUtil;
import br.com.vallavel.socialplace.utils.SocialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1-C3, F2: G Doces' menu, a category's products, adding them to the cart, favorite products. */
public class MenuTest extends MenuTestBase {

    @Test
    public void menuPutsPizzaFirstAndSearchKeepsTheMatchingCategories() {
        final Activity main = openMenu();
        String shown = texts(main);
        // Order is checked by position in the screen text: favorites first, then pizzas, then the
        // day's offers.
        assertTrue(shown, shown.indexOf("Meus Produtos Favoritos") < shown.indexOf("Pizzas salgadas e doces")
                && shown.indexOf("Pizzas salgadas e doces") < shown.indexOf("Ofertas do dia"));

        // The query has no accent, yet the category holding the lime tart stays while categories
        // with no match are hidden.
        type((EditText) main.findViewById(R.id.edt_pesquisa), "torta limao");
        idleUntil(() -> !texts(main).contains("Pizzas salgadas e doces"));
        shown = texts(main);
        assertTrue(shown, shown.contains("Brigadeiros, bolos e tortas"));
        assertFalse(shown, shown.contains("Cafés e refrigerantes") || shown.contains("Ofertas do dia"));
    }

    @Test
    public void categoryFiltersBySubcategoryAndSortsByPrice() {
        final Activity main = openMenu();
        openCategory(main, "Brigadeiros, bolos e tortas", FragmentCarrosselProdutos.class);
        // the first category opened goes straight to the product cards
        assertTrue(texts(main).contains("Caixa de Brigadeiros (12 un.)"));
        // Going back from the product cards lands on the category's product list.
        main.findViewById(R.id.ib_voltar).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfProducts && texts(main).contains("Torta de Limão"));
        // the next time, the filter drawer opens by itself
        tap(row(main, "Bolos e tortas"));
        tap(row(main, "Maior preço"));
        find(main, "Aplicar").performClick();
        draw(main, 600);
        idleUntil(() -> !texts(main).contains("Caixa de Brigadeiros"));
        String shown = texts(main);
        assertTrue(shown, shown.indexOf("Torta de Limão") < shown.indexOf("Bolo de Cenoura"));
    }

    @Test
    public void plusAddsAProductWithItsAddOnsAndLongPressSetsTheQuantity() {
        logIn();
        final Activity main = openMenu();
        openCategory(main, "Brigadeiros, bolos e tortas", FragmentCarrosselProdutos.class);
        plus(main, "Caixa de Brigadeiros");
        choose(R.id.llChoseCaseDelivery);
        addOns("Granulado belga");
        idleUntil(() -> cartUnits() == 1);
        // The chosen add-on stays checked on the ordered item.
        assertTrue(app().getDeliveryUser().getListOrder().get(0).getAdditionals().get(0).isCheck());

        // Long press on plus asks for a quantity. The 3 cakes plus the 1 box give 4 units, and the
        // cake row's counter shows 3.
        row(main, "Bolo de Cenoura").findViewById(R.id.btn_mais).performLongClick();
        Dialog quantity = dialog("Informe a quantidade");
        ((EditText) quantity.findViewById(R.id.edt_quantity)).setText("3");
        press(quantity, DialogAction.POSITIVE);
        addOns();
        idleUntil(() -> cartUnits() == 4);
        assertEquals("3", ((android.widget.TextView) row(main, "Bolo de Cenoura").findViewById(R.id.tv_item_produto_contador)).getText().toString());

        // one less, and so it is kept for the next start
        row(main, "Bolo de Cenoura").findViewById(R.id.btn_menos).performClick();
        idleUntil(() -> cartUnits() == 3);
        // Reads the cart saved under data_delivery and sums its quantities: 1 box + 2 cakes = 3.
        DeliveryModel saved = SocialUtils.jsonToObject(SharedPreferencesUtil.read(app(), "path_app_social_place_shared", "data_delivery", ""), DeliveryModel.class);
        int units = 0;
        for (TableOrderedModel o : saved.getListOrder()) units += o.getQuantity();
        assertEquals(3, units);
    }

    @Test
    public void aPromotionalItemStopsAtItsMaximum() {
        logIn();
        final Activity main = openMenu();
        openCategory(main, "Ofertas do dia", FragmentCarrosselProdutos.class);
        assertTrue(texts(main).contains("R$ 28,80"));
        plus(main, "Caixa de Brigadeiros");
        choose(R.id.llChoseCaseDelivery);
        addOns();
        idleUntil(() -> cartUnits() == 1);
        // With one unit already in the cart, the second of these taps passes the limit. It is
        // refused with a toast naming the maximum of 2, so the cart holds 2.
        plus(main, "Caixa de Brigadeiros");
        plus(main, "Caixa de Brigadeiros");
        assertEquals("Quantidade máxima 2 unidades", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cartUnits());
    }

    @Test
    public void theHeartKeepsAFavoriteThatMeusProdutosFavoritosLists() {
        logIn();
        final Activity main = openMenu();
        tap(row(main, "Meus Produtos Favoritos").findViewById(R.id.adapter_container_recycler_view_click));
        // Favorites start empty for this user.
        idleUntil(() -> texts(main).contains("Nenhum favorito adicionado"));

        openCategory(main, "Cafés e refrigerantes", FragmentCarrosselProdutos.class);
        tap(row(main, "Refrigerante Lata").findViewById(R.id.btn_favorito_produto));
        // The heart's state is read from the drawable's resource id, which must switch to the "on"
        // image.
        idleUntil(() -> shadowOf(((android.widget.ImageButton) row(main, "Refrigerante Lata").findViewById(R.id.btn_favorito_produto)).getDrawable())
                .getCreatedFromResId() == R.drawable.navbar_favoritos_on);
        // Goes back twice to return to the menu, so the favorites row can be opened again.
        main.findViewById(R.id.ib_voltar).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfProducts);
        main.onBackPressed();
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && texts(main).contains("Meus Produtos Favoritos"));

        tap(row(main, "Meus Produtos Favoritos").findViewById(R.id.adapter_container_recycler_view_click));
        idleUntil(() -> topFragment(main) instanceof FragmentListOfProducts && texts(main).contains("Refrigerante Lata"));
        // Only the favorited product is listed, not other products of the same category.
        assertFalse(texts(main).contains("Café Espresso"));
    }
}
