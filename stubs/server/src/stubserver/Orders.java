// Replacement server for the app's backend, written from the app's side of the contract (no canned answers).
// Orders: cart pricing, delivery fees, coupons and credits, order creation, the restaurant's own card charge, status machine.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static stubserver.StubServer.*;

/**
 * Holds the order endpoints and their helpers. Each order is a JsonObject in Db.orders keyed by
 * its id. create stores it as a draft (status 2, placed false). applyCoupon may change its totals
 * while it is still a draft. pay marks it placed and starts the expiry clock. After that, only
 * stub/orderstatus moves it between statuses. refresh runs whenever an order is read and cancels
 * placed orders the restaurant left unanswered.
 */
final class Orders {
    /**
     * Used only to draw the four-digit senha of comanda orders.
     */
    private static final SecureRandom RND = new SecureRandom();
    /**
     * 300000 ms is five minutes. refresh cancels a placed order still at status 2 after this long,
     * and setStatus dates that cancellation at placed_ms plus this value.
     */
    static final long EXPIRY_MS = 300_000L;

    /**
     * The third route argument is true for every customer route here and false only for
     * stub/orderstatus, the restaurant-side hook, whose handler never reads r.user.
     */
    static void register() {
        // Both pricing routes share validate. Only the first one evaluates a cupom, and only the
        // second one fails on a promotion error.
        route("POST", "api/ordercartproductvalidate", true, r -> validate(r, true));
        route("POST", "api/v2/orderdeliverycupomcalculate", true, r -> validate(r, false));
        route("POST", "api/v2/calcdeliveryfee", true, Orders::calcFee);
        route("POST", "api/v2/orderdelivery", true, Orders::create);
        // Simulate and commit run the same coupon checks; only commit writes the discount into the
        // order and records the use.
        route("POST", "api/v2/orderdeliverycupomsimulate", true, r -> applyCoupon(r, false));
        route("POST", "api/v2/orderdeliverycupom", true, r -> applyCoupon(r, true));
        route("POST", "api/v2/orderdeliverypayment", true, Orders::pay);
        // Lists the caller's orders, hiding drafts that are unplaced and still at status 2, and
        // hiding any order Places.primeSkips excludes. A draft the customer cancelled (status 5)
        // is still listed.
        route("POST", "api/mydelivery", true, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : Db.orders.values())
                if (str(o, "user_id").equals(r.uid()) && (bool(o, "placed") || integer(o, "status") != 2) && !Places.primeSkips(r, str(o, "restaurant")))
                    l.add(0, view(o));
            JsonArray a = new JsonArray();
            l.forEach(a::add);
            return jo("orders", a);
        });
        // own gives the same not-found error for a missing order and for another user's order, and
        // view refreshes expiry before copying.
        route("GET", "api/readorder", true, r -> view(own(r, r.q("order_id"))));
        route("GET", "api/cancelorder", true, r -> {
            // refresh comes first, so an order that has just expired is already at status 5 and is
            // refused here rather than cancelled twice.
            JsonObject o = refresh(own(r, r.q("order_id")));
            // Only status 2 and unpaid orders qualify, whether placed or not. A card charged in
            // the app blocks cancellation by the customer.
            if (integer(o, "status") != 2 || bool(o, "payed")) throw fail("Este pedido não pode mais ser cancelado.");
            // push is false, so the customer gets no notification for their own cancellation.
            setStatus(o, 5, "Pedido cancelado pelo cliente.", false);
            return "Pedido cancelado.";
        });
        route("POST", "api/checkfreedistrict", true, r -> {
            JsonObject rest = Db.rest(r.b("restaurant_id"));
            // A negative fee from Db.deliveryFee means the restaurant does not serve the address.
            // Any other value is returned as the fee.
            double fee = Db.deliveryFee(rest, Db.address(r.user, r.b("address_id")));
            if (fee < 0) throw fail(str(rest, "restaurantname") + " ainda não atende no endereço informado.");
            return jo("fee", fee, "available_delivery", true);
        });
        // The restaurant's side of the contract: it moves placed orders, and consumptions handled
        // by Social, through the status machine.
        route("POST", "stub/orderstatus", false, Orders::restaurantStatus);
    }

    // ---- pricing ----

    static final class Cart {
        /**
         * validated holds the per-line pricing echoed by validate, products holds the lines stored
         * on the order, and pizzas holds the priced pizza objects from pizza().
         */
        final JsonArray validated = new JsonArray(), products = new JsonArray(), pizzas = new JsonArray();
        /**
         * These are unrounded running sums; items() rounds their total to money.
         */
        double productTotal, pizzaTotal;
        /**
         * hasPromo is set when any line asks for a promotion. promoError keeps the last promotion
         * problem without throwing, so validate can report it and create can refuse the order.
         */
        boolean hasPromo;
        String promoError;

        double items() {
            return money(productTotal + pizzaTotal);
        }
    }

    /**
     * Matches either _id or product_id and returns the first match, or null when nothing matches.
     */
    static JsonObject find(JsonArray a, String id) {
        for (JsonElement e : a) if (str(e.getAsJsonObject(), "_id").equals(id) || str(e.getAsJsonObject(), "product_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /**
     * Prices every product line and then every pizza, throwing an ApiError at the first unknown
     * product, bad quantity, unknown additional or combo rule broken. Each unit price is base (or
     * promo price), plus additionals, plus chosen combo items. Example: base 20, one additional at
     * 3 and a combo item at 2.50 with qtd 2 give a unit of 28.00; quantity 2 gives total_payable
     * 56.00.
     */
    static Cart price(JsonObject rest, JsonObject body) {
        Cart c = new Cart();
        for (JsonElement e : arr(body, "products")) {
            JsonObject l = e.getAsJsonObject(), p = Db.product(rest, str(l, "product_id"));
            if (p == null) throw fail("Um produto do carrinho não está mais no cardápio de " + str(rest, "restaurantname") + ".");
            String name = str(p, "productname");
            int qty = integer(l, "quantity");
            if (qty < 1) throw fail("Quantidade inválida para " + name + ".");
            double base = num(p, "price");
            boolean promo = bool(l, "promoguide");
            // A promotion problem does not throw. The line keeps its regular price and promoError
            // records why. Example: max_promoguide_qnt 2 with quantity 3 sets the limit message;
            // max 0 means no limit.
            if (promo) {
                c.hasPromo = true;
                JsonObject pr = Db.deliveryPromo(rest, str(p, "_id"));
                int max = pr == null ? 0 : integer(pr, "max_promoguide_qnt");
                if (pr == null) c.promoError = "A promoção de " + name + " não está mais disponível.";
                else if (max > 0 && qty > max) c.promoError = "A promoção de " + name + " permite no máximo " + max + " unidade(s) por pedido.";
                else base = Db.promoPrice(p, pr);
            }
            double adds = 0, combo = 0;
            JsonArray addsOut = new JsonArray(), comboOut = new JsonArray();
            for (JsonElement a : arr(l, "additionals")) {
                // An additional may be sent either as an object with _id or as a bare id string.
                JsonObject ad = find(arr(p, "additionals"), a.isJsonObject() ? str(a.getAsJsonObject(), "_id") : a.getAsString());
                if (ad == null) throw fail("Adicional indisponível para " + name + ".");
                adds += num(ad, "price");
                addsOut.add(jo("_id", str(ad, "_id"), "productname", str(ad, "productname"), "price", num(ad, "price"), "check", true));
            }
            // Loops over the product's own combo sessions, not the client's, so every session's
            // minimum is checked even when the client sent nothing for it. When several client
            // entries name one session, the last one wins.
            for (JsonElement s : arr(p, "combosession_list")) {
                JsonObject session = s.getAsJsonObject(), chosen = null;
                for (JsonElement cm : arr(l, "combo"))
                    if (str(cm.getAsJsonObject(), "combosession_id").equals(str(session, "_id"))) chosen = cm.getAsJsonObject();
                String mode = str(session, "selection_type"), title = str(session, "title");
                int count = 0, units = 0;
                JsonArray items = new JsonArray();
                for (JsonElement it : arr(chosen, "product_list")) {
                    JsonObject item = find(arr(session, "product_list_data"), str(it.getAsJsonObject(), "product_id"));
                    if (item == null) throw fail("Item inválido em \"" + title + "\" (" + name + ").");
                    // A qtd below 1 counts as 1.
                    int q = Math.max(1, integer(it.getAsJsonObject(), "qtd"));
                    combo += num(item, "price") * q;
                    units += q;
                    // In UNIQUE_SELECT and MANY_SELECT sessions each chosen item counts once
                    // toward min and max. Other modes count its quantity. units always sums
                    // quantities for max_total_products.
                    count += mode.equals("UNIQUE_SELECT") || mode.equals("MANY_SELECT") ? 1 : q;
                    items.add(jo("product_id", str(item, "product_id"), "productname", str(item, "productname"),
                            "description", str(item, "description"), "price", num(item, "price"), "qtd", q));
                }
                // UNIQUE_SELECT is capped at 1 whatever max_itens says. A max of 0 means no cap.
                int min = integer(session, "min_itens"), maxI = mode.equals("UNIQUE_SELECT") ? 1 : integer(session, "max_itens");
                if (count < min) throw fail("Escolha ao menos " + min + " item(ns) em \"" + title + "\" (" + name + ").");
                // Either cap can trigger this error. The message quotes the larger of the two
                // caps.
                if (maxI > 0 && count > maxI || integer(session, "max_total_products") > 0 && units > integer(session, "max_total_products"))
                    throw fail("Escolha no máximo " + Math.max(maxI, integer(session, "max_total_products")) + " item(ns) em \"" + title + "\" (" + name + ").");
                // Sessions with nothing chosen are left out of the stored combo list.
                if (items.size() > 0) comboOut.add(jo("combosession_id", str(session, "_id"), "product_list", items));
            }
            // The unit price is rounded once here. The line total in productTotal is unit times
            // quantity, and items() rounds the sum.
            double unit = money(base + adds + combo);
            // Per-line desconto is always 0, because coupons apply to the whole order, not to
            // lines.
            c.validated.add(jo("_id", str(p, "_id"), "product_id", str(p, "_id"), "type_id", str(p, "type"), "price", unit, "combo_price", money(combo),
                    "product_price", base, "quantity", qty, "total_payable", money(unit * qty), "desconto", 0, "promoguide", promo, "additionals", addsOut));
            c.products.add(jo("product_id", str(p, "_id"), "name", name, "product", name, "photo", str(p, "photo"), "quantity", qty, "price", unit,
                    "additionals", addsOut, "combo", comboOut, "promoguide", promo));
            c.productTotal += unit * qty;
        }
        // Pizzas add price times quantity, and pizza() has already raised quantity to at least 1.
        for (JsonElement e : arr(body, "pizzas")) {
            JsonObject pz = pizza(rest, e.getAsJsonObject());
            c.pizzas.add(pz);
            c.pizzaTotal += num(pz, "price") * integer(pz, "quantity");
        }
        // Checked after both loops, so a cart holding only pizzas or only products is accepted.
        if (c.validated.size() == 0 && c.pizzas.size() == 0) throw fail("Seu carrinho está vazio.");
        return c;
    }

    /**
     * offered is true when any entry in the list has the same doce flag as the chosen size. A
     * missing or unknown choice fails only then; otherwise the result is null.
     */
    private static JsonObject pick(JsonObject menu, String list, String id, boolean doce, String what) {
        boolean offered = false;
        for (JsonElement e : arr(menu, list)) offered |= bool(e.getAsJsonObject(), "doce") == doce;
        JsonObject o = find(arr(menu, list), id);
        if (o == null && offered) throw fail("Escolha " + what + " da pizza.");
        return o;
    }

    /**
     * Prices one pizza as its flavours plus massa plus borda. With exactly two flavours each costs
     * its preco_metade; any other count adds each full preco. Example: halves at 22 and 25 with a
     * 5 borda and a free massa give 52.00.
     */
    static JsonObject pizza(JsonObject rest, JsonObject l) {
        JsonObject menu = obj(rest, "pizza");
        if (menu == null) throw fail(str(rest, "restaurantname") + " não vende pizzas.");
        JsonObject tam = find(arr(menu, "tamanhos"), str(l, "tamanho_id"));
        if (tam == null) throw fail("Escolha o tamanho da pizza.");
        boolean doce = bool(tam, "doce");
        JsonObject massa = pick(menu, "massas", str(l, "massa_id"), doce, "a massa"), borda = pick(menu, "bordas", str(l, "borda_id"), doce, "a borda");
        JsonArray ids = arr(l, "recheio_id");
        // The size's recheios field caps the flavour count, with a floor of 1.
        int max = Math.max(1, integer(tam, "recheios"));
        if (ids.size() == 0) throw fail("Escolha o sabor da pizza.");
        if (ids.size() > max) throw fail("O tamanho " + str(tam, "tamanho") + " permite até " + max + " sabor(es).");
        double recheioPrice = 0;
        List<String> names = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject rec = find(arr(menu, "recheios"), id.getAsString()), preco = null;
            // Looks for the flavour's price row for the chosen size; the last matching row wins.
            for (JsonElement pr : arr(rec, "precos")) if (str(pr.getAsJsonObject(), "tamanho_id").equals(str(tam, "_id"))) preco = pr.getAsJsonObject();
            if (rec == null || preco == null) throw fail("Sabor indisponível no tamanho " + str(tam, "tamanho") + ".");
            recheioPrice += ids.size() == 2 ? num(preco, "preco_metade") : num(preco, "preco");
            names.add(str(rec, "recheio"));
        }
        double unit = money(recheioPrice + num(massa, "price") + num(borda, "price"));
        // recheio_id is deep-copied, so the stored pizza does not share the request's array.
        return jo("tamanho", str(tam, "tamanho"), "tamanho_id", str(tam, "_id"), "massa", str(massa, "massa"), "massa_id", str(massa, "_id"),
                "massa_price", num(massa, "price"), "borda", str(borda, "borda"), "borda_id", str(borda, "_id"), "borda_price", num(borda, "price"),
                "recheio", String.join(" / ", names), "recheio_id", ids.deepCopy(), "recheio_price", money(recheioPrice),
                "recheios", max, "price", unit, "quantity", Math.max(1, integer(l, "quantity")), "status", 2, "created", date(Db.now()));
    }

    // ---- coupons ----

    static final class Discount {
        /**
         * value is the money off, already capped at the item total. cupomId is "credit-" or "ref-"
         * plus an id for wallet and referral codes. referrer is set only for referral codes, and
         * credit only for the wallet code.
         */
        double value;
        String cupomId, url = "", dataFim = "", referrer;
        boolean credit;
    }

    /**
     * Counts any placed order, whatever its later status, so a refused or cancelled first purchase
     * still ends referral eligibility.
     */
    private static boolean hasPlacedOrder(String uid) {
        for (JsonObject o : Db.orders.values()) if (str(o, "user_id").equals(uid) && bool(o, "placed")) return true;
        return false;
    }

    /**
     * automatic is true when the code matches the user's own invite or credit code. Errors for
     * such codes are re-raised with code 1007, and other codes keep their original error code.
     */
    static Discount coupon(String code, JsonObject u, JsonObject rest, double items, boolean hasPromo) {
        boolean automatic = code.equalsIgnoreCase(str(u, "invite_cupom")) || code.equalsIgnoreCase(str(Db.credit(u), "cupom"));
        try {
            return discount(code.trim(), u, rest, items, hasPromo);
        } catch (ApiError e) {
            throw automatic ? fail(e.getMessage(), 1007) : e;
        }
    }

    /**
     * Checks run in a fixed order. Any promo item refuses every code first (1003). Then the code
     * is tried as the user's credit code, then as some user's share_cupom (the last matching user
     * wins), and finally as a catalogue coupon.
     */
    private static Discount discount(String code, JsonObject u, JsonObject rest, double items, boolean hasPromo) {
        Discount d = new Discount();
        String uid = str(u, "_id"), today = fmt(Db.now(), "yyyy-MM-dd");
        JsonObject credit = Db.credit(u), referral = obj(Db.data, "referral"), owner = null;
        for (JsonObject o : Db.users.values()) if (code.equalsIgnoreCase(str(o, "share_cupom"))) owner = o;
        if (hasPromo) throw fail("Cupons não valem para pedidos com itens em promoção.", 1003);
        // An empty credit cupom is skipped, so an empty code never matches it.
        if (!str(credit, "cupom").isEmpty() && code.equalsIgnoreCase(str(credit, "cupom"))) {
            if (num(credit, "total_cash") <= 0) throw fail("Você não tem créditos disponíveis.", 1003);
            d.value = num(credit, "total_cash");
            d.cupomId = "credit-" + uid;
            d.credit = true;
        } else if (owner != null) {
            // Uses are keyed by the upper-cased code, so a referral code counts as used after its
            // first committed use by this user, in any letter case.
            if (hasPlacedOrder(uid) || Db.set(Db.couponUses, code.toUpperCase()).contains(uid))
                throw fail("O cupom de indicação vale apenas para a primeira compra.", 1006);
            d.value = num(referral, "discount");
            d.cupomId = "ref-" + str(owner, "_id");
            d.url = str(referral, "url");
            d.referrer = str(owner, "_id");
        } else {
            JsonObject c = null;
            for (JsonElement e : arr(Db.data, "coupons")) if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) c = e.getAsJsonObject();
            if (c == null) throw fail("Cupom não encontrado.", 1001);
            if (!str(c, "restaurant_id").isEmpty() && !str(c, "restaurant_id").equals(str(rest, "_id")))
                throw fail("Este cupom não é válido para " + str(rest, "restaurantname") + ".", 1002);
            // Dates are yyyy-MM-dd strings, so comparing them as text follows calendar order. Both
            // data_inicio and data_fim are inclusive.
            if (today.compareTo(str(c, "data_inicio")) < 0) throw fail("Este cupom ainda não está valendo.", 1005);
            if (today.compareTo(str(c, "data_fim")) > 0) throw fail("Este cupom está fora da validade.", 1004);
            if (bool(c, "once_per_user") && Db.set(Db.couponUses, str(c, "code").toUpperCase()).contains(uid))
                throw fail("Você já utilizou este cupom.", 1006);
            // min_total is compared with the item total, which excludes the delivery fee.
            if (items < num(c, "min_total")) throw fail("Este cupom vale para pedidos a partir de " + brl(num(c, "min_total")) + ".", 1003);
            // A percent coupon takes that share of the items: 10 on 80.00 gives 8.00. Any other
            // type is a fixed amount.
            d.value = "percent".equals(str(c, "type")) ? items * num(c, "value") / 100.0 : num(c, "value");
            d.cupomId = str(c, "_id");
            d.url = str(c, "url_compartilhamento");
            d.dataFim = str(c, "data_fim");
        }
        // The cap keeps the items from going below zero. A fixed 30 on 25.00 of items, or a 40.00
        // wallet on the same cart, gives 25.00.
        d.value = money(Math.min(d.value, items));
        return d;
    }

    /**
     * Runs only when a coupon is committed. It records the use under the upper-cased code, so the
     * once_per_user and referral checks see it. It spends the wallet by the discount, or pays the
     * referrer the configured credit and notifies them.
     */
    private static void useCoupon(String code, Discount d, JsonObject u) {
        Db.set(Db.couponUses, code.toUpperCase()).add(str(u, "_id"));
        if (d.credit) addCredit(u, u, -d.value);
        if (d.referrer != null) {
            JsonObject ref = Db.user(d.referrer);
            double amount = num(obj(Db.data, "referral"), "credit");
            addCredit(ref, u, amount);
            Db.notify(d.referrer, "restaurant", "Indique e ganhe", "", str(u, "username") + " usou o seu cupom. Você ganhou " + brl(amount) + " em créditos.",
                    jo("view", "places", "text", "Você ganhou " + brl(amount) + " em créditos."));
        }
    }

    /**
     * Adds amount to total_cash (negative when spending) and logs an entry whose consumed flag
     * marks spending. qtd counts every entry, and total_credits counts only unconsumed ones.
     * Example: +10, +10, then −10 gives qtd 3, total_credits 2.
     */
    private static void addCredit(JsonObject u, JsonObject customer, double amount) {
        JsonObject c = Db.credit(u);
        c.addProperty("total_cash", money(num(c, "total_cash") + amount));
        c.getAsJsonArray("credits").add(jo("customer_data", jo("name", str(customer, "username")), "consumed", amount < 0,
                "value", Math.abs(amount), "created", date(Db.now())));
        int open = 0;
        for (JsonElement e : arr(c, "credits")) if (!bool(e.getAsJsonObject(), "consumed")) open++;
        c.addProperty("qtd", arr(c, "credits").size());
        c.addProperty("total_credits", open);
    }

    // ---- handlers ----

    private static Object validate(Req r, boolean withCoupon) {
        // validate prices the cart without storing anything. It returns line prices, delivery fee,
        // coupon outcome and the final total for the app to show.
        JsonObject rest = Db.rest(r.b("restaurant_id"));
        Cart c = price(rest, r.body);
        // Only the route without a coupon turns a promotion problem into a failure. The coupon
        // route reports it in valid_promotion and promotion_error.
        if (!withCoupon && c.promoError != null) throw fail(c.promoError, 1001);
        double fee = 0;
        boolean available = true;
        // A fee is computed only for non-comanda orders with a real address id. An empty id or "0"
        // leaves fee 0 and available true.
        if (integer(r.body, "delivery_type") != 2 && !r.b("address_id").isEmpty() && !"0".equals(r.b("address_id"))) {
            double f = Db.deliveryFee(rest, Db.address(r.user, r.b("address_id")));
            available = f >= 0;
            // A negative fee means the address is not served. It is reported as unavailable with
            // fee 0.
            fee = Math.max(0, f);
        }
        JsonObject d = jo("products", c.validated, "pizzas", c.pizzas, "total_itens", c.items(), "delivery_fee", fee,
                "available_delivery", available, "valid_promotion", c.promoError == null);
        if (c.promoError != null) d.addProperty("promotion_error", c.promoError);
        double desconto = 0;
        // Coupon errors do not fail the request. They come back as cupons_error, with code 1001
        // when the error carries none.
        if (withCoupon && !r.b("cupom").trim().isEmpty()) {
            try {
                Discount ds = coupon(r.b("cupom"), r.user, rest, c.items(), c.hasPromo);
                desconto = ds.value;
                d.add("cupons", jo("cupom_id", ds.cupomId, "url_compartilhamento", ds.url, "data_fim", ds.dataFim));
            } catch (ApiError e) {
                d.addProperty("cupons_error", e.getMessage());
                d.addProperty("cupons_error_code", e.code == null ? 1001 : e.code);
            }
        }
        d.addProperty("desconto", desconto);
        // Example: items 50.00, discount 5.00 and fee 7.00 give 52.00.
        d.addProperty("total_com_desconto", money(c.items() - desconto + fee));
        return d;
    }

    private static Object calcFee(Req r) {
        JsonObject rest = Db.rest(r.b("restaurant_id")), address = Db.address(r.user, r.b("address_id"));
        // Without a stored address, the nearest district within 3000 distance units, across all
        // cities, stands in for it. Its names form the address that Db.deliveryFee reads.
        if (address == null) {
            double best = 3000;
            for (JsonElement ce : arr(Db.data, "cities"))
                for (JsonElement de : arr(ce.getAsJsonObject(), "districts")) {
                    JsonObject dd = de.getAsJsonObject();
                    double dist = distance(num(r.body, "latitude"), num(r.body, "longitude"), num(dd, "lat"), num(dd, "lng"));
                    if (dist < best) {
                        best = dist;
                        JsonObject uf = Db.uf(str(ce.getAsJsonObject(), "uf_id"));
                        address = jo("address_district", str(dd, "nome"), "address_city", str(ce.getAsJsonObject(), "nome"), "address_state", str(uf, "sigla"));
                    }
                }
        }
        double fee = Db.deliveryFee(rest, address);
        // Delivery counts as available only if the fee is non-negative and the restaurant's
        // delivery flag is set.
        return jo("fee", Math.max(0, fee), "available_delivery", fee >= 0 && bool(rest, "delivery"));
    }

    /**
     * create stores a draft order from the priced cart. Nothing is sent to the restaurant until
     * pay marks it placed.
     */
    private static Object create(Req r) {
        JsonObject b = r.body, u = r.user, rest = Db.rest(r.b("restaurant_id"));
        Cart c = price(rest, b);
        if (c.promoError != null) throw fail(c.promoError, 1001);
        // Any delivery_type other than 2 starts as 1. It becomes 3 below if a schedule slot or day
        // is given.
        int type = integer(b, "delivery_type") == 2 ? 2 : 1;
        String slotId = r.b("deliveryagenda_id"), day = r.b("deliveryagenda_date"), pickup = r.b("pickupplace");
        JsonObject agenda = null;
        if (type == 2) {
            if (!bool(rest, "comandaFacil")) throw fail(str(rest, "restaurantname") + " não aceita pedidos por comanda.");
            if (!Db.isOpen(rest)) throw fail(str(rest, "restaurantname") + " está fechado no momento.");
        } else if (!slotId.isEmpty() || !day.isEmpty()) {
            JsonObject days = Db.agendaDays(rest);
            for (JsonElement d : arr(days, "delivery"))
                if (str(d.getAsJsonObject(), "day_server").equals(day))
                    for (JsonElement h : arr(d.getAsJsonObject(), "hour"))
                        if (str(h.getAsJsonObject(), "deliveryagenda_id").equals(slotId)) agenda = h.getAsJsonObject();
            if (agenda == null) throw fail("Este horário de agendamento não está mais disponível. Escolha outro.");
            boolean placeOk = pickup.isEmpty();
            for (JsonElement p : arr(days, "pickup")) placeOk |= str(p.getAsJsonObject(), "place").equals(pickup);
            if (!placeOk) throw fail("Local de retirada inválido.");
            type = 3;
        } else {
            if (!bool(rest, "delivery")) throw fail(str(rest, "restaurantname") + " não faz entregas.");
            if (bool(rest, "delivery_agenda_only")) throw fail(str(rest, "restaurantname") + " aceita apenas entregas agendadas.");
            if (!Db.isOpen(rest)) throw fail(str(rest, "restaurantname") + " está fechado no momento.");
        }
        double fee = 0;
        // Comanda orders and pickups need no address and pay no fee.
        if (type != 2 && pickup.isEmpty()) {
            JsonObject address = Db.address(u, r.b("address_id"));
            if (address == null) throw fail("Selecione um endereço de entrega.");
            fee = Db.deliveryFee(rest, address);
            if (fee < 0) throw fail(str(rest, "restaurantname") + " ainda não atende no endereço informado.");
        }
        long now = Db.now();
        String id = Db.newId();
        // The discount starts at 0, so total and total_payable are items plus fee until
        // applyCoupon changes them.
        double total = money(c.items() + fee);
        // idseq is a global counter shown to people as the order number. status 2 with placed
        // false marks a draft.
        JsonObject o = jo("_id", id, "idseq", ++Db.idseq, "user_id", r.uid(), "user", Db.userModel(u), "restaurant", str(rest, "_id"),
                "restaurantname", str(rest, "restaurantname"), "restaurant_phone", str(rest, "phone"), "phone", str(rest, "phone"),
                "delivery_type", type, "type", type == 2 ? "comanda" : "delivery", "status", 2, "placed", false, "created_ms", now,
                "created", date(now), "updated", date(now), "address", r.b("address"), "address_id", r.b("address_id"), "pickupplace", pickup,
                "comanda", type == 2 ? (r.b("comanda").isEmpty() ? "0" : r.b("comanda")) : "", "senha", type == 2 ? String.format("%04d", RND.nextInt(10000)) : "",
                "observacao", arr(b, "observacao").deepCopy(), "products", c.products, "pizzas", c.pizzas, "product_total", money(c.productTotal),
                "pizzas_total", money(c.pizzaTotal), "delivery_fee", fee, "desconto", 0, "total", total, "total_payable", total, "cupons", new JsonArray(),
                "payment_type", "", "card_brand", "", "payed", false, "change", 0, "delivery_time", integer(rest, "delivery_time"),
                "reason_cancel", "", "cancel_obs", "", "promoguide_id", r.b("promoguide_id"), "delivered", false,
                "table", type == 2 ? str(u, "table") : "", "tablename", "");
        // tablename is filled whenever the user's table is known, while the table field itself is
        // set only for comanda orders.
        if (!str(u, "table").isEmpty() && Db.tables.containsKey(str(u, "table"))) o.addProperty("tablename", str(Db.tables.get(str(u, "table")), "tablename"));
        // The schedule date joins the day, the slot's start and ":00". A start of "18:30" gives
        // "<day> 18:30:00".
        if (agenda != null) o.add("deliveryagenda", jo("date", day + " " + slotStart(rest, slotId) + ":00", "option", str(agenda, "option")));
        // The key is removed when there is no pickup place. Otherwise the pickup place replaces
        // the address text.
        if (pickup.isEmpty()) o.remove("pickupplace");
        else o.addProperty("address", pickup);
        Db.orders.put(id, o);
        return jo("order", view(o));
    }

    private static String slotStart(JsonObject rest, String slotId) {
        // Reads the slot's start from the restaurant's agenda; the order's schedule date depends
        // on it.
        JsonObject slot = find(arr(obj(rest, "agenda"), "slots"), slotId);
        return str(slot, "start");
    }

    static JsonObject own(Req r, String id) {
        JsonObject o = Db.orders.get(id);
        if (o == null || !str(o, "user_id").equals(r.uid())) throw fail("Pedido não encontrado.");
        return o;
    }

    /**
     * The order must be an unplaced draft at status 2 with no coupon yet, checked after refresh.
     * Promo lines are read from the stored products; pizzas are never promo. commit decides
     * whether the result is written and the use recorded, or only returned.
     */
    private static Object applyCoupon(Req r, boolean commit) {
        JsonObject o = refresh(own(r, r.b("order_id"))), rest = Db.rest(str(o, "restaurant"));
        if (bool(o, "placed") || integer(o, "status") != 2) throw fail("Este pedido não pode mais receber cupom.", 1003);
        if (arr(o, "cupons").size() > 0) throw fail("Este pedido já tem um cupom aplicado.", 1003);
        boolean promo = false;
        for (JsonElement p : arr(o, "products")) promo |= bool(p.getAsJsonObject(), "promoguide");
        // Items and fee come from the stored order, not from a new pricing run.
        double items = money(num(o, "product_total") + num(o, "pizzas_total")), fee = num(o, "delivery_fee");
        Discount d = coupon(r.b("cupom"), r.user, rest, items, promo);
        double total = money(items - d.value + fee);
        if (commit) {
            o.addProperty("desconto", d.value);
            o.addProperty("total", total);
            o.addProperty("total_payable", total);
            // The code is stored trimmed and upper-cased, like the key useCoupon records.
            o.getAsJsonArray("cupons").add(jo("code", r.b("cupom").trim().toUpperCase(), "cupom_id", d.cupomId, "valor", d.value,
                    "dataFim", d.dataFim, "urlCompartilhamento", d.url, "totalComDesconto", total));
            o.addProperty("updated", date(Db.now()));
            useCoupon(r.b("cupom").trim(), d, r.user);
        }
        return jo("total_itens", items, "total", total, "desconto", d.value, "delivery_fee", fee);
    }

    /**
     * Luhn check: starting from the rightmost digit, every second digit is doubled, minus 9 when
     * above 9, and the sum must end in 0. For example "79927398713" sums to 70 and passes.
     */
    private static boolean luhn(String d) {
        int sum = 0;
        for (int i = 0; i < d.length(); i++) {
            int n = d.charAt(d.length() - 1 - i) - '0';
            if (i % 2 == 1) n = n * 2 > 9 ? n * 2 - 9 : n * 2;
            sum += n;
        }
        return sum % 10 == 0;
    }

    /** The restaurant backend's own check of the card data it receives; returns the brand as listed. */
    static String checkCard(JsonObject b, JsonObject rest) {
        // Spaces and dashes are allowed in the number. The check then runs on d, the digits-only
        // form, which must be 13 to 19 long.
        String number = str(b, "cc_number").trim(), d = digits(number), cvv = str(b, "cc_cvv").trim();
        if (!number.matches("[0-9 -]+") || d.length() < 13 || d.length() > 19 || !luhn(d)) throw fail("Número do cartão inválido.");
        if (str(b, "cc_holder").trim().isEmpty()) throw fail("Informe o nome impresso no cartão.");
        String m = digits(str(b, "cc_exp_month")), y = digits(str(b, "cc_exp_year"));
        if (m.isEmpty() || y.isEmpty() || Integer.parseInt(m) < 1 || Integer.parseInt(m) > 12 || (y.length() != 2 && y.length() != 4))
            throw fail("Validade do cartão inválida.");
        Calendar now = Db.cal(Db.now());
        int year = y.length() == 2 ? 2000 + Integer.parseInt(y) : Integer.parseInt(y);
        // Calendar.MONTH starts at 0, hence the +1. A card stays valid through its whole expiry
        // month: a 05/27 card fails only from June 2027.
        if (year * 12 + Integer.parseInt(m) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) throw fail("Cartão vencido.");
        if (!cvv.matches("\\d{3,4}")) throw fail("Código de segurança inválido.");
        String brand = null;
        // The brand must be one of the global card_brands, matched without regard to case. The
        // listed spelling is returned, and the restaurant must accept it too.
        for (JsonElement e : arr(Db.data, "card_brands")) if (e.getAsString().equalsIgnoreCase(str(b, "cc_brand").trim())) brand = e.getAsString();
        if (brand == null) throw fail("Bandeira do cartão não aceita.");
        if (!contains(arr(rest, "card_brands"), brand)) throw fail(str(rest, "restaurantname") + " não aceita a bandeira " + brand + ".");
        return brand;
    }

    /**
     * pay fixes how the draft is paid: an in-app card charge (pay_bill 1), a card shown on
     * delivery (payment_type 1), or cash. Each way then marks the order placed and starts its
     * expiry clock.
     */
    private static Object pay(Req r) {
        JsonObject o = refresh(own(r, r.b("order_id"))), rest = Db.rest(str(o, "restaurant")), b = r.body;
        if (bool(o, "placed")) throw fail("Este pedido já foi enviado ao estabelecimento.");
        if (integer(o, "status") != 2) throw fail("Este pedido não pode mais ser pago.");
        double amount = num(o, "total_payable");
        if (integer(b, "pay_bill") == 1) {
            if (!bool(rest, "enable_app_payment")) throw fail(str(rest, "restaurantname") + " não aceita pagamento pelo app.");
            if (bool(r.user, "block_app_payment")) throw fail("O pagamento pelo app está indisponível para a sua conta.");
            // checkCard has ensured at least 13 digits, so taking the last four is always
            // possible.
            String brand = checkCard(b, rest), d = digits(r.b("cc_number"));
            o.addProperty("payed", true);
            o.addProperty("payment_type", "Card");
            o.addProperty("card_brand", brand);
            o.add("payment", jo("amount", amount, "brand", brand, "last4", d.substring(d.length() - 4), "holder", r.b("cc_holder").trim(),
                    "authorization", Db.newId(), "created", date(Db.now())));
        } else if (integer(b, "payment_type") == 1) {
            String brand = null;
            for (JsonElement e : arr(rest, "card_brands")) if (e.getAsString().equalsIgnoreCase(r.b("cc_brand").trim())) brand = e.getAsString();
            if (brand == null) throw fail(str(rest, "restaurantname") + " não aceita esta bandeira na entrega.");
            o.addProperty("payment_type", "Card");
            o.addProperty("card_brand", brand);
        } else {
            double change = num(b, "change");
            // Change 0 means none is needed. A positive amount must cover the total: 40 on a 45.00
            // order fails, 50 passes.
            if (change > 0 && change < amount) throw fail("O troco deve ser para um valor maior que o total do pedido (" + brl(amount) + ").");
            o.addProperty("payment_type", "Money");
            o.addProperty("change", change);
        }
        long now = Db.now();
        o.addProperty("placed", true);
        // placed_ms is the base for refresh's five-minute expiry and for elapsed in view.
        o.addProperty("placed_ms", now);
        o.addProperty("updated", date(now));
        Db.visit(r.uid(), str(rest, "_id"));
        System.out.println("ORDER " + str(rest, "_id") + " #" + integer(o, "idseq") + " " + brl(amount) + " " + str(o, "payment_type"));
        JsonObject t = Db.tables.get(str(r.user, "table"));
        // Comanda orders not paid in the app are also copied onto the user's table, but only when
        // that table belongs to this restaurant. Each copy is tagged with source_order.
        if (integer(o, "delivery_type") == 2 && integer(b, "pay_bill") == 0 && t != null && str(t, "restaurant").equals(str(rest, "_id"))) {
            for (JsonElement p : arr(o, "products")) {
                JsonObject l = p.getAsJsonObject(), prod = Db.product(rest, str(l, "product_id"));
                t.getAsJsonArray("ordered").add(jo("order_id", str(l, "product_id"), "product_id", Db.productOut(rest, prod, r.user, null),
                        "name", str(l, "name"), "photo", str(l, "photo"), "price", num(l, "price"), "price_original", num(prod, "price"),
                        "combo_price", 0, "quantity", integer(l, "quantity"), "status", 2, "promotion_item", bool(l, "promoguide"),
                        "max_promoguide_qnt", 0, "additionals", arr(l, "additionals").deepCopy(), "combo", arr(l, "combo").deepCopy(),
                        "user_id", r.uid(), "source_order", str(o, "_id")));
            }
            for (JsonElement p : arr(o, "pizzas")) {
                // Copied so the table's pizzas do not share objects with the stored order.
                JsonObject pz = p.getAsJsonObject().deepCopy();
                pz.addProperty("user_id", r.uid());
                pz.addProperty("username", str(r.user, "username"));
                pz.addProperty("order_id", str(o, "_id"));
                pz.addProperty("source_order", str(o, "_id"));
                t.getAsJsonArray("pizzas").add(pz);
            }
        }
        return jo("order_id", str(o, "_id"), "idseq", integer(o, "idseq"), "total", amount);
    }

    // ---- status machine ----

    static JsonObject refresh(JsonObject o) {
        // Expiry is lazy: there is no timer, and any read through refresh or view cancels a placed
        // order at status 2 after EXPIRY_MS, with a push notification.
        if (integer(o, "status") == 2 && bool(o, "placed") && Db.now() - (long) num(o, "placed_ms") > EXPIRY_MS)
            setStatus(o, 5, "O estabelecimento não respondeu a tempo.", true);
        return o;
    }

    /**
     * The index is the status code: 0 refused, 1 accepted, 2 waiting, 3 out for delivery, 4
     * delivered, 5 cancelled, 6 payment error.
     */
    private static final String[] LABELS = {"recusado pelo estabelecimento", "aceito", "aguardando o estabelecimento", "saiu para entrega",
            "entregue", "cancelado", "com erro no pagamento"};

    static void setStatus(JsonObject o, int status, String reason, boolean push) {
        o.addProperty("status", status);
        // With status 5 and push set, updated is placed_ms plus EXPIRY_MS; every other change uses
        // the current time.
        o.addProperty("updated", date(status == 5 && push ? (long) num(o, "placed_ms") + EXPIRY_MS : Db.now()));
        // Refusal and cancellation record their reason, and an order already charged in the app is
        // flagged refunded.
        if (status == 0 || status == 5) {
            o.addProperty("reason_cancel", reason);
            if (bool(o, "payed")) o.addProperty("refunded", true);
        }
        if (status == 4) o.addProperty("delivered", true);
        // Without push, only the fields change and no notification is sent.
        if (!push) return;
        // For example idseq 12 accepted with no reason gives "Pedido Nº 12 aceito."
        String text = "Pedido Nº " + integer(o, "idseq") + " " + LABELS[status] + (reason.isEmpty() ? "." : ": " + reason);
        JsonObject data = jo("type", "delivery", "text", text, "order_id", str(o, "_id"));
        if (status == 4) data.addProperty("restaurant_id", str(o, "restaurant"));
        // A missing restaurant sends the notification with an empty photo.
        JsonObject rest = Db.restaurants.get(str(o, "restaurant"));
        Db.notify(str(o, "user_id"), "restaurant", str(o, "restaurantname"), rest == null ? "" : str(rest, "photo"), text, data);
    }

    static JsonObject view(JsonObject o) {
        // The copy carries elapsed without storing it. It counts from placement for placed orders
        // and from creation for drafts.
        JsonObject v = refresh(o).deepCopy();
        long since = (long) (bool(o, "placed") ? num(o, "placed_ms") : num(o, "created_ms"));
        v.addProperty("elapsed", elapsed(Db.now() - since));
        return v;
    }

    private static Object restaurantStatus(Req r) {
        String id = r.b("order_id"), reason = r.b("reason_cancel");
        int to = integer(r.body, "status");
        // Ids found in Db.consumptions are handed to Social before any order lookup.
        if (Db.consumptions.containsKey(id)) return Social.consumptionStatus(Db.consumptions.get(id), to, reason);
        JsonObject o = Db.orders.get(id);
        if (o == null) throw fail("Pedido não encontrado.");
        refresh(o);
        if (!bool(o, "placed")) throw fail("Este pedido ainda não foi enviado ao estabelecimento.");
        int from = integer(o, "status");
        // Allowed moves: waiting to accepted, refused or cancelled; accepted to out for delivery,
        // delivered or refused; out for delivery to delivered. Anything else fails, and an
        // out-of-range target shows as its raw number.
        boolean ok = from == 2 && (to == 1 || to == 0 || to == 5) || from == 1 && (to == 3 || to == 4 || to == 0) || from == 3 && to == 4;
        if (!ok || to < 0 || to > 6)
            throw fail("Não é possível passar o pedido de \"" + LABELS[from] + "\" para \"" + (to >= 0 && to <= 6 ? LABELS[to] : to) + "\".");
        // Refusal and cancellation by the restaurant get default reasons, so the notification text
        // always explains them.
        if (reason.isEmpty() && to == 0) reason = "Pedido recusado pelo estabelecimento.";
        if (reason.isEmpty() && to == 5) reason = "Pedido cancelado pelo estabelecimento.";
        setStatus(o, to, reason, true);
        return view(o);
    }
}
