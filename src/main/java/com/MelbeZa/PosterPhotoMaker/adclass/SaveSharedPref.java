package com.MelbeZa.PosterPhotoMaker.adclass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The native-ad settings read by AdConfigNative: whether ads show, the network sequence code
 * "1".."6", the shared load counter that alternates the networks, and the Audience Network
 * placement id. Nothing in this build writes them (the ad setup is not part of it), and unset,
 * ads do not show.
 */
public class SaveSharedPref {

    private static final String PREF_NAME = "AdSettings";
    private static final String KEY_IS_AD_SHOW = "is_ad_show";
    private static final String KEY_AD_SHOW_SEQUENCE = "ad_show_sequence";
    private static final String KEY_AD_LOAD_COUNT_ALL_BANNER = "ad_load_count_all_banner";
    private static final String KEY_FB_NATIVE = "fb_native";

    static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String GetIsAdShow(Context context) {
        return getPref(context).getString(KEY_IS_AD_SHOW, "false");
    }

    public static String GetAdShowSequence(Context context) {
        return getPref(context).getString(KEY_AD_SHOW_SEQUENCE, "0");
    }

    public static int GetAdLoadCountAllBanner(Context context) {
        return getPref(context).getInt(KEY_AD_LOAD_COUNT_ALL_BANNER, 0);
    }

    public static void IncreaseAdLoadCountAllBanner(Context context) {
        getPref(context).edit().putInt(KEY_AD_LOAD_COUNT_ALL_BANNER, GetAdLoadCountAllBanner(context) + 1).apply();
    }

    public static String GetFbNative(Context context) {
        return getPref(context).getString(KEY_FB_NATIVE, "");
    }
}
