// Stand-in for Twitter's sign-in and posting, an outside service that can't be reached here:
// served beside the backend stand-in (see BackendServer), it answers what twitter4j asks in
// SocialMediaUtil's flow. twitter4j is pointed at it with its own settings (BackendServer.settings).
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterService {

    /** A status posted: its text and the picture that came with it. */
    public static class Status {
        public final String text;
        public final byte[] picture;

        Status(String text, byte[] picture) {
            this.text = text;
            this.picture = picture;
        }
    }

    /** The statuses posted, in order. */
    public final List<Status> statuses = Collections.synchronizedList(new ArrayList<Status>());
    /** A request token's callback address, and the verifier its sign-in page handed out. */
    private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // OAuth's parameters come in the Authorization header and the form (twitter4j sends
        // oauth_callback and oauth_verifier in the form)
        Map<String, String> oauth = oauthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
        BackendServer.Request request = BackendServer.read(exchange);
        for (String name : request.params.keySet()) {
            oauth.putIfAbsent(name, request.get(name));
        }
        if (path.endsWith("/oauth/request_token")) {
            String token = UUID.randomUUID().toString();
            callbacks.put(token, oauth.getOrDefault("oauth_callback", "oob"));
            send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + token.hashCode() + "&oauth_callback_confirmed=true");
        } else if (path.endsWith("/oauth/authenticate")) {
            // the user signs in and allows the app: the page goes back to the app's callback
            String token = oauth.getOrDefault("oauth_token", "");
            if (!callbacks.containsKey(token)) {
                send(exchange, 404, "unknown token");
                return;
            }
            String verifier = UUID.randomUUID().toString();
            verifiers.put(token, verifier);
            exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            send(exchange, 302, "");
        } else if (path.endsWith("/oauth/access_token")) {
            String token = oauth.get("oauth_token");
            if (token == null || !oauth.getOrDefault("oauth_verifier", "").equals(verifiers.get(token))) {
                send(exchange, 401, "Invalid request token.");
                return;
            }
            // a request token is exchanged once
            callbacks.remove(token);
            verifiers.remove(token);
            String access = UUID.randomUUID().toString();
            accessTokens.put(access, token);
            send(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=" + access.hashCode() + "&user_id=1&screen_name=ddc_cook");
        } else if (path.endsWith("/statuses/update_with_media.json") || path.endsWith("/statuses/update.json")) {
            if (!accessTokens.containsKey(oauth.getOrDefault("oauth_token", ""))) {
                send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            List<BackendServer.Upload> media = request.files.get("media[]");
            statuses.add(new Status(request.get("status"), media == null ? null : media.get(0).bytes));
            Map<String, Object> status = new LinkedHashMap<String, Object>();
            status.put("id", statuses.size());
            status.put("text", request.get("status"));
            status.put("created_at", ZonedDateTime.now().format(DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH)));
            send(exchange, 200, new Gson().toJson(status));
        } else {
            send(exchange, 404, "Sorry, that page does not exist");
        }
    }

    /** The parameters of an "OAuth" Authorization header, decoded. */
    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(header));
        while (pair.find()) {
            values.put(pair.group(1), BackendServer.decode(pair.group(2)));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        BackendServer.send(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
