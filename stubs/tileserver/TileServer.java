package tileserver;

// Stand-in for the online tile servers of the 2-D maps (OpenStreetMap "mapnik", Google
// "googlemap", Yandex traffic "yandextraffic", and the origin of the offline map): an HTTP server
// on 127.0.0.1:8701 (the setting R.string.tile_url) that answers /<map id>/<zoom>/<x>/<y>.png
// with a 256 px PNG drawn from the tile's own coordinates: its border, its z/x/y and the latitude
// and longitude of its north-west and south-east corners. Traffic tiles are transparent with one
// coloured band, so they show over a base map.

import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Locale;

import javax.imageio.ImageIO;

public class TileServer {
    static final int PORT = 8701;
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            int status = 200;
            try {
                String[] p = exchange.getRequestURI().getPath().replace(".png", "").split("/");
                body = draw(p[1], Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
            } catch (Exception e) {
                status = 404;
                body = ("no tile: " + e).getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", status == 200 ? "image/png" : "text/plain");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static double lon(int x, int z) {
        return x / Math.pow(2, z) * 360 - 180;
    }

    static double lat(int y, int z) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / Math.pow(2, z)))));
    }

    static byte[] draw(String map, int z, int x, int y) throws Exception {
        int n = 1 << z;
        if (z < 0 || z > 20 || x < 0 || y < 0 || x >= n || y >= n) {
            throw new IllegalArgumentException(z + "/" + x + "/" + y);
        }
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (map.equals("yandextraffic")) {
            g.setColor(new Color(229, 57, 53, 170));
            g.setStroke(new BasicStroke(10));
            g.drawLine(0, 200, 256, 56);
        } else {
            int tint = map.equals("mapnik") ? 0xE8F0E0 : map.equals("googlemap") ? 0xE0E8F4 : 0xF4F0DC;
            g.setColor(new Color((x + y) % 2 == 0 ? tint : tint - 0x101010));
            g.fillRect(0, 0, 256, 256);
            g.setColor(new Color(120, 120, 120));
            g.setStroke(new BasicStroke(2));
            g.drawRect(0, 0, 255, 255);
            g.drawLine(118, 128, 138, 128);
            g.drawLine(128, 118, 128, 138);
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
            g.drawString(map + " " + z + "/" + x + "/" + y, 8, 22);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
            g.drawString(String.format(Locale.US, "NW %.4f %.4f", lat(y, z), lon(x, z)), 8, 44);
            g.drawString(String.format(Locale.US, "SE %.4f %.4f", lat(y + 1, z), lon(x + 1, z)), 8, 244);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
