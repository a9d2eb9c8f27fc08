package com.MelbeZa.PosterPhotoMaker;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a Bundle into JSON and back: the format of saved projects, presets and text styles.
 * Ints, booleans, Strings, decimals, nested Bundles (JSON objects) and String lists (JSON arrays)
 * are kept; null values are skipped and other types are refused.
 */
public class BundleJSONConverter {

    public static JSONObject convertToJSON(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) continue;
            if (value instanceof Bundle) {
                json.put(key, convertToJSON((Bundle) value));
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(String.valueOf(item));
                }
                json.put(key, array);
            } else if (value instanceof Float || value instanceof Double) {
                json.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Integer || value instanceof Long || value instanceof Boolean || value instanceof String) {
                json.put(key, value);
            } else {
                throw new IllegalArgumentException("Unsupported type " + value.getClass().getName() + " for key " + key);
            }
        }
        return json;
    }

    /**
     * Whole numbers come back as ints (longs when too large), decimals as doubles. No JSON (a file
     * that could not be read) gives no bundle.
     */
    public static Bundle convertToBundle(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, convertToBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                bundle.putStringArrayList(key, list);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            }
        }
        return bundle;
    }
}
