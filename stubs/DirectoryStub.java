/*
 * Stand-in for the directory web service that the app calls (www.directory-service.example),
 * which cannot be reached here. It answers /pa/search2.php (business and people search) and
 * /rogeo/findcity.php, /rogeo/findcounty.php (town or county of a position) from the plain-text
 * data beside it, in the line format that the app's parsers read.
 *
 * Start: java stubs/DirectoryStub.java PORT [DATA_DIR]   (DATA_DIR defaults to "stubs"; port 0
 * takes a free one). It prints "listening on PORT". Point the app at it with the JVM settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=PORT: the request paths are matched as they are.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DirectoryStub {

    /** More matches than this are answered with -1 (too many). */
    static final int RESULT_LIMIT = 10;
    /** A position farther than this from every place is answered with ERR. */
    static final double MAX_DISTANCE_KM = 25;

    final List<String[]> businesses;
    final List<String[]> people;
    final List<String[]> places;

    DirectoryStub(Path dataDir) throws IOException {
        businesses = load(dataDir.resolve("businesses.txt"));
        people = load(dataDir.resolve("people.txt"));
        places = load(dataDir.resolve("places.txt"));
    }

    static List<String[]> load(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    public static void main(String[] args) throws IOException {
        DirectoryStub stub = new DirectoryStub(Path.of(args.length > 1 ? args[1] : "stubs"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/pa/search2.php", ex -> answer(ex, stub.search(query(ex))));
        server.createContext("/rogeo/findcity.php", ex -> answer(ex, stub.locate(query(ex), true)));
        server.createContext("/rogeo/findcounty.php", ex -> answer(ex, stub.locate(query(ex), false)));
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
                }
            }
        }
        return params;
    }

    static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static boolean contains(String field, String part) {
        return field.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** t=n or t=m: businesses by what and where; t=p: people. */
    String search(Map<String, String> p) {
        List<String[]> hits = new ArrayList<>();
        boolean isPeople = "p".equals(p.get("t"));
        if (isPeople) {
            String ln = p.getOrDefault("ln", ""), fn = p.getOrDefault("fn", ""), county = p.getOrDefault("county", "");
            String city = p.getOrDefault("city", ""), street = p.getOrDefault("street", ""), no = p.getOrDefault("no", "");
            for (String[] r : people) {
                // name, street, number, town, postcode, county, phone
                if (!ln.isEmpty() && r[0].toLowerCase(Locale.ROOT).startsWith(ln.toLowerCase(Locale.ROOT))
                        && contains(r[0], fn) && r[5].equalsIgnoreCase(county)
                        && contains(r[3], city) && contains(r[1], street) && contains(r[2], no)) {
                    hits.add(new String[] { r[0], r[1] + " nr. " + r[2], r[3], r[4], r[5], r[6] });
                }
            }
        } else {
            String what = p.getOrDefault("what", ""), where = p.getOrDefault("where", "");
            for (String[] r : businesses) {
                // id, name, description, category, lat, lng, website, e-mail, phone, address, town, county
                if (!what.isEmpty() && (contains(r[1], what) || contains(r[3], what) || contains(r[2], what))
                        && (where.isEmpty() || contains(r[10], where) || contains(r[11], where))) {
                    String[] hit = r.clone();
                    hit[3] = URLEncoder.encode(r[3], StandardCharsets.UTF_8);
                    hits.add(hit);
                }
            }
        }
        if (hits.size() > RESULT_LIMIT) {
            return "-1\n";
        }
        StringBuilder sb = new StringBuilder().append(hits.size()).append('\n');
        for (String[] hit : hits) {
            for (String field : hit) {
                sb.append(field).append('\n');
            }
            sb.append("--\n");
        }
        return sb.toString();
    }

    /** The nearest place within MAX_DISTANCE_KM: "code\ncounty\ntown" (city) or "code\ncounty". */
    String locate(Map<String, String> p, boolean withTown) {
        double lat, lng;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lng = Double.parseDouble(p.get("lng"));
        } catch (RuntimeException e) {
            return "ERR\n";
        }
        String[] best = null;
        double bestKm = MAX_DISTANCE_KM;
        for (String[] place : places) {
            double km = distanceKm(lat, lng, Double.parseDouble(place[3]), Double.parseDouble(place[4]));
            if (km <= bestKm) {
                best = place;
                bestKm = km;
            }
        }
        if (best == null) {
            return "ERR\n";
        }
        return best[0] + "\n" + best[1] + "\n" + (withTown ? best[2] + "\n" : "");
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
