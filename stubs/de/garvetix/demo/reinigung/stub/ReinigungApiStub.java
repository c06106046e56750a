/*
 * Stand-in for the app's server (the api_reinigung PHP backend), which cannot be had here. It is
 * a small working replacement on the JDK's HTTP server, listening on 127.0.0.1 on a free port:
 * it checks logins against the users of stubs/reinigung-data.json, serves that file's master data
 * to logged-in sessions and keeps the tickets and ticket questions it receives in memory.
 */
package de.garvetix.demo.reinigung.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReinigungApiStub {
    public static final String SESSION_NAME = "PHPSESSID";
    private static final String DATA_FILE = "stubs/reinigung-data.json";

    private final JSONObject data;
    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<JSONObject> tickets = new ArrayList<>();
    private final List<JSONObject> ticketQuestions = new ArrayList<>();

    public ReinigungApiStub() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> getTickets() {
        return new ArrayList<>(tickets);
    }

    public synchronized List<JSONObject> getTicketQuestions() {
        return new ArrayList<>(ticketQuestions);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // a web server folds the double slash of an empty system name
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.equals("/api_reinigung/action/login.php")) {
                login(exchange);
            } else if (!path.startsWith("/api_reinigung/resource/")) {
                error(exchange, 404, "Not found");
            } else if (!sessions.contains(sessionOf(exchange))) {
                error(exchange, 401, "Not logged in");
            } else {
                resource(exchange, path.substring("/api_reinigung/resource/".length()));
            }
        } catch (JSONException e) {
            error(exchange, 400, e.getMessage());
        }
    }

    private void login(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = queryOf(exchange);
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(query.get("username"))
                    && user.getString("password").equals(query.get("userpass"))) {
                String sessionId = UUID.randomUUID().toString();
                sessions.add(sessionId);
                send(exchange, 200, new JSONObject().put("session_id", sessionId).put("session_name", SESSION_NAME).toString());
                return;
            }
        }
        error(exchange, 401, "Wrong username or password");
    }

    private void resource(HttpExchange exchange, String name) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && name.endsWith(".php") && data.has(name.replace(".php", ""))
                && !name.equals("users.php")) {
            send(exchange, 200, data.getJSONArray(name.replace(".php", "")).toString());
        } else if (method.equals("POST") && (name.equals("tickets.php") || name.equals("tickets_fragen.php"))) {
            // tickets and ticket questions are kept in the order they arrive; the id is the position
            List<JSONObject> received = name.equals("tickets.php") ? tickets : ticketQuestions;
            JSONObject item = new JSONObject(bodyOf(exchange));
            int id;
            synchronized (this) {
                received.add(item);
                id = received.size();
            }
            send(exchange, 200, new JSONObject().put("id", id).toString());
        } else {
            error(exchange, 404, "Not found");
        }
    }

    private String sessionOf(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String cookie : cookies) {
                for (String part : cookie.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_NAME)) {
                        return pair[1];
                    }
                }
            }
        }
        return "";
    }

    private Map<String, String> queryOf(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] pair = part.split("=", 2);
                query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private String bodyOf(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        try {
            send(exchange, code, new JSONObject().put("code", code).put("error", message).toString());
        } catch (JSONException e) {
            send(exchange, code, "");
        }
    }

    private void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
