/*
 * Logs each web socket event and, when the server starts a close, answers it with a normal close.
 * Message handling is left to subclasses, which override the onMessage methods they need.
 */
package com.fenvitor.player.library.ui.engine.views.player.broadcast;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Base listener of the call-in web sockets: logs what happens and answers the server's close;
 * subclasses handle the messages.
 */
public class EchoWebSocketListener extends WebSocketListener {

    private static final String TAG = EchoWebSocketListener.class.getSimpleName();
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d(TAG, "onOpen " + response.code());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(TAG, "onMessage " + text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.d(TAG, "onMessage " + bytes.size() + " bytes");
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d(TAG, "onClosing " + code + " " + reason);
        // Replying with status 1000 completes the closing handshake the server began; a null
        // reason sends no reason text.
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, "onFailure", t);
    }
}
