package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.radiojar.conference.ConferenceProtobuf;
import com.radiojar.stream.user.UsersProtobuf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.Backend.JSON;

/**
 * The live call-in server a station's zenoLiveServerUrl names ("{callin}" in the data files): the
 * radiojar WebSocket protocol (stubs/proto/radiojar) on the port after the API's, carrying no
 * media. On /app/stream-CONFERENCE/users it greets a listener with UserConnected and answers
 * RequestAccess with AccessGranted and a token; on /conference/rooms/CONFERENCE?user=KEY&amp;token=T
 * it sends TURN credentials and Joined, answers the WebRTC offer with an answer and one host
 * candidate. What callers send is kept as the received kind "callin" (request, offer, candidate).
 */
final class CallIn {

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final String ANSWER_SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE audio\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:stud\r\n"
            + "a=ice-pwd:studiostudiostudiostudio\r\na=setup:active\r\na=mid:audio\r\na=recvonly\r\n"
            + "a=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\n";

    private final Api api;
    private final ServerSocket server;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> user key
    private final AtomicInteger users = new AtomicInteger();

    CallIn(Api api, int port) throws IOException {
        this.api = api;
        server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    /** http://localhost:PORT, the "{callin}" of the data files. */
    String base() {
        return "http://localhost:" + server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket socket : sockets) {
            close(socket);
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "backend-callin");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Map<String, String> headers = new HashMap<>();
            String[] requestLine = readLine(in).split(" ");
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            URI uri = URI.create(requestLine[1]);
            Map<String, String> query = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(pair.substring(0, Math.max(eq, 0)), Backend.decode(pair.substring(eq + 1)));
                }
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((headers.get("sec-websocket-key") + WEBSOCKET_GUID).getBytes(StandardCharsets.US_ASCII)));
            // The requested Sec-WebSocket-Protocol is echoed exactly as sent, even a
            // comma-separated list, whereas RFC 6455 has the server pick one of the offered
            // protocols.
            String protocol = headers.get("sec-websocket-protocol");
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n"
                    + (protocol == null ? "" : "Sec-WebSocket-Protocol: " + protocol + "\r\n") + "\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            if (uri.getPath().matches("/app/stream-[\\w.-]+/users")) {
                users(in, out);
            } else if (uri.getPath().matches("/conference/rooms/[\\w.-]+") && query.get("user") != null
                    && query.get("user").equals(tokens.get(query.get("token")))) {
                conference(in, out, query.get("user"));
            } else {
                send(out, 0x8, new byte[]{0x03, (byte) 0xF0}); // close: 1008, policy violation
            }
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            // the caller went away
        } finally {
            close(socket);
        }
    }

    /** The listeners' socket: a key on connecting, a token for each request of access. */
    private void users(DataInputStream in, OutputStream out) throws IOException {
        String key = "caller-" + users.incrementAndGet();
        UsersProtobuf.User user = UsersProtobuf.User.newBuilder().setKey(key).build();
        send(out, 0x2, UsersProtobuf.Member.newBuilder().setContent(UsersProtobuf.Content.newBuilder()
                .setFeedback(UsersProtobuf.Content.Feedback.newBuilder().setUserConnected(
                        UsersProtobuf.Content.Feedback.UserConnected.newBuilder().setUser(user)))).build().toByteArray());
        for (byte[] frame = receive(in, out); frame != null; frame = receive(in, out)) {
            UsersProtobuf.Content.Act act = UsersProtobuf.Member.parseFrom(frame).getContent().getAct();
            if (act.hasRequestAccess()) {
                keep(JSON.createObjectNode().put("type", "request").put("user", key)
                        .put("name", act.getRequestAccess().getName())
                        .put("description", act.getRequestAccess().getDescription()));
                String token = UUID.randomUUID().toString();
                tokens.put(token, key);
                send(out, 0x2, UsersProtobuf.Member.newBuilder().setContent(UsersProtobuf.Content.newBuilder()
                        .setFeedback(UsersProtobuf.Content.Feedback.newBuilder().setAccessGranted(
                                UsersProtobuf.Content.Feedback.AccessGranted.newBuilder().setUser(user).setToken(token))))
                        .build().toByteArray());
            }
        }
    }

    /** The conference socket of a caller let in: TURN credentials, Joined, then the WebRTC answer. */
    private void conference(DataInputStream in, OutputStream out, String key) throws IOException {
        ConferenceProtobuf.WebRTC.Feedback.Builder feedback = ConferenceProtobuf.WebRTC.Feedback.newBuilder()
                .setTurnCredentialsReceived(ConferenceProtobuf.WebRTC.Feedback.TurnCredentialsReceived.newBuilder()
                        .setCredentials(ConferenceProtobuf.WebRTC.TurnCredentials.newBuilder()
                                .setUsername(key).setPassword("studio")));
        send(out, 0x2, webRTC(feedback));
        send(out, 0x2, ConferenceProtobuf.Member.newBuilder().setUser(ConferenceProtobuf.User.newBuilder()
                .setFeedback(ConferenceProtobuf.User.Feedback.newBuilder().setJoined(
                        ConferenceProtobuf.User.Feedback.Joined.newBuilder().setUser(key)))).build().toByteArray());
        for (byte[] frame = receive(in, out); frame != null; frame = receive(in, out)) {
            ConferenceProtobuf.WebRTC.Act act = ConferenceProtobuf.Member.parseFrom(frame).getWebRTC().getAct();
            if (act.hasOffer()) {
                keep(JSON.createObjectNode().put("type", "offer").put("user", key).put("sdp", act.getOffer().getSdp()));
                send(out, 0x2, webRTC(ConferenceProtobuf.WebRTC.Feedback.newBuilder().setAnswer(
                        ConferenceProtobuf.WebRTC.Feedback.Answer.newBuilder().setSdp(ANSWER_SDP))));
                send(out, 0x2, webRTC(ConferenceProtobuf.WebRTC.Feedback.newBuilder().setIceCandidateReceived(
                        ConferenceProtobuf.WebRTC.Feedback.IceCandidateReceived.newBuilder().setCandidate(
                                ConferenceProtobuf.WebRTC.IceCandidate.newBuilder().setSdpMid("audio").setSdpMLineIndex(0)
                                        .setCandidate("candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host")))));
            } else if (act.hasSendIceCandidate()) {
                keep(JSON.createObjectNode().put("type", "candidate").put("user", key)
                        .put("candidate", act.getSendIceCandidate().getCandidate().getCandidate()));
            }
        }
    }

    private static byte[] webRTC(ConferenceProtobuf.WebRTC.Feedback.Builder feedback) {
        return ConferenceProtobuf.Member.newBuilder().setWebRTC(ConferenceProtobuf.WebRTC.newBuilder()
                .setFeedback(feedback)).build().toByteArray();
    }

    private void keep(JsonNode entry) {
        api.keep("callin", entry);
    }

    // ---------------------------------------------------------------- WebSocket frames (RFC 6455)

    /** The payload of the next data frame; null once the caller closes. Answers pings and closes. */
    private static byte[] receive(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            // Fragmented messages are not joined here: continuation frames (opcode 0) are read and
            // dropped, and a first frame without FIN is returned alone, unlike RFC 6455, which
            // makes them one message.
            int opcode = in.readUnsignedByte() & 0x0F;
            int second = in.readUnsignedByte();
            long length = second & 0x7F;
            length = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            if (opcode == 0x8) {
                send(out, 0x8, payload);
                return null;
            } else if (opcode == 0x9) {
                send(out, 0xA, payload);
            } else if (opcode == 0x1 || opcode == 0x2) {
                return payload;
            }
        }
    }

    private static synchronized void send(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            // Only the 7-bit and 16-bit length forms are written, unlike RFC 6455, which needs the
            // 64-bit form (127) for payloads of 65536 bytes or more.
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void close(Socket socket) {
        sockets.remove(socket);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
