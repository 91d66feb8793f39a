/*
 * Checks that the app object restores its saved state when `onCreate` runs again on the same
 * instance, which stands for a restart. The first test compares what comes back with the server's
 * answers as JSON trees: the logged user, the delivery place with its menu, and a cart item. The
 * second test checks that a stored user in a shape that no longer parses logs the app out and
 * wipes its stored data. The third test checks, one by one, how each kind of saved preference, the
 * deep-link action and the local chats read back after the restart.
 */
package br.com.vallavel.socialplace.app;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.models.chat.MessageModel;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.user.CreditCardModel;
import br.com.vallavel.socialplace.models.user.DeepLinkOrReferrerInstallActionDoAfterLogin;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.ChatSaveLocal;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SharedPreferencesUtil;
import br.com.vallavel.socialplace.utils.SocialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SocialPlaceAppTest extends AppTestBase {

    /**
     * `GDOCES` is the place id used for every request here. `PREFS` is the shared-preferences file
     * in which the second test overwrites the stored `data_user` entry.
     */
    private static final String GDOCES = "5c0f1a2b3d4e5f6071829304", PREFS = "path_app_social_place_shared";

    /** Every value the app's object gives back is the server's value for that key. */
    private static void assertCameBack(String path, JsonElement server, JsonElement back) {
        // The walk follows the app's object, not the server's. Keys the app does not keep are
        // never checked, and keys the server lacks (`s == null`) are skipped. The path grows as in
        // "user.address_list[0].address_cep" so a failure names the field that differs.
        if (back.isJsonObject()) {
            assertTrue(path, server.isJsonObject());
            for (Map.Entry<String, JsonElement> e : back.getAsJsonObject().entrySet()) {
                JsonElement s = server.getAsJsonObject().get(e.getKey());
                if (s != null) assertCameBack(path + "." + e.getKey(), s, e.getValue());
            }
        } else if (back.isJsonArray()) {
            // Arrays must match in length and then element by element, in the same order.
            assertEquals(path, server.getAsJsonArray().size(), back.getAsJsonArray().size());
            for (int i = 0; i < back.getAsJsonArray().size(); i++)
                assertCameBack(path + "[" + i + "]", server.getAsJsonArray().get(i), back.getAsJsonArray().get(i));
        } else if (back.isJsonPrimitive() && back.getAsJsonPrimitive().isNumber()) {
            // Numbers compare as doubles within 1e-9, so a server 14 and an app 14.0 match. If the
            // server value is not numeric, `getAsDouble` throws.
            assertEquals(path, server.getAsDouble(), back.getAsDouble(), 1e-9);
        } else {
            // Strings, booleans and JSON nulls must be equal elements.
            assertEquals(path, server, back);
        }
    }

    /**
     * Serialises with the app's own `objectToString` and parses the text back, so app objects are
     * compared under the same field names the app writes.
     */
    private static JsonElement json(Object o) {
        return new JsonParser().parse(SocialUtils.objectToString(o));
    }

    @Test
    public void aServerUserPlaceMenuAndCartAreStoredAndComeBackAfterARestart() {
        User logged = logIn();
        JsonObject serverUser = call("GET", "/api/readuserinfo?user_id=" + logged.get_id(), null, logged.getToken()).getAsJsonObject("data");

        // Holds the two async results: index 0 is the place and index 1 is the product list. Both
        // requests are in flight together, and `idleUntil` waits until both callbacks have filled
        // their slot.
        final Object[] got = new Object[2];
        WebServiceInterface.getReadRestaurant(app(), GDOCES, new WebServiceInterface.OnGetReadRestaurant() {
            public void onSuccess(PlaceModel placeModel) {
                got[0] = placeModel;
            }

            public void onError(String message) {
                fail(message);
            }
        });
        WebServiceInterface.getListOfProducts(app(), GDOCES, "Doces", new WebServiceInterface.OnGetListOfProducts() {
            public void onSuccess(List<SpecificProduct> products) {
                got[1] = products;
            }

            public void onError(String message) {
                fail(message);
            }
        });
        idleUntil(() -> got[0] != null && got[1] != null);
        PlaceModel place = (PlaceModel) got[0];
        @SuppressWarnings("unchecked") List<SpecificProduct> doces = (List<SpecificProduct>) got[1];
        // Index 2 is the third product of the "Doces" list. The id check right after makes a
        // reordered server list fail here instead of deep in the comparisons.
        int torta = 2;
        assertEquals("gd-p-torta-limao", doces.get(torta).get_id());
        // Adds one unit of that product to the cart in delivery mode, giving the restart a cart to
        // restore.
        SearchLocalUtils.addOrIncreaseItemTable(app(), place, doces.get(torta), doces, torta,
                FragmentPlaceCardapioBase.CASE_DELIVERY, null, () -> { });

        // the app starts again: its state comes back from what it stored
        User before = app().getUser_2();
        // Running `onCreate` again rebuilds state from storage. `assertNotSame` proves the user is
        // a fresh object and not the one kept in memory.
        app().onCreate();
        User user = app().getUser_2();
        assertNotSame(before, user);
        assertTrue(app().isUserLoggedIn());
        assertCameBack("user", serverUser, json(user));
        // The nested location and address values are also checked directly, so a silent skip in
        // the tree walk cannot hide them.
        assertEquals(-23.5614, user.getLocation().getLat(), 1e-9);
        assertEquals("01310-100", user.getAddress_list().get(0).getAddress_cep());
        assertEquals(-46.6559, user.getAddress_list().get(0).getAddress_location().getLng(), 1e-9);

        // This place is fetched without a token, through the no-token endpoint.
        JsonObject serverPlace = call("GET", "/api/readrestaurantnotoken?restaurant_id=" + GDOCES, null).getAsJsonObject("data");
        PlaceModel restored = app().getDeliveryUser().getPlaceModel();
        assertCameBack("place", serverPlace, json(restored));
        assertEquals("Doces", restored.getMenu().get(1).getType());
        assertEquals("Brigadeiros", restored.getMenu().get(1).getSubtype().get(0).getName());

        assertEquals(FragmentPlaceCardapioBase.CASE_DELIVERY, app().getDeliveryUser().getCurrentChoose());
        TableOrderedModel item = app().getDeliveryUser().getListOrder().get(0);
        assertEquals(1, item.getQuantity());
        assertEquals(14.0, item.getPrice(), 1e-9);
        // Fetches the same product list again and takes the same index, to compare with the
        // product the cart item restored.
        JsonElement serverTorta = call("POST", "/api/getproductlistnotoken?socialplaceprime_id=" + GDOCES,
                "{\"restaurant_id\":\"" + GDOCES + "\",\"type\":\"Doces\"}").getAsJsonArray("data").get(torta);
        assertCameBack("product", serverTorta, json(item.getProduct_id()));
        assertEquals("Torta de Limão (fatia)", item.getProduct_id().getProductname());
    }

    @Test
    public void aStoredUserThatNoLongerParsesLogsOut() {
        // Logs in and stores a comanda and the delivery state, so that the test can see them
        // cleared.
        logIn();
        app().setComanda("7");
        app().saveDelivery();
        // a user stored in an older shape: location was a text
        SharedPreferencesUtil.write(app(), PREFS, "data_user", "{\"token\":\"t\",\"default_phone\":\"5511987654321\",\"location\":\"-23.5,-46.6\"}");
        // After the restart the user is null and the app is logged out. The stored entry reads as
        // "" rather than the default "none", so the key is kept but emptied, and the comanda is
        // reset to "".
        app().onCreate();
        assertNull(app().getUser_2());
        assertFalse(app().isUserLoggedIn());
        assertEquals("", SharedPreferencesUtil.read(app(), PREFS, "data_user", "none"));
        assertEquals("", app().getComanda());
    }

    @Test
    public void preferencesComeBackAfterARestart() {
        // Per the asserts below, only the card's expiry comes back after the restart; its number
        // reads null.
        CreditCardModel card = new CreditCardModel();
        card.setNumeroCartao("4111-1111-1111-1111");
        card.setDataVencimento("12/30");
        app().saveCartao(card);
        // Saving an empty device id reads back as null.
        app().saveFirebaseDeviceIdForPushNotifications("");
        app().saveFirstTimeAppOpened(false);
        app().saveFirstFilterOpened(false);
        // The "don't show again" choice is stored per order case and per boolean flag. Only the
        // `true` variant is set here, so the `false` variant later reads false.
        app().saveChooseCaseAutoSelectionDontShowAgain(true, FragmentPlaceCardapioBase.CASE_COMANDA, true);
        // The link is processed down to the place id: `getDataProcessada` later returns `GDOCES`.
        app().saveDeepLinkOrReferrerInstallActionDoAfterLogin(new DeepLinkOrReferrerInstallActionDoAfterLogin("socialplace://app/restaurant/" + GDOCES));
        // `first` has no chat id and is saved inside chat-1's list. `second` belongs to chat-1 and
        // is saved twice, and `elsewhere` belongs to chat-2. The asserts require one local chat
        // with two messages, `m2` second, so the repeat is not added again and chat-2 is not added
        // as a new chat.
        MessageModel first = new MessageModel(), second = new MessageModel(), elsewhere = new MessageModel();
        first.set_id("m1");
        second.set_id("m2");
        elsewhere.set_id("m3");
        second.setChat_id("chat-1");
        elsewhere.setChat_id("chat-2");
        List<MessageModel> messages = new ArrayList<>();
        messages.add(first);
        app().saveItem(new ChatSaveLocal("chat-1", messages));
        app().saveChatLocal(second);
        app().saveChatLocal(second);
        app().saveChatLocal(elsewhere);

        app().onCreate();
        assertNull(app().getCartao().getNumeroCartao());
        assertEquals("12/30", app().getCartao().getDataVencimento());
        assertNull(app().getFirebaseDeviceIdForPushNotifications());
        assertFalse(app().isUserFirstTime());
        assertTrue(app().isFilterFirstTime());
        assertTrue(app().isChooseCaseAutoSelectionDontShowAgain(FragmentPlaceCardapioBase.CASE_COMANDA, true));
        assertFalse(app().isChooseCaseAutoSelectionDontShowAgain(FragmentPlaceCardapioBase.CASE_COMANDA, false));
        assertEquals(GDOCES, app().getDeepLinkOrReferrerInstalActionDoAfterLogin().getDataProcessada());
        assertEquals(1, app().getListLocalChat().size());
        assertEquals("m2", app().getListLocalChat().get(0).getListMesages().get(1).get_id());
        assertEquals(2, app().getListLocalChat().get(0).getListMesages().size());

        // Clearing the action makes it read null without any restart.
        app().cleanDeepLinkOrReferrerInstallActionDoAfterLogin();
        assertNull(app().getDeepLinkOrReferrerInstalActionDoAfterLogin());
    }
}
