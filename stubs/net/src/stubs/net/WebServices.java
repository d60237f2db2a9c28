/*
 * Stand-in for the web services the program reaches on the Internet, which can't be had here: the
 * OpenStreetMap tile server and reverse geocoder, the Google geocoder, the update site and the
 * error-report site. The program reaches it as its HTTP proxy (Options > Network: proxy host
 * 127.0.0.1, port P), so it answers by path whatever host was asked:
 *   /Z/X/Y.png               a map tile drawn for that tile (grid, tile name, corner position)
 *   /reverse?lat=&lon=       an OpenStreetMap reverse-geocoding reply (XML)
 *   /maps/api/geocode/xml?latlng=LAT,LNG   a Google geocoder reply (XML)
 *   .../version.txt          the update site's line "V = URL" (only with --version V)
 *   /errors/report.php       takes an error report (POST), appends it to the reports file
 * Addresses are made up from the coordinates asked; south of latitude -60 there are none, and the
 * geocoders give their "no result" replies.
 *
 * Start: java -cp target/observer.jar stubs.net.WebServices --port P [--version V] [--reports FILE]
 */
package stubs.net;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class WebServices {

    private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final String[] ROADS = { "High Street", "Station Road", "Church Lane", "Mill Road", "Park Avenue", "Green Lane", "Manor Road", "Victoria Road" };
    private static final String[] TOWNS = { "Ashford", "Brookfield", "Cranleigh", "Dunmore", "Eastwick", "Fairview", "Glenholme", "Hillcrest" };
    private static final String COUNTRY = "Standland";
    /** Positions south of this latitude have no address. */
    public static final double NO_ADDRESS_SOUTH_OF = -60;

    private final String version;
    private final File reports;
    private int reportCount;

    private WebServices(String version, File reports) {
        this.version = version;
        this.reports = reports;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = 8118;
        String version = null;
        File reports = new File("error-reports.txt");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--version")) version = args[i + 1];
            else if (args[i].equals("--reports")) reports = new File(args[i + 1]);
            else throw new IllegalArgumentException(args[i]);
        }
        final HttpServer server = start(port, version, reports);
        System.out.println("Web services stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", error reports to " + reports.getAbsolutePath());
    }

    /** Serves on 127.0.0.1 (port 0: any free port); version may be null (no update line). */
    public static HttpServer start(int port, String version, File reports) throws IOException {
        final WebServices services = new WebServices(version, reports);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                services.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        final URI uri = exchange.getRequestURI();
        final String path = uri.getPath();
        final Map<String, String> query = query(uri.getRawQuery());
        System.out.println(exchange.getRequestMethod() + " " + uri);
        final Matcher tile = TILE.matcher(path);
        // Any zoom and any x and y get a drawn tile, including numbers outside the 2^z by 2^z
        // grid, which the OpenStreetMap tile server does not serve.
        if (tile.matches()) {
            reply(exchange, 200, "image/png", tile(Integer.parseInt(tile.group(1)), Integer.parseInt(tile.group(2)), Integer.parseInt(tile.group(3))));
        } else if (path.equals("/reverse")) {
            reply(exchange, 200, "text/xml; charset=UTF-8", nominatim(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))));
        } else if (path.equals("/maps/api/geocode/xml")) {
            reply(exchange, 200, "text/xml; charset=UTF-8", google(query));
        } else if (path.endsWith("version.txt") && version != null) {
            reply(exchange, 200, "text/plain", (version + " = http://" + uri.getHost() + "/download/\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/errors/report.php") && exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 200, "text/plain", ("Report " + record(exchange.getRequestBody()) + " received.\n").getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized int record(InputStream body) throws IOException {
        final OutputStream out = new FileOutputStream(reports, true);
        try {
            out.write(("=== report " + ++reportCount + " at " + new java.util.Date() + "\n").getBytes(StandardCharsets.UTF_8));
            body.transferTo(out);
            out.write('\n');
        } finally {
            out.close();
        }
        System.out.println("error report " + reportCount + " recorded in " + reports);
        return reportCount;
    }

    /** The parts of the made-up address at a position: house, road, town, county, postcode. */
    private static String[] address(double lat, double lon) {
        final long cellLat = Math.round(lat * 1000), cellLon = Math.round(lon * 1000);
        final long townLat = Math.round(lat * 10), townLon = Math.round(lon * 10);
        return new String[] {
            String.valueOf(1 + Math.floorMod(cellLat * 31 + cellLon * 17, 99)),
            ROADS[Math.floorMod(cellLat + cellLon, ROADS.length)],
            TOWNS[Math.floorMod(townLat * 3 + townLon, TOWNS.length)],
            "County " + Math.abs((int) Math.floor(lat)) + (lat < 0 ? "S " : "N ") + Math.abs((int) Math.floor(lon)) + (lon < 0 ? "W" : "E"),
            "ST" + Math.floorMod(townLat, 100) + " " + Math.floorMod(cellLon, 10) + "AA" };
    }

    private static byte[] nominatim(double lat, double lon) {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reversegeocode querystring=\"lat=" + lat + "&amp;lon=" + lon + "\">\n");
        if (lat < NO_ADDRESS_SOUTH_OF) {
            xml.append("<error>Unable to geocode</error>\n");
        } else {
            final String[] a = address(lat, lon);
            // The result element carries only the asked position as its lat and lon, without the
            // place and OpenStreetMap identifiers and bounding box that Nominatim's reverse
            // replies give, and Nominatim's lat and lon are those of the place found, not the
            // query.
            xml.append("<result lat=\"" + lat + "\" lon=\"" + lon + "\">" + a[0] + ", " + a[1] + ", " + a[2] + ", " + a[3] + ", " + a[4] + ", " + COUNTRY + "</result>\n")
               .append("<addressparts><house_number>" + a[0] + "</house_number><road>" + a[1] + "</road><town>" + a[2] + "</town><county>" + a[3]
                       + "</county><postcode>" + a[4] + "</postcode><country>" + COUNTRY + "</country><country_code>sd</country_code></addressparts>\n");
        }
        return xml.append("</reversegeocode>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reverse geocoding only: a forward query (address=) finds nothing. */
    private static byte[] google(Map<String, String> query) {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
        final String latlng = query.get("latlng");
        if (latlng == null || !latlng.contains(",")) {
            xml.append(" <status>").append(latlng == null && query.get("address") != null ? "ZERO_RESULTS" : "INVALID_REQUEST").append("</status>\n");
        } else {
            final double lat = Double.parseDouble(latlng.split(",")[0]), lng = Double.parseDouble(latlng.split(",")[1]);
            if (lat < NO_ADDRESS_SOUTH_OF) {
                xml.append(" <status>ZERO_RESULTS</status>\n");
            } else {
                final String[] a = address(lat, lng);
                xml.append(" <status>OK</status>\n <result>\n  <type>street_address</type>\n")
                   .append("  <formatted_address>" + a[0] + " " + a[1] + ", " + a[2] + " " + a[4] + ", " + COUNTRY + "</formatted_address>\n");
                final String[][] components = { { a[0], "street_number" }, { a[1], "route" }, { a[2], "locality" },
                        { a[3], "administrative_area_level_2" }, { COUNTRY, "country" }, { a[4], "postal_code" } };
                for (String[] c : components)
                    xml.append("  <address_component><long_name>" + c[0] + "</long_name><short_name>" + c[0] + "</short_name><type>" + c[1] + "</type></address_component>\n");
                // The geometry holds only the location and its type, and the result has no
                // place_id, whereas Google's replies also carry a viewport and a place_id for each
                // result.
                xml.append("  <geometry><location><lat>" + lat + "</lat><lng>" + lng + "</lng></location><location_type>ROOFTOP</location_type></geometry>\n </result>\n");
            }
        }
        return xml.append("</GeocodeResponse>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 256-pixel tile: a chequered shade, its border, its name and its top-left corner's position. */
    private static byte[] tile(int z, int x, int y) throws IOException {
        final BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor((x + y) % 2 == 0 ? new Color(232, 240, 222) : new Color(222, 232, 240));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.gray);
        g.drawRect(0, 0, 255, 255);
        g.drawLine(128, 0, 128, 255);
        g.drawLine(0, 128, 255, 128);
        final double n = Math.pow(2, z);
        final double lon = x / n * 360 - 180, lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
        g.setColor(Color.darkGray);
        g.drawString(z + "/" + x + "/" + y, 8, 20);
        g.drawString(String.format("%.4f, %.4f", lat, lon), 8, 36);
        g.dispose();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        final Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
