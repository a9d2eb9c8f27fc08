/*
 * Scroll container whose measured height is capped by a pixel value read from its layout
 * attributes, so content taller than the cap scrolls inside it. When the cap is not positive,
 * measurement is passed to ScrollView unchanged.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.MelbeZa.PosterPhotoMaker.R;

public class AdaptableScrollView extends ScrollView
{
    /**
     * Cap in pixels; 0 or below turns capping off in onMeasure.
     */
    int maxHeight = 0;

    public AdaptableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.AdaptableScrollView);
        // Reads the first AdaptableScrollView styleable attribute, falling back to 100 px when it
        // is absent. recycle must come after the read.
        maxHeight = styledAttrs.getDimensionPixelSize(0, 100);
        styledAttrs.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            switch (MeasureSpec.getMode(heightMeasureSpec)) {
                case MeasureSpec.AT_MOST:
                    // Keeps the smaller limit: a parent AT_MOST of 500 with a cap of 300 gives
                    // AT_MOST 300, and 200 px of content still measures 200.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(height, this.maxHeight), MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.UNSPECIFIED:
                    // With no parent limit, the cap becomes an upper bound rather than a fixed
                    // size, so short content is not stretched.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.EXACTLY:
                    // An exact size above the cap is cut down to the cap but stays exact.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(height, this.maxHeight), MeasureSpec.EXACTLY);
                    break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
