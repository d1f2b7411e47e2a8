/*
 * Stand-in for the app's PHP server, which cannot be had here (see README). Plain Java on the JDK's
 * HTTP server: api.php, bit.php, upload.php and the media files, every answer computed from
 * data/site.json, the files beside it and what was uploaded since the start.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class PostServer {

    private final Gson gson = new Gson();
    private final File dataDir;
    private final File uploadDir;
    private final List<JsonObject> posts = new ArrayList<>();
    private final JsonArray tags;
    private final JsonArray keywords;
    /** One shuffle per start, so the pages of the random list don't overlap. */
    private final long randomSeed = new Random().nextLong();
    private HttpServer server;

    public PostServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = Files.createTempDirectory("uploads").toFile();
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "site.json").toPath())) {
            JsonObject site = gson.fromJson(reader, JsonObject.class);
            for (JsonElement e : site.getAsJsonArray("posts")) posts.add(e.getAsJsonObject());
            tags = site.getAsJsonArray("tags");
            keywords = site.getAsJsonArray("keywords");
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api.php", ex -> answer(ex, 200, api(query(ex), ex.getRequestHeaders().getFirst("Host"))));
        server.createContext("/bit.php", ex -> answer(ex, 200, bit(query(ex))));
        server.createContext("/upload.php", ex -> answer(ex, 200, upload(ex)));
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String api(Map<String, String> q, String host) {
        String entity = q.getOrDefault("entity", "");
        switch (entity) {
            case "tags":
                return gson.toJson(tags);
            case "hot_keywords":
                return gson.toJson(keywordsWhere(k -> true));
            case "search_keywords": {
                String query = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                return gson.toJson(keywordsWhere(k -> k.get("keyword").getAsString().toLowerCase(Locale.ROOT).contains(query)));
            }
            case "pictures":
                return pictures(q, host);
            default:
                return "[]";
        }
    }

    private List<JsonObject> keywordsWhere(Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : keywords) if (test.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingInt((JsonObject k) -> k.get("hits").getAsInt()).reversed());
        return list;
    }

    private static boolean flag(JsonObject post, String name) {
        return post.has(name) && post.get(name).getAsInt() == 1;
    }

    private static String text(JsonObject post, String name) {
        return post.has(name) && !post.get(name).isJsonNull() ? post.get(name).getAsString().toLowerCase(Locale.ROOT) : "";
    }

    private String pictures(Map<String, String> q, String host) {
        String filter = q.getOrDefault("filter", "");
        String tag = q.getOrDefault("tag", "").trim().toLowerCase(Locale.ROOT);
        String keyword = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        String requestType = q.getOrDefault("request_type", "");
        Predicate<JsonObject> keep = p -> true;
        if (filter.equals("gif")) keep = keep.and(p -> flag(p, "bit_gif"));
        if (filter.equals("video")) keep = keep.and(p -> flag(p, "bit_video"));
        if (requestType.equals("1")) keep = keep.and(p -> !flag(p, "bit_video") && !flag(p, "bit_gif"));
        if (requestType.equals("2")) keep = keep.and(p -> flag(p, "bit_video"));
        if (!tag.isEmpty())
            keep = keep.and(p -> java.util.Arrays.stream(text(p, "tags").split(",")).anyMatch(t -> t.trim().equals(tag)));
        if (!keyword.isEmpty())
            keep = keep.and(p -> (text(p, "title") + " " + text(p, "text") + " " + text(p, "tags")).contains(keyword));
        List<JsonObject> list = posts.stream().filter(keep).collect(Collectors.toList());

        if (filter.equals("hot"))
            list.sort(Comparator.comparingInt((JsonObject p) -> p.get("hits").getAsInt()).reversed());
        else if (filter.equals("randomic"))
            Collections.shuffle(list, new Random(randomSeed));
        else
            list.sort(Comparator.comparing((JsonObject p) -> p.get("date").getAsString()).thenComparingInt(p -> p.get("id").getAsInt()).reversed());

        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("offset", "20")));
        int from = Math.min(list.size(), (page - 1) * size);
        int to = Math.min(list.size(), from + size);
        JsonArray collection = new JsonArray();
        for (JsonObject post : list.subList(from, to)) {
            JsonObject copy = post.deepCopy();
            if (copy.has("video")) copy.addProperty("video", "http://" + host + "/" + copy.get("video").getAsString());
            collection.add(copy);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("last", to >= list.size());
        pagination.add("collection", collection);
        return gson.toJson(pagination);
    }

    /** Counts a share: the post's hits go up by one. */
    synchronized String bit(Map<String, String> q) {
        for (JsonObject post : posts) {
            if (String.valueOf(post.get("id").getAsInt()).equals(q.get("id"))) {
                post.addProperty("hits", post.get("hits").getAsInt() + 1);
                return "1";
            }
        }
        return "0";
    }

    public synchronized int hits(int id) {
        for (JsonObject post : posts) if (post.get("id").getAsInt() == id) return post.get("hits").getAsInt();
        return -1;
    }

    public synchronized JsonObject lastPost() {
        return posts.get(posts.size() - 1);
    }

    /** Keeps the sent file (and the thumbnail of a video) with its keywords as a new post. */
    private String upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.contains("boundary=")) return "0";
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
        Map<String, Part> parts = Part.parse(ex.getRequestBody().readAllBytes(), boundary);
        Part image = parts.get("image");
        if (image == null || image.filename == null || image.data.length == 0) return "0";
        synchronized (this) {
            int id = posts.stream().mapToInt(p -> p.get("id").getAsInt()).max().orElse(0) + 1;
            String ext = image.filename.contains(".") ? image.filename.substring(image.filename.lastIndexOf('.')) : "";
            Files.write(new File(uploadDir, id + ext).toPath(), image.data);
            Part thumbnail = parts.get("thumbnail");
            JsonObject post = new JsonObject();
            post.addProperty("id", id);
            post.addProperty("title", "");
            post.addProperty("text", "");
            post.addProperty("tags", parts.containsKey("keywords") ? parts.get("keywords").text() : "");
            post.addProperty("lang", parts.containsKey("lang") ? parts.get("lang").text() : "");
            post.addProperty("hits", 0);
            post.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
            post.addProperty("bit_gif", ext.equalsIgnoreCase(".gif") ? 1 : 0);
            post.addProperty("bit_video", thumbnail != null ? 1 : 0);
            post.addProperty("duration", 0);
            post.addProperty("filesize", (image.data.length + 1023) / 1024);
            if (thumbnail != null) {
                Files.write(new File(uploadDir, id + "-thumbnail.jpg").toPath(), thumbnail.data);
                post.addProperty("picture", "files/" + id + "-thumbnail.jpg");
                post.addProperty("video", "files/" + id + ext);
            } else {
                post.addProperty("picture", "files/" + id + ext);
            }
            posts.add(post);
        }
        return "1";
    }

    private void file(HttpExchange ex) throws IOException {
        String name = new File(ex.getRequestURI().getPath()).getName();
        File file = new File(new File(dataDir, "files"), name);
        if (!file.isFile()) file = new File(uploadDir, name);
        if (!file.isFile()) {
            answer(ex, 404, "not found");
            return;
        }
        String type = Files.probeContentType(file.toPath());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String filename;
        String charset;
        byte[] data;

        String text() {
            return new String(data, java.nio.charset.Charset.forName(charset == null ? "UTF-8" : charset));
        }

        static Map<String, Part> parse(byte[] body, String boundary) {
            Map<String, Part> parts = new HashMap<>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd > 0 && headersEnd < next) {
                    String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                    Part part = new Part();
                    part.filename = attribute(headers, "filename");
                    java.util.regex.Matcher charset = java.util.regex.Pattern.compile("charset=\"?([^\";\\s]+)").matcher(headers);
                    part.charset = charset.find() ? charset.group(1) : null;
                    int dataStart = headersEnd + 4;
                    part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2));
                    parts.put(attribute(headers, "name"), part);
                }
                start = next;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
