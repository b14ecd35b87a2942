/*
 * Reports page views, user actions and player events to a configured measurement endpoint as GET
 * requests whose query strings are built with Uri.Builder. Each write method builds its URL
 * synchronously under the object lock, then starts a new thread that opens the connection and only
 * logs the response code. writeEvent keeps per-stream session state: a session timestamp, event,
 * play and pause counters, and accumulated play time. getEventURL advances this state on every
 * hit, and it is reset when the stream id changes. The alias parameter comes from setProfile, and
 * updateURL adds the configured ocid to other URLs.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Handles analytics request to DPMG
 */
public class DPMGAnalyticsManager {
    private static final String TAG = DPMGAnalyticsManager.class.getSimpleName();
    /**
     * Set only by setProfile; null before that call.
     */
    private String alias;
    private String address;
    private String appName;
    /**
     * Id of the stream whose session counters are live; null until the first event.
     */
    private String currentStreamId = null;
    private String ocid = null;
    /**
     * Time of the first event for the current stream, sent as ns_st_id.
     */
    private long sessionTimeStamp;
    /**
     * Counts every hit of the current session, including STOP and ERROR sent as pauses.
     */
    private int eventCounter;
    private int playCounter;
    private int pauseCounter;
    /**
     * Time of the last PLAY, or 0 when no play span is open; cumulatedPlayTime sums the closed
     * spans in milliseconds.
     */
    private long lastPlayTime;
    private long cumulatedPlayTime;
    private String c7;

    /**
     * Reads endpoint, app name and ocid from resources; c7 is derived from the app name once,
     * here.
     */
    public DPMGAnalyticsManager(Context context) {
        address = context.getString(R.string.cfg_dpmg_url);
        appName = context.getString(R.string.cfg_dpmg_app);
        ocid = context.getString(R.string.cfg_dpmg_ocid);
        c7 = Util.getEncodedUrl("http://app.player.example/" + appName);
    }

    /**
     * Skipped when no app name is configured. Failures while building the URL or sending are
     * printed and never retried. The request waits at most 15 seconds to connect and 10 seconds to
     * read.
     */
    public synchronized void writeView(String name) {
        if (appName == null || appName.isEmpty()) {
            return;
        }
        try {
            final String serverUrl = getViewURL(name);
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL url = new URL(serverUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        // Starts the query
                        conn.connect();
                        int response = conn.getResponseCode();
                        Log.d(TAG, "response=" + response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            t.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Same send path as writeView, but the action name goes out as ns_st_ev with ns_type hidden.
     */
    public synchronized void writeAction(String name) {
        if (appName == null || appName.isEmpty()) {
            return;
        }
        try {
            final String serverUrl = getActionURL(name);
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL url = new URL(serverUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        // Starts the query
                        conn.connect();
                        int response = conn.getResponseCode();
                        Log.d(TAG, "response=" + response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            t.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Ignores calls without an app name, a stream or a stream id. Example: PLAY of stream A, PAUSE
     * of A, then PLAY of B sends ns_st_ec 1, 2, then 1 again with a new ns_st_id, because B resets
     * the session.
     */
    public synchronized void writeEvent(AnalyticsManager.PlayerEvent type, Stream stream, long position) {
        if (appName != null && !appName.isEmpty() && stream != null && stream.getId() != null) {
            try {
                Log.d(TAG, "writeEvent " + type + " " + stream);
                // currentStreamId starts null, so the first event always opens a session.
                if (!stream.getId().equals(currentStreamId)) {
                    sessionTimeStamp = System.currentTimeMillis();
                    eventCounter = 0;
                    playCounter = 0;
                    pauseCounter = 0;
                    lastPlayTime = 0;
                    cumulatedPlayTime = 0;
                    currentStreamId=stream.getId();
                }
                final String serverUrl = getEventURL(type, stream, position);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Log.d(TAG, "request=" + serverUrl);
                            URL url = new URL(serverUrl);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setReadTimeout(10000);
                            conn.setConnectTimeout(15000);
                            conn.setRequestMethod("GET");
                            conn.setDoInput(true);
                            // Starts the query
                            conn.connect();
                            int response = conn.getResponseCode();
                            Log.d(TAG, "response=" + response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                t.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



    /**
     * STOP and ERROR are sent as pauses. Types other than PLAY, PAUSE and END keep the default
     * pause label but don't raise pauseCounter; they still close any open play span.
     */
    private synchronized String getEventURL(AnalyticsManager.PlayerEvent type,Stream stream, long position) throws Exception {
        if (type == AnalyticsManager.PlayerEvent.STOP || type == AnalyticsManager.PlayerEvent.ERROR) {
            type = AnalyticsManager.PlayerEvent.PAUSE;
        }
        Uri.Builder uriBuilder = new Uri.Builder();
        URL url = new URL(address);
        // Only scheme, host and path are taken from the configured address; a port, query or
        // fragment in it is not carried over.
        uriBuilder.scheme(url.getProtocol()).authority(url.getHost()).path(url.getPath());
        String event = "pause";
        // One timestamp feeds both ns_utc and ns__t and also sets lastPlayTime, while the
        // play-time sum reads the clock again.
        long t = System.currentTimeMillis();
        if (type == AnalyticsManager.PlayerEvent.PLAY) {
            lastPlayTime = t;
            event = "play";
            playCounter++;
        }
        if (type == AnalyticsManager.PlayerEvent.PAUSE) {
            event = "pause";
            pauseCounter++;
        }
        if (type == AnalyticsManager.PlayerEvent.END) {
            event = "end";
        }

        // Counted for every hit, so only the first hit of a session gets ns_st_pb=1.
        eventCounter++;

        uriBuilder.appendQueryParameter("ns_site", "bbc");
        uriBuilder.appendQueryParameter("c1", "22");
        uriBuilder.appendQueryParameter("c2", "19999701");
        uriBuilder.appendQueryParameter("b_code_ver", "non-js-av");
        uriBuilder.appendQueryParameter("b_site_channel", "partners");
        uriBuilder.appendQueryParameter("b_vs_un", "ws");
        uriBuilder.appendQueryParameter("ns_c", "UTF-8");
        uriBuilder.appendQueryParameter("ns_type", "hidden");
        uriBuilder.appendQueryParameter("ns_st_sv", "4.1");
        uriBuilder.appendQueryParameter("ns_st_pn", "1");
        uriBuilder.appendQueryParameter("ns_st_cn", "1");
        uriBuilder.appendQueryParameter("ns_st_sp", "1");
        uriBuilder.appendQueryParameter("ns_st_tp", "1");
        uriBuilder.appendQueryParameter("ns_st_br", "0");
        uriBuilder.appendQueryParameter("ns_st_bp", "0");
        uriBuilder.appendQueryParameter("ns_st_pl", stream.getName());
        uriBuilder.appendQueryParameter("ns_st_id", "" + sessionTimeStamp);
        uriBuilder.appendQueryParameter("ns_st_ci", "" + stream.getId());
        uriBuilder.appendQueryParameter("ns_st_ty", "" + (Util.isVideo(stream)?"vod":"aod")); // aod or vod
        // The same duration times 1000 goes into ns_st_cl, ns_st_el and ns_st_ca, e.g. 120 gives
        // 120000.
        uriBuilder.appendQueryParameter("ns_st_cl", "" + stream.getDuration() * 1000);  // clip length, ms
        uriBuilder.appendQueryParameter("ns_st_el", "" + stream.getDuration() * 1000);
        uriBuilder.appendQueryParameter("ns_st_ca", "" + stream.getDuration() * 1000);
        uriBuilder.appendQueryParameter("ns_st_ev", event);  // play, pause, end
        uriBuilder.appendQueryParameter("ns_st_ec", "" + eventCounter); // event counter
        if (eventCounter == 1) {
            uriBuilder.appendQueryParameter("ns_st_pb", "1");
        }
        if (event.equals("end")) {
            uriBuilder.appendQueryParameter("st_st_pe", "1");
        }
        if (event.equals("play")) {
            // Play sequence number: the second PLAY of the session sends 2.
            uriBuilder.appendQueryParameter("ns_st_sq", "" + playCounter);
        }
        uriBuilder.appendQueryParameter("ns_st_po", "" + position);
        if (event.equals("pause") || event.equals("end")) {
            // Adds the time since the last play, e.g. play at 1000 and pause at 6000 adds 5000 ms;
            // a pause with no play since the last pause or end adds nothing.
            if (lastPlayTime != 0) {
                cumulatedPlayTime += System.currentTimeMillis() - lastPlayTime;
                lastPlayTime = 0;
            }
            uriBuilder.appendQueryParameter("ns_st_pt", "" + cumulatedPlayTime);
        }
        if (event.equals("pause")) {
            // Both fields carry the running pause count.
            uriBuilder.appendQueryParameter("ns_st_pp", "" + pauseCounter);
            uriBuilder.appendQueryParameter("ns_st_pc", "" + pauseCounter);
        }
        uriBuilder.appendQueryParameter("ns_utc", "" + t);
        uriBuilder.appendQueryParameter("ns__t", "" + t);
        // alias comes from setProfile and is null until that has been called.
        uriBuilder.appendQueryParameter("ns_alias", alias);
        uriBuilder.appendQueryParameter("c7", c7);
        return uriBuilder.build().toString();
    }

    /**
     * Page-view URL: the same fixed account fields as event hits but with c1=2 and b_code_ver
     * non-js, plus the view name, a page type and the current time.
     */
    private synchronized String getViewURL(String name) throws Exception {
        Uri.Builder uriBuilder = new Uri.Builder();
        URL url = new URL(address);
        uriBuilder.scheme(url.getProtocol()).authority(url.getHost()).path(url.getPath());
        uriBuilder.appendQueryParameter("ns_site", "bbc");
        uriBuilder.appendQueryParameter("c1", "2");
        uriBuilder.appendQueryParameter("c2", "19999701");
        uriBuilder.appendQueryParameter("b_code_ver", "non-js");
        uriBuilder.appendQueryParameter("b_site_channel", "partners");
        uriBuilder.appendQueryParameter("b_vs_un", "ws");
        uriBuilder.appendQueryParameter("ns_c", "UTF-8");
        uriBuilder.appendQueryParameter("ns_alias", alias);
        uriBuilder.appendQueryParameter("name", name);
        uriBuilder.appendQueryParameter("c7", c7);
        uriBuilder.appendQueryParameter("b_page_type", "idx|na");
        uriBuilder.appendQueryParameter("ns__t", "" + System.currentTimeMillis());
        return uriBuilder.build().toString();
    }

    /**
     * Action URL: view-style fields with ns_type hidden and the action name in ns_st_ev.
     */
    private synchronized String getActionURL(String action) throws Exception {
        Uri.Builder uriBuilder = new Uri.Builder();
        URL url = new URL(address);
        uriBuilder.scheme(url.getProtocol()).authority(url.getHost()).path(url.getPath());
        uriBuilder.appendQueryParameter("ns_site", "bbc");
        uriBuilder.appendQueryParameter("c1", "2");
        uriBuilder.appendQueryParameter("c2", "19999701");
        uriBuilder.appendQueryParameter("b_code_ver", "non-js");
        uriBuilder.appendQueryParameter("b_site_channel", "partners");
        uriBuilder.appendQueryParameter("b_vs_un", "ws");
        uriBuilder.appendQueryParameter("ns_c", "UTF-8");
        uriBuilder.appendQueryParameter("ns_type", "hidden");
        uriBuilder.appendQueryParameter("ns_alias", alias);
        uriBuilder.appendQueryParameter("ns_st_ev", action);
        uriBuilder.appendQueryParameter("c7", c7);
        uriBuilder.appendQueryParameter("ns__t", "" + System.currentTimeMillis());
        return uriBuilder.build().toString();
    }

    /**
     * Takes the profile uid, removes all hyphens and keeps at most the first 20 characters; a
     * 36-character uid with four hyphens becomes 32 characters, then 20.
     */
    public void setProfile() {
        alias = ProfileManager.getInstance().getUid().replaceAll("-", "");
        alias = alias.substring(0, Math.min(alias.length(), 20));
    }


    /**
     * Adds ocid only when both app name and ocid are configured, choosing & or ? by whether a
     * query already exists: /a becomes /a?ocid=X and /a?b=1 becomes /a?b=1&ocid=X. The value is
     * not encoded.
     */
    public String updateURL(String url) {
        if (!StringUtil.isStringEmpty(appName) && !StringUtil.isStringEmpty(ocid)) {
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += "ocid=" + ocid;
        }
        return url;
    }
}
