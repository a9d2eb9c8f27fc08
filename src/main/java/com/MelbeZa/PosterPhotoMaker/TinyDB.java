package com.MelbeZa.PosterPhotoMaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Small key-value store on the app's default SharedPreferences, so every instance sees the same
 * data. Lists are stored as JSON arrays.
 */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** The stored list in order; a new empty list when the key is missing or unreadable. */
    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    public void putList(String key, ArrayList<String> list) {
        putList(key, list, false);
    }

    /** With commitNow the write finishes before this returns; otherwise it is applied later. */
    public void putList(String key, ArrayList<String> list, boolean commitNow) {
        SharedPreferences.Editor editor = preferences.edit().putString(key, new JSONArray(list).toString());
        if (commitNow) editor.commit();
        else editor.apply();
    }
}
