/*
 * Stand-in for the weather service that the lock screen asks (the real one can't be reached here):
 * a small HTTP server for this machine. GET /weather?lat=..&lon=..&appid=.. answers with the reading
 * of the station nearest to those coordinates, from readings.csv beside this file, as
 * {"name":..,"main":{"temp":..},"weather":[{"description":..}]}; 401 without appid.
 *
 * Run from the project folder: java stubs/weather/WeatherServer.java PORT [READINGS_FILE]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String file = args.length > 1 ? args[1] : "stubs/weather/readings.csv";
        List<String[]> stations = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                stations.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", exchange -> answer(exchange, stations));
        server.start();
        System.out.println("Weather stub listening on http://localhost:" + port + "/weather");
    }

    private static void answer(HttpExchange exchange, List<String[]> stations) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        int status;
        String body;
        String key = query.get("appid");
        // Any non-empty appid passes here because no key is checked against an account, unlike a
        // keyed service, which answers 401 for an unknown key.
        if (key == null || key.isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key\"}";
        } else {
            try {
                double lat = Double.parseDouble(query.get("lat"));
                double lon = Double.parseDouble(query.get("lon"));
                String[] nearest = null;
                double best = Double.MAX_VALUE;
                for (String[] station : stations) {
                    double dLat = Double.parseDouble(station[1]) - lat;
                    double dLon = (Double.parseDouble(station[2]) - lon)
                            * Math.cos(Math.toRadians((Double.parseDouble(station[1]) + lat) / 2));
                    double distance = dLat * dLat + dLon * dLon;
                    if (distance < best) {
                        best = distance;
                        nearest = station;
                    }
                }
                status = 200;
                body = String.format(Locale.ROOT,
                        "{\"name\":\"%s\",\"main\":{\"temp\":%s},\"weather\":[{\"description\":\"%s\"}]}",
                        nearest[0], nearest[3], nearest[4]);
            } catch (RuntimeException e) {
                status = 400;
                body = "{\"cod\":400,\"message\":\"lat and lon are required\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
