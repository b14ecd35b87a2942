package com.fenvitor.player.library.managers;

import android.net.Uri;

/**
 * The install referrer: the raw value from the store, and the station and stream it names
 * (query parameters "stationId" and "streamId", as in the app's deep links).
 */
public class Referrer {

    private String value;
    private String stationId;
    private String streamId;

    /**
     * Stores the value and reads the station and stream from it, e.g.
     * "utm_source=radio&amp;stationId=st1&amp;streamId=s1" (also URL-encoded as a whole).
     */
    public void setValue(String value) {
        this.value = value;
        stationId = null;
        streamId = null;
        if (value == null) return;
        String query = Uri.decode(value);
        if (query.contains("?")) query = query.substring(query.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) continue;
            String name = pair.substring(0, equals);
            String parameter = pair.substring(equals + 1);
            if ("stationId".equals(name)) {
                stationId = parameter;
            } else if ("streamId".equals(name)) {
                streamId = parameter;
            }
        }
    }

    public String getValue() {
        return value;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStreamId() {
        return streamId;
    }

    @Override
    public String toString() {
        return "Referrer{value=" + value + ", stationId=" + stationId + ", streamId=" + streamId + "}";
    }
}
