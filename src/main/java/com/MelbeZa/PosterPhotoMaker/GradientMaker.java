package com.MelbeZa.PosterPhotoMaker;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Holder of GradientFill, the two-colour gradient used by backgrounds, text, strokes and shapes.
 */
public class GradientMaker {

    /**
     * A gradient from a start colour to an end colour across a rectangle. Type 1 runs from top to
     * bottom, type 2 from left to right.
     */
    public static class GradientFill {
        public static final int TYPE_VERTICAL = 1, TYPE_HORIZONTAL = 2;

        /** Marks the text form written by convertToStringV2. */
        private static final String V2_PREFIX = "gradV2";

        private int type;
        private int startColor;
        private int endColor;

        /** The default: light grey to dark grey, top to bottom. */
        public GradientFill() {
            this(TYPE_VERTICAL, Color.LTGRAY, Color.DKGRAY);
        }

        public GradientFill(int type, int startColor, int endColor) {
            this.type = type;
            this.startColor = startColor;
            this.endColor = endColor;
        }

        /** Reads the text of convertToStringV2; null gives the default gradient. */
        public GradientFill(String v2) {
            this();
            if (v2 == null) return;
            String[] parts = v2.split(";");
            type = Integer.parseInt(parts[1]);
            startColor = (int) Long.parseLong(parts[2], 16);
            endColor = (int) Long.parseLong(parts[3], 16);
        }

        /** For example "gradV2;1;ffcccccc;ff444444". */
        public String convertToStringV2() {
            return V2_PREFIX + ";" + type + ";" + Integer.toHexString(startColor) + ";" + Integer.toHexString(endColor);
        }

        public int getType() {
            return type;
        }

        public int getStartColor() {
            return startColor;
        }

        public int getEndColor() {
            return endColor;
        }

        public GradientFill copy() {
            return new GradientFill(type, startColor, endColor);
        }

        public Shader getShader(Rect bounds) {
            return getShader(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }

        public Shader getShader(RectF bounds) {
            return getShader(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }

        /** A shader spanning the rectangle left, top, right, bottom. */
        public Shader getShader(float left, float top, float right, float bottom) {
            if (type == TYPE_HORIZONTAL) {
                return new LinearGradient(left, top, right, top, startColor, endColor, Shader.TileMode.CLAMP);
            }
            return new LinearGradient(left, top, left, bottom, startColor, endColor, Shader.TileMode.CLAMP);
        }

        /** The colour drawn in the top-left corner. */
        public int getColorAtTopLeft() {
            return startColor;
        }

        /** True when either colour is not fully opaque. */
        public boolean hasAlpha() {
            return Color.alpha(startColor) < 255 || Color.alpha(endColor) < 255;
        }

        /** The numbers of the array joined by commas, e.g. {1, 2} gives "1,2". */
        public static String makeString(int[] arr) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) sb.append(',');
                sb.append(arr[i]);
            }
            return sb.toString();
        }
    }
}
