package com.MelbeZa.PosterPhotoMaker.font;

import android.graphics.Typeface;

/**
 * Combines a path with the typeface loaded from it.
 */
public class customTypeface {
    String path;
    /**
     * The constructor always overwrites this default, so passing a null typeface leaves the field
     * null.
     */
    Typeface typeface = Typeface.DEFAULT;

    /**
     * Default constructor for the class
     * @param path System path where the typeface is located
     * @param typeface Typeface that is stored on the path
     */
    public customTypeface(String path, Typeface typeface) {
        this.path = path;
        this.typeface = typeface;
    }

    /**
     * Get the system path where the typeface is located
     * @return String with a valid path in the system
     */
    public String getPath() {
        return path;
    }

    /**
     * Get the stored typeface
     * @return Typeface stored
     */
    public Typeface getTypeface() {
        return typeface;
    }
}
