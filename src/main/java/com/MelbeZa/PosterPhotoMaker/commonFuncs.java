package com.MelbeZa.PosterPhotoMaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * Static helpers shared by the editor: dp conversion, bitmap measuring and loading, cache and
 * marker files, and small comparisons. Directory copies are done by MainActivity.copyDirectory.
 */
public class commonFuncs {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();

    /**
     * Uses the system display metrics, so it also works in static initialisers with no Context.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** Truncated: 150dp at density 3 gives 450px. */
    public static int dpToPxInt(float dp) {
        return (int) dpToPx(dp);
    }

    /**
     * Width and height of an image file, read without decoding its pixels. A file that can't be
     * decoded throws IllegalArgumentException.
     */
    public static int[] getDimensionsFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return checkedDimensions(options, path);
    }

    /** Same as getDimensionsFromPath, for an image in the assets. */
    public static int[] getDimensionsFromAssets(String assetPath, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream stream = context.getAssets().open(assetPath);
        try {
            BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
        return checkedDimensions(options, assetPath);
    }

    private static int[] checkedDimensions(BitmapFactory.Options options, String path) {
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Not a readable image: " + path);
        }
        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * The largest power of two that keeps both sides at least the requested size. For example
     * 4000x3000 asked for 1000x700 gives 4 (1000x750).
     */
    public static int getInSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
        while (srcWidth / (inSampleSize * 2) >= reqWidth && srcHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Decodes a file at the given sample size; null when it can't be decoded. */
    public static Bitmap getBitmapFromPath(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes an asset at the given sample size; null when it can't be opened or decoded. */
    public static Bitmap loadBitmapFromAsset(Context context, String assetPath, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        try {
            InputStream stream = context.getAssets().open(assetPath);
            try {
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** A file name that is unique per call: the prefix, the time and a random suffix. */
    public static String generateName(String prefix) {
        return prefix + System.currentTimeMillis() + "_" + getRandomString(6);
    }

    /**
     * A file in pixelLabText/.cache on external storage, the folder MainActivity.trimCache empties.
     * The folder is created when missing.
     */
    public static File getCacheFile(String name) {
        File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pixelLabText/.cache");
        cacheDir.mkdirs();
        return new File(cacheDir, name);
    }

    /**
     * Writes the bitmap to the file: mode 1 is PNG (keeps transparency), any other mode is JPEG.
     * A failed write is only logged.
     */
    public static void saveFile(Bitmap bitmap, File file, int mode) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(mode == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Creates dir/.nomedia so media scanners skip the folder. */
    public static void putNoMediaHere(File dir) {
        putEmptyFileHere(dir, ".nomedia");
    }

    /** Creates an empty marker file in dir (and dir itself when missing). */
    public static void putEmptyFileHere(File dir, String name) {
        try {
            dir.mkdirs();
            new File(dir, name).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Parses an int, giving def for text that isn't one. */
    public static int strToInt(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** len random lowercase letters and digits. */
    public static String getRandomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Deep equality: the same keys with equal values, nested bundles compared the same way and
     * arrays by content.
     */
    public static boolean equalBundles(Bundle a, Bundle b) {
        if (a == null || b == null) return a == b;
        if (!a.keySet().equals(b.keySet())) return false;
        for (String key : a.keySet()) {
            Object va = a.get(key);
            Object vb = b.get(key);
            if (va instanceof Bundle && vb instanceof Bundle) {
                if (!equalBundles((Bundle) va, (Bundle) vb)) return false;
            } else if (!Arrays.deepEquals(new Object[] {va}, new Object[] {vb})) {
                return false;
            }
        }
        return true;
    }

    /** Null-safe String equality. */
    public static boolean compareStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Null-safe RectF equality. */
    public static boolean equalsRectF(RectF a, RectF b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for a non-null rectangle with a positive width and height. */
    public static boolean isValidRect(Rect rect) {
        return rect != null && rect.width() > 0 && rect.height() > 0;
    }

    /**
     * True when segment a1-a2 crosses segment b1-b2 at a point inside both; touching or collinear
     * segments don't count.
     */
    public static boolean intersect(PointF a1, PointF a2, PointF b1, PointF b2) {
        float d1 = cross(b1, b2, a1), d2 = cross(b1, b2, a2);
        float d3 = cross(a1, a2, b1), d4 = cross(a1, a2, b2);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    /** Which side of the line from-to the point p lies on (sign of the cross product). */
    private static float cross(PointF from, PointF to, PointF p) {
        return (to.x - from.x) * (p.y - from.y) - (to.y - from.y) * (p.x - from.x);
    }

    /** A colour from "#RRGGBB" or "#AARRGGBB". */
    public static int fromHex(String hex) {
        return Color.parseColor(hex);
    }

    /** The text after the last dot of the file name, or "" when there is none. */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The file name up to its last dot (the whole name when there is none). */
    public static String getFileNameNoExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
