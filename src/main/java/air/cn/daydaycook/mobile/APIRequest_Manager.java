/*
 * Runs one HTTP request per task instance off the main thread. doInBackground picks GET or
 * multipart POST from its first argument, target rewrites and escapes the URL, open sets the
 * timeouts, post writes each parameter through part, and readAll collects the reply body for Gson.
 * A POST reads its URL from the field set by setUrl, not from the arguments, so setUrl has to come
 * before execute for a POST. onPostExecute ignores the parsed map and only calls update_screen on
 * the communicator, if one is set.
 */
package air.cn.daydaycook.mobile;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.internal.LinkedTreeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Calls the server: execute("GET", url) or, after setUrl(url), execute("POST", params) as
 * multipart/form-data (File values as file parts, a Collection as one part per element under
 * the same name). The answer is the JSON object parsed into LinkedTreeMaps, or an empty map
 * when the request fails. The system property ddc.server (like http://127.0.0.1:8080) replaces
 * the scheme, host and port of every URL.
 */
public class APIRequest_Manager extends AsyncTask<Object, Void, Map<String, Object>> {

    /**
     * Called on the main thread after every request, including failed ones, because a failure
     * still returns an empty map and reaches onPostExecute.
     */
    public interface Communicator {
        void update_screen();
    }

    private Communicator communicator;
    /**
     * Read only on the POST path; a GET takes its URL from params[1].
     */
    private String url;

    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * params[0] equal to "POST" means params[1] is the Map of form fields; any other value means a
     * GET with params[1] as the URL string. A missing argument or a wrong type throws inside the
     * try and ends as an empty map.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, Object> doInBackground(Object... params) {
        try {
            HttpURLConnection connection;
            if ("POST".equals(params[0])) {
                connection = post(target(url), (Map<String, Object>) params[1]);
            } else {
                connection = open(target((String) params[1]));
            }
            String body;
            try {
                // For codes of 400 and above, getInputStream throws, so the error body is read
                // instead. getErrorStream can be null when there is no body, which gives an empty
                // string.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                // Disconnects even when reading fails, before the body is parsed.
                connection.disconnect();
            }
            // Gson returns null for an empty body, so a bodiless reply becomes an empty map below.
            // A JSON array or a bare value throws and is caught, with the same empty result.
            Map<String, Object> map = new Gson().fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            return map != null ? map : new LinkedTreeMap<String, Object>();
        } catch (Exception e) {
            // For a POST this prints the parameter map, since params[1] is present; the url field
            // is printed only when there is no second argument.
            Log.e("APIRequest_Manager", String.valueOf(params.length > 1 ? params[1] : url) + " => " + e);
            return new LinkedTreeMap<String, Object>();
        }
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        if (communicator != null) {
            communicator.update_screen();
        }
    }

    /** Points the URL at the ddc.server setting, when it is set, and escapes what a URL can't hold. */
    static String target(String url) {
        String server = System.getProperty("ddc.server");
        int scheme = url.indexOf("://");
        if (server != null && !server.isEmpty() && scheme >= 0) {
            int end = scheme + 3;
            // Scans from just after "://" to the first '/', '?' or '#', so the host, any port and
            // any user part are all replaced. With none of those characters, the whole remainder
            // is replaced and the path is empty.
            while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
                end++;
            }
            // Trailing slashes on the setting are dropped, so a server ending in '/' joined to a
            // path "/api" gives a single slash.
            url = server.replaceAll("/+$", "") + url.substring(end);
        }
        StringBuilder escaped = new StringBuilder();
        // Each UTF-8 byte that is a control character, a space, non-ASCII or one of the listed
        // characters becomes %XX. For example, a space becomes %20 and é (bytes C3 A9) becomes
        // %C3%A9. '%' itself is kept, so an already-escaped URL passes through unchanged.
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Masking makes the byte non-negative, so non-ASCII bytes land at 0x80 and above and
            // are caught by the >= 0x7f test.
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                escaped.append(String.format("%%%02X", c));
            } else {
                escaped.append((char) c);
            }
        }
        return escaped.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        return connection;
    }

    private static HttpURLConnection post(String url, Map<String, Object> params) throws IOException {
        // The boundary differs for each request because it carries the nanosecond clock.
        String boundary = "----ddc" + System.nanoTime();
        HttpURLConnection connection = open(url);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunked mode sends the body as it is written rather than having the connection buffer it
        // to work out a length.
        connection.setChunkedStreamingMode(8192);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each element of a Collection becomes its own part under the same field name. Null
            // values and null elements are skipped by part.
            if (entry.getValue() instanceof Collection) {
                for (Object element : (Collection<?>) entry.getValue()) {
                    part(out, boundary, entry.getKey(), element);
                }
            } else {
                part(out, boundary, entry.getKey(), entry.getValue());
            }
        }
        // The closing delimiter has the trailing "--" that ends the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // Closing the stream sends the request; the response is read later, in doInBackground.
        out.close();
        return connection;
    }

    private static void part(OutputStream out, String boundary, String name, Object value) throws IOException {
        // A null value produces no part at all, not an empty field.
        if (value == null) {
            return;
        }
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
        if (value instanceof File) {
            File file = (File) value;
            // The content type is guessed from the file-name extension, falling back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
                    .append(type != null ? type : "application/octet-stream");
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = new FileInputStream(file)) {
                out.write(readAll(in));
            }
        } else {
            // A non-File value is written as its toString text after the blank line that ends the
            // part headers.
            out.write(head.append("\r\n\r\n").append(value).toString().getBytes(StandardCharsets.UTF_8));
        }
        // CRLF ends the part body before the next boundary line.
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // Stops at end of stream (read returns -1). The stream is closed here, so callers must not
        // use it afterwards.
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }
}
