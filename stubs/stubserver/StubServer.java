// Stand-in for the servers the SDK talks to and that can't be had: the Galnofen API
// (https://sdk-server.example/api/vendor/commands/<method>) and the W3i offer-wall and tracking
// services (api.w3i.com, api.offerservice.example, api.tracking.example), and the icon host the
// video offer's Replay page names (files.softicons.com). One HTTPS server on 127.0.0.1:443, and a
// plain HTTP one on 127.0.0.1:80 for the icon, route on the Host header. Its state lives in memory, seeded from
// stubs/stubserver/data.json (or -Dstub.data), and its answers are computed from the requests.
// Tests call StubServer.start() and read or set its state through the public methods.
// Standalone: java -Dstub.keystore=<p12> -Dstub.pass=<pw> -cp <gson>:<classes> stubserver.StubServer
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {

    private static final String CORE_HOST = "sdk-server.example";
    private static final Set<String> W3I_HOSTS = new HashSet<>(Arrays.asList("api.w3i.com", "api.offerservice.example", "api.tracking.example"));
    private static final String ICON_HOST = "files.softicons.com";
    private static final String CORE_PATH = "/api/vendor/commands/";
    private static final String SVC_PATH = "/PublicServices/";
    /** System property holding the running HttpServers, so a copy of this class loaded by another class loader of the same JVM finds it. */
    private static final String RUNNING = "stubserver.running";

    private static StubServer instance;

    private JsonObject data;
    private final List<Map.Entry<String, JsonObject>> received = new ArrayList<>();
    private final List<String> gzipped = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> actions = new ArrayList<>();
    private final List<JsonObject> referrers = new ArrayList<>();
    private final Map<String, JsonObject> transactions = new LinkedHashMap<>();
    private final Map<Long, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, Long> deviceIds = new HashMap<>();
    private final Map<String, JsonArray> balanceSnapshots = new HashMap<>();
    private JsonArray clicks = new JsonArray();
    private final List<JsonObject> receipts = new ArrayList<>();
    private int failures;
    private long seq;
    private long lastStamp;

    private StubServer() {
        reset();
    }

    /** Starts the server once per JVM and returns it; later calls return the running instance. */
    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            StubServer stub = new StubServer();
            Object running = System.getProperties().get(RUNNING);
            List<HttpServer> servers;
            if (running instanceof List) {
                // Bound by this JVM through another class loader (e.g. another Robolectric sandbox): answer from here now.
                servers = (List<HttpServer>) running;
                for (HttpServer server : servers) {
                    server.removeContext("/");
                }
            } else {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                servers = Arrays.asList(https, HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0));
                for (HttpServer server : servers) {
                    server.setExecutor(Executors.newCachedThreadPool());
                    server.start();
                }
                System.getProperties().put(RUNNING, servers);
            }
            for (HttpServer server : servers) {
                server.createContext("/", stub);
            }
            instance = stub;
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server listening on 127.0.0.1:443 and :80");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("stub.keystore");
        if (file == null) {
            throw new IllegalStateException("system property stub.keystore is not set");
        }
        char[] pass = System.getProperty("stub.pass", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ------------------------------------------------------------------ state for tests

    /** Forgets everything received and reloads data.json. */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/stubserver/data.json"))), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Collection<?> c : Arrays.asList(received, gzipped, events, actions, referrers, receipts)) {
            c.clear();
        }
        transactions.clear();
        sessions.clear();
        deviceIds.clear();
        balanceSnapshots.clear();
        clicks = new JsonArray();
        failures = 0;
    }

    /** The live data: envars, version, messages, iap, offers, featured, balances, notices (change it to change the answers). */
    public synchronized JsonObject data() { return data; }

    public synchronized void setEnvars(JsonObject envars) { data.add("envars", envars); }

    /** Adds a message for readMessages to serve once ({ty, subj, body, creats, expts}). */
    public synchronized void addMessage(JsonObject message) { data.getAsJsonArray("messages").add(message); }

    /** Adds an item to the "Messages" or "Violations" of every W3i reply whose path ends with endpoint. */
    public synchronized void addNotice(String endpoint, String kind, JsonObject item) {
        JsonObject notices = data.getAsJsonObject("notices");
        JsonObject forEndpoint = notices.has(endpoint) ? notices.getAsJsonObject(endpoint) : new JsonObject();
        JsonArray items = array(forEndpoint, kind);
        items.add(item);
        forEndpoint.add(kind, items);
        notices.add(endpoint, forEndpoint);
    }

    /** The next n requests (any host) are answered 500. */
    public synchronized void failNext(int n) { failures = n; }

    /** Bodies of the requests whose path ends with suffix (e.g. "logEvents", "Session/Get"), in arrival order. */
    public synchronized List<JsonObject> received(String suffix) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : received) {
            if (e.getKey().endsWith(suffix)) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    /** Paths of the requests that came with Content-Encoding: gzip. */
    public synchronized List<String> gzipped() { return new ArrayList<>(gzipped); }

    public synchronized List<JsonObject> events() { return new ArrayList<>(events); }

    public synchronized List<JsonObject> actions() { return new ArrayList<>(actions); }

    public synchronized List<JsonObject> referrers() { return new ArrayList<>(referrers); }

    /** Transactions by txId: appSku, appStore, appStoreSku, state (open, ended, acknowledged), purchaseStatus, sdkError, purchaseResponse. */
    public synchronized Map<String, JsonObject> transactions() { return new LinkedHashMap<>(transactions); }

    /** Ids of the W3i sessions opened and not ended. */
    public synchronized Set<Long> sessions() { return new HashSet<>(sessions.keySet()); }

    /** Saved offer clicks (newest last): ClickId, SessionId, Id, DisplayName, ClickDateUtc, DisplayStatus, DevicePayoutCurrency. */
    public synchronized JsonArray clicks() { return clicks.deepCopy(); }

    /** Redemptions: ReceiptId, Balances redeemed. */
    public synchronized List<JsonObject> receipts() { return new ArrayList<>(receipts); }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String location;

        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
            InputStream in = gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
            JsonObject body = parse(new String(in.readAllBytes(), UTF_8));
            synchronized (this) {
                received.add(new AbstractMap.SimpleEntry<>(path, body == null ? new JsonObject() : body));
                if (gzip) {
                    gzipped.add(path);
                }
                if (failures > 0) {
                    failures--;
                    reply = error(500, "stand-in failure");
                } else if (CORE_HOST.equals(host)) {
                    reply = core(ex.getRequestHeaders().getFirst("X-Api-Key"), path, body);
                } else if (ICON_HOST.equals(host)) {
                    reply = png(path);
                } else if (W3I_HOSTS.contains(host)) {
                    reply = w3i(path, query(ex.getRequestURI().getRawQuery()), body == null ? new JsonObject() : body);
                } else {
                    reply = error(404, "unknown host " + host);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        boolean empty = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    // ------------------------------------------------------------------ core commands (contract 1)

    private Reply core(String apiKey, String path, JsonObject body) {
        if (!path.startsWith(CORE_PATH)) {
            return error(404, "unknown path");
        }
        if (apiKey == null || apiKey.isEmpty()) {
            return error(401, "missing api key");
        }
        if (body == null) {
            return error(400, "body is not a JSON object");
        }
        String method = path.substring(CORE_PATH.length());
        JsonObject params = body.has("params") && body.get("params").isJsonObject() ? body.getAsJsonObject("params") : new JsonObject();
        JsonObject out = new JsonObject();
        switch (method) {
            case "getEnvars":
                out = data.getAsJsonObject("envars").deepCopy();
                break;
            case "checkAppVersion": {
                JsonObject latest = data.getAsJsonObject("version");
                long verCode = num(obj(obj(body, "header"), "app"), "verCode", 0);
                out.add("ver", latest.get("ver"));
                if (verCode < num(latest, "verCode", 0)) {
                    out.add("appStoreUrl", latest.get("appStoreUrl"));
                }
                out.addProperty("critical", verCode < num(latest, "minVerCode", 0));
                break;
            }
            case "readMessages": {
                Set<String> types = new HashSet<>();
                for (JsonElement t : array(params, "types")) {
                    types.add(t.getAsString().toLowerCase());
                }
                long limit = num(params, "limit", Long.MAX_VALUE);
                JsonArray sent = new JsonArray();
                for (Iterator<JsonElement> it = data.getAsJsonArray("messages").iterator(); it.hasNext() && sent.size() < limit; ) {
                    JsonObject message = it.next().getAsJsonObject();
                    if (types.isEmpty() || types.contains(String.valueOf(str(message, "ty")).toLowerCase())) {
                        sent.add(message);
                        it.remove();
                    }
                }
                // an empty inbox is answered without the array
                if (sent.size() > 0) {
                    out.add("messages", sent);
                }
                break;
            }
            case "logEvents":
                for (JsonElement e : array(params, "events")) {
                    events.add(e.getAsJsonObject());
                }
                break;
            case "reportActions": {
                JsonArray ids = new JsonArray();
                for (JsonElement e : array(params, "actions")) {
                    actions.add(e.getAsJsonObject());
                    JsonObject id = new JsonObject();
                    id.add("id", e.getAsJsonObject().get("id"));
                    ids.add(id);
                }
                out.add("actions", ids);
                break;
            }
            case "setInstallReferrer":
                referrers.add(params);
                break;
            case "iapBeginTx": {
                JsonObject sku = obj(data.getAsJsonObject("iap"), str(params, "appSku"));
                if (sku == null) {
                    return error(404, "unknown appSku " + str(params, "appSku"));
                }
                JsonObject tx = sku.deepCopy();
                tx.addProperty("txId", "tx" + (++seq));
                tx.add("appSku", params.get("appSku"));
                tx.addProperty("state", "open");
                transactions.put(str(tx, "txId"), tx);
                copy(tx, out, "txId", "appStore", "appStoreSku");
                break;
            }
            case "iapEndTx":
            case "iapAckEndTx": {
                JsonObject tx = transactions.get(str(params, "txId"));
                if (tx == null) {
                    return error(404, "unknown transaction " + str(params, "txId"));
                }
                tx.addProperty("state", method.equals("iapEndTx") ? "ended" : "acknowledged");
                copy(params, tx, "purchaseStatus", "sdkError", "purchaseResponse");
                out.add("txId", tx.get("txId"));
                break;
            }
            default:
                return error(404, "unknown method " + method);
        }
        JsonObject reply = new JsonObject();
        reply.add("params", out);
        return json(200, reply);
    }

    // ------------------------------------------------------------------ W3i endpoints

    private Reply w3i(String path, Map<String, String> query, JsonObject body) throws IOException {
        if (path.startsWith("/Images/")) {
            return path.startsWith("/Images/empty") ? new Reply(204, "image/png", new byte[0]) : png(path);
        }
        if (path.startsWith("/Video/")) {
            // Video paths get an empty video/mp4 body in this stub. The answer is a 302 to the
            // decoded "to" query value when that parameter is present, and a 200 otherwise. A real
            // video host sends the video bytes.
            Reply video = new Reply(query.containsKey("to") ? 302 : 200, "video/mp4", new byte[0]);
            video.location = query.get("to");
            return video;
        }
        String p = path.startsWith(SVC_PATH) ? path.substring(SVC_PATH.length()) : path;
        JsonObject out = new JsonObject();
        JsonArray violations = new JsonArray();
        out.add("Messages", new JsonArray());
        out.add("Violations", violations);
        for (Map.Entry<String, JsonElement> notice : data.getAsJsonObject("notices").entrySet()) {
            if (p.endsWith(notice.getKey())) {
                for (String kind : new String[] {"Messages", "Violations"}) {
                    out.getAsJsonArray(kind).addAll(array(notice.getValue().getAsJsonObject(), kind));
                }
            }
        }
        if ((p.startsWith("AfppApiRestV1.svc/") || p.startsWith("CtaApiRestV1.svc/")) && !p.endsWith("/Action/Put")
                && !sessions.containsKey(sessionId(body))) {
            violations.add(violation("Session", "The session is not valid."));
            return json(200, out);
        }
        switch (p) {
            case "MobileTrackingApiRestV1.svc/Session/Get": {
                if (num(body, "AppId", 0) <= 0) {
                    violations.add(violation("AppId", "The application id is not valid."));
                    break;
                }
                long id = ++seq;
                sessions.put(id, body);
                JsonObject session = new JsonObject();
                session.addProperty("SessionId", id);
                out.add("Session", session);
                out.addProperty("W3iDeviceId", deviceId(body));
                break;
            }
            case "MobileTrackingApiRestV1.svc/Session/End/Put":
                if (sessions.remove(sessionId(body)) == null) {
                    violations.add(violation("Session", "The session is not valid."));
                }
                break;
            case "MobileTrackingApiRestV1.svc/AppWasRunV2/Put":
                out.addProperty("W3iDeviceId", deviceId(body));
                out.addProperty("Status", "SUCCESS");
                break;
            case "MobileTrackingApiRestV1.svc/ActionTaken/Put":
                out.addProperty("Status", "SUCCESS");
                break;
            case "AfppApiRestV1.svc/Offer/Qualified/Get":
                out.add("Offers", page(data.getAsJsonArray("offers"), obj(body, "GetQualifiedOffersInputs")));
                out.addProperty("TotalOfferCount", data.getAsJsonArray("offers").size());
                break;
            case "AfppApiRestV1.svc/Offer/Featured/Get": {
                JsonObject featured = data.getAsJsonObject("featured");
                JsonObject offer = offer(str(featured, "OfferId"));
                if (offer != null) {
                    copy(featured, out, "MessageBoxTitle", "MessageBoxDescription");
                    out.add("OfferFull", offer.deepCopy());
                }
                break;
            }
            case "AfppApiRestV1.svc/Device/Offer/Click/Put": {
                JsonObject offer = offer(str(body, "OfferId"));
                JsonObject currency = offer == null ? null : find(offer.getAsJsonArray("Currencies"), "Id", str(body, "PublisherCurrencyId"));
                if (currency == null) {
                    violations.add(violation(offer == null ? "OfferId" : "PublisherCurrencyId", "The offer or currency is not valid."));
                    break;
                }
                JsonObject click = new JsonObject();
                click.addProperty("ClickId", ++seq);
                click.addProperty("SessionId", sessionId(body));
                copy(offer, click, "Id", "DisplayName");
                click.addProperty("ClickDateUtc", stamp());
                click.addProperty("DisplayStatus", "Pending");
                JsonObject payout = currency.deepCopy();
                payout.add("Amount", currency.get("DevicePayoutAmount"));
                click.add("DevicePayoutCurrency", payout);
                clicks.add(click);
                JsonObject target = obj(offer, "Click");
                copy(target, out, "RedirectUrl", "VideoUrl");
                copy(offer, out, "ShortConversionActionMessage", "FullConversionActionMessage");
                String action = str(target, "ActionUrl");
                if (action != null) {
                    out.addProperty("ActionUrl", action + (action.contains("?") ? "&" : "?") + "ClickId=" + seq);
                }
                break;
            }
            case "AfppApiRestV1.svc/Device/Offer/Action/Put": {
                // The ActionUrl a click reply gave: the offer's action was taken, so its payout is credited once.
                JsonObject click = find(clicks, "ClickId", query.get("ClickId"));
                if (click == null) {
                    violations.add(violation("ClickId", "Unknown click."));
                    break;
                }
                if (!"Completed".equals(str(click, "DisplayStatus"))) {
                    click.addProperty("DisplayStatus", "Completed");
                    JsonObject payout = click.getAsJsonObject("DevicePayoutCurrency");
                    JsonObject balance = find(data.getAsJsonArray("balances"), "Id", str(payout, "Id"));
                    if (balance == null) {
                        balance = new JsonObject();
                        copy(payout, balance, "Id", "ExternalCurrencyId", "DisplayName");
                        data.getAsJsonArray("balances").add(balance);
                    }
                    balance.addProperty("Amount", num(balance, "Amount", 0) + num(payout, "DevicePayoutAmount", 0));
                }
                out.addProperty("Status", "SUCCESS");
                break;
            }
            case "AfppApiRestV1.svc/Device/Offer/History/Get": {
                JsonArray newestFirst = new JsonArray();
                for (int i = clicks.size() - 1; i >= 0; i--) {
                    newestFirst.add(clicks.get(i));
                }
                out.add("Offers", page(newestFirst, body));
                out.addProperty("TotalOfferCount", clicks.size());
                break;
            }
            case "AfppApiRestV1.svc/Device/Balance/Available/Get": {
                String stamp = stamp();
                balanceSnapshots.put(stamp, data.getAsJsonArray("balances").deepCopy());
                out.add("Balances", data.getAsJsonArray("balances").deepCopy());
                out.addProperty("BalanceDateTime", stamp);
                break;
            }
            case "AfppApiRestV1.svc/Device/Balance/Redeem/Put": {
                // Redeems what the balance reply of that BalanceDateTime showed; later earnings stay.
                JsonArray redeemed = balanceSnapshots.get(String.valueOf(str(body, "BalanceDateTime")));
                if (redeemed == null) {
                    violations.add(violation("BalanceDateTime", "There is no balance to redeem for this time."));
                    break;
                }
                balanceSnapshots.clear();
                for (JsonElement e : redeemed) {
                    JsonObject balance = find(data.getAsJsonArray("balances"), "Id", str(e.getAsJsonObject(), "Id"));
                    if (balance != null) {
                        balance.addProperty("Amount", num(balance, "Amount", 0) - num(e.getAsJsonObject(), "Amount", 0));
                    }
                }
                JsonObject receipt = new JsonObject();
                receipt.addProperty("ReceiptId", "R" + (++seq));
                receipt.add("Balances", redeemed);
                receipts.add(receipt);
                out.add("ReceiptId", receipt.get("ReceiptId"));
                out.addProperty("BalanceDateTime", stamp());
                break;
            }
            case "CtaApiRestV1.svc/Offer/Qualified/Get": {
                JsonObject parent = offer(str(body, "OfferId"));
                out.add("Offers", parent != null && parent.has("CtaOffers") ? parent.get("CtaOffers").deepCopy() : new JsonArray());
                break;
            }
            case "CtaApiRestV1.svc/Device/Offer/Click/Put": {
                JsonObject parent = offer(str(body, "ParentOfferId"));
                JsonObject cta = parent == null ? null : find(parent.getAsJsonArray("CtaOffers"), "Id", str(body, "OfferId"));
                if (cta == null) {
                    violations.add(violation("OfferId", "The offer is not valid."));
                    break;
                }
                out.add("RedirectUrl", cta.get("RedirectUrl"));
                break;
            }
            default:
                return error(404, "unknown path " + path);
        }
        return json(200, out);
    }

    private JsonObject offer(String id) {
        return find(data.getAsJsonArray("offers"), "Id", id);
    }

    private long sessionId(JsonObject body) {
        return body.has("SID") ? num(body, "SID", -1) : num(obj(body, "Session"), "SessionId", -1);
    }

    /** One W3i device id per set of UDIDs sent, leaving out the W3i device id itself (type 7), so a device keeps its id. */
    private long deviceId(JsonObject body) {
        JsonArray ids = new JsonArray();
        for (JsonElement udid : array(body, "UDIDs")) {
            if (num(udid.getAsJsonObject(), "Type", 0) != 7) {
                ids.add(udid);
            }
        }
        String udids = ids.toString();
        if (!deviceIds.containsKey(udids)) {
            deviceIds.put(udids, 1000L + deviceIds.size());
        }
        return deviceIds.get(udids);
    }

    /** A "/Date(ms)/" time, distinct per call. */
    private String stamp() {
        lastStamp = Math.max(lastStamp + 1, new Date().getTime());
        return "/Date(" + lastStamp + ")/";
    }

    /** Items OfferIndexStart..OfferIndexStop (inclusive) of all. */
    private static JsonArray page(JsonArray all, JsonObject inputs) {
        JsonArray out = new JsonArray();
        long stop = num(inputs, "OfferIndexStop", all.size() - 1);
        for (long i = Math.max(0, num(inputs, "OfferIndexStart", 0)); i <= stop && i < all.size(); i++) {
            out.add(all.get((int) i).deepCopy());
        }
        return out;
    }

    private static JsonObject violation(String entity, String message) {
        JsonObject v = new JsonObject();
        v.addProperty("Entity", entity);
        v.addProperty("Message", message);
        return v;
    }

    /**
     * In this stub, every icon or image path gets a generated 16x16 PNG filled with a single
     * colour, taken from the low 24 bits of the path's hashCode. Different paths therefore usually
     * give different colours, but none shows a real picture. The real image hosts serve the stored
     * image file itself.
     */
    private static Reply png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            image.setRGB(i % 16, i / 16, path.hashCode() & 0xFFFFFF);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return new Reply(200, "image/png", bytes.toByteArray());
    }

    // ------------------------------------------------------------------ JSON helpers

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(UTF_8));
    }

    private static Reply error(int code, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("error", text);
        return json(code, body);
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return q;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && key != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static long num(JsonObject o, String key, long fallback) {
        try {
            return str(o, key) == null ? fallback : Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from != null && from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items == null ? new JsonArray() : items) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
