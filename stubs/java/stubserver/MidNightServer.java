// Stand-in for the plug-in's servers (channel grid, channel pages, radar, images, item pages), on the JDK's HttpServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every request from the JSON files under the data dir (System property "midnight.data", default
 * "stubs/data"): grid.json, channels/<sid>.json and radar.json. URLs in replies use the Host the request came to.
 */
public class MidNightServer {
    public static final int DEFAULT_PORT = 8930;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int IMG_MAX = 1024;

    private HttpServer mServer;
    private ExecutorService mExecutor;
    private int mPort;
    private File mDataDir;

    /** An HTTP error status with its message. */
    static class HttpError extends RuntimeException {
        final int mCode;

        HttpError(int aCode, String aMessage) {
            super(aMessage);
            mCode = aCode;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("midnight.port", "" + DEFAULT_PORT));
        MidNightServer server = start(port);
        if (server.mServer == null) {
            System.err.println("MidNightServer: port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("MidNightServer on " + server.getUrl() + ", data " + server.mDataDir.getAbsolutePath());
    }

    /**
     * Starts a server on the port (0 = any free port). If the port is taken, the handle just points at the server
     * already there, and stop() does nothing.
     */
    public static MidNightServer start(int aPort) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        MidNightServer s = new MidNightServer();
        s.mDataDir = new File(System.getProperty("midnight.data", "stubs/data"));
        s.mPort = aPort;
        try {
            s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
        } catch (BindException e) {
            return s;
        }
        s.mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "midnight-server");
            t.setDaemon(true);
            return t;
        });
        s.mServer.setExecutor(s.mExecutor);
        s.mServer.createContext("/", s::handle);
        s.mServer.start();
        s.mPort = s.mServer.getAddress().getPort();
        return s;
    }

    public int getPort() {
        return mPort;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mPort;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    private void handle(HttpExchange aEx) throws IOException {
        try {
            String path = aEx.getRequestURI().getPath();
            Map<String, String> query = parseQuery(aEx.getRequestURI().getRawQuery());
            String host = aEx.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : getUrl();
            String[] parts = path.substring(1).split("/");
            if (path.equals("/midnight/list")) {
                sendJson(aEx, grid(base, readBody(aEx)));
            } else if (path.equals("/rss/list")) {
                sendJson(aEx, rssList(base, readBody(aEx)));
            } else if (path.equals("/radar/nearres")) {
                sendJson(aEx, radarResults(base, readBody(aEx)));
            } else if (path.equals("/radar/nearpoi")) {
                sendJson(aEx, radarNearby(readBody(aEx)));
            } else if (parts.length == 4 && path.startsWith("/radar/place/")) {
                sendJson(aEx, radarPlace(base, parts[2], parts[3]));
            } else if (parts.length == 2 && parts[0].equals("img") && !parts[1].isEmpty()) {
                send(aEx, 200, "image/png", image(parts[1], query));
            } else if (parts.length == 4 && parts[0].equals("img") && !parts[3].isEmpty()) {
                query.put("w", parts[1]);
                query.put("h", parts[2]);
                send(aEx, 200, "image/png", image(parts[3], query));
            } else if (parts.length == 3 && parts[0].equals("article") && parts[2].endsWith(".html")) {
                String html = article(base, parts[1], parts[2].substring(0, parts[2].length() - 5));
                send(aEx, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && parts[0].equals("pics")) {
                sendJson(aEx, pics(base, parts[1], parts[2]));
            } else {
                throw new HttpError(404, "unknown path " + path);
            }
        } catch (HttpError e) {
            send(aEx, e.mCode, "text/plain; charset=utf-8", (e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            send(aEx, 400, "text/plain; charset=utf-8", ("bad request: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(aEx, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the grid ----

    /**
     * An older version gets the whole grid. The same (or a newer) version gets only the channels whose index
     * differs from the one sent for that sid (or that were not sent).
     */
    private JSONObject grid(String aBase, JSONObject aReq) throws IOException, JSONException {
        JSONObject grid = readJson("grid.json");
        int ver = grid.getInt("ver");
        boolean full = aReq.optInt("ver", 0) < ver;
        Map<String, Long> sent = new HashMap<String, Long>();
        JSONArray req = aReq.optJSONArray("req");
        for (int i = 0; req != null && i < req.length(); i++) {
            JSONArray list = req.getJSONObject(i).optJSONArray("list");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject item = list.getJSONObject(j);
                sent.put(req.getJSONObject(i).optString("night_type") + "/" + item.optString("sid"), item.optLong("index"));
            }
        }
        JSONArray resp = new JSONArray();
        JSONArray tabs = grid.getJSONArray("resp");
        for (int i = 0; i < tabs.length(); i++) {
            String type = tabs.getJSONObject(i).getString("night_type");
            JSONArray list = tabs.getJSONObject(i).getJSONArray("list");
            JSONArray out = new JSONArray();
            for (int j = 0; j < list.length(); j++) {
                JSONObject c = list.getJSONObject(j);
                Long index = sent.get(type + "/" + c.getString("sid"));
                if (full || index == null || index != c.getLong("index")) {
                    JSONObject item = new JSONObject(c.toString());
                    item.put("img", aBase + "/img/" + c.getString("img"));
                    out.put(item);
                }
            }
            resp.put(new JSONObject().put("night_type", type).put("list", out));
        }
        JSONObject data = new JSONObject().put("ver", ver).put("img_prefix", aBase + "/img/")
                .put("img_fc_prefix", aBase + "/img/fc/").put("resp", resp);
        return new JSONObject().put("errno", 0).put("error", "")
                .put("fingerprint", Integer.toHexString(grid.toString().hashCode())).put("data", data);
    }

    // ---- channel pages ----

    private JSONObject rssList(String aBase, JSONObject aReq) throws IOException, JSONException {
        String sid = aReq.getString("sid");
        int id = aReq.optInt("id", 0);
        int num = Math.min(aReq.optInt("num", 20), 100);
        int dir = aReq.optInt("dir", 1);
        if (num <= 0 || (dir != 0 && dir != 1)) {
            throw new HttpError(400, "bad num or dir");
        }
        JSONObject spec = channelSpec(sid);
        List<JSONObject> items = channelItems(aBase, spec);
        // items are oldest first; the page is newest first
        List<JSONObject> page = new ArrayList<JSONObject>();
        int dropCache = 0;
        if (dir == 1) {
            int newer = 0;
            for (JSONObject it : items) {
                if (id <= 0 || it.getInt("id") > id) {
                    newer++;
                }
            }
            for (int i = items.size() - 1; i >= items.size() - Math.min(newer, num); i--) {
                page.add(items.get(i));
            }
            // A first load, or more new items than one page, replaces the client's list.
            dropCache = (id <= 0 || newer > num) ? 1 : 0;
        } else {
            for (int i = items.size() - 1; i >= 0 && page.size() < num; i--) {
                if (items.get(i).getInt("id") < id) {
                    page.add(items.get(i));
                }
            }
        }
        if (page.size() > 0) {
            page.get(0).put("begin", 1);
        }
        // Blocks go out on newer loads only, when the client does not hold them at their current index, or all of
        // them with dropcache, since the client then drops the blocks it holds.
        JSONArray blocks = new JSONArray();
        if (dir == 1) {
            Map<String, Integer> held = new HashMap<String, Integer>();
            JSONArray info = aReq.optJSONArray("blockinfo");
            for (int i = 0; info != null && i < info.length(); i++) {
                held.put(info.getJSONObject(i).optString("sid"), info.getJSONObject(i).optInt("index"));
            }
            for (JSONObject b : channelBlocks(aBase, spec)) {
                Integer index = held.get(b.getString("child_sid"));
                if (dropCache == 1 || index == null || index != b.getInt("id")) {
                    blocks.put(b);
                }
            }
        }
        JSONObject data = new JSONObject().put("sid", sid).put("dropcache", dropCache)
                .put("list", new JSONArray(page)).put("block", blocks);
        return new JSONObject().put("errno", 0).put("data", data);
    }

    private JSONObject channelSpec(String aSid) throws IOException, JSONException {
        if (!aSid.matches("[A-Za-z0-9_]+") || !new File(mDataDir, "channels/" + aSid + ".json").isFile()) {
            throw new HttpError(404, "unknown channel " + aSid);
        }
        return readJson("channels/" + aSid + ".json");
    }

    /** The channel's items, oldest first, generated from its spec. */
    private List<JSONObject> channelItems(String aBase, JSONObject aSpec) throws JSONException {
        String sid = aSpec.getString("sid");
        int count = aSpec.getInt("count");
        int firstId = aSpec.getInt("first_id");
        long newest = parseDate(aSpec.getString("newest"));
        long step = aSpec.getInt("step_minutes") * 60000L;
        JSONArray titles = aSpec.getJSONArray("titles");
        JSONArray sources = aSpec.getJSONArray("sources");
        JSONArray keywords = aSpec.optJSONArray("keywords");
        JSONArray sites = aSpec.optJSONArray("sites");
        int imgEvery = aSpec.optInt("img_every", 0);
        int verticalEvery = aSpec.optInt("vertical_every", 0);
        int siteEvery = aSpec.optInt("site_every", 0);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < count; i++) {
            int id = firstId + i;
            JSONObject it = new JSONObject();
            it.put("id", id);
            it.put("title", String.format(titles.getString(i % titles.length()), i + 1));
            it.put("source", sources.getString(i % sources.length()));
            it.put("category", aSpec.optInt("category", 0));
            it.put("date", formatDate(newest - (count - 1 - i) * step));
            if (keywords != null) {
                it.put("keyword", keywords.getString(i % keywords.length()));
            }
            if (imgEvery > 0 && i % imgEvery == 0) {
                boolean vertical = verticalEvery > 0 && i % verticalEvery == 0;
                it.put("img", sid + "_" + id);
                it.put("img_width", vertical ? aSpec.getInt("img_h") : aSpec.getInt("img_w"));
                it.put("img_height", vertical ? aSpec.getInt("img_w") : aSpec.getInt("img_h"));
            }
            if (aSpec.optBoolean("is_image")) {
                it.put("is_image", true);
                it.put("list_count", 3 + id % 3);
            }
            if (sites != null && siteEvery > 0 && i % siteEvery == 0) {
                it.put("site", sites.getString((i / siteEvery) % sites.length()));
            }
            items.add(finishItem(aBase, sid, it, null));
        }
        return items;
    }

    private List<JSONObject> channelBlocks(String aBase, JSONObject aSpec) throws JSONException {
        List<JSONObject> blocks = new ArrayList<JSONObject>();
        JSONArray arr = aSpec.optJSONArray("blocks");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            blocks.add(finishItem(aBase, aSpec.getString("sid"), new JSONObject(arr.getJSONObject(i).toString()),
                    aSpec.getString("newest")));
        }
        return blocks;
    }

    /**
     * Completes an item of the data files into the item JSON of the list and radar replies: absolute img and url,
     * the channel sid, date and update_time, paging attribute and the plain defaults.
     */
    private JSONObject finishItem(String aBase, String aSid, JSONObject aIt, String aDate) throws JSONException {
        String key = aIt.has("child_sid") ? aIt.getString("child_sid") : String.valueOf(aIt.getInt("id"));
        String keyword = aIt.optString("keyword", "");
        aIt.put("sid", aSid);
        aIt.put("sidatt", aSid + "-" + key);
        if (aIt.optString("img").length() > 0) {
            int w = aIt.optInt("img_width", 240);
            int h = aIt.optInt("img_height", 160);
            aIt.put("img", aBase + "/img/" + aIt.getString("img") + ".png?w=" + w + "&h=" + h);
            aIt.put("img_width", w).put("img_height", h);
        } else {
            aIt.put("img", "").put("img_width", 0).put("img_height", 0);
        }
        String page = aBase + "/article/" + aSid + "/" + key + ".html";
        if (!aIt.has("url")) {
            String url = aIt.optBoolean("is_image") ? aBase + "/pics/" + aSid + "/" + key : page;
            if (aIt.optInt("category") == 8) {
                url += "?word=" + keyword;
            }
            // The plug-in URL-decodes an address block's url before opening it.
            aIt.put("url", "address".equals(aIt.optString("block_type")) ? encode(url) : url);
        }
        if (keyword.length() > 0) {
            // Search links carry the keyword as it is; the plug-in encodes it when it opens one.
            aIt.put("related_link", page + "?related=1&word=" + keyword);
            aIt.put("source_link", page + "?source=1&word=" + aIt.optString("source", keyword));
        }
        if (!aIt.has("date")) {
            aIt.put("date", aDate);
        }
        aIt.put("update_time", parseDate(aIt.getString("date")));
        for (String k : new String[] {"source", "keyword"}) {
            aIt.put(k, aIt.optString(k, ""));
        }
        for (String k : new String[] {"category", "begin", "weight", "list_count"}) {
            aIt.put(k, aIt.optInt(k, 0));
        }
        aIt.put("is_image", aIt.optBoolean("is_image", false));
        JSONArray related = aIt.optJSONArray("related");
        for (int i = 0; related != null && i < related.length(); i++) {
            if (aIt.has("block_type")) {
                related.getJSONObject(i).put("block_type", aIt.getString("block_type"));
            }
            finishItem(aBase, aSid, related.getJSONObject(i), aIt.getString("date"));
        }
        return aIt;
    }

    // ---- radar ----

    /** The city entry of radar.json for the city in the request's userinfo, or null. */
    private JSONObject radarCity(JSONObject aReq) throws IOException, JSONException {
        String city = aReq.getJSONObject("userinfo").optString("city", "");
        JSONObject cities = readJson("radar.json").getJSONObject("cities");
        for (java.util.Iterator<String> it = cities.keys(); it.hasNext();) {
            String name = it.next();
            JSONObject c = cities.getJSONObject(name);
            JSONArray alias = c.optJSONArray("alias");
            boolean match = name.equalsIgnoreCase(city);
            for (int i = 0; alias != null && i < alias.length(); i++) {
                match |= alias.getString(i).equalsIgnoreCase(city);
            }
            if (match) {
                return c.put("key", name);
            }
        }
        return null;
    }

    private JSONObject radarResults(String aBase, JSONObject aReq) throws IOException, JSONException {
        JSONObject city = radarCity(aReq);
        JSONArray stream = new JSONArray();
        if (city != null) {
            JSONArray items = city.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                stream.put(finishItem(aBase, "radar", items.getJSONObject(i), null));
            }
            JSONArray enc = city.optJSONArray("encrypt");
            for (int i = 0; enc != null && i < enc.length(); i++) {
                String text = finishItem(aBase, "radar", enc.getJSONObject(i), null).toString();
                String b64 = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
                stream.put(new JSONObject().put("encrypt", encode(b64)));
            }
        }
        return new JSONObject().put("errno", 0).put("data", new JSONObject().put("stream_data", stream));
    }

    /** Nearby places of the city, nearest first, with the distance in metres from the coordinates sent. */
    private JSONObject radarNearby(JSONObject aReq) throws IOException, JSONException {
        JSONObject city = radarCity(aReq);
        JSONArray out = new JSONArray();
        if (city != null) {
            JSONObject user = aReq.getJSONObject("userinfo");
            double lat = user.optDouble("x", 0);
            double lon = user.optDouble("y", 0);
            if (lat == 0 && lon == 0) {
                lat = city.getDouble("lat");
                lon = city.getDouble("lon");
            }
            JSONArray places = city.getJSONArray("places");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                long d = Math.round(distance(lat, lon, p.getDouble("lat"), p.getDouble("lon")));
                list.add(new JSONObject().put("name", p.getString("name")).put("type", p.getString("type"))
                        .put("distance", String.valueOf(d)).put("path", "/radar/place/" + city.getString("key") + "/" + i));
            }
            list.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
            out = new JSONArray(list);
        }
        return new JSONObject().put("errno", 0).put("data", out);
    }

    private JSONObject radarPlace(String aBase, String aCity, String aIndex) throws IOException, JSONException {
        JSONObject city = readJson("radar.json").getJSONObject("cities").optJSONObject(aCity);
        JSONArray places = city == null ? null : city.getJSONArray("places");
        if (places == null || !aIndex.matches("\\d+") || Integer.parseInt(aIndex) >= places.length()) {
            throw new HttpError(404, "unknown place " + aCity + "/" + aIndex);
        }
        JSONArray items = places.getJSONObject(Integer.parseInt(aIndex)).getJSONArray("items");
        JSONArray stream = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            stream.put(finishItem(aBase, "radar", items.getJSONObject(i), null));
        }
        return new JSONObject().put("errno", 0).put("data", new JSONObject().put("stream_data", stream));
    }

    /** Every radar item of radar.json (results, encrypted results and places' results). */
    private List<JSONObject> radarItems() throws IOException, JSONException {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONObject cities = readJson("radar.json").getJSONObject("cities");
        for (java.util.Iterator<String> it = cities.keys(); it.hasNext();) {
            JSONObject c = cities.getJSONObject(it.next());
            List<JSONArray> arrays = new ArrayList<JSONArray>();
            arrays.add(c.optJSONArray("items"));
            arrays.add(c.optJSONArray("encrypt"));
            JSONArray places = c.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                arrays.add(places.getJSONObject(i).getJSONArray("items"));
            }
            for (JSONArray a : arrays) {
                for (int i = 0; a != null && i < a.length(); i++) {
                    all.add(a.getJSONObject(i));
                }
            }
        }
        return all;
    }

    private static double distance(double aLat1, double aLon1, double aLat2, double aLon2) {
        double dLat = Math.toRadians(aLat2 - aLat1);
        double dLon = Math.toRadians(aLon2 - aLon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(aLat1)) * Math.cos(Math.toRadians(aLat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- item pages and images ----

    /** The finished item of a channel (by id or block child_sid) or of the radar ("radar", by id). */
    private JSONObject findItem(String aBase, String aSid, String aKey) throws IOException, JSONException {
        List<JSONObject> items;
        if (aSid.equals("radar")) {
            items = new ArrayList<JSONObject>();
            for (JSONObject it : radarItems()) {
                items.add(finishItem(aBase, "radar", it, null));
            }
        } else {
            JSONObject spec = channelSpec(aSid);
            items = channelItems(aBase, spec);
            for (JSONObject b : channelBlocks(aBase, spec)) {
                items.add(b);
                JSONArray related = b.optJSONArray("related");
                for (int i = 0; related != null && i < related.length(); i++) {
                    items.add(related.getJSONObject(i));
                }
            }
        }
        for (JSONObject it : items) {
            if (aKey.equals(it.optString("child_sid", String.valueOf(it.optInt("id"))))) {
                return it;
            }
        }
        throw new HttpError(404, "unknown item " + aSid + "/" + aKey);
    }

    private String article(String aBase, String aSid, String aKey) throws IOException, JSONException {
        JSONObject it = findItem(aBase, aSid, aKey);
        String title = html(it.getString("title"));
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(title).append("</title></head>\n<body>\n");
        sb.append("<h1>").append(title).append("</h1>\n");
        sb.append("<p class=\"meta\">").append(html(it.getString("source"))).append(" &middot; ")
                .append(html(it.getString("date"))).append("</p>\n");
        if (it.getString("img").length() > 0) {
            sb.append("<p><img src=\"").append(html(it.getString("img"))).append("\" alt=\"\"></p>\n");
        }
        sb.append("<p>").append(title).append(" &mdash; this is the full story, as told by ")
                .append(html(it.getString("source"))).append(" late in the evening.</p>\n");
        sb.append("<p>Item ").append(html(aKey)).append(" of channel ").append(html(aSid))
                .append(", filed on ").append(html(it.getString("date"))).append(".</p>\n");
        if (it.getString("keyword").length() > 0) {
            sb.append("<p>More about ").append(html(it.getString("keyword"))).append(" tonight.</p>\n");
        }
        sb.append("</body></html>\n");
        return sb.toString();
    }

    private JSONObject pics(String aBase, String aSid, String aKey) throws IOException, JSONException {
        JSONObject it = findItem(aBase, aSid, aKey);
        int n = it.getInt("list_count") > 0 ? Math.min(it.getInt("list_count"), 5) : 3 + Math.abs(aKey.hashCode()) % 3;
        JSONArray pics = new JSONArray();
        for (int k = 1; k <= n; k++) {
            int w = k % 2 == 1 ? 480 : 320;
            int h = k % 2 == 1 ? 320 : 480;
            pics.put(new JSONObject().put("url", aBase + "/img/" + aSid + "_" + aKey + "_" + k + ".png?w=" + w + "&h=" + h)
                    .put("desc", it.getString("title") + " (" + k + "/" + n + ")"));
        }
        JSONObject data = new JSONObject().put("title", it.getString("title")).put("pics", pics);
        return new JSONObject().put("errno", 0).put("data", data);
    }

    /** A PNG of the size asked (default 120x90, at most 1024 a side) in a colour derived from the name. */
    private static byte[] image(String aName, Map<String, String> aQuery) throws IOException {
        int w = Math.max(1, Math.min(IMG_MAX, Integer.parseInt(aQuery.getOrDefault("w", "120"))));
        int h = Math.max(1, Math.min(IMG_MAX, Integer.parseInt(aQuery.getOrDefault("h", "90"))));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = aName.hashCode();
        g.setColor(Color.getHSBColor((hash & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private JSONObject readJson(String aName) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(mDataDir, aName).toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject readBody(HttpExchange aEx) throws IOException, JSONException {
        if (!aEx.getRequestMethod().equals("POST")) {
            throw new HttpError(405, "POST expected");
        }
        return new JSONObject(new String(aEx.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String aQuery) {
        Map<String, String> map = new HashMap<String, String>();
        if (aQuery != null) {
            for (String pair : aQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void sendJson(HttpExchange aEx, JSONObject aJson) throws IOException {
        send(aEx, 200, "application/json; charset=utf-8", aJson.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange aEx, int aCode, String aType, byte[] aBody) throws IOException {
        aEx.getResponseHeaders().set("Content-Type", aType);
        aEx.sendResponseHeaders(aCode, aBody.length);
        OutputStream os = aEx.getResponseBody();
        os.write(aBody);
        os.close();
    }

    private static String encode(String aText) {
        return URLEncoder.encode(aText, StandardCharsets.UTF_8);
    }

    private static String html(String aText) {
        return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static long parseDate(String aDate) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(aDate).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad date " + aDate);
        }
    }

    private static String formatDate(long aTime) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(aTime));
    }
}
