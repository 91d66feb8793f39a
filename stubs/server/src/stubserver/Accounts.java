// Replacement server for the app's backend, written from the app's side of the contract (no canned answers).
// Accounts: login, sign-up, SMS validation, password reset, profile, addresses, locations, CEP lookup, prime bootstrap.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Registers the account routes and answers them from the in-memory Db maps. Login by phone and
 * password hash, or by social id, hands out a fresh token. Sign-up and profile updates check the
 * phone, e-mail, CPF and a 64-hex-digit password before writing the user object. Address edits are
 * merged into the user's address_list, with one default chosen and coordinates taken from the
 * seeded CEP or district data. Phone validation and password reset use a four-digit PIN kept per
 * phone in Db.pins, and the number awaiting validation is kept per user in Db.pending.
 */
final class Accounts {
    private static final SecureRandom RND = new SecureRandom();
    private static final String[] ADDRESS_KEYS = {"address", "address_street", "address_number", "address_cmplt", "address_district",
            "address_city", "address_state", "address_cep", "address_default", "address_current_selected"};

    static void register() {
        route("POST", "api/login", false, Accounts::login);
        route("POST", "api/createuser", false, Accounts::createUser);
        route("DELETE", "api/logout", true, r -> {
            Db.tokens.remove(r.token);
            Db.set(Db.devices, r.uid()).remove(r.q("device_id"));
            return new Raw(jo("ok", true, "status", 200));
        });
        route("POST", "api/updateuser", true, Accounts::updateUser);
        route("PUT", "api/updateuser", true, r -> {
            if (r.body.has("profile_enabled")) r.user.addProperty("profile_enabled", bool(r.body, "profile_enabled"));
            touch(r.user);
            return Db.userOut(r.user, r.token);
        });
        route("POST", "api/appendphoto", true, Accounts::appendPhoto);
        route("GET", "api/readuserinfo", true, r -> Db.userOut(r.user, r.token));
        route("POST", "api/sendvalidationpin", true, Accounts::sendPin);
        route("POST", "api/resentvalidationpin", true, Accounts::sendPin);
        route("POST", "api/validatephonenumber", true, Accounts::validatePin);
        route("POST", "api/resetpasswordsms", false, Accounts::resetPassword);
        route("POST", "User/UpdateLocalizacao", false, r -> {
            JsonObject u = Db.user(r.b("UserId"));
            u.add("location", jo("lat", num(r.body, "Latitude"), "lng", num(r.body, "Longitude")));
            return u.get("location");
        });
        route("GET", "admin/cidadeuf", false, r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(Db.data, "cities"))
                if (str(e.getAsJsonObject(), "uf_id").equals(r.q("uf_id")))
                    a.add(jo("_id", str(e.getAsJsonObject(), "_id"), "nome", str(e.getAsJsonObject(), "nome")));
            return a;
        });
        route("GET", "api/getcitydistrict", false, r -> {
            JsonArray a = new JsonArray();
            JsonObject c = Db.city(r.q("cidade_id"));
            for (JsonElement d : arr(c, "districts")) a.add(str(d.getAsJsonObject(), "nome"));
            return a;
        });
        route("POST", "api/addeditaddress", true, r -> {
            JsonArray list = new JsonArray();
            list.add(r.body);
            String id = saveAddresses(r.user, list);
            touch(r.user);
            return Db.address(r.user, id) == null ? r.body : Db.address(r.user, id);
        });
        route("POST", "api/preloginprime", false, Accounts::prelogin);
        route("GET", "stub/pin", false, r -> {
            String pin = Db.pins.get(phoneKey(r.q("phone")));
            if (pin == null) throw fail("Nenhum PIN enviado para este telefone.");
            return jo("pin", pin);
        });
    }

    private static void touch(JsonObject u) {
        u.addProperty("updated", date(Db.now()));
    }

    private static Object login(Req r) {
        String fb = r.b("facebook_login");
        if (!fb.isEmpty()) {
            for (JsonObject u : Db.users.values())
                if (fb.equals(str(u, "social_id"))) return new Raw(jo("ok", true, "status", 200, "data", Db.userOut(u, Db.newToken(str(u, "_id")))));
            return new Raw(jo("ok", true, "status", 206));
        }
        if (!r.body.has("phone") || phoneKey(r.b("phone")).isEmpty()) throw fail("Informe o telefone e a senha.");
        JsonObject u = Db.userByPhone(r.b("phone"));
        if (u == null || str(u, "password").isEmpty() || !str(u, "password").equalsIgnoreCase(r.b("password")))
            throw fail("Telefone ou senha inválidos.");
        return new Raw(jo("ok", true, "status", 200, "data", Db.userOut(u, Db.newToken(str(u, "_id")))));
    }

    private static Object createUser(Req r) {
        String name = r.b("username").trim(), email = r.b("email").trim(), social = r.b("social_id"), phone = phoneKey(r.b("phone"));
        if (name.isEmpty()) throw fail("Informe seu nome.");
        if (social.isEmpty()) {
            if (phone.length() < 10 || phone.length() > 11) throw fail("Informe um telefone válido com DDD.");
            if (!r.b("password").matches("[0-9a-fA-F]{64}")) throw fail("A senha deve ter pelo menos 6 caracteres.");
            if (Db.userByPhone(phone) != null) throw fail("Este telefone já está cadastrado. Faça login ou recupere sua senha.");
        } else {
            for (JsonObject u : Db.users.values())
                if (social.equals(str(u, "social_id"))) throw fail("Esta conta do Facebook já está cadastrada. Faça login.");
        }
        checkEmail(email, null);
        String id = Db.newId(), first = fold(name.split("\\s+")[0]).replaceAll("[^a-z]", "").toUpperCase();
        JsonObject u = jo("_id", id, "username", name, "email", email, "phone", phone, "default_phone", "",
                "password", r.b("password").toLowerCase(), "social_id", social, "photo", r.b("photo"), "cover", "", "cpf", digits(r.b("cpf")),
                "phone_validation", jo("validation_number", "", "validated_phone", false), "profile_enabled", true,
                "show_facebook_offer", true, "invite_cupom", str(Db.data, "welcome_coupon"), "share_cupom", "INDICA" + first + Db.seq,
                "location", jo("lat", 0, "lng", 0), "address_list", new JsonArray(), "created", date(Db.now()), "updated", date(Db.now()));
        Db.users.put(id, u);
        return Db.userOut(u, Db.newToken(id));
    }

    private static void checkEmail(String email, String ownId) {
        if (email.isEmpty()) return;
        for (JsonObject u : Db.users.values())
            if (email.equalsIgnoreCase(str(u, "email")) && !str(u, "_id").equals(ownId)) throw fail("Este e-mail já está cadastrado em outra conta.");
    }

    private static Object updateUser(Req r) {
        JsonObject u = r.user, b = r.body;
        if (b.has("username")) {
            if (r.b("username").trim().isEmpty()) throw fail("Informe seu nome.");
            u.addProperty("username", r.b("username").trim());
        }
        if (b.has("email")) {
            checkEmail(r.b("email").trim(), r.uid());
            u.addProperty("email", r.b("email").trim());
        }
        if (b.has("phone") && !phoneKey(r.b("phone")).isEmpty()) {
            String p = phoneKey(r.b("phone"));
            if (p.length() < 10 || p.length() > 11) throw fail("Informe um telefone válido com DDD.");
            JsonObject other = Db.userByPhone(p);
            if (other != null && other != u) throw fail("Este telefone já está vinculado a uma conta no app.");
            u.addProperty("phone", p);
        }
        if (b.has("cpf")) {
            String cpf = digits(r.b("cpf"));
            if (!cpf.isEmpty() && cpf.length() != 11) throw fail("CPF inválido.");
            u.addProperty("cpf", cpf);
        }
        if (!r.b("password").isEmpty()) {
            if (!r.b("password").matches("[0-9a-fA-F]{64}")) throw fail("Senha inválida.");
            u.addProperty("password", r.b("password").toLowerCase());
        }
        if (b.has("show_facebook_offer")) u.addProperty("show_facebook_offer", bool(b, "show_facebook_offer"));
        if (b.has("photo") && !r.b("photo").isEmpty()) u.addProperty("photo", r.b("photo"));
        if (b.has("social_id") && !r.b("social_id").isEmpty()) u.addProperty("social_id", r.b("social_id"));
        if (obj(b, "app_info") != null) u.add("app_info", obj(b, "app_info"));
        if (b.has("address_list")) saveAddresses(u, arr(b, "address_list"));
        touch(u);
        return Db.userOut(u, r.token);
    }

    /** Reconciles the client's address list (remove / create / update); returns the id of the last address written. */
    static String saveAddresses(JsonObject u, JsonArray incoming) {
        Map<String, JsonObject> current = new LinkedHashMap<>();
        for (JsonElement e : arr(u, "address_list")) current.put(str(e.getAsJsonObject(), "address_id"), e.getAsJsonObject());
        List<JsonObject> created = new ArrayList<>();
        String last = "", now = date(Db.now());
        for (JsonElement e : incoming) {
            JsonObject a = e.getAsJsonObject();
            String id = str(a, "address_id");
            if (bool(a, "remove")) {
                current.remove(id);
                continue;
            }
            JsonObject target = current.get(id);
            if (target == null) {
                if ((str(a, "address_street") + str(a, "address")).trim().isEmpty() || str(a, "address_district").trim().isEmpty()
                        || str(a, "address_city").trim().isEmpty()) throw fail("Endereço incompleto: informe rua, bairro e cidade.");
                id = Db.newId();
                target = jo("address_id", id, "user_id", str(u, "_id"), "created", now);
                created.add(target);
            }
            for (String k : ADDRESS_KEYS) if (a.has(k) && !a.get(k).isJsonNull()) target.add(k, a.get(k).deepCopy());
            if (str(target, "address").isEmpty()) target.addProperty("address", str(target, "address_street"));
            if (str(target, "address_street").isEmpty()) target.addProperty("address_street", str(target, "address"));
            for (String k : ADDRESS_KEYS) if (!target.has(k)) put(target, k, k.startsWith("address_de") || k.endsWith("selected") ? (Object) false : "");
            target.addProperty("updated", now);
            target.add("address_location", locate(target));
            last = id;
        }
        JsonArray result = new JsonArray();
        for (JsonObject a : current.values()) result.add(a);
        for (JsonObject a : created) result.add(a);
        int def = -1;
        for (int i = 0; i < result.size(); i++) if (bool(result.get(i).getAsJsonObject(), "address_default")) def = i;
        if (def < 0 && result.size() > 0) def = 0;
        for (int i = 0; i < result.size(); i++) result.get(i).getAsJsonObject().addProperty("address_default", i == def);
        u.add("address_list", result);
        return last;
    }

    private static JsonObject locate(JsonObject a) {
        JsonObject c = Db.cep(str(a, "address_cep"));
        if (c != null && fold(str(c, "bairro")).equals(fold(str(a, "address_district")))) return jo("lat", num(c, "lat"), "lng", num(c, "lng"));
        JsonObject city = Db.cityByName(str(a, "address_city"), str(a, "address_state"));
        for (JsonElement d : arr(city, "districts"))
            if (fold(str(d.getAsJsonObject(), "nome")).equals(fold(str(a, "address_district"))))
                return jo("lat", num(d.getAsJsonObject(), "lat"), "lng", num(d.getAsJsonObject(), "lng"));
        return jo("lat", 0, "lng", 0);
    }

    private static Object appendPhoto(Req r) {
        String ct = r.contentType, s = new String(r.raw, StandardCharsets.ISO_8859_1);
        int bi = ct.indexOf("boundary=");
        if (bi < 0) throw fail("Nenhuma foto recebida.");
        String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).matches("(?is).*name=\"photo\".*")) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            if (content.isEmpty()) break;
            String ext = head.matches("(?is).*filename=\"[^\"]*\\.png\".*") ? "png" : "jpg";
            String path = "uploads/users/" + r.uid() + "-" + (++Db.seq) + "." + ext;
            Db.photos.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            r.user.addProperty("photo", path);
            touch(r.user);
            return Db.userOut(r.user, r.token);
        }
        throw fail("Nenhuma foto recebida.");
    }

    private static String sms(String phone, String why) {
        // No text message is sent here: the PIN is only printed to standard output and stored in
        // Db.pins, where the stub/pin route can read it back.
        String pin = String.format("%04d", RND.nextInt(10000));
        Db.pins.put(phone, pin);
        System.out.println("SMS " + phone + " \"Social Place: seu código " + why + " é " + pin + "\"");
        System.out.println("PIN " + phone + " " + pin);
        return pin;
    }

    private static Object sendPin(Req r) {
        String phone = phoneKey(r.b("phone_number"));
        if (phone.length() < 10 || phone.length() > 11) throw fail("Número de telefone inválido.");
        JsonObject other = Db.userByPhone(phone);
        if (other != null && other != r.user && !str(other, "default_phone").isEmpty())
            throw fail("Este telefone já está vinculado a uma conta no app.");
        sms(phone, "de verificação");
        Db.pending.put(r.uid(), phone);
        return jo("status", "PENDING", "validation_number", "55" + phone, "validated_phone", false,
                "infobip_return", jo("smsStatus", "MESSAGE_SENT", "to", "55" + phone));
    }

    private static Object validatePin(Req r) {
        String phone = Db.pending.get(r.uid());
        if (phone == null) throw fail("Solicite o envio do código por SMS.");
        if (!r.b("pin_number").trim().equals(Db.pins.get(phone))) throw fail("Código inválido. Confira o SMS recebido.");
        JsonObject other = Db.userByPhone(phone);
        if (other != null && other != r.user && !str(other, "default_phone").isEmpty())
            throw fail("Este telefone já está vinculado a uma conta no app.");
        Db.pins.remove(phone);
        Db.pending.remove(r.uid());
        JsonObject v = jo("status", "VALIDATED", "validation_number", "55" + phone, "validated_phone", true);
        r.user.addProperty("default_phone", "55" + phone);
        r.user.addProperty("phone", phone);
        r.user.add("phone_validation", v.deepCopy());
        touch(r.user);
        v.add("user_data", Db.userOut(r.user, r.token));
        return v;
    }

    private static Object resetPassword(Req r) {
        String phone = phoneKey(r.b("phone_number"));
        JsonObject u = Db.userByPhone(phone);
        if (u == null) throw fail("Não há conta cadastrada com este telefone.");
        if ("VALIDATE".equalsIgnoreCase(r.b("type"))) {
            if (!r.b("pin_number").trim().equals(Db.pins.get(phone))) throw fail("Código inválido. Confira o SMS recebido.");
            Db.pins.remove(phone);
            return jo("login", Db.userOut(u, Db.newToken(str(u, "_id"))));
        }
        sms(phone, "para redefinir a senha");
        return jo("infobip_return", jo("smsStatus", "MESSAGE_SENT", "to", "55" + phone));
    }

    static Raw viaCep(String path) {
        String cep = digits(path.replaceAll("^ws/|/json$", ""));
        JsonObject c = cep.length() == 8 ? Db.cep(cep) : null;
        if (c == null) return new Raw(jo("erro", true));
        return new Raw(jo("cep", str(c, "cep"), "logradouro", str(c, "logradouro"), "complemento", "", "bairro", str(c, "bairro"),
                "localidade", str(c, "localidade"), "uf", str(c, "uf"), "ibge", str(c, "ibge")));
    }

    private static Object prelogin(Req r) {
        String id = r.b("socialplaceprime_id").isEmpty() ? r.prime : r.b("socialplaceprime_id");
        JsonObject rest = Db.rest(id), city = Db.city(str(rest, "cidade_id"));
        JsonArray districts = new JsonArray(), cities = new JsonArray(), ufs = new JsonArray();
        for (JsonElement e : arr(rest, "delivery_areas"))
            if (str(e.getAsJsonObject(), "cidade_id").equals(str(rest, "cidade_id"))) districts.add(str(e.getAsJsonObject(), "district"));
        for (JsonElement e : arr(Db.data, "cities"))
            if (city != null && str(e.getAsJsonObject(), "uf_id").equals(str(city, "uf_id")))
                cities.add(jo("_id", str(e.getAsJsonObject(), "_id"), "nome", str(e.getAsJsonObject(), "nome")));
        for (JsonElement e : arr(Db.data, "ufs")) ufs.add(e.deepCopy());
        return jo("support_link", str(rest, "support_link"), "restaurant_data", Db.place(rest, r.user, false),
                "district_list", districts, "cidade_list", cities, "uf_list", ufs);
    }
}
