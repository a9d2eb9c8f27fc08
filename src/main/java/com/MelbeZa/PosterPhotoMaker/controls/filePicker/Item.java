/*
 * A File path that carries a display icon and a checkable flag, ordered so that directories come
 * ahead of files.
 */
package com.MelbeZa.PosterPhotoMaker.controls.filePicker;

import android.graphics.drawable.Drawable;

import java.io.File;

class Item extends File implements Comparable<File> {

    private Drawable icon;
    private boolean checkable = false;

    Item(String path, Drawable icon, boolean checkable) {
        super(path);
        this.icon = icon;
        this.checkable = checkable;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Two directories or two files compare as 0, so names play no part in the order.
     */
    @Override
    public int compareTo(File another) {
        if (this.isDirectory() && another.isFile())
            return -1;
        if (this.isFile() && another.isDirectory())
            return 1;
        return 0;
    }

    public boolean isCheckable() {
        return checkable;
    }

}
