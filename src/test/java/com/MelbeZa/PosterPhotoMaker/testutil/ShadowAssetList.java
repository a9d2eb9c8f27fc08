package com.MelbeZa.PosterPhotoMaker.testutil;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Robolectric's AssetManager.list(dir) returns every file below dir, with its path under dir; Android
 * returns the entries directly in dir (files and folders). The app lists folders of assets
 * (presets, backgrounds, stickers, fonts, styles), so the tests list as Android does.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        Set<String> direct = new LinkedHashSet<>();
        for (String name : all) {
            int slash = name.indexOf('/');
            direct.add(slash < 0 ? name : name.substring(0, slash));
        }
        return direct.toArray(new String[0]);
    }
}
