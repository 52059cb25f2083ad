/*
 * Replacement of the app's REST backend (/AVS_MAPPIS/services) and of the fuel price API (/v1),
 * which can't be had here. A small HTTP server on 127.0.0.1 whose data comes from
 * stubs/backend/backend-data.json; every answer is computed from the request (distance, radius,
 * paging, filters, accounts, cash-ins). start() sets the system properties that point the app at
 * it: serviceapp.backend.url and serviceapp.fuel.url.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {
    public static final String DATA_FILE = "stubs/backend/backend-data.json";
    private static final String SERVICES = "/AVS_MAPPIS/services";
    private static final int PAGE_SIZE = 3;

    private static BackendServer instance;

    private final HttpServer server;
    private final String baseUrl;
    private JsonObject data;

    /** Starts the server once per class loader and points the app at it. */
    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            instance = new BackendServer();
        }
        instance.reset();
        System.setProperty("serviceapp.backend.url", instance.baseUrl);
        System.setProperty("serviceapp.fuel.url", instance.baseUrl);
        return instance;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Reloads the data file, dropping registrations and cash-ins. */
    public synchronized void reset() throws IOException {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)
                .replace("{year}", "" + year).replace("{lastYear}", "" + (year - 1)).replace("{nextYear}", "" + (year + 1));
        data = JsonParser.parseString(text).getAsJsonObject();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        JsonElement answer;
        try {
            answer = route(path.replaceAll("/+", "/").replaceAll("/$", ""), params);
        } catch (RuntimeException e) {
            answer = fail("Ungültige Anfrage: " + e.getMessage());
        }
        byte[] body = answer == null ? new byte[0] : new Gson().toJson(withBaseUrl(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement route(String path, Map<String, String> p) {
        switch (path) {
            case SERVICES + "/news/last24h": return ok(news());
            case SERVICES + "/url/getWebviewLinks": return ok(data.get("links"));
            case SERVICES + "/faq/get": {
                JsonObject faq = new JsonObject();
                faq.addProperty("text", data.get("faq").getAsString());
                return ok(faq);
            }
            case SERVICES + "/coupons/search/werbebannerwithwerbeflaecheid": return ok(advertise(p.get("werbeflaecheid")));
            case SERVICES + "/coupons/search/bylocation": return ok(coupons(null, p));
            case SERVICES + "/coupons/search/byid": return ok(coupons(p.get("partnerID"), p));
            case SERVICES + "/coupons/cashIn": return cashIn(p.get("couponID"), p.get("mitgliedID"));
            case SERVICES + "/partner/search/bylocation/db": return ok(partners(p, null));
            case SERVICES + "/vorteilspartner/search/byfreetext": return ok(partners(p, p.get("term")));
            case SERVICES + "/partner/search/categories": {
                JsonObject result = new JsonObject();
                result.add("kategories", data.get("partnerCategories"));
                return ok(result);
            }
            case SERVICES + "/events/bylatlong": return ok(events(p, null));
            case SERVICES + "/events/byfreetext": return ok(events(p, p.get("term")));
            case SERVICES + "/events/categories": return ok(data.get("eventCategories"));
            case SERVICES + "/login/do": return login(p.get("user"), p.get("password"));
            case SERVICES + "/registration/publisher": return register(p);
            case SERVICES + "/login/resetpw": return resetPassword(p.get("user"));
            case SERVICES + "/bonusaccount/summary": return summary(p.get("mitgliedID"), p.get("password"), p.get("year"));
            case "/v1/tankstellen": return gasStations(p);
            case "/v1/oeffnungszeiten": return openingHours(p.get("id"));
            default: return null;
        }
    }

    // ---- news, links, advertise

    private JsonArray news() {
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd', 'yyyy HH:mm:ss", Locale.US);
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject news = e.getAsJsonObject().deepCopy();
            long hoursAgo = news.remove("hoursAgo").getAsLong();
            news.addProperty("created_at", format.format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L)));
            result.add(news);
        }
        return result;
    }

    private JsonArray advertise(String adSpaceId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("advertise")) {
            JsonObject ad = e.getAsJsonObject().deepCopy();
            if (!ad.getAsJsonObject("werbebanner").get("werbeflaecheId").getAsString().equals(adSpaceId)) {
                continue;
            }
            if (ad.has("couponIds")) {
                JsonArray coupons = new JsonArray();
                for (JsonElement id : ad.remove("couponIds").getAsJsonArray()) {
                    coupons.add(couponView(find("coupons", id.getAsString()), 0));
                }
                ad.add("coupons", coupons);
            }
            result.add(ad);
        }
        return result;
    }

    // ---- coupons

    private JsonObject coupons(String partnerId, Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        double lat = dbl(p, "lat"), lon = dbl(p, "long");
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            // A coupon with no amount left is no longer offered.
            if (Integer.parseInt(coupon.get("amount").getAsString()) <= 0) {
                continue;
            }
            if (partnerId != null) {
                if (coupon.get("partnerId").getAsString().equals(partnerId)) {
                    found.add(couponView(coupon, 0));
                }
                continue;
            }
            double distance = distance(lat, lon, coupon.get("latitude").getAsDouble(), coupon.get("longitude").getAsDouble());
            if (distance <= dbl(p, "radius")) {
                found.add(couponView(coupon, distance));
            }
        }
        found.sort(Comparator.comparingDouble(c -> c.get("entfernung").getAsDouble()));
        return pageOf(found, p, "coupons");
    }

    private JsonObject couponView(JsonObject coupon, double distance) {
        JsonObject view = coupon.deepCopy();
        JsonObject partner = find("partners", view.remove("partnerId").getAsString());
        JsonObject couponPartner = new JsonObject();
        couponPartner.add("id", partner.get("id"));
        couponPartner.add("name", partner.get("name"));
        couponPartner.add("url", partner.getAsJsonObject("partner").get("url"));
        couponPartner.add("bonus", partner.getAsJsonObject("partner").get("bonus"));
        couponPartner.add("logo", partner.get("logo"));
        view.add("partner", couponPartner);
        view.add("logo", partner.get("logo"));
        view.addProperty("entfernung", distance);
        return view;
    }

    private JsonObject cashIn(String couponId, String memberId) {
        JsonObject coupon = find("coupons", couponId);
        if (coupon == null) {
            return fail("Unbekannter Gutschein.");
        }
        if (coupon.get("couponId").getAsString().startsWith("GN-CARD") && isEmpty(memberId)) {
            return fail("Dieser Gutschein ist nur für angemeldete Karteninhaber.");
        }
        int amount = Integer.parseInt(coupon.get("amount").getAsString());
        String[] max = coupon.get("maxAmount").getAsString().split("/");
        int maxCount = Integer.parseInt(max[0]);
        if (amount <= 0 || maxCount <= 0) {
            return fail("Dieser Gutschein ist nicht mehr verfügbar.");
        }
        coupon.addProperty("amount", "" + (amount - 1));
        coupon.addProperty("maxAmount", (maxCount - 1) + "/" + max[1]);
        return ok(couponView(coupon, 0));
    }

    // ---- partners

    private JsonObject partners(Map<String, String> p, String term) {
        double lat = dbl(p, "lat"), lon = dbl(p, "long");
        String branch = p.get("branch");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("partners")) {
            JsonObject partner = e.getAsJsonObject();
            String category = find("partnerCategories", partner.get("kategorieId").getAsString()).get("name").getAsString();
            if (!isEmpty(branch) && !branch.equals(category)) {
                continue;
            }
            if (!isEmpty(term) && !matches(term, partner.get("name"), partner.get("ort"), partner.getAsJsonObject("partner").get("branche"))) {
                continue;
            }
            double distance = distance(lat, lon, Double.parseDouble(partner.get("latitude").getAsString()),
                    Double.parseDouble(partner.get("longitude").getAsString()));
            if (distance > dbl(p, "radius")) {
                continue;
            }
            JsonObject view = partner.deepCopy();
            view.addProperty("kategorie", category);
            view.addProperty("entfernung", distance);
            view.addProperty("anzahlCoupons", coupons(partner.get("id").getAsString(), new HashMap<>()).get("totalSize").getAsInt());
            found.add(view);
        }
        found.sort(Comparator.comparingDouble(c -> c.get("entfernung").getAsDouble()));
        return pageOf(found, p, "vorteilspartner");
    }

    // ---- events

    private JsonObject events(Map<String, String> p, String term) {
        double lat = dbl(p, "lat"), lon = dbl(p, "long");
        String categoryId = p.get("category");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            if (categoryId != null && !event.get("kategorieId").getAsString().equals(categoryId)) {
                continue;
            }
            if (!isEmpty(term) && !matches(term, event.get("titel"), event.get("beschreibung"), event.get("ort"))) {
                continue;
            }
            double distance = distance(lat, lon, event.get("latitude").getAsDouble(), event.get("longitude").getAsDouble());
            if (distance > dbl(p, "radius")) {
                continue;
            }
            JsonObject view = event.deepCopy();
            view.addProperty("kategorie", find("eventCategories", event.get("kategorieId").getAsString()).get("name").getAsString());
            view.addProperty("entfernung", distance);
            found.add(view);
        }
        found.sort(Comparator.comparingDouble(c -> c.get("entfernung").getAsDouble()));
        return pageOf(found, p, "veranstaltungen");
    }

    // ---- card accounts

    private JsonObject account(String user) {
        if (isEmpty(user)) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (user.equals(account.get("mitgliedID").getAsString()) || user.equalsIgnoreCase(account.get("email").getAsString())) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject accountView(JsonObject account) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"mitgliedID", "email", "prename", "surname"}) {
            view.add(key, account.get(key));
        }
        return view;
    }

    private JsonObject login(String user, String password) {
        JsonObject account = account(user);
        if (account == null || !account.get("password").getAsString().equals(password)) {
            return fail("Kartennummer, E-Mail-Adresse oder Passwort ist falsch.");
        }
        return ok(accountView(account));
    }

    private JsonObject register(Map<String, String> p) {
        for (String field : new String[]{"user", "prename", "surname", "password", "email", "zip"}) {
            if (isEmpty(p.get(field))) {
                return fail("Bitte füllen Sie alle Pflichtfelder aus.");
            }
        }
        if (account(p.get("user")) != null || account(p.get("email")) != null) {
            return fail("Diese Kartennummer oder E-Mail-Adresse ist bereits registriert.");
        }
        JsonObject account = new JsonObject();
        account.addProperty("mitgliedID", p.get("user"));
        for (String field : new String[]{"email", "prename", "surname", "password", "zip"}) {
            account.addProperty(field, p.get(field));
        }
        account.add("bonuses", new JsonArray());
        account.add("transfers", new JsonArray());
        data.getAsJsonArray("accounts").add(account);
        return ok(accountView(account));
    }

    private JsonObject resetPassword(String user) {
        if (account(user) == null) {
            return fail("Zu dieser Kartennummer oder E-Mail-Adresse gibt es kein Konto.");
        }
        JsonObject answer = ok(null);
        answer.addProperty("message", "Wir haben Ihnen eine E-Mail zum Zurücksetzen Ihres Passworts geschickt.");
        return answer;
    }

    private JsonObject summary(String memberId, String password, String year) {
        JsonObject account = account(memberId);
        if (account == null || !account.get("password").getAsString().equals(password)) {
            return fail("Bitte melden Sie sich erneut an.");
        }
        JsonArray bonuses = new JsonArray(), transfers = new JsonArray();
        double balance = 0, yearBonuses = 0, yearTransfers = 0;
        for (JsonElement e : account.getAsJsonArray("bonuses")) {
            double bonus = e.getAsJsonObject().get("bonus").getAsDouble();
            balance += bonus;
            if (e.getAsJsonObject().get("datum").getAsString().startsWith(year + "/")) {
                bonuses.add(e);
                yearBonuses += bonus;
            }
        }
        for (JsonElement e : account.getAsJsonArray("transfers")) {
            double bonus = e.getAsJsonObject().get("bonus").getAsDouble();
            balance += bonus;
            if (e.getAsJsonObject().get("datum").getAsString().startsWith(year + "/")) {
                transfers.add(e);
                yearTransfers += Math.abs(bonus);
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("aktuellerStand", round(balance));
        summary.addProperty("summeBonusKonto", round(yearBonuses));
        summary.addProperty("gesamtErzielteBoni", round(yearBonuses));
        summary.add("erzielteBoniListe", bonuses);
        summary.add("ueberweisungen", transfers);
        summary.addProperty("gesamtUeberweisungen", round(yearTransfers));
        return ok(summary);
    }

    // ---- fuel price API

    private JsonArray gasStations(Map<String, String> p) {
        JsonArray stations = data.getAsJsonArray("gasStations");
        String query = p.get("query"), plz = p.get("plz"), brand = p.get("marke");
        String fuel = isEmpty(p.get("sorte")) ? "diesel" : p.get("sorte");
        // The search centre is the first station matching the place, postcode or name; the radius
        // counts from there. Without a place or postcode every station is a candidate.
        JsonObject centre = null;
        for (JsonElement e : stations) {
            JsonObject s = e.getAsJsonObject();
            if (centre == null && ((!isEmpty(query) && matches(query, s.get("ort"), s.get("plz"), s.get("name")))
                    || (!isEmpty(plz) && plz.equals(s.get("plz").getAsString())))) {
                centre = s;
            }
        }
        if (centre == null && (!isEmpty(query) || !isEmpty(plz))) {
            return new JsonArray();
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stations) {
            JsonObject s = e.getAsJsonObject();
            double distance = centre == null ? 0 : distance(centre.get("latitude").getAsDouble(), centre.get("longitude").getAsDouble(),
                    s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble());
            if (distance > dbl(p, "radius") || (!isEmpty(brand) && !matches(brand, s.get("marke")))) {
                continue;
            }
            JsonObject view = s.deepCopy();
            view.remove("preise");
            view.remove("oeffnungszeiten");
            view.addProperty("preis", s.getAsJsonObject("preise").get(fuel).getAsDouble());
            view.addProperty("entfernung", round(distance));
            found.add(view);
        }
        String order = "entfernung".equals(p.get("order")) ? "entfernung" : "preis";
        found.sort(Comparator.comparingDouble(s -> s.get(order).getAsDouble()));
        JsonArray result = new JsonArray();
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : found.size();
        for (int i = 0; i < found.size() && i < limit; i++) {
            result.add(found.get(i));
        }
        return result;
    }

    private JsonArray openingHours(String id) {
        JsonArray result = new JsonArray();
        JsonObject station = find("gasStations", id);
        if (station != null) {
            JsonObject hours = new JsonObject();
            hours.add("id", station.get("id"));
            hours.add("name", station.get("name"));
            hours.add("oeffnungszeiten", station.get("oeffnungszeiten"));
            result.add(hours);
        }
        return result;
    }

    // ---- helpers

    private JsonObject find(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject pageOf(List<JsonObject> found, Map<String, String> p, String key) {
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
            items.add(found.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalSize", found.size());
        result.addProperty("radius", p.containsKey("radius") ? Integer.parseInt(p.get("radius")) : 0);
        result.addProperty("radiusUnit", "km");
        result.add(key, items);
        return result;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", false);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", true);
        answer.addProperty("message", message);
        return answer;
    }

    /** Makes the data's image paths absolute on this server. */
    private JsonElement withBaseUrl(JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(baseUrl + element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                array.add(withBaseUrl(e));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                object.add(e.getKey(), withBaseUrl(e.getValue()));
            }
            return object;
        }
        return element;
    }

    private static boolean matches(String term, JsonElement... fields) {
        for (JsonElement field : fields) {
            if (field != null && !field.isJsonNull() && field.getAsString().toLowerCase(Locale.GERMAN).contains(term.toLowerCase(Locale.GERMAN))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static double dbl(Map<String, String> p, String key) {
        return p.containsKey(key) ? Double.parseDouble(p.get(key)) : Double.MAX_VALUE;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        if (lat1 == Double.MAX_VALUE || lon1 == Double.MAX_VALUE) {
            return 0;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
