/*
 * Sends one JSON request to the server address the UI stored, returns the parsed reply, and turns
 * any failure into a null return. request reads the base address through ContextHelper and a
 * bearer token from the same shared preferences. It writes a body only when one is given and
 * disconnects in its finally block. closeSuppressed closes a resource during a failure, so a close
 * error is attached to the original throwable instead of replacing it.
 */
package api;

import android.content.Context;

import compat.ContextHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * JSON requests to the CRM server set up in the UI.
 */
public final class Api {
    private Api() {
    }

    /**
     * Returns the reply's JSON object, or null when no server is set, the answer is not 2xx, or
     * the request fails.
     */
    public static JSONObject request(Context context, String method, String path, JSONObject body) {
        String server = ContextHelper.serverAddress(context);
        // No address yet means setup is not done, so no connection is tried.
        if (server.length() == 0) return null;
        String token = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.token", "");
        HttpURLConnection connection = null;
        try {
            // The path is joined to the base by plain concatenation, with no separator added.
            connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A non-2xx code returns null before any reply body is read.
            if (code < 200 || code > 299) return null;
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies the reply in 4096-byte chunks until read reports the end of the stream.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, read);
                }
            }
            // A reply that is not a JSON object throws here and comes back as null through the
            // catch.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-2xx code.
            if (connection != null) connection.disconnect();
        }
    }

    /** Closes the resource; a failure to close is kept on the throwable already in flight. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
