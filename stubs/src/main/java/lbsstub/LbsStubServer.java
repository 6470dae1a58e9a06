package lbsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.stat.common.StatCommonUtil;
import com.tencent.stat.lbs.Rc4Cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the location server, which is not to be had: a small HTTP server on 127.0.0.1 for
 * tests and the example. Bodies come and go as Rc4Cipher.encrypt(gzip(json)) ("Content-Encoding:
 * rc4,gzip"). It works by the body's "et": 3001 register and 3004 report keep the user under its
 * "uuid" and add its position to the user's track, 3002 request answers the other users nearest
 * first, 3003 clear forgets the user, 3005 query answers the tracks of the uuids or mids asked.
 */
public class LbsStubServer {

    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONArray> tracks = new LinkedHashMap<String, JSONArray>();
    private HttpServer server;
    private int received = 0;

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL of a path on this server, such as "/lbs/neighbor/v1". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** How many requests it has answered. */
    public synchronized int received() {
        return received;
    }

    /** The positions kept for a user, oldest first. */
    public synchronized JSONArray trackOf(String uuid) {
        JSONArray track = tracks.get(uuid);
        return track == null ? new JSONArray() : new JSONArray(track.toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject body;
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            if (!"rc4,gzip".equalsIgnoreCase(encoding)) {
                throw new IOException("unsupported Content-Encoding: " + encoding);
            }
            body = new JSONObject(new String(StatCommonUtil.decodeGZipContent(Rc4Cipher.decrypt(raw)),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 400, new JSONObject().put("msg", "bad request body: " + e.getMessage()));
            return;
        }
        JSONObject answer;
        synchronized (this) {
            received++;
            answer = answer(body);
        }
        reply(exchange, 200, answer);
    }

    private JSONObject answer(JSONObject body) {
        int et = body.optInt("et");
        String uuid = body.optString("uuid");
        if (et < 3001 || et > 3005) {
            return error("unknown et: " + et);
        }
        if (et != 3005 && uuid.isEmpty()) {
            return error("no uuid");
        }
        JSONObject position = position(body);
        switch (et) {
            case 3001:
            case 3004:
                JSONObject user = new JSONObject().put("uuid", uuid).put("mid", body.optString("mid"));
                for (String key : new String[] {"account", "ext", "com"}) {
                    user.put(key, body.optString(key));
                }
                if (position != null) {
                    user.put("position", position);
                    tracks.computeIfAbsent(uuid, k -> new JSONArray())
                            .put(new JSONObject(position.toString()).put("uuid", uuid)
                                    .put("mid", body.optString("mid"))
                                    .put("dh", new SimpleDateFormat("yyyyMMddHH").format(new Date())));
                }
                users.put(uuid, user);
                return ok();
            case 3002:
                return neighbors(body, uuid, position);
            case 3003:
                users.remove(uuid);
                return ok();
            default:
                return query(body);
        }
    }

    /** The gps position in the body's "geo", or null when it has none. */
    private static JSONObject position(JSONObject body) {
        JSONObject geo = body.optJSONObject("geo");
        String gps = geo == null ? null : geo.optString("gps", null);
        if (gps == null) {
            return null;
        }
        JSONObject fix = new JSONObject(gps);
        return new JSONObject().put("lat", fix.getDouble("lat")).put("lng", fix.getDouble("lng"));
    }

    private JSONObject neighbors(JSONObject body, String uuid, JSONObject origin) {
        if (origin == null && users.containsKey(uuid)) {
            origin = users.get(uuid).optJSONObject("position");
        }
        if (origin == null) {
            return error("no position for " + uuid);
        }
        String gender = null;
        JSONObject cd = body.optJSONObject("cd");
        if (cd != null && cd.has("com")) {
            gender = new JSONObject(cd.getString("com")).optString("1", null);
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject user : users.values()) {
            JSONObject position = user.optJSONObject("position");
            if (user.getString("uuid").equals(uuid) || position == null
                    || (gender != null && !gender.equals(genderOf(user)))) {
                continue;
            }
            found.add(new JSONObject().put("uuid", user.getString("uuid"))
                    .put("geo", position.toString()).put("account", user.getString("account"))
                    .put("ext", user.getString("ext")).put("com", user.getString("com"))
                    .put("distance", (int) Math.round(distance(origin, position))));
        }
        found.sort((a, b) -> a.getInt("distance") - b.getInt("distance"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size() && i < body.optInt("lm", 20); i++) {
            list.put(found.get(i).put("index", i));
        }
        return ok().put("neighbors", list);
    }

    private static String genderOf(JSONObject user) {
        String com = user.getString("com");
        return com.isEmpty() ? null : new JSONObject(com).optString("1", null);
    }

    private JSONObject query(JSONObject body) {
        int type = body.optInt("ty");
        String asked = body.optString(type == 1 ? "uuids" : "mids", null);
        if ((type != 1 && type != 2) || asked == null) {
            return error("query needs ty 1 with uuids or ty 2 with mids");
        }
        JSONArray idArray = new JSONArray(asked);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < idArray.length(); i++) {
            ids.add(idArray.getString(i));
        }
        String from = body.optString("sd", "");
        String to = body.optString("ed", "");
        JSONArray track = new JSONArray();
        for (JSONArray points : tracks.values()) {
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.getJSONObject(i);
                String dh = point.getString("dh");
                if (ids.contains(point.getString(type == 1 ? "uuid" : "mid"))
                        && (from.isEmpty() || dh.compareTo(from) >= 0)
                        && (to.isEmpty() || dh.compareTo(to) <= 0)) {
                    track.put(point);
                }
            }
        }
        return ok().put("track", track);
    }

    /** Metres between two positions on a sphere of the earth's mean radius. */
    private static double distance(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.getDouble("lat"));
        double lat2 = Math.toRadians(b.getDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JSONObject ok() {
        return new JSONObject().put("ret", 0).put("msg", "ok");
    }

    private static JSONObject error(String msg) {
        return new JSONObject().put("ret", 1).put("msg", msg);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(json.toString().getBytes(StandardCharsets.UTF_8));
        gzip.close();
        byte[] bytes = Rc4Cipher.encrypt(zipped.toByteArray());
        exchange.getResponseHeaders().set("Content-Encoding", "rc4,gzip");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
