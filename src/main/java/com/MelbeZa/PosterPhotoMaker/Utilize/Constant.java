package com.MelbeZa.PosterPhotoMaker.Utilize;

/**
 * Keys and shared flags passed between the screens.
 */
public class Constant {

    /**
     * Intent extra that tells MainActivity which Home button opened it. Its value is KEY_HOME
     * (edit a photo, poster tab hidden) or KEY_POSTER (create a poster).
     */
    public static final String KEY_INTENT_ACTION = "intent_action";
    public static final String KEY_HOME = "home";
    public static final String KEY_POSTER = "poster";

    /**
     * True while My Creations is in its multi-select action mode; taps then toggle a selection
     * instead of opening the image.
     */
    public static boolean isItemSelected = false;
}
