/*
 * Connects this device to a live audio conference over two protobuf WebSockets and a WebRTC peer
 * connection. init opens a signaling socket, and requestAccess sends an access request on it. When
 * feedback grants access to the user key saved earlier, a second conference socket opens. That
 * socket delivers TURN credentials, a join confirmation that builds an audio-only peer and sends a
 * bandwidth-limited offer, then the answer and remote ICE candidates. The sockets, peer, candidate
 * lists and flags are fields shared by socket and WebRTC callbacks, and disconnect resets them;
 * the required call order is initialize, getInstance().init, then requestAccess.
 */
package com.fenvitor.player.library.ui.engine.views.player.broadcast;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.radiojar.conference.ConferenceProtobuf;
import com.radiojar.stream.user.UsersProtobuf;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

public class ZenoBroadcastManager {
    /**
     * The single shared instance; it is null until initialize runs, and each call to initialize
     * replaces it with a fresh manager.
     */
    private static ZenoBroadcastManager instance;
    private final static String TAG = ZenoBroadcastManager.class.getName();
    private ZenoBroadcastManager(ConnectionUIListener connectionUIListener) {
        this.connectionUIListener = connectionUIListener;
    }
    private ConnectionUIListener connectionUIListener;
    private LiveCallUIListener liveCallUIListener;
    private WebSocket wsSignaling;
    private WebSocket wsWebRTC;
    private String mSocketAddress;
    private String baseUrl;
    private String conferenceId;
    private String userKey;
    private PeerConnectionFactory peerConnectionFactory;
    private PeerConnection localPeer;
    private final static String LOCAL_MEDIA_STREAM_ID = "ANDROID_STREAM";
    private final static String AUDIO_TRACK_ID = "ANDROID_AUDIO";
    private final List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private final List<IceCandidate> iceCandidates = new ArrayList<>();
    private boolean hasRemoteSdp;
    private boolean didSendSDP = false;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that calls
     * initialize; that thread must have one, and reconnect retries run on it.
     */
    private Handler handler = new Handler();

    public static void initialize(ConnectionUIListener uiListener) {
        instance = new ZenoBroadcastManager(uiListener);
    }

    /**
     * Returns null if initialize has not been called yet.
     */
    public static ZenoBroadcastManager getInstance() {
        return instance;
    }

    /**
     * Opens the signaling socket at once, so this must run before requestAccess, which sends on
     * wsSignaling.
     */
    public void init(Context context, String baseUrl, String conferenceId) {
        this.baseUrl = baseUrl;
        this.conferenceId = conferenceId;
        // guest key is left empty
        mSocketAddress = this.baseUrl + "/app/stream-" + conferenceId + "/users" + "?guestKey=";
        startClientOkHttp(context);
    }

    /**
     * Saves the listener that onJoined and the ICE state callback notify later. The call UUID goes
     * into the request's name field and the user name into its description. The request is wrapped
     * as RequestAccess inside Act, Content and Member, then sent as one binary frame.
     */
    public void requestAccess(LiveCallUIListener liveCallUIListener, String callUuid, String userName) {
        this.liveCallUIListener = liveCallUIListener;
        UsersProtobuf.Content.Act.RequestAccess requestAccess = UsersProtobuf.Content.Act.RequestAccess.newBuilder()
                .setName(callUuid)
                .setDescription(userName)
                .build();

        UsersProtobuf.Content.Act membersAct = UsersProtobuf.Content.Act.newBuilder()
                .setRequestAccess(requestAccess)
                .build();

        UsersProtobuf.Content content = UsersProtobuf.Content.newBuilder()
                .setAct(membersAct)
                .build();

        UsersProtobuf.Member member = UsersProtobuf.Member.newBuilder()
                .setContent(content)
                .build();

        wsSignaling.send(ByteString.of(member.toByteArray()));
    }

    /**
     * Each call builds a new client and socket and overwrites wsSignaling, so a retry replaces the
     * earlier socket reference.
     */
    private void startClientOkHttp(Context context) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Sec-WebSocket-Protocol", "Users")
                .url(mSocketAddress)
                .build();
        EchoWebSocketListener listener = new EchoWebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                receivedMessage(context, bytes);
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                // Reports a connection to the UI as soon as the socket opens, before any access
                // request or feedback.
                connectionUIListener.zenoLiveDidConnect();
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                connectionUIListener.zenoLiveDidDisconnect();
                // Retry after the connection closes
                handler.postDelayed(() -> {
                    Log.d(TAG, "retry to connect");
                    startClientOkHttp(context);
                }, 5000);
            }
        };
        wsSignaling = client.newWebSocket(request, listener);
        // Shuts down this client's dispatcher executor. The client is created for this one socket,
        // and no other request uses it.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Handles Users feedback in two independent checks on the same message. The first records this
     * client's key, and the second opens the conference socket when access is granted to that key.
     */
    private void receivedMessage(Context context, ByteString bytes) {
        try {
            UsersProtobuf.Member receivedMember = UsersProtobuf.Member.parseFrom(bytes.toByteArray());
            UsersProtobuf.Content.Feedback feedback = receivedMember.getContent().getFeedback();

            // Only a UserConnected feedback that carries a user updates userKey, so the key from
            // the latest such message is the one later grants are matched against.
            if (feedback.getUserConnected().hasUser()) {
                userKey = feedback.getUserConnected().getUser().getKey();
            }

            // Only a grant whose user key equals the saved key proceeds, so grants addressed to
            // other users are ignored.
            if (feedback.getAccessGranted().getUser().getKey().equals(userKey)) {
                String token = feedback.getAccessGranted().getToken();
                if (token != null && baseUrl != null && conferenceId != null) {
                    // The user key and token travel as query parameters. For example, conferenceId
                    // 42 gives baseUrl + "/conference/rooms/42?user=" + userKey + "&token=" +
                    // token.
                    String address = baseUrl + "/conference/rooms/" + conferenceId + "?user=" + userKey + "&token=" + token;
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .addHeader("Sec-WebSocket-Protocol", "conference")
                            .url(address)
                            .build();
                    EchoWebSocketListener listener = new EchoWebSocketListener() {
                        @Override
                        public void onMessage(WebSocket webSocket, ByteString bytes) {
                            super.onMessage(webSocket, bytes);
                            receivedMessageWebRTC(context, bytes);
                        }
                    };
                    // Only this socket is used to send the offer and the local ICE candidates, so
                    // those steps depend on it existing.
                    wsWebRTC = client.newWebSocket(request, listener);
                    client.dispatcher().executorService().shutdown();
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each message to exactly one handler, and the first matching branch wins. An unset
     * protobuf sub-message reads as its default instance, so each chained getter is safe, and its
     * has check simply reports false.
     */
    private void receivedMessageWebRTC(Context context, ByteString bytes) {
        try {
            ConferenceProtobuf.Member receivedMember = ConferenceProtobuf.Member.parseFrom(bytes.toByteArray());
            if (receivedMember.getWebRTC().getFeedback().getTurnCredentialsReceived().hasCredentials()) {
                onTurnCredentialsReceived(receivedMember.getWebRTC().getFeedback().getTurnCredentialsReceived().getCredentials());
            } else if (receivedMember.getUser().getFeedback().getJoined().hasUser()) {
                onJoined(context, receivedMember.getUser().getFeedback().getJoined().getUser());
            } else if (receivedMember.getWebRTC().getFeedback().hasAnswer()) {
                onAnswer(receivedMember.getWebRTC().getFeedback().getAnswer());
            } else if (receivedMember.getWebRTC().getFeedback().getIceCandidateReceived().hasCandidate()) {
                onIceCandidateReceived(receivedMember.getWebRTC().getFeedback().getIceCandidateReceived().getCandidate());
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each credentials message appends three more servers with the same username and password.
     * Nothing clears this list, not even disconnect.
     */
    private void onTurnCredentialsReceived(ConferenceProtobuf.WebRTC.TurnCredentials credentials) {
        // Use two stun servers and one turn server
        iceServers.add(new PeerConnection.IceServer("stun:stun3.l.google.com:19302", credentials.getUsername(), credentials.getPassword()));
        iceServers.add(new PeerConnection.IceServer("stun:stun.broadcast.example", credentials.getUsername(), credentials.getPassword()));
        iceServers.add(new PeerConnection.IceServer("turn:turn.broadcast.example:3478", credentials.getUsername(), credentials.getPassword()));
    }

    /**
     * The join replaces userKey with the key the conference reports. The peer is built from
     * whatever iceServers holds at this moment, so credentials that arrive after the join are not
     * given to this peer.
     */
    private void onJoined(Context context, String userKey) {
        this.userKey = userKey;
        // Initializes WebRTC globally and then builds a new factory on every join. disconnect
        // disposes it again.
        peerConnectionFactory = createPeerConnectionFactory(context);
        AudioTrack localAudioTrack = createAudioTrack(peerConnectionFactory);
        MediaConstraints audioConstraints = new MediaConstraints();
        localPeer = createPeerConnection(peerConnectionFactory, audioConstraints);
        MediaStream mediaStream = peerConnectionFactory.createLocalMediaStream(LOCAL_MEDIA_STREAM_ID);
        mediaStream.addTrack(localAudioTrack);

        localPeer.addStream(mediaStream);
        // Starts the offer chain. onCreateSuccess edits and sets the local SDP, then onSetSuccess
        // sends it over wsWebRTC, and the answer later comes back through onAnswer.
        localPeer.createOffer(getCustomSdpObserver(), audioConstraints);
        // The UI hears of the join as soon as the offer is requested, before the offer is sent or
        // answered.
        liveCallUIListener.onJoined();
    }

    private CustomSdpObserver getCustomSdpObserver() {
        return new CustomSdpObserver("localCreateOffer") {
            @Override
            public void onCreateSuccess(SessionDescription originalSdp) {
                super.onCreateSuccess(originalSdp);
                // limit audio bandwidth to max 128 kbps
                if (originalSdp != null && !didSendSDP) {
                    final String sdpString = originalSdp.description;
                    // An SDP containing "a=mid:audio\r\n" becomes "a=mid:audio\r\nb=AS:128\r\n".
                    // If that exact line is missing, the string stays unchanged and no limit is
                    // added.
                    final String limitedSdpString = sdpString.replace("a=mid:audio\r\n", "a=mid:audio\r\n" + "b=AS:" + 128 + "\r\n");
                    final SessionDescription limitedSdp = new SessionDescription(SessionDescription.Type.OFFER, limitedSdpString);
                    localPeer.setLocalDescription(getSdpLocalDescriptionObserver(), limitedSdp);
                }
            }
        };
    }

    /**
     * Reads the SDP back from localPeer instead of the edited copy, so the offer carries what the
     * peer actually set.
     */
    private CustomSdpObserver getSdpLocalDescriptionObserver() {
        return new CustomSdpObserver("localSetLocalDesc") {
            @Override
            public void onSetSuccess() {
                super.onSetSuccess();
                if (didSendSDP)
                    return;
                ConferenceProtobuf.WebRTC.Act.Offer offer = ConferenceProtobuf.WebRTC.Act.Offer.newBuilder()
                        .setSdp(localPeer.getLocalDescription().description)
                        .build();

                ConferenceProtobuf.WebRTC.Act act = ConferenceProtobuf.WebRTC.Act.newBuilder()
                        .setOffer(offer)
                        .build();

                ConferenceProtobuf.WebRTC webRTC = ConferenceProtobuf.WebRTC.newBuilder()
                        .setAct(act)
                        .build();

                ConferenceProtobuf.Member member = ConferenceProtobuf.Member.newBuilder()
                        .setWebRTC(webRTC)
                        .build();

                wsWebRTC.send(ByteString.of(member.toByteArray()));
                // Set only after the send, so a second success callback that arrives before this
                // line could still send again.
                didSendSDP = true;
            }
        };
    }

    private AudioTrack createAudioTrack(PeerConnectionFactory factory) {
        // Creates a single audio track with default constraints; no video source is ever made.
        return factory.createAudioTrack(AUDIO_TRACK_ID, factory.createAudioSource(new MediaConstraints()));
    }

    private PeerConnectionFactory createPeerConnectionFactory(Context context) {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(context)
                .createInitializationOptions());

        return PeerConnectionFactory
                .builder()
                .createPeerConnectionFactory();
    }

    private PeerConnection createPeerConnection(PeerConnectionFactory factory, MediaConstraints constraints) {
        return factory.createPeerConnection(iceServers, constraints, new CustomPeerConnectionObserver("localPeerCreation") {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);

                ConferenceProtobuf.WebRTC.IceCandidate protoIceCandidate = ConferenceProtobuf.WebRTC.IceCandidate.newBuilder()
                        .setSdpMid(iceCandidate.sdpMid)
                        .setSdpMLineIndex(iceCandidate.sdpMLineIndex)
                        .setCandidate(iceCandidate.sdp)
                        .build();

                ConferenceProtobuf.WebRTC.Act.SendIceCandidate sendIceCandidate = ConferenceProtobuf.WebRTC.Act.SendIceCandidate.newBuilder()
                        .setCandidate(protoIceCandidate)
                        .build();

                ConferenceProtobuf.WebRTC.Act iceCandidateAct = ConferenceProtobuf.WebRTC.Act.newBuilder()
                        .setSendIceCandidate(sendIceCandidate)
                        .build();

                ConferenceProtobuf.WebRTC webRTC = ConferenceProtobuf.WebRTC.newBuilder()
                        .setAct(iceCandidateAct)
                        .build();

                ConferenceProtobuf.Member member = ConferenceProtobuf.Member.newBuilder()
                        .setWebRTC(webRTC)
                        .build();

                wsWebRTC.send(ByteString.of(member.toByteArray()));
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                super.onIceConnectionChange(iceConnectionState);
                // Only the DISCONNECTED state ends the call in the UI; FAILED, CLOSED and every
                // other state are ignored here.
                if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    liveCallUIListener.onCallEnded();
                }
            }
        });
    }

    private void onAnswer(ConferenceProtobuf.WebRTC.Feedback.Answer answer) {
        SessionDescription remoteSdp = new SessionDescription(
                SessionDescription.Type.ANSWER,
                answer.getSdp()
        );
        // Set before setRemoteDescription completes, so every candidate that arrives after this
        // line goes straight to the peer.
        hasRemoteSdp = true;
        localPeer.setRemoteDescription(new CustomSdpObserver("localSetRemoteDesc"), remoteSdp);
        // Applies the remote candidates held back before the answer. The list is kept after this
        // and cleared only by disconnect.
        for (IceCandidate iceCandidate : localCandidates) {
            localPeer.addIceCandidate(iceCandidate);
        }
    }

    /**
     * Remote candidates that arrive before the answer are buffered in localCandidates. After the
     * answer they are applied at once and recorded in iceCandidates so that disconnect can remove
     * them.
     */
    private void onIceCandidateReceived(ConferenceProtobuf.WebRTC.IceCandidate iceCandidate) {
        IceCandidate candidate = new IceCandidate(iceCandidate.getSdpMid(), iceCandidate.getSdpMLineIndex(), iceCandidate.getCandidate());
        if (hasRemoteSdp) {
            iceCandidates.add(candidate);
            localPeer.addIceCandidate(candidate);
        } else {
            localCandidates.add(candidate);
        }
    }

    /**
     * The peer is disposed before its factory, and both are nulled. wsSignaling is used without a
     * null check, so init must have run before this. Clearing the flags, key and lists lets a
     * later join send a fresh offer.
     */
    private void disconnect() {
        Log.d(TAG, "disconnect");
        if (localPeer != null && peerConnectionFactory != null) {
            localPeer.removeIceCandidates(iceCandidates.toArray(new IceCandidate[iceCandidates.size()]));
            localPeer.dispose();
            localPeer = null;
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
        }

        if (wsWebRTC != null) {
            // cancel drops the socket at once; the close call after it asks for a normal close
            // with code 1000.
            wsWebRTC.cancel();
            wsWebRTC.close(1000, null);
            wsWebRTC = null;
        }

        wsSignaling.cancel();
        wsSignaling.close(1000, null);
        wsSignaling = null;
        didSendSDP = false;
        userKey = null;
        hasRemoteSdp = false;
        iceCandidates.clear();
        localCandidates.clear();
    }

    /**
     * Package-private: tears everything down first, then tells the connection listener that the
     * call has ended.
     */
    void leaveCall() {
        disconnect();
        connectionUIListener.zenoLiveCallEnded();
    }
}
