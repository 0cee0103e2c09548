package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers of the game, in memory, on this machine (JDK only): the game API at base_url
 * (localhost:8090), the point server at point_url (localhost:8091), and the version server and
 * CDN that LaunchActivity and MainActivity name, over HTTPS on port 443 (stubs/hosts maps their
 * host names here and the trust store holds their certificate). Every answer is computed from the
 * requests; each request is printed and kept in {@link #received}.
 * <p>
 * Settings (system properties): stubs.game.version, the version server's N (default 1);
 * stubs.zip, "missing" to answer game.zip with 404 or "cut" to serve only its first 60 bytes;
 * stubs.upgrade.version and stubs.upgrade.force, the /upgrade answer (default 1 and 0);
 * stubs.banned and stubs.sandbox, login names (email, Google or Facebook id, device) that are
 * banned or sandbox accounts, comma separated.
 */
public class Servers {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String[]> accounts = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>();
    private static final Map<String, Map<String, String>> orders = new HashMap<>();
    private static final Pattern PRODUCT = Pattern.compile("\"productId\":\"([^\"]*)\"");
    private static HttpServer api, point, cdn;

    public static synchronized void start() throws Exception {
        if (api != null) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        api = serve(HttpServer.create(new InetSocketAddress(loopback, 8090), 0), Servers::api);
        point = serve(HttpServer.create(new InetSocketAddress(loopback, 8091), 0), ex -> answer(ex, "point", request(ex), "ok".getBytes()));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        cdn = serve(https, Servers::cdn);
    }

    public static synchronized void stop() {
        for (HttpServer server : Arrays.asList(api, point, cdn)) {
            server.stop(0);
        }
        api = null;
    }

    private static HttpServer serve(HttpServer server, HttpHandler handler) {
        server.createContext("/", handler);
        server.start();
        return server;
    }

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> in = request(ex);
        String device = ex.getRequestHeaders().getFirst("device");
        String out;
        synchronized (Servers.class) {
            switch (ex.getRequestURI().getPath()) {
                case "/user/register":
                    if (accounts.containsKey("1:" + in.get("email"))) {
                        out = fail(201, "该邮箱已注册");
                    } else {
                        accounts.put("1:" + in.get("email"), new String[]{newAccount(), in.get("password")});
                        out = json("status", 200, "msg", "注册成功");
                    }
                    break;
                case "/user/login":
                    out = login(in, device);
                    break;
                case "/user/silentlogin":
                    out = tokens.contains(in.get("token")) ? json("status", 200) : fail(401, "登录已失效");
                    break;
                case "/pay/order":
                    if (!tokens.contains(ex.getRequestHeaders().getFirst("token"))) {
                        out = fail(401, "请先登录");
                        break;
                    }
                    String orderSn = "GO" + (100000 + orders.size());
                    orders.put(orderSn, in);
                    out = json("status", 200, "order_sn", orderSn);
                    break;
                case "/pay/callback":
                    out = check(in);
                    break;
                case "/upgrade":
                    out = json("status", 200, "data", json("version", Integer.getInteger("stubs.upgrade.version", 1),
                            "url", "https://play.google.com/store/apps/details?id=com.drarotia.collegeTW",
                            "is_force", Integer.getInteger("stubs.upgrade.force", 0)));
                    break;
                default:
                    // /UploadError and /pay/error are only recorded.
                    out = json("status", 200);
            }
        }
        answer(ex, "api", in, out.getBytes(StandardCharsets.UTF_8));
    }

    private static String login(Map<String, String> in, String device) {
        String type = in.get("account_type");
        String name = "4".equals(type) ? device : in.get("account");
        String[] account = accounts.get(type + ":" + name);
        boolean created = false;
        if ("1".equals(type)) {
            if (account == null || !account[1].equals(in.get("password"))) {
                return fail(203, "邮箱或密码错误");
            }
        } else if (account == null && Arrays.asList("2", "3", "4").contains(type)) {
            account = new String[]{newAccount(), null};
            accounts.put(type + ":" + name, account);
            created = true;
        } else if (account == null) {
            return fail(400, "未知的登录方式");
        }
        if (listed("stubs.banned", name)) {
            return fail(402, "账号已被封禁");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return json("status", 200, "token", token, "account", account[0],
                "sandbox", listed("stubs.sandbox", name) ? "1" : "0", "is_register", created ? 1 : 0);
    }

    /**
     * An order is paid once, by a purchase of its product signed as the store signs it.
     */
    private static String check(Map<String, String> in) {
        Map<String, String> order = orders.get(in.get("order_sn"));
        String purchase = String.valueOf(in.get("purchase_data"));
        Matcher product = PRODUCT.matcher(purchase);
        if (order == null || order.containsKey("paid") || !product.find()
                || !product.group(1).equals(order.get("productId")) || !signature(purchase).equals(in.get("signature"))) {
            return fail(205, "订单校验失败");
        }
        order.put("paid", purchase);
        return json("status", 200, "data", json("sku_id", order.get("productId"),
                "price_amount_micros", order.get("price_amount_micros"), "price_currency_code", order.get("price_currency_code")));
    }

    private static void cdn(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = new File("stubs/game", path.replaceFirst("^/collegeTW/game/", ""));
        byte[] body = null;
        if (path.equals("/egret/school/gameversion")) {
            body = json("msg", Integer.getInteger("stubs.game.version", 1)).getBytes();
        } else if (path.equals("/collegeTW/game/game.zip") && !"missing".equals(System.getProperty("stubs.zip"))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File entry : new File("stubs/game").listFiles()) {
                    zip.putNextEntry(new ZipEntry(entry.getName()));
                    zip.write(Files.readAllBytes(entry.toPath()));
                }
            }
            body = bytes.toByteArray();
            if ("cut".equals(System.getProperty("stubs.zip"))) {
                body = Arrays.copyOf(body, 60);
            }
        } else if (path.startsWith("/collegeTW/game/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        answer(ex, "cdn", request(ex), body);
    }

    /**
     * The query's and the form body's fields.
     */
    private static Map<String, String> request(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        return fields(query + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange ex, String server, Map<String, String> in, byte[] body) throws IOException {
        String line = "[" + server + "] " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath()
                + " " + in + " device=" + ex.getRequestHeaders().getFirst("device");
        received.add(line);
        System.out.println(line);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static Map<String, String> fields(String form) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String newAccount() {
        return String.valueOf(100001 + accounts.size());
    }

    private static boolean listed(String setting, String name) {
        return Arrays.asList(System.getProperty(setting, "").split(",")).contains(name);
    }

    private static String signature(String purchase) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(purchase.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fail(int status, String msg) {
        return json("status", status, "msg", msg);
    }

    /**
     * A JSON object of the keys and values; a value that is a number or already JSON stays bare.
     */
    private static String json(Object... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            boolean bare = value instanceof Number || String.valueOf(value).startsWith("{");
            json.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":")
                    .append(bare ? value : "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return json.append('}').toString();
    }
}
