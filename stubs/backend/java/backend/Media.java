package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the backend serves besides the API: media made up on the fly, with no real sound or
 * picture in it (the ExoPlayer stand-in only reads MP3 frame headers and follows HLS playlists).
 * <ul>
 * <li>/media/live/ID.mp3: an endless live MP3 (silent MPEG-1 Layer III frames, 128 kbit/s,
 * 44.1 kHz, each numbered in the 4 bytes after its header) paced in real time; with
 * "Icy-MetaData: 1" it sends "icy-metaint" and StreamTitle blocks, the title turning every 10 s
 * through the music tracks of stream ID (data/streams/ID/music-tracks.json);</li>
 * <li>/media/podcasts/NAME.mp3: a finite MP3 of 10 s, or N s for a NAME ending in "-Ns", with
 * Content-Length and byte ranges (sent whole at 8x real time); /media/premium/NAME.mp3 the
 * same, only with a "token" query parameter that auth/stream-token gave out;</li>
 * <li>/media/video/NAME.m3u8: a live HLS playlist of 4 s segments /media/video/NAME-SEQ.ts
 * (MPEG-TS null packets);</li>
 * <li>/images/NAME.png: a small PNG in a colour taken from NAME;</li>
 * <li>/rss/NAME.xml: an RSS 2.0 feed made from data/rss/NAME.json.</li>
 * </ul>
 */
final class Media {

    /**
     * Frames never carry the padding byte, so the stream runs at 417 × 44100 / 1152 ≈ 15963
     * bytes/s. True 128 kbit/s is 16000 bytes/s, which a real encoder reaches by padding some
     * frames.
     */
    private static final int FRAME_LENGTH = 417; // 144 * 128000 / 44100, no padding
    private static final double FRAMES_PER_SECOND = 44100 / 1152.0;
    private static final int BYTES_PER_SECOND = (int) (FRAME_LENGTH * FRAMES_PER_SECOND);
    private static final int META_INTERVAL = 16000;
    private static final int TITLE_SECONDS = 10;
    private static final int SEGMENT_SECONDS = 4;
    private static final int PLAYLIST_SEGMENTS = 5;
    private static final Pattern SECONDS = Pattern.compile(".*-(\\d+)s");
    private static final DateTimeFormatter RFC_822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z",
            java.util.Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private final Backend backend;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Media(Backend backend) {
        this.backend = backend;
        System.setProperty("java.awt.headless", "true");
    }

    /** Answers a non-API path; false when it is none of the above. */
    boolean handle(Backend.Request request, String path) throws IOException {
        Matcher m;
        if ((m = Pattern.compile("/media/live/([\\w.-]+)\\.mp3").matcher(path)).matches()) {
            live(request, m.group(1));
        } else if ((m = Pattern.compile("/media/(podcasts|premium)/([\\w.-]+)\\.mp3").matcher(path)).matches()) {
            if (m.group(1).equals("premium") && !backend.streamTokenValid(request.query.get("token"))) {
                throw new Backend.Status(403, "premium episode without a valid stream token");
            }
            episode(request, m.group(2));
        } else if ((m = Pattern.compile("/media/video/([\\w.-]+)\\.m3u8").matcher(path)).matches()) {
            Backend.send(request.exchange, 200, "application/vnd.apple.mpegurl", playlist(m.group(1)));
        } else if ((m = Pattern.compile("/media/video/[\\w.-]+-(\\d+)\\.ts").matcher(path)).matches()) {
            Backend.send(request.exchange, 200, "video/mp2t", segment(Long.parseLong(m.group(1))));
        } else if ((m = Pattern.compile("/images/([\\w.-]+)\\.png").matcher(path)).matches()) {
            Backend.send(request.exchange, 200, "image/png", images.computeIfAbsent(m.group(1), Media::png));
        } else if ((m = Pattern.compile("/rss/([\\w.-]+)\\.xml").matcher(path)).matches()) {
            Backend.send(request.exchange, 200, "application/rss+xml; charset=utf-8", rss(m.group(1)));
        } else {
            return false;
        }
        return true;
    }

    /** One silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, joint stereo, no CRC. */
    private static byte[] frames(int count) {
        byte[] data = new byte[count * FRAME_LENGTH];
        for (int i = 0; i < count; i++) {
            int at = i * FRAME_LENGTH;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB;
            data[at + 2] = (byte) 0x90;
            data[at + 3] = (byte) 0x64;
        }
        return data;
    }

    private void live(Backend.Request request, String streamId) throws IOException {
        HttpExchange exchange = request.exchange;
        boolean icy = "1".equals(request.header("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", streamId);
        if (icy) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
        exchange.sendResponseHeaders(200, 0);
        if (request.method.equals("HEAD")) return;
        List<String> titles = titles(streamId);
        byte[] frames = frames((int) Math.ceil(FRAMES_PER_SECOND / 10)); // ~0.1 s, sent whole
        long start = System.nanoTime();
        long audioSent = 0;
        int untilMeta = META_INTERVAL;
        String lastTitle = null;
        int sequence = 0;
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                // two seconds ahead of real time, so the player can fill its buffer at once
                long due = (long) ((System.nanoTime() - start) / 1e9 * BYTES_PER_SECOND) + 2L * BYTES_PER_SECOND;
                if (audioSent >= due) {
                    out.flush();
                    sleep(50);
                    continue;
                }
                for (int at = 0; at < frames.length; at += FRAME_LENGTH) {
                    ByteBuffer.wrap(frames).putInt(at + 4, sequence++);
                }
                for (int at = 0; at < frames.length; ) {
                    int count = icy ? Math.min(untilMeta, frames.length - at) : frames.length - at;
                    out.write(frames, at, count);
                    at += count;
                    untilMeta -= count;
                    if (icy && untilMeta == 0) {
                        String title = titles.get((int) (System.currentTimeMillis() / 1000 / TITLE_SECONDS % titles.size()));
                        out.write(metadata(title.equals(lastTitle) ? null : title));
                        lastTitle = title;
                        untilMeta = META_INTERVAL;
                    }
                }
                audioSent += frames.length;
            }
        }
    }

    /** An ICY metadata block: a length byte (x16) and "StreamTitle='...';" padded with zeros. */
    private static byte[] metadata(String title) {
        if (title == null) return new byte[]{0};
        byte[] text = ("StreamTitle='" + title.replace("'", "") + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** "artist - name" of the stream's music tracks, or the stream id when it has none. */
    private List<String> titles(String streamId) throws IOException {
        List<String> titles = new ArrayList<>();
        JsonNode tracks = backend.data("streams/" + streamId + "/music-tracks");
        if (tracks != null) {
            for (JsonNode track : tracks) titles.add(track.path("artist").asText() + " - " + track.path("name").asText());
        }
        if (titles.isEmpty()) titles.add(streamId);
        return titles;
    }

    /** A finite MP3 with Content-Length, answering "Range: bytes=FROM-[TO]" with 206. */
    private static void episode(Backend.Request request, String name) throws IOException {
        Matcher seconds = SECONDS.matcher(name);
        byte[] data = frames((int) ((seconds.matches() ? Integer.parseInt(seconds.group(1)) : 10) * FRAMES_PER_SECOND));
        HttpExchange exchange = request.exchange;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = request.header("Range");
        // Suffix ranges ("bytes=-500") and lists of ranges don't match this pattern, so they get
        // the whole file with 200. HTTP lets a server ignore Range in this way.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (from >= data.length) throw new Backend.Status(416, "range past the end");
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(206, request.method.equals("HEAD") ? -1 : part.length);
            if (!request.method.equals("HEAD")) exchange.getResponseBody().write(part);
        } else {
            // a second of audio each 1/8 s, as from a server far away: a download takes a moment
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, request.method.equals("HEAD") ? -1 : data.length);
            if (request.method.equals("HEAD")) return;
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = 0; at < data.length; at += BYTES_PER_SECOND) {
                    out.write(data, at, Math.min(BYTES_PER_SECOND, data.length - at));
                    out.flush();
                    sleep(125);
                }
            }
        }
    }

    /** A live playlist: the last segments up to now, numbered by the time they start at. */
    private static byte[] playlist(String name) {
        long last = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + (last - PLAYLIST_SEGMENTS + 1) + "\n");
        for (long seq = last - PLAYLIST_SEGMENTS + 1; seq <= last; seq++) {
            text.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(name).append('-').append(seq).append(".ts\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** 40 MPEG-TS null packets (PID 0x1FFF) with the sequence number in their payload. */
    private static byte[] segment(long seq) {
        byte[] data = new byte[40 * 188];
        for (int at = 0; at < data.length; at += 188) {
            data[at] = 0x47;
            data[at + 1] = 0x1F;
            data[at + 2] = (byte) 0xFF;
            data[at + 3] = 0x10;
            byte[] text = ("segment " + seq).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, data, at + 4, text.length);
        }
        return data;
    }

    /** A 256 x 256 square in a colour taken from the name, with a lighter disc in the middle. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (name.hashCode() & 0xFFFF) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.7f));
        g.fillRect(0, 0, 256, 256);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(hue, 0.3f, 0.95f));
        g.fillOval(64, 64, 128, 128);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** RSS 2.0 from {title, link, description, items: [{title, link, guid, description, content, image, pubDate}]}. */
    private byte[] rss(String name) throws IOException {
        JsonNode feed = backend.data("rss/" + name);
        if (feed == null) throw new Backend.Status(404, "no feed " + name);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n");
        element(xml, "title", feed.path("title"));
        element(xml, "link", feed.path("link"));
        element(xml, "description", feed.path("description"));
        for (JsonNode item : feed.path("items")) {
            xml.append("<item>\n");
            element(xml, "title", item.path("title"));
            element(xml, "link", item.path("link"));
            element(xml, "guid", item.path("guid"));
            element(xml, "description", item.path("description"));
            element(xml, "content:encoded", item.path("content"));
            if (item.hasNonNull("pubDate")) {
                xml.append("<pubDate>").append(RFC_822.format(Instant.parse(item.get("pubDate").asText()))).append("</pubDate>\n");
            }
            if (item.hasNonNull("image")) {
                // The enclosure type is always image/png and its length always 0, whatever the URL
                // holds, where RSS 2.0 has length give the size in bytes.
                xml.append("<enclosure url=\"").append(escape(item.get("image").asText())).append("\" type=\"image/png\" length=\"0\"/>\n");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void element(StringBuilder xml, String name, JsonNode value) {
        if (!value.isMissingNode() && !value.isNull()) {
            xml.append('<').append(name).append('>').append(escape(value.asText())).append("</").append(name).append(">\n");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException("stopped", e);
        }
    }
}
