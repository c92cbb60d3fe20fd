/*
 * Streams a multipart/form-data POST over one HttpURLConnection. The constructor only configures
 * the connection, and the body stream opens on the first part. Once that has happened the
 * connection is connected, so addHeaderField calls must come before any part. finish writes the
 * closing boundary, reads the reply, reports to the listener and disconnects, so an instance
 * serves one request.
 */
package com.elmefen.socialmedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST built part by part: header fields, form fields and files, then
 * finish() sends it and hands the server's answer to the listener (onFail for an error status or
 * a failed connection). The system property selfie.server (like http://127.0.0.1:8080) replaces
 * the scheme, host and port of the URL.
 */
public class MultipartUtility {

    public interface OnHttpPostListener {
        void onFinish(String response);

        void onFail(Exception ex);
    }

    private static final String LINE = "\r\n";
    /**
     * Every part and the closing line use this string, and the constructor announces it in the
     * Content-Type header.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection connection;
    private OutputStream out;
    private OnHttpPostListener listener;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        String server = System.getProperty("selfie.server");
        if (server != null && !server.isEmpty()) {
            URL given = new URL(requestURL);
            requestURL = server.replaceAll("/+$", "") + given.getFile();
        }
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public void setOnHttpPostListener(OnHttpPostListener listener) {
        this.listener = listener;
    }

    public void addHeaderField(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    private OutputStream body() throws IOException {
        // The first write opens the stream, which connects the request; later writes reuse the
        // same stream.
        if (out == null) {
            out = connection.getOutputStream();
        }
        return out;
    }

    private void write(String text) throws IOException {
        body().write(text.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                + "Content-Type: text/plain; charset=" + charset + LINE + LINE + value + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String type = URLConnection.guessContentTypeFromName(uploadFile.getName());
        // The type is guessed from the file name, so a .png file gives image/png and an unknown
        // extension falls back to application/octet-stream.
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE + LINE);
        try (InputStream in = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body().write(buffer, 0, n);
            }
        }
        // This line break ends the file's part before the next boundary.
        write(LINE);
    }

    /** Ends the request and reads the answer. */
    public void finish() throws IOException {
        // Every IOException here, including the status check below, goes to onFail instead of
        // being thrown, and the connection is disconnected either way.
        try {
            write("--" + boundary + "--" + LINE);
            body().close();
            int status = connection.getResponseCode();
            // Any status other than 200, even another 2xx, is treated as a failure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned status " + status);
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
            }
            if (listener != null) {
                listener.onFinish(response.toString(charset));
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onFail(e);
            }
        } finally {
            connection.disconnect();
        }
    }
}
