/*
 * Stand-in for every server that the app and its SDK call (test scope; the start and the tests
 * run it in-process): the IP lookup, the push, report, CPI, app status and update servers, GA
 * collect, and the store's API and files. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so no URL in the code changes. Each answer is computed from the
 * request and the data file server.json; what the clients send is kept for tests to read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    /** What the clients sent: each request's form and query parameters, with its "path". */
    public static final List<Map<String, String>> KEPT = new CopyOnWriteArrayList<>();

    /** Paths that answer 500 while listed here. */
    public static final Set<String> FAILING = ConcurrentHashMap.newKeySet();

    private static HttpServer server;
    private static JSONObject data;

    private StubServer() {
    }

    /** Starts the server once, with fresh data, and points this JVM's HTTP proxy at it. */
    public static synchronized void start() throws IOException, JSONException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        KEPT.clear();
        FAILING.clear();
        data = new JSONObject(new String(resource("/server.json"), StandardCharsets.UTF_8));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The server's data, which a test's own call may change. */
    public static JSONObject data() {
        return data;
    }

    /** What was sent to the path. */
    public static List<Map<String, String>> kept(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> params : KEPT) {
            if (path.equals(params.get("path"))) {
                list.add(params);
            }
        }
        return list;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        params.put("path", path);
        KEPT.add(params);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Object answer = FAILING.contains(path) ? null : answer(path, params, exchange);
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer != null) {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = FAILING.contains(path) ? 500 : 404;
                body = "{}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Object answer(String path, Map<String, String> params, HttpExchange exchange) throws JSONException, IOException {
        String pkg = params.get("package_name");
        switch (path) {
            case "/json":
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                // Always answers "success", with query set to the address of the socket that
                // connected here and countryCode looked up in the data's "ip" object. ip-api.com
                // itself reports the caller's public address and answers "fail" for a private or
                // reserved one, so a loopback caller never sees that failure here. When the
                // address is not in the data, opt gives null and put with null drops countryCode
                // from the answer.
                return new JSONObject().put("status", "success").put("query", ip)
                        .put("countryCode", data.getJSONObject("ip").opt(ip));
            case "/push/get_local_messages":
                return list(data.getJSONArray("pushes"), p -> p.getString("app").equals(pkg)
                        && p.getString("country").equals(params.get("countrycode")));
            case "/api/tracking_active.php":
                JSONArray active = new JSONArray();
                for (Map<String, String> sent : kept(path)) {
                    if (sent.get("package_name").equals(pkg)) {
                        active.put(new JSONObject(sent));
                    }
                }
                return active;
            case "/cpi/get.php":
                JSONArray cpi = list(data.getJSONArray("cpi"), c -> !c.getString("package_name").equals(pkg)).getJSONArray("content");
                int start = Integer.parseInt(params.get("start"));
                int limit = Integer.parseInt(params.get("limit"));
                JSONArray page = new JSONArray();
                for (int i = start; i < cpi.length() && i < start + limit; i++) {
                    page.put(cpi.get(i));
                }
                return page;
            case "/app/gift.php":
                return list(data.getJSONArray("cpi"), c -> !c.getString("package_name").equals(pkg));
            case "/app_status.php":
                return data.getJSONObject("status").optJSONObject(pkg);
            case "/app/check_update.php":
                JSONObject latest = data.getJSONObject("updates").getJSONObject(pkg);
                return new JSONObject(latest.toString())
                        .put("has_update", latest.getInt("version_code") > Integer.parseInt(params.get("version_code")));
            case "/app/theme.php":
                return data.getJSONObject("theme");
            case "/app/apps.php":
                return list(data.getJSONArray("apps"), a -> inTab(a, params.get("code")));
            case "/app/banner.php":
                return list(data.getJSONArray("apps"), a -> inTab(a, params.get("code")) && a.optBoolean("banner_tab"));
            case "/app/collection_apps.php":
                return collectionApps(params.get("id"));
            case "/app/collections.php":
                JSONArray collections = data.getJSONArray("collections");
                for (int i = 0; i < collections.length(); i++) {
                    JSONObject collection = collections.getJSONObject(i);
                    collection.put("apps", collectionApps(collection.getString("id")).getJSONArray("content"));
                }
                return new JSONObject().put("status", 0).put("content", collections);
            case "/app/search.php":
                String keyword = params.get("q").toLowerCase();
                return list(data.getJSONArray("apps"), a -> a.getString("name").toLowerCase().contains(keyword));
            case "/app/wallpaper_collections.php":
                return new JSONObject().put("status", 0).put("content", data.getJSONArray("wallpapers"));
            case "/app/ebooks.php":
                return new JSONObject().put("status", 0).put("content", data.getJSONArray("ebooks"));
            case "/push/register_remote_push.php":
            case "/api/tracking_install.php":
            case "/cpi/write_redirect_link.php":
            case "/collect":
                // Every path in this group gets the same JSON acknowledgement; for /collect that
                // differs from the Google Analytics Measurement Protocol endpoint, which answers
                // with a GIF image.
                return new JSONObject().put("status", 0);
            default:
                return path.startsWith("/files/") ? resource(path) : null;
        }
    }

    private interface JSONPredicate {
        boolean test(JSONObject item) throws JSONException;
    }

    private static JSONObject list(JSONArray items, JSONPredicate filter) throws JSONException {
        JSONArray content = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (filter.test(items.getJSONObject(i))) {
                content.put(items.getJSONObject(i));
            }
        }
        return new JSONObject().put("status", 0).put("content", content);
    }

    private static JSONObject collectionApps(String id) throws JSONException {
        return list(data.getJSONArray("apps"), a -> a.getJSONArray("collections").toString().contains("\"" + id + "\""));
    }

    private static boolean inTab(JSONObject app, String code) throws JSONException {
        JSONArray tabs = app.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            if (String.valueOf(tabs.getInt(i)).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] resource(String name) throws IOException {
        InputStream input = StubServer.class.getResourceAsStream(name);
        if (input == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        input.transferTo(output);
        input.close();
        return output.toByteArray();
    }
}
