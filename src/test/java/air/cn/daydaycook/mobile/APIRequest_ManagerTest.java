/*
 * Tests APIRequest_Manager against a local HttpServer that the ddc.server system property points
 * it at. The server records the method, raw path and query, Content-Type and body into seen. It
 * answers a fixed JSON document, or non-JSON text for paths ending in broken. Each test then
 * checks the recorded request and the parsed answer.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.internal.LinkedTreeMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class APIRequest_ManagerTest {

    private HttpServer server;
    private final StringBuilder seen = new StringBuilder();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The handler runs on the server's dispatcher thread, so appends to seen are
            // synchronized.
            synchronized (seen) {
                seen.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI().getRawPath())
                        .append('?').append(exchange.getRequestURI().getRawQuery()).append('\n')
                        .append(exchange.getRequestHeaders().getFirst("Content-Type")).append('\n')
                        .append(new String(body, StandardCharsets.UTF_8));
            }
            byte[] answer = exchange.getRequestURI().getPath().endsWith("broken")
                    ? "<html>".getBytes() : "{\"data\":{\"status\":\"OK\",\"items\":[{\"id\":1}]}}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The tests rely on requests arriving here, so the example hosts in their URLs are never
        // contacted.
        System.setProperty("ddc.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared so that no later test sends requests to a server that has stopped.
        System.clearProperty("ddc.server");
        server.stop(0);
    }

    @Test
    public void getGoesToTheSettingsServerAndParsesIntoTreeMaps() throws Exception {
        final int[] updates = {0};
        APIRequest_Manager manager = new APIRequest_Manager();
        manager.setCommunicator(() -> updates[0]++);
        Map<String, Object> answer = manager.execute("GET",
                "http://api.recipes.example/api/v/.json?target=searching&keyword=egg tart&lang=中").get();

        assertTrue(answer instanceof LinkedTreeMap);
        Map<String, Object> data = (Map<String, Object>) answer.get("data");
        assertTrue(data instanceof LinkedTreeMap);
        assertEquals("OK", data.get("status"));
        // Gson parses JSON numbers as doubles, so the id 1 reads back as 1.0.
        assertEquals(1.0, ((Map<String, Object>) ((ArrayList<?>) data.get("items")).get(0)).get("id"));
        // The raw query shows the space and the Chinese character arriving percent-encoded, the
        // character as its three UTF-8 bytes.
        assertTrue(seen.toString(), seen.toString().startsWith(
                "GET /api/v/.json?target=searching&keyword=egg%20tart&lang=%E4%B8%AD\n"));
        // Idling the main looper runs what the manager posted there, after which the communicator
        // has been called exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates[0]);
    }

    @Test
    public void postSendsMultipartWithFilesAndOnePartPerListElement() throws Exception {
        File photo = File.createTempFile("step", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("PNGDATA".getBytes());
        }
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("recipe_image", photo);
        // A list value becomes one form part per element under the same name, as the asserts for
        // both mix and bake check.
        param.put("step_brief[]", new ArrayList<String>(Arrays.asList("mix", "bake")));
        param.put("stepindex[]", new ArrayList<Integer>(Arrays.asList(1, 2)));
        APIRequest_Manager manager = new APIRequest_Manager();
        manager.setUrl("http://api.recipes.example/api/v/.json?target=handle_member_recipe&type=create");
        Map<String, Object> answer = manager.execute("POST", param).get();

        assertEquals("OK", ((Map<String, Object>) answer.get("data")).get("status"));
        String request = seen.toString();
        assertTrue(request, request.startsWith("POST /api/v/.json?target=handle_member_recipe&type=create\nmultipart/form-data; boundary="));
        // A File value is sent with its name as filename and a type guessed from its .png
        // extension.
        assertTrue(request, request.contains("name=\"recipe_image\"; filename=\"" + photo.getName() + "\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"));
        assertTrue(request, request.contains("name=\"step_brief[]\"\r\n\r\nmix\r\n"));
        assertTrue(request, request.contains("name=\"step_brief[]\"\r\n\r\nbake\r\n"));
        assertTrue(request, request.contains("name=\"stepindex[]\"\r\n\r\n2\r\n"));
    }

    @Test
    public void aFailedRequestLeavesAnEmptyMap() throws Exception {
        // A 200 reply that is not JSON still yields an empty map rather than an exception.
        Map<String, Object> broken = new APIRequest_Manager().execute("GET", "http://api.recipes.example/broken").get();
        assertTrue(broken.isEmpty());
        // Stopping the server makes the next request fail to connect, the second way to get an
        // empty map.
        server.stop(0);
        Map<String, Object> down = new APIRequest_Manager().execute("GET", "http://api.recipes.example/api/v/.json?target=x").get();
        assertTrue(down.isEmpty());
        assertEquals(null, down.get("data"));
    }
}
