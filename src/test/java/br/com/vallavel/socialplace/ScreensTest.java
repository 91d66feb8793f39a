/*
 * Robolectric tests that open the app's activities, fragments, dialogs and list rows against the
 * replacement server, in three passes: screens reachable before and just after login, the home
 * screen's fragments, and the cart, order and table screens. Each case is a screen(name, lambda)
 * call whose lambda reaches its screen the way the app does, by tapping, by starting an activity
 * with the extras it reads, or by placing a fragment with its arguments, and returns what it
 * opened. State carries over within a test: the logged-in user, the cart items added through
 * SearchLocalUtils, the placed order and the table sat at all feed later cases, so reordering
 * cases can break the ones after them. Server answers arrive on the main looper and are waited for
 * with idleUntil.
 */
package br.com.vallavel.socialplace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import br.com.vallavel.socialplace.activity.ActivityAtendimentoGarcom;
import br.com.vallavel.socialplace.activity.ActivityAutoCompleteAddress;
import br.com.vallavel.socialplace.activity.ActivityBooking;
import br.com.vallavel.socialplace.activity.ActivityCadastro;
import br.com.vallavel.socialplace.activity.ActivityChatMessage;
import br.com.vallavel.socialplace.activity.ActivityEsqueciSenhaConfirmarPin;
import br.com.vallavel.socialplace.activity.ActivityEsqueciSenhaEnviarSms;
import br.com.vallavel.socialplace.activity.ActivityFacebook;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;
import br.com.vallavel.socialplace.activity.ActivityPagarConta;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery2;
import br.com.vallavel.socialplace.activity.ActivityParabensContaPaga;
import br.com.vallavel.socialplace.activity.ActivityPedido;
import br.com.vallavel.socialplace.activity.ActivitySmsConfirmar;
import br.com.vallavel.socialplace.activity.ActivitySmsEnviar;
import br.com.vallavel.socialplace.fragment.chat.FragmentMeusChats;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilComoFunciona;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilDetalhes;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilIndiqueEGanhe;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilMinhasIndicacoes;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeusDeliverys;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentListOfPeople;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentListOfPeopleNear;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentPersonBasicInfo;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentMapaPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPromotionInstagram;
import br.com.vallavel.socialplace.fragment.notification.FragmentNotification;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentComboMenuItem;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfProducts;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPromotions;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentMeusPedidosMesa;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPessoasNaSuaMesa;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPromotion;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentUpdateComboMenuItem;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentMeuPedidoCarrinho;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenu;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenuItem;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.chat.MessageModel;
import br.com.vallavel.socialplace.models.place.ComboProduct;
import br.com.vallavel.socialplace.models.place.ProductSingleCombo;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.services.model.WaiterModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen, dialog and row opens as the app opens it, without a missing resource or a wrong view type. */
public class ScreensTest extends ScreensTestBase {

    /**
     * Starts logged out; the second half needs a user.
     */
    @Test
    public void everyActivityOpens() {
        // launch() starts Splash, lets its 5 s wait pass and opens the screen it asks for.
        screen("Splash", () -> launch());
        screen("ActivityMain", () -> open(ActivityMain.class, new Intent()));
        screen("FragmentDialogSocialPlacePush", () -> {
            // The extra names a push promotion from the server's data; settle() lets the popup
            // appear before dialogWith looks for its image view.
            open(ActivityMain.class, new Intent().putExtra(ActivityMain.BUNDLE_PUSH_POPUP_ARTE_PROMOCAO, "pp-gdoces-pascoa"));
            settle();
            return dialogWith(R.id.iv_push);
        });
        screen("ActivityLogin", () -> open(ActivityLogin.class, new Intent()));
        screen("ActivityCadastro", () -> open(ActivityCadastro.class, new Intent()));
        screen("ActivityEsqueciSenhaEnviarSms", () -> open(ActivityEsqueciSenhaEnviarSms.class, new Intent()));
        // The extra is PHONE prefixed with 55.
        screen("ActivityEsqueciSenhaConfirmarPin", () -> open(ActivityEsqueciSenhaConfirmarPin.class, new Intent().putExtra("bundle_phone", "55(11)98765-4321")));
        screen("ActivitySmsEnviar", () -> open(ActivitySmsEnviar.class, new Intent()));
        screen("ActivityAutoCompleteAddress", () -> open(ActivityAutoCompleteAddress.class, new Intent()));
        screen("ActivityParabensContaPaga", () -> open(ActivityParabensContaPaga.class, new Intent()));
        // Cases from here on run with Maria stored as the app's user; the ones above run without a
        // user.
        logIn();
        screen("ActivitySmsConfirmar", () -> open(ActivitySmsConfirmar.class, new Intent()));
        // request_from selects the entry mode; 1 with usar_localizacao opens the screen in its
        // use-my-location mode.
        screen("ActivityMeusEnderecos", () -> open(ActivityMeusEnderecos.class, new Intent().putExtra("request_from", 2)));
        screen("ActivityMeusEnderecos use my location", () -> open(ActivityMeusEnderecos.class, new Intent().putExtra("request_from", 1).putExtra("usar_localizacao", true)));
        screen("ActivityNovoEndereco", () -> open(ActivityNovoEndereco.class, new Intent()));
        screen("ActivityChatMessage", () -> {
            // The chat is created on the server first, so the screen opens on a chat that exists
            // there.
            Activity chat = open(ActivityChatMessage.class, new Intent().putExtra("bundle_chat", chatWithJoao()));
            ((EditText) chat.findViewById(R.id.edt_chat_mensagem)).setText("Oi");
            // Typing and sending a message also exercises the send path, not just the layout.
            chat.findViewById(R.id.btn_chat_enviar).performClick();
            return chat;
        });
        screen("ActivityChatMessage from a push", () -> {
            // Builds the message a chat push would carry, pointing at a real chat id so the app
            // can find that chat.
            MessageModel message = new MessageModel();
            message.setChat_id(chatWithJoao().get_id());
            message.setSender("João Silva");
            message.setSender_id(JOAO);
            message.setCreated("2026-12-18 10:00:00");
            message.setMessage("Olá");
            // ActivityMain given fromNotification starts another activity; follow() opens that
            // one, as Android would.
            open(ActivityMain.class, new Intent().putExtra("fromNotification", true).putExtra("bundle_chat", message));
            return follow();
        });
        screen("ActivityFacebook", () -> open(ActivityFacebook.class, new Intent().putExtra("bundle_id_facebook", "1000000000000001")));
        screen("ActivityAtendimentoGarcom", () -> {
            // Only the waiter's name is set; the rest of the model stays empty.
            WaiterModel waiter = new WaiterModel();
            waiter.setName("Carlos");
            return open(ActivityAtendimentoGarcom.class, new Intent().putExtra("bundle_push_atendimento", waiter));
        });
        assertAllOpened();
    }

    /**
     * Creates, or gets, the chat between Maria and João on the server and waits for the answer on
     * the main looper.
     */
    private Chat chatWithJoao() {
        final List<Chat> out = new ArrayList<>();
        WebServiceInterface.postCreateChat(app(), JOAO, new WebServiceInterface.OnPostCreateChat() {
            @Override
            public void onSuccess(Chat chat) {
                // The target's name is set on the returned chat, which is then used as the
                // bundle_chat extra.
                chat.setTarget_name("João Silva");
                out.add(chat);
            }

            @Override
            public void onError(String message) {
                // Thrown inside the callback while idleUntil advances the looper; idleUntil
                // rethrows AssertionError, so the test fails with the server's message.
                throw new AssertionError(message);
            }
        });
        idleUntil(() -> !out.isEmpty());
        return out.get(0);
    }

    /**
     * Login happens after launch here, so the home screen is already up when Maria is stored.
     */
    @Test
    public void everyScreenOfActivityMainOpens() {
        launch();
        logIn();
        // Fetched once and reused by the cases that build fragment arguments.
        PlaceModel place = place(GDOCES);
        screen("FragmentPlaceCardapio", () -> cardapio(main()));
        screen("FragmentCarrosselProdutos, on the first category opened", () -> {
            ActivityMain main = main();
            // Tapping the "Doces" category row on the cardápio opens the product carousel, as the
            // case name says, on the first category opened.
            tapRow(cardapio(main).getView().findViewById(R.id.lv_fragment_chats), "Doces");
            return shown(main, FragmentCarrosselProdutos.class);
        });
        screen("FragmentListOfProducts, filtrosButtonOnClick, applyButtonOnClick", () -> {
            ActivityMain main = main();
            Fragment list = category(main, "Doces");
            // performClick returns true only when a click listener ran, so the assertion also
            // proves the action bar's filter button is wired.
            assertTrue(main.getSupportActionBar().getCustomView().findViewById(R.id.filtrosButton).performClick());
            // Applying the filters runs the list's apply handler.
            assertTrue(withText(list.getView(), "Aplicar").performClick());
            return list;
        });
        screen("dialog_choise_quantity", () -> {
            // A long press on the row's plus button opens the quantity dialog.
            row(category(main(), "Doces").getView().findViewById(R.id.lv_fragment_chats), "Torta de Limão").findViewById(R.id.btn_mais).performLongClick();
            settle();
            return dialogWith(R.id.edt_quantity);
        });
        screen("FragmentCarrosselProdutos", () -> {
            ActivityMain main = main();
            // Tapping a product row opens its carousel.
            tapRow(category(main, "Doces").getView().findViewById(R.id.lv_fragment_chats), "Caixa de Brigadeiros (12 un.)");
            return shown(main, FragmentCarrosselProdutos.class);
        });
        screen("FragmentComboMenuItem", () -> {
            // The combo fragment is placed directly with the argument keys it reads: place,
            // "Combos" menu, first combo product and the delivery case.
            Bundle args = new Bundle();
            args.putSerializable("place_model", place);
            args.putSerializable("menu_model", menu(place, "Combos"));
            args.putSerializable("product_model", products(GDOCES, "Combos").get(0));
            args.putInt("current_case", FragmentPlaceCardapioBase.CASE_DELIVERY);
            return inMain(new FragmentComboMenuItem(), args);
        });
        screen("FragmentPizzaMenu", () -> category(main(), "Pizza"));
        screen("FragmentPizzaMenuItem", () -> {
            ActivityMain main = main();
            // Tapping a pizza size row opens the pizza item screen.
            tapRow(category(main, "Pizza").getView().findViewById(R.id.lv_fragment_pizza_menu), "Grande (8 fatias)");
            return shown(main, FragmentPizzaMenuItem.class);
        });
        screen("FragmentListOfPromotions", () -> inMain(FragmentListOfPromotions.newInstance(), null));
        screen("FragmentPromotion", () -> {
            ActivityMain main = main();
            // Opens the promotions list first, then taps the row showing "20%".
            main.requestFragment(FragmentListOfPromotions.newInstance(), null);
            tapRow(shown(main, FragmentListOfPromotions.class).getView().findViewById(R.id.lv_fragment_chats), "20%");
            return shown(main, FragmentPromotion.class);
        });
        screen("FragmentPromotionInstagram", () -> {
            ActivityMain main = main();
            // Opens a promotion through its deep-link argument, then taps its Instagram button.
            main.requestFragment(FragmentPromotion.newInstance(null, null), bundle("promoguide_id_deeplink", "promo-gd-brigadeiro"));
            shown(main, FragmentPromotion.class).getView().findViewById(R.id.btn_promotion_instagram).performClick();
            return shown(main, FragmentPromotionInstagram.class);
        });
        screen("FragmentPromotion deep link", () -> inMain(FragmentPromotion.newInstance(null, null), bundle("promoguide_id_deeplink", "promo-gd-balcao")));
        screen("FragmentMeuPerfil", () -> inMain(FragmentMeuPerfil.newInstance(), null));
        screen("FragmentMeuPerfilDetalhes", () -> inMain(new FragmentMeuPerfilDetalhes(), null));
        screen("FragmentMeuPerfilMinhasIndicacoes", () -> inMain(new FragmentMeuPerfilMinhasIndicacoes(), null));
        screen("FragmentMeuPerfilIndiqueEGanhe", () -> inMain(new FragmentMeuPerfilIndiqueEGanhe(), null));
        screen("FragmentMeuPerfilComoFunciona", () -> inMain(FragmentMeuPerfilComoFunciona.newInstance(), null));
        // Makes sure the chat exists, so the chat list has João's row to long-press.
        chatWithJoao();
        screen("FragmentMeusChats, custom_options_chat", () -> {
            View list = inMain(new FragmentMeusChats(), null).getView().findViewById(R.id.lv_fragment_chats);
            // A long press on the view holding João's name opens the chat options dialog.
            innermost(row(list, "João Silva"), "João Silva", true).performLongClick();
            settle();
            return dialogWith(R.id.tv_deletar_options_chats);
        });
        screen("FavoritosFragment", () -> {
            ActivityMain main = main();
            // Taps the cardápio's favourite icon before opening the favourites list of places.
            cardapio(main).getView().findViewById(R.id.icone_fav).performClick();
            settle();
            main.requestFragment(FavoritosFragment.newInstance(FavoritosFragment.TP_FAVORITOS.LOCAIS), null);
            return shown(main, FavoritosFragment.class);
        });
        screen("FragmentMapaPlaces", () -> inMain(new FragmentMapaPlaces(), null));
        // Both people lists are opened with empty lists.
        screen("FragmentListOfPeople", () -> inMain(FragmentListOfPeople.newInstance(new ArrayList<>()), null));
        screen("FragmentListOfPeopleNear", () -> inMain(FragmentListOfPeopleNear.newInstance(new ArrayList<>()), null));
        assertAllOpened();
    }

    /**
     * Needs a stored user with at least one saved address and a cart that already holds items.
     */
    @Test
    public void theCartOrderAndTableScreensOpen() {
        launch();
        User maria = logIn();
        // Maria's first saved address becomes the app's address search.
        app().saveUserAddressSearch(maria.getAddress_list().get(0));
        PlaceModel place = place(GDOCES);
        List<SpecificProduct> doces = products(GDOCES, "Doces");
        // The sweet is added first and the combo second, so the combo sits at index 1 of the
        // delivery order list that FragmentUpdateComboMenuItem reads below.
        SearchLocalUtils.addOrIncreaseItemTable(app(), place, doces.get(2), doces, 2, FragmentPlaceCardapioBase.CASE_DELIVERY, null, () -> { });
        SpecificProduct combo = products(GDOCES, "Combos").get(0);
        SearchLocalUtils.addOrIncreaseItemTableCombo(app(), place, combo, firstChoices(combo), FragmentPlaceCardapioBase.CASE_DELIVERY, () -> { });
        // Shared by the payment and booking cases: bill, fee and the place.
        Intent pay = new Intent().putExtra("bill", 39.0).putExtra("fee", 5.0).putExtra("bundle_mesa", place);

        screen("the add-ons dialog", () -> {
            // Given an activity as context, adding the first "Doces" product shows its add-ons
            // dialog.
            SearchLocalUtils.addOrIncreaseItemTable(main(), place, doces.get(0), doces, 0, FragmentPlaceCardapioBase.CASE_DELIVERY, null, () -> { });
            return dialogWith(R.id.tv_adicional_produtonome);
        });
        screen("FragmentMeuPedidoCarrinho", this::cart);
        screen("custom_add_observacao", () -> {
            // Tapping the observation row opens the note dialog.
            cart().getView().findViewById(R.id.ll_observacao).performClick();
            settle();
            return dialogWith(R.id.ed_custom_observacao_texto);
        });
        screen("custom_layout_dialog_cupom, custom_layout_dialog_cupom_resultado", () -> {
            View button = cart().getView().findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom);
            button.performClick();
            settle();
            // A missing code field means the first dialog is not the coupon entry one.
            if (ShadowDialog.getLatestDialog().findViewById(R.id.etCodigoCupom) == null) {
                // Maria's welcome coupon is on: the button first offers to take it off
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
                settle();
                button.performClick();
            }
            // Enters the coupon "DOCE5" and confirms; the server's answer brings the result
            // dialog.
            MaterialDialog coupon = (MaterialDialog) dialogWith(R.id.etCodigoCupom);
            ((EditText) coupon.findViewById(R.id.etCodigoCupom)).setText("DOCE5");
            coupon.getActionButton(DialogAction.POSITIVE).performClick();
            settle();
            return dialogWith(R.id.tvCupomParabens);
        });
        screen("FragmentUpdateComboMenuItem", () -> {
            Bundle args = new Bundle();
            // Index 1 is the combo added above.
            args.putSerializable("table_order_bundle", app().getDeliveryUser().getListOrder().get(1));
            args.putInt("table_order_position_bundle", 1);
            return inMain(new FragmentUpdateComboMenuItem(), args);
        });
        screen("ActivityPagarContaDelivery", () -> open(ActivityPagarContaDelivery.class, pay));
        screen("ActivityPagarContaDelivery2", () -> open(ActivityPagarContaDelivery2.class, pay));
        screen("ActivityBooking by bookingOnClick", () -> {
            // The booking button opens ActivityBooking; follow() starts it.
            open(ActivityPagarContaDelivery.class, pay).findViewById(R.id.bt_fragment_fechar_conta_delivery_booking).performClick();
            return follow();
        });
        screen("ActivityBooking by bookingOnClick of ActivityPagarContaDelivery2", () -> {
            open(ActivityPagarContaDelivery2.class, pay).findViewById(R.id.bt_fragment_fechar_conta_2_delivery_booking).performClick();
            return follow();
        });
        screen("ActivityMeusEnderecos by enderecoOnClick", () -> {
            // Tapping the address on the booking screen opens the address list.
            open(ActivityBooking.class, new Intent()).findViewById(R.id.addressTextView).performClick();
            return follow();
        });

        // The promotions menu's type is used as the category to fetch its products.
        List<SpecificProduct> promos = products(GDOCES, menu(place, "Promoções").getType());
        SearchLocalUtils.addOrIncreaseItemTable(main(), place, promos.get(0), promos, 0, FragmentPlaceCardapioBase.CASE_DELIVERY, null, () -> { });
        ((MaterialDialog) dialogWith(R.id.tv_adicional_produtonome)).getActionButton(DialogAction.POSITIVE).performClick();
        screen("FragmentMeuPedidoCarrinho with a promotion's item", this::cart);
        // Takes the promotion's item out again before the order is placed.
        SearchLocalUtils.removeAllItemTable(promos.get(0), FragmentPlaceCardapioBase.CASE_DELIVERY, () -> { });
        String order = placeOrder(pay);
        // Sets the placed order's status to 1 on the server before the timer case.
        call("POST", "/stub/orderstatus", "{\"order_id\":\"" + order + "\",\"status\":1}");
        screen("FragmentTemporizadorDelivery", () -> {
            ActivityMain main = main();
            // The same cart button that opens the cart in cart() opens the delivery timer once an
            // order exists.
            cardapio(main).getView().findViewById(R.id.fragment_cardapio_fab_carrinho).performClick();
            return shown(main, FragmentTemporizadorDelivery.class);
        });
        // Extras of an order detail opened from a notification, with the place's phone for the
        // call button.
        Intent detail = new Intent().putExtra("bundle_detalhe_notification", true).putExtra("order_id", order).putExtra("place_phone", place.getPhone());
        screen("ActivityPedido", () -> open(ActivityPedido.class, detail));
        screen("ActivityPedido, callPlaceOnClick", () -> {
            // Tapping call shows a dialog; the case asserts that it is showing.
            open(ActivityPedido.class, detail).findViewById(R.id.callPlaceButton).performClick();
            settle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            return ShadowDialog.getLatestDialog();
        });
        screen("ActivityProdutosDoPedido by productsCardOnClick", () -> {
            Activity pedido = open(ActivityPedido.class, detail);
            // The products text view has no listener of its own, so the click goes to the nearest
            // ancestor that has one.
            clickOnClickOf(pedido.findViewById(R.id.produtosTextView));
            return follow();
        });
        screen("FragmentMeusDeliverys", () -> inMain(FragmentMeusDeliverys.newInstance(), null));
        screen("FragmentNotification", () -> inMain(FragmentNotification.newInstance(), null));

        // Sits Maria and João at a table; the cases below open table screens with it.
        TableModel table = sitAtTable();
        screen("FragmentMeusPedidosMesa", () -> inMain(FragmentMeusPedidosMesa.newInstance(table), null));
        screen("FragmentPessoasNaSuaMesa", () -> inMain(FragmentPessoasNaSuaMesa.newInstance(table), null));
        screen("ActivityPagarConta", () -> open(ActivityPagarConta.class, new Intent().putExtra("bundle_table", table)));
        // Opens João's basic profile by his user id.
        screen("FragmentPersonBasicInfo", () -> inMain(new FragmentPersonBasicInfo(), bundle("userID", JOAO)));
        assertAllOpened();
    }

    /** A combo as FragmentComboMenuItem sends it, with the first items of each section picked. */
    private static List<ComboModel> firstChoices(SpecificProduct combo) {
        List<ComboModel> out = new ArrayList<>();
        for (ComboProduct section : combo.getCombosession_list()) {
            ComboModel picked = new ComboModel();
            picked.setCombosession_id(section.get_id());
            // subList throws if a section has fewer items than its minimum.
            for (ProductSingleCombo item : section.getProduct_list_data().subList(0, section.getMin_itens())) {
                item.setSelected(true);
                item.setQtd(1);
                picked.getProduct_list().add(item);
            }
            out.add(picked);
        }
        return out;
    }

    /** Pays cash on delivery on ActivityPagarContaDelivery2, as the user does; returns the order's id. */
    private String placeOrder(Intent pay) {
        // Fills the phone and change fields, then taps the order button.
        Activity pagar = open(ActivityPagarContaDelivery2.class, pay);
        ((EditText) pagar.findViewById(R.id.edt_telefone)).setText("11987654321");
        ((EditText) pagar.findViewById(R.id.et_fragment_fechar_conta_delivery_2_troco)).setText("5000");
        pagar.findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir).performClick();
        // The screen finishes once the server accepts the order; its result intent carries the
        // order id.
        idleUntil(pagar::isFinishing);
        return shadowOf(pagar).getResultIntent().getStringExtra("bundle_id_order");
    }

    /** Maria and João sit at a table of G Doces and a waiter puts a coffee on the bill. */
    private TableModel sitAtTable() {
        // Checks in both users at the same table through the stub, so the table has two people.
        for (String phone : new String[]{PHONE, JOAO_PHONE})
            call("POST", "/stub/checkin", "{\"phone\":\"" + phone + "\",\"restaurant_id\":\"" + GDOCES + "\",\"table\":\"gd-mesa-1\"}");
        // Adds one espresso to the table's bill through the stub.
        call("POST", "/stub/tableorder", "{\"table_id\":\"gd-mesa-1\",\"product_id\":\"gd-p-espresso\",\"quantity\":1}");
        final List<TableModel> out = new ArrayList<>();
        // Reads the table back through the app's own service, so the model has the server's shape.
        PlaceService.readTable("gd-mesa-1", new PlaceService.OnGetTable() {
            @Override
            public void onSuccess(TableModel table) {
                out.add(table);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        idleUntil(() -> !out.isEmpty());
        return out.get(0);
    }

    /** Clicks the nearest view holding the tapped one that has an android:onClick. */
    private static void clickOnClickOf(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /**
     * Before an order exists, the cardápio's cart button opens the cart.
     */
    private Fragment cart() {
        ActivityMain main = main();
        cardapio(main).getView().findViewById(R.id.fragment_cardapio_fab_carrinho).performClick();
        return shown(main, FragmentMeuPedidoCarrinho.class);
    }
}
