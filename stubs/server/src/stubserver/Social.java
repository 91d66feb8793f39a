// Replacement server for the app's backend, written from the app's side of the contract (no canned answers).
// Promo guide and its consumptions, chat, people search, notifications and device registration.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import static stubserver.StubServer.*;

final class Social {
    private static final double PROMO_RADIUS = 30000, PEOPLE_RADIUS = 10000;

    static void register() {
        route("POST", "api/getpromoguidebylocation", true, Social::promotions);
        route("POST", "api/getpromoguidebylocationnotoken", false, Social::promotions);
        route("POST", "api/readpromoguide", true, r -> promoView(promo(r.b("promoguide_id")), r.user, 0));
        route("POST", "api/readpromoguidenotoken", false, r -> promoView(promo(r.b("promoguide_id")), null, 0));
        route("POST", "api/consumepromoguide", true, Social::consume);
        route("POST", "api/readpromoguideconsumed", true, r -> consumptionView(ownConsumption(r, r.b("promoguideconsumed_id"))));
        route("GET", "api/readpromoguideconsumed", true, r -> consumptionView(ownConsumption(r, r.q("promoguideconsumed_id"))));
        route("GET", "api/getcitysp", false, r -> {
            JsonArray a = new JsonArray();
            for (JsonElement c : arr(Db.data, "cities"))
                if (!promoRestaurants(str(c.getAsJsonObject(), "_id")).isEmpty())
                    a.add(jo("_id", str(c.getAsJsonObject(), "_id"), "nome", str(c.getAsJsonObject(), "nome")));
            return a;
        });
        route("GET", "api/getpromoguidesearchdata", false, r -> {
            TreeSet<String> districts = new TreeSet<>(), categories = new TreeSet<>();
            for (JsonObject rest : promoRestaurants(r.q("city_id"))) {
                districts.add(str(rest, "district"));
                for (JsonElement t : arr(rest, "tags")) categories.add(t.getAsString());
            }
            return jo("district", strings(districts), "category", strings(categories));
        });

        route("POST", "api/createchat", true, r -> {
            JsonObject other = Db.user(r.b("user_id"));
            if (str(other, "_id").equals(r.uid())) throw fail("Você não pode conversar com você mesmo.");
            JsonObject chat = null;
            for (JsonObject c : Db.chats.values())
                if (contains(arr(c, "users"), r.uid()) && contains(arr(c, "users"), str(other, "_id"))) chat = c;
            if (chat == null) {
                chat = jo("_id", Db.newId(), "users", strings(java.util.Arrays.asList(r.uid(), str(other, "_id"))), "created", date(Db.now()),
                        "updated", date(Db.now()), "hidden", new JsonArray(), "cleared", new JsonObject(), "blocked_by", "");
                Db.chats.put(str(chat, "_id"), chat);
            }
            show(chat, r.uid());
            return chatView(chat, r.uid());
        });
        route("POST", "api/getchatlist", true, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : Db.chats.values()) if (contains(arr(c, "users"), r.uid()) && !contains(arr(c, "hidden"), r.uid())) l.add(c);
            l.sort(Comparator.comparing((JsonObject c) -> str(c, "updated")).reversed());
            JsonArray a = new JsonArray();
            for (JsonObject c : l) a.add(chatView(c, r.uid()));
            return jo("chat", a);
        });
        route("POST", "api/sendmessage", true, Social::send);
        route("GET", "api/readchat", true, Social::readChat);
        route("POST", "api/deletechat", true, r -> {
            member(r).addProperty("blocked_by", r.uid());
            return "Chat bloqueado.";
        });
        route("POST", "api/deletechat2", true, r -> {
            JsonObject c = member(r);
            if (!contains(arr(c, "hidden"), r.uid())) c.getAsJsonArray("hidden").add(r.uid());
            return "Chat excluído.";
        });
        route("DELETE", "api/erasemessage", true, r -> {
            JsonObject c = member(r);
            c.getAsJsonObject("cleared").addProperty(r.uid(), Db.seq);
            return "Mensagens excluídas.";
        });

        route("GET", "api/searchuser", true, r -> {
            String term = fold(r.q("search").isEmpty() ? r.q("term") : r.q("search"));
            int page = Math.max(1, (int) num(jo("p", r.q("page")), "p")), skip = (page - 1) * 10;
            JsonArray a = new JsonArray();
            for (JsonObject u : Db.users.values()) {
                if (!bool(u, "profile_enabled") || u == r.user || !fold(str(u, "username")).contains(term)) continue;
                if (skip-- > 0) continue;
                if (a.size() < 10) a.add(Db.userPublic(u, r.user));
            }
            return jo("user", a);
        });
        route("POST", "maps/getusersnearall", false, r -> jo("users", near(r, num(r.body, "lat"), num(r.body, "lng"), PEOPLE_RADIUS, "")));
        route("POST", "User/GetUserFindByNome", true, r -> jo("users", near(r, num(r.body, "lat"), num(r.body, "lng"), PEOPLE_RADIUS, r.b("username"))));
        route("GET", "api/getuserbylocation", true, r -> {
            JsonObject q = jo("lat", r.q("lat"), "lng", r.q("lng"), "d", r.q("distance"));
            double radius = num(q, "d") > 0 ? num(q, "d") * 1000 : PEOPLE_RADIUS;
            return jo("users", near(r, num(q, "lat"), num(q, "lng"), radius, r.q("search")));
        });
        route("GET", "maps/getuserscheckinrestaurant", false, r -> restaurantPeople(r, true));
        route("GET", "maps/getusersnearrestaurant", true, r -> restaurantPeople(r, false));

        route("POST", "api/registerdevice", true, r -> {
            String token = r.b("device_token");
            if (!token.isEmpty()) {
                for (java.util.Set<String> s : Db.devices.values()) s.remove(token);
                Db.set(Db.devices, r.uid()).add(token);
            }
            return jo("registered", !token.isEmpty());
        });
        route("GET", "stub/pushes", false, r -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : Db.pushes.getOrDefault(r.q("device"), new ArrayList<>())) a.add(p.deepCopy());
            return jo("pushes", a);
        });
        route("GET", "api/getnotificationlist", true, r -> {
            int page = Math.max(1, (int) num(jo("p", r.q("page")), "p")), skip = (page - 1) * 20;
            boolean people = "user".equalsIgnoreCase(r.q("type"));
            JsonArray a = new JsonArray();
            for (JsonObject n : Db.notifications.getOrDefault(r.uid(), new ArrayList<>())) {
                if ("user".equals(str(n, "type")) != people || skip-- > 0) continue;
                if (a.size() < 20) a.add(n.deepCopy());
            }
            return jo("notifications", a);
        });
        route("GET", "api/readpushpromotion", false, r -> {
            for (JsonElement e : arr(Db.data, "push_promotions"))
                if (str(e.getAsJsonObject(), "pushpromotion_id").equals(r.q("pushpromotion_id"))) return e.deepCopy();
            throw fail("Promoção não encontrada.");
        });
    }

    // ---- promo guide ----

    static JsonObject promo(String id) {
        for (JsonElement e : arr(Db.data, "promotions")) if (str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        throw fail("Promoção não encontrada.");
    }

    private static List<JsonObject> promoRestaurants(String cityId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject rest : Db.restaurants.values()) {
            boolean has = false;
            for (JsonElement p : arr(Db.data, "promotions")) has |= str(p.getAsJsonObject(), "restaurant_id").equals(str(rest, "_id"));
            if (has && str(rest, "cidade_id").equals(cityId)) l.add(rest);
        }
        return l;
    }

    private static boolean consumed(JsonObject promo, JsonObject u) {
        if (u == null) return false;
        for (JsonObject c : Db.consumptions.values())
            if (str(c, "user_id").equals(str(u, "_id")) && str(c, "promoguide_id").equals(str(promo, "_id"))
                    && (integer(refresh(c), "status") == 0 || integer(c, "status") == 1)) return true;
        for (JsonObject o : Db.orders.values())
            if (str(o, "user_id").equals(str(u, "_id")) && str(o, "promoguide_id").equals(str(promo, "_id")) && bool(o, "placed")
                    && integer(o, "status") != 0 && integer(o, "status") != 5) return true;
        return false;
    }

    static JsonObject promoView(JsonObject promo, JsonObject u, double calculated) {
        JsonObject rest = Db.rest(str(promo, "restaurant_id")), o = promo.deepCopy(), details = Db.place(rest, u, false);
        details.addProperty("calculated", Math.round(calculated));
        o.add("restaurant_details", details);
        o.addProperty("consumed", consumed(promo, u));
        o.addProperty("active", Db.promoActive(promo) && Db.isOpen(rest));
        JsonObject p = Db.product(rest, str(promo, "product_id"));
        JsonArray products = new JsonArray();
        if (p != null) {
            JsonObject item = Db.productOut(rest, p, u, promo);
            if (!"delivery".equals(str(promo, "place"))) item.addProperty("promotion_item", false);
            products.add(item);
        }
        o.add("products", products);
        return o;
    }

    private static Object promotions(Req r) {
        JsonObject b = r.body;
        double lat = num(b, "lat"), lng = num(b, "lng");
        boolean point = lat != 0 || lng != 0, anyNear = false;
        String search = fold(r.b("search_restaurant"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject rest : Db.restaurants.values()) {
            JsonObject loc = obj(rest, "location");
            anyNear |= !point || distance(lat, lng, num(loc, "lat"), num(loc, "lng")) <= PROMO_RADIUS;
        }
        for (JsonElement e : arr(Db.data, "promotions")) {
            JsonObject promo = e.getAsJsonObject(), rest = Db.restaurants.get(str(promo, "restaurant_id"));
            if (rest == null || Places.primeSkips(r, str(rest, "_id"))) continue;
            JsonObject loc = obj(rest, "location");
            double d = point ? distance(lat, lng, num(loc, "lat"), num(loc, "lng")) : 0;
            if (d > PROMO_RADIUS) continue;
            boolean dayOk = arr(b, "days").size() == 0;
            for (JsonElement day : arr(b, "days")) dayOk |= contains(arr(promo, "days"), day.getAsString());
            if (!dayOk || !r.b("place").isEmpty() && !r.b("place").equals(str(promo, "place"))) continue;
            boolean tagOk = arr(b, "tags").size() == 0;
            for (JsonElement t : arr(b, "tags")) tagOk |= contains(arr(rest, "tags"), t.getAsString());
            if (!tagOk || !search.isEmpty() && !fold(str(rest, "restaurantname")).contains(search)) continue;
            if (!r.b("city_id").isEmpty()) {
                if (!r.b("city_id").equals(str(rest, "cidade_id"))) continue;
                if (arr(b, "district").size() > 0 && !contains(arr(b, "district"), str(rest, "district"))) continue;
            }
            l.add(promoView(promo, r.user, d));
        }
        l.sort(Comparator.comparingDouble(p -> num(obj(p, "restaurant_details"), "calculated")));
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        JsonObject data = jo("promotions", a), body = ok(data);
        if (!anyNear) {
            String msg = "Ainda não há estabelecimentos com promoções perto de você.";
            data.addProperty("near_restaurant_error_msg", msg);
            body.addProperty("near_restaurant_error_msg", msg);
        }
        return new Raw(body);
    }

    private static Object consume(Req r) {
        JsonObject promo = promo(r.b("promoguide_id")), rest = Db.rest(str(promo, "restaurant_id")), loc = obj(rest, "location");
        if (!"balcao".equals(str(promo, "place"))) throw fail("Esta promoção vale para pedidos por delivery: adicione o item ao carrinho.");
        if (!Db.promoActive(promo) || !Db.isOpen(rest)) throw fail("Esta promoção não está disponível agora.");
        if (consumed(promo, r.user)) throw fail("Você já utilizou esta promoção.");
        double lat = num(r.body, "lat"), lng = num(r.body, "lng");
        if ((lat != 0 || lng != 0) && distance(lat, lng, num(loc, "lat"), num(loc, "lng")) > 1000)
            throw fail("Você precisa estar em " + str(rest, "restaurantname") + " para usar esta promoção.");
        long now = Db.now();
        JsonObject c = jo("_id", Db.newId(), "promoguide_id", str(promo, "_id"), "comanda", r.b("comanda"), "restaurant_id", str(rest, "_id"),
                "user_id", r.uid(), "user", Db.userModel(r.user), "created", date(now), "updated", date(now), "created_ms", now,
                "delivered", false, "status", 0, "cancel_obs", "", "reason_cancel", "", "promoguide_info", promoView(promo, r.user, 0));
        Db.consumptions.put(str(c, "_id"), c);
        Db.visit(r.uid(), str(rest, "_id"));
        System.out.println("PROMOGUIDE " + str(rest, "_id") + " " + str(c, "_id") + " comanda " + r.b("comanda"));
        return consumptionView(c);
    }

    private static JsonObject ownConsumption(Req r, String id) {
        JsonObject c = Db.consumptions.get(id);
        if (c == null || !str(c, "user_id").equals(r.uid())) throw fail("Solicitação não encontrada.");
        return c;
    }

    private static JsonObject refresh(JsonObject c) {
        if (integer(c, "status") == 0 && Db.now() - (long) num(c, "created_ms") > Orders.EXPIRY_MS)
            setConsumption(c, 5, "O estabelecimento não respondeu a tempo.");
        return c;
    }

    private static JsonObject consumptionView(JsonObject c) {
        JsonObject v = refresh(c).deepCopy();
        long e = Db.now() - (long) num(c, "created_ms");
        v.addProperty("elapsed", elapsed(e));
        v.addProperty("elapsed_check", (int) (e / 1000));
        return v;
    }

    private static void setConsumption(JsonObject c, int status, String reason) {
        c.addProperty("status", status);
        c.addProperty("updated", date(Db.now()));
        if (status != 1) c.addProperty("reason_cancel", reason);
        String[] labels = {"", "aceita", "", "negada", "recusada pelo estabelecimento", "expirada"};
        String text = "Sua promoção foi " + labels[status] + (reason.isEmpty() ? "." : ": " + reason);
        JsonObject rest = Db.restaurants.get(str(c, "restaurant_id"));
        Db.notify(str(c, "user_id"), "restaurant", str(rest, "restaurantname"), str(rest, "photo"), text,
                jo("type", "promoguide", "text", text, "promoguide", str(c, "_id"), "restaurant_id", str(c, "restaurant_id")));
    }

    static JsonObject consumptionStatus(JsonObject c, int to, String reason) {
        refresh(c);
        if (integer(c, "status") != 0 || to != 1 && to != 3 && to != 4 && to != 5)
            throw fail("Esta solicitação de promoção não pode passar para o status " + to + ".");
        setConsumption(c, to, to == 1 || !reason.isEmpty() ? reason : "Promoção não autorizada pelo estabelecimento.");
        return consumptionView(c);
    }

    // ---- chat ----

    private static void show(JsonObject chat, String uid) {
        JsonArray hidden = new JsonArray();
        for (JsonElement e : arr(chat, "hidden")) if (!e.getAsString().equals(uid)) hidden.add(e);
        chat.add("hidden", hidden);
    }

    private static JsonObject member(Req r) {
        JsonObject c = Db.chats.get(r.b("chat_id").isEmpty() ? r.q("chat_id") : r.b("chat_id"));
        if (c == null || !contains(arr(c, "users"), r.uid())) throw fail("Conversa não encontrada.");
        return c;
    }

    private static List<JsonObject> visible(JsonObject chat, String uid) {
        long cleared = (long) num(obj(chat, "cleared"), uid);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : Db.messages.getOrDefault(str(chat, "_id"), new ArrayList<>())) if (num(m, "seq") > cleared) l.add(m);
        return l;
    }

    private static JsonObject message(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("seq");
        return o;
    }

    static JsonObject chatView(JsonObject chat, String uid) {
        String otherId = "";
        for (JsonElement e : arr(chat, "users")) if (!e.getAsString().equals(uid)) otherId = e.getAsString();
        JsonObject other = Db.users.get(otherId);
        JsonObject o = jo("_id", str(chat, "_id"), "users", arr(chat, "users").deepCopy(), "target_name", str(other, "username"),
                "target_photo", str(other, "photo"), "updated", str(chat, "updated"), "created", str(chat, "created"),
                "blocked", !str(chat, "blocked_by").isEmpty());
        List<JsonObject> l = visible(chat, uid);
        if (!l.isEmpty()) o.add("last_message", message(l.get(l.size() - 1)));
        return o;
    }

    private static Object send(Req r) {
        JsonObject c = member(r);
        String text = r.b("message").trim();
        if (text.isEmpty()) throw fail("Digite uma mensagem.");
        if (!str(c, "blocked_by").isEmpty()) throw fail("Esta conversa foi bloqueada.");
        long now = Db.now();
        JsonObject m = jo("_id", Db.newId(), "chat_id", str(c, "_id"), "message", text, "sender", str(r.user, "username"),
                "sender_id", r.uid(), "photo", str(r.user, "photo"), "created", date(now), "seq", ++Db.seq);
        Db.messages.computeIfAbsent(str(c, "_id"), k -> new ArrayList<>()).add(m);
        c.addProperty("updated", date(now));
        c.add("hidden", new JsonArray());
        for (JsonElement e : arr(c, "users"))
            if (!e.getAsString().equals(r.uid())) Db.notify(e.getAsString(), "user", str(r.user, "username"), str(r.user, "photo"), text, message(m));
        return message(m);
    }

    private static Object readChat(Req r) {
        JsonObject c = member(r);
        String last = r.q("last_seen");
        List<JsonObject> l = visible(c, r.uid());
        long after = 0;
        for (JsonObject m : l) if (str(m, "_id").equals(last)) after = (long) num(m, "seq");
        JsonArray a = new JsonArray();
        for (JsonObject m : l)
            if (after > 0 ? num(m, "seq") > after : last.isEmpty() || !last.matches("\\d{4}-.*") || str(m, "created").compareTo(last) >= 0)
                a.add(message(m));
        return jo("messages", a, "chat", chatView(c, r.uid()));
    }

    // ---- people ----

    private static JsonArray near(Req r, double lat, double lng, double radius, String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : Db.users.values()) {
            JsonObject loc = obj(u, "location");
            if (!bool(u, "profile_enabled") || u == r.user || num(loc, "lat") == 0 && num(loc, "lng") == 0) continue;
            if (!fold(str(u, "username")).contains(fold(name))) continue;
            double d = distance(lat, lng, num(loc, "lat"), num(loc, "lng"));
            if (d > radius) continue;
            JsonObject p = Db.userPublic(u, r.user);
            p.addProperty("distance", Math.round(d));
            l.add(p);
        }
        l.sort(Comparator.comparingDouble(p -> num(p, "distance")));
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static Object restaurantPeople(Req r, boolean checkedIn) {
        JsonObject rest = Db.rest(r.q("restaurant_id")), loc = obj(rest, "location");
        JsonObject q = jo("page", r.q("page"), "qtd", r.q("qtd"));
        int qtd = integer(q, "qtd") > 0 ? integer(q, "qtd") : 10, skip = (Math.max(1, integer(q, "page")) - 1) * qtd;
        JsonArray a = new JsonArray();
        for (JsonObject u : Db.users.values()) {
            JsonObject ul = obj(u, "location");
            boolean match = checkedIn ? str(u, "restaurant").equals(str(rest, "_id"))
                    : (num(ul, "lat") != 0 || num(ul, "lng") != 0) && distance(num(loc, "lat"), num(loc, "lng"), num(ul, "lat"), num(ul, "lng")) <= 2000;
            if (!match || !bool(u, "profile_enabled") || skip-- > 0) continue;
            if (a.size() < qtd) a.add(Db.userModel(u));
        }
        return a;
    }
}
