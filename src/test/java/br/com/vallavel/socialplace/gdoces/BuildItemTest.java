/*
 * Builds the menu's two composed items and checks their prices: a combo whose sections each need a
 * minimum number of choices, and a pizza made from dough, crust and flavours. The combo test also
 * reopens the combo from the cart to swap a drink and checks the new total. The pizza test ends by
 * calling the pizza menu validator directly with a menu that has no crusts. cartUnits() counts
 * cart contents from the delivery user's order list, not from the screen.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.Gson;

import org.junit.Test;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentComboMenuItem;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentUpdateComboMenuItem;
import br.com.vallavel.socialplace.fragment.mapa.place.MenuTestBase;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentMeuPedidoCarrinho;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenu;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenuItem;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C4 and C5 (and the cart's combo edit): a combo built from its sections, a pizza from size, dough, crust and flavours. */
public class BuildItemTest extends MenuTestBase {

    @Test
    public void comboNeedsEachSectionsMinimumAndIsPricedWithItsChoices() {
        logIn();
        final Activity main = openMenu();
        openCategory(main, "Monte o seu café da tarde", FragmentCarrosselProdutos.class);
        plus(main, "Combo Café da Tarde");
        choose(R.id.llChoseCaseDelivery);
        idleUntil(() -> topFragment(main) instanceof FragmentComboMenuItem);
        // Gives the combo screen 100 ms to lay out its section lists before rows are looked up.
        advance(100);

        tap(row(main, "Brigadeiro").findViewById(R.id.ll_cell_menu_combo_item));
        tap(main.findViewById(R.id.bt_fragment_combo_adicionar));
        // With only one sweet picked, adding is refused with a dialog asking for 2 sweets, and
        // nothing reaches the cart.
        press(dialog("Escolha 2 doces"), DialogAction.POSITIVE);
        assertEquals(0, cartUnits());

        // With a second sweet, a drink and a pão de queijo, adding succeeds and returns to the
        // carousel with one unit in the cart.
        tap(row(main, "Bombom de morango").findViewById(R.id.ll_cell_menu_combo_item));
        tap(row(main, "Cappuccino").findViewById(R.id.ll_cell_menu_combo_item));
        tap(row(main, "Pão de queijo").findViewById(R.id.btn_mais));
        tap(main.findViewById(R.id.bt_fragment_combo_adicionar));
        idleUntil(() -> topFragment(main) instanceof FragmentCarrosselProdutos);
        assertEquals(1, cartUnits());

        openCart(main, R.id.fragment_cardapio_fab_carrinho);
        // 25.00 + bombom 3.00 + cappuccino 4.00 + pão de queijo 2.50, and the 5.00 fee
        idleUntil(() -> texts(main).contains("R$ 39,50"));
        // The subtotal without the fee must be shown beside the total.
        assertTrue(texts(main).contains("R$ 34,50"));

        // the combo line opens its sections again: espresso instead of cappuccino
        tap(find(main, "Combo Café da Tarde"));
        // Tapping the combo's line opens the edit screen for that same combo, not a new one.
        idleUntil(() -> topFragment(main) instanceof FragmentUpdateComboMenuItem);
        advance(100);
        tap(row(main, "Café espresso").findViewById(R.id.ll_cell_menu_combo_item));
        tap(main.findViewById(R.id.bt_fragment_combo_save));
        // Swapping cappuccino for espresso drops the total by exactly 4.00, from 39,50 to 35,50,
        // so espresso adds nothing to the price.
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPedidoCarrinho && texts(main).contains("R$ 35,50"));
    }

    @Test
    public void pizzaIsPricedDoughPlusCrustPlusHalfOfEachFlavour() {
        logIn();
        final Activity main = openMenu();
        openCategory(main, "Pizzas salgadas e doces", FragmentPizzaMenu.class);
        // The pizza sizes load after the category opens; the large size is the one built here.
        idleUntil(() -> texts(main).contains("Grande (8 fatias)"));
        row(main, "Grande (8 fatias)").findViewById(R.id.container_menu_pizza_adapter).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentPizzaMenuItem);
        advance(100);

        // Adding before anything is chosen leads to the prompt to choose the dough.
        tap(main.findViewById(R.id.bt_fragment_pizza_adicionar));
        idleUntil(() -> texts(main).contains("Escolha a massa"));

        tap(row(main, "Fina").findViewById(R.id.rl_cell_menu_pizza_item));
        tap(row(main, "Catupiry").findViewById(R.id.rl_cell_menu_pizza_item));
        tap(row(main, "Calabresa").findViewById(R.id.rl_cell_menu_pizza_item));
        tap(row(main, "Margherita").findViewById(R.id.rl_cell_menu_pizza_item));
        tap(row(main, "Mussarela, tomate").findViewById(R.id.rl_cell_menu_pizza_item));
        // Tapping a third flavour brings up the message to remove one first, so the price below
        // counts two halves.
        idleUntil(() -> texts(main).contains("Remova um sabor para escolher outro."));
        // massa 2.00 + borda 8.00 + halves 29.00 and 30.00
        assertEquals("R$ 69,00", ((android.widget.TextView) main.findViewById(R.id.fragment_pizza_menu_item_total_price)).getText().toString());

        tap(main.findViewById(R.id.bt_fragment_pizza_adicionar));
        choose(R.id.llChoseCaseDelivery);
        idleUntil(() -> topFragment(main) instanceof FragmentPlaceCardapio && cartUnits() == 1);
        openCart(main, R.id.fragment_cardapio_fab_carrinho);
        // In the cart the pizza's 69,00 gets the 5.00 fee, giving R$ 74,00.
        idleUntil(() -> texts(main).contains("R$ 74,00"));

        // a pizza menu without crusts at all is refused with a message
        MenuPizzaModel semBordas = new Gson().fromJson("{\"massas\": [], \"recheios\": []}", MenuPizzaModel.class);
        // The validator is called directly with a menu parsed from JSON that holds only empty
        // massas and recheios lists; it must return false.
        assertFalse(PizzaModel.PizzaModel_.validateFields((ActivityBase) main, semBordas, false));
        // Waits for the message dialog, so the test fails if validation refuses the menu without
        // showing one.
        dialog("Nenhuma BORDA cadastrada.");
    }
}
