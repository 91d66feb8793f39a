// Replacement server for the app's backend, written from the app's side of the contract (no canned answers).
// In-memory state, loaded from /stubserver/data.json, and the views of users and places built from it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.StubServer.*;

/**
 * Holds all server state in static maps, which reset clears and refills from the data.json
 * resource. Users are deep-copied from the seed, restaurants are kept as the seed's own objects,
 * and a fresh table record is built for each seeded table. Time comes from now(), which tests can
 * pin or shift, and opening hours, promotions and delivery scheduling are all judged against it in
 * the TZ time zone. userOut, userPublic, place and productOut build the JSON views sent to the
 * app, and userOut drops the stored password and app_info.
 */
final class Db {
    static JsonObject data;
    static final Map<String, JsonObject> users = new LinkedHashMap<>(), restaurants = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>(), chats = new LinkedHashMap<>(), consumptions = new LinkedHashMap<>(),
            tables = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>(), pins = new HashMap<>(), pending = new HashMap<>();
    static final Map<String, List<JsonObject>> messages = new HashMap<>(), notifications = new HashMap<>(), pushes = new HashMap<>();
    static final Map<String, Set<String>> favPlaces = new HashMap<>(), favUsers = new HashMap<>(), favProducts = new HashMap<>(),
            devices = new HashMap<>(), couponUses = new HashMap<>(), recent = new HashMap<>();
    static final Map<String, Map<String, Integer>> votes = new HashMap<>();
    static final Map<String, byte[]> photos = new HashMap<>();
    static long seq;
    static Long clock; // set by /stub/clock "now"; null runs the real clock
    static long shift; // moved on by /stub/clock "minutes"
    static int idseq;
    static final String[] WEEKDAYS = {"Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado", "Domingo"};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static void reset() {
        for (Map<?, ?> m : new Map<?, ?>[]{users, restaurants, orders, chats, consumptions, tables, tokens, pins, pending,
                messages, notifications, pushes, favPlaces, favUsers, favProducts, devices, couponUses, recent, votes, photos})
            m.clear();
        clock = null;
        shift = 0;
        try (Reader in = new InputStreamReader(Db.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /stubserver/data.json", e);
        }
        for (JsonElement e : arr(data, "users")) users.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject().deepCopy());
        for (JsonElement e : arr(data, "restaurants")) {
            JsonObject r = e.getAsJsonObject();
            restaurants.put(str(r, "_id"), r);
            for (JsonElement t : arr(r, "tables")) {
                JsonObject tb = t.getAsJsonObject();
                tables.put(str(tb, "_id"), jo("_id", str(tb, "_id"), "tablename", str(tb, "tablename"), "restaurant", str(r, "_id"),
                        "payleven_id", str(r, "payleven_id"), "busy", false, "user_ids", new JsonArray(), "allowed", new JsonArray(),
                        "ordered", new JsonArray(), "pizzas", new JsonArray(), "payments", new JsonArray(), "bill_id", "",
                        "created", date(now()), "updated", date(now())));
            }
        }
        idseq = 1000;
    }

    static long now() {
        return (clock != null ? clock : System.currentTimeMillis()) + shift;
    }

    static String newId() {
        return String.format("%08x%016x", now() / 1000, ++seq);
    }

    static String newToken(String uid) {
        String t = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(++seq);
        tokens.put(t, uid);
        return t;
    }

    static JsonObject userByToken(String t) {
        String id = tokens.get(t);
        return id == null ? null : users.get(id);
    }

    static JsonObject userByPhone(String phone) {
        String k = phoneKey(phone);
        if (k.isEmpty()) return null;
        for (JsonObject u : users.values())
            if (k.equals(phoneKey(str(u, "default_phone"))) || k.equals(phoneKey(str(u, "phone")))) return u;
        return null;
    }

    static JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw fail("Usuário não encontrado.");
        return u;
    }

    static JsonObject rest(String id) {
        JsonObject r = restaurants.get(id);
        if (r == null) throw fail("Estabelecimento não encontrado.");
        return r;
    }

    static Set<String> set(Map<String, Set<String>> m, String k) {
        return m.computeIfAbsent(k, x -> new LinkedHashSet<>());
    }

    static JsonObject city(String id) {
        for (JsonElement e : arr(data, "cities")) if (str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject cityByName(String name, String uf) {
        for (JsonElement e : arr(data, "cities")) {
            JsonObject c = e.getAsJsonObject(), u = uf(str(c, "uf_id"));
            if (fold(str(c, "nome")).equals(fold(name)) && (uf.isEmpty() || u != null && str(u, "sigla").equalsIgnoreCase(uf))) return c;
        }
        return null;
    }

    static JsonObject uf(String id) {
        for (JsonElement e : arr(data, "ufs")) if (str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject cep(String cep) {
        for (JsonElement e : arr(data, "ceps")) if (digits(str(e.getAsJsonObject(), "cep")).equals(digits(cep))) return e.getAsJsonObject();
        return null;
    }

    static boolean isPhoto(String path) {
        return path.matches("(?i).*\\.(png|jpe?g|gif|webp)$") || path.startsWith("img/") || path.startsWith("uploads/");
    }

    static Bytes photo(String path) {
        byte[] b = photos.get(path);
        // Any path with no uploaded bytes, seeded image paths included, gets the same built-in
        // PNG, where a real server would return that file's own image.
        return b != null ? new Bytes(b, path.matches("(?i).*\\.png$") ? "image/png" : "image/jpeg") : new Bytes(PNG, "image/png");
    }

    // ---- time and opening hours ----

    static Calendar cal(long t) {
        Calendar c = Calendar.getInstance(TZ);
        c.setTimeInMillis(t);
        return c;
    }

    /** 0 = Monday ... 6 = Sunday, as the app's promo filter counts. */
    static int weekday(long t) {
        return (cal(t).get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    static int minuteOfDay(long t) {
        Calendar c = cal(t);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** Whether "HH:mm-HH:mm" spans (today's, or yesterday's running past midnight) hold time t. */
    static boolean within(JsonArray days, String[] spans, long t) {
        int wd = weekday(t), m = minuteOfDay(t);
        String today = spans[wd], yesterday = spans[(wd + 6) % 7];
        if (days != null && !contains(days, String.valueOf(wd))) today = "";
        if (days != null && !contains(days, String.valueOf((wd + 6) % 7))) yesterday = "";
        if (!today.isEmpty()) {
            int a = minutes(today.split("-")[0]), b = minutes(today.split("-")[1]);
            if (b > a ? m >= a && m < b : m >= a) return true;
        }
        if (!yesterday.isEmpty()) {
            int a = minutes(yesterday.split("-")[0]), b = minutes(yesterday.split("-")[1]);
            if (b <= a && m < b) return true;
        }
        return false;
    }

    static boolean isOpen(JsonObject rest) {
        JsonArray h = arr(rest, "hours");
        if (h.size() < 7) return true;
        String[] spans = new String[7];
        for (int i = 0; i < 7; i++) spans[i] = h.get(i).getAsString();
        return within(null, spans, now());
    }

    static boolean promoActive(JsonObject promo) {
        String[] spans = new String[7];
        java.util.Arrays.fill(spans, str(promo, "hours").isEmpty() ? "00:00-24:00" : str(promo, "hours"));
        return within(arr(promo, "days"), spans, now());
    }

    // ---- users ----

    static JsonObject userOut(JsonObject u, String token) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("app_info");
        if (token != null) o.addProperty("token", token);
        for (String k : new String[]{"photo", "cover", "default_phone", "phone", "email", "cpf", "social_id", "invite_cupom", "share_cupom"})
            if (!o.has(k)) o.addProperty(k, "");
        if (!o.has("phone_validation")) o.add("phone_validation", jo("validation_number", "", "validated_phone", false));
        if (!o.has("location")) o.add("location", jo("lat", 0, "lng", 0));
        if (!o.has("user_credit")) o.add("user_credit", credit(u));
        o.addProperty("support_link", str(data, "support_link"));
        JsonArray addresses = arr(u, "address_list");
        o.add("address_list", addresses.deepCopy());
        o.add("address_list_bd", addresses.deepCopy());
        o.add("recent_places", recentPlaces(str(u, "_id")));
        o.addProperty("checked_in", !str(u, "restaurant").isEmpty());
        o.addProperty("enabled", true);
        return o;
    }

    static JsonObject credit(JsonObject u) {
        if (!u.has("user_credit"))
            u.add("user_credit", jo("total_cash", 0, "cupom", str(u, "share_cupom"), "credits", new JsonArray(), "qtd", 0, "total_credits", 0));
        return u.getAsJsonObject("user_credit");
    }

    static JsonObject userPublic(JsonObject u, JsonObject viewer) {
        JsonObject o = jo("_id", str(u, "_id"), "username", str(u, "username"), "photo", str(u, "photo"), "social_id", str(u, "social_id"),
                "profile_enabled", bool(u, "profile_enabled"), "recent_places", recentPlaces(str(u, "_id")),
                "is_fav", viewer != null && set(favUsers, str(viewer, "_id")).contains(str(u, "_id")));
        JsonObject loc = obj(u, "location");
        o.add("location", loc == null ? jo("lat", 0, "lng", 0) : loc.deepCopy());
        return o;
    }

    static JsonObject userModel(JsonObject u) {
        String id = str(u, "_id");
        return jo("_id", id, "id", id, "user_id", id, "username", str(u, "username"), "name", str(u, "username"),
                "photo", str(u, "photo"), "profile_enabled", bool(u, "profile_enabled"), "value", 0, "allow_order", false, "blockUser", false);
    }

    static void visit(String uid, String restId) {
        Set<String> s = set(recent, uid);
        s.remove(restId);
        s.add(restId);
    }

    static JsonArray recentPlaces(String uid) {
        List<String> ids = new ArrayList<>(set(recent, uid));
        JsonArray a = new JsonArray();
        for (int i = ids.size() - 1; i >= 0 && a.size() < 5; i--) {
            JsonObject r = restaurants.get(ids.get(i));
            if (r != null) a.add(jo("restaurant_id", str(r, "_id"), "name", str(r, "restaurantname"), "address", str(r, "address"),
                    "card_brands", arr(r, "card_brands").deepCopy(), "photo", str(r, "photo")));
        }
        return a;
    }

    static void notify(String uid, String type, String name, String photo, String content, JsonObject push) {
        notifications.computeIfAbsent(uid, k -> new ArrayList<>()).add(0,
                jo("_id", newId(), "type", type, "name", name, "photo", photo, "content", content, "created", date(now())));
        for (String device : set(devices, uid)) {
            System.out.println("PUSH " + device + " " + push);
            pushes.computeIfAbsent(device, k -> new ArrayList<>()).add(push.deepCopy());
        }
    }

    // ---- places ----

    static double rate(String restId) {
        double sum = 0;
        int n = 0;
        for (JsonElement v : arr(restaurants.get(restId), "votes")) {
            sum += v.getAsDouble();
            n++;
        }
        for (int v : votes.computeIfAbsent(restId, k -> new HashMap<>()).values()) {
            sum += v;
            n++;
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    static int rateCount(String restId) {
        return arr(restaurants.get(restId), "votes").size() + votes.computeIfAbsent(restId, k -> new HashMap<>()).size();
    }

    static List<JsonObject> seated(String restId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : users.values()) if (str(u, "restaurant").equals(restId)) l.add(u);
        return l;
    }

    static JsonObject place(JsonObject r, JsonObject viewer, boolean full) {
        String id = str(r, "_id");
        boolean open = isOpen(r), agendaOnly = bool(r, "delivery_agenda_only");
        JsonObject city = city(str(r, "cidade_id")), uf = city == null ? null : uf(str(city, "uf_id"));
        JsonArray brands = arr(r, "card_brands"), users = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonElement b : brands) names.add(b.getAsString());
        int checkedIn = 0;
        for (JsonObject u : seated(id)) {
            checkedIn++;
            if (bool(u, "profile_enabled")) users.add(userModel(u));
        }
        double minFee = -1;
        for (JsonElement a : arr(r, "delivery_areas")) {
            double f = num(a.getAsJsonObject(), "fee");
            if (minFee < 0 || f < minFee) minFee = f;
        }
        boolean hasCupons = false;
        for (JsonElement c : arr(data, "coupons")) hasCupons |= str(c.getAsJsonObject(), "restaurant_id").equals(id);
        JsonObject o = jo("_id", id, "restaurantname", str(r, "restaurantname"), "address", str(r, "address"), "phone", str(r, "phone"),
                "district", str(r, "district"), "photo", str(r, "photo"), "cidade_id", str(r, "cidade_id"),
                "cidade_string", city == null ? "" : str(city, "nome"), "uf_sigla_string", uf == null ? "" : str(uf, "sigla"),
                "location", obj(r, "location").deepCopy(), "tags", arr(r, "tags").deepCopy(), "card_brands", brands.deepCopy(),
                "card_brands_s", String.join(", ", names), "business_hours", str(r, "business_hours"), "aberto", open,
                "delivery", bool(r, "delivery") && open && !agendaOnly, "delivery_agenda", bool(r, "delivery_agenda"),
                "delivery_agenda_only", agendaOnly, "comandaFacil", bool(r, "comandaFacil"), "saloon", bool(r, "saloon"),
                "pizzaria", bool(r, "pizzaria"), "socialplace", true, "enabled", true, "android_store", true,
                "rate", rate(id), "rateCount", rateCount(id), "delivery_time", integer(r, "delivery_time"),
                "delivery_fee", Math.max(0, minFee), "delivery_fee_calc", 0, "enable_app_payment", bool(r, "enable_app_payment"),
                "payleven_id", str(r, "payleven_id"), "support_email", str(r, "support_email"), "prime_banner_image", str(r, "prime_banner_image"),
                "has_cupons", hasCupons, "is_fav", viewer != null && set(favPlaces, str(viewer, "_id")).contains(id),
                "checked_inside", viewer != null && str(viewer, "restaurant").equals(id), "users", users,
                "users_checkin", String.valueOf(checkedIn), "users_near", "0", "calculated", 0, "place_id", id, "created", str(r, "created"));
        if (obj(r, "prime_text_android") != null) o.add("prime_text_android", obj(r, "prime_text_android").deepCopy());
        JsonObject agenda = agendaDays(r);
        if (agenda != null) o.add("delivery_agenda_days", agenda);
        if (full) o.add("menu", menu(r));
        return o;
    }

    static JsonArray menu(JsonObject r) {
        JsonArray m = new JsonArray();
        if (!promoItems(r, null).isEmpty())
            m.add(jo("_id", str(r, "_id") + "-promocoes", "categoria_id", "promocoes", "categoria", Places.PROMO, "type", Places.PROMO,
                    "description", "Ofertas do dia", "categoria_photo", "img/categories/promocoes.png", "promotion_item", true));
        for (JsonElement e : arr(r, "categories")) {
            JsonObject c = e.getAsJsonObject();
            boolean used = "Pizza".equals(str(c, "type")) && obj(r, "pizza") != null;
            for (JsonElement p : arr(r, "products")) used |= str(p.getAsJsonObject(), "type").equals(str(c, "type"));
            if (!used) continue;
            JsonObject o = c.deepCopy();
            o.addProperty("categoria_id", str(c, "_id"));
            o.addProperty("promotion_item", false);
            m.add(o);
        }
        return m;
    }

    /** Scheduling days from today on, with the slots still bookable (lead time respected today). */
    static JsonObject agendaDays(JsonObject r) {
        JsonObject ag = obj(r, "agenda");
        if (ag == null || !bool(r, "delivery_agenda")) return null;
        JsonArray days = new JsonArray();
        long t = now();
        for (int i = 0; i <= integer(ag, "days_ahead"); i++) {
            long d = t + i * 86400000L;
            int wd = weekday(d);
            if (!contains(arr(ag, "weekdays"), String.valueOf(wd))) continue;
            JsonArray hours = new JsonArray();
            for (JsonElement s : arr(ag, "slots")) {
                JsonObject slot = s.getAsJsonObject();
                if (i == 0 && minutes(str(slot, "start")) < minuteOfDay(t) + integer(ag, "lead_minutes")) continue;
                hours.add(jo("option", str(slot, "option"), "deliveryagenda_id", str(slot, "_id")));
            }
            if (hours.size() == 0) continue;
            days.add(jo("day_server", fmt(d, "yyyy-MM-dd"), "day", WEEKDAYS[wd] + ", " + fmt(d, "dd/MM"), "hour", hours, "available", true));
        }
        JsonArray pickup = new JsonArray();
        for (JsonElement p : arr(ag, "pickup")) pickup.add(jo("place", p.getAsString(), "days", days.deepCopy()));
        return jo("delivery", days, "pickup", pickup);
    }

    static JsonObject product(JsonObject r, String productId) {
        for (JsonElement e : arr(r, "products")) if (str(e.getAsJsonObject(), "_id").equals(productId)) return e.getAsJsonObject();
        return null;
    }

    static String categoryPhoto(JsonObject r, String type) {
        for (JsonElement e : arr(r, "categories")) if (str(e.getAsJsonObject(), "type").equals(type)) return str(e.getAsJsonObject(), "categoria_photo");
        return "";
    }

    /** SpecificProduct as the app reads it; promo != null gives the promotional version of the item. */
    static JsonObject productOut(JsonObject r, JsonObject p, JsonObject viewer, JsonObject promo) {
        JsonArray adds = new JsonArray();
        for (JsonElement a : arr(p, "additionals")) {
            JsonObject ad = a.getAsJsonObject().deepCopy();
            ad.addProperty("check", false);
            adds.add(ad);
        }
        double price = num(p, "price");
        JsonObject o = jo("_id", str(p, "_id"), "productname", str(p, "productname"), "productname_search", fold(str(p, "productname")),
                "description", str(p, "description"), "details", str(p, "details"), "type", str(p, "type"), "subtype_id", str(p, "subtype_id"),
                "price", price, "price_original", price, "photo", str(p, "photo"), "categoria_photo", categoryPhoto(r, str(p, "type")),
                "additionals", adds, "combosession_list", arr(p, "combosession_list").deepCopy(), "max_promoguide_qnt", 0,
                "promotion_item", false, "favorite", viewer != null && set(favProducts, str(viewer, "_id")).contains(str(p, "_id")));
        if (promo != null) {
            o.addProperty("type", Places.PROMO);
            o.addProperty("price", promoPrice(p, promo));
            o.addProperty("promotion_item", true);
            o.addProperty("max_promoguide_qnt", integer(promo, "max_promoguide_qnt"));
            o.addProperty("promoguide_id", str(promo, "_id"));
        }
        return o;
    }

    static double promoPrice(JsonObject p, JsonObject promo) {
        return money(num(p, "price") * (1 - num(promo, "promo_value") / 100.0));
    }

    /** The active delivery promotion of restaurant r on productId, if any. */
    static JsonObject deliveryPromo(JsonObject r, String productId) {
        for (JsonElement e : arr(data, "promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "restaurant_id").equals(str(r, "_id")) && "delivery".equals(str(p, "place"))
                    && str(p, "product_id").equals(productId) && promoActive(p) && isOpen(r)) return p;
        }
        return null;
    }

    static List<JsonObject> promoItems(JsonObject r, JsonObject viewer) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(r, "products")) {
            JsonObject promo = deliveryPromo(r, str(e.getAsJsonObject(), "_id"));
            if (promo != null) l.add(productOut(r, e.getAsJsonObject(), viewer, promo));
        }
        return l;
    }

    /** Fee for delivering to the address, or -1 when its district is not served. */
    static double deliveryFee(JsonObject r, JsonObject address) {
        if (address == null) return -1;
        JsonObject city = cityByName(str(address, "address_city"), str(address, "address_state"));
        if (city == null) return -1;
        for (JsonElement e : arr(r, "delivery_areas")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "cidade_id").equals(str(city, "_id")) && fold(str(a, "district")).equals(fold(str(address, "address_district"))))
                return num(a, "fee");
        }
        return -1;
    }

    static JsonObject address(JsonObject u, String addressId) {
        for (JsonElement e : arr(u, "address_list"))
            if (str(e.getAsJsonObject(), "address_id").equals(addressId)) return e.getAsJsonObject();
        return null;
    }
}
