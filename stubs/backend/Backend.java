// Stand-in for the app's backend (the server at URL_BASE is not part of the project): a small
// JDK-only HTTP server that serves the routes the app's DAOs call, in the JSON shapes its mappers
// read. Posts, promotions and config come from the files in data/; likes, views and installs are
// counted from the requests it gets. Start it with `java stubs/backend/Backend.java`: it listens
// on the address and port of URL_BASE in src/main/res/values/strings.xml.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Backend {

    private static final Pattern STAT = Pattern.compile("/([^/]+)/(like|view)");
    private static final Pattern PROMOTIONS = Pattern.compile("/promotions/([^/]+)/([^/]+)/users/([^/]+)");
    private static final Pattern USER = Pattern.compile("/users/([^/]+)");

    private final Path mData;
    private final String mBase;
    private final HttpServer mServer;
    private final Map<String, String[]> mPosts = new LinkedHashMap<>();
    private final Map<String, long[]> mStats = new LinkedHashMap<>();
    private final Set<String> mUsers = new LinkedHashSet<>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());

    /** A server for base ("http://host:port"), with its posts read from dataDir; not yet started. */
    public Backend(String base, Path dataDir) throws IOException {
        URI uri = URI.create(base);
        mBase = base;
        mData = dataDir;
        for (String[] post : rows("posts.tsv")) {
            mPosts.put(post[0], post);
            mStats.put(post[0], new long[]{Long.parseLong(post[8]), Long.parseLong(post[9])});
        }
        mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args.length > 0 ? args[0] : ".");
        String strings = Files.readString(root.resolve("src/main/res/values/strings.xml"));
        Matcher m = Pattern.compile("name=\"URL_BASE\">([^<]+)<").matcher(strings);
        if (!m.find()) throw new IllegalStateException("URL_BASE not found");
        Backend backend = new Backend(m.group(1), root.resolve("stubs/backend/data"));
        backend.start();
        System.out.println("Backend listening on " + m.group(1));
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Each request seen, as "METHOD path". */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public synchronized long likes(String id) {
        return mStats.get(id)[0];
    }

    public synchronized long views(String id) {
        return mStats.get(id)[1];
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        mRequests.add(method + " " + path);
        exchange.getRequestBody().readAllBytes();
        Matcher m;
        try {
            if (method.equals("GET") && path.startsWith("/images/")) {
                Path file = mData.resolve("images").resolve(Paths.get(path).getFileName().toString());
                if (!Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                }
            } else if (method.equals("GET") && path.equals("/items")) {
                json(exchange, 200, "{\"results\":[" + items() + "]}");
            } else if (method.equals("GET") && path.equals("/config")) {
                json(exchange, 200, "{\"results\":{\"ads\":" + config() + "}}");
            } else if (method.equals("GET") && (m = PROMOTIONS.matcher(path)).matches()) {
                json(exchange, 200, "{\"results\":[" + promotions() + "]}");
            } else if (method.equals("POST") && (m = USER.matcher(path)).matches()) {
                json(exchange, 200, "{\"results\":{\"installs\":" + install(m.group(1)) + "}}");
            } else if (method.equals("POST") && (m = STAT.matcher(path)).matches()) {
                String stats = count(m.group(1), m.group(2).equals("like") ? 0 : 1);
                if (stats == null) {
                    json(exchange, 404, "{\"error\":\"unknown item " + escape(m.group(1)) + "\"}");
                } else {
                    json(exchange, 200, "{\"results\":" + stats + "}");
                }
            } else {
                json(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            json(exchange, 500, "{\"error\":\"" + escape(String.valueOf(e.getMessage())) + "\"}");
        }
    }

    private synchronized String items() {
        List<String> items = new ArrayList<>();
        for (String[] p : mPosts.values()) {
            long[] stats = mStats.get(p[0]);
            items.add("{\"id\":\"" + escape(p[0]) + "\",\"isPremium\":" + Boolean.parseBoolean(p[1])
                    + ",\"type\":\"" + escape(p[2]) + "\",\"pubdate\":\"" + escape(p[3])
                    + "\",\"timestamp\":\"" + escape(p[4]) + "\",\"info\":{\"title\":\"" + escape(p[5])
                    + "\",\"url\":\"" + escape(url(p[6])) + "\",\"description\":\"" + escape(p[7])
                    + "\"},\"social\":{\"likes\":" + stats[0] + ",\"views\":" + stats[1] + "}}");
        }
        return String.join(",", items);
    }

    private String promotions() throws IOException {
        return rows("promotions.tsv").stream()
                .map(p -> "{\"id\":\"" + escape(p[0]) + "\",\"title\":\"" + escape(p[1]) + "\",\"link\":\""
                        + escape(p[2]) + "\",\"icon\":\"" + escape(url(p[3])) + "\"}")
                .collect(Collectors.joining(","));
    }

    private String config() throws IOException {
        Properties ads = new Properties();
        try (var reader = Files.newBufferedReader(mData.resolve("config.properties"))) {
            ads.load(reader);
        }
        return ads.stringPropertyNames().stream().sorted()
                .map(key -> "\"" + escape(key) + "\":" + Integer.parseInt(ads.getProperty(key).trim()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private synchronized int install(String user) {
        mUsers.add(user);
        return mUsers.size();
    }

    /** Adds one to the like (0) or view (1) count of a post; null when there is no such post. */
    private synchronized String count(String id, int which) {
        long[] stats = mStats.get(id);
        if (stats == null) return null;
        stats[which]++;
        return "{\"id\":\"" + escape(id) + "\",\"likes\":" + stats[0] + ",\"views\":" + stats[1] + "}";
    }

    /** The rows of a tab-separated data file, without its header line. */
    private List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(mData.resolve(file), StandardCharsets.UTF_8).stream()
                .skip(1).filter(line -> !line.isBlank())
                .map(line -> line.split("\t", -1)).collect(Collectors.toList());
    }

    private String url(String relative) {
        return relative.startsWith("http") ? relative : mBase + "/" + relative;
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
