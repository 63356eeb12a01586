package routeserver;

// Stand-in for the online route service of the route screen (R.string.route_url): an HTTP server
// on 127.0.0.1:8703 that answers /route?from=lat,lon&to=lat,lon with the shortest way (Dijkstra)
// over the roads of roads.txt, from the junction nearest the start to the junction nearest the
// end, as {"length":<metres>,"path":[[lat,lon],...]}. The path begins at the start and ends at the
// end point, and the length counts the straight legs to and from the nearest junctions too.

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteServer {
    static final int PORT = 8703;
    private static volatile HttpServer server;
    /** Junctions by id: {lat, lon}, and the roads leaving each: {other id, length}. */
    static final Map<String, double[]> junctions = new HashMap<>();
    static final Map<String, List<Object[]>> roads = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (!junctions.isEmpty()) {
            return;
        }
        load(new File("stubs/routeserver/roads.txt"));
        try {
            serve();
        } catch (java.net.BindException e) {
            // another run on this machine serves the same roads now: take over when it ends
            Thread retry = new Thread(() -> {
                while (server == null) {
                    try {
                        Thread.sleep(200);
                        serve();
                    } catch (Exception again) {
                    }
                }
            });
            retry.setDaemon(true);
            retry.start();
        }
    }

    private static synchronized void serve() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/route", exchange -> {
            byte[] body;
            int status = 200;
            try {
                double[] from = null, to = null;
                for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = param.split("=");
                    String[] ll = kv[1].split(",|%2C");
                    double[] p = {Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
                    if (kv[0].equals("from")) {
                        from = p;
                    } else if (kv[0].equals("to")) {
                        to = p;
                    }
                }
                body = answer(from[0], from[1], to[0], to[1]).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 400;
                body = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        RouteServer.server = server;
    }

    static void load(File data) throws Exception {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("J")) {
                junctions.put(f[1], new double[] {Double.parseDouble(f[2]), Double.parseDouble(f[3])});
                roads.put(f[1], new ArrayList<>());
            } else if (f[0].equals("R")) {
                double length = distance(junctions.get(f[1]), junctions.get(f[2]));
                roads.get(f[1]).add(new Object[] {f[2], length});
                roads.get(f[2]).add(new Object[] {f[1], length});
            }
        }
    }

    /** The route between two points as the server answers it. */
    static String answer(double fromLat, double fromLon, double toLat, double toLon) {
        double[] from = {fromLat, fromLon}, to = {toLat, toLon};
        String start = nearest(from), end = nearest(to);
        // Dijkstra from the start junction until the end junction is settled
        Map<String, Double> dist = new HashMap<>();
        Map<String, String> previous = new HashMap<>();
        List<String> open = new ArrayList<>(Arrays.asList(start));
        dist.put(start, 0.0);
        while (!open.isEmpty()) {
            String u = open.get(0);
            for (String v : open) {
                if (dist.get(v) < dist.get(u)) {
                    u = v;
                }
            }
            open.remove(u);
            if (u.equals(end)) {
                break;
            }
            for (Object[] road : roads.get(u)) {
                String v = (String) road[0];
                double d = dist.get(u) + (Double) road[1];
                if (!dist.containsKey(v) || d < dist.get(v)) {
                    if (!dist.containsKey(v)) {
                        open.add(v);
                    }
                    dist.put(v, d);
                    previous.put(v, u);
                }
            }
        }
        List<double[]> path = new ArrayList<>();
        path.add(to);
        for (String j = end; j != null; j = previous.get(j)) {
            path.add(0, junctions.get(j));
        }
        path.add(0, from);
        double length = dist.get(end) + distance(from, junctions.get(start)) + distance(junctions.get(end), to);
        StringBuilder json = new StringBuilder("{\"length\":" + Math.round(length) + ",\"path\":[");
        for (int i = 0; i < path.size(); i++) {
            json.append(i == 0 ? "" : ",").append("[").append(path.get(i)[0]).append(",").append(path.get(i)[1]).append("]");
        }
        return json.append("]}").toString();
    }

    static String nearest(double[] p) {
        String best = null;
        for (Map.Entry<String, double[]> j : junctions.entrySet()) {
            if (best == null || distance(p, j.getValue()) < distance(p, junctions.get(best))) {
                best = j.getKey();
            }
        }
        return best;
    }

    /** Great-circle distance in metres between two {lat, lon}. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
