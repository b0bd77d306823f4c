/*
 * Stand-in for the two servers the app asks and that can't be had here: the apps API
 * (GET /menu/slap-sound-button/ answers the apps of a JSON file) and the region lookup (any other
 * GET answers {"countryCode": ".."} for the asking address, from a table of "address/bits COUNTRY"
 * lines; an address the table lacks gets 404). The app reaches it through the system properties
 * apps.api.url (Rest) and http.proxyHost/http.proxyPort (the region lookup's plain-http URL).
 * Run alone: java stubs/server/stubs/StubServer.java PORT TABLE APPS_JSON
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class StubServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
        System.out.println("stub server on port " + server.getAddress().getPort());
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path table, Path apps) throws IOException {
        List<String> rows = Files.readAllLines(table);
        byte[] appsJson = Files.readAllBytes(apps);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/menu/slap-sound-button/", exchange -> answer(exchange, 200, appsJson));
        server.createContext("/", exchange -> {
            String country = countryOf(exchange.getRemoteAddress().getAddress(), rows);
            if (country == null) {
                answer(exchange, 404, "{\"error\":\"unknown address\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, ("{\"countryCode\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    static String countryOf(InetAddress address, List<String> rows) throws IOException {
        byte[] asking = address.getAddress();
        for (String row : rows) {
            String[] fields = row.trim().split("\\s+");
            if (fields.length < 2 || fields[0].startsWith("#")) {
                continue;
            }
            String[] range = fields[0].split("/");
            byte[] network = InetAddress.getByName(range[0]).getAddress();
            int bits = Integer.parseInt(range[1]);
            if (network.length == asking.length && samePrefix(asking, network, bits)) {
                return fields[1];
            }
        }
        return null;
    }

    private static boolean samePrefix(byte[] a, byte[] b, int bits) {
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((a[i / 8] & mask) != (b[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
