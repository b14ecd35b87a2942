/*
 * Builds UIObject trees from layout JSON that comes either as a Map from a Jackson/Retrofit call
 * or as an org.json JSONObject. Both entry points walk their keys, pass each value through
 * parseValue, which recurses into nested objects and arrays and normalizes numbers and JSON null,
 * and store it through addAttribute, which handles the "ad_screen" key. JSONException raised deep
 * in the tree reaches the caller as an unchecked IllegalArgumentException.
 */
package com.fenvitor.player.library.ui.engine;

import com.fenvitor.playerlibrary.model.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns the layout JSON into UIObjects: every JSON object becomes a UIObject whose attributes are
 * its keys, arrays become ArrayLists, whole numbers Integer (Long when too large), other numbers
 * Double. The value of "ad_screen" becomes an Event.ScreenEnum (dropped when unknown).
 */
public class JSONParser {

    /**
     * From the map a Retrofit/Jackson call returns.
     */
    public static UIObject parseJSON(Map<String, Object> json) {
        UIObject uiObject = new UIObject();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            addAttribute(uiObject, entry.getKey(), parseValue(entry.getValue()));
        }
        return uiObject;
    }

    public static UIObject parseJSON(JSONObject json) throws JSONException {
        UIObject uiObject = new UIObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            addAttribute(uiObject, key, parseValue(json.get(key)));
        }
        return uiObject;
    }

    private static void addAttribute(UIObject uiObject, String key, Object value) {
        // Only string values are converted, upper-cased with Locale.US so device locale rules
        // (such as a Turkish dotless i) can't change the name, e.g. "player" would match a
        // constant PLAYER.
        if (UIParams.PARAM_AD_SCREEN.equals(key) && value instanceof String) {
            try {
                value = Event.ScreenEnum.valueOf(((String) value).toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // An unknown screen name adds no attribute at all, so readers see the key as
                // absent rather than holding the raw string.
                return;
            }
        }
        uiObject.addAttribute(new UIAttribute(key, value));
    }

    @SuppressWarnings("unchecked")
    private static Object parseValue(Object value) {
        // JSONException can only come from the org.json branches; wrapping it unchecked lets the
        // Map entry point, which declares no exception, recurse through mixed trees.
        try {
            if (value instanceof Map) {
                return parseJSON((Map<String, Object>) value);
            }
            if (value instanceof JSONObject) {
                return parseJSON((JSONObject) value);
            }
            if (value instanceof List) {
                ArrayList<Object> list = new ArrayList<>();
                for (Object item : (List<Object>) value) {
                    list.add(parseValue(item));
                }
                return list;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(parseValue(array.get(i)));
                }
                return list;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Integer passes through unchanged. Integral types are narrowed to int when no bits are
        // lost: Long 42 becomes Integer 42, while 3000000000 stays a Long because the int cast
        // gives -1294967296. Float, Double and BigDecimal all become Double, so 2.0 stays 2.0, not
        // 2.
        if (value instanceof Number && !(value instanceof Integer)) {
            Number number = (Number) value;
            if (value instanceof Long || value instanceof Short || value instanceof Byte
                    || value instanceof java.math.BigInteger) {
                long l = number.longValue();
                return l == (int) l ? (Object) (int) l : (Object) l;
            }
            return number.doubleValue();
        }
        // The org.json NULL sentinel becomes a Java null, so the attribute exists but holds no
        // value.
        if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, booleans and any other type are kept as they are.
        return value;
    }
}
