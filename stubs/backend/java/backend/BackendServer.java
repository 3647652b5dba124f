/*
 * Parses the data file once in the constructor, then serves two endpoints on a loopback port the
 * system picks, both answering from that parsed object. The list endpoint copies only the listed
 * fields of each free and paid server. The config endpoint looks the id up in both lists and fills
 * each config line's {host}. stop releases the port.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's backend (https://service.example/api/v2/): a small HTTP server on this
 * machine's loopback that serves, from the data file servers.json, the server list
 * (servers.php) and each server's VPN credentials and OpenVPN config (vpnc.php?desiredid=N).
 */
public class BackendServer {

    /** The app's R.string.vpnerror: an error reply starts with it. */
    private static final String VPN_ERROR = "VPNError:";
    private static final String[] LIST_FIELDS = {"id", "countryCode", "countryName", "cityName", "load"};

    private final JsonObject data;
    private final HttpServer server;

    public BackendServer(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v2/servers.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject list = new JsonObject();
                list.add("freeServers", listed(data.getAsJsonArray("freeServers")));
                list.add("paidServers", listed(data.getAsJsonArray("paidServers")));
                reply(exchange, "application/json", list.toString());
            }
        });
        server.createContext("/api/v2/vpnc.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String id = query != null && query.startsWith("desiredid=") ? query.substring(10) : "";
                reply(exchange, "text/plain", vpnConfig(id));
            }
        });
        server.start();
    }

    /** The base URL for the app's backend setting. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/api/v2/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The servers with only the fields that the list shows. */
    private static JsonArray listed(JsonArray servers) {
        JsonArray listed = new JsonArray();
        for (JsonElement server : servers) {
            JsonObject entry = new JsonObject();
            for (String field : LIST_FIELDS) {
                entry.add(field, server.getAsJsonObject().get(field));
            }
            listed.add(entry);
        }
        return listed;
    }

    /** "VPNUser:u#VPNPassword:p#VPNConfig:line<br>line...", or the error reply for an unknown id. */
    private String vpnConfig(String id) {
        for (String list : new String[]{"freeServers", "paidServers"}) {
            for (JsonElement element : data.getAsJsonArray(list)) {
                JsonObject server = element.getAsJsonObject();
                if (server.get("id").getAsString().equals(id)) {
                    StringBuilder config = new StringBuilder();
                    for (JsonElement line : data.getAsJsonArray("config")) {
                        if (config.length() > 0) {
                            config.append("<br>");
                        }
                        config.append(line.getAsString().replace("{host}", server.get("host").getAsString()));
                    }
                    return "VPNUser:" + server.get("user").getAsString()
                            + "#VPNPassword:" + server.get("password").getAsString()
                            + "#VPNConfig:" + config;
                }
            }
        }
        return VPN_ERROR + "unknown server " + id;
    }

    private static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
