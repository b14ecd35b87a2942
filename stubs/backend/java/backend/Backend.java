package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the vendor's player API server: the backend behind R.string.an_player_api
 * (Retrofit's base URL), run on localhost so the app works without the vendor's servers. It
 * serves the API paths from the JSON files of stubs/backend/data (one sample application, named
 * like cfg_application_name, with its stations), keeps what the app PUTs and POSTs in memory
 * (see {@link Api}; GET /backend/received/KIND lists what was sent of a kind, e.g. "statistics"),
 * and also serves the media (live MP3 with ICY metadata, podcast MP3s, an HLS
 * video), small generated PNGs and the stations' RSS feeds (see {@link Media}), and on the next
 * port the live call-in server (see {@link CallIn}).
 * <p>
 * It listens on localhost on the port of an_player_api in src/main/res/values/config.xml, or on
 * the system property backend.port. Start it with {@link #start()} (tests) or its main (README).
 * <p>
 * In the data files the text "{base}" stands for http://localhost:PORT ("{callin}" for the call-in
 * server's http://localhost:PORT+1), and a string value such
 * as "now", "now-2h", "hour+30m" or "now+3d" (units s, m, h, d; "hour" is the start of the
 * current hour) becomes that time as ISO-8601 when served, so dates stay around the present.
 */
public final class Backend {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern TIME = Pattern.compile("(now|hour)((?:[+-]\\d+[smhd])*)");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([smhd])");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "backend");
        thread.setDaemon(true);
        return thread;
    });
    private final File dataDir;
    private final String apiPath;
    private final String base;
    private final Api api;
    private final Media media;
    private final CallIn callIn;

    private Backend(File root, int port, String apiPath) throws IOException {
        this.dataDir = new File(root, "stubs/backend/data");
        this.apiPath = apiPath;
        this.base = "http://localhost:" + port;
        this.api = new Api(this);
        this.media = new Media(this);
        this.callIn = new CallIn(api, port + 1);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on the port of the app's setting (or -Dbackend.port). */
    public static Backend start() throws IOException {
        File root = projectRoot();
        URI setting = URI.create(apiSetting(root));
        int port = Integer.getInteger("backend.port", setting.getPort() > 0 ? setting.getPort() : 80);
        return new Backend(root, port, setting.getPath());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        callIn.stop();
    }

    /** http://localhost:PORT, the "{base}" of the data files. */
    public String base() {
        return base;
    }

    /** The player API's base URL, as R.string.an_player_api names it (e.g. http://localhost:8765/api/). */
    public String apiUrl() {
        return base + apiPath;
    }

    /** What the app sent of one kind (e.g. "statistics", "reports", "ctl-calls"), oldest first. */
    public List<JsonNode> received(String kind) {
        return api.received(kind);
    }

    /**
     * Sets a field of the application for this server's run (for a test: e.g. "latestVersion"
     * above the app's version code, or "gdprCountry"); the data file stays as it is.
     */
    public void setApplication(String field, Object value) {
        api.applicationFields.put(field, value);
    }

    /** Whether auth/stream-token gave out this token (premium episodes need one). */
    boolean streamTokenValid(String token) {
        return token != null && api.streamTokenIssued(token);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start();
        System.out.println("Backend for " + backend.base + backend.apiPath + " serving " + backend.dataDir
                + " (Ctrl-C stops it)");
    }

    /** The project root: -Dbackend.root, else the working directory or the first parent with stubs/backend/data. */
    private static File projectRoot() {
        String property = System.getProperty("backend.root");
        if (property != null) return new File(property);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/backend/data").isDirectory()) return dir;
        }
        throw new IllegalStateException("stubs/backend/data not found above " + new File("").getAbsolutePath());
    }

    /** The value of R.string.an_player_api in config.xml. */
    private static String apiSetting(File root) throws IOException {
        String xml = new String(Files.readAllBytes(new File(root, "src/main/res/values/config.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("<string name=\"an_player_api\"[^>]*>([^<]+)</string>").matcher(xml);
        if (!matcher.find()) throw new IllegalStateException("an_player_api missing in config.xml");
        return matcher.group(1).trim();
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            String path = exchange.getRequestURI().getRawPath();
            Request request = new Request(exchange);
            if (path.startsWith(apiPath)) {
                api.handle(request, path.substring(apiPath.length()));
            } else if (path.startsWith("/backend/received/")) {
                send(exchange, 200, "application/json", JSON.writeValueAsBytes(received(path.substring(18))));
            } else if (!media.handle(request, path)) {
                throw new Status(404, "no such path " + path);
            }
        } catch (Status status) {
            send(exchange, status.code, "application/json",
                    JSON.createObjectNode().put("error", status.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the client went away (e.g. a live stream was stopped)
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json",
                    JSON.createObjectNode().put("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean noBody = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** An HTTP status to answer with. */
    static final class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, decoded path segments, query, body and the user (Accept-User). */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final Map<String, String> query = new LinkedHashMap<>();
        final String user;
        private byte[] body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String header = exchange.getRequestHeaders().getFirst("Accept-User");
            this.user = header == null ? "" : header;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        JsonNode json() throws IOException {
            byte[] bytes = body();
            return bytes.length == 0 ? JSON.createObjectNode() : JSON.readTree(bytes);
        }

        int intQuery(String name, int defaultValue) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        }
    }

    static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- data

    /** The data file at this path (without ".json"), templated, or null when there is none. */
    JsonNode data(String path) throws IOException {
        File file = new File(dataDir, path + ".json");
        if (path.contains("..") || !file.isFile()) return null;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base)
                .replace("{callin}", callIn.base());
        return resolveTimes(JSON.readTree(text), Instant.now());
    }

    /** The names (without ".json") of the data files in this data folder. */
    List<String> dataNames(String folder) {
        List<String> names = new ArrayList<>();
        String[] files = new File(dataDir, folder).list();
        if (files != null) {
            for (String name : files) {
                if (name.endsWith(".json")) names.add(name.substring(0, name.length() - 5));
            }
        }
        names.sort(null);
        return names;
    }

    /** Replaces every "now±offsets" / "hour±offsets" string value by that time in ISO-8601. */
    private static JsonNode resolveTimes(JsonNode node, Instant now) {
        if (node.isTextual()) {
            Matcher matcher = TIME.matcher(node.textValue());
            if (!matcher.matches()) return node;
            Instant time = matcher.group(1).equals("hour") ? now.truncatedTo(ChronoUnit.HOURS) : now;
            Matcher offset = OFFSET.matcher(matcher.group(2));
            while (offset.find()) {
                long amount = Long.parseLong(offset.group(1));
                ChronoUnit unit = offset.group(2).equals("s") ? ChronoUnit.SECONDS : offset.group(2).equals("m")
                        ? ChronoUnit.MINUTES : offset.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.DAYS;
                time = time.plus(amount, unit);
            }
            return new TextNode(time.truncatedTo(ChronoUnit.SECONDS).toString());
        }
        if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            for (Iterator<Map.Entry<String, JsonNode>> it = object.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                field.setValue(resolveTimes(field.getValue(), now));
            }
        } else if (node.isArray()) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveTimes(array.get(i), now));
            }
        }
        return node;
    }
}
