package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Stand-in for the Dailymotion SDK's com.dailymotion.android.player.sdk.PlayerWebView (a WebView
 * running Dailymotion's web player): it plays nothing and contacts no one. load shows a local page
 * naming the video and reports "apiready"; play reports "play" and "playing" and then a
 * "timeupdate" (data "time", in seconds) each second from its own clock; pause reports "pause";
 * seek moves the clock and reports "seeked" and a "timeupdate". Events reach the EventListener on
 * the main thread.
 */
public class PlayerWebView extends WebView {

    /**
     * Receives the player's events by name, with their data.
     */
    public interface EventListener {

        void onEvent(String event, HashMap<String, String> data);
    }

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time += TICK_MS / 1000.0;
            sendTime();
            handler.postDelayed(this, TICK_MS);
        }
    };
    private EventListener eventListener;
    private boolean playing;
    private double time;

    public PlayerWebView(Context context) {
        super(context);
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void load(String videoId) {
        setPlaying(false);
        time = 0;
        setBackgroundColor(Color.BLACK);
        loadData("<html><body style='background:#000;color:#fff;font-family:sans-serif;text-align:center'>"
                + "<p>Dailymotion " + TextUtils.htmlEncode(videoId == null ? "" : videoId) + "</p></body></html>",
                "text/html", "utf-8");
        handler.post(() -> send("apiready", new HashMap<>()));
    }

    public void play() {
        if (!playing) {
            send("play", new HashMap<>());
            setPlaying(true);
            send("playing", new HashMap<>());
        }
    }

    public void pause() {
        if (playing) {
            setPlaying(false);
            send("pause", new HashMap<>());
        }
    }

    /**
     * @param time the position in seconds
     */
    public void seek(double time) {
        this.time = Math.max(0, time);
        send("seeked", new HashMap<>());
        sendTime();
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        handler.removeCallbacks(tick);
        if (playing) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void sendTime() {
        HashMap<String, String> data = new HashMap<>();
        data.put("time", String.valueOf(time));
        send("timeupdate", data);
    }

    private void send(String event, HashMap<String, String> data) {
        if (eventListener != null) {
            eventListener.onEvent(event, data);
        }
    }
}
