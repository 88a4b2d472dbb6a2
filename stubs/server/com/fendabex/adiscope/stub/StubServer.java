/*
 * Stand-in for the SDK's own back end (the ApiService endpoints), for tests and the example.
 * A plain HTTP server on a loopback port that answers from a JSON data file given at start,
 * checks the session-init signature and the session key, and records what the SDK sends.
 */
package com.fendabex.adiscope.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;
        public final String authorization;
        public final String host;

        Request(String method, String path, Map<String, String> query, String body, String contentType, String authorization, String host) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded") ? parseForm(body, true) : new LinkedHashMap<String, String>();
            this.authorization = authorization;
            this.host = host;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " query=" + query) + (form.isEmpty() ? (body.isEmpty() ? "" : " body=" + body) : " form=" + form);
        }
    }

    /** What a route answers: a status, a content type and the body bytes. */
    static class Answer {
        final int code;
        final String contentType;
        final byte[] body;

        Answer(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(int code, Object json) {
            return new Answer(code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Route {
        Answer answer(Request request, Matcher path) throws Exception;
    }

    private final JSONObject data;
    private final File dataDir;
    private final HttpServer server;
    private final List<Request> recorded = new CopyOnWriteArrayList<>();
    private final List<String> sessionKeys = new CopyOnWriteArrayList<>();
    private final Map<Pattern, Object[]> routes = new LinkedHashMap<>();

    public StubServer(File dataFile) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.dataDir = dataFile.getAbsoluteFile().getParentFile();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/", this::handle);
        addRoutes();
    }

    /** Starts serving and gives the base URL for the SDK's adiscope.baseUrl property. */
    public String start() {
        server.start();
        return getBaseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The same server under another host name, for the SDK's CloudFront setting. */
    public String getCdnBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public JSONObject getData() {
        return data;
    }

    public List<Request> getRecorded() {
        return new ArrayList<>(recorded);
    }

    /** The recorded requests whose path starts with the prefix. */
    public List<Request> recorded(String pathPrefix) {
        List<Request> result = new ArrayList<>();
        for (Request request : recorded) {
            if (request.path.startsWith(pathPrefix)) {
                result.add(request);
            }
        }
        return result;
    }

    void route(String method, String pathRegex, boolean needsSession, Route route) {
        routes.put(Pattern.compile(method + " " + pathRegex), new Object[]{needsSession, route});
    }

    private void addRoutes() {
        route("POST", "/session/init", false, this::initSession);
        route("GET", "/session/status/unit/([^/]+)", true, (r, m) -> {
            JSONObject unit = data.optJSONObject("units") == null ? null : data.getJSONObject("units").optJSONObject(m.group(1));
            if (unit == null) {
                return error(404, "unknown unit " + m.group(1));
            }
            return Answer.json(200, unit.optJSONObject("status"));
        });
        route("POST", "/analytics/report", true, (r, m) -> {
            new JSONObject(r.body);
            return ok();
        });
        route("GET", "/images/([^/]+)", false, (r, m) -> {
            File file = new File(dataDir, "images/" + m.group(1));
            if (!file.isFile()) {
                return error(404, "no image " + m.group(1));
            }
            return new Answer(200, "image/png", Files.readAllBytes(file.toPath()));
        });
        VideoRoutes.add(this);

        OfferwallRoutes.add(this);

        LegacyOfferwallRoutes.add(this);

        CrossRoutes.add(this);
    }

    private Answer initSession(Request request, Matcher path) throws Exception {
        Map<String, String> form = request.form;
        if (!data.getString("mediaId").equals(form.get("mediaId"))) {
            return error(401, "unknown media");
        }
        String message = form.get("mediaId") + ":" + form.get("udid") + ":" + form.get("adid");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(data.getString("mediaSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(form.get("signature"))) {
            return error(401, "bad signature");
        }
        String key = UUID.randomUUID().toString();
        sessionKeys.add(key);
        return Answer.json(200, new JSONObject().put("sessionKey", key));
    }

    /**
     * The data as a JSON answer, or 404 when there is none. "{server}" in it (the images' address
     * in the data) becomes this server's address as the SDK called it.
     */
    static Answer found(Request request, Object json) {
        if (json == null) {
            return error(404, "not found " + request.path);
        }
        return Answer.json(200, json.toString().replace("{server}", "http://" + request.host));
    }

    static Answer ok() {
        return new Answer(200, "text/plain; charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8));
    }

    static Answer error(int code, String message) {
        return Answer.json(code, "{\"message\":" + JSONObject.quote(message) + "}");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseForm(rawQuery, false), readAll(exchange.getRequestBody()), contentType,
                    exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Host"));
            recorded.add(request);
            answer = dispatch(request);
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer.body);
        }
    }

    private Answer dispatch(Request request) throws Exception {
        for (Map.Entry<Pattern, Object[]> entry : routes.entrySet()) {
            Matcher matcher = entry.getKey().matcher(request.method + " " + request.path);
            if (matcher.matches()) {
                boolean needsSession = (Boolean) entry.getValue()[0];
                if (needsSession && !hasSession(request)) {
                    return error(401, "no session");
                }
                return ((Route) entry.getValue()[1]).answer(request, matcher);
            }
        }
        return error(404, "no route " + request.method + " " + request.path);
    }

    private boolean hasSession(Request request) {
        String auth = request.authorization;
        return auth != null && auth.startsWith("Bearer ") && sessionKeys.contains(auth.substring(7));
    }

    /** The SDK sends query values unencoded, so only form bodies are decoded. */
    static Map<String, String> parseForm(String text, boolean decode) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(decode ? URLDecoder.decode(key, StandardCharsets.UTF_8) : key, decode ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static JSONArray array(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
