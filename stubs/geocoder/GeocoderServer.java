package geocoder;

// Stand-in for the online geocoder the app asks (R.string.URL, Google Geocoding API style): an
// HTTP server on 127.0.0.1:8702 that answers /maps/api/geocode/json?address=... with
// results[0].geometry.location.lat/lng of the place in gazetteer.txt that holds every part of the
// address, or with no results when no place does.

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeocoderServer {
    static final int PORT = 8702;
    private static HttpServer server;
    private static final List<String[]> places = new ArrayList<>();
    private static final List<String> types = new ArrayList<>();

    public static synchronized void start() throws Exception {
        if (!places.isEmpty()) {
            return;
        }
        File data = new File("stubs/geocoder/gazetteer.txt");
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("types:")) {
                for (String t : line.substring(6).split(",")) {
                    types.add(t.trim().toLowerCase(Locale.ROOT));
                }
            } else if (!line.startsWith("#") && line.contains("|")) {
                places.add(line.split("\\|"));
            }
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.net.BindException e) {
            return; // another run on this machine serves the same gazetteer already
        }
        server.createContext("/maps/api/geocode/json", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String address = "";
            // Only the address parameter is read; an empty or missing one answers ZERO_RESULTS,
            // where the Geocoding API answers INVALID_REQUEST.
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("address=")) {
                    address = URLDecoder.decode(param.substring(8), "UTF-8");
                }
            }
            byte[] body = answer(address).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The smallest place whose path holds each non-empty part of the address in a name of its own. */
    static String answer(String address) {
        List<String> parts = new ArrayList<>();
        for (String p : address.split(",")) {
            if (!p.trim().isEmpty()) {
                parts.add(p.trim());
            }
        }
        String[] best = null;
        int bestSize = Integer.MAX_VALUE;
        for (String[] place : places) {
            List<String> path = Arrays.asList(place[0].split("/"));
            boolean all = !parts.isEmpty() && holds(path, parts);
            if (all && path.size() < bestSize) {
                best = place;
                bestSize = path.size();
            }
        }
        if (best == null) {
            return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        }
        // At most one result, holding only formatted_address and geometry.location, where the
        // Geocoding API can return several results with more fields.
        return "{\"results\":[{\"formatted_address\":\"" + best[0].replace("\"", "") + "\",\"geometry\":"
                + "{\"location\":{\"lat\":" + best[1] + ",\"lng\":" + best[2] + "}}}],\"status\":\"OK\"}";
    }

    /** Whether each part matches a different name of the path. */
    static boolean holds(List<String> path, List<String> parts) {
        for (int i = 0; !parts.isEmpty() && i < path.size(); i++) {
            List<String> rest = new ArrayList<>(path);
            rest.remove(i);
            if (same(parts.get(0), path.get(i)) && holds(rest, parts.subList(1, parts.size()))) {
                return true;
            }
        }
        return parts.isEmpty();
    }

    /** Equal names, ignoring case, spaces and a kind of place that the query part leaves out. */
    static boolean same(String part, String name) {
        String[] a = kind(part), b = kind(name);
        return a[1].equals(b[1]) && (a[0].isEmpty() || a[0].equals(b[0]));
    }

    /** {kind, rest} of a name: "Street Azadi" gives {"street", "azadi"}. */
    static String[] kind(String s) {
        String n = s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        int sp = n.indexOf(' ');
        if (sp > 0 && types.contains(n.substring(0, sp))) {
            String k = n.substring(0, sp);
            return new String[] {k.equals("blv") ? "boulevard" : k, n.substring(sp + 1)};
        }
        return new String[] {"", n};
    }
}
