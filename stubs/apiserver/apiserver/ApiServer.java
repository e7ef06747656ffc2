/*
 * Stand-in for the app's API server, which can't be had here: a small working replacement on
 * localhost (com.sun.net.httpserver, plain HTTP) that answers the three paths the app calls,
 * computing each answer from the request and the services in services.json beside this file.
 * It stores and prints what the app reports. Started in-process by the tests and by StartApp.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class ApiServer {
    /** Services farther than this from the asked location are not sent. */
    static final double RADIUS_KM = 5.0;

    private static ApiServer running;

    private final JSONObject data;
    private final HttpServer server;
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("services.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/init", exchange -> handle(exchange, this::init));
        server.createContext("/api/report", exchange -> handle(exchange, this::report));
        server.createContext("/api/add_phone_call", exchange -> handle(exchange, this::addPhoneCall));
        server.start();
    }

    /** The one server of this process on the port that the app's host string names, started on first use. */
    public static synchronized ApiServer start(String host) throws IOException, JSONException {
        if (running == null) {
            running = new ApiServer(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        }
        running.reports.clear();
        running.calls.clear();
        return running;
    }

    private interface Handler {
        JSONObject answer(HttpExchange exchange, String body) throws JSONException;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] out;
        int code = 200;
        try {
            out = handler.answer(exchange, body).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            code = 400;
            out = ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (code == 200 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(out);
            }
            out = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject status(int status, String message) throws JSONException {
        JSONObject response = new JSONObject().put("status", status);
        if (message != null) {
            response.put("message", message);
        }
        return new JSONObject().put("response", response);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Sections of cards, each card holding its services near "loc", nearest first. */
    private JSONObject init(HttpExchange exchange, String body) throws JSONException {
        JSONObject loc = new JSONObject(body).getJSONObject("loc");
        double lat = loc.getDouble("lat");
        double lon = loc.getDouble("lon");
        JSONArray services = data.getJSONArray("services");
        JSONArray sections = new JSONArray();
        int found = 0;
        for (int s = 0; s < data.getJSONArray("sections").length(); s++) {
            JSONObject section = data.getJSONArray("sections").getJSONObject(s);
            JSONArray cards = new JSONArray();
            for (int c = 0; c < section.getJSONArray("cards").length(); c++) {
                JSONObject card = section.getJSONArray("cards").getJSONObject(c);
                List<Object[]> near = new ArrayList<Object[]>();
                for (int i = 0; i < services.length(); i++) {
                    JSONObject service = services.getJSONObject(i);
                    JSONObject at = service.getJSONObject("loc");
                    double km = distanceKm(lat, lon, at.getDouble("lat"), at.getDouble("lon"));
                    if (service.getLong("card") == card.getLong("id") && km <= RADIUS_KM) {
                        near.add(new Object[] {km, service});
                    }
                }
                near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
                JSONArray list = new JSONArray();
                for (Object[] entry : near) {
                    JSONObject place = new JSONObject(entry[1].toString());
                    place.remove("card");
                    list.put(place);
                }
                found += list.length();
                cards.put(new JSONObject().put("id", card.getLong("id")).put("name", card.getString("name")).put("services", list));
            }
            sections.put(new JSONObject().put("id", section.getLong("id")).put("cards", cards));
        }
        // The app reads "data" with every answer of this path, so "nothing near" sends it empty.
        if (found == 0) {
            return status(404, "Рядом с этим адресом социальных служб нет").put("data", new JSONObject().put("sections", new JSONArray()));
        }
        return status(200, null).put("data", new JSONObject().put("sections", sections));
    }

    private boolean knownService(String id) throws JSONException {
        JSONArray services = data.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject report(HttpExchange exchange, String body) throws JSONException {
        JSONObject report = new JSONObject(body);
        if (!knownService(report.optString("serviceId"))) {
            return status(404, "Служба не найдена");
        }
        reports.add(report);
        System.out.println("[api] report: " + report);
        return status(200, null);
    }

    private JSONObject addPhoneCall(HttpExchange exchange, String body) throws JSONException {
        Map<String, String> call = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            call.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (!call.containsKey("serviceId") || !call.containsKey("duration")) {
            throw new JSONException("serviceId and duration are needed");
        }
        calls.add(call);
        System.out.println("[api] phone call: " + call);
        return status(200, null);
    }
}
