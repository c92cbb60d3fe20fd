// Stand-in for the selfie upload service, an outside server that can't be reached here: served
// beside the backend stand-in (see BackendServer), it keeps each picture posted to
// /api/snap/1/ or /api/fb/1/ with its fields, and answers as SocialMediaUtil reads it
// ("return", and "redirect": where the kept picture is served). The selfie.server setting
// points MultipartUtility at it.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelfieUpload {

    /** The uploads received, in order: each one's fields and file parts. */
    public final List<BackendServer.Request> received = Collections.synchronizedList(new ArrayList<BackendServer.Request>());
    private final BackendServer server;

    SelfieUpload(BackendServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange) throws IOException {
        BackendServer.Request request = BackendServer.read(exchange);
        List<BackendServer.Upload> file = request.files.get("file");
        String answer;
        if (file == null || file.get(0).bytes.length == 0) {
            answer = "{\"return\":\"fail\"}";
        } else {
            received.add(request);
            String kept = server.keep(file.get(0), (int) request.number("width", 0), (int) request.number("height", 0));
            answer = "{\"return\":\"success\",\"redirect\":\"" + kept + "\"}";
        }
        BackendServer.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }
}
