/*
 * Sends a fire-and-forget HTTP GET to an analytics URL read from string resources when the object
 * is built. trackStationView returns at once when that URL is empty; otherwise each call starts
 * its own thread, which sends the request, reads the whole response body and logs the status code
 * and body. Every failure is logged or printed and then dropped, so callers never see errors or
 * results. The synchronized modifier covers only starting the thread, not the request itself.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implementation of http GET requests for logging analytics
 */
public class RFIAnalyticsManager {

    private static final String TAG = RFIAnalyticsManager.class.getSimpleName();

    /**
     * The empty default is always replaced by the constructor's resource lookup.
     */
    private String serverUrl = "";


    public RFIAnalyticsManager(Context context) {

        // An empty resource value turns trackStationView into a no-op.
        serverUrl = context.getString(com.fenvitor.player.library.R.string.cfg_rfi_analytics_url);

        Log.d(TAG, "serverUrl=" + serverUrl);

    }


    /**
     * Send a GET request to the configured analytics url on a background thread
     */
    public synchronized void trackStationView() {
        // check if analytics url is set
        if (StringUtil.isStringEmpty(serverUrl))
            return;


        // This outer catch only covers failures in creating or starting the thread, not the
        // request itself.
        try {
            // A new thread per call keeps network work off the caller's thread, which Android
            // requires for the main thread; calls made close together run their requests
            // concurrently.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL url = new URL(serverUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Reads time out after 10 s without data; connecting times out after 15 s.
                        conn.setReadTimeout(10000 /*milliseconds*/);
                        conn.setConnectTimeout(15000 /* milliseconds */);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);

                        // Start the query
                        conn.connect();
                        // getResponseCode sends the request and blocks until the status line
                        // arrives.
                        int response = conn.getResponseCode();   // already executes the get request

                        Log.d(TAG, "response=" + response);
                        BufferedInputStream is = null;

                        StringBuffer sbb = new StringBuffer();
                        String responseString = null;
                        // For an error status getInputStream throws, so the catch below logs it
                        // and the logged result is null.
                        try {
                            is = new BufferedInputStream(conn.getInputStream());
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            String inputLine = "";
                            // readLine drops line endings, so a multi-line body is logged as one
                            // joined string.
                            while ((inputLine = br.readLine()) != null) {
                                sbb.append(inputLine);
                            }
                            responseString = sbb.toString();
                        } catch (Exception e) {
                            Log.i(TAG, "Error reading InputStream");
                            responseString = null;
                        } finally {
                            // The stream is null when getInputStream failed, so there is nothing
                            // to close.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    Log.i(TAG, "Error closing InputStream");
                                }
                            }
                        }
                        Log.d(TAG, "result=" + responseString);
                    } catch (Exception e) {
                        // Errors in URL parsing or connecting end the thread here and are never
                        // rethrown.
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
