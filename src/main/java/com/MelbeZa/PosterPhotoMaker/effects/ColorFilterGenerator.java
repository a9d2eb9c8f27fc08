package com.MelbeZa.PosterPhotoMaker.effects;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds one colour filter from the background's photo adjustments. It keeps no state, so the
 * export thread may call it too. A zero value leaves its adjustment out, so (0,0,0,0) is the
 * identity.
 */
public class ColorFilterGenerator {

    /** Luminance weights of the standard (W3C feColorMatrix) hue rotation. */
    private static final float LUM_R = 0.213f, LUM_G = 0.715f, LUM_B = 0.072f;

    /**
     * @param brightness -100..100, added to each channel (100 adds 128 of 255)
     * @param contrast   0..100, scales each channel around mid-grey (100 doubles the contrast)
     * @param saturation -100..100 (-100 is grey, 100 doubles the saturation)
     * @param hue        -180..180 degrees of hue rotation
     */
    public static ColorFilter adjustColor(int brightness, int contrast, int saturation, int hue) {
        ColorMatrix cm = new ColorMatrix();
        if (hue != 0) {
            cm.postConcat(hueMatrix(hue));
        }
        if (saturation != 0) {
            ColorMatrix sat = new ColorMatrix();
            sat.setSaturation(1f + saturation / 100f);
            cm.postConcat(sat);
        }
        if (contrast != 0) {
            float scale = 1f + contrast / 100f;
            float translate = 128f * (1f - scale);
            cm.postConcat(new ColorMatrix(new float[]{
                    scale, 0, 0, 0, translate,
                    0, scale, 0, 0, translate,
                    0, 0, scale, 0, translate,
                    0, 0, 0, 1, 0}));
        }
        if (brightness != 0) {
            float offset = brightness * 1.28f;
            cm.postConcat(new ColorMatrix(new float[]{
                    1, 0, 0, 0, offset,
                    0, 1, 0, 0, offset,
                    0, 0, 1, 0, offset,
                    0, 0, 0, 1, 0}));
        }
        return new ColorMatrixColorFilter(cm);
    }

    /** Rotates the hue by the given degrees while keeping the luminance. */
    private static ColorMatrix hueMatrix(float degrees) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        return new ColorMatrix(new float[]{
                LUM_R + cos * (1 - LUM_R) + sin * (-LUM_R), LUM_G + cos * (-LUM_G) + sin * (-LUM_G), LUM_B + cos * (-LUM_B) + sin * (1 - LUM_B), 0, 0,
                LUM_R + cos * (-LUM_R) + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B + cos * (-LUM_B) + sin * -0.283f, 0, 0,
                LUM_R + cos * (-LUM_R) + sin * (-(1 - LUM_R)), LUM_G + cos * (-LUM_G) + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
                0, 0, 0, 1, 0});
    }
}
