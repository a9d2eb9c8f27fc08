/*
 * Holds an ordered list of EraserMask entries and converts it to and from a Bundle, storing each
 * mask's own bundle under its list index as a string key. copy builds a fresh EraserMask for each
 * entry from its path and relative area, then carries over stroke fill, stroke width and blur. The
 * static helpers encode a RectF as four numeric strings and a boolean or Path.Direction as an
 * empty or "1" string, which is the format CustomPath uses when it serializes its actions.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BmpPathMasks {

    private List<EraserMask> masks = new ArrayList<>();

    /**
     * Creates a new, empty BmpPathMasks.
     */
    public BmpPathMasks() {
    }

    /**
     * Initialize the new BmpPathMasks from a bundle of saved masks
     */
    public BmpPathMasks(Bundle bundle) {
        // Masks are added in bundle.keySet() iteration order, which is not tied to the numeric
        // keys that toBundle writes.
        masks.clear();
        for (String key : bundle.keySet())
            masks.add(new EraserMask(bundle.getBundle(key)));
    }

    public List<EraserMask> getMasks() {
        return masks;
    }

    public void add(EraserMask mask) {
        masks.add(mask);
    }

    public void remLast() {
        if (masks.size() > 0)
            masks.remove(masks.size() - 1);
    }

    public void remAll() {
        masks.clear();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so callers check isEmpty or getCount
     * first.
     */
    public EraserMask getLast() {
        return masks.get(masks.size() - 1);
    }

    public BmpPathMasks copy() {
        BmpPathMasks copy = new BmpPathMasks();
        for (EraserMask mask : masks) {
            EraserMask maskCopy = new EraserMask(
                    mask.getPath(), mask.relativeArea);
            maskCopy.setStrokeFill(mask.isStrokeFill());
            maskCopy.setStrokeWidth(mask.getStrokeWidth());
            maskCopy.setBlur(mask.blur);
            copy.masks.add(maskCopy);
        }
        return copy;
    }

    public boolean isEmpty() {
        return masks.isEmpty();
    }

    public int getCount() {
        return masks.size();
    }

    /**
     * Needs at least four entries (left, top, right, bottom). A null or shorter list yields an
     * all-zero RectF, extra entries are ignored, and a non-numeric entry throws
     * NumberFormatException.
     */
    public static RectF arrToRectF(ArrayList<String> arr) {
        if (arr != null && arr.size() >= 4)
            return new RectF(
                    Float.parseFloat(arr.get(0)),
                    Float.parseFloat(arr.get(1)),
                    Float.parseFloat(arr.get(2)),
                    Float.parseFloat(arr.get(3))
            );
        else
            return new RectF();
    }

    public static ArrayList<String> rectFToArr(RectF rectF) {
        if (rectF == null)
            return new ArrayList<>();
        else
            return new ArrayList<>(Arrays.asList(
                    String.valueOf(rectF.left),
                    String.valueOf(rectF.top),
                    String.valueOf(rectF.right),
                    String.valueOf(rectF.bottom)
            ));
    }

    /**
     * Reverses boolToString: "1", like any other non-empty string, reads as true.
     */
    public static boolean stringToBool(String value) {
        return !value.isEmpty();
    }

    public static String boolToString(boolean value) {
        return (value ? "1" : "");
    }

    /**
     * Reverses directionToString: an empty string gives CW and any other string gives CCW.
     */
    public static Path.Direction stringToDirection(String value) {
        return (value.isEmpty() ? Path.Direction.CW : Path.Direction.CCW);
    }

    public static String directionToString(Path.Direction value) {
        return (value == Path.Direction.CW ? "" : "1");
    }

    public Bundle toBundle() {
        Bundle out = new Bundle();
        int i = 0;
        for (EraserMask mask : masks) {
            out.putBundle(Integer.toString(i), mask.toBundle());
            i++;
        }
        return out;
    }
}
