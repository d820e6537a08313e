/*
 * Replacement for the app's own web site, which can't be had here. It listens on a loopback port
 * given at its start and keeps its pictures, articles, comments and uploads in a folder, seeded
 * from imagesite/seed.json (the pictures made there as solid-colour JPEGs). Every answer is
 * computed from that store and the request.
 */
package imagesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ImageSite {

    private static final int PAGE_SIZE = 15;
    private static final int WORDS_PAGE = 10;
    private static final int RANDOM_COUNT = 10;

    /** Start setting: the newest version code offered; null offers the asking app's own. */
    public Integer newVerCode;
    /** Start setting: the file served at updateUrl; null answers 404. */
    public File updateFile;

    private final File folder;
    private final File storeFile;
    private final JSONObject store;
    private final String secret = UUID.randomUUID().toString();
    private HttpServer server;
    private int orders;

    public ImageSite(File folder) throws Exception {
        this.folder = folder;
        this.storeFile = new File(folder, "store.json");
        System.setProperty("java.awt.headless", "true");
        if (storeFile.exists()) {
            store = new JSONObject(new String(Files.readAllBytes(storeFile.toPath()), StandardCharsets.UTF_8));
        } else {
            store = seed();
        }
    }

    /** Starts listening on the loopback port (0 for a free one). */
    public ImageSite start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Comments stored, as posted. */
    public synchronized List<JSONObject> comments() {
        return objects(store.optJSONArray("comments"));
    }

    /** Pictures stored, seeded and registered. */
    public synchronized List<JSONObject> pictures() {
        return objects(store.optJSONArray("pictures"));
    }

    /** Adds an article stamped now, as the site's editors would. */
    public synchronized void addArticle(String title, String content) throws Exception {
        JSONObject a = new JSONObject().put("id", String.valueOf(nextId())).put("title", title)
                .put("content", content).put("keywords", "").put("timestamp", System.currentTimeMillis() / 1000);
        store.getJSONArray("articles").put(a);
        save();
    }

    private JSONObject seed() throws Exception {
        JSONObject seed;
        try (InputStream in = ImageSite.class.getResourceAsStream("/imagesite/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject p : objects(seed.getJSONArray("pictures"))) {
            BufferedImage img = new BufferedImage(p.getInt("width"), p.getInt("height"), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(p.getString("color")));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            String url = "/p/" + p.getString("id") + ".jpg";
            File file = file(url);
            file.getParentFile().mkdirs();
            ImageIO.write(img, "jpg", file);
            p.put("url", url);
            p.remove("width");
            p.remove("height");
            p.remove("color");
        }
        seed.put("comments", new JSONArray()).put("nextId", 100);
        Files.write(storeFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return seed;
    }

    private void save() throws IOException {
        Files.write(storeFile.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int nextId() throws Exception {
        int id = store.getInt("nextId");
        store.put("nextId", id + 1);
        return id;
    }

    private File file(String url) {
        return new File(folder, "files" + url);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                route(ex, path, q, body, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, byte[] body, String type)
            throws Exception {
        if (path.equals("/version/finwod.php")) {
            json(ex, new JSONArray().put(version(q)));
        } else if (path.equals("/json/search.php") && "image".equals(q.get("type"))) {
            List<JSONObject> found = match(store.getJSONArray("pictures"), q.get("keyword"), "name");
            int from = (Integer.parseInt(q.get("pageNo")) - 1) * PAGE_SIZE;
            JSONArray page = new JSONArray();
            for (int i = Math.max(from, 0); i < found.size() && i < from + PAGE_SIZE; i++) {
                page.put(picture(found.get(i)));
            }
            json(ex, page);
        } else if (path.equals("/json/search.php") && "words".equals(q.get("type"))) {
            json(ex, words(Long.parseLong(q.get("time")), q.get("keyword")));
        } else if (path.equals("/json/random.php")) {
            List<JSONObject> all = objects(store.getJSONArray("pictures"));
            Collections.shuffle(all);
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.size() && i < RANDOM_COUNT; i++) {
                out.put(picture(all.get(i)));
            }
            json(ex, out);
        } else if (path.startsWith("/_image/")) {
            image(ex, path.substring("/_image".length()));
        } else if (path.equals("/comment.php")) {
            JSONObject c = new JSONObject();
            for (String k : new String[] { "commentId", "commentType", "commentInfo", "label", "phoneInfo", "deviceId" }) {
                c.put(k, q.getOrDefault(k, ""));
            }
            store.getJSONArray("comments").put(c.put("time", System.currentTimeMillis() / 1000));
            save();
            json(ex, new JSONObject().put("ok", true));
        } else if (path.equals("/local/upload-json.php")) {
            byte[] data = filePart(body, type);
            String url = "/u/" + nextId() + ".jpg";
            file(url).getParentFile().mkdirs();
            Files.write(file(url).toPath(), data);
            save();
            json(ex, new JSONObject().put("url", url));
        } else if (path.equals("/image.php")) {
            String url = q.get("url");
            if (url == null || !file(url).exists() || q.get("name") == null) {
                send(ex, 400, "text/plain", "unknown upload".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject p = new JSONObject().put("id", String.valueOf(nextId())).put("name", q.get("name"))
                    .put("keywords", q.getOrDefault("label", "")).put("score", 0).put("url", url)
                    .put("username", q.getOrDefault("username", ""));
            store.getJSONArray("pictures").put(p);
            save();
            json(ex, picture(p));
        } else if (path.equals("/alipay/sign.php")) {
            json(ex, order());
        } else if (path.equals("/words-view.php")) {
            JSONObject a = byId(store.getJSONArray("articles"), q.get("id"));
            if (a == null) {
                send(ex, 404, "text/plain", "no such article".getBytes(StandardCharsets.UTF_8));
            } else {
                html(ex, "<h1>" + a.getString("title") + "</h1>" + a.getString("content"));
            }
        } else if (path.equals("/game.do")) {
            html(ex, "<h1>拼图游戏</h1><p>" + store.getJSONArray("pictures").length() + " 张图片可玩</p>");
        } else if (path.equals("/version/finwod2.apk") && updateFile != null && updateFile.exists()) {
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(updateFile.toPath()));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject version(Map<String, String> q) throws Exception {
        String code = newVerCode != null ? String.valueOf(newVerCode) : q.getOrDefault("code", "0");
        return new JSONObject().put("verCode", code)
                .put("verMsg", "新版本 " + code + " 可以下载了")
                .put("imageKey", keywords(store.getJSONArray("pictures")))
                .put("wordsKey", keywords(store.getJSONArray("articles")))
                .put("accessHost", base()).put("imageHost", base() + "/_image")
                .put("updateUrl", base() + "/version/finwod2.apk").put("ad", "none")
                .put("isFullScreen", false).put("gameUrl", base() + "/game.do");
    }

    private JSONArray words(long time, String keyword) throws Exception {
        List<JSONObject> found = match(store.getJSONArray("articles"), keyword, "title");
        found.sort((a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
        JSONArray out = new JSONArray();
        for (JSONObject a : found) {
            long ts = a.getLong("timestamp");
            boolean take = time == 0 ? out.length() < WORDS_PAGE
                    : time > 0 ? ts > time : ts < -time && out.length() < WORDS_PAGE;
            if (take) {
                JSONObject row = new JSONObject().put("id", a.get("id")).put("title", a.get("title"))
                        .put("content", a.get("content")).put("timestamp", ts);
                if (a.has("url")) {
                    row.put("url", a.get("url"));
                }
                out.put(row);
            }
        }
        return out;
    }

    private JSONObject picture(JSONObject p) throws Exception {
        int score = p.optInt("score");
        for (JSONObject c : objects(store.getJSONArray("comments"))) {
            if ("image".equals(c.optString("commentType")) && p.getString("id").equals(c.optString("commentId"))) {
                score++;
            }
        }
        return new JSONObject().put("id", p.get("id")).put("url", p.get("url")).put("name", p.get("name"))
                .put("score", String.valueOf(score));
    }

    private JSONObject order() throws Exception {
        String orderNo = System.currentTimeMillis() + "" + (++orders);
        JSONObject o = new JSONObject().put("partner", "2088000000000000").put("subject", "图说捐助")
                .put("content", "感谢支持图说").put("orderNo", orderNo).put("price", "0.01");
        String signed = "partner=" + o.get("partner") + "&subject=" + o.get("subject") + "&content="
                + o.get("content") + "&orderNo=" + orderNo + "&price=" + o.get("price") + "&key=" + secret;
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02x", b));
        }
        return o.put("sign", sign.toString());
    }

    /** A stored picture's bytes, or its small one, scaled down to a quarter of each side. */
    private void image(HttpExchange ex, String url) throws IOException {
        if (file(url).isFile()) {
            send(ex, 200, "image/jpeg", Files.readAllBytes(file(url).toPath()));
            return;
        }
        File big = file(url.replaceFirst("_s(\\.\\w+)?$", "$1"));
        BufferedImage src = big.isFile() ? ImageIO.read(big) : null;
        if (src == null) {
            send(ex, 404, "text/plain", ("no picture " + url).getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage small = new BufferedImage(Math.max(1, src.getWidth() / 4), Math.max(1, src.getHeight() / 4),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(src, 0, 0, small.getWidth(), small.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray());
    }

    /** The bytes of the first file part of a multipart body. */
    private static byte[] filePart(byte[] body, String type) throws IOException {
        if (type == null || !type.contains("boundary=")) {
            throw new IOException("not a multipart upload");
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf(boundary);
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (part < 0 || start < 4 || end < 0) {
            throw new IOException("no file part");
        }
        return java.util.Arrays.copyOfRange(body, start, end);
    }

    /** The rows whose field or keywords hold the keyword; all rows without one. */
    private static List<JSONObject> match(JSONArray rows, String keyword, String field) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : objects(rows)) {
            if (keyword == null || keyword.isEmpty() || row.optString(field).contains(keyword)
                    || row.optString("keywords").contains(keyword)
                    || row.optString("content").contains(keyword)) {
                out.add(row);
            }
        }
        return out;
    }

    private static String keywords(JSONArray rows) throws Exception {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (JSONObject row : objects(rows)) {
            for (String k : row.optString("keywords").split(",")) {
                if (!k.isEmpty()) {
                    keys.add(k);
                }
            }
        }
        return String.join(",", keys);
    }

    private static JSONObject byId(JSONArray rows, String id) throws Exception {
        for (JSONObject row : objects(rows)) {
            if (row.optString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static List<JSONObject> objects(JSONArray rows) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            out.add(rows.optJSONObject(i));
        }
        return out;
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static void json(HttpExchange ex, Object json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
