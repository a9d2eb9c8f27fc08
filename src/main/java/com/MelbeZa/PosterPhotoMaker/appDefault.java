package com.MelbeZa.PosterPhotoMaker;

import android.graphics.Color;
import android.os.Environment;

/**
 * App-wide defaults: the export size presets (longer side in px, increasing from LOW to ULTRA),
 * the blue used to highlight controls, and the default folder of user fonts.
 */
public class appDefault {
    public static final int DIM_PRESET_LOW = 720;
    public static final int DIM_PRESET_DEFAULT = 1080;
    public static final int DIM_PRESET_HIGH = 1440;
    public static final int DIM_PRESET_VERY_HIGH = 2160;
    public static final int DIM_PRESET_ULTRA = 2880;

    /** The same blue as the selected tab in ControlsHolder. */
    public static final int blueHighlightColor = Color.parseColor("#0079ff");

    /** One of the font list's default user-font folders; fontFragment never adds it as a new one. */
    public static final String mainFontDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fonts";
}
