// Replacement server for the app's backend, written from the app's side of the contract (no canned answers).
// Places, menus, pizza builder, ratings, favourites and tables (check-in, bill, payments).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.*;

final class Places {
    static final String PROMO = "Promoções";

    static void register() {
        route("POST", "api/v2/getrestaurantbylocation", false, r -> {
            List<JsonObject> l = search(r);
            JsonArray carousel = new JsonArray();
            List<JsonObject> chips = new ArrayList<>();
            for (JsonElement e : arr(Db.data, "carousel")) if (bool(e.getAsJsonObject(), "enabled")) chips.add(e.getAsJsonObject().deepCopy());
            chips.sort(Comparator.comparingInt(c -> integer(c, "order")));
            chips.forEach(carousel::add);
            return jo("results", toArray(l), "carousel", carousel);
        });
        route("POST", "maps/getrestaurantnearnotoken", false, r -> toArray(search(r)));
        route("GET", "api/readrestaurant", true, r -> Db.place(Db.rest(r.q("restaurant_id")), r.user, true));
        route("GET", "api/readrestaurantnotoken", false, r -> Db.place(Db.rest(r.q("restaurant_id")), null, true));
        route("POST", "api/raterestaurant", true, r -> {
            JsonObject rest = Db.rest(r.b("restaurant_id"));
            int vote = integer(r.body, "rate_vote");
            if (vote < 1 || vote > 5) throw fail("Escolha uma nota de 1 a 5.");
            Db.votes.computeIfAbsent(str(rest, "_id"), k -> new java.util.HashMap<>()).put(r.uid(), vote);
            return jo("rate", Db.rate(str(rest, "_id")), "rateCount", Db.rateCount(str(rest, "_id")));
        });
        route("GET", "api/v2/gettags", false, r -> jo("card_brands", arr(Db.data, "card_brands").deepCopy(), "search_tags", arr(Db.data, "search_tags").deepCopy()));
        route("GET", "api/readevent", true, r -> jo("events", arr(Db.rest(r.q("restaurant_id")), "events").deepCopy()));
        route("POST", "api/getproductlist", true, Places::products);
        route("POST", "api/getproductlistnotoken", false, Places::products);
        route("GET", "pizza/cardapio", false, r -> {
            JsonObject pizza = obj(Db.rest(r.q("restaurant_id")), "pizza");
            if (pizza == null) throw fail("Este estabelecimento não possui cardápio de pizzas.");
            JsonObject o = new JsonObject();
            for (String k : new String[]{"bordas", "recheios", "massas", "tamanhos"}) {
                JsonArray a = arr(pizza, k).deepCopy();
                for (JsonElement e : a) e.getAsJsonObject().addProperty("selected", false);
                o.add(k, a);
            }
            return o;
        });
        route("GET", "api/readuser", true, Places::readUser);
        route("POST", "api/addfavorite", true, r -> favorite(r, true));
        route("POST", "api/remfavorite", true, r -> favorite(r, false));
        route("POST", "api/getfavorite", true, r -> {
            JsonObject rest = Db.rest(r.b("id"));
            JsonArray a = new JsonArray();
            for (JsonElement p : arr(rest, "products"))
                if (Db.set(Db.favProducts, r.uid()).contains(str(p.getAsJsonObject(), "_id")))
                    a.add(Db.productOut(rest, p.getAsJsonObject(), r.user, null));
            return a;
        });
        route("GET", "api/readtable", true, r -> tableView(table(r.q("table_id"))));
        route("POST", "api/checkin", true, r -> {
            JsonObject t = table(r.b("table_id"));
            if (!str(t, "restaurant").equals(r.b("restaurant_id"))) throw fail("Mesa não encontrada neste estabelecimento.");
            return tableView(seat(r.user, t));
        });
        route("POST", "maps/usercheckin", true, r -> {
            JsonObject rest = Db.rest(r.b("restaurant_id"));
            if (!str(r.user, "table").isEmpty() && !str(r.user, "restaurant").equals(str(rest, "_id")))
                throw fail("Você está em uma mesa de outro estabelecimento. Feche a conta antes.");
            r.user.addProperty("restaurant", str(rest, "_id"));
            Db.visit(r.uid(), str(rest, "_id"));
            return Db.place(rest, r.user, false);
        });
        route("POST", "api/alloworder", true, r -> {
            JsonObject t = table(str(r.user, "table"));
            if (!str(t, "owner").equals(r.uid())) throw fail("Apenas o responsável pela mesa pode liberar pedidos.");
            if (!contains(arr(t, "user_ids"), r.b("user_id"))) throw fail("Este usuário não está na sua mesa.");
            if (!contains(arr(t, "allowed"), r.b("user_id"))) t.getAsJsonArray("allowed").add(r.b("user_id"));
            return tableView(t);
        });
        route("POST", "api/closetab", true, Places::closeTab);
        route("POST", "stub/checkin", false, r -> {
            JsonObject u = r.b("user_id").isEmpty() ? Db.userByPhone(r.b("phone")) : Db.users.get(r.b("user_id"));
            if (u == null) throw fail("Usuário não encontrado.");
            JsonObject rest = Db.rest(r.b("restaurant_id"));
            for (JsonObject t : Db.tables.values())
                if (str(t, "restaurant").equals(str(rest, "_id")) && (str(t, "_id").equals(r.b("table")) || str(t, "tablename").equalsIgnoreCase(r.b("table"))))
                    return tableView(seat(u, t));
            throw fail("Mesa não encontrada neste estabelecimento.");
        });
        route("POST", "stub/tableorder", false, r -> {
            JsonObject t = table(r.b("table_id")), rest = Db.rest(str(t, "restaurant"));
            if (!bool(t, "busy")) throw fail("A mesa está livre.");
            JsonObject p = Db.product(rest, r.b("product_id"));
            if (p == null) throw fail("Produto não encontrado no cardápio.");
            int qty = Math.max(1, integer(r.body, "quantity"));
            t.getAsJsonArray("ordered").add(jo("order_id", "", "product_id", Db.productOut(rest, p, null, null), "name", str(p, "productname"),
                    "photo", str(p, "photo"), "price", num(p, "price"), "price_original", num(p, "price"), "combo_price", 0, "quantity", qty,
                    "status", 1, "promotion_item", false, "max_promoguide_qnt", 0, "additionals", new JsonArray(), "combo", new JsonArray(),
                    "user_id", r.b("user_id"), "created", date(Db.now())));
            t.addProperty("updated", date(Db.now()));
            return tableView(t);
        });
    }

    private static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static boolean primeSkips(Req r, String restId) {
        String prime = r.b("socialplaceprime_id").isEmpty() ? r.prime : r.b("socialplaceprime_id");
        return !"0".equals(prime) && Db.restaurants.containsKey(prime) && !prime.equals(restId);
    }

    private static boolean anyMatch(JsonArray wanted, JsonArray have) {
        for (JsonElement w : wanted) for (JsonElement h : have) if (fold(w.getAsString()).equals(fold(h.getAsString()))) return true;
        return false;
    }

    static List<JsonObject> search(Req r) {
        JsonObject b = r.body;
        double lat = num(b, "lat"), lng = num(b, "lng"), radius = integer(b, "distance") > 0 ? integer(b, "distance") : 30000;
        boolean point = lat != 0 || lng != 0;
        String text = fold(r.b("search"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject rest : Db.restaurants.values()) {
            if (primeSkips(r, str(rest, "_id"))) continue;
            JsonObject loc = obj(rest, "location");
            double d = point ? distance(lat, lng, num(loc, "lat"), num(loc, "lng")) : 0;
            if (d > radius) continue;
            boolean textOk = text.isEmpty() || fold(str(rest, "restaurantname")).contains(text);
            for (JsonElement t : arr(rest, "tags")) textOk |= fold(t.getAsString()).contains(text);
            if (!textOk) continue;
            if (arr(b, "tags").size() > 0 && !anyMatch(arr(b, "tags"), arr(rest, "tags"))) continue;
            if (arr(b, "card_brands").size() > 0 && !anyMatch(arr(b, "card_brands"), arr(rest, "card_brands"))) continue;
            if (integer(b, "delivery") == 1 && !bool(rest, "delivery") && !bool(rest, "delivery_agenda")) continue;
            if (integer(b, "local") == 1 && !bool(rest, "comandaFacil") && !bool(rest, "saloon")) continue;
            JsonObject p = Db.place(rest, r.user, false);
            p.addProperty("calculated", Math.round(d));
            l.add(p);
        }
        int sort = b.has("sort") ? integer(b, "sort") : 1;
        Comparator<JsonObject> byDistance = Comparator.comparingDouble(p -> num(p, "calculated"));
        if (sort == 0) l.sort(Comparator.comparing((JsonObject p) -> fold(str(p, "restaurantname"))));
        else if (sort == 2) l.sort(Comparator.comparingInt((JsonObject p) -> integer(p, "delivery_time")).thenComparing(byDistance));
        else if (sort == 3) l.sort(Comparator.comparingDouble((JsonObject p) -> -num(p, "rate")).thenComparing(byDistance));
        else l.sort(byDistance);
        return l;
    }

    private static Object products(Req r) {
        JsonObject rest = Db.rest(r.b("restaurant_id").isEmpty() ? r.b("id") : r.b("restaurant_id"));
        String type = r.b("type");
        JsonArray a = new JsonArray();
        if (type.isEmpty() || type.equals(PROMO)) Db.promoItems(rest, r.user).forEach(a::add);
        if (!type.equals(PROMO))
            for (JsonElement p : arr(rest, "products"))
                if (type.isEmpty() || str(p.getAsJsonObject(), "type").equals(type)) a.add(Db.productOut(rest, p.getAsJsonObject(), r.user, null));
        return a;
    }

    private static Object readUser(Req r) {
        String id = r.q("user_id");
        if (!id.isEmpty() && !id.equals(r.uid())) return Db.userPublic(Db.user(id), r.user);
        JsonObject o = Db.userOut(r.user, r.token);
        JsonArray places = new JsonArray(), people = new JsonArray();
        for (String rid : Db.set(Db.favPlaces, r.uid())) {
            JsonObject rest = Db.restaurants.get(rid);
            if (rest == null) continue;
            JsonObject p = Db.place(rest, null, false);
            places.add(jo("id", rid, "restaurant_id", rid, "user_id", r.uid(), "name", str(rest, "restaurantname"), "address", str(rest, "address"),
                    "card_brands", str(p, "card_brands_s"), "photo", str(rest, "photo")));
        }
        for (String uid : Db.set(Db.favUsers, r.uid())) if (Db.users.containsKey(uid)) people.add(Db.userModel(Db.users.get(uid)));
        o.add("fav_places", places);
        o.add("fav_users", people);
        o.addProperty("is_fav", false);
        return o;
    }

    private static Object favorite(Req r, boolean add) {
        java.util.Set<String> s;
        String id;
        if (r.body.has("restaurant_id")) {
            id = str(Db.rest(r.b("restaurant_id")), "_id");
            s = Db.set(Db.favPlaces, r.uid());
        } else if (r.body.has("user_id")) {
            JsonObject other = Db.user(r.b("user_id"));
            id = str(other, "_id");
            if (id.equals(r.uid())) throw fail("Você não pode adicionar a si mesmo aos favoritos.");
            s = Db.set(Db.favUsers, r.uid());
            if (add && !s.contains(id))
                Db.notify(id, "user", str(r.user, "username"), str(r.user, "photo"), str(r.user, "username") + " adicionou você aos favoritos.",
                        jo("view", "places", "text", str(r.user, "username") + " adicionou você aos favoritos."));
        } else if (r.body.has("product_id")) {
            id = r.b("product_id");
            boolean found = false;
            for (JsonObject rest : Db.restaurants.values()) found |= Db.product(rest, id) != null;
            if (!found) throw fail("Produto não encontrado.");
            s = Db.set(Db.favProducts, r.uid());
        } else throw fail("Informe o item a favoritar.");
        if (add) s.add(id);
        else s.remove(id);
        return jo("favorite", add);
    }

    // ---- tables ----

    static JsonObject table(String id) {
        JsonObject t = Db.tables.get(id);
        if (t == null) throw fail("Mesa não encontrada.");
        return t;
    }

    static JsonObject seat(JsonObject u, JsonObject t) {
        String uid = str(u, "_id");
        if (!str(u, "table").isEmpty() && !str(u, "table").equals(str(t, "_id")))
            throw fail("Você já está em outra mesa. Feche a conta antes de entrar em outra.");
        if (!bool(t, "busy")) {
            t.addProperty("busy", true);
            t.addProperty("owner", uid);
            t.addProperty("bill_id", Db.newId());
            t.addProperty("created", date(Db.now()));
        }
        if (!contains(arr(t, "user_ids"), uid)) t.getAsJsonArray("user_ids").add(uid);
        if (str(t, "owner").equals(uid) && !contains(arr(t, "allowed"), uid)) t.getAsJsonArray("allowed").add(uid);
        u.addProperty("table", str(t, "_id"));
        u.addProperty("restaurant", str(t, "restaurant"));
        Db.visit(uid, str(t, "restaurant"));
        t.addProperty("updated", date(Db.now()));
        return t;
    }

    private static void leave(JsonObject u, JsonObject t) {
        u.remove("table");
        u.remove("restaurant");
        JsonArray ids = new JsonArray();
        for (JsonElement e : arr(t, "user_ids")) if (!e.getAsString().equals(str(u, "_id"))) ids.add(e);
        t.add("user_ids", ids);
        if (str(t, "owner").equals(str(u, "_id")) && ids.size() > 0) {
            t.addProperty("owner", ids.get(0).getAsString());
            if (!contains(arr(t, "allowed"), ids.get(0).getAsString())) t.getAsJsonArray("allowed").add(ids.get(0));
        }
        if (ids.size() == 0) close(t);
    }

    private static void close(JsonObject t) {
        for (JsonElement e : arr(t, "user_ids")) {
            JsonObject u = Db.users.get(e.getAsString());
            if (u != null) {
                u.remove("table");
                u.remove("restaurant");
            }
        }
        for (String k : new String[]{"user_ids", "allowed", "ordered", "pizzas", "payments"}) t.add(k, new JsonArray());
        t.addProperty("busy", false);
        t.addProperty("owner", "");
        t.addProperty("updated", date(Db.now()));
    }

    static double lineTotal(JsonObject line) {
        return num(line, "price") * Math.max(1, integer(line, "quantity"));
    }

    static double bill(JsonObject t) {
        double total = 0;
        for (JsonElement e : arr(t, "ordered")) total += lineTotal(e.getAsJsonObject());
        for (JsonElement e : arr(t, "pizzas")) total += lineTotal(e.getAsJsonObject());
        for (JsonElement e : arr(t, "payments")) total -= num(e.getAsJsonObject(), "value");
        return money(total);
    }

    static JsonObject tableView(JsonObject t) {
        JsonObject rest = Db.rest(str(t, "restaurant"));
        JsonArray users = new JsonArray(), ordered = new JsonArray(), pizzas = new JsonArray(), payments = new JsonArray();
        for (String k : new String[]{"ordered", "pizzas"})
            for (JsonElement e : arr(t, k)) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                JsonObject src = Db.orders.get(str(line, "source_order"));
                if (src != null) line.addProperty("status", integer(Orders.refresh(src), "status"));
                (k.equals("ordered") ? ordered : pizzas).add(line);
            }
        for (JsonElement e : arr(t, "user_ids")) {
            JsonObject u = Db.users.get(e.getAsString());
            if (u == null) continue;
            JsonObject m = Db.userModel(u);
            double value = 0;
            for (JsonElement l : ordered) if (str(l.getAsJsonObject(), "user_id").equals(str(u, "_id"))) value += lineTotal(l.getAsJsonObject());
            for (JsonElement l : pizzas) if (str(l.getAsJsonObject(), "user_id").equals(str(u, "_id"))) value += lineTotal(l.getAsJsonObject());
            m.addProperty("value", money(value));
            m.addProperty("allow_order", contains(arr(t, "allowed"), str(u, "_id")));
            users.add(m);
        }
        for (JsonElement e : arr(t, "payments"))
            payments.add(jo("username", str(e.getAsJsonObject(), "username"), "value", num(e.getAsJsonObject(), "value")));
        JsonObject waiter = obj(rest, "waiter");
        return jo("_id", str(t, "_id"), "tablename", str(t, "tablename"), "restaurant", str(t, "restaurant"), "bill_id", str(t, "bill_id"),
                "payleven_id", str(t, "payleven_id"), "enabled", true, "busy", bool(t, "busy"), "calling_waiter", false, "bill", bill(t),
                "ordered", ordered, "pizzas", pizzas, "users", users, "payments", payments,
                "waiter", waiter == null ? jo("name", "", "photo", "") : waiter.deepCopy(), "created", str(t, "created"), "updated", str(t, "updated"));
    }

    private static Object closeTab(Req r) {
        JsonObject t = table(r.b("table_id"));
        if (!contains(arr(t, "user_ids"), r.uid())) throw fail("Você não está nesta mesa.");
        double value = money(num(r.body, "value")), tip = money(num(r.body, "tip")), bill = bill(t);
        if (value > bill + 0.005) throw fail("O valor informado é maior que o saldo da conta (" + brl(bill) + ").");
        if (arr(t, "user_ids").size() == 1 && bill - value > 0.005)
            throw fail("Ainda há " + brl(bill - value) + " em aberto nesta mesa. Como você é o último na mesa, quite a conta antes de sair.");
        if (value > 0) {
            Orders.checkCard(r.body, Db.rest(str(t, "restaurant")));
            t.getAsJsonArray("payments").add(jo("username", str(r.user, "username"), "user_id", r.uid(), "value", value, "tip", tip,
                    "card_brand", r.b("cc_brand"), "created", date(Db.now())));
        }
        leave(r.user, t);
        t.addProperty("updated", date(Db.now()));
        return jo("bill", bill(t), "busy", bool(t, "busy"));
    }
}
