package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static backend.Backend.JSON;

/**
 * The player API: the paths of the app's Retrofit interfaces (playerlibrary.api and the managers'
 * *Service interfaces), relative to the base URL. A GET with no route of
 * its own answers with the data file of the same path: GET stations/st1/layout is
 * data/stations/st1/layout.json. The routes below are the paths whose answer is computed (paging,
 * search, things the app has sent) or that take a body. What the app sends is kept in memory for
 * as long as the server runs, per user (Accept-User) where it is the user's own.
 */
final class Api {

    /** A computed answer; null means 200 with an empty body. */
    private interface Handler {
        Object handle(Backend.Request request, Map<String, String> params) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        /** The {name} values when this route takes the method and path, else null. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || parts.length != path.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final Backend backend;
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    // what the app sent
    private final Map<String, List<JsonNode>> received = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> profiles = new ConcurrentHashMap<>();
    private final Map<String, Boolean> consents = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Boolean>> notifications = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> topics = new ConcurrentHashMap<>();
    private final Map<String, List<JsonNode>> comments = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> votes = new ConcurrentHashMap<>(); // poll -> user -> answer
    private final Set<String> streamTokens = ConcurrentHashMap.newKeySet();
    /** Fields of the application that a test has set for its run (see Backend#setApplication). */
    final Map<String, Object> applicationFields = new ConcurrentHashMap<>();

    Api(Backend backend) {
        this.backend = backend;
        on("HEAD", "swagger", (r, p) -> null);
        on("GET", "swagger", (r, p) -> null);

        // applications
        on("GET", "applications/{app}", (r, p) -> application(r, p.get("app")));
        on("GET", "applications/{app}/strings/{locale}", (r, p) -> orElse(
                backend.data("applications/" + p.get("app") + "/strings/" + p.get("locale")), JSON.createObjectNode()));
        on("PUT", "applications/{app}/gdpr-consent/{consent}", (r, p) -> {
            consents.put(r.user, Boolean.parseBoolean(p.get("consent")));
            return keep(r, "gdpr-consent", null);
        });
        on("PUT", "applications/{app}/gdpr-consent-string/{consent}", (r, p) -> keep(r, "gdpr-consent-string", null));

        // auth
        on("POST", "auth/anonymous", (r, p) -> {
            String id = "user-" + UUID.randomUUID().toString().substring(0, 8);
            ObjectNode profile = JSON.createObjectNode().put("id", id).put("advertisingIdentifier", r.query.get("advertiserId"));
            profiles.put(id, profile);
            return profile;
        });
        on("PUT", "auth/profile", (r, p) -> {
            ObjectNode body = (ObjectNode) r.json();
            String id = body.path("id").asText(r.user);
            ObjectNode profile = profiles.computeIfAbsent(id, k -> JSON.createObjectNode().put("id", k));
            profile.setAll(body);
            profile.put("id", id);
            keep(r, "profile", body);
            return profile;
        });
        on("POST", "auth/payfone", (r, p) -> keep(r, "payfone", null));
        on("GET", "auth/stream-token/{stream}", (r, p) -> {
            String token = UUID.randomUUID().toString();
            streamTokens.add(token);
            return JSON.createObjectNode().put("type", "query").put("name", "token").put("value", token);
        });
        on("POST", "auth/ctl-calls", (r, p) -> {
            keep(r, "ctl-calls", r.json());
            return r.json();
        });

        // stations
        on("GET", "stations/{station}/channels", (r, p) -> quality(channels(p.get("station")), r.query.get("quality")));
        on("GET", "stations/{station}/channels/{channel}", (r, p) -> channel(r, p.get("station"), p.get("channel")));
        on("GET", "stations/{station}/search", (r, p) -> search(p.get("station"), r.query.getOrDefault("q", "")));
        on("GET", "stations/{station}/polls", (r, p) -> polls(r, p.get("station")));
        on("POST", "polls/{poll}/answers/{answer}", (r, p) -> {
            votes.computeIfAbsent(p.get("poll"), k -> new ConcurrentHashMap<>()).put(r.user, p.get("answer"));
            return keep(r, "votes", null);
        });
        on("GET", "stations/{station}/ads/{ad}/tag", (r, p) -> keep(r, "ad-tags", null));
        on("POST", "stations/{station}/reports", (r, p) -> keep(r, "reports", report(r, p.get("station"))));

        // press
        on("GET", "news/sources/{source}/posts", (r, p) -> page(r, posts(p.get("source"), null)));
        on("GET", "news/categories/{category}", (r, p) -> category(p.get("category")));
        on("GET", "news/categories/{category}/posts", (r, p) -> page(r, posts(null, p.get("category"))));
        on("GET", "news/posts/{post}", (r, p) -> post(p.get("post")));
        on("POST", "news/posts/{post}/split-content", (r, p) -> splitContent(post(p.get("post")), r.json()));

        // statistics
        on("POST", "statistics", (r, p) -> keep(r, "statistics", r.json()));
        on("POST", "statistics/content-rating", (r, p) -> keep(r, "content-rating", r.json()));

        // notifications and topics
        // every station of the application; "enabled" only where this user has set it
        on("GET", "notifications/status", (r, p) -> {
            ArrayNode list = JSON.createArrayNode();
            Map<String, Boolean> set = notifications.getOrDefault(r.user, Collections.emptyMap());
            for (String station : backend.dataNames("stations")) {
                ObjectNode status = list.addObject().put("stationId", station);
                if (set.containsKey(station)) status.put("enabled", set.get(station));
            }
            return list;
        });
        on("PUT", "notifications/status/{station}/{enabled}", (r, p) -> {
            notifications.computeIfAbsent(r.user, k -> new ConcurrentHashMap<>())
                    .put(p.get("station"), Boolean.parseBoolean(p.get("enabled")));
            return keep(r, "notification-status", null);
        });
        on("PUT", "notifications/token/{token}", (r, p) -> keep(r, "fcm-token", null));
        on("GET", "topics", (r, p) -> JSON.valueToTree(topics.getOrDefault(r.user, Collections.emptySet())));
        on("PUT", "topics/{topic}", (r, p) -> {
            topics.computeIfAbsent(r.user, k -> ConcurrentHashMap.newKeySet()).add(p.get("topic"));
            return keep(r, "topics", null);
        });
        on("DELETE", "topics/{topic}", (r, p) -> {
            topics.computeIfAbsent(r.user, k -> ConcurrentHashMap.newKeySet()).remove(p.get("topic"));
            return keep(r, "topics", null);
        });

        // chat
        on("GET", "chat/topics/{topic}/comments", (r, p) -> JSON.valueToTree(comments(p.get("topic"))));
        on("POST", "chat/topics/{topic}/comments", (r, p) -> {
            ObjectNode comment = (ObjectNode) r.json();
            comment.put("id", ids.incrementAndGet());
            comment.put("date", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            comments(p.get("topic")).add(comment);
            keep(r, "comments", comment);
            return comment;
        });
        on("POST", "chat/comments/{comment}/report", (r, p) -> keep(r, "comment-reports",
                JSON.createObjectNode().put("commentId", p.get("comment")).put("reason", r.query.get("reason"))));
        on("POST", "chat/users/{user}/report", (r, p) -> keep(r, "user-reports",
                JSON.createObjectNode().put("userCode", p.get("user")).put("reason", r.query.get("reason"))));

        // the cover of the track playing: a generated image named after the track
        on("GET", "artwork", (r, p) -> {
            String metadata = r.query.getOrDefault("metadata", "").trim();
            String name = metadata.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
            return JSON.createObjectNode().put("imageUrl", name.isEmpty() ? "" : backend.base() + "/images/art-" + name + ".png");
        });
    }

    private void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    List<JsonNode> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, Collections.emptyList()));
    }

    boolean streamTokenIssued(String token) {
        return streamTokens.contains(token);
    }

    /** Answers an API path (relative to the base URL). */
    void handle(Backend.Request request, String rawPath) throws IOException {
        String[] path = rawPath.split("/");
        for (int i = 0; i < path.length; i++) path[i] = Backend.decode(path[i]);
        Object answer = null;
        boolean found = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(request.method, path);
            if (params != null) {
                answer = route.handler.handle(request, params);
                found = true;
                break;
            }
        }
        if (!found) {
            if (!request.method.equals("GET")) throw new Backend.Status(404, "no route " + request.method + " " + rawPath);
            answer = require(backend.data(String.join("/", path)), rawPath);
        }
        byte[] body = answer == null ? new byte[0] : JSON.writeValueAsBytes(answer);
        Backend.send(request.exchange, 200, answer == null ? null : "application/json; charset=utf-8", body);
    }

    // ---------------------------------------------------------------- answers

    private static JsonNode require(JsonNode node, String what) {
        if (node == null) throw new Backend.Status(404, "not found: " + what);
        return node;
    }

    private static JsonNode orElse(JsonNode node, JsonNode fallback) {
        return node != null ? node : fallback;
    }

    /** Keeps what reached the backend another way (the call-in sockets). */
    void keep(String kind, JsonNode entry) {
        received.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(entry);
    }

    /** Keeps a call (user, method, path and what it sent) under its kind; answers with an empty body. */
    private Object keep(Backend.Request request, String kind, JsonNode sent) {
        ObjectNode entry = JSON.createObjectNode().put("user", request.user).put("method", request.method)
                .put("path", request.exchange.getRequestURI().toString());
        if (sent != null) entry.set("body", sent);
        keep(kind, entry);
        return null;
    }

    /** The application with its stations in full and this user's GDPR consent. */
    private JsonNode application(Backend.Request request, String name) throws IOException {
        ObjectNode application = (ObjectNode) require(backend.data("applications/" + name), "application " + name);
        ArrayNode stations = application.putArray("stations");
        for (String id : backend.dataNames("stations")) {
            stations.add(backend.data("stations/" + id));
        }
        if (consents.containsKey(request.user)) application.put("gdprUserConsent", consents.get(request.user));
        applicationFields.forEach((field, value) -> application.set(field, JSON.valueToTree(value)));
        return application;
    }

    private ArrayNode channels(String station) throws IOException {
        ArrayNode channels = (ArrayNode) require(backend.data("stations/" + station + "/channels"), "channels of " + station);
        for (JsonNode channel : channels) {
            ((ObjectNode) channel).put("streamCount", channel.path("streams").size());
        }
        return channels;
    }

    /** The channels in the quality asked for: another than their own names it in the live streams' URLs. */
    private static ArrayNode quality(ArrayNode channels, String quality) {
        for (JsonNode channel : channels) {
            if (quality == null || quality.equals(channel.path("quality").asText())) continue;
            ((ObjectNode) channel).put("quality", quality);
            for (JsonNode stream : channel.path("streams")) {
                if (stream.path("live").asBoolean()) {
                    ((ObjectNode) stream).put("url", stream.path("url").asText() + "?quality=" + quality);
                }
            }
        }
        return channels;
    }

    /** One channel with one page of its streams; streamCount is the total. */
    private JsonNode channel(Backend.Request request, String station, String id) throws IOException {
        for (JsonNode channel : channels(station)) {
            if (id.equals(channel.path("id").asText())) {
                ((ObjectNode) channel).set("streams", page(request, (ArrayNode) channel.path("streams")));
                return channel;
            }
        }
        throw new Backend.Status(404, "no channel " + id);
    }

    private static ArrayNode page(Backend.Request request, ArrayNode all) {
        int size = request.intQuery("pageSize", all.size());
        int from = request.intQuery("page", 0) * size;
        ArrayNode page = JSON.createArrayNode();
        for (int i = from; i < Math.min(all.size(), from + size); i++) page.add(all.get(i));
        return page;
    }

    /** The channels whose name and the streams whose name or description hold the text. */
    private JsonNode search(String station, String text) throws IOException {
        String q = text.toLowerCase(Locale.ROOT);
        ObjectNode result = JSON.createObjectNode();
        ArrayNode channels = result.putArray("channels");
        ArrayNode streams = result.putArray("streams");
        for (JsonNode channel : channels(station)) {
            if (!q.isEmpty() && channel.path("name").asText().toLowerCase(Locale.ROOT).contains(q)) channels.add(channel);
            for (JsonNode stream : channel.path("streams")) {
                String words = (stream.path("name").asText() + " " + stream.path("description").asText()).toLowerCase(Locale.ROOT);
                if (!q.isEmpty() && words.contains(q)) streams.add(stream);
            }
        }
        return result;
    }

    /** The station's polls with the votes cast here added to the counts, and this user's answer. */
    private JsonNode polls(Backend.Request request, String station) throws IOException {
        ArrayNode polls = (ArrayNode) require(backend.data("stations/" + station + "/polls"), "polls of " + station);
        for (JsonNode poll : polls) {
            Map<String, String> cast = votes.getOrDefault(poll.path("id").asText(), Collections.emptyMap());
            for (JsonNode answer : poll.path("answers")) {
                long more = cast.values().stream().filter(answer.path("id").asText()::equals).count();
                ((ObjectNode) answer).put("count", answer.path("count").asInt() + (int) more);
            }
            // "" when this user has not voted: the app tells "not voted" by an empty answer id
            ((ObjectNode) poll).put("userAnswerId", cast.getOrDefault(request.user, ""));
        }
        return polls;
    }

    private List<JsonNode> comments(String topic) throws IOException {
        List<JsonNode> list = comments.get(topic);
        if (list == null) {
            JsonNode initial = require(backend.data("chat/topics/" + topic + "/comments"), "comments of " + topic);
            List<JsonNode> fresh = new CopyOnWriteArrayList<>();
            initial.forEach(fresh::add);
            list = comments.computeIfAbsent(topic, k -> fresh);
        }
        return list;
    }

    /** The fields of the multipart report form (the attachment by its name and size). */
    private static JsonNode report(Backend.Request request, String station) throws IOException {
        ObjectNode report = JSON.createObjectNode().put("stationId", station);
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return report;
        String body = new String(request.body(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(at + 9).replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) continue;
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            report.put(name.group(1), part.substring(0, split).contains("filename=")
                    ? "(file, " + value.length() + " bytes)" : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return report;
    }

    // ---------------------------------------------------------------- press

    /** Posts of a press source, or of every source filtered by a category id. */
    private ArrayNode posts(String source, String category) throws IOException {
        ArrayNode result = JSON.createArrayNode();
        for (String id : source != null ? Collections.singletonList(source) : backend.dataNames("news/sources")) {
            JsonNode posts = backend.data("news/sources/" + id + "/posts");
            if (posts == null) continue;
            for (JsonNode post : posts) {
                boolean inCategory = category == null;
                for (JsonNode c : post.path("categories")) inCategory = inCategory || category.equals(c.path("id").asText());
                if (inCategory) result.add(post);
            }
        }
        if (source != null && result.size() == 0 && backend.data("news/sources/" + source) == null) {
            throw new Backend.Status(404, "no press source " + source);
        }
        return result;
    }

    private JsonNode post(String id) throws IOException {
        for (JsonNode post : posts(null, null)) {
            if (id.equals(post.path("id").asText())) return post;
        }
        throw new Backend.Status(404, "no post " + id);
    }

    private JsonNode category(String id) throws IOException {
        for (String source : backend.dataNames("news/sources")) {
            for (JsonNode category : orElse(backend.data("news/sources/" + source + "/categories"), JSON.createArrayNode())) {
                if (id.equals(category.path("id").asText())) return category;
            }
        }
        throw new Backend.Status(404, "no category " + id);
    }

    /**
     * The article as a layout (a vertical "linear"): image, title, and its "paragraphs" (a field
     * of the sample posts only this server reads) as web views, with an ad view after each
     * paragraph index of adPositions, taking the adUnits in turn.
     */
    private static JsonNode splitContent(JsonNode post, JsonNode placement) {
        ObjectNode root = JSON.createObjectNode().put("typename", "linear");
        root.putObject("params");
        ArrayNode children = root.putObject("private_params").put("padding", 8).put("child_padding", 8).putArray("children");
        if (post.hasNonNull("image")) {
            ObjectNode image = children.addObject().put("typename", "image");
            image.putObject("params").put("image", post.get("image").asText()).put("height", "9:16");
        }
        ObjectNode title = children.addObject().put("typename", "text");
        title.putObject("params").put("text", post.path("title").asText()).put("text_size", 22).put("bold", true);
        List<String> positions = new ArrayList<>();
        placement.path("adPositions").forEach(p -> positions.add(p.asText()));
        List<String> units = new ArrayList<>();
        placement.path("adUnits").forEach(u -> units.add(u.asText()));
        int paragraph = 0;
        int unit = 0;
        for (JsonNode html : post.path("paragraphs")) {
            ObjectNode web = children.addObject().put("typename", "web_view");
            web.putObject("private_params").put("content", "<html><body>" + html.asText() + "</body></html>");
            if (positions.contains(String.valueOf(paragraph++)) && !units.isEmpty()) {
                ObjectNode ad = children.addObject().put("typename", "ads_preview");
                ad.putObject("params").put("ad_unit_id", units.get(unit++ % units.size())).put("ad_screen", "preview");
            }
        }
        return root;
    }
}
