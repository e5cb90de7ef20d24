package crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the CRM server's phone API, on loopback. Its token and its contacts and queued
 * dials come from the caller; it keeps the calls and hellos it is sent.
 */
public final class CrmServer {
    public final List<JSONObject> calls = new CopyOnWriteArrayList<>();
    public final List<JSONObject> hellos = new CopyOnWriteArrayList<>();
    public final Deque<String> dials = new ConcurrentLinkedDeque<>();
    private final String token;
    private final JSONArray contacts;
    private final HttpServer server;

    /** data: {"contacts":[{"name","number","detail","facts":[…]}], "dials":[number, …]}. */
    public CrmServer(String token, JSONObject data) throws IOException {
        this.token = token;
        this.contacts = data.optJSONArray("contacts") != null ? data.optJSONArray("contacts") : new JSONArray();
        JSONArray queued = data.optJSONArray("dials");
        for (int i = 0; queued != null && i < queued.length(); i++) {
            dials.add(queued.optString(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/phone/", this::handle);
        server.start();
    }

    /** The base address to store as flutter.server. */
    public String address() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            JSONObject reply;
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 401, new JSONObject().put("error", "unauthorized"));
                return;
            } else if (path.equals("/api/phone/lookup") && query != null && query.startsWith("number=")) {
                reply = new JSONObject().put("matches", matches(URLDecoder.decode(query.substring(7), "UTF-8")));
            } else if (path.equals("/api/phone/calls")) {
                JSONObject call = body(exchange);
                calls.add(call);
                JSONObject contact = matches(call.optString("number")).optJSONObject(0);
                reply = new JSONObject().put("id", calls.size())
                        .put("who", contact != null ? contact.optString("name") : JSONObject.NULL);
            } else if (path.equals("/api/phone/hello")) {
                hellos.add(body(exchange));
                reply = new JSONObject();
            } else if (path.equals("/api/phone/pending")) {
                String dial = dials.poll();
                reply = new JSONObject().put("dial", dial != null ? dial : JSONObject.NULL);
            } else {
                respond(exchange, 404, new JSONObject().put("error", "not found"));
                return;
            }
            respond(exchange, 200, reply);
        } catch (Exception e) {
            respond(exchange, 500, new JSONObject());
        }
    }

    /** The contacts with that number, each with its name, detail and facts. */
    private JSONArray matches(String number) {
        JSONArray matches = new JSONArray();
        for (int i = 0; i < contacts.length(); i++) {
            if (number.equals(contacts.optJSONObject(i).optString("number"))) matches.put(contacts.optJSONObject(i));
        }
        return matches;
    }

    private static JSONObject body(HttpExchange exchange) throws Exception {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int code, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
