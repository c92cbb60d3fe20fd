// Stand-in for the app's backend, which can't be had (its hosts in the code are placeholders):
// a small HTTP server on this machine that answers the app's targets from the data file
// data.json beside it, keeping what users change in memory. Tests and the start command start
// it and point the app at it with the ddc.server setting. Beside it are the stand-ins for two
// outside services: Twitter (TwitterService) and the selfie upload (SelfieUpload); settings()
// gives the settings that point everything here.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackendServer {

    /** One target: what it answers under "data" for a request. */
    public interface Target {
        Object answer(Request request) throws Exception;
    }

    /** An uploaded file part. */
    public static class Upload {
        public final String filename;
        public final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** A request's parameters (from the query and, for a POST, the form) and uploaded files. */
    public static class Request {
        public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        public final Map<String, List<Upload>> files = new LinkedHashMap<String, List<Upload>>();

        public String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? "" : values.get(0);
        }

        public List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        /** A number as the app sends it ("2.0", "-1"); the fallback when there is none. */
        public double number(String name, double fallback) {
            try {
                return Double.parseDouble(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
        }
    }

    /** A target that answers under "Data" (capital D) returns a map with this one key. */
    public static final String CAPITAL_DATA = "Data";

    public final Data data;
    private final Map<String, Target> targets = new ConcurrentHashMap<String, Target>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private HttpServer http;
    /** The query of every request, in order (tests and the start command read it). */
    public final List<String> log = java.util.Collections.synchronizedList(new ArrayList<String>());
    public final TwitterService twitter = new TwitterService();
    public final SelfieUpload selfies = new SelfieUpload(this);

    public BackendServer() {
        data = new Data(this);
        Home.register(this);
        Browse.register(this);
        Details.register(this);
        Account.register(this);
        Planner.register(this);
        Posts.register(this);
        Social.register(this);
        Premium.register(this);
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::serve);
        server.http.createContext("/oauth/", server.twitter::serve);
        server.http.createContext("/1.1/", server.twitter::serve);
        server.http.createContext("/api/snap/", server.selfies::serve);
        server.http.createContext("/api/fb/", server.selfies::serve);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The system properties that point the app (ddc.server), twitter4j and the selfie upload here. */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<String, String>();
        settings.put("ddc.server", url());
        settings.put("selfie.server", url());
        settings.put("twitter4j.oauth.requestTokenURL", url() + "/oauth/request_token");
        settings.put("twitter4j.oauth.authenticationURL", url() + "/oauth/authenticate");
        settings.put("twitter4j.oauth.accessTokenURL", url() + "/oauth/access_token");
        settings.put("twitter4j.restBaseURL", url() + "/1.1/");
        return settings;
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String target, Target answer) {
        targets.put(target, answer);
    }

    /** The URL of an image this server serves, with its size in the path as the app expects. */
    public String image(String name, int width, int height) {
        return url() + "/images/upload/" + width + "x" + height + "/" + name;
    }

    /** Keeps an uploaded image and gives its URL. */
    public String keep(Upload upload, int width, int height) {
        String name = System.nanoTime() + "_" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, upload.bytes);
        return image(name, width, height);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/images/upload/")) {
                String[] parts = path.split("/");
                byte[] bytes = uploads.get(parts[parts.length - 1]);
                send(exchange, 200, "image/png", bytes != null ? bytes : placeholder(parts[parts.length - 2]));
                return;
            }
            log.add(exchange.getRequestMethod() + " " + decode(String.valueOf(exchange.getRequestURI().getRawQuery())));
            Request request = read(exchange);
            Target target = targets.get(request.get("target"));
            Object answer;
            if (target == null) {
                answer = error("UNKNOWN_TARGET");
            } else {
                synchronized (data) {
                    answer = target.answer(request);
                }
            }
            Map<String, Object> envelope = new LinkedHashMap<String, Object>();
            if (answer instanceof Map && ((Map<?, ?>) answer).size() == 1 && ((Map<?, ?>) answer).containsKey(CAPITAL_DATA)) {
                envelope.putAll((Map<String, Object>) answer);
            } else {
                envelope.put("data", answer);
            }
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Map<String, Object> envelope = new LinkedHashMap<String, Object>();
            envelope.put("data", error(String.valueOf(e)));
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request's parameters: its query's, and its form's (multipart or URL-encoded). */
    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseQuery(exchange.getRequestURI().getRawQuery(), request);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, request);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    public static Map<String, Object> error(String error) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", "FAIL");
        answer.put("error", error);
        return answer;
    }

    /** Splits a query leniently: values may arrive unencoded, or with stray % signs. */
    static void parseQuery(String query, Request request) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            request.add(decode(name), decode(value));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    /** A plain grey image of the size the path names (WxH), at most 1000 pixels a side. */
    private static byte[] placeholder(String size) throws IOException {
        int width = 100;
        int height = 100;
        try {
            String[] sides = size.split("x");
            width = Math.max(1, Math.min(1000, Integer.parseInt(sides[0])));
            height = Math.max(1, Math.min(1000, Integer.parseInt(sides[1])));
        } catch (RuntimeException ignored) {
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xBDBDBD));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the data file. */
    static Map<String, Object> load() {
        try (InputStreamReader in = new InputStreamReader(BackendServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
