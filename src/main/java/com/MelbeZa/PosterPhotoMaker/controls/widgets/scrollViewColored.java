/*
 * A horizontal scroll view that reports a light gray solid background, which the view system uses
 * when drawing its fading edges.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class scrollViewColored extends HorizontalScrollView {

    public scrollViewColored(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSolidColor() {
        return Color.LTGRAY;
    }

}
