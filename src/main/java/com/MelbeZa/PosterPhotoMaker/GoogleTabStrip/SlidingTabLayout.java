package com.MelbeZa.PosterPhotoMaker.GoogleTabStrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The tab strip above the font dialog's pager (font_dialog, fonts_titleStrip). The dialog only
 * looks it up and binds no pager to it, since the pager has a single page, so it is a plain
 * horizontal strip inflated from the layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }
}
